/*
 * Message dialog with the localized n45 title and content texts, whose OK opens the store page for
 * the session language.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class ForceUpdateDialog extends MessageDialog {
	public ForceUpdateDialog(RootStage rootStage) {
		super(rootStage, getTitle(), getContent());
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("n45title", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("n45content", "");
	}

	@Override
	public void onOk() {
		// MessageDialog's OK handler closes the scene right after this call, so the dialog does
		// not stay open once the store URL is opened.
		Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
	}
}
