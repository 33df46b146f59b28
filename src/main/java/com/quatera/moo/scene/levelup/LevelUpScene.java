/*
 * Shows the level-up popup over the farm scene: a half-transparent black layer, the main
 * component, and a curtain animation whose callbacks reveal the popup at a quarter of its target
 * scale and then spring it to full size with a sparkle effect. The scene passes itself to
 * LevelUpMainComponent and is also a Runnable: run() records the level-up in save data, removes
 * the level's required XP, plays pickup effects from each reward actor's screen position and
 * closes the scene, and onBack calls it only after the curtain has finished. dispose() unloads the
 * level-up atlas, registers quests unlocked at the stored level and queues follow-up screens,
 * using the welcome package value that run() saved.
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.FunctionDashboardDataManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.levelup.model.Reward;
import com.quatera.moo.scene.levelup.script.LevelUpStoryDispatcher;
import com.quatera.moo.scene.purchase.welcome.LimitedPackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageAnnounceDialog;
import com.quatera.moo.scene.reminder.NotificationReminderDialog;
import com.quatera.moo.scene.reminder.NotificationReminderLogic;
import com.quatera.moo.scene.review.ReviewManager;
import com.quatera.moo.scene.shop.ShopLogic;

/**
 * レベルアップの演出を行うシーン
 */
public class LevelUpScene extends SceneObject implements Runnable {
    private final FarmScene farmScene;
    private final LevelUp levelUp;
    /**
     * Created in init and read by run to find the reward actors, so it is null before init.
     */
    LevelUpMainComponent mainComponent;

    /**
     * Set by updateSaveData during run and read in dispose to choose the announce dialog; if run
     * never happens it stays none and no dialog is queued.
     */
    private WelcomePackageManager.Type unlockedWelcomePackage = WelcomePackageManager.Type.none;
    /**
     * Becomes true only inside the curtain's afterUp callback, so back presses during the curtain
     * do nothing.
     */
    private boolean canBack = false;

    public LevelUpScene(RootStage rootStage, FarmScene farmScene, LevelUp levelUp) {
        super(rootStage);
        this.farmScene = farmScene;
        this.levelUp = levelUp;
    }

    public RootStage getRootStage() {
        return rootStage;
    }

    public LevelUp getLevelUp() {
        return levelUp;
    }

    @Override
    protected void init(final Group contentLayer) {
        // finishLoading blocks until the atlas is loaded, so LevelUpMainComponent below can take
        // regions from it at once.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);
        rootStage.assetManager.finishLoading();

        // Black at alpha 0.5 over the whole game area, dimming the farm behind the popup.
        FillRectObject blackFilter = new FillRectObject(0, 0, 0, 0.5f);
        blackFilter.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(blackFilter);
        PositionUtil.setCenter(blackFilter, 0, 0);

        mainComponent = new LevelUpMainComponent(this);
        contentLayer.addActor(mainComponent);
        PositionUtil.setCenter(mainComponent, 0, 0);
        mainComponent.setVisible(false); // カーテンを引く演出の途中でポップアップの画像を表示しないようにします
        autoDisposables.add(mainComponent);

        final KiraKiraEffectObject kirakiraeffect = new KiraKiraEffectObject(rootStage);

        // Must be computed after mainComponent is created, because calcMainComponentTargetScale
        // also sets its scale directly.
        final float mainComponentTargetScale = calcMainComponentTargetScale();

        Runnable beforeUp = new Runnable() {
            @Override
            public void run() {
                // Starts from a quarter of the target, for example 0.25 when the target is 1.0, so
                // the later scaleTo grows it fourfold.
                mainComponent.setScale(0.25f * mainComponentTargetScale, 0.25f * mainComponentTargetScale);
                mainComponent.setVisible(true);
                rootStage.seManager.play("se/success3.mp3");
            }
        };
        Runnable afterUp = new Runnable() {
            @Override
            public void run() {
                canBack = true;
                // swingOut overshoots the target slightly and settles back to it over 0.55
                // seconds.
                mainComponent.addAction(Actions.scaleTo(mainComponentTargetScale, mainComponentTargetScale, 0.55f, Interpolation.swingOut));
                contentLayer.addActor(kirakiraeffect);
                PositionUtil.setCenter(kirakiraeffect, 0, 0);
            }
        };

        // The popup stays hidden until the curtain invokes beforeUp, and back is enabled only once
        // it invokes afterUp.
        CurtainAnimation curtain = CurtainAnimation.withoutMy(rootStage, 1600, beforeUp, afterUp);
        contentLayer.addActor(curtain);
        PositionUtil.setCenter(curtain, 0, 0);
    }

    /**
     * Fits the 500-unit-tall popup into the screen height minus a 70-unit margin. For example,
     * GAME_HEIGHT 520 gives 450 and a scale of 0.9; at 570 or more the scale is 1.
     */
    private float calcMainComponentTargetScale() {
        float targetHeight = RootStage.GAME_HEIGHT - 70;
        if (500.0f > targetHeight) {
            // 画面の高さに収まらない場合はscaleで縮小する
            float targetScale = targetHeight / 500.0f;
            mainComponent.setScale(targetScale);
            Logger.debug("ワイド画面のためにレベルアップのメインコンポーネントのスケール調整 scale = " + targetScale);
            return targetScale;
        }
        return 1.0f;
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);

