/*
 * Builds the quest list window. It gathers the enabled quests, orders them so the quests for the
 * current icon-layer mode come first, wraps each in a QuestDetailModel and shows them in a
 * vertical scroll pane. Scroll arrows appear only when the list is taller than the pane. Closing
 * the window also clears the new-quest state, and back is ignored until the tutorial is finished.
 */
package com.quatera.moo.scene.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.dialog.RibbonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.quest.layout.QuestList;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

import java.util.Comparator;

public class QuestScene extends RibbonWindow {

    public static final int SCROLL_HEIGHT = 380;
    public static final int SCROLL_WIDTH = 705;
    private final static int PREF_WIDTH = 800;
    private final static int PREF_HEIGHT = 500;
    private final IconLayer iconLayer;
    public CloseButton closeButton;

    public QuestScene(RootStage rootStage, IconLayer iconLayer) {
        super(rootStage);
        this.iconLayer = iconLayer;
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);

        Group group = new Group();
        group.setSize(864, 564);
        parent.addActor(group);
        PositionUtil.setCenter(group, 0, -20);

        String title = LocalizeHolder.INSTANCE.getText("pt_quest");
        this.title.setText(title, 28, 0, Color.BLACK, -1);

        Array<QuestDetailModel> model = findQuests();
        QuestList list = new QuestList(rootStage, model);
        autoDisposables.add(list);
        // QuestList is a Runnable here; it runs 0.25 seconds after the window is set up instead of
        // during init.
        addAction(Actions.delay(0.25f, Actions.run(list)));

        ScrollPaneV pane = new ScrollPaneV(rootStage, list);
        group.addActor(pane);
        pane.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(pane, -32, 0);
        pane.setScale(0.93f);
        // Arrows are added only when the list overflows the pane. They sit a third of the group
        // height above and below centre, scaled like the pane: 564 / 3 * 0.93 is about 174.8.
        if (pane.getHeight() < list.getHeight()) {
            AtlasImage[] arrows = pane.getAtlasImageArrows();
            arrows[0].setScale(0.5f);
            group.addActor(arrows[0]);
            PositionUtil.setCenter(arrows[0], 0, (group.getHeight() / 3) * 0.93f);
            arrows[1].setScale(0.5f);
            group.addActor(arrows[1]);
            PositionUtil.setCenter(arrows[1], 0, (-group.getHeight() / 3) * 0.93f);
        }

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                QuestScene.this.closeScene();
            }
        };
        closeButton.setScale(0.375f);
        parent.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.center, 365, 205);
    }

    private Array<QuestDetailModel> findQuests() {
        final Array<Quest> quests = QuestManager.enableAllQuest(rootStage.gameData);

        // Each quest is keyed by orders plus quest_place times 1,000,000, so place dominates and
        // orders breaks ties; FARM mode puts place 0 first, and other modes flip it with (1 -
        // place). Example: place 0 with orders 5 gives 5, and place 1 with orders 2 gives
        // 1,000,002 in FARM mode, but 1,000,005 and 2 otherwise.
        quests.sort(iconLayer.getMode() == IconLayer.Mode.FARM ? new Comparator<Quest>() {
            @Override
            public int compare(Quest q1, Quest q2) {
                return (q1.orders + q1.quest_place * 1000000) - (q2.orders + q2.quest_place * 1000000);
            }
        } : new Comparator<Quest>() {
            @Override
            public int compare(Quest q1, Quest q2) {
                return (q1.orders + (1 - q1.quest_place) * 1000000) - (q2.orders + (1 - q2.quest_place) * 1000000);
            }
        });

        Array<QuestDetailModel> models = new Array<>(quests.size);
        for (Quest q : quests) {
            // Place-0 quests are showable only in FARM mode; all other quests are showable only in
            // HOME mode.
            boolean showable = q.quest_place == 0 ? iconLayer.getMode() == IconLayer.Mode.FARM : iconLayer.getMode() == IconLayer.Mode.HOME;
            QuestDetailModel m = new QuestDetailModel(showable, q.id, q.getName(rootStage.gameData.sessionData.lang), q.getHint(rootStage.gameData.sessionData.lang),
                    false, q.reward_xp, q.reward_shell, q.reward_ruby);
            models.add(m);
        }
        return models;
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // New-quest state is cleared on every close that goes through this method, including the
        // close button.
        QuestManager.clearNewQuest(rootStage.gameData);
    }

    @Override
    protected void onBack() {
        // Back is swallowed until tutorial_progress reaches 100, so the window cannot be dismissed
        // this way mid-tutorial.
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            return;
        }
        super.onBack();
    }
}
