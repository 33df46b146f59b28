/*
 * Builds the rewards tab of the event scene. It shows a header with a banner, the title, an end
 * time, the player's rank and points, and two buttons that switch between ranking and milestone
 * reward lists, with a vertical scroll list below. Each button calls show, which records the
 * chosen category and calls refresh; refresh rebuilds listGroup from the event model with one row
 * actor per reward tier. Clearing listGroup detaches the old rows, and each row disposes its own
 * text and wavy objects when it loses its parent. init must run before show or refresh, because
 * both list builders write into the scroll pane that init creates.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

/**
 * The parent scene supplies rootStage and eventModel; autoDisposables collects the header objects,
 * which outlive every list rebuild.
 */
public class RewardsTabContent extends AbstractTabContent {
    private final RootStage rootStage;
    private ScrollPaneV scroll;
    /**
     * listGroup is the scroll pane's content for the tab's whole life; each refresh changes only
     * its children and its size.
     */
    private Group listGroup = new Group();
    /**
     * The ranking list is shown first, because the constructor sets this category before init
     * calls refresh.
     */
    private GrokeEventRewardCategory showingRewardCategory;
    private EventEndTime eventEndTime;

    public RewardsTabContent(GrokeEventScene parent) {
        super(parent);
        rootStage = parent.rootStage;
        showingRewardCategory = GrokeEventRewardCategory.RANKIN;
    }

    @Override
    public void init() {
        initTitle(); //イベントタイトル
        initSwitchButton(); //順位、ポイント表示の切り替えボタン
        initRanking(); // 順位、ポイント表示部分
        //メイン部分のスクロールリスト
        addActor(scroll = new ScrollPaneV(rootStage, listGroup));
        // The pane leaves 20 px at the right and 160 px for the header: a 750×1000 tab gives a
        // 730×840 pane whose bottom edge sits 10 px above the tab's bottom.
        scroll.setSize(getWidth() - 20f, getHeight() - 160);
        scroll.setPosition(0, 10, Align.bottomLeft);
        // refresh comes last because both list builders use scroll.
        refresh();
    }

