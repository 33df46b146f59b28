/*
 * Builds one card in a social user list for another player, showing their name, icon, level, a
 * follow button, a mystery-box image, a help icon and "new" marks. init creates the actors once
 * and then calls refresh, which re-reads the current game data and model to choose the background,
 * follow icon, box image, help icon and marks; refresh can be called again at any time. A tap on
 * the background opens either a cargo scene with a valley button or, directly, the user's valley
 * (FriendViewFarmScene), and the follow button opens a follow or unfollow confirmation. Subclasses
 * decide the red mark and can hook the valley's show and close animations.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

/**
 * Abstract: subclasses must implement shouldShowRedNewMark. The tab passed in decides which
 * mystery-box rules apply and which view mode the valley opens in.
 */
public abstract class Social2UserComponent extends AbstractComponent {
	/**
	 * Card size set in init; the anchored children below are placed relative to this size.
	 */
	public static final float WIDTH = 210;
	public static final float HEIGHT = 180;

	/**
	 * Created lazily on the first showHelpIcon call, so it stays null (and getHelpIcon returns
	 * null) until the user is first seen helping.
	 */
	private Group helpIcon;

	private final Tab tab;

	final RootStage rootStage;
	final Social2Scene social2Scene;
	final Social2User user;
	private final Social2Model model;
	private FriendListFactory friendListFactory;
	/**
	 * Used for follow and unfollow requests and also handed on to the valley scene.
	 */
	FollowExecutor followExecutor;
	/**
	 * Non-null only while a valley opened from this card is alive; refresh forwards to it, and its
	 * dispose override sets it back to null.
	 */
	FriendViewFarmScene friendScene;

	private FollowButton followButton;
	private AtlasImage background;
	/**
	 * Both marks are created lazily on first show and share the same top-right anchor;
	 * refreshNewMark keeps at most one of them visible.
	 */
	private AtlasImage blueNewMark;
	private AtlasImage redNewMark;

	/**
	 * Four box images (unlocked, locked, unlocked rare, locked rare), each paired with a flashing
	 * overlay drawn through the single-colour shader; all eight are stacked at the same point and
	 * refreshMbox shows at most one pair.
	 */
	private AtlasImage treasure1;
	private AtlasImage treasure1Flash;
	private AtlasImage treasure2;
	private AtlasImage treasure2Flash;
	private AtlasImage treasure3;
	private AtlasImage treasure3Flash;
	private AtlasImage treasure4;
	private AtlasImage treasure4Flash;

	/**
	 * Actors that need dispose() when the card is disposed; only the name text, level display and
	 * follow button are registered here.
	 */
	private Array<Disposable> disposables = new Array<>();

	public Social2UserComponent(RootStage rootStage, Social2Scene social2Scene, Social2User user, Social2Model model, FriendListFactory friendListFactory, FollowExecutor followExecutor, Tab tab) {
		this.rootStage = rootStage;
		this.social2Scene = social2Scene;
		this.user = user;
		this.model = model;
		this.friendListFactory = friendListFactory;
		this.followExecutor = followExecutor;
		this.tab = tab;
	}

