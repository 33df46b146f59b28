/*
 * Shows the clear pane for one quest over the farm scene and hides the farm icon buttons while it
 * is up. When the pane shows, the quest is marked cleared and its xp, shell and ruby rewards play
 * as staggered effects. Hiding the pane restores the buttons and closes the scene. On disposal, a
 * ranking event scene is queued if a ranking milestone is complete.
 */
package com.quatera.moo.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.quest.layout.QuestClearPane;
import com.quatera.moo.scene.quest.model.QuestDetailModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class QuestClearScene extends SceneObject {
    private final Quest quest;
    private final FarmScene farmScene;

    public QuestClearScene(RootStage rootStage, FarmScene farmScene, int quest_id) {
        super(rootStage);

        this.quest = QuestHolder.INSTANCE.findById(quest_id);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group parent) {
        // Only child actors take touches, and the fill layer is disabled, so taps never land on
        // the backdrop while the pane's children stay clickable.
        setTouchable(Touchable.childrenOnly);

        fill.setTouchable(Touchable.disabled);
        contentLayer.setTouchable(Touchable.childrenOnly);

        final QuestDetailModel model = QuestDetailModel.create(rootStage, quest);

        QuestClearPane pane = new QuestClearPane(rootStage, model) {
            @Override
            public void onShow(QuestDetailModel model) {
                QuestClearScene.this.apply(model);
            }

            @Override
            public void onHide(QuestDetailModel model) {
                farmScene.iconLayer.showButtons(true);
                QuestClearScene.this.closeScene();
            }
        };
        // Registered so the pane is disposed together with the scene.
        autoDisposables.add(pane);

        pane.setScale(0.7f);
        parent.addActor(pane);
        PositionUtil.setAnchor(pane, Align.top, 0, 300);

        farmScene.iconLayer.showButtons(false);
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Restores the buttons hidden in init on the back path, since onHide is not the only way
        // out.
        farmScene.iconLayer.showButtons(true);
    }

    @Override
    protected void dispose() {
        long t = System.currentTimeMillis();
        // The milestone check uses the current time; when it passes, the ranking event scene is
        // queued with showQueue rather than shown through this scene.
        if (RankingEventManager.isCompleteMilestone(rootStage.gameData, t)) {
            new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue();
        }
    }

    private void apply(QuestDetailModel model) {
        QuestManager.questClear(rootStage.gameData, model.getId());
        // Each reward that is present pushes the next one back by one second. With only xp and
        // ruby, the xp effect starts at 0 and the ruby effect at 1 second.
        float delay = 0f;
        if (quest.reward_xp > 0) {
            rootStage.effectLayer.showGetXp(farmScene, quest.reward_xp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, delay);
            delay += 1.0f;
        }
        if (quest.reward_shell > 0) {
            rootStage.effectLayer.showGetShell(farmScene, quest.reward_shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, delay);
            delay += 1.0f;
        }
        if (quest.reward_ruby > 0) {
            rootStage.effectLayer.showGetRuby(farmScene, quest.reward_ruby, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, delay);
        }
    }
}