        // Guards setBlink so the quest button is told to blink once, however many quests unlock.
        boolean shouldBlink = false;
        // レベルで解放されるクエストを追加
        Iterable<Quest> unlockedQuest = QuestHolder.INSTANCE.findAll().select(new Predicate<Quest>() {
            @Override
            public boolean evaluate(Quest quest) {
                return quest.unlocked_lv == rootStage.gameData.coreData.lv;
            }
        });
        for (Quest quest : unlockedQuest) {
            if (!shouldBlink) {
                farmScene.iconLayer.questButton.setBlink(true);
                shouldBlink = true;
            }
            QuestManager.addNewQuest(rootStage.gameData, quest.id);
        }

        ReviewManager.check(rootStage);

        // One timestamp is shared by the event check below.
        final long now = System.currentTimeMillis();

        // イベントを表示
        if (EventManager.checkLvUp(rootStage.gameData, now)) {
            new EventScene(rootStage, farmScene).showQueue();
        }

        if (NotificationReminderLogic.shouldRemindAfterLevelUp(rootStage.gameData, rootStage.environment)) {
            new NotificationReminderDialog(rootStage).showQueue();
        }

        // レベルアップしたことによってウェルカムパッケージが解放された場合、ウェルカムパッケージ告知ダイアログを特別表示する
        switch (unlockedWelcomePackage) {
            case welcome: {
                new WelcomePackageAnnounceDialog(rootStage, farmScene).showQueue();
                break;
            }
            case limited1:
            case limited2: {
                new LimitedPackageAnnounceDialog(rootStage, farmScene, unlockedWelcomePackage).showQueue();
                break;
            }
            default: {
                break;
            }
        }

        // レベルアップしたことによって特殊機能タブがアンロックされた場合、レベルアップ中の演出として特殊機能タブの告知アクションを追加する
        if (FunctionDashboardDataManager.isJustUnlockLevel(rootStage.gameData)) {
            farmScene.addFunctionDashboardAnnouncementActionIfNotYet();
        }

        // レベルアップしたことによってビンゴがアンロックされた場合、レベルアップ中の演出としてビンゴの告知アクションを追加する
        if (BingoManager.isJustUnlockLevel(rootStage.gameData)) {
            farmScene.addBingoAnnouncementActionIfNotYet();
        }
    }

    @Override
    public void run() {
        Logger.debug("受け取るボタンタップ");
        final Level level = LevelHolder.INSTANCE.findById(levelUp.getLevel());

        updateSaveData();

        // Passing the negated required XP leaves any surplus; for example, 120 XP with 100
        // required leaves 20.
        farmScene.mainStatus.addXp(-level.required_xp);
        farmScene.farmLayer.refresh();

        // Each reward's centre is converted to stage coordinates so the pickup effect starts where
        // the icon is drawn.
        for (Actor actor : mainComponent.getEffectTarget()) {
            // Effect targets without a Reward user object get no pickup effect.
            if ((actor.getUserObject() instanceof Reward) == false) {
                continue;
            }
            Vector2 vec = new Vector2(actor.getWidth() / 2, actor.getHeight() / 2);
            actor.localToStageCoordinates(vec);
            final Reward reward = (Reward) actor.getUserObject();
            // Only types 1, 5 and 3 produce an effect, and tickets are always shown as roulette
            // tickets.
            switch (reward.getType()) {
                case 1: // ルビー
                    rootStage.effectLayer.showGetRuby(farmScene, reward.getAmount(), (int) vec.x, (int) vec.y, 0.0f);
                    break;
                case 5: // チケット
                    rootStage.effectLayer.showGetTicket(farmScene, reward.getAmount(), TicketType.roulette, (int) vec.x, (int) vec.y, 0.0f);
                    break;
                case 3: // アイテム
                    rootStage.effectLayer.showGetItem(farmScene, reward.getId(), reward.getAmount(), vec.x, vec.y, 0.0f);
                    break;
                default:
                    break;
            }
        }

        farmScene.iconLayer.showShopBadge();
        // A positive given_hateke marks the storage tab as the shop's last viewed tab.
        if (level.given_hateke > 0) {
            ShopLogic.setStorageTabAsLastView(rootStage.gameData);
        }
        closeScene();
    }

    /**
     * Runs lvUp before the story and the welcome package check, so both follow the save data as
     * lvUp leaves it.
     */
    private void updateSaveData() {
        UserDataManager.lvUp(rootStage.gameData, levelUp.getLevel());
        processStory();
        rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
        final long now = System.currentTimeMillis();
        IapManager iapManager = rootStage.getEnvironment().getIapManager();
        // ウェルカムパッケージ解放チェック
        this.unlockedWelcomePackage = WelcomePackageManager.checkUnlock(rootStage.gameData, now, iapManager);
    }

    private void processStory() {
        // During the tutorial the story manager advances one step instead of dispatching the story
        // for the new level.
        if (farmScene.isTutorial()) {
            farmScene.storyManager.nextAction();
        } else {
            LevelUpStoryDispatcher dispatcher = new LevelUpStoryDispatcher(farmScene);
            dispatcher.dispatch(levelUp.getLevel());
        }
    }

    @Override
    protected void onBack() {
        // Back presses before the curtain finishes are ignored; afterwards back acts the same as
        // receiving.
        if (canBack) {
            run();
        }
    }
}
