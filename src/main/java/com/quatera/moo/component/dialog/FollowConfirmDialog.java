/*
 * Shows a confirmation message picked from the current follow status of one user code, and on OK
 * either follows or unfollows that user. onOk blocks input with the loading layer and looks up the
 * user record by code. It then passes that record to executeFollowUnfollow, which chooses follow
 * or unfollow and forwards the result to the caller's callback. Every network reply moves back to
 * the game thread and hides the wait blocker before any UI work or callback. Build instances only
 * through newInstance, which fills the code, executor and callback fields after construction.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

public class FollowConfirmDialog extends MessageDialog {
	/**
	 * The message is computed before construction because the super constructor needs it. The
	 * code, executor and callback are assigned only afterwards, so they are still null while the
	 * base constructor runs.
	 */
	public static FollowConfirmDialog newInstance(RootStage rootStage, String code, FollowExecutor followUnfollowExecutor, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
		final String message = getMessageText(rootStage, code);
		FollowConfirmDialog dialog = new FollowConfirmDialog(rootStage, "", message,
				true);
		dialog.code = code;
		dialog.followUnfollowExecutor = followUnfollowExecutor;
		dialog.callback = callback;
		return dialog;
	}

	private static String getMessageText(final RootStage rootStage, String code) {
		// The message key comes from the follow status stored for this code in gameData, so the
		// text matches the action that OK will perform.
		Social2UserStatus social2UserStatus = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
		String localizedMessageKey = social2UserStatus.getLocalizedMessageKey();
		return LocalizeHolder.INSTANCE.getText(localizedMessageKey);
	}

	private String code;
	private FollowExecutor followUnfollowExecutor;
	private Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback;

	private FollowConfirmDialog(RootStage rootStage, String title, String content, boolean isMiniWindow) {
		super(rootStage, title, content, isMiniWindow);
	}

	@Override
	public void onOk() {
		// Each reply path below calls hideWaitTime before going further, so the blocker shown here
		// is always lifted.
		showWaitBlocker();
		Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(code), new Social2UserDBProxy.Social2UserDBProxyCallback() {
			@Override
			public void onSuccess(ObjectMap<String, Social2User> response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// ObjectMap.get yields null when the response has no entry for code, and
						// that value is handed on unchanged.
						final Social2User user = response.get(code);
						executeFollowUnfollow(user);
					}
				});
			}

			@Override
			public void onFailure(final int status) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// On failure the blocker is hidden first, then a network error dialog
						// opens in popupLayer; the caller's callback is not invoked on this path.
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
							}
						});
					}
				});
			}
		});
	}

	void executeFollowUnfollow(final Social2User user) {
		// Wraps the caller's callback so that both outcomes run on the game thread and only after
		// the wait blocker has been hidden.
		final Social2DataManager.SocialCallback followCallback = new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
			@Override
			public void onSuccess(final Social2DataManager.Social2Response response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(response);
							}
						});
					}
				});

			}

			@Override
			public void onFailure(final int status, final Social2DataManager.Social2Response response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(status, response);
							}
						});
					}
				});

			}
		};

		// The status is read again at execution time. NONE and FOLLOWER lead to follow; every
		// other status leads to unfollow.
		Social2UserStatus social2UserStatus = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
		if (social2UserStatus == Social2UserStatus.NONE || social2UserStatus == Social2UserStatus.FOLLOWER) {
			followUnfollowExecutor.follow(user, followCallback);
		} else {
			followUnfollowExecutor.unfollow(user, followCallback);
		}

	}

	private void showWaitBlocker() {
		final LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.showAndInitWaitMode();
		loadingLayer.showNoTips();
	}

	@Override
	public void init(Group parent) {
		super.init(parent);
		setCloseButton();
	}

	private void setCloseButton() {
		CloseButton button = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Shrinks the close button to 79% of its current scale.
		button.setScale(button.getScaleX() * 0.79f);
		button.se = null;
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.topRight, 5, 5);
	}

	@Override
	public void showContent(String text) {
		super.showContent(text);
		centeringContent();
	}

	private void centeringContent() {
		// The x offset is getWidth() - content.getWidth() / 1.6 and y keeps the current position.
		// For example, a width of 600 and a content width of 320 give 600 - 200 = 400.
		PositionUtil.setAnchor(content, Align.bottom, getWidth() - content.getWidth() / 1.6f, content.getY());
	}
}
