/*
 * Dialog for a character quest spot showing the required item, an arrow, the reward, the quest's
 * remaining-time timer and a pay button. init builds and places the actors, registers them in
 * autoDisposables, and refreshes the timer once per second through a forever action. Pressing pay
 * completes the quest at once when the player already owns enough of the item. Otherwise it opens
 * a ShortItemDialog for the shortfall, whose afterPaid completes it. Completion closes this
 * dialog, re-enables the scene's touch area, and plays the walk and throw-in sequence while the
 * spot is marked complete.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.CharaQuestItem;
import com.quatera.moo.scene.adventure.layout.CharaQuestRestTime;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;

public class AdventureItemPayDialog extends CommonMessageDialog {
    private final AdventureScene scene;
    private final CharaQuestSpot cqSpot;
    private final CharaQuestRestTime restTime;

    private RootStage rootStage;

    private CharaQuestItem requiredItem;
    private CharaQuestReward reward;

    private final CommonSmallButton button;

    public AdventureItemPayDialog(RootStage rootStage, AdventureScene scene, CharaQuestSpot cqSpot) {
        // The title is built from the quest character's name in the session language, and the body
        // text comes from a fixed localized key.
        super(rootStage, LocalizeHolder.INSTANCE.getText("adventure2_text1",
                CharaHolder.INSTANCE.findById(cqSpot.model.adventure2.chara_id).getName(rootStage.gameData.sessionData.lang)),
                LocalizeHolder.INSTANCE.getText("adventure2_text5"));
        this.scene = scene;
        this.cqSpot = cqSpot;

        // Created in the constructor and updated by refresh both right after layout and every
        // second.
        restTime = new CharaQuestRestTime(rootStage);
        this.rootStage = rootStage;

        this.button = new PayButton();

        openSe = "se/get.wav";

        // The item and reward views are built from the spot's models here, so init only scales and
        // places them.
        requiredItem = new CharaQuestItem(rootStage, cqSpot.model.requiredItemModel);
        reward = new CharaQuestReward(rootStage, cqSpot.model.rewardModel, 150, 150, scene.farmScene);
    }

    @Override
    protected void init(Group group) {
        super.init(group);
        Lang lang = rootStage.gameData.sessionData.lang;
        // English text gets a 0.9 scale, and the item, base and reward are each moved down by 15
        // to match.
        float commonScale = getCommonScale(lang);

        window.addActor(requiredItem);
        requiredItem.setScale(commonScale);
        autoDisposables.add(requiredItem);
        PositionUtil.setAnchor(requiredItem, Align.left, 145, 40);
        if (lang == Lang.EN) {
            requiredItem.moveBy(0, -15);
        }

        // The balloon is added to the outer group rather than the window and starts hidden;
        // requiredItem keeps the reference.
        requiredItem.balloon = new ItemInformationBalloon(rootStage);
        group.addActor(requiredItem.balloon);
        autoDisposables.add(requiredItem.balloon);
        PositionUtil.setCenter(requiredItem.balloon, 0, 0);
        requiredItem.balloon.setVisible(false);

        // 右向き矢印
        TextureAtlas atlas2 = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
        AtlasImage arrow = new AtlasImage(atlas2.findRegion("adventure_item_arrow")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so it sits underneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        window.addActor(arrow);
        PositionUtil.setAnchor(arrow, Align.center, 0, 30);

        // ベース
        TextureAtlas atlas3 = rootStage.assetManager.get("image/adventure.txt", TextureAtlas.class);
        AtlasImage itemBase = new AtlasImage(atlas3.findRegion("adventure_item_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        window.addActor(itemBase);
        itemBase.setScale(commonScale);
        PositionUtil.setAnchor(itemBase, Align.right, -130, 30);
        if (lang == Lang.EN) {
            itemBase.moveBy(0, -15);
        }

        // 報酬
        window.addActor(reward);
        reward.setScale(commonScale);
        autoDisposables.add(reward);
        // Given the same height, scale and English offset as itemBase so the reward stays aligned
        // with its base.
        PositionUtil.setAnchor(reward, Align.right, -145, 30);
        if (lang == Lang.EN) {
            reward.moveBy(0, -15);
        }

        // タイマーの説明テキスト
        String timerExplainText = LocalizeHolder.INSTANCE.getText("adventure_text1");
        TextObject text = new TextObject(rootStage, 128, 64);
        text.setFont(1);
        text.setText(timerExplainText, 30, 8, RestTime.TIME_COLOR, -1);
        window.addActor(text);
        PositionUtil.setAnchor(text, Align.bottom, -80, 140);
        autoDisposables.add(text);

        // タイマー
        window.addActor(restTime);
        autoDisposables.add(restTime);
        PositionUtil.setAnchor(restTime, Align.bottom, 50, 123);

        // アイテムを払う（肩代わり）
        button.setScale(button.getScaleX() * commonScale * 0.8f);
        window.addActor(button);
        autoDisposables.add(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 70);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing here calls closeScene directly, not close(), so the quest is not
                // completed.
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        autoDisposables.add(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

        // Called once before the repeating action so the timer shows a value immediately instead
        // of after the first one-second delay.
        refresh();

        // タイマー更新処理
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    /**
     * English returns 0.9 and every other language returns 1.0.
     */
    private static float getCommonScale(Lang lang) {
        if (lang == Lang.EN) {
            return 0.9f;
        } else {
            return 1.0f;
        }
    }

    @Override
    protected void showContent(String contentText) {
        content = new TextObject(rootStage, 1024, 256);
        content.setFont(1);
        content.setText(contentText, 27, 1, Color.BLACK, 630);
        autoDisposables.add(content);

        // フェードイン
        content.getColor().a = 0;
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, -110);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    private void refresh() {
        // Remaining time is read fresh from the user's quest data on each call, so the timer
        // follows changes made elsewhere.
        long leftTime = AdventureCharaQuestDataManager.getLeftUntilEndTime(rootStage.gameData.userData.adventure_chara_quest_data);
        restTime.refresh(leftTime);
    }

    private void pay() {
        // Enough of the item is already owned, for example 3 owned against 2 required, so the
        // quest completes without buying.
        if (requiredItem.model.own >= requiredItem.model.required) {
            close();
            return;
        }
        IntIntMap itemList = new IntIntMap();
        // The shortfall is bought, for example 5 required and 2 owned gives a map entry of item id
        // → 3.
        int shortageItemCount = requiredItem.model.required - requiredItem.model.own;
        if (shortageItemCount > 0) {
            itemList.put(requiredItem.model.item.id, shortageItemCount);
        }
        // Tags the purchase with the adventure cause type and this quest's adventure2 id.
        ApiCause cause = new ApiCause(ApiCause.CauseType.ADVENTURE, "adventure2_id=" + cqSpot.model.adventure2.id);
        new ShortItemDialog(rootStage, scene.farmScene, "", itemList, cause, false) {
            @Override
            protected void init(Group group) {
                super.init(group);
                TextObject buttonText = new TextObject(rootStage, 256, 32);
                autoDisposables.add(buttonText);
                buttonText.setFont(1);
                buttonText.setText(LocalizeHolder.INSTANCE.getText("ex_text10"), 22, 0, Color.BLACK, -1);
                button.imageGroup.addActor(buttonText);
                buttonText.setScale(buttonText.getScaleX() * 1.3f);
                PositionUtil.setCenter(buttonText, 0, -13);
            }

            @Override
            protected void showTitle(String titleText) {
                // Ignores the title passed in, shows the localized shortage title, then restyles
                // it at size 26 once the base has created the title.
                String shortageTitle = LocalizeHolder.INSTANCE.getText("di_text4", "");
                super.showTitle(shortageTitle);
                title.setText(shortageTitle, 26, 0, Color.BLACK, -1);
            }

            @Override
            protected void afterPaid() {
                super.afterPaid();
                // Qualified so the outer private close() runs the completion sequence after the
                // shortage is paid.
                AdventureItemPayDialog.this.close();
            }
        }.showScene(AdventureItemPayDialog.this);
    }

    private void close() {
        // The dialog closes first, and the scene's touch area is re-enabled before the character
        // animation starts.
        closeScene();
        scene.touchArea.setVisible(true);
        scene.layer.moomin.walkToChara(cqSpot, new Runnable() {
            @Override
            public void run() {
                cqSpot.chara.emo.setVisible(false);
                scene.layer.moomin.smile();
                scene.layer.cqSpot.chara.smile();
                // showClearTalk waits for the throw-in callback, but complete() below runs right
                // after throw-in starts.
                scene.layer.moomin.throwIn(cqSpot, new Runnable() {
                    @Override
                    public void run() {
                        cqSpot.chara.showClearTalk();
                    }
                });
                cqSpot.complete();
            }
        });
    }

    private class PayButton extends CommonSmallButton {
        public PayButton() {
            super(AdventureItemPayDialog.this.rootStage);
            se = "";
        }

        @Override
        public void init() {
            super.init();

            touchArea.moveBy(10, 0);

            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_base1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            AdventureItemPayDialog.this.button.imageGroup.addActor(icon);
            PositionUtil.setCenter(icon, 0, 2);

            // 肩代わりテキスト
            TextObject label = new TextObject(rootStage, 128, 32);
            // Registered with the dialog's autoDisposables, so the label is disposed together with
            // the dialog.
            AdventureItemPayDialog.this.autoDisposables.add(label);
            AdventureItemPayDialog.this.button.imageGroup.addActor(label);
            label.setFont(1);
            label.setText(LocalizeHolder.INSTANCE.getText("adventure2_text2"), 24.8f, 0, -1);
            label.setColor(Color.BLACK);
            // Dividing by 0.62 enlarges the label by about 1.61 times.
            label.setScale(label.getScaleX() / 0.62f);

            PositionUtil.setCenter(label, 0, 0);

            // The balloon is created only if the ranking event is active when the button
            // initializes. Its point value is read once here.
            if (canGetRankingEventPoint()) {
                final EventBalloon balloon = new EventBalloon(rootStage, AdventureDataManager.getEarnableRankingEventPointAtTime(), true);
                AdventureItemPayDialog.this.autoDisposables.add(balloon);
                balloon.setTouchable(Touchable.disabled);
                addActor(balloon);
                PositionUtil.setAnchor(balloon, Align.topRight, 90, 20);
                // Checks every frame and removes the balloon once the event ends while the dialog
                // is still open.
                balloon.addAction(Actions.forever(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (!canGetRankingEventPoint()) {
                            balloon.remove();
                        }
                    }
                })));
            }
        }

        boolean canGetRankingEventPoint() {
            // Compares the event status at the current wall-clock time against the in-event state.
            return RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis()) == RankingEventManager.RankingEventStatus.EVENT;
        }

        @Override
        public void onClick() {
            pay();
        }
    }
}
