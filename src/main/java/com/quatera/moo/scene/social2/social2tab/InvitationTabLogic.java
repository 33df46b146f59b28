/*
 * Shares the player's invite code, read from rootStage.gameData.coreData.code, in one of two ways.
 * One copies it to the system clipboard and shows a confirmation popup. The others fill a
 * localized template with the code and hand the text to the environment's social manager for a
 * single channel. Every sharing method first calls QuestManager.progressQuestType31, then builds
 * its text, then sends. The only state is the RootStage passed to the constructor.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;

class InvitationTabLogic {
    private final RootStage rootStage;

    InvitationTabLogic(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * The clipboard is written before the dialog is built, so the code is copied whatever the
     * dialog does afterwards.
     */
    void copyInviteCode() {
        Logger.debug("copy button onClick");
        Gdx.app.getClipboard().setContents(rootStage.gameData.coreData.code);

        final String title = LocalizeHolder.INSTANCE.getText("s_code_text12");
        final String message = LocalizeHolder.INSTANCE.getText("s_code_text13");
        // The anonymous dialog replaces the default layout with a 512x256 black, centered text
        // object. The dialog's autoDisposables list owns it, so it is released with the dialog.
        new MessageDialog(rootStage, title, message, true) {
            @Override
            protected void showContent(String message) {
                content = new TextObject(rootStage, 512, 256);
                content.setFont(1);
                content.setText(message, 27, Align.center, Color.BLACK, 512);
                autoDisposables.add(content);
                // Alpha starts at zero so that the fadeIn added below has a visible 0.3 s fade; at
                // full alpha the action would change nothing.
                content.getColor().a = 0f;
                window.addActor(content);
                PositionUtil.setAnchor(content, 3, 0, -130);
                content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
            }

            @Override
            protected void showTitle(String title) {
                // The default title setup runs first, so the size 32, black text and 55 px offset
                // from the top set here override it.
                super.showTitle(title);
                this.title.setText(title, 32, 0, Color.BLACK, 500);
                PositionUtil.setAnchor(this.title, Align.top, 0, -55);
            }

            @Override
            public void onOk() {
                // NOP
            }
        }.showScene(rootStage.popupLayer);
    }

    /**
     * This path sends a separate title and message through one generic sendMessage call; the iOS
     * paths pick a service each.
     */
    void chooseSnsForAndroid() {
        QuestManager.progressQuestType31(rootStage.gameData);
        final String title = LocalizeHolder.INSTANCE.getText("s_code_text14");
        final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", String.valueOf(rootStage.gameData.coreData.code));
        rootStage.environment.getSocialManager().sendMessage(title, message);
    }

    /**
     * Mail is the only path that needs a subject as well as a body, so it looks up two localized
     * texts.
     */
    void chooseMailForIos() {
        Logger.debug("chooseMailForIos");
        QuestManager.progressQuestType31(rootStage.gameData);
        final String mailMessage = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        final String mailSubject = LocalizeHolder.INSTANCE.getText("s_code_text10", "");
        Logger.debug(String.format("subject=%s, message=%s", mailSubject, mailMessage));
        rootStage.environment.getSocialManager().sendMail(mailSubject,mailMessage);
    }

    void chooseFacebookForIos() {
        Logger.debug("chooseFacebookForIos");
        QuestManager.progressQuestType31(rootStage.gameData);
        final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().postMessageToFaceBook(message);
    }

    void chooseTwitterForIos() {
        Logger.debug("chooseTwitterForIos");
        QuestManager.progressQuestType31(rootStage.gameData);
        final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().tweet(message);
    }

    void chooseLineForIos() {
        Logger.debug("chooseLineForIos");
        QuestManager.progressQuestType31(rootStage.gameData);
        final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
        Logger.debug(String.format("message=%s", message));
        rootStage.environment.getSocialManager().postMessageToLine(message);
    }
}
