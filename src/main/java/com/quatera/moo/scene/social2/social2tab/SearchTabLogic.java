/*
 * Holds the actions behind SearchTab's controls: reading a friend code from the platform
 * text-input dialog, opening the share URL, and looking a code up on the server. Results go back
 * to the tab through its package-private callbacks, and the work is posted with runGameThread so
 * dialogs and actors are changed on the game thread. The expected order is applyUserIdText, which
 * stores an accepted code in the tab, then searchMooUserById with that stored value.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

class SearchTabLogic {
	private final RootStage rootStage;
	private final SearchTab tab;

	SearchTabLogic(RootStage rootStage, SearchTab tab) {
		this.rootStage = rootStage;
		this.tab = tab;
	}

	/**
	 * Opens the text-input dialog; the typed text is cleaned with formatCode, then rejected by the
	 * first failing check: wrong length, a user already followed, or the player's own code.
	 */
	void applyUserIdText(final Social2Model model) {
		Input.TextInputListener listener = new Input.TextInputListener() {
			@Override
			public void input(final String text) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						String formatted = formatCode(text);

						// "ab cdef" becomes "ABCDEF" and passes. "ab-12cd" becomes "ABCD", which
						// gets the dialog and is still shown as a partial code. Anything longer
						// than 6 gets only the dialog, and the field stays unchanged.
						if (formatted.length() != 6) {
							MessageDialog dialog = new MessageDialog(rootStage,
									LocalizeHolder.INSTANCE.getText("s_request_text18"),
									LocalizeHolder.INSTANCE.getText("s_request_text19")) {
								@Override
								public void onOk() {
								}
							};
							dialog.showScene(rootStage.popupLayer);

							if (formatted.length() < 6) {
								tab.onInputUserId(formatted);
							}
							return;
						}

						// すでにフォローしてないかチェックするよ
						for (Social2User user : model.getFollowingUsers(true)) {
							if (user.code.equals(formatted)) {
								MessageDialog dialog = new MessageDialog(rootStage,
										LocalizeHolder.INSTANCE.getText("s_request_text16"),
										LocalizeHolder.INSTANCE.getText("s_request_text17")) {
									@Override
									public void onOk() {
									}
								};
								dialog.showScene(rootStage.popupLayer);
								return;
							}
						}

						// 自分のやつじゃないかチェックするよ
						if (rootStage.gameData.coreData.code.equals(formatted)) {
							MessageDialog dialog = new MessageDialog(rootStage,
									LocalizeHolder.INSTANCE.getText("s_request_text14"),
									LocalizeHolder.INSTANCE.getText("s_request_text15")) {
								@Override
								public void onOk() {
								}
							};
							dialog.showScene(rootStage.popupLayer);
							return;
						}

						// Only a fully accepted code makes the OK button blink.
						tab.onBlickButton();
						tab.onInputUserId(formatted);
					}
				});
			}

			@Override
			public void canceled() {
				Logger.debug("Input.TextInputListener#canceled()");
			}
		};
		String placeholder = LocalizeHolder.INSTANCE.getText("s_request_text8", "");
		Gdx.input.getTextInput(listener, placeholder, "", "");
	}

	void tweetWithHashTag() {
		Gdx.net.openURI(Url.getTwitterUrl(rootStage.gameData.sessionData.lang));
	}

	/**
	 * Does nothing while no code is stored; otherwise stops the blink and shows the loading layer
	 * until the server answers.
	 */
	void searchMooUserById(final String inputCode) {
		if (inputCode == null) {
			return;
		}

		tab.onStopBlickButton();

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// Queries a single code, so on success the response is keyed by that same code.
		Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(inputCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
			@Override
			public void onSuccess(final ObjectMap<String, Social2User> response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("SearchTab onClickOk onSuccess (runGameThread)");
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// The result is handled only after the loading layer has hidden;
								// an empty response ends quietly with no dialog.
								if (response.size == 0) {
									return;
								}
								final Social2User user = response.get(inputCode);

								tab.onShowUserLayout(user);
							}
						});
					}
				});
			}

			@Override
			public void onFailure(final int status) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// 404 gets a message that the code was not found, and any other
								// status gets the generic network error dialog.
								if (status == 404) {
									//404
									MessageDialog dialog = new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("s_text3"), true) {
										@Override
										public void onOk() {
										}
									};
									dialog.showScene(rootStage.popupLayer);
								} else {
									NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
									dialog.showScene(rootStage.popupLayer);
								}
							}
						});
					}
				});
			}
		});
	}

	/** 大文字に変換、全角 -> 半角変換、英大文字のみにする */
	private String formatCode(String text) {
		char[] c = text.toUpperCase().toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.length; i++) {
			// 全角だったら半角にする
			if (c[i] >= 0xFF21 && c[i] <= 0xFF3A) {
				c[i] = (char) (c[i] - 65248);
			}

			// 英字大文字以外は除去する
			if (c[i] >= 'A' && c[i] <= 'Z') {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}
}