    private void initSwitchButton() {
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        CommonButton rankinButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                show(GrokeEventRewardCategory.RANKIN);
            }
        };
        autoDisposables.add(rankinButton);
        addActor(rankinButton);
        // Both buttons sit at y = 150 × 0.75 = 112.5, the same row as the rank and point tiles at
        // y 113, but to their left (x −280 and −120 against 70 and 260).
        PositionUtil.setCenter(rankinButton, -280f, 150 * 0.75f);
        decolateSwitchButton(rankinButton, LocalizeHolder.INSTANCE.getText("groke_event2"), common.findRegion("common_icon_base6"));
        CommonButton milestoneButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                show(GrokeEventRewardCategory.MILESTONE);
            }
        };
        autoDisposables.add(milestoneButton);
        addActor(milestoneButton);
        PositionUtil.setCenter(milestoneButton, -120f, 150 * 0.75f);
        decolateSwitchButton(milestoneButton, LocalizeHolder.INSTANCE.getText("groke_event10"), common.findRegion("common_icon_base9"));
    }

    private void decolateSwitchButton(CommonButton button, String title, TextureAtlas.AtlasRegion atlasRegion) {
        AtlasImage bg = new AtlasImage(atlasRegion);
        // The scale is multiplied, so the button ends up at 90 % of whatever scale it already had.
        button.setScale(button.getScaleX() * 0.9f);
        bg.setScale(1.2f, 0.775f); //削って変形
        // The background and the label go into imageGroup, so they belong to the button's visual
        // rather than being separate actors of the tab.
        button.imageGroup.addActor(bg);
        PositionUtil.setCenter(bg, -1f, 3f); //アウトラインの位置調整
        TextObject label = new TextObject(rootStage, 256, 64);
        label.setFont(1);
        label.setColor(Color.BLACK);
        label.setText(title, 40f, 0, -1);
        button.imageGroup.addActor(label);
        // The label is put in autoDisposables so it is released with the tab.
        autoDisposables.add(label);
        PositionUtil.setCenter(label, 0, 3f); //アウトラインの位置調整
    }

    @Override
    public String getTabName() {
        return LocalizeHolder.INSTANCE.getText("groke_event3");
    }

    /**
     * Clicking the button of the category already shown returns early, so the list is not rebuilt
     * and keeps its scroll position.
     */
    void show(GrokeEventRewardCategory nextCategory) {
        if (showingRewardCategory == nextCategory) {
            return;
        }
        showingRewardCategory = nextCategory;
        refresh();
    }

    /**
     * Only MILESTONE and RANKIN exist, so one of the two builders always runs.
     */
    private void refresh() {
        if (showingRewardCategory == GrokeEventRewardCategory.MILESTONE) {
            setupMilestoneRewardList();
        } else if (showingRewardCategory == GrokeEventRewardCategory.RANKIN) {
            setupRankinRewardList();
        }
    }

    private void setupMilestoneRewardList() {
        // clear() detaches every old row; each row's setParent override then receives null and
        // disposes its text and wavy objects.
        listGroup.clear();
        IntMap<Array<MilestoneReward>> milestoneRewards = parent.eventModel.getMilestoneRewards();
        int row = 0;
        // The list is 120 px per entry. For example, 3 entries give a height of 360, and rows get
        // their top-left corners at (25, 350), (25, 230) and (25, 110), leaving 20 px between rows
        // 100 px tall.
        float listHeight = milestoneRewards.size * 120;
        listGroup.setSize(750f, listHeight);
        //まず未達成のものだけ列挙
        for (IntMap.Entry<Array<MilestoneReward>> milestoneRewardEntry : milestoneRewards) {
            MilestoneReward[] rewards = milestoneRewardEntry.value.toArray(MilestoneReward.class);
            // Each entry's array is one tier, and only its first reward's clearCount decides
            // whether it counts as achieved.
            boolean achieved = parent.eventModel.getClearCount() >= rewards[0].clearCount;
            if (!achieved) {
                MilestoneRewardRow listItem = new MilestoneRewardRow(rootStage, rewards, achieved);
                listGroup.addActor(listItem);
                // row keeps counting across both passes, so achieved rows continue below the
                // pending ones.
                listItem.setPosition(25, listGroup.getHeight() - row * 120 - 10, Align.topLeft);
                row++;
            }
        }
        //次に達成条件を満たしているものを列挙
        for (IntMap.Entry<Array<MilestoneReward>> milestoneRewardEntry : milestoneRewards) {
            MilestoneReward[] rewards = milestoneRewardEntry.value.toArray(MilestoneReward.class);
            boolean achieved = parent.eventModel.getClearCount() >= rewards[0].clearCount;
            if (achieved) {
                MilestoneRewardRow listItem = new MilestoneRewardRow(rootStage, rewards, achieved);
                listGroup.addActor(listItem);
                listItem.setPosition(25, listGroup.getHeight() - row * 120 - 10, Align.topLeft);
                row++;
            }
        }
        // The pane is laid out against listGroup's new size before the scroll is reset, so a
        // switch never keeps the previous list's offset; updateVisualScroll then applies the reset
        // at once.
        scroll.layout();
        scroll.setScrollX(0);
        scroll.setScrollY(0);
        scroll.updateVisualScroll();
    }

    private void setupRankinRewardList() {
        listGroup.clear();
        IntMap<Array<GrokeEventModel.GrokeEventRankinReward>> rankinRewards = parent.eventModel.getRankinRewards();
        // The borders give the display order, and each border is a key into rankinRewards.
        IntArray rankinRewardBorders = parent.eventModel.getRankinRewardBorders();
        int row = 0;
        float listHeight = rankinRewards.size * 120;
        listGroup.setSize(750f, listHeight);
        // IntArray.sort orders the borders ascending, in place, on the array the model returned.
        rankinRewardBorders.sort(); //順番に
        for (int rankinRewardBorder : rankinRewardBorders.toArray()) {
            GrokeEventModel.GrokeEventRankinReward[] rewards = rankinRewards.get(rankinRewardBorder).toArray(GrokeEventModel.GrokeEventRankinReward.class);
            // A row is highlighted only outside TOTALING and only when the player's rank lies
            // within the tier, where the upper bound is the smaller rank number. For example, rank
            // 5 matches bounds 1 to 10, but rank 11 does not.
            boolean selected = parent.eventModel.getEventStatus() != GrokeEventStatus.TOTALING && rewards.length != 0 &&
                    parent.eventModel.getMyRank() <= rewards[0].getLowerBound() &&
                    parent.eventModel.getMyRank() >= rewards[0].getUpperBound();//自分の順位に一致した報酬は色つき。
            RankingRewardRow listItem = new RankingRewardRow(rootStage, rewards, selected);
            listGroup.addActor(listItem);
            listItem.setPosition(25, listGroup.getHeight() - row * 120 - 10, Align.topLeft);
            row++;
        }
        scroll.layout();
        scroll.setScrollX(0);
        scroll.setScrollY(0);
        scroll.updateVisualScroll();
    }

    private void initTitle() {
        TextureAtlas eventTextureAtlas = rootStage.assetManager.get("image/event.txt");
        TextureAtlas grokeTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
        //背景
        AtlasImage bg = new AtlasImage(eventTextureAtlas.findRegion("limiteve_banner02"));
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 190);
        // This scale makes the banner exactly 750 wide whatever its region's width: a 1000-wide
        // region gets 0.75.
        bg.setScale(750 / bg.getWidth());
        //タイトル
        AtlasImage title = new AtlasImage(grokeTextureAtlas.findRegion(getLangResourceName("groke_event_tex01")));
        addActor(title);
        PositionUtil.setCenter(title, 0, 190);
        // The title's scale is 0.75 divided by GROKE_EVENT_SCALE; for example, it is 1.5 when that
        // constant is 0.5.
        title.setScale(0.75f / TextureAtlasConstants.GROKE_EVENT_SCALE);

        // eventEndTime is created only in EVENT status; in any other status the field stays null
        // and no end time is drawn.
        if (parent.eventModel.getEventStatus() == GrokeEventStatus.EVENT) {
            //イベント終了時間（イベント期間中のみ表示）
            eventEndTime = new EventEndTime(rootStage, parent.eventModel.getEndDate());
            autoDisposables.add(eventEndTime);
            addActor(eventEndTime);
            PositionUtil.setCenter(eventEndTime, 0, 160);
        }
    }

    private void initRanking() {
        WavyRectObject rankTile = new WavyRectObject(parent.rootStage);
        rankTile.setSize(640, 100);
        addActor(rankTile);
        PositionUtil.setCenter(rankTile, 70, 113);
        // The tile is sized 640×100 and then scaled to about 173×38, and the rank text is centred
        // on the same point above it.
        rankTile.setScale(0.27f, 0.38f);
        autoDisposables.add(rankTile);
        // The rank and the points are read once here, so refresh and show never update them.
        String showRank = rankingText(parent.eventModel.getMyRank());
        BoldEdgingTextObject rank = new BoldEdgingTextObject(parent.rootStage, 256, 32);
        autoDisposables.add(rank);
        rank.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        rank.setEdgeColor(Color.WHITE);
        rank.setFont(1);
        rank.setText(showRank, 22, 0, -1);
        addActor(rank);
        PositionUtil.setAnchor(rank, Align.center, 70, 113);
        WavyRectObject pointTile = new WavyRectObject(parent.rootStage);
        pointTile.setSize(640, 100);
        addActor(pointTile);
        // Only the point tile gets this pink tint, built from byte components divided by 255.
        pointTile.setColor(0xfa / 255f, 0xc8 / 255f, 0xc8 / 255f, 1);
        PositionUtil.setCenter(pointTile, 260, 113);
        pointTile.setScale(0.27f, 0.38f);
        autoDisposables.add(pointTile);
        // The player's points fill the localized "ranking_event18" text.
        String pointText = LocalizeHolder.INSTANCE.getText("ranking_event18", getEventModel().getPoint());
        BoldEdgingTextObject point = new BoldEdgingTextObject(parent.rootStage, 256, 32);
        autoDisposables.add(point);
        point.setColor(GrokeEventConstants.TEXT_RED_COLOR);
        point.setEdgeColor(Color.WHITE);
        point.setFont(1);
        point.setText(pointText, 26, 0, -1);
        addActor(point);
        PositionUtil.setAnchor(point, Align.center, 260, 113);
    }

    /**
     * ランキング報酬一覧の列
     */
    private static class RankingRewardRow extends AbstractComponent {
        /**
         * One row of the ranking list holds a stretched base image, a wavy panel with a drop
         * shadow, the rank-range title, and one reward icon per reward. Everything is built in
         * init, and a selected row is tinted through the overridden setColor, which also recolors
         * wavyBg. The row owns the objects in disposables and releases them when it is removed
         * from its parent.
         */
        private final RootStage rootStage;
        /**
         * disposables holds only the objects this row creates in init.
         */
        private Array<Disposable> disposables = new Array<>();
        private final GrokeEventModel.GrokeEventRankinReward[] rankinRewards;
        private boolean selected;
        /**
         * wavyBg is assigned only in init, so setColor relies on init having run first.
         */
        private WavyRectObject wavyBg; //setColorで変える用
        public RankingRewardRow(RootStage rootStage, GrokeEventModel.GrokeEventRankinReward[] rankinRewards, boolean selected) {
            setSize(750, 100);
            this.rootStage = rootStage;
            this.rankinRewards = rankinRewards;
            this.selected = selected;
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_butt_base02"));
            addActor(bg);
            bg.setScale(0.812f, 0.760f); //延ばし
            PositionUtil.setCenter(bg, 0, -2);

            wavyBg = new WavyRectObject(rootStage);
            WavyRectObject shadow = new WavyRectObject(rootStage);
            disposables.add(wavyBg);
            disposables.add(shadow);
            // shadow is added before wavyBg so it draws underneath; its offset of (3, -3) and
            // half-alpha black make it read as a drop shadow.
            addActor(shadow);
            addActor(wavyBg);
            // Both panels are sized at twice the row, 1500×200, and scaled by 0.5, so on screen
            // they cover the 750×100 row.
            shadow.setSize(getWidth() * 2, getHeight() * 2);
            wavyBg.setSize(getWidth() * 2, getHeight() * 2);
            shadow.setScale(0.5f);
            wavyBg.setScale(0.5f);
            shadow.setColor(0, 0, 0, 0.5f);
            shadow.setPosition(3, -3);

            TextObject title = new TextObject(rootStage, 128, 64);
            disposables.add(title);
            title.setColor(Color.BLACK);
            // Thai text gets size 18 instead of 20.
            int size = rootStage.gameData.sessionData.lang == Lang.TH ? 18 : 20;
            title.setText(createText(), size, 0, 100);
            addActor(title);
            // The title's left edge sits at x 0, centred vertically in the row.
            title.setPosition(0, getHeight() / 2f, Align.left);
            int rewardIndex = 0;
            for (RewardComponent rewardComponent : createRewardComponents()) {
                addActor(rewardComponent);
                // Icons are centred 103 px apart starting at −200, so the first three sit at −200,
                // −97 and 6.
                PositionUtil.setCenter(rewardComponent, rewardIndex * 103 - 200, 0);
                rewardIndex++;
            }

            if (selected) {//選択中のものは色が違う
                // The tint goes through the overriding setColor, so both the row and wavyBg take
                // it; this comes after wavyBg has been created above.
                setColor(0xf8 / 255f, 0xe7 / 255f, 0xaa / 255f, 1);
            }
        }

        /**
         * When both bounds are equal the title names one rank, such as 3; otherwise it names the
         * upper and lower bound joined by a range sign, such as 1 to 10. A null or empty array
         * gives an empty title.
         */
        private String createText() {
            if (rankinRewards != null && rankinRewards.length > 0) {
                int upperBound = rankinRewards[0].getUpperBound();
                if (upperBound == rankinRewards[0].getLowerBound()) {
                    return LocalizeHolder.INSTANCE.getText("groke_event5", upperBound);
                } else {
                    return LocalizeHolder.INSTANCE.getText("groke_event5", rankinRewards[0].getUpperBound() + "\u301c" + rankinRewards[0].getLowerBound());
                }
            } else {
                return "";
            }
        }

        /**
         * A null array yields an empty list, so the row shows no icons.
         */
        private Array<RewardComponent> createRewardComponents() {
            Array<RewardComponent> components = new Array<>();
            if (rankinRewards != null) {
                for (GrokeEventModel.GrokeEventRankinReward rankinReward : rankinRewards) {
                    components.add(new RewardComponent(rootStage, rankinReward));
                }
            }
            return components;
        }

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
                dispose();
            }
        }

        @Override
        public void dispose() {
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }
    }

    /**
     * マイルストーン報酬一覧の列
     */
    private static class MilestoneRewardRow extends AbstractComponent {
        /**
         * One row of the milestone list uses the same layout as a ranking row, titled with the
         * clear count the tier needs and drawn in the blue text color. An achieved tier gets a
         * darkened overlay and a clear stamp instead of a tint. The row releases its objects when
         * it is removed from its parent.
         */
        private final RootStage rootStage;
        private Array<Disposable> disposables = new Array<>();
        private final MilestoneReward[] milestoneRewards;
        private boolean achieved;
        private WavyRectObject wavyBg;

        public MilestoneRewardRow(RootStage rootStage, MilestoneReward[] milestoneRewards, boolean achieved) {
            setSize(750, 100);
            this.rootStage = rootStage;
            this.milestoneRewards = milestoneRewards;
            this.achieved = achieved;
        }

        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_butt_base02"));
            addActor(bg);
            bg.setScale(0.812f, 0.760f); //延ばし
            PositionUtil.setCenter(bg, 0, -2);

            wavyBg = new WavyRectObject(rootStage);
            WavyRectObject shadow = new WavyRectObject(rootStage);
            disposables.add(wavyBg);
            disposables.add(shadow);
            addActor(shadow);
            addActor(wavyBg);
            shadow.setSize(getWidth() * 2, getHeight() * 2);
            wavyBg.setSize(getWidth() * 2, getHeight() * 2);
            shadow.setScale(0.5f);
            wavyBg.setScale(0.5f);
            shadow.setColor(0, 0, 0, 0.5f);
            shadow.setPosition(3, -3);

            TextObject title = new TextObject(rootStage, 128, 64);
            disposables.add(title);
            title.setColor(GrokeEventConstants.TEXT_BLUE_COLOR);
            // Unlike the ranking row, the size stays 20 for every language.
            title.setText(createText(), 20, 0, 100);
            addActor(title);
            title.setPosition(0, getHeight() / 2f, Align.left);
            int rewardIndex = 0;
            for (RewardComponent rewardComponent : createRewardComponents()) {
                addActor(rewardComponent);
                PositionUtil.setCenter(rewardComponent, rewardIndex * 103 - 200, 0);
                rewardIndex++;
            }
            if (achieved) {
                // The overlay is added after the icons, so it covers them as well.
                showAsAchievedReward();
            }
        }

        private String createText() {
            if (milestoneRewards != null && milestoneRewards.length > 0) {
                // The title uses the first reward's clearCount, the same value that decided
                // achievement in the tab's list builder.
                return LocalizeHolder.INSTANCE.getText("groke_event9", milestoneRewards[0].clearCount);
            } else {
                return "";
            }
        }

        private Array<RewardComponent> createRewardComponents() {
            Array<RewardComponent> components = new Array<>();
            if (milestoneRewards != null) {
                for (MilestoneReward milestoneReward : milestoneRewards) {
                    components.add(new RewardComponent(rootStage, milestoneReward));
                }
            }
            return components;
        }

        /**
         * Adds a second copy of the base image, drawn with the single-color shader in black at
         * 0.66 alpha to darken the whole row. The shader is set back to null after that copy's own
         * draw, so later actors in the same batch use the default shader.
         */
        private void showAsAchievedReward() {
            TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_butt_base02")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }
            };
            addActor(bg);
            bg.setScale(0.812f, 0.760f); //延ばし
            PositionUtil.setCenter(bg, 0, -2);
            bg.setColor(0, 0, 0, 0.66f);
            // The clear stamp first draws a ShadowUtils shadow offset by (3, −3), then itself; it
            // is scaled by 1.12 and placed by its top-left corner at (−7, 7).
            AtlasImage clear = new AtlasImage(atlas.findRegion("limiteve_map_clear")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(clear);
            clear.setScale(1.12F);
            PositionUtil.setAnchor(clear, Align.topLeft, -7, 7);
        }

        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            // As in the ranking row, removal by listGroup.clear() triggers dispose.
            if (parent == null) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            // Releases wavyBg, shadow and title; the overlay and stamp images are not in
            // disposables.
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }
    }

    /**
     * The two list modes that show and refresh compare with ==.
     */
    private enum GrokeEventRewardCategory {
        MILESTONE, RANKIN
    }
}
