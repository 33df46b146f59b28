package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_limited.HomeLimitedScene;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.quest.QuestScene;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.model.ShopModel;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.travel.TravelScene;

/**
 * The farm's buttons over the map. Menu, quest and shop are common; the valley's own buttons sit
 * in farmIconLayer, the house's in homeIconLayer, which exists only while the house is shown
 * (setMode HOME). showButtons hides or shows the buttons for the scenes opened over the farm; the
 * toggle button hides every UI, the status bar too, to look at the farm.
 */
public class IconLayer extends Group implements Disposable {
	public enum Mode {
		FARM,
		HOME,
	}

	/** Screens lower than this (wider than 16:9) get the wide layout. */
	private static final int WIDE_MODE_MAX_HEIGHT = 575;
	private static final float BUTTON_SCALE = 0.45f;
	private static final float BUTTON_STEP = 100;

	private final RootStage rootStage;
	private final FarmScene farmScene;
	private Mode mode = Mode.FARM;

	/** Every button but the toggle one. */
	private final Group buttons = new Group();
	public final IconButton menuButton;
	public final IconButton questButton;
	public final IconButton shopButton;
	public final ToggleUIButton toggleUIButton;
	public final FarmIconLayer farmIconLayer;
	public HomeIconLayer homeIconLayer;

	public boolean isShowUIs = true;
	private boolean isShowButtons = true;

	private final BadgeObject menuBadge;
	private final BadgeObject shopBadge;

	public IconLayer(final RootStage rootStage, final FarmScene farmScene) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		setTouchable(Touchable.childrenOnly);
		buttons.setSize(getWidth(), getHeight());
		buttons.setTouchable(Touchable.childrenOnly);
		addActor(buttons);

		final float right = -10 + getIPhoneXRightButtonOffsetX();
		menuButton = new IconButton(rootStage, "image/common.txt", "top_icon_menu") {
			@Override
			public void onClick() {
				new MenuScene(rootStage, farmScene).showQueue();
			}
		};
		addButton(buttons, menuButton, Align.bottomRight, right, 10);
		menuBadge = new BadgeObject(rootStage, BadgeObject.BackgroundMode.NORMAL);
		menuButton.addBadge(menuBadge);
		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage bikkuri = new AtlasImage(common.findRegion("top_icon_bikkuri"));
		bikkuri.setScale(2.5f);
		menuBadge.addActor(bikkuri);
		PositionUtil.setCenter(bikkuri, 0, -2);

		shopButton = new IconButton(rootStage, "image/common.txt", "top_icon_shop") {
			@Override
			public void onClick() {
				new ShopScene(rootStage, farmScene).showQueue();
			}
		};
		addButton(buttons, shopButton, Align.bottomRight, right - BUTTON_STEP, 10);
		shopBadge = new BadgeObject(rootStage, BadgeObject.BackgroundMode.NORMAL);
		shopButton.addBadge(shopBadge);

		questButton = new IconButton(rootStage, "image/common.txt", "top_icon_quest") {
			@Override
			public void onClick() {
				setBlink(false);
				new QuestScene(rootStage, IconLayer.this).showQueue();
			}
		};
		addButton(buttons, questButton, Align.bottomRight, right - BUTTON_STEP * 2, 10);

		farmIconLayer = new FarmIconLayer();
		buttons.addActor(farmIconLayer);

		toggleUIButton = new ToggleUIButton(rootStage);
		addButton(this, toggleUIButton, Align.topRight, right, -10 - PositionUtil.IPhoneX.getCornerOffsetY());

