/*
 * A confirmation dialog for resetting the party schedule. Its message depends on whether a party
 * campaign is running: the campaign's preparation time in hours and minutes, or the configured off
 * duration otherwise. Confirming resets the party data through PartyManager, closes the dialog and
 * then calls the subclass's onFinish hook. The extra close button only closes the scene and resets
 * nothing.
 */
package com.quatera.moo.scene.party.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyManager;

public abstract class ResetPartyDialog extends MessageDialog {
    public ResetPartyDialog(RootStage rootStage) {
        // Title and content come from static helpers because instance methods cannot be called
        // before the superclass constructor has run.
        super(rootStage, title(), content(rootStage.gameData), true);
    }

    @Override
    protected void init(Group group) {
        super.init(group);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ResetPartyDialog.this.closeScene();
            }
        };
        // Shrinks the close button to 80% of its current scale before it is anchored.
        closeButton.setScale(closeButton.getScaleX() * 0.8f);
        this.window.addActor(closeButton);
        // The button is added to the window first and then anchored 15 units in from the window's
        // top-right corner.
        PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("di_text19");
    }

    private static String content(GameData gameData) {
        final Setting setting = SettingHolder.INSTANCE.getSetting();
        // Outside a campaign the message uses the setting's dinner_off_duration with the same
        // di_text20 key as the whole-hours campaign case.
        if (!PartyManager.isHoldingPartyCampaign(gameData)) {
            return LocalizeHolder.INSTANCE.getText("di_text20", setting.dinner_off_duration);
        }

        // Whole minutes: milliseconds / 1000 / 60. For example, 5,400,000 ms gives 90, then hour 1
        // and minute 30.
        long durationMinutes = PartyManager.getPartyPreparationDurationOnCampaign(gameData) / 1000 / 60;
        int hour = (int) (durationMinutes / 60);
        int minute = (int) (durationMinutes % 60);
        // The text key is chosen by which parts are nonzero: 45 minutes gives di_text22 with 45,
        // 120 minutes gives di_text20 with 2, and 90 minutes gives di_text21 with 1 and 30.
        if (hour == 0) {
            return LocalizeHolder.INSTANCE.getText("di_text22", minute);
        } else if (minute == 0) {
            return LocalizeHolder.INSTANCE.getText("di_text20", hour);
        } else {
            return LocalizeHolder.INSTANCE.getText("di_text21", hour, minute);
        }
    }

    @Override
    protected void showContent(String text) {
        this.content = new TextObject(this.rootStage, 1024, 256);
        this.content.setFont(1);
        this.content.setText(text, 20, 0, Color.BLACK, 630);
        // Registers the text object so it is disposed along with the dialog.
        autoDisposables.add(content);
        // Alpha starts at zero so the fade-in below animates from fully transparent.
        this.content.getColor().a = 0f;
        this.window.addActor(content);
        PositionUtil.setAnchor(content, Align.center, 0, 30);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    public void onOk() {
        // The reset happens first, then the dialog closes, so onFinish runs only after the data
        // has changed and the dialog is gone.
        PartyManager.updatePartyDataResetMode(rootStage.gameData, rootStage.environment.getTimeZone());
        closeScene();
        onFinish();
    }

    public abstract void onFinish();
}
