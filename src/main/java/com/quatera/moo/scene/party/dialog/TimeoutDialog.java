/*
 * A message dialog for a timed-out party; closing it, by OK or any other path, also closes the
 * parent scene it was opened from.
 */
package com.quatera.moo.scene.party.dialog;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class TimeoutDialog extends MessageDialog {
    private final SceneObject parent;

    public TimeoutDialog(RootStage rootStage, SceneObject parent) {
        super(rootStage,
                LocalizeHolder.INSTANCE.getText("di_text13"),
                LocalizeHolder.INSTANCE.getText("di_text14"));
        this.parent = parent;
    }

    @Override
    public void onOk() {
        this.closeScene();
    }

    /**
     * Because the override chains to the parent, every close path of this dialog takes the parent
     * scene down with it.
     */
    @Override
    public void closeScene() {
        super.closeScene();
        this.parent.closeScene();
    }
}