		refreshMenuBadge();
		showShopBadge();
	}

	private static void addButton(Group parent, IconButton button, int align, float x, float y) {
		parent.addActor(button);
		button.setScale(BUTTON_SCALE);
		PositionUtil.setAnchor(button, align, x, y);
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * HOME builds the house's buttons and hides the valley's; FARM drops the house's buttons again.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if (mode == Mode.HOME) {
			if (homeIconLayer == null) {
				homeIconLayer = new HomeIconLayer();
				buttons.addActor(homeIconLayer);
				showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));
			}
		} else if (homeIconLayer != null) {
			homeIconLayer.remove();
			homeIconLayer.dispose();
			homeIconLayer = null;
		}
		farmIconLayer.setVisible(mode == Mode.FARM);
		shopButton.setVisible(mode == Mode.FARM);
	}

	/**
	 * Hidden buttons stay hidden while the UIs are toggled off.
	 */
	public void showButtons(boolean show) {
		isShowButtons = show;
		refreshButtonsVisible();
	}

	private void refreshButtonsVisible() {
		buttons.setVisible(isShowButtons && isShowUIs);
		toggleUIButton.setVisible(isShowButtons);
	}

	public void showMenuBadge(boolean show) {
		menuBadge.setVisible(show);
	}

	/**
	 * Shown while any menu item has a badge, as the menu's own tab shows.
	 */
	public void refreshMenuBadge() {
		showMenuBadge(MenuScene.getBadgeBackgroundModes(rootStage.gameData).size > 0);
	}

	/**
	 * Counts the new items of every shop tab.
	 */
	public void showShopBadge() {
		int count = 0;
		for (final IntMap.Entry<ShopTabModel> entry : new ShopModel(rootStage.gameData).tabs) {
			count += entry.value.newCount;
		}
		shopBadge.updateText(Integer.toString(count));
		shopBadge.setVisible(count > 0);
	}

	/**
	 * Without the house shown there is no storage button to mark.
	 */
	public void showHomeStorageBadge(int count) {
		if (homeIconLayer == null) {
			return;
		}
		homeIconLayer.storageBadge.updateText(Integer.toString(count));
		homeIconLayer.storageBadge.setVisible(count > 0);
	}

	/**
	 * After changes made without effects: the status bar shows the saved counts again and the
	 * badges are counted again.
	 */
	public void refreshStatusWindow() {
		farmScene.mainStatus.syncWithSaveData();
		refreshMenuBadge();
		showShopBadge();
	}

	public boolean isWideModeLayout() {
		return RootStage.GAME_HEIGHT < WIDE_MODE_MAX_HEIGHT;
	}

	/**
	 * Buttons on the right edge move inward by the sensor housing of a notched screen.
	 */
	public float getIPhoneXRightButtonOffsetX() {
		return -PositionUtil.IPhoneX.getSensorHousingOffset();
	}

	@Override
	public void dispose() {
		menuButton.dispose();
		questButton.dispose();
		shopButton.dispose();
		toggleUIButton.dispose();
		menuBadge.dispose();
		shopBadge.dispose();
		farmIconLayer.dispose();
		if (homeIconLayer != null) {
			homeIconLayer.dispose();
		}
	}

	/**
	 * Buttons of the valley, in a row at the bottom left.
	 */
	public class FarmIconLayer extends Group implements Disposable {
		public final IconButton limitedButton;
		public final IconButton partyButton;
		public final IconButton travelButton;

		FarmIconLayer() {
			setSize(IconLayer.this.getWidth(), IconLayer.this.getHeight());
			setTouchable(Touchable.childrenOnly);
			final float left = 10 + PositionUtil.IPhoneX.getSensorHousingOffset();
			limitedButton = new IconButton(rootStage, "image/common.txt", "top_icon_limited") {
				@Override
				public void onClick() {
					new LimitedScene(rootStage, farmScene).showQueue();
				}
			};
			addButton(this, limitedButton, Align.bottomLeft, left, 10);
			partyButton = new IconButton(rootStage, "image/common.txt", "top_icon_party") {
				@Override
				public void onClick() {
					// No party before its story (2) is done, as PartyManager.updatePartyDataIfNecessary
					// reads it; a ready party opens as PreparedPartyWindow opens it, without paying again.
					if (UserDataManager.getStoryProgress(rootStage.gameData, FarmScene.TUTORIAL2_STORY_ID) < 100) {
						return;
					}
					new PartyWindowScene(rootStage, farmScene, PartyManager.isReady(rootStage.gameData)
							? PartyWindowScene.Mode.FIRST : PartyWindowScene.Mode.PREPARE_BUTTON).showQueue();
				}
			};
			addButton(this, partyButton, Align.bottomLeft, left + BUTTON_STEP, 10);
			travelButton = new IconButton(rootStage, "image/common.txt", "top_icon_travel") {
				@Override
				public void onClick() {
					new TravelScene(rootStage, farmScene).showQueue();
				}
			};
			addButton(this, travelButton, Align.bottomLeft, left + BUTTON_STEP * 2, 10);
		}

		@Override
		public void dispose() {
			limitedButton.dispose();
			partyButton.dispose();
			travelButton.dispose();
		}
	}

	/**
	 * Buttons of the house, in the same row: DIY, storage (badged with its new decos) and the
	 * coordinate packs once unlocked.
	 */
	public class HomeIconLayer extends Group implements Disposable {
		public final IconButton diyButton;
		public final IconButton storageButton;
		public final IconButton limitedButton;
		final BadgeObject storageBadge;

		HomeIconLayer() {
			setSize(IconLayer.this.getWidth(), IconLayer.this.getHeight());
			setTouchable(Touchable.childrenOnly);
			final float left = 10 + PositionUtil.IPhoneX.getSensorHousingOffset();
			diyButton = new IconButton(rootStage, "image/home_ui.txt", "home_icon_diy") {
				@Override
				public void onClick() {
					new HomeCreateScene(rootStage, farmScene.homeScene).showQueue();
				}
			};
			addButton(this, diyButton, Align.bottomLeft, left, 10);
			storageButton = new IconButton(rootStage, "image/home_ui.txt", "home_icon_storage") {
				@Override
				public void onClick() {
					new HomeStorageScene(rootStage, farmScene.homeScene).showQueue();
				}
			};
			addButton(this, storageButton, Align.bottomLeft, left + BUTTON_STEP, 10);
			storageBadge = new BadgeObject(rootStage, BadgeObject.BackgroundMode.NORMAL);
			storageButton.addBadge(storageBadge);
			storageBadge.setVisible(false);
			limitedButton = new IconButton(rootStage, "image/home_ui.txt", "home_icon_limited") {
				@Override
				public void onClick() {
					new HomeLimitedScene(rootStage, farmScene.homeScene).showQueue();
				}
			};
			addButton(this, limitedButton, Align.bottomLeft, left + BUTTON_STEP * 2, 10);
			limitedButton.setVisible(HomeCoordinatePackManager.isUnlocked(rootStage.gameData));
		}

		@Override
		public void dispose() {
			diyButton.dispose();
			storageButton.dispose();
			limitedButton.dispose();
			storageBadge.dispose();
		}
	}

	/**
	 * Round button with an icon; it can carry a badge at its top right and blink with a pulsing
	 * white overlay to draw the player.
	 */
	public static abstract class IconButton extends TopButton {
		private static final ShaderProgram SHADER_PROGRAM = ShaderProgramHolder.getSingleColorShader();
		private AtlasImage blinkImage;

		public IconButton(RootStage rootStage, String iconAtlas, String iconRegion) {
			super(rootStage,
					rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_round"),
					rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_base1"),
					rootStage.assetManager.get(iconAtlas, TextureAtlas.class).findRegion(iconRegion));
		}

		void addBadge(BadgeObject badge) {
			imageGroup.addActor(badge);
			badge.setScale(0.6f);
			PositionUtil.setAnchor(badge, Align.topRight, 20, 20);
		}

		/**
		 * The overlay is made on the first call, even one that turns blinking off.
		 */
		public void setBlink(boolean blink) {
			if (blinkImage == null) {
				final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				blinkImage = new AtlasImage(common.findRegion("common_button_round")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						// Only this image is drawn in one colour; the shader is reset for the rest.
						batch.setShader(SHADER_PROGRAM);
						super.draw(batch, parentAlpha);
						batch.setShader(null);
					}
				};
				imageGroup.addActor(blinkImage);
				blinkImage.setPosition(imageGroup.getWidth() / 2, imageGroup.getHeight() / 2, Align.center);
				blinkImage.setColor(1f, 1f, 1f, 0.1f);
				// 0.5 s each way between 0.1 and 0.85 alpha, for as long as it is visible.
				blinkImage.addAction(Actions.forever(Actions.sequence(
						Actions.alpha(0.85f, 0.5f, Interpolation.fade),
						Actions.alpha(0.1f, 0.5f, Interpolation.fade))));
			}
			blinkImage.setVisible(blink);
		}
	}

	/**
	 * Hides every UI (buttons and status bar) or shows them again; it stays itself so the UIs can
	 * come back.
	 */
	public class ToggleUIButton extends IconButton {
		ToggleUIButton(RootStage rootStage) {
			super(rootStage, "image/common.txt", "top_icon_ui");
		}

		@Override
		public void onClick() {
			toggle();
		}

		public void toggle() {
			isShowUIs = !isShowUIs;
			refreshButtonsVisible();
			farmScene.mainStatus.setVisible(isShowUIs);
		}
	}
}
