/*
 * Builds the reward tab of the ranking event scene: a banner with a title image, an end-time
 * countdown while the event is running, and a scrolling list with one row per rank bracket. Each
 * row shows the bracket's rank range and an icon, plate and count for each reward in it. `refresh`
 * reads the player's current event info, rebuilds every row and tints the bracket that holds the
 * player's rank. Rows own their text objects and dispose them as soon as they are removed from the
 * list, so clearing the list releases them.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.GeneralIcon.IconType;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RankingEventManager.RankingEventInfo;
import com.quatera.moo.logic.RankingEventManager.RankingEventStatus;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class RankingRewardTabObject extends AbstractTabContent {
    /**
     * Content of the scroll pane; emptied and refilled by every `refresh` call.
     */
    Group listGroup = new Group();
    ScrollPaneV scroll;
    /**
     * Only created when the scene status is EVENT; null in every other status.
     */
    EventEndTime eventEndTime;
    private final RootStage rootStage;

    public RankingRewardTabObject(RankingEventScene scene, Group content) {
        super(scene, content);
        this.rootStage = scene.rootStage;
    }

    @Override
    public void init() {
        // `refresh` reads `scroll.getHeight()`, so the scroll pane must be created and sized
        // before it runs.
        initTitle();
        addActor(scroll = new ScrollPaneV(scene.rootStage, listGroup));
        // The list is 20 narrower and 110 shorter than the tab and sits 10 above the bottom,
        // leaving the top strip for the banner and countdown.
        scroll.setSize(this.getWidth() - 20, this.getHeight() - 110);
        scroll.setPosition(0, 10, Align.bottomLeft);
        refresh();
    }

    @Override
    public String getTabName() {
        return LocalizeHolder.INSTANCE.getText("ranking_event12", "");
    }

    public void refresh() {
        // Clearing the group detaches each old `RewardRow`, and its `setParent` override then
        // disposes that row's text objects.
        listGroup.clear();

        final RankingEventInfo info = RankingEventManager.getRankEventInfo(rootStage.gameData);
        // Each row takes 110 units of height. For example, if the scroll pane is 490 tall, 3
        // brackets give 330, which is raised to 490, so rows start at the top and leave blank
        // space below.
        float listHeight = 110 * info.rankRewards.length;
        if (listHeight < scroll.getHeight()) {
            listHeight = scroll.getHeight();
        }
        listGroup.setSize(750, listHeight);
        int i = 0;
        for (RankingEventInfo.RankReward reward : info.rankRewards) {
            // A row is highlighted only outside the TOTALING status, when the player's rank falls
            // inside the inclusive bracket. For example, rank 7 matches {4, 10}, and so does rank
            // 4 or 10.
            boolean selected = (scene.rankingEventStatus != RankingEventStatus.TOTALING &&
                    (info.rank >= reward.rank[0] && info.rank <= reward.rank[1]));
            RewardRow row = new RewardRow(reward, selected);
            listGroup.addActor(row);
            // The top-left corner of row i is placed i*110 below the group's top edge, 25 in from
            // the left, giving tops of 490, 380 and 270 in the example above.
            row.setPosition(25, listGroup.getHeight() - (i * 110), Align.topLeft);
            i++;
        }
    }

    @Override
    public void onShowScene() {

    }

    private void initTitle() {
        final TextureAtlas eventAtlas = scene.rootStage.assetManager.get("image/event.txt");
        final AtlasImage bg = new AtlasImage(eventAtlas.findRegion("limiteve_banner02"));
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 190);
        // Scales the banner so it is 750 wide. For example, a region 500 wide gets a scale of 1.5.
        bg.setScale(750f / bg.getWidth());

        final AtlasImage title = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex03")));
        addActor(title);
        PositionUtil.setCenter(title, 0, 190);
        title.setScale(0.75f);

        System.currentTimeMillis();
        if (scene.rankingEventStatus == RankingEventStatus.EVENT) {
            eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
            // Registered with the tab's own disposables, not a row's list, so it lives as long as
            // the tab.
            autoDisposables.add(eventEndTime);
            addActor(eventEndTime);
            PositionUtil.setCenter(eventEndTime, 0, 160);
        }
    }

    /**
     * One bracket row, 750x100. Its children are built in `init`, and it keeps its own list of
     * disposables.
     */
    private class RewardRow extends AbstractComponent {
        private final RankingEventInfo.RankReward data;
        boolean selected;
        /**
         * This field shadows the tab's list of the same name and holds only this row's text
         * objects.
         */
        Array<Disposable> autoDisposables = new Array<>();
        WavyRectObject wavyBg;

        public RewardRow(RankingEventInfo.RankReward data, boolean selected) {
            this.data = data;
            this.selected = selected;
            setSize(750, 100);
        }

        @Override
        public void init() {
            wavyBg = new WavyRectObject(rootStage);
            WavyRectObject shadow = new WavyRectObject(rootStage);
            addActor(shadow);
            addActor(wavyBg);
            // Both backgrounds are sized at twice the row and then scaled by 0.5, so they cover
            // the 750x100 footprint. The shadow is half-transparent black, offset 3 right and 3
            // down.
            shadow.setSize(this.getWidth() * 2, this.getHeight() * 2);
            wavyBg.setSize(this.getWidth() * 2, this.getHeight() * 2);
            shadow.setScale(0.5f);
            wavyBg.setScale(0.5f);
            shadow.setColor(0, 0, 0, 0.5f);
            shadow.setPosition(3, -3);

            final String from = Integer.toString(data.rank[0]);
            final String to = Integer.toString(data.rank[1]);
            final String text = LocalizeHolder.INSTANCE.getText("ranking_event13", from, to);
            TextObject rankText = new TextObject(rootStage, 128, 64);
            autoDisposables.add(rankText);
            rankText.setColor(Color.BLACK);
            // Thai text gets a smaller font, 18 instead of 20.
            final int fontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 18 : 20;
            rankText.setText(text, fontSize, 0, 100);
            addActor(rankText);
            rankText.setPosition(0, this.getHeight() / 2, Align.left);

            int i = 0;
            for (RankingEventInfo.RankReward.RewardDetail d : data.rewards) {
                final Actor item = createItemActor(d);
                addActor(item);
                // Items are spaced 103 apart: offsets of -200, -97, 6 and so on for the first,
                // second and third reward.
                PositionUtil.setCenter(item, (i * 103) - 200, 0);
                i++;
            }

            if (selected) {
                // Tinting goes through the override below, so the wavy background takes the
                // highlight colour as well.
                this.setColor(248 / 255f, 231 / 255f, 170 / 255f, 1);
            }
        }

        /**
         * Forwards the tint to the wavy background; `wavyBg` is created in `init`, so this needs
         * `init` to have run.
         */
        @Override
        public void setColor(float r, float g, float b, float a) {
            super.setColor(r, g, b, a);
            wavyBg.setColor(r, g, b, a);
        }

        @Override
        public void setColor(Color color) {
            super.setColor(color);
            wavyBg.setColor(color);
        }

        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            if (parent == null) {
                this.dispose();
            }
        }

        @Override
        public void dispose() {
            for (Disposable d : autoDisposables) {
                d.dispose();
            }
        }

        /**
         * Builds one reward cell: a shadowed plate, the reward icon and an "xN" count. The reward
         * type picks the icon type and its scale.
         */
        private Actor createItemActor(RankingEventInfo.RankReward.RewardDetail detail) {
            final TextureAtlas iconAtlas = rootStage.assetManager.get("image/firstcamp.txt");
            float scale;
            IconType iconType;
            // XP, ruby and shell icons are drawn smaller than the others
            switch (detail.rewardType) {
                case XP:
                    iconType = IconType.XP;
                    scale = 0.8f;
                    break;
                case RUBY:
                    iconType = IconType.RUBY;
                    scale = 0.8f;
                    break;
                case TICKET:
                    iconType = IconType.TICKET;
                    scale = 1.0f;
                    break;
                case ITEM:
                    iconType = IconType.ITEM;
                    scale = 1.0f;
                    break;
                case DECO:
                    iconType = IconType.DECO;
                    scale = 1.0f;
                    break;
                case HOME_DECO:
                    iconType = IconType.HOME_DECO;
                    scale = 1.0f;
                    break;
                case HOME_BG:
                    iconType = IconType.HOME_BG;
                    scale = 1.0f;
                    break;
                case SQUARE_DECO:
                    iconType = IconType.S_DECO;
                    scale = 1.0f;
                    break;
                case ICON:
                    iconType = IconType.ICON;
                    scale = 1.0f;
                    break;
                default:
                    iconType = IconType.SHELL;
                    scale = 0.8f;
                    break;
            }

            final Group g = new Group();

            // The same base image is used twice: a half-transparent black copy offset by (3, -3)
            // under the visible plate, both at 0.32 scale.
            final AtlasImage shadow = new AtlasImage(iconAtlas.findRegion("firstcamp_pop_deco_base"));
            final AtlasImage plate = new AtlasImage(iconAtlas.findRegion("firstcamp_pop_deco_base"));
            g.addActor(shadow);
            g.addActor(plate);
            PositionUtil.setCenter(shadow, 3, -3);
            PositionUtil.setCenter(plate, 0, 0);
            shadow.setScale(0.32f);
            plate.setScale(0.32f);
            shadow.setColor(0, 0, 0, 0.5f);

            // If building the icon throws a NullPointerException, the error is logged and a blank
            // 64x64 actor takes the icon's place, so the cell keeps its layout.
            try {
                final GeneralIcon icon = new GeneralIcon(rootStage, iconType, detail.rewardSubType, scale, true);
                g.addActor(icon);
                PositionUtil.setCenter(icon, 0, 0);
            } catch (NullPointerException e) {
                Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
                Actor a = new Actor();
                a.setSize(64, 64);
                g.addActor(a);
                PositionUtil.setCenter(a, 0, 0);
            }

            // For example, a count of 5 is shown as "x5", black with a white edge, offset 30 right
            // and 30 up on the plate.
            final String countStr = "x" + detail.rewardCount;
            final BoldEdgingTextObject countText = new BoldEdgingTextObject(rootStage, 64, 32);
            autoDisposables.add(countText);
            countText.setFont(1);
            countText.setColor(Color.BLACK);
            countText.setEdgeColor(Color.WHITE);
            countText.setText(countStr, 22f, 0, -1);
            g.addActor(countText);
            PositionUtil.setCenter(countText, 30, 30);
            return g;
        }
    }
}
