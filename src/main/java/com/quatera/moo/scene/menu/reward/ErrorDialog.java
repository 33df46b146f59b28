/*
 * Message dialog with the localized texts op_text18 as title and op_text17 as body; its OK button
 * just closes it, and the reward code flow shows it for rejected or failed codes.
 */
package com.quatera.moo.scene.menu.reward;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class ErrorDialog extends MessageDialog {
    public ErrorDialog(final RootStage rootStage) {
        super(rootStage, title(), content());
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text18");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("op_text17");
    }

    @Override
    public void onOk() {
        closeScene();
    }
}