	@Override
	public void init() {
		// The size must be set before any PositionUtil anchoring, since anchors are computed
		// against this group's bounds.
		this.setSize(WIDTH, HEIGHT);

		background = new AtlasImage(getBackgroundImageRegion()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw so it sits behind the image.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 4f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		// The scale is 0.75 divided by the atlas constant; for example, a constant of 2 gives a
		// scale of 0.375.
		float backgroundScale = 0.75f / TextureAtlasConstants.SOCIAL2_SCALE;
		background.setScale(backgroundScale);
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		// Only the background takes taps; the icon and level display are made untouchable, so hits
		// over them fall through to it.
		background.setTouchable(Touchable.enabled);
		background.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				onTap();
			}
		});

		BoldEdgingTextObject nameText = new BoldEdgingTextObject(rootStage, 256, 32);
		nameText.setFont(1);
		addActor(nameText);
		disposables.add(nameText);

		// Names longer than 8 chars are cut to the first 8 plus an ellipsis: "ABCDEFGHIJ" becomes
		// "ABCDEFGH…". A name of exactly 8 chars is shown unchanged.
		if (user.name.length() > 8) {
			nameText.setText(user.name.substring(0, 8) + "…", 16, 4, Color.BLACK, -1);
		} else {
			nameText.setText(user.name, 16, 4, Color.BLACK, -1);
		}
		nameText.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(nameText, Align.topLeft, 20, -37);

		GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, user.iconId, 1f, false);
		addActor(icon);
		icon.setTouchable(Touchable.disabled);
		icon.setScale(1.5f);
		PositionUtil.setAnchor(icon, Align.bottomRight, 6, 11);

		LevelDisplay levelDisplay = new LevelDisplay(rootStage);
		levelDisplay.setLevelText(String.valueOf(user.level));
		addActor(levelDisplay);
		levelDisplay.setTouchable(Touchable.disabled);
		disposables.add(levelDisplay);
		levelDisplay.setScale(0.6f);
		PositionUtil.setAnchor(levelDisplay, Align.bottomRight, -78, 10);

		followButton = new FollowButton(rootStage, user.code) {
			@Override
			public void onClick() {
				onTapFollowStatus();
			}
		};
		// Multiplies the button's existing scale rather than replacing it, so any base scale it
		// set itself is kept.
		followButton.setScale(followButton.getScaleX() * 0.63f);
		followButton.shadow.moveBy(-3f, 4f);
		addActor(followButton);
		disposables.add(followButton);
		PositionUtil.setAnchor(followButton, Align.bottomLeft, 4, 10);

		// Must run before refresh, because refreshMbox dereferences every treasure field without
		// null checks.
		initTreasureImages();

		// Brings the freshly built card in line with the current user, model and game state.
		refresh();
	}

	/**
	 * Reads the relationship from the model. NONE or FOLLOWER opens a follow confirmation, and
	 * FRIEND or FOLLOWING opens an unfollow confirmation. A status not named in the switch does
	 * nothing.
	 */
	void onTapFollowStatus() {
		final String text;
		Social2UserStatus status = model.getStatusOf(user.code);
		Logger.debug("user status = " + status);
		switch (status) {
			case NONE:
			case FOLLOWER:
				text = LocalizeHolder.INSTANCE.getText("s_text18");
				new MessageDialog(rootStage, "", text, true) {
					@Override
					public void onOk() {
						// The wait blocker goes up before the request, and both callbacks take it
						// down before running their follow-up, so the follow-up only runs once the
						// blocker is gone.
						showWaitBlocker();
						followExecutor.follow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
							@Override
							public void onSuccess(Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										Social2DataManager.checkFollowedSomeone(rootStage.gameData);
									}
								});
							}

							@Override
							public void onFailure(int errStatus, Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										// On follow failure, the error status and response are
										// passed to the shared failure dialog, unlike the unfollow
										// path below.
										FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, errStatus, response);
									}
								});
							}
						});
					}

					@Override
					public void init(Group parent) {
						super.init(parent);
						CloseButton close = new CloseButton(rootStage) {
							@Override
							public void onClick() {
								closeScene();
							}
						};
						close.setScale(close.getScaleX() * 0.79f);
						close.se = null;
						window.addActor(close);
						PositionUtil.setAnchor(close, Align.topRight, 5, 5);
					}

					@Override
					public void showContent(String text) {
						super.showContent(text);
						// Re-anchors the content horizontally at dialog width minus content width
						// / 1.6; for example, a width of 600 and content of 320 gives x = 400,
						// while y stays unchanged.
						PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - (content.getWidth() / 1.6f), content.getY());
					}

				}.showScene(rootStage.popupLayer);
				break;
			case FRIEND:
			case FOLLOWING:
				text = LocalizeHolder.INSTANCE.getText("s_text19");
				new MessageDialog(rootStage, "", text, true) {
					@Override
					public void onOk() {
						showWaitBlocker();
						followExecutor.unfollow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
							@Override
							public void onSuccess(Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
									}
								});
							}

							@Override
							public void onFailure(int errStatus, Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										// A failed unfollow shows only the generic network error
										// dialog.
										showErrorDialog();
									}
								});
							}
						});
					}

					@Override
					public void init(Group parent) {
						super.init(parent);
						CloseButton close = new CloseButton(rootStage) {
							@Override
							public void onClick() {
								closeScene();
							}
						};
						close.setScale(close.getScaleX() * 0.79f);
						close.se = null;
						window.addActor(close);
						PositionUtil.setAnchor(close, Align.topRight, 5, 5);
					}

					@Override
					public void showContent(String text) {
						super.showContent(text);
						PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - (content.getWidth() / 1.6f), content.getY());
					}
				}.showScene(rootStage.popupLayer);
				break;
		}
	}

	/**
	 * Every image and flash is centred at (-30, -10) so they overlap exactly. Each flash loops its
	 * alpha between 0.85 and 0.1 with 0.5 s per leg, a 1 s cycle, and keeps running while hidden.
	 */
	private void initTreasureImages() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

		// unlocked
		treasure1 = new AtlasImage(atlas.findRegion("treasure1"));
		float scaleX = 0.38f / TextureAtlasConstants.SOCIAL2_SCALE;
		float scaleY = scaleX;
		treasure1.setScale(scaleX, scaleY);
		addActor(treasure1);
		PositionUtil.setCenter(treasure1, -30, -10);

		treasure1Flash = new AtlasImage(atlas.findRegion("treasure1")) {
			public void draw(Batch spriteBatch, float parentAlpha) {
				// The shader is set for this one draw and reset to null afterwards, so later
				// actors in the batch draw with the default shader.
				spriteBatch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(spriteBatch, parentAlpha);
				spriteBatch.setShader(null);
			}
		};
		treasure1Flash.setScale(scaleX, scaleY);
		addActor(treasure1Flash);
		PositionUtil.setCenter(treasure1Flash, -30, -10);
		RepeatAction action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure1Flash.addAction(action);

		// locked
		treasure2 = new AtlasImage(atlas.findRegion("treasure2"));
		treasure2.setScale(scaleX, scaleY);
		addActor(treasure2);
		PositionUtil.setCenter(treasure2, -30, -10);
		// The initial visibility here does not matter in the end, because refreshMbox hides all
		// eight images before choosing one.
		treasure2.setVisible(false);

		treasure2Flash = new AtlasImage(atlas.findRegion("treasure2")) {
			public void draw(Batch spriteBatch, float parentAlpha) {
				spriteBatch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(spriteBatch, parentAlpha);
				spriteBatch.setShader(null);
			}
		};
		treasure2Flash.setScale(scaleX, scaleY);
		addActor(treasure2Flash);
		PositionUtil.setCenter(treasure2Flash, -30, -10);
		treasure2Flash.setVisible(false);
		RepeatAction action2 = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure2Flash.addAction(action2);


		// unlocked rare
		treasure3 = new AtlasImage(atlas.findRegion("treasure3"));
		float scaleX3 = 0.38f / TextureAtlasConstants.SOCIAL2_SCALE;
		// Uses scaleX, which equals scaleX3, so the rare boxes end up the same size as the normal
		// ones.
		float scaleY3 = scaleX;
		treasure3.setScale(scaleX3, scaleY3);
		addActor(treasure3);
		PositionUtil.setCenter(treasure3, -30, -10);

		treasure3Flash = new AtlasImage(atlas.findRegion("treasure3")) {
			public void draw(Batch spriteBatch, float parentAlpha) {
				spriteBatch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(spriteBatch, parentAlpha);
				spriteBatch.setShader(null);
			}
		};
		treasure3Flash.setScale(scaleX3, scaleY3);
		addActor(treasure3Flash);
		PositionUtil.setCenter(treasure3Flash, -30, -10);
		RepeatAction action3 = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure3Flash.addAction(action3);

		// locked rare
		treasure4 = new AtlasImage(atlas.findRegion("treasure4"));
		treasure4.setScale(scaleX3, scaleY3);
		addActor(treasure4);
		PositionUtil.setCenter(treasure4, -30, -10);
		treasure4.setVisible(false);

		treasure4Flash = new AtlasImage(atlas.findRegion("treasure4")) {
			public void draw(Batch spriteBatch, float parentAlpha) {
				spriteBatch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(spriteBatch, parentAlpha);
				spriteBatch.setShader(null);
			}
		};
		treasure4Flash.setScale(scaleX3, scaleY3);
		addActor(treasure4Flash);
		PositionUtil.setCenter(treasure4Flash, -30, -10);
		treasure4Flash.setVisible(false);
		RepeatAction action4 = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure4Flash.addAction(action4);
	}

	public Social2User getShowingUser() {
		return this.user;
	}

	public void setFriendListFactory(FriendListFactory friendListFactory) {
		this.friendListFactory = friendListFactory;
	}

	/**
	 * Any of the user's state can change between calls, so each call re-derives everything: the
	 * background region, follow icon, open valley, box, help icon and marks.
	 */
	public void refresh() {
		background.updateAtlasRegion(getBackgroundImageRegion());
		followButton.updateIcon();
		if (friendScene != null) {
			friendScene.refresh();
		}

		refreshMbox();

		if (user.isHelpingForGroke()) {
			showHelpIcon();
		} else {
			hideHelpIcon();
		}
		refreshNewMark();
	}

	/**
	 * Starts from all eight images hidden, then shows one box chosen by lock state and rarity,
	 * plus its flash only if boxFlash allows it. For example, locked and rare shows treasure4 and
	 * possibly treasure4Flash; if isShowMbox is false, nothing is shown.
	 */
	private void refreshMbox() {
		treasure1.setVisible(false);
		treasure2.setVisible(false);
		treasure3.setVisible(false);
		treasure4.setVisible(false);
		treasure1Flash.setVisible(false);
		treasure2Flash.setVisible(false);
		treasure3Flash.setVisible(false);
		treasure4Flash.setVisible(false);

		// The current wall-clock time is what decides whether the box is shown right now.
		long targetTime = System.currentTimeMillis();
		//表示しない判定
		if (!MysteryBoxManager.isShowMbox(rootStage.gameData, isRecommended(), user.code, targetTime)) {
			return;
		}

		//鍵が有効か判定
		if (MysteryBoxManager.isLock(rootStage.gameData)) {
			//鍵が有効の場合
			//レアかどうか判定
			if (isRareMysteryBox()) {
				treasure4.setVisible(true);
				boxFlash(treasure4Flash);
			} else {
				treasure2.setVisible(true);
				boxFlash(treasure2Flash);
			}
		} else {
			//レアかどうか判定
			if (isRareMysteryBox()) {
				treasure3.setVisible(true);
				boxFlash(treasure3Flash);
			} else {
				treasure1.setVisible(true);
				boxFlash(treasure1Flash);
			}
		}
	}

	private boolean isRecommended() {
		return tab == Tab.RECOMMENDED;
	}

	private boolean isRareMysteryBox() {
		return MysteryBoxManager.isRare(rootStage.gameData.userData.mbox_data, isRecommended(), user.code);
	}

	/**
	 * Only the RECOMMENDED and FOLLOWING tabs can make the flash visible, each with its own
	 * manager check; on FOLLOWER and SEARCH the flash stays hidden.
	 */
	private void boxFlash(AtlasImage boxImage) {
		if (isRecommended()) {
			if (MysteryBoxManager.isBoxFlashOsusume(rootStage.gameData)) {
				boxImage.setVisible(true);
			}
		} else if (tab == Tab.FOLLOWING) {
			if (MysteryBoxManager.isBoxFlashFriend(rootStage.gameData, user.code)) {
				boxImage.setVisible(true);
			}
		}
	}

	/**
	 * Blue wins over red. When both conditions hold, only the blue mark is shown, and the red
	 * subclass check is not even evaluated.
	 */
	private void refreshNewMark() {
		if (shouldShowBlueNewMark(user)) {
			showBlueNewMark();
			hideRedNewMark();
		} else if (shouldShowRedNewMark(user)) {
			showRedNewMark();
			hideBlueNewMark();
		} else {
			hideBlueNewMark();
			hideRedNewMark();
		}
	}

	/**
	 * The blink cycle is a 0.2 s fade out, a 0.5 s wait, a 0.2 s fade in and a 1.4 s wait, 2.3 s
	 * per loop, and it is attached once at creation.
	 */
	private void showRedNewMark() {
		if (redNewMark == null) {
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			redNewMark = new AtlasImage(atlas.findRegion("shop_icon_new1"));
			redNewMark.setScale(0.6f);
			addActor(redNewMark);
			PositionUtil.setAnchor(redNewMark, Align.topRight, -9, -12);
			redNewMark.addAction(Actions.forever(
					Actions.sequence(
							Actions.fadeOut(0.2f),
							Actions.delay(0.5f),
							Actions.fadeIn(0.2f),
							Actions.delay(1.4f)
					)
			));
		}
		redNewMark.setVisible(true);
	}

	private void hideRedNewMark() {
		if (redNewMark == null) {
			return;
		}
		redNewMark.setVisible(false);
	}

	private void showBlueNewMark() {
		if (blueNewMark == null) {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
			blueNewMark = new AtlasImage(atlas.findRegion("social_new_blue"));
			blueNewMark.setScale(0.71f / TextureAtlasConstants.SOCIAL2_SCALE);
			addActor(blueNewMark);
			PositionUtil.setAnchor(blueNewMark, Align.topRight, -9, -12);
			blueNewMark.addAction(Actions.forever(
					Actions.sequence(
							Actions.fadeOut(0.2f),
							Actions.delay(0.5f),
							Actions.fadeIn(0.2f),
							Actions.delay(1.4f)
					)
			));
		}
		blueNewMark.setVisible(true);
	}

	private void hideBlueNewMark() {
		if (blueNewMark == null) {
			return;
		}
		blueNewMark.setVisible(false);
	}

	/**
	 * Helping users get the alternate "tab2" background; refresh swaps the region whenever that
	 * state changes.
	 */
	private TextureAtlas.AtlasRegion getBackgroundImageRegion() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
		if (user.isHelpingForGroke()) {
			return atlas.findRegion("social_friend_tab2");
		}
		return atlas.findRegion("social_friend_tab");
	}

	/**
	 * The emotion type is chosen only when the icon is first created. It is LIGHT if any cargo
	 * slot has helpState 1 and can be filled now, otherwise BAD. Later refreshes only toggle
	 * visibility, so a change in slot state does not change an icon that already exists.
	 */
	private void showHelpIcon() {
		if (helpIcon == null) {
			EmoObject.EmoType emoType = EmoObject.EmoType.BAD;

			boolean needEffect = false;
			if (user.cargo != null) {
				for (Slot slot : user.cargo.slots) {
					if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot) && slot.helpState == 1) {
						needEffect = true;
						break;
					}
				}
			}
			if (needEffect) {
				emoType = EmoObject.EmoType.LIGHT;
			}

			helpIcon = new EmoObject(rootStage, emoType, true);
			helpIcon.setScale(0.5f);
			addActor(helpIcon);
			// The offsets use half the unscaled size to match the 0.5 scale; for example, a width
			// of 100 and height of 80 give x = -25 and y = 20 - 10 = 10.
			PositionUtil.setAnchor(helpIcon, Align.top, -helpIcon.getWidth() * 0.5f / 2, helpIcon.getHeight() * 0.5f / 2 - 10);
		}

		helpIcon.setVisible(true);
	}

	private void hideHelpIcon() {
		if (helpIcon == null) {
			return;
		}
		helpIcon.setVisible(false);
	}

	public Group getHelpIcon() {
		return helpIcon;
	}

	/**
	 * Helping users first get the cargo scene, with an extra button leading on to the valley;
	 * other users go straight to the valley.
	 */
	protected void onTap() {
		if (user.isHelpingForGroke()) {
			GrokeCargoScene scene = new GrokeCargoScene(rootStage, social2Scene.farmScene, user.cargo) {
				@Override
				protected void init(Group parent) {
					super.init(parent);

					final GrokeCargoScene closeTarget = this;
					final CommonButton valleyButton = new CommonButton(rootStage) {
						@Override
						public void init() {
							super.init();
							TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
							AtlasImage inactiveBaseImage = new AtlasImage(atlas.findRegion("common_icon_base4"));

							imageGroup.addActor(inactiveBaseImage);
							PositionUtil.setCenter(inactiveBaseImage, -1, 3);

							TextObject to = new TextObject(rootStage, 256, 64);
							to.setFont(1);
							to.setColor(Color.BLACK);
							to.setText(LocalizeHolder.INSTANCE.getText("groke_event20"), 35, 0, -1);
							imageGroup.addActor(to);
							PositionUtil.setCenter(to, 0, 0);
						}

						@Override
						public void onClick() {
							// Animation is turned off before closing, so the cargo scene goes away
							// at once before the valley opens.
							closeTarget.useAnimation = false;
							closeTarget.closeScene();
							onRequestedToShowValley();
						}
					};
					valleyButton.setScale(0.65f);
					// The cargo scene's autoDisposables takes over disposal of the button.
					autoDisposables.add(valleyButton);
					window.addActor(valleyButton);
					PositionUtil.setAnchor(valleyButton, Align.bottomRight, -67, 74);
				}
			};
			scene.showScene(rootStage.popupLayer);
		} else {
			onRequestedToShowValley();
		}
	}

	/**
	 * Returns silently if there is no user or no list factory. The view mode is RECOMMENDED for
	 * the RECOMMENDED tab, FRIEND for FOLLOWER and FOLLOWING, and ETC otherwise, which covers
	 * SEARCH.
	 */
	protected void onRequestedToShowValley() {
		if (user == null || friendListFactory == null) {
			return;
		}
		ViewFarmScene.ViewMode viewMode = ViewFarmScene.ViewMode.ETC;
		switch (tab) {
			case RECOMMENDED:
				viewMode = ViewFarmScene.ViewMode.RECOMMENDED;
				break;
			case FOLLOWER:
			case FOLLOWING:
				viewMode = ViewFarmScene.ViewMode.FRIEND;
				break;
		}
		// The friend list is built fresh from the model on every opening.
		friendScene = new FriendViewFarmScene(rootStage, social2Scene.farmScene, friendListFactory.createFriendList(model), user.code, model, followExecutor, viewMode) {
			@Override
			public void onShowAnimationComplete() {
				super.onShowAnimationComplete();
				// The main status layer stays hidden while the valley is open, and the close
				// override shows it again.
				rootStage.mainStatusLayer.setVisible(false);
				Social2UserComponent.this.onShowValleyAnimationComplete();
			}

			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				rootStage.mainStatusLayer.setVisible(true);
				Social2UserComponent.this.onCloseValleyAnimation();
				// After the valley closes, the tabs are told about a mystery-box update and
				// refreshed, so box displays across the lists are recomputed.
				social2Scene.nofityTabComponents(Social2Scene.UpdateEvent.MYSTERY_BOX, null);
				social2Scene.refreshTabs();
			}

			@Override
			protected void dispose() {
				super.dispose();
				// Clearing the field stops refresh from forwarding to a disposed scene.
				friendScene = null;
			}
		};
		friendScene.showScene(rootStage.popupLayer);
	}

	/**
	 * No-op hook that subclasses override to react when the valley closes.
	 */
	protected void onCloseValleyAnimation() {

	}

	/**
	 * No-op hook that subclasses override to react once the valley has finished appearing.
	 */
	protected void onShowValleyAnimationComplete() {

	}

	/**
	 * Informational dialog only; OK does nothing beyond closing.
	 */
	void showMessageDialog(final String text) {
		MessageDialog messageDialog = new MessageDialog(rootStage, "", text, true) {
			@Override
			public void onOk() {
			}
		};
		messageDialog.showScene(rootStage.popupLayer);
	}

	void showErrorDialog() {
		NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
		dialog.showScene(rootStage.popupLayer);
	}

	/**
	 * Must be paired with hideWaitBlocker, as the follow and unfollow paths do in both callbacks.
	 */
	void showWaitBlocker() {
		LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.showAndInitWaitMode();
		loadingLayer.showNoTips();
	}

	/**
	 * onHide runs only after the loading layer's hide completes; a null onHide is allowed and just
	 * hides the blocker.
	 */
	void hideWaitBlocker(final Runnable onHide) {
		rootStage.loadingLayer.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				if (onHide != null) {
					onHide.run();
				}
			}
		});
	}

	public abstract boolean shouldShowRedNewMark(Social2User user);

	/**
	 * True only when the event is unlocked and the game data flags this user as newly helping;
	 * otherwise false.
	 */
	public boolean shouldShowBlueNewMark(Social2User user) {
		if (GrokeEventManager.isUnlockedGrokeEvent(rootStage.gameData)) {
			if (GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, user.code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls super first, then disposes each registered item. The help icon, marks and treasure
	 * images are not in the list and get no dispose here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	public Tab getTab() {
		return tab;
	}

	/**
	 * Supplies the string list handed to the valley scene; onRequestedToShowValley calls it each
	 * time the valley opens, and a null factory disables opening.
	 */
	public interface FriendListFactory {
		Array<String> createFriendList(Social2Model model);
	}

	/**
	 * SEARCH maps to the ETC view mode and never shows a box flash.
	 */
	public static enum Tab {
		RECOMMENDED,
		FOLLOWING,
		FOLLOWER,
		SEARCH
	}
}
