/*
 * Builds the event scene's ranking tab, which has a header that depends on event status, a
 * scrolling list of ranker rows for the selected perspective, and a fixed footer row showing the
 * player's own standing. init sets the perspective to TOP300, builds the title, scroll pane and
 * footer, then calls refresh. refresh rebuilds the list from the model's rankers map for the
 * current perspective. Outside RESULT status the header arrow buttons cycle the perspective and
 * call refresh again. In RESULT status no arrows or sort label are built, so sortName stays null
 * and the list keeps showing TOP300. onShowScene in RESULT status may open a ranking reward dialog
 * and then calls checkHasShownResult.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.grokeevent.GrokeRankingRewardDialog;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel.RankingPerspective;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;
import com.quatera.moo.scene.grokeevent.model.RankerModel;

public class RankingListTabContent extends AbstractTabContent {
    private final RootStage rootStage;
    private TextObject sortName;
    private ScrollPaneV scroll;
    /**
     * Content of the scroll pane, reused across refreshes; each refresh empties and resizes it.
     */
    private Group listGroup = new Group();
    /**
     * List-row buttons are kept here rather than in autoDisposables so each refresh can dispose
     * the previous set; the footer button goes into autoDisposables instead.
     */
    private final Array<RankingRowButton> listButtons = new Array<>();
    private EventEndTime eventEndTime;
    /**
     * Null until init sets it; refresh both looks up the rankers map and switches on it.
     */
    GrokeEventModel.RankingPerspective perspective;

    public RankingListTabContent(GrokeEventScene parent) {
        super(parent);
        this.rootStage = parent.rootStage;
    }

    @Override
    public void init() {
        // Must be set before refresh, because a switch on a null enum throws NullPointerException.
        this.perspective = GrokeEventModel.RankingPerspective.TOP300;
        initTitle();
        addActor(scroll = new ScrollPaneV(rootStage, listGroup));
        // The pane starts at y=90 and is 190 units shorter than the tab, leaving 90 units below
        // for the footer row and 100 above for the header.
        scroll.setSize(getWidth() - 15, getHeight() - 190);
        scroll.setPosition(0, 90, Align.bottomLeft);
        initFooter();

        // Needs scroll to exist already, since refresh resets and refills it.
        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The list buttons are not in autoDisposables, so they are released here explicitly.
        disposeListButtons();
        listGroup.clear();
    }

    @Override
    public String getTabName() {
        return LocalizeHolder.INSTANCE.getText("groke_event2");
    }

    private void initTitle() {
        TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        // The RESULT header shows only the final banner and caption, with no perspective controls
        // and no end-time countdown.
        if (getEventModel().getEventStatus() == GrokeEventStatus.RESULT) {
            AtlasImage titleBanner = new AtlasImage(eventAtlas.findRegion("limiteve_banner03"));
            addActor(titleBanner);
            PositionUtil.setCenter(titleBanner, 0, 190);
            // Scales the banner so its width becomes 750 whatever the texture width.
            titleBanner.setScale(750f / titleBanner.getWidth());

            AtlasImage finalScore = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex04")));
            addActor(finalScore);
            PositionUtil.setCenter(finalScore, 0, 180);
            finalScore.setScale(0.75f);
        } else {
            AtlasImage titleBanner = new AtlasImage(eventAtlas.findRegion("limiteve_banner02"));
            addActor(titleBanner);
            PositionUtil.setCenter(titleBanner, 0, 190);
            titleBanner.setScale(750f / titleBanner.getWidth());

            AtlasImage sortBase = new AtlasImage(eventAtlas.findRegion("limiteve_sort_base"));
            addActor(sortBase);
            PositionUtil.setCenter(sortBase, 240, 180);
            sortBase.setColor(1, 1, 1, 0.7f);
            sortBase.setScale(0.8f, 0.7f);

            AtlasImage arrowBase = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
            // Same region tinted black and offset by (3,-3) as a drop shadow; it is added first so
            // it draws beneath the base.
            AtlasImage arrowShadow = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
            addActor(arrowShadow);
            addActor(arrowBase);
            PositionUtil.setCenter(arrowShadow, 243, 177);
            PositionUtil.setCenter(arrowBase, 240, 180);
            arrowShadow.setColor(0, 0, 0, 0.5f);
            arrowShadow.setScale(0.8f, 0.4f);
            arrowBase.setScale(0.8f, 0.4f);

            // Created only in this branch, which is why refresh checks sortName for null.
            sortName = new TextObject(rootStage, 128, 32);
            autoDisposables.add(sortName);
            sortName.setColor(Color.BLACK);
            sortName.setText(LocalizeHolder.INSTANCE.getText("groke_event31"), 18, 0, -1);
            addActor(sortName);
            PositionUtil.setCenter(sortName, 240, 180);

            ArrowButton left = new ArrowButton(rootStage) {
                @Override
                public void onClick() {
                    // Steps backwards through the cycle, for example FRIENDS to TOP300, then
                    // rebuilds the list.
                    perspective = getPreviousPerspective(perspective);
                    refresh();
                }
            };
            autoDisposables.add(left);
            left.setScale(0.2f);
            addActor(left);
            PositionUtil.setCenter(left, 155, 180);

            ArrowButton right = new ArrowButton(rootStage) {
                @Override
                public void onClick() {
                    perspective = getNextPerspective(perspective);
                    refresh();
                }
            };
            autoDisposables.add(right);
            right.setScale(0.2f);
            addActor(right);
            right.setFlip(true);
            PositionUtil.setCenter(right, 325, 180);

            AtlasImage finalScore2 = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex03")));
            addActor(finalScore2);
            PositionUtil.setCenter(finalScore2, 0, 190);
            finalScore2.setScale(0.75f);

            // The countdown to the model's end date exists only while the event is not in RESULT
            // status.
            eventEndTime = new EventEndTime(rootStage, parent.eventModel.getEndDate());
            autoDisposables.add(eventEndTime);
            addActor(eventEndTime);
            PositionUtil.setCenter(eventEndTime, 0, 160);
        }
    }

    /**
     * Cycles TOP300 to FRIENDS to BORDER and back to TOP300; any other value, null included, falls
     * through to TOP300.
     */
    static RankingPerspective getNextPerspective(RankingPerspective perspective) {
        if (perspective == RankingPerspective.TOP300) {
            return RankingPerspective.FRIENDS;
        } else if (perspective == RankingPerspective.FRIENDS) {
            return RankingPerspective.BORDER;
        } else {
            return RankingPerspective.TOP300;
        }
    }

    /**
     * Reverse of getNextPerspective: TOP300 goes to BORDER, FRIENDS to TOP300, and anything else,
     * null included, to FRIENDS.
     */
    static RankingPerspective getPreviousPerspective(RankingPerspective perspective) {
        if (perspective == RankingPerspective.TOP300) {
            return RankingPerspective.BORDER;
        } else if (perspective == GrokeEventModel.RankingPerspective.FRIENDS) {
            return RankingPerspective.TOP300;
        } else {
            return RankingPerspective.FRIENDS;
        }
    }

    private void initFooter() {
        TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");

        AtlasImage baseLine = new AtlasImage(atlas.findRegion("limiteve_base_line"));
        addActor(baseLine);
        PositionUtil.setCenter(baseLine, 0, -148);
        // Stretches the divider line to a width of 800.
        baseLine.setScale(800f / baseLine.getWidth());
        baseLine.setColor(1, 1, 1, 0.75f);

        addOwnRankingRow();
    }

    /**
     * Builds the player's own row from profile data plus the model's rank and points. It uses
     * delay 0 so the row appears at once, and passes an empty code list. The button is disabled.
     */
    private void addOwnRankingRow() {
        int ownRank = getEventModel().getMyRank();
        String code = rootStage.gameData.coreData.code;
        String name = rootStage.gameData.coreData.user_name;
        int point = getEventModel().getPoint();
        int iconId = ProfileManager.getUsingIconId(rootStage.gameData);

        RankerModel ranker = new RankerModel(ownRank, code, name, point, -1, iconId);
        RankingRow row = new RankingRow(rootStage, this, ranker, 0);

        RankingRowButton btn = RankingRowButton.newInstance(rootStage, row, parent, Array.of(String.class));
        btn.setEnabled(false);
        autoDisposables.add(btn);
        addActor(btn);
        PositionUtil.setAnchor(btn, Align.bottom, 0, 10);
        // RankingRow.setColor also tints its wavy background, so the whole footer row turns pale
        // yellow.
        row.setColor(0.972549f, 0.90588236f, 0.6666667f, 1);
    }

    public void refresh() {
        // A perspective with no entry in the map is shown as an empty list, not as an error.
        Array<RankerModel> rankingArray = getEventModel().rankers.get(perspective);
        if (rankingArray == null) {
            rankingArray = new Array<>();
        }

        int index = 0;
        String perspectiveText;
        switch (perspective) {
            case FRIENDS:
                perspectiveText = LocalizeHolder.INSTANCE.getText("groke_event32");
                break;
            case BORDER:
                perspectiveText = LocalizeHolder.INSTANCE.getText("groke_event34");
                break;
            default:
                perspectiveText = LocalizeHolder.INSTANCE.getText("groke_event31");
        }
        if (sortName != null) {
            sortName.setText(perspectiveText, 18, 0, -1);
        }

        // The pane is scrolled to the top and the group detached while the old buttons are
        // disposed and the group is emptied and resized. The group is reattached afterwards.
        scroll.setScrollY(0f);
        scroll.updateVisualScroll();
        scroll.setActor(null);
        disposeListButtons();
        listGroup.clear();

        // Each row takes 80 units, so 3 rankers need 240. If the pane is taller, the group takes
        // the pane height, so rows anchored from the top still start at the top.
        float height = 80 * rankingArray.size;
        float pHeight = scroll.getHeight();
        float scrollHeight = (height < pHeight) ? pHeight : height;//リストの高さはItem数で決まるが、最小でもpaneの高さにする
        listGroup.setSize(750, scrollHeight);
        scroll.setActor(listGroup);

        // Codes of every listed ranker except the player, handed to each row button.
        Array<String> clientArray = getClientCodeArrayWithOutOwn(rankingArray);

        for (RankerModel ranker : rankingArray) {
            // Staggers row appearance by 0.016 s per index; the tenth row (index 9) builds after
            // 0.144 s.
            RankingRow row = new RankingRow(rootStage, this, ranker, index * 0.016f);

            RankingRowButton btn = RankingRowButton.newInstance(rootStage, row, parent, clientArray);
            // The player's own entry in the list is shown but cannot be pressed.
            btn.setEnabled(!ranker.code.equals(rootStage.gameData.coreData.code));
            listButtons.add(btn);
            listGroup.addActor(btn);
            // Row i is placed 80*i+10 units below the group's top and 25 right of centre; index 2
            // sits at -170.
            PositionUtil.setAnchor(btn, Align.top, 25, index * -80 - 10);

            index++;
        }
    }

    private void disposeListButtons() {
        for (RankingRowButton btn : listButtons) {
            btn.dispose();
        }
        listButtons.clear();
    }

    private Array<String> getClientCodeArrayWithOutOwn(Array<RankerModel> rankingArray) {
        Array<String> clientArray = new Array<>();
        for (RankerModel m : rankingArray) {
            clientArray.add(m.code);
        }
        // removeValue with identity false compares by equals and removes only the first match, so
        // a duplicated own code would remain.
        clientArray.removeValue(rootStage.gameData.coreData.code, false);
        return clientArray;
    }

    @Override
    public void onShowScene() {
        super.onShowScene();
        // Reward and result handling apply only once the event is in RESULT status.
        if (getEventModel().getEventStatus() != GrokeEventStatus.RESULT) {
            return;
        }
        if (!getEventModel().isReceivedRankingReward()) {
            Array rankingRewards = getEventModel().getCurrentRankinRewards();
            // The dialog opens only when there is at least one unclaimed reward.
            if (rankingRewards != null && rankingRewards.size != 0) {
                new GrokeRankingRewardDialog(rootStage, parent, rankingRewards).showScene(rootStage.popupLayer);
            }
        }
        // Runs on every show in RESULT status, whether or not the dialog was opened.
        GrokeEventDataManager.checkHasShownResult(rootStage.gameData);
    }

    @Override
    public void refreshFollowStatus() {
        // Only buttons inside listGroup are refreshed; the footer button is added directly to the
        // tab and is skipped.
        for (Actor actor : listGroup.getChildren()) {
            if (!(actor instanceof RankingRowButton)) continue;
            RankingRowButton btn = (RankingRowButton) actor;
            btn.refreshFollowStatus();
        }
    }
}
