/*
 * Shows a message dialog with the localized sh_text19 and sh_text20 texts, and closes its scene
 * when OK is pressed.
 */
package com.quatera.moo.scene.purchase;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class IapRestrictedDialog extends MessageDialog {
	public IapRestrictedDialog(RootStage root) {
		super(root, LocalizeHolder.INSTANCE.getText("sh_text19"),
				LocalizeHolder.INSTANCE.getText("sh_text20"), false);
	}

	@Override
	public void onOk() {
		closeScene();
	}
}
