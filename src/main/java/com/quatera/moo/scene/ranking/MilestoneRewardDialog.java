/*
 * Shows the reward earned for a ranking event milestone: a title, a caption, the reward's icon
 * with its count, and an OK button that closes the dialog. When
 * RankingEventManager.isChallengingLastMilestone reports true, the top also gets a completion
 * banner, three sparkle effects and a language-specific completion image. In that case the title
 * and caption use smaller vertical offsets, 70 and 65 instead of 100 and 90. Text objects are
 * registered in autoDisposables so the window releases them, and disposing the dialog runs the
 * subclass's onClose hook.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;

public abstract class MilestoneRewardDialog extends CommonWindow {

    /**
     * Read in init: rewardType picks the icon, rewardSubType selects the exact reward image and
     * rewardCount gives the number shown.
     */
    private final RankingEventManager.RankingEventMilestoneInfo info;

    public MilestoneRewardDialog(RootStage rootStage, RankingEventManager.RankingEventMilestoneInfo info) {
        super(rootStage, true);
        this.info = info;
    }

    @Override
    protected void init(Group group) {
        super.init(group);
        // Fetched here because the OK button's overridden init below takes its base image from
        // this atlas.
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        TextObject windowTitle = new TextObject(rootStage, 512, 64);
        autoDisposables.add(windowTitle);
        windowTitle.setFont(1);
        group.addActor(windowTitle);
        windowTitle.setText(LocalizeHolder.INSTANCE.getText("ranking_event20", ""), 28, 0, Color.BLACK, -1);

        // Read once so that both layout choices below, the banner and the text offsets, agree.
        boolean challengingLastMilestone = RankingEventManager.isChallengingLastMilestone(rootStage.gameData);
        if (challengingLastMilestone) {
            TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
            AtlasImage completeBase = new AtlasImage(eventAtlas.findRegion("event_complete_base"));
            window.addActor(completeBase);
            // The banner and completion image are shrunk to 81% and the sparkles to 55% of their
            // current scale, which multiplies any scale the constructors set rather than replacing
            // it.
            completeBase.setScale(completeBase.getScaleX() * 0.81f);
            PositionUtil.setAnchor(completeBase, Align.top, 0, 20);

            KiraEffectObject kira1 = new KiraEffectObject(rootStage.assetManager);
            window.addActor(kira1);
            kira1.setScale(kira1.getScaleX() * 0.55f);
            PositionUtil.setAnchor(kira1, Align.top, -100, 7);

            KiraEffectObject kira2 = new KiraEffectObject(rootStage.assetManager);
            window.addActor(kira2);
            kira2.setScale(kira2.getScaleX() * 0.55f);
            PositionUtil.setAnchor(kira2, Align.top, 0, 7);

            KiraEffectObject kira3 = new KiraEffectObject(rootStage.assetManager);
            window.addActor(kira3);
            kira3.setScale(kira3.getScaleX() * 0.55f);
            PositionUtil.setAnchor(kira3, Align.top, 100, 7);

            // The region name ends with the session language in lower case, so each language needs
            // its own event_complete_ region in the event atlas.
            String regionName = "event_complete_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
            AtlasImage complete = new AtlasImage(eventAtlas.findRegion(regionName));
            window.addActor(complete);
            complete.setScale(complete.getScaleX() * 0.81f);
            PositionUtil.setAnchor(complete, Align.center, 0, 149);

            PositionUtil.setAnchor(windowTitle, Align.center, 0, 70);
        } else {
            PositionUtil.setAnchor(windowTitle, Align.center, 0, 100);
        }

        TextObject textObject = new TextObject(rootStage, 512, 64);
        autoDisposables.add(textObject);
        textObject.setColor(Color.BLACK);
        textObject.setText(LocalizeHolder.INSTANCE.getText("ranking_event22"), 20, 0, -1);
        window.addActor(textObject);

        if (challengingLastMilestone) {
            PositionUtil.setCenter(textObject, 0, 65);
        } else {
            PositionUtil.setCenter(textObject, 0, 90);
        }

        // scale and iconType start at 1 and RUBY, and those values stand for any rewardType the
        // switch does not list. Decoration-like rewards are drawn at 1.66 and ICON at 1.5.
        float scale = 1f;
        GeneralIcon.IconType iconType = GeneralIcon.IconType.RUBY;
        switch (info.rewardType) {
            case SHELL:
                iconType = GeneralIcon.IconType.SHELL;
                break;
            case RUBY:
                iconType = GeneralIcon.IconType.RUBY;
                break;
            case XP:
                iconType = GeneralIcon.IconType.XP;
                break;
            case ITEM:
                iconType = GeneralIcon.IconType.ITEM;
                break;
            case TICKET:
                iconType = GeneralIcon.IconType.TICKET;
                break;
            case DECO:
                scale = 1.66f;
                iconType = GeneralIcon.IconType.DECO;
                break;
            case HOME_DECO:
                scale = 1.66f;
                iconType = GeneralIcon.IconType.HOME_DECO;
                break;
            case HOME_BG:
                scale = 1.66f;
                iconType = GeneralIcon.IconType.HOME_BG;
                break;
            case SQUARE_DECO:
                scale = 1.66f;
                iconType = GeneralIcon.IconType.S_DECO;
                break;
            case ICON:
                scale = 1.5f;
                iconType = GeneralIcon.IconType.ICON;
                break;
        }
        // If building the icon throws a NullPointerException, it is logged at debug level and a
        // blank 64 by 64 actor is anchored where the icon would be, so the dialog still opens with
        // the same layout.
        try {
            final GeneralIcon icon = new GeneralIcon(rootStage, iconType, info.rewardSubType, scale, true);
            group.addActor(icon);
            PositionUtil.setAnchor(icon, Align.center, 0, -20);
        } catch (NullPointerException e) {
            Logger.debug("ランキングイベント：報酬アイテムの画像が見つかりませんでした。", e);
            Actor dummy = new Actor();
            dummy.setSize(64, 64);
            group.addActor(dummy);
            PositionUtil.setAnchor(dummy, Align.center, 0, -20);
        }

        // The count appears only for two or more, so a single reward shows just its icon, while a
        // count of 5 is drawn as "5" below it.
        if (info.rewardCount >= 2) {
            BitmapTextObject count = new BitmapTextObject(rootStage, 256, 64);
            autoDisposables.add(count);
            count.setFont(2);
            count.setText(String.valueOf(info.rewardCount), 26, 0, Color.BLACK, -1);
            group.addActor(count);
            PositionUtil.setAnchor(count, Align.center, 0, -80);
        }

        CommonSmallButton okButton = new CommonSmallButton(rootStage) {

            @Override
            public void init() {
                super.init();
                AtlasImage base1 = new AtlasImage(commonAtlas.findRegion("common_icon_base1"));
                imageGroup.addActor(base1);
                PositionUtil.setCenter(base1, 0, 0);

                TextObject textObject = new TextObject(rootStage, 256, 64);
                // Registered with the dialog's list, not the button's, so it is released when the
                // dialog is disposed.
                MilestoneRewardDialog.this.autoDisposables.add(textObject);
                textObject.setFont(2);
                textObject.setText(LocalizeHolder.INSTANCE.getText("w_ok", ""), 32, 0, Color.BLACK, -1);
                imageGroup.addActor(textObject);
                PositionUtil.setCenter(textObject, 0, 0);
            }

            @Override
            public void onClick() {
                MilestoneRewardDialog.this.closeScene();
            }
        };
        okButton.setScale(0.6f);
        window.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);
    }

    @Override
    public void dispose() {
        // onClose runs after the window's own cleanup, so any path that disposes the dialog
        // reaches the subclass hook, not only the OK button.
        super.dispose();
        onClose();
    }

    public abstract void onClose();
}
