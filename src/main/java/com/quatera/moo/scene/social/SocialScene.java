/*
 * Builds the social hub screen: a title, a friend count, three tabs (friend list, add friend,
 * invitation code), and a horizontally scrolling row of valleys. The row holds a featured valley,
 * one valley per friend in the session's friend list, and an invite valley at the end. Tabs and
 * valleys open sub-scenes over this one. The farm-view sub-scenes hide this content layer while
 * shown, load background textures before they open and unload them when disposed. Friends past the
 * first ten are appended one per stage update by a repeating action. refresh rebuilds the friend
 * and invite valleys after a sub-scene changes the data, and closing the scene clears the
 * session's friend and request lists.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.TextureProvider;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.social.layout.PlayGameServiceButton;
import com.quatera.moo.scene.social.layout.SocialBg;
import com.quatera.moo.scene.social.layout.SocialTab;
import com.quatera.moo.scene.social.layout.Valley;
import com.quatera.moo.scene.social.view.FeaturedViewFarmScene;
import com.quatera.moo.scene.social.view.FriendViewFarmScene;

public class SocialScene extends SceneObject {

	public final FarmScene farmScene;

	public SocialScene(final RootStage rootStage, final FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
		// finishLoading blocks until every queued asset, including the social atlas requested
		// above, is loaded, so the get on the next line can return it.
		rootStage.assetManager.finishLoading();
		socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

		SocialBg bg = new SocialBg(rootStage, new Color(72 / 255f, 171 / 255f, 203 / 255f, 1f));
		bg.setSize(getParent().getWidth(), getParent().getHeight());
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		TextObject to = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		to.setFont(1);
		String title = LocalizeHolder.INSTANCE.getText("pt_social");
		to.setText(title, 29, 0, Color.WHITE, -1);
		contentLayer.addActor(to);
		PositionUtil.setAnchor(to, 2, 0, -5);

		// btoCount shows the friend count, and its rendered width decides where toText sits, so
		// both are positioned together in setFriendsCountTexts.
		btoCount = new BitmapTextObject(rootStage, 64, 64);
		autoDisposables.add(btoCount);
		btoCount.setFont(2);
		contentLayer.addActor(btoCount);
		PositionUtil.setAnchor(btoCount, 18, -90, -5);

		toText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(toText);
		toText.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("s_top_text10", "");
		toText.setText(text, 29, 8, -1);
		contentLayer.addActor(toText);

		// Runs only after btoCount and toText exist, because it writes into one and anchors the
		// other by its width.
		setFriendsCountTexts();

		WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
		contentLayer.addActor(wavy);

		AtlasImage img = new AtlasImage(socialAtlas.findRegion("social_illust_chara2"));
		img.setScale(img.getScaleX() * 0.66f);
		contentLayer.addActor(img);
		PositionUtil.setAnchor(img, 12, 220, 0);

		AtlasImage img1 = new AtlasImage(socialAtlas.findRegion("social_illust_chara1"));
		img1.setScale(img1.getScaleX() * 0.66f);
		contentLayer.addActor(img1);
		PositionUtil.setAnchor(img1, 20, -230, 0);

		HorizontalGroup hg = new HorizontalGroup();

		text = LocalizeHolder.INSTANCE.getText("pt_friend_list");
		SocialTab friendTab = new SocialTab(rootStage, text) {
			@Override
			public void onClick() {
				SocialScene.this.goToFriendList();
			}
		};
		autoDisposables.add(friendTab);
		hg.addActor(friendTab);

		// The new-request count is stored in session data, and the badge is only created when it
		// is positive, so badge stays null otherwise.
		int count = SocialDataManager.getNewRequestsCount(rootStage.gameData, rootStage.gameData.sessionData.friendRequestList);
		rootStage.gameData.sessionData.newFriendRequestCount = count;
		if (count > 0) {
			badge = new BadgeObject(rootStage);
			autoDisposables.add(badge);
			friendTab.imageGroup.addActor(badge);
			PositionUtil.setAnchor(badge, 12, -5, -5);
			badge.setScale(badge.getScaleX() * 0.4f);
			badge.updateText(Integer.toString(count));
			farmScene.iconLayer.showMenuBadge(true);
		}

		text = LocalizeHolder.INSTANCE.getText("pt_add_friend");
		SocialTab tab = new SocialTab(rootStage, text) {
			@Override
			public void onClick() {
				SocialFriendRequestScene friendRequestScene = new SocialFriendRequestScene(rootStage) {
					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						// The valleys are rebuilt only when the request scene has set needRefresh
						// by the time it closes.
						if (needRefresh) {
							SocialScene.this.refresh();
						}
					}
				};
				friendRequestScene.showScene(SocialScene.this);
			}
		};
		autoDisposables.add(tab);
		hg.addActor(tab);

		text = LocalizeHolder.INSTANCE.getText("pt_invitation_code");
		SocialTab tab1 = new SocialTab(rootStage, text) {
			@Override
			public void onClick() {
				SocialInvitationCodeScene scene = new SocialInvitationCodeScene(rootStage);
				scene.showScene(SocialScene.this);
			}
		};
		autoDisposables.add(tab1);
		hg.addActor(tab1);

		hg.setScale(hg.getScaleX() * 0.66f);
		hg.space(15);
		// After scaling and spacing, the group is sized to its preferred size so the anchor below
		// places it by its content.
		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
		contentLayer.addActor(hg);
		PositionUtil.setAnchor(hg, 4, 0, 5);

		valleyHg = new HorizontalGroup();
		// The scroll pane supplies the two arrow images; addFriendValleys attaches them only when
		// the row is wider than the scene.
		scroll = new ScrollPaneH(rootStage, valleyHg);
		scroll.setSize(getWidth(), RootStage.GAME_HEIGHT - 158);
		contentLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, 4, 0, EDGE_HEIGHT);
		arrows = scroll.getAtlasImageArrows();

		// The featured valley is valleyHg's first child, so friend valleys numbered by
		// addFriendValleys start at index 2.
		Valley featured = makeFeaturedValley();
		autoDisposables.add(featured);
		valleyHg.addActor(featured);
		addFriendValleys();

		// The Play Games button is added on every platform except iOS.
		switch (Gdx.app.getType()) {
		case iOS:
			break;
		default:
			initPlayGameServiceButtonLazy();
			break;
		}

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				SocialScene.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		contentLayer.addActor(btn);
		PositionUtil.setAnchor(btn, 18, -5, -5);
	}

	private void initPlayGameServiceButtonLazy() {
		// The button is built 0.1 seconds after init through an action on this scene rather than
		// inside init.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				CommonButton btn = new PlayGameServiceButton(rootStage);
				autoDisposables.add(btn);
				btn.setDefaultScale(1.3f);
				btn.touchArea.setScale(1.3f * 1.05f);
				contentLayer.addActor(btn);
				PositionUtil.setCenter(btn.touchArea, 0, 0);
				// The offsets move the enlarged button inward by a quarter of its growth; for a
				// width of 100 the x offset is 10 + 0.3 * 100 / 4 = 17.5.
				PositionUtil.setAnchor(btn, 10, 10 + (1.3f - 1) * btn.getWidth() / 4, -5 - (1.3f - 1) * btn.getHeight() / 4);
				// Alpha starts at 0 so the button fades in over 0.3 seconds.
				btn.setColor(1, 1, 1, 0);
				btn.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
			}
		})));
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
		// Friend valleys and the invite valley are not in autoDisposables, so they are disposed
		// here; the featured valley is disposed through autoDisposables.
		for (Valley v : friendValleys) {
			v.dispose();
		}
		if (inviteValley != null) {
			inviteValley.dispose();
		}
	}

	@Override
	protected void onBack() {
		// Back is ignored while the loading layer is visible, which covers the time a fetch
		// started here is waiting for its reply.
		if (!rootStage.loadingLayer.isVisible()) {
			super.onBack();
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
		Logger.debug("clear social session data");
		// Quest progress is recorded and the friend and request lists are emptied after the close,
		// so anything reading them afterwards sees empty lists until they are filled again.
		QuestManager.progressQuestType29(rootStage.gameData);
		rootStage.gameData.sessionData.friendList.clear();
		rootStage.gameData.sessionData.friendRequestList.clear();
	}

	private static final int EDGE_HEIGHT = 79;
	private TextureAtlas socialAtlas;

	private Valley makeFeaturedValley() {
		String title = LocalizeHolder.INSTANCE.getText("s_top_text2", "");
		return new Valley(rootStage, DECO_1, title, Valley.Position.TOP) {
			@Override
			public void onTap() {
				// The loading layer is shown before the fetch; both the success and the failure
				// path hide it with hideWaitTime on the game thread.
				rootStage.loadingLayer.showAndInitWaitMode();
				rootStage.loadingLayer.showNoTips();
				SocialDataManager.fetchFeaturedValley(rootStage, new SocialDataManager.SocialCallback<Array<GameData>>() {
					@Override
					public void onSuccess(final Array<GameData> userDataArray) {
						// UI work from the callback is posted with runGameThread.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										// Textures are loaded before the farm view is built; the
										// dispose override below unloads them under the same mode
										// check.
										SocialScene.this.loadFarmTexture();
										FeaturedViewFarmScene scene = new FeaturedViewFarmScene(rootStage, userDataArray) {
											@Override
											public void onShowAnimationComplete() {
												super.onShowAnimationComplete();
												// This scene's content is hidden once the farm view
												// fully covers it and shown again when that view
												// starts closing.
												SocialScene.this.contentLayer.setVisible(false);
											}

											@Override
											public void onCloseAnimation() {
												super.onCloseAnimation();
												SocialScene.this.contentLayer.setVisible(true);
											}

											@Override
											protected void dispose() {
												super.dispose();
												SocialScene.this.unloadFarmTexture();
											}
										};
										scene.showScene(SocialScene.this);
									}
								});
							}
						});
					}

					@Override
					public void onFailure(int status, Array<GameData> data) {
						showNetworkErrorDialog();
					}
				});
			}
		};
	}

	private Valley makeRandomValley() {
		String title = LocalizeHolder.INSTANCE.getText("s_top_text3", "");
		return new Valley(rootStage, DECO_2, title, Valley.Position.BOTTOM) {
			@Override
			public void onTap() {
				Logger.debug("random valley tapped!");
			}
		};
	}

	private Valley makeFriendValley(int index, final Friend f) {
		// Even indices sit at the bottom and odd ones at the top; since friend numbering starts at
		// 2, the first friend is at the bottom and the second at the top.
		Valley.Position position = index % 2 == 0 ? Valley.Position.BOTTOM : Valley.Position.TOP;
		// For level 12 and code ABC the subtitle is Lv.12(ABC).
		String sub = "Lv." + f.lv + "(" + f.code + ")";
		return new Valley(rootStage, getIconId(index), f.name, sub, position) {
			@Override
			public void onTap() {
				// The code list is rebuilt from the session's friend list at tap time. The loop
				// variable f shadows the parameter only inside the loop, so f.code below is the
				// tapped friend's code.
				Array<Friend> friendList = rootStage.gameData.sessionData.friendList;
				Array<String> codeList = new Array<>(friendList.size);
				for (Friend f : friendList) {
					codeList.add(f.code);
				}

				SocialScene.this.loadFarmTexture();
				FriendViewFarmScene scene = new FriendViewFarmScene(rootStage, codeList, f.code) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						SocialScene.this.contentLayer.setVisible(false);
					}

					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						SocialScene.this.contentLayer.setVisible(true);
					}

					@Override
					protected void dispose() {
						super.dispose();
						SocialScene.this.unloadFarmTexture();
					}
				};
				scene.showScene(SocialScene.this);
			}
		};
	}

	private Valley makeInviteValley(int index) {
		Valley.Position position = index % 2 == 0 ? Valley.Position.BOTTOM : Valley.Position.TOP;
		Valley valley = new Valley(rootStage, getIconId(index), position) {

			@Override
			public void onTap() {
				SocialInvitationCodeScene scene = new SocialInvitationCodeScene(rootStage);
				scene.showScene(SocialScene.this);
			}

			@Override
			public void init() {
				super.init();

				Group g = new Group();
				// The social atlas is fetched from the asset manager again, so it must still be
				// loaded when this valley initialises.
				TextureAtlas atlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);
				AtlasImage window = new AtlasImage(atlas.findRegion("social_window_infomation"));
				g.setSize(window.getWidth() * window.getScaleX(), window.getHeight() * window.getScaleY());
				g.addActor(window);
				PositionUtil.setCenter(window, 0, 0);

				TextObject to = new TextObject(rootStage, 256, 64);
				SocialScene.this.autoDisposables.add(to);
				to.setFont(1);
				String text = LocalizeHolder.INSTANCE.getText("s_top_text4", "");
				to.setText(text, 25, 0, Color.BLACK, -1);
				g.addActor(to);
				PositionUtil.setCenter(to, 0, 0);

				// Scales the group to 85 percent of the valley's width; a 400-wide group in a
				// 200-wide valley gets scale 0.425.
				g.setScale((getWidth() * 0.85f) / g.getWidth());
				imageGroup.addActor(g);
				PositionUtil.setAnchor(g, 4, 0, 20);
			}
		};
		// The invite valley is shaded, unlike the friend valleys.
		valley.setShade();
		return valley;
	}

	/**
	 * Maps index modulo 4 to a decoration: 0 gives DECO_4, 1 gives DECO_1, 2 gives DECO_2 and 3
	 * gives DECO_3. Index 5 therefore gets DECO_1.
	 */
	private int getIconId(int index) {
		int id;
		switch (index % 4) {
		case 0:
			id = DECO_4;
			break;
		case 2:
			id = DECO_2;
			break;
		case 3:
			id = DECO_3;
			break;
		default:
			id = DECO_1;
			break;
		}
		return id;
	}

	private static final int DECO_1 = 1003;
	private static final int DECO_2 = 1004;
	private static final int DECO_3 = 1005;
	private static final int DECO_4 = 1006;

	private final Array<Valley> friendValleys = new Array<>();
	private Valley inviteValley;
	private HorizontalGroup valleyHg;
	private static final int INITIAL_VALLEY_MAX_COUNT = 10;
	private RepeatAction repeat;

	private void addFriendValleys() {
		// Spacing and left padding are zeroed first so the preferred width measured below counts
		// only the valleys themselves.
		valleyHg.space(0);
		valleyHg.padLeft(0);

		// Numbering continues after the existing children; with only the featured valley present,
		// the first friend gets index 2.
		int index = valleyHg.getChildren().size + 1;
		final Array<Friend> friendList = rootStage.gameData.sessionData.friendList;
		// At most ten friend valleys are built here; the rest are added by the repeating action
		// below.
		int valleyCount = Math.min(INITIAL_VALLEY_MAX_COUNT, friendList.size);
		for (int i = 0; i < valleyCount; i++) {
			Friend f = friendList.get(i);
			Valley friend = makeFriendValley(index, f);
			valleyHg.addActor(friend);
			friendValleys.add(friend);
			index++;
		}

		// The invite valley is added now even if it is replaced later, so the width measured next
		// includes it.
		inviteValley = makeInviteValley(index);
		valleyHg.addActor(inviteValley);

		// Centres a narrow row and keeps at least 5 of padding; with a width of 1000 and a row of
		// 600 the pad is 200, and with a row of 1200 it is 5.
		float padLeft = Math.max(5, (getWidth() - valleyHg.getPrefWidth()) * 0.5f);
		valleyHg.padLeft(padLeft);
		valleyHg.space(5);
		valleyHg.setWidth(valleyHg.getPrefWidth());

		// The arrows appear only when the row overflows the scene width; otherwise any arrows from
		// an earlier build are removed.
		if (getWidth() < valleyHg.getPrefWidth()) {
			contentLayer.addActor(arrows[0]);
			contentLayer.addActor(arrows[1]);
			PositionUtil.setAnchor(arrows[0], 8, 5, 0);
			PositionUtil.setAnchor(arrows[1], 16, -5, 0);
		} else {
			contentLayer.removeActor(arrows[0]);
			contentLayer.removeActor(arrows[1]);
		}

		// With more than ten friends, the invite valley built above is discarded and rebuilt after
		// the last friend so it stays at the end of the row.
		if (friendList.size > INITIAL_VALLEY_MAX_COUNT) {
			inviteValley.remove();
			inviteValley.dispose();
			inviteValley = null;
			final int restartIndex = index;
			// add the remaining friend valleys one per run, then the invite valley at the end
			repeat = Actions.forever(Actions.run(new Runnable() {
				// The counter resumes at the first friend not yet shown, and index continues the
				// numbering from the synchronous loop.
				int i = INITIAL_VALLEY_MAX_COUNT;
				int index = restartIndex;

				@Override
				public void run() {
					// Once every friend has been added, the repeat finishes and the invite valley
					// is appended. With 13 friends, three runs add friends 10 to 12 and the fourth
					// run adds the invite valley.
					if (i > friendList.size - 1) {
						repeat.finish();
						inviteValley = makeInviteValley(index);
						valleyHg.addActor(inviteValley);
					} else {
						Friend u = friendList.get(i);
						Valley friend = makeFriendValley(index, u);
						valleyHg.addActor(friend);
						friendValleys.add(friend);
						i++;
						index++;
					}
				}
			}));
			addAction(repeat);
		}
	}

	private void goToFriendList() {
		// Fetches the friend and request lists, then opens the friend list scene on the game
		// thread once the loading layer has hidden.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		SocialDataManager.fetchLists(rootStage, new SocialDataManager.SocialCallback<InviteListRes>() {

			@Override
			public void onSuccess(InviteListRes res) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								loadFarmTexture();
								SocialFriendListScene friendListScene = new SocialFriendListScene(rootStage) {
									@Override
									public void onShowAnimationComplete() {
										super.onShowAnimationComplete();
										SocialScene.this.contentLayer.setVisible(false);
										// Stops incremental valley building while the friend list
										// covers the screen; refresh on close rebuilds the row
										// anyway.
										if (SocialScene.this.repeat != null) {
											SocialScene.this.repeat.finish();
										}
									}

									@Override
									public void onCloseAnimation() {
										super.onCloseAnimation();
										SocialScene.this.contentLayer.setVisible(true);
										// badge is null when there were no new requests at init.
										if (SocialScene.this.badge != null) {
											SocialScene.this.badge.setVisible(false);
										}
										// The farm menu badge is cleared only when
										// CollectionManager also reports no undisplayed stars.
										if (CollectionManager.getTotalStarNotDisplay(rootStage.gameData) == 0) {
											SocialScene.this.farmScene.iconLayer.showMenuBadge(false);
										}

										SocialScene.this.refresh();
									}

									@Override
									protected void dispose() {
										super.dispose();
										SocialScene.this.unloadFarmTexture();
									}
								};
								friendListScene.showScene(SocialScene.this);
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int status, InviteListRes res) {
				showNetworkErrorDialog();
			}
		});
	}

	/**
	 * Rebuilds the count texts and the friend and invite valleys from current session data. The
	 * featured valley is kept, and the scroll is reset to the start first.
	 */
	private void refresh() {
		setFriendsCountTexts();
		if (repeat != null) {
			// Removing the repeat stops any pending incremental additions, which would otherwise
			// append to the rebuilt row.
			removeAction(repeat);
		}
		scroll.layout();
		scroll.setScrollX(0);
		scroll.updateVisualScroll();

		if (inviteValley != null) {
			inviteValley.remove();
			inviteValley.dispose();
			inviteValley = null;
		}
		for (Valley v : friendValleys) {
			v.remove();
			v.dispose();
		}
		friendValleys.clear();
		addFriendValleys();
	}

	private void setFriendsCountTexts() {
		String count = Integer.toString(rootStage.gameData.sessionData.friendList.size);
		// The first element returned by setText is used as the count's width; toText is anchored
		// 105 plus that width from the right, so a wider count pushes the label left.
		float width = btoCount.setText(count, 33, 8, -1)[0];
		PositionUtil.setAnchor(toText, 18, -105 - width, -5);
	}

	private AtlasImage[] arrows;
	private TextObject toText;
	private BitmapTextObject btoCount;
	private ScrollPaneH scroll;
	private BadgeObject badge;

	private void showNetworkErrorDialog() {
		// Failure callbacks also post to the game thread and hide the loading layer before showing
		// the error dialog.
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						new NetworkErrorDialog(rootStage).showScene(SocialScene.this);
					}
				});
			}
		});
	}

	private void loadFarmTexture() {
		// Background textures are loaded only when the icon layer is not in FARM mode;
		// unloadFarmTexture uses the same check so the two calls stay paired.
		if (farmScene.iconLayer.getMode() != IconLayer.Mode.FARM) {
			TextureProvider.loadTexture(TextureAtlasConstants.BG);
			TextureProvider.loadTexture(TextureAtlasConstants.BGDECO);
		}
	}

	private void unloadFarmTexture() {
		if (farmScene.iconLayer.getMode() != IconLayer.Mode.FARM) {
			TextureProvider.unloadTexture(rootStage.assetManager, TextureAtlasConstants.BG);
			TextureProvider.unloadTexture(rootStage.assetManager, TextureAtlasConstants.BGDECO);
		}
	}
}
