/*
 * Refreshes ruby info through the save data manager, then shows the ruby confirmation dialog over
 * the menu scene and hides the sub-menu. If the refresh fails, it shows a network error dialog,
 * unless two or more popups are already queued, and closes itself. Closing, whether from OK, back
 * or failure, also closes the dialog and the sub-menu scene.
 */
package com.quatera.moo.scene.ruby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.menu.SubMenuScene;

public class RubyConfirmationScene extends SceneObject {

	private final MenuScene menuScene;
	private final SubMenuScene subMenuScene;
	/**
	 * Stays null until the refresh succeeds, which is why closeScene checks it.
	 */
	private RubyConfirmationDialog confirmationDialog;

	public RubyConfirmationScene(RootStage rootStage, MenuScene menuScene, SubMenuScene subMenuScene) {
		super(rootStage);
		this.menuScene = menuScene;
		this.subMenuScene = subMenuScene;
		this.useAnimation = subMenuScene.useAnimation;
	}

	@Override
	protected void init(Group root) {
		// Hiding fill means this scene draws no backdrop of its own while the request runs.
		fill.setVisible(false);
		rootStage.saveDataManager.updateRubyInfo(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				confirmationDialog = new RubyConfirmationDialog(rootStage) {
					@Override
					public void onOk() {
						RubyConfirmationScene.this.closeScene();
					}
				};
				confirmationDialog.useAnimation = useAnimation;
				confirmationDialog.showScene(menuScene);
				subMenuScene.setVisible(false);
			}

			@Override
			public void onFailure(int status) {
				// With two or more popups already queued, no further error dialog is added and the
				// scene simply closes.
				if (rootStage.popupLayer.getQueueSize() >= 2) {
					closeScene();
					return;
				}
				NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
				dialog.useAnimation = useAnimation;
				dialog.showScene(menuScene);
				closeScene();
			}
		});
	}

	@Override
	public void closeScene() {
		if (confirmationDialog != null) {
			confirmationDialog.closeScene();
		}
		super.closeScene();
		// The dialog closes first, then this scene, then the sub-menu it was opened from.
		subMenuScene.closeScene();
	}

	@Override
	protected void onBack() {
		closeScene();
	}

	@Override
	protected void dispose() {

	}
}
