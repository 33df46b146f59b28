/*
 * Shows a menu panel that slides in from the right over the farm scene and builds a grid of
 * buttons, one per MenuItem. init hides the farm's icon buttons and stacks, in order, a
 * full-screen tap catcher, the panel, its background fill, a tab button carrying summary badges, a
 * vertical line and the button grid. Each MenuItem constant supplies its own icon, title,
 * greyed-out state, badge and click behaviour, and many of those clicks open further scenes on top
 * of the menu or close it directly. Closing by tap, tab or back slides menuArea out and then calls
 * closeScene, and dispose shows the farm's icon buttons again. While story 18 is in progress, only
 * the adventure button works and none of those three close paths do anything.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.BadgeObject.BackgroundMode;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.issue.TransferScene;

import java.util.Comparator;

public class MenuScene extends SceneObject {
	/**
	 * Panel width is 2.7 fifths of the game width, roughly 54 percent.
	 */
	private static final float MENUAREA_WIDTH = RootStage.GAME_WIDTH / 5 * 2.7f;
	private static final float MENUAREA_HEIGHT = 576;
	private static final float SLIDE_DURATION = 0.3f;
	private static final Interpolation SLIDE_INTERPOLATION = Interpolation.fade;
	private static final BackgroundModeComparator backgroundModeComparator = new BackgroundModeComparator();
	/**
	 * Shadow settings shared by the tab's summary badges and every per-button badge.
	 */
	private static final BadgeObject.BadgeObjectShadowSetting badgeObjectShadowSetting = new BadgeObject.BadgeObjectShadowSetting(0.66f, 2f, -2f);


	/**
	 * Every panel actor is a child of this group, so one moveBy on it slides the whole panel in or
	 * out.
	 */
	private final Group menuArea = new Group();
	/**
	 * Maps each item to its 128x130 grid cell. The two DUMMY entries share one key, so the map
	 * keeps only the last DUMMY cell.
	 */
	private final ObjectMap<MenuItem, Group> menuButtons = new ObjectMap<>();
	private final FarmScene farmScene;
	/**
	 * Scaled width of the vertical line. initLeftSideLine sets it, and createCloseSceneAction adds
	 * 30 percent of it to the slide-out distance.
	 */
	private float leftSideLineWidth;
	/**
	 * Set on the first slide-out request, so further taps or back presses during the 0.3 s slide
	 * add no second action.
	 */
	private boolean isClosed = false;

	public MenuScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;

		// The base scene animation is switched off and the actor stays hidden;
		// onShowAnimationComplete makes it visible and runs the slide-in instead.
		this.useAnimation = false;
		setVisible(false);
	}

	/**
	 * The steps run in this order because scene2d draws and hit-tests later children above earlier
	 * ones. The tap catcher goes in first so the panel lies over it, and the buttons go in last so
	 * they sit above the fill and the line.
	 */
	@Override
	protected void init(Group parent) {
		// Undone in dispose, so the farm's icon buttons stay hidden for as long as the menu
		// exists.
		farmScene.iconLayer.showButtons(false);

		initTouchObject();
		initMenuArea();
		initBackground();
		initTabButton();
		initLeftSideLine();
		initButtons();
	}

	private void initMenuArea() {
		contentLayer.addActor(menuArea);
		menuArea.setSize(MENUAREA_WIDTH, MENUAREA_HEIGHT);
		// Offset 0 against the right edge is the panel's resting, fully slid-in position.
		PositionUtil.setAnchor(menuArea, Align.right, 0, 0);
	}

	/**
	 * Covers the whole scene, so a tap anywhere outside the panel's own actors reaches this
	 * listener.
	 */
	private void initTouchObject() {
		Actor touchObject = new Actor();
		touchObject.setSize(getWidth(), getHeight());
		contentLayer.addActor(touchObject);
		PositionUtil.setAnchor(touchObject, Align.center, 0, 0);
		touchObject.addListener(new InputListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// During the adventure tutorial, tapping outside must not dismiss the menu.
				if (isAdventureTutorial()) {
					return;
				}
				closeSceneAfterSlideOut();
			}

			// Returning true is required for scene2d to deliver the matching touchUp to this
			// listener; it also keeps the touch from reaching the farm underneath.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
		});
	}

	/**
	 * The fill takes the panel's width but the full game height, which can exceed MENUAREA_HEIGHT;
	 * it is centred on the panel.
	 */
	private void initBackground() {
		final FillRectObject fillRectObject = new FillRectObject(0, 0, 0, 0.5f);
		fillRectObject.setSize(MENUAREA_WIDTH, RootStage.GAME_HEIGHT);
		menuArea.addActor(fillRectObject);
		PositionUtil.setAnchor(fillRectObject, Align.center, 0, 0);
	}

	private void initTabButton() {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		final TextureAtlas.AtlasRegion region = atlas.findRegion("top_menu_tab_button");
		AbstractButton button = new AbstractButton(rootStage, region) {
			@Override
			public void onClick() {
				closeSceneAfterSlideOut();
			}
		};
		// The tab closes the menu, so it is disabled during the adventure tutorial, like the
		// outside tap and back handling.
		button.setEnabled(!isAdventureTutorial());
		button.setScale(0.65f);
		menuArea.addActor(button);
		// The x offset of minus the scaled width plus 5 pushes the tab out past the panel's left
		// edge, with 5 units still overlapping the panel.
		if (RootStage.isIPhoneX) {
			PositionUtil.setAnchor(button, Align.topLeft, -button.getWidth() * button.getScaleX() + 5, -56);
		} else {
			PositionUtil.setAnchor(button, Align.left, -button.getWidth() * button.getScaleX() + 5, -35);
		}

		// Badges on the tab summarise the per-item badges, so the user sees pending items before
		// opening the menu.
		setupExclamationIcon(button);

		autoDisposables.add(button);
	}

	/**
	 * One badge is added per distinct background mode, with no count or text, each carrying the
	 * exclamation icon.
	 */
	private void setupExclamationIcon(AbstractButton tabButton) {
		final Array<BackgroundMode> backgroundModes = getBadgeBackgroundModes(rootStage.gameData);
		if (backgroundModes.size == 0) {
			return;
		}

		for (int i = 0; i < backgroundModes.size; i++) {
			final BadgeObject badgeObject = new BadgeObject(rootStage, backgroundModes.get(i), badgeObjectShadowSetting);
			badgeObject.setScale(0.43f);
			tabButton.imageGroup.addActor(badgeObject);
			// Badges stack downward 50 units apart: the first is centred at (-35, -60), the second
			// at (-35, -10).
			PositionUtil.setCenter(badgeObject, -35, -60 + i * 50);

			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage icon = new AtlasImage(atlas.findRegion("top_icon_bikkuri"));
			icon.setScale(2.5f);
			badgeObject.addActor(icon);
			PositionUtil.setCenter(icon, 0, -2);
		}
	}

	/**
	 * Checks only the five items that can carry a badge and returns their distinct non-null modes.
	 * Example: INFO_BOX NORMAL, SOCIAL SOCIAL_HELP and ADVENTURE NORMAL yield [NORMAL,
	 * SOCIAL_HELP]. With these items at most NORMAL and SOCIAL_HELP can appear, because COLLECTION
	 * and BINGO use the default NORMAL. The result is empty when nothing needs attention.
	 */
	public static Array<BackgroundMode> getBadgeBackgroundModes(GameData gameData) {
		final Array<BackgroundMode> backgroundModes = new Array<>();
		final Array<MenuItem> menuItemsHasBadge = Array.with(MenuItem.INFO_BOX, MenuItem.COLLECTION, MenuItem.SOCIAL, MenuItem.ADVENTURE, MenuItem.BINGO);
		for(final MenuItem menuItem : menuItemsHasBadge) {
			final BackgroundMode backgroundMode = getMenuButtonBadgeBackgroundMode(gameData, menuItem);
			// Identity contains, which is sufficient for enum constants, de-duplicates modes
			// shared by several items.
			if (backgroundMode == null || backgroundModes.contains(backgroundMode, true)) {
				continue;
			}
			backgroundModes.add(backgroundMode);
		}
		// Orders NORMAL ahead of the other mode, so NORMAL takes the top position in
		// setupExclamationIcon.
		backgroundModes.sort(backgroundModeComparator);
		return backgroundModes;
	}

	/**
	 * Returns null when the item has no badge or its badge is in the CONFIRMED state.
	 */
	private static BackgroundMode getMenuButtonBadgeBackgroundMode(GameData gameData, MenuItem menuItem) {
		if (!menuItem.shouldShowBadge(gameData)) {
			return null;
		}
		final BackgroundMode backgroundMode = menuItem.getIconBackgroundMode(gameData);
		// A CONFIRMED badge is still drawn on the item's own button, but it does not add a badge
		// to the tab.
		return backgroundMode == BackgroundMode.CONFIRMED ? null : backgroundMode;
	}

	private void closeSceneAfterSlideOut() {
		if (isClosed) {
			return; // 2回目が呼ばれたら何もしない
		}
		isClosed = true;
		final SequenceAction closeSceneAction = createCloseSceneAction();
		menuArea.addAction(closeSceneAction);
	}

	/**
	 * Slides right by the panel width plus 30 percent of the line width over 0.3 s, then closes
	 * the scene. Example: a 540-wide panel with a 20-wide line moves 546 units.
	 */
	private SequenceAction createCloseSceneAction() {
		return Actions.sequence(
				Actions.moveBy(menuArea.getWidth() + leftSideLineWidth * 0.3f, 0.0f, SLIDE_DURATION, SLIDE_INTERPOLATION),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						closeScene();
					}
				})
		);
	}

	/**
	 * The line must be built before any close request, because the slide-out distance reads
	 * leftSideLineWidth.
	 */
	private void initLeftSideLine() {
		TextureAtlas atlas = rootStage.assetManager.get("image/menu.txt");
		AtlasImage leftSideLineImage = new AtlasImage(atlas.findRegion("menu_white_line"));
		menuArea.addActor(leftSideLineImage);
		leftSideLineImage.setScaleX(0.8f);
		leftSideLineWidth = leftSideLineImage.getWidth() * leftSideLineImage.getScaleX();
		// The line is shifted left by half its scaled width relative to the panel's left anchor.
		PositionUtil.setAnchor(leftSideLineImage, Align.left, -leftSideLineWidth * 0.5f, 0);
	}

	/**
	 * Lays out the items four per row in a vertical stack centred in the panel, 15 units below
	 * centre.
	 */
	private void initButtons() {
		Array<MenuItem> menuList = getMenuItems();

		VerticalGroup2 mainGroup = new VerticalGroup2();
		mainGroup.setHeight(menuArea.getHeight());
		mainGroup.setOrigin(Align.center);
		int imageNum = menuList.size;
		// Ceiling division: 16 items give 4 rows and 13 would give 4; each row takes indices i*4
		// to i*4+3.
		int rowNum = imageNum % 4 == 0 ? imageNum / 4 : imageNum / 4 + 1;
		for (int i = 0; i < rowNum; i++) {
			mainGroup.addActor(createMenuRow(menuList, i * 4, (i + 1) * 4 - 1));
		}
		// The stack is laid out before it is anchored and scaled.
		mainGroup.layout();
		menuArea.addActor(mainGroup);
		PositionUtil.setAnchor(mainGroup, Align.center, 0, -15);
		// Shrinks the stack only when it would be taller than the game height on screen.
		adjustScaleToGameHeight(mainGroup);

		// The arrow needs the ADVENTURE cell from menuButtons, so it can be added only after the
		// grid exists.
		if (isAdventureTutorial()) {
			addTutorialArrowToAdventureButton();
		}
	}

	private boolean shouldShowChangeLandButton() {
		return ChangeLandManager.canChangeLand(rootStage.gameData);
	}

	/**
	 * Both lists hold 16 entries so the grid is a full 4x4; the second inserts CHANGE_LAND after
	 * SAVE_DECO_LAYOUT and drops one DUMMY to stay at 16.
	 */
	private Array<MenuItem> getMenuItems() {
		Array<MenuItem> menuArray = new Array<>();
		if (!shouldShowChangeLandButton()) {
			menuArray.add(MenuItem.INFO_BOX);
			menuArray.add(MenuItem.NEWS);
			menuArray.add(MenuItem.SETTING);
			menuArray.add(MenuItem.COLLECTION);
			menuArray.add(MenuItem.SOCIAL);
			menuArray.add(MenuItem.ADVENTURE);
			menuArray.add(MenuItem.BINGO);
			menuArray.add(MenuItem.SAVE_DECO_LAYOUT);
			menuArray.add(MenuItem.HOW_TO);
			menuArray.add(MenuItem.CHANGE_NAME);
			menuArray.add(MenuItem.CHANGE_MACHINE);
			menuArray.add(MenuItem.PRIVACY_POLICY);
			menuArray.add(MenuItem.INFORMATION);
			menuArray.add(MenuItem.TO_TITLE);
			menuArray.add(MenuItem.DUMMY);
			menuArray.add(MenuItem.DUMMY);
			return menuArray;
		}

		// Same order as above, plus CHANGE_LAND when ChangeLandManager allows a land change.
		menuArray.add(MenuItem.INFO_BOX);
		menuArray.add(MenuItem.NEWS);
		menuArray.add(MenuItem.SETTING);
		menuArray.add(MenuItem.COLLECTION);
		menuArray.add(MenuItem.SOCIAL);
		menuArray.add(MenuItem.ADVENTURE);
		menuArray.add(MenuItem.BINGO);
		menuArray.add(MenuItem.SAVE_DECO_LAYOUT);
		menuArray.add(MenuItem.CHANGE_LAND);
		menuArray.add(MenuItem.HOW_TO);
		menuArray.add(MenuItem.CHANGE_NAME);
		menuArray.add(MenuItem.CHANGE_MACHINE);
		menuArray.add(MenuItem.PRIVACY_POLICY);
		menuArray.add(MenuItem.INFORMATION);
		menuArray.add(MenuItem.TO_TITLE);
		menuArray.add(MenuItem.DUMMY);
		return menuArray;
	}

	/**
	 * toIndex is inclusive.
	 */
	private HorizontalGroup createMenuRow(Array<MenuItem> menuList, int fromIndex, int toIndex) {
		HorizontalGroup rowGroup = new HorizontalGroup();
		rowGroup.space(0);
		for (int i = fromIndex; i <= toIndex; i++) {
			// Indices past the end are skipped, so a final partial row simply has fewer cells.
			if (i < menuList.size) {
				rowGroup.addActor(createMenu(menuList.get(i)));
			}
		}
		// pack sizes the row to its cells, with no spacing between them.
		rowGroup.pack();
		return rowGroup;
	}

	/**
	 * Every cell has a fixed size, so all rows line up whether or not a button is placed in the
	 * cell.
	 */
	private Group createMenu(final MenuItem item) {
		Group group = new Group();
		group.setSize(128, 130);
		menuButtons.put(item, group);
		// A DUMMY is an empty cell that only keeps the grid shape; DUMMY's empty atlas names are
		// therefore never loaded.
		if (item == MenuItem.DUMMY) return group;

		MenuButton button = new MenuButton(item, farmScene) {
			@Override
			public void onClick() {
				item.onClick(MenuScene.this, MenuScene.this.farmScene);
			}
		};
		// During the tutorial, only the ADVENTURE button can be clicked. Outside it, every button
		// is enabled here, even when item.isEnabled greys it out.
		button.setEnabled(!isAdventureTutorial() || item == MenuItem.ADVENTURE);
		button.setScale(0.525f);
		group.addActor(button);
		PositionUtil.setAnchor(button, Align.top, 0, -32);
		autoDisposables.add(button);

		// Called after the button is attached; setBadge adds nothing when the item has no badge.
		button.setBadge();

		return group;
	}

	/**
	 * Compares the group's on-screen height, its height times the combined scale of its parents,
	 * with the game height. Example: 900 on screen against a game height of 720 gives
	 * setScale(0.8).
	 */
	private void adjustScaleToGameHeight(Group group) {
		float totalRate = calcParentTotalScale();
		float groupScaledHeight = group.getHeight() * totalRate;
		if (groupScaledHeight > RootStage.GAME_HEIGHT) {
			group.setScale(RootStage.GAME_HEIGHT / groupScaledHeight);
		}
	}

	/**
	 * チュートリアル中、冒険ボタンに矢印を表示する。
	 */
	private void addTutorialArrowToAdventureButton() {
		// getButton returns the whole cell, so the arrow group is sized to the 128x130 cell rather
		// than the scaled button.
		Group adventureButton = getButton(MenuItem.ADVENTURE);
		Group rotateGroup = new Group();
		// Not touchable, so taps on the arrow still reach the adventure button below it.
		rotateGroup.setTouchable(Touchable.disabled);
		rotateGroup.setSize(adventureButton.getWidth(), adventureButton.getHeight());
		adventureButton.addActor(rotateGroup);
		PositionUtil.setCenter(rotateGroup, 0, 0);
		rotateGroup.setScale(0.6f);
		rotateGroup.setRotation(90);
		// The arrow is rotated 90 degrees through its parent group and then placed with bottom
		// alignment at (50, 100) inside that group.
		farmScene.storyManager.addArrow(rotateGroup);
		farmScene.storyManager.currentArrow.setPosition(50, 100, Align.bottom);
	}

	/**
	 * Returns null for an item that has no cell in the current grid.
	 */
	private Group getButton(MenuItem item) {
		return menuButtons.get(item);
	}

	/**
	 * Counterpart of the showButtons(false) call in init.
	 */
	@Override
	protected void dispose() {
		farmScene.iconLayer.showButtons(true);
	}

	/**
	 * The panel is first moved a full width to the right of its resting anchor, off the visible
	 * area. It then slides left by the same width, back to its resting position.
	 */
	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		setVisible(true);
		PositionUtil.setAnchor(menuArea, Align.right, menuArea.getWidth(), 0);
		menuArea.addAction(Actions.moveBy(-menuArea.getWidth(), 0, SLIDE_DURATION, SLIDE_INTERPOLATION));
	}

	/**
	 * Adventure tutorial check on the progress of story 18.
	 */
	private boolean isAdventureTutorial() {
		int progress = UserDataManager.getStoryProgress(rootStage.gameData, 18);
		// Only values from 1 to 99 count; 0, 100 and anything outside that range do not.
		return progress > 0 && progress < 100;
	}

	/**
	 * The back key obeys the same tutorial lock as the outside tap and the tab.
	 */
	@Override
	protected void onBack() {
		if (isAdventureTutorial()) {
			return;
		}
		closeSceneAfterSlideOut();
	}

	/**
	 * Lets each enum constant supply its own click behaviour as a constant-specific body.
	 */
	private interface MenuClickHandler {
		void onClick(MenuScene menuScene, FarmScene farmScene);
	}

	/**
	 * Declaration order here does not matter for display, because getMenuItems fixes the grid
	 * order. Buttons draw icon, title and grey-out from these members. getBadgeBackgroundModes
	 * reads shouldShowBadge and getIconBackgroundMode for the five badge items.
	 */
	public enum MenuItem implements MenuClickHandler {
		INFO_BOX("pt_inbox", 24, "image/common.txt", "social_icon_mail", 0.72f, -20) {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				// The inbox is queued, and the menu closes at once through closeScene without the
				// slide-out.
				new InfoScene(menuScene.rootStage, farmScene).showQueue();
				menuScene.closeScene();
			}

			// A text badge appears only when the inbox badge text is non-null and non-empty.
			@Override
			public boolean shouldShowBadge(GameData gameData) {
				final String badgeText = InfoManager.getBadgeText(gameData);
				return badgeText != null && !badgeText.equals("");
			}

			// CONFIRMED once the current inbox state has been checked, which also keeps the inbox
			// out of the tab summary.
			@Override
			public BackgroundMode getIconBackgroundMode(GameData gameData) {
				return InfoManager.hasCheckedCurrentInboxState(gameData) ? BackgroundMode.CONFIRMED : BackgroundMode.NORMAL;
			}

			@Override
			public String getBadgeText(GameData gameData) {
				return InfoManager.getBadgeText(gameData);
			}
		},
		/**
		 * Opens over the menu, so the menu stays open underneath.
		 */
		SETTING("pt_option", 24, "image/menu.txt", "menu_icon_option") {
			@Override
			public void onClick(final MenuScene menuScene, FarmScene farmScene) {
				new SubMenuScene(menuScene.rootStage, farmScene) {
					@Override
					protected void init(Group parent) {
						super.init(parent);
						showMenuItemLayer(settingLayer, LocalizeHolder.INSTANCE.getText("option"), 32);
					}

					@Override
					public void onShowAnimationComplete() {
						// Fades in the sub-menu's fill over 0.5 s once the scene is shown.
						fill.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
					}
				}.showScene(menuScene);
			}
		},
		/**
		 * The page URL is built from the session language and the OS name.
		 */
		NEWS("pt_news", 24, "image/menu.txt", "menu_icon_news") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				final String osName = menuScene.rootStage.environment.getOsName();
				final String url = Url.getNewsUrl(
						menuScene.rootStage.gameData.sessionData.lang,
						osName
				);
				// Shown over the menu; the menu itself stays open.
				new FramedWebViewScene(menuScene.rootStage, url, true).showScene(menuScene);
			}
		},
		/**
		 * The title key and atlas region name the collection screen.
		 */
		COLLECTION("pt_collection", 24, "image/menu.txt", "menu_icon_collection") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				final CollectionScene collectionScene = new CollectionScene(menuScene.rootStage, CollectionTab.Type.CHARA, farmScene) {
					@Override
					public void onShowAnimationComplete() {
						// The farm is hidden only after the collection has finished showing, so it
						// stays visible during the transition.
						farmScene.setVisible(false);
					}

					@Override
					public void onCloseAnimation() {
						farmScene.mainStatus.setVisible(true);
					}
				};
				collectionScene.useAnimation = false;
				collectionScene.showQueue();
				menuScene.closeScene();
				// The main status is hidden as soon as the item is clicked; the collection's close
				// callback shows it again.
				farmScene.mainStatus.setVisible(false);
			}

			@Override
			public boolean shouldShowBadge(GameData gameData) {
				return getBadgeText(gameData) != null;
			}

			// The badge text is the count of stars not yet displayed; a count of 3 gives "3", and
			// 0 gives null, so shouldShowBadge reports no badge.
			@Override
			protected String getBadgeText(GameData gameData) {
				final int starsNotDisplay = CollectionManager.getTotalStarNotDisplay(gameData);
				return starsNotDisplay > 0 ? Integer.toString(starsNotDisplay) : null;
			}
		},
		/**
		 * The image scale is 1.1 divided by the SOCIAL2 atlas scale constant.
		 */
		SOCIAL("pt_social", 24, TextureAtlasConstants.SOCIAL2, "menu_icon_social", 1.1f / TextureAtlasConstants.SOCIAL2_SCALE) {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				// Inside the Moomin house the user is asked to leave first, and the social scene
				// is not opened.
				if (farmScene.isShowingMoominHouse()) {
					showExitMoominHouseConfirmationDialog(menuScene);
					return;
				}

				final Social2Scene social2Scene = new Social2Scene(menuScene.rootStage, farmScene) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						farmScene.iconLayer.showButtons(false);
					}

					@Override
					public void onCloseAnimation() {
						super.onCloseAnimation();
						farmScene.iconLayer.showButtons(true);
					}
				};
				social2Scene.useAnimation = false;
				social2Scene.showQueue();
				menuScene.closeScene();
			}

			// Greyed out everywhere except the valley and the island.
			@Override
			public boolean isEnabled(GameData gameData, FarmScene farmScene) {
				return farmScene.isShowingMoominValley() || farmScene.isShowingNyoroIsland();
			}

			// Conditions are checked in order and the first true one wins. During the cargo event
			// only new helping users count; otherwise updated recommendations or any new follower
			// count. After that come the mystery box checks.
			@Override
			public boolean shouldShowBadge(GameData gameData) {
				// Either branch that does not return falls through to the mystery box checks.
				if (GrokeEventManager.isEnabledCargo(gameData)) {
					if (GrokeEventDataManager.existsNewHelpingUsers(gameData)) {
						return true;
					}
				} else {
					final Array<String> newFollowersIdsSnapshot = Social2DataManager.getNewFollowersIdsSnapshot(gameData);
					if(Social2DataManager.isUpdatedRecommendedUsers(gameData) || newFollowersIdsSnapshot.size > 0) {
						return true;
					}
				}
				// One timestamp is taken so every box check below uses the same instant.
				final long timeMillis = System.currentTimeMillis();
				final MBoxData mboxData = gameData.userData.mbox_data;
				// 「おすすめ」バッジ
				if (mboxData.mbox_osusume != null && MysteryBoxManager.isShowMbox(gameData, true, mboxData.mbox_osusume.code, timeMillis)) {
					if (MysteryBoxManager.isBoxFlashOsusume(gameData)) {
						return true;
					}
				}
				// 「助けてくれたフレンダー」バッジ
				for (final String userId : mboxData.friend_visible.keySet()) {
					// Any visible friend box that is flashing is enough to show the badge.
					if (MysteryBoxManager.isShowMbox(gameData, false, userId, timeMillis)) {
						if (MysteryBoxManager.isBoxFlashFriend(gameData, userId)) {
							return true;
						}
					}
				}
				return false;
			}

			// The SOCIAL_HELP background during the cargo event is what lets the tab summary hold
			// a second mode beside NORMAL.
			@Override
			public BackgroundMode getIconBackgroundMode(GameData gameData) {
				return GrokeEventManager.isEnabledCargo(gameData) ? BackgroundMode.SOCIAL_HELP : BackgroundMode.NORMAL;
			}

			@Override
			protected boolean shouldUseExclamationIcon() {
				return true;
			}
		},
		/**
		 * Uses a 0.95 image scale and a smaller 23 font for its title.
		 */
		ADVENTURE("pt_wish", 23, "image/common.txt", "top_icon_adventure", 0.95f) {
			@Override
			public void onClick(final MenuScene menuScene, FarmScene farmScene) {
				if (!isUnlocked(menuScene.rootStage.gameData)) {
					showHintDialog(menuScene);
					return;
				}

				// Locked status is checked first, then the island, then the house, so a locked
				// player sees the hint even on the island.
				if (farmScene.isShowingNyoroIsland()) {
					showExitIslandConfirmationDialog(menuScene);
					return;
				}
				if (farmScene.isShowingMoominHouse()) {
					showExitMoominHouseConfirmationDialog(menuScene);
					return;
				}

				final AdventureScene adventureScene = new AdventureScene(menuScene.rootStage, farmScene) {
					@Override
					public void onCloseAnimation() {
						farmScene.setVisible(true);
						// sessionData.sceneAdventure is true only while the adventure scene is
						// showing: set once it has appeared, cleared when it closes.
						rootStage.gameData.sessionData.sceneAdventure = false;
					}

					@Override
					public void onShowAnimationComplete() {
						farmScene.setVisible(false);
						rootStage.gameData.sessionData.sceneAdventure = true;
					}
				};
				adventureScene.useAnimation = false;
				adventureScene.showQueue();
				menuScene.closeScene();
			}

			private void showHintDialog(MenuScene menuScene) {
				final String text = LocalizeHolder.INSTANCE.getText("wish_hint1");
				final ConfirmationDialog dialog = new ConfirmationDialog(menuScene.rootStage, "", 29, text, 29);
				dialog.showScene(menuScene);
			}

			@Override
			public boolean isUnlocked(GameData gameData) {
				return AdventureCharaQuestDataManager.isUnlocked(gameData);
			}

			@Override
			public boolean isEnabled(GameData gameData, FarmScene farmScene) {
				return isUnlocked(gameData) && farmScene.isShowingMoominValley();
			}

			// NORMAL when a generated quest has a pending badge or the character check wants a
			// badge; otherwise CONFIRMED.
			@Override
			public BackgroundMode getIconBackgroundMode(final GameData gameData) {
				final long systemTimeMillis = System.currentTimeMillis();

				// クエスト（キャラクエ）チェック
				final boolean isQuestGenerated = AdventureDataManager.shouldShowTopButton(gameData);
				if (isQuestGenerated) {
					final boolean showBadge = AdventureDataManager.shouldShowBadge(gameData, systemTimeMillis);
					if (showBadge) {
						return BackgroundMode.NORMAL;
					}
				}

				// キャラチェック
				if (AdventureCharaQuestDataManager.shouldShowTopButton(gameData)) {
					if (AdventureCharaQuestDataManager.shouldShowBadge(gameData)) {
						return BackgroundMode.NORMAL;
					}
				}

				// バッジが存在しない場合
				return BackgroundMode.CONFIRMED;
			}

			// True whenever either top button would show, even if getIconBackgroundMode returns
			// CONFIRMED. In that case the button shows an exclamation badge on a CONFIRMED
			// background, but the tab summary leaves ADVENTURE out.
			@Override
			public boolean shouldShowBadge(GameData gameData) {
				// クエスト（キャラクエ）チェック
				final boolean isQuestGenerated = AdventureDataManager.shouldShowTopButton(gameData);
				if (isQuestGenerated) {
					return true;
				}

				// キャラチェック
				if (AdventureCharaQuestDataManager.shouldShowTopButton(gameData)) {
					return true;
				}

				return false;
			}

			@Override
			protected boolean shouldUseExclamationIcon() {
				return true;
			}
		},
		/**
		 * Shown over the menu, which is passed in as the parent.
		 */
		CHANGE_NAME("pt_name_change", 24, "image/menu.txt", "menu_icon_name") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				new NameChangeScene(menuScene.rootStage, menuScene).showScene(menuScene);
			}
		},
		/**
		 * A tokenStatus of -1 makes the code call TransferManager.confirmTokenStatus behind a wait
		 * indicator before the transfer screen opens. Any other value opens the transfer screen
		 * directly.
		 */
		CHANGE_MACHINE("pt_transfer", 24, "image/menu.txt", "menu_icon_modelchange") {
			@Override
			public void onClick(final MenuScene menuScene, FarmScene farmScene) {
				Logger.debug("機種変更-クリック");
				// The wait indicator stays up until one of the callbacks below hides it.
				if (menuScene.rootStage.gameData.sessionData.tokenStatus == -1) {
					menuScene.rootStage.loadingLayer.showAndInitWaitMode();
					// トークン状況を確認
					TransferManager.confirmTokenStatus(menuScene.rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
						@Override
						public void onSuccess(ModelChangeReq result) {
							menuScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									final TransferScene transferScene = new TransferScene(menuScene.rootStage, menuScene);
									transferScene.showScene(menuScene);
								}
							});
						}

						@Override
						public void onFailure(int resCode, byte[] responseBody) {
							menuScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									// With two or more entries already in the popup queue, the
									// menu just closes and no network error dialog is added.
									if (menuScene.rootStage.popupLayer.getQueueSize() >= 2) {
										menuScene.closeScene();
										return;
									}

									final NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(menuScene.rootStage);
									// The menu closes before the error dialog is queued.
									menuScene.closeScene();
									networkErrorDialog.showQueue();
								}
							});
						}
					});
				} else {
					// The status is already known, so no server call is made.
					new TransferScene(menuScene.rootStage, menuScene).showScene(menuScene);
				}
			}
		},
		/**
		 * Opens the support page outside the game through Gdx.net; the menu stays open.
		 */
		INFORMATION("pt_tips", 24, "image/menu.txt", "menu_icon_capture") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				Logger.debug("サポート-クリック");
				Gdx.net.openURI(Url.getSupportUrl(menuScene.rootStage));
			}
		},
		/**
		 * Title icon is placed 35 units below the top instead of the default 10.
		 */
		TO_TITLE("pt_back_to_title", 23, "image/menu.txt", "menu_icon_title", 1.0f, -35) {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				menuScene.useAnimation = false;
				menuScene.closeScene();
				// closeScene runs first, then the house's closing blocker flag is cleared when the
				// house is showing.
				if(farmScene.isShowingMoominHouse()) {
					farmScene.homeScene.isShowBlockerWhenSceneClosing = false;
				}
				// 他のポップアップが残っていなければタイトルへ戻る
				if (menuScene.rootStage.popupLayer.getQueueSize() <= 1) {
					menuScene.rootStage.goToTitle();
				}
			}
		},
		/**
		 * Same island and house exits as ADVENTURE, but with no unlock check.
		 */
		CHANGE_LAND("pt_bgchange", 24, "image/menu.txt", "menu_icon_land") {
			@Override
			public void onClick(final MenuScene menuScene, FarmScene farmScene) {
				Logger.debug("地面色変更-クリック");

				if (farmScene.isShowingNyoroIsland()) {
					showExitIslandConfirmationDialog(menuScene);
					return;
				}
				if (farmScene.isShowingMoominHouse()) {
					showExitMoominHouseConfirmationDialog(menuScene);
					return;
				}

				new SubMenuScene(menuScene.rootStage, farmScene) {
					@Override
					protected void init(Group parent) {
						super.init(parent);
						showMenuItemLayer(changeLandLayer, LocalizeHolder.INSTANCE.getText("bg_change1"), 27);
					}

					@Override
					public void onShowAnimationComplete() {
						fill.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
					}

					@Override
					public void hideBackground() {
						super.hideBackground();
						// After a land change the whole menu is hidden together with the sub-menu
						// background.
						if (landChanged) {
							menuScene.contentLayer.setVisible(false);
						}
					}

					// After a land change the sub-menu closes with no sound and no animation, and
					// then the menu closes too. The sub-menu closes before the menu does.
					@Override
					public void closeScene() {
						if (landChanged) {
							closeSe = null;
							useAnimation = false;
						}
						super.closeScene();
						if (landChanged) {
							menuScene.closeScene();
						}
					}
				}.showScene(menuScene);
			}

			// Greyed out outside the valley.
			@Override
			public boolean isEnabled(GameData gameData, FarmScene farmScene) {
				return farmScene.isShowingMoominValley();
			}
		},
		/**
		 * Opens over the menu with the how-to layer and its localized title.
		 */
		HOW_TO("pt_howto", 24, "image/menu.txt", "menu_icon_howto") {
			@Override
			public void onClick(final MenuScene menuScene, FarmScene farmScene) {
				new SubMenuScene(menuScene.rootStage, farmScene) {
					@Override
					protected void init(Group parent) {
						super.init(parent);
						showMenuItemLayer(howtoLayer, LocalizeHolder.INSTANCE.getText("howto_text1"), 27);
					}

					@Override
					public void onShowAnimationComplete() {
						fill.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
					}
				}.showScene(menuScene);
			}
		},
		/**
		 * Opens the privacy policy page outside the game through Gdx.net; the menu stays open.
		 */
		PRIVACY_POLICY("pt_privacy", 21, "image/menu.txt", "menu_icon_privacy") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				Logger.debug("サポート-クリック");
				Gdx.net.openURI(Url.getPrivacyPolicyUrl(menuScene.rootStage));
			}
		},
		/**
		 * Locked status is checked first, then the island, then the house.
		 */
		SAVE_DECO_LAYOUT("pt_decolayout", 21, "image/common.txt", "common_icon_decolayout") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				if (!isUnlocked(menuScene.rootStage.gameData)) {
					showHintDialog(menuScene);
					return;
				}

				if (farmScene.isShowingNyoroIsland()) {
					showExitIslandConfirmationDialog(menuScene);
					return;
				}
				if (farmScene.isShowingMoominHouse()) {
					showExitMoominHouseConfirmationDialog(menuScene);
					return;
				}
				// The menu closes without animation before the save is sent and layout mode opens.
				menuScene.useAnimation = false;
				menuScene.closeScene();
				// Save data is sent before the save-layout screen is shown.
				farmScene.rootStage.saveDataManager.sendSaveData(farmScene.rootStage);
				farmScene.layoutModeLayer.showSaveLayoutScene();
			}
			private void showHintDialog(MenuScene menuScene) {
				final String text = LocalizeHolder.INSTANCE.getText("decolayout_hint1");
				final ConfirmationDialog dialog = new ConfirmationDialog(menuScene.rootStage, "", 29, text, 29);
				dialog.showScene(menuScene);
			}

			@Override
			public boolean isUnlocked(GameData gameData) {
				return UserDataManager.isAllowedToShowLayoutMode(gameData);
			}
			// Greyed out when locked or away from the valley.
			@Override
			public boolean isEnabled(GameData gameData, FarmScene farmScene) {
				return isUnlocked(gameData) && farmScene.isShowingMoominValley();
			}
		},
		/**
		 * Small 0.44 image scale for the bingo icon.
		 */
		BINGO("pt_bingo", 24, "image/menu.txt", "menu_icon_bingo", 0.44f) {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				if (!isUnlocked(menuScene.rootStage.gameData)) {
					showHintDialog(menuScene);
					return;
				}

				// The bingo scene is shown first, then the menu closes without animation.
				BingoManager.showBingoScene(menuScene.rootStage, farmScene);
				menuScene.useAnimation = false;
				menuScene.closeScene();
			}
			private void showHintDialog(MenuScene menuScene) {
				final String text = LocalizeHolder.INSTANCE.getText("bingo_hint1");
				final ConfirmationDialog dialog = new ConfirmationDialog(menuScene.rootStage, "", 29, text, 29);
				dialog.showScene(menuScene);
			}

			@Override
			public boolean isUnlocked(GameData gameData) {
				return BingoManager.isUnlocked(gameData);
			}
			// Greyed out only when locked; there is no location restriction.
			@Override
			public boolean isEnabled(GameData gameData, FarmScene farmScene) {
				return isUnlocked(gameData);
			}

			@Override
			public boolean shouldShowBadge(GameData gameData) {
				return BingoManager.shouldShowBadge(gameData);
			}

			@Override
			protected boolean shouldUseExclamationIcon() {
				return true;
			}
		},
		/**
		 * Placeholder that fills empty grid cells; createMenu builds no button for it, so its
		 * click is never reached.
		 */
		DUMMY("", 21, "", "") {
			@Override
			public void onClick(MenuScene menuScene, FarmScene farmScene) {
				// 何もしない
			}
		}
		;
		/**
		 * Localization key used by getTitle.
		 */
		private final String titleId;
		private final int fontSize;
		private final String atlasName;
		private final String regionName;
		/**
		 * Scale applied to the icon in MenuButton.init.
		 */
		private final float imageScale;
		/**
		 * Y offset of the icon from the top of the button image.
		 */
		private final float yPosWithAlignTop;

		/**
		 * The shorter constructors fill in a 0.85 image scale and a -10 top offset.
		 */
		MenuItem(String titleId, int fontSize, String atlasName, String regionName) {
			this(titleId, fontSize, atlasName, regionName, 0.85f);
		}

		MenuItem(String titleId, int fontSize, String atlasName, String regionName, float imageScale) {
			this(titleId, fontSize, atlasName, regionName, imageScale, -10);
		}

		MenuItem(String titleId, int fontSize, String atlasName, String regionName, float imageScale, float yPosWithAlignTop) {
			this.titleId = titleId;
			this.fontSize = fontSize;
			this.atlasName = atlasName;
			this.regionName = regionName;
			this.imageScale = imageScale;
			this.yPosWithAlignTop = yPosWithAlignTop;
		}

		public String getTitle() {
			return LocalizeHolder.INSTANCE.getText(titleId);
		}

		/**
		 * Only controls the grey overlay in MenuButton.init. Overrides that return false still let
		 * onClick run, and onClick does its own checks.
		 */
		public boolean isEnabled(GameData gameData, FarmScene farmScene) {
			return true;
		}

		/**
		 * Consulted by the overrides that show a hint dialog instead of acting when locked.
		 */
		public boolean isUnlocked(GameData gameData) {
			return true;
		}

		//
		// バッジ関連
		//

		public boolean shouldShowBadge(GameData gameData) {
			// Items that do not override this never get a badge.
			return false;
		}

		/**
		 * False selects a text badge from getBadgeText; true selects the exclamation icon.
		 */
		protected boolean shouldUseExclamationIcon() {
			return false;
		}

		/**
		 * null yields a badge with no text.
		 */
		protected String getBadgeText(GameData gameData) {
			return null;
		}

		/**
		 * Default background for items with a badge, which keeps them in the tab summary.
		 */
		public BackgroundMode getIconBackgroundMode(GameData gameData) {
			return BackgroundMode.NORMAL;
		}

		/**
		 * Passes nyoroIslandScene as it stands; a null value is tolerated on the yes path.
		 */
		void showExitIslandConfirmationDialog(MenuScene parentScene) {
			showExitSceneConfirmationDialog(parentScene, parentScene.farmScene.nyoroIslandScene);
		}

		/**
		 * The same "return_valley1" prompt is used for leaving both the island and the house.
		 */
		void showExitSceneConfirmationDialog(final MenuScene parentScene, final SceneObject sceneToExit) {
			final FarmScene farmScene = parentScene.farmScene;
			final String getBackMsg = LocalizeHolder.INSTANCE.getText("return_valley1");
			final YesNoDialog exitIslandDialog = new YesNoDialog(farmScene.rootStage, getBackMsg) {
				@Override
				public void onCloseAnimation() {
					useAnimation = false;
				}
				// Yes closes the menu first and then the scene being left, which returns the user
				// to the valley.
				@Override
				protected void onClickYesButton() {
					parentScene.closeScene();
					if (sceneToExit != null) sceneToExit.closeScene();
				}
				// No adds nothing, so the user stays in the menu.
				@Override
				protected void onClickNoButton() {
				}
			};
			exitIslandDialog.showScene(parentScene);
		}

		void showExitMoominHouseConfirmationDialog(final MenuScene parentScene) {
			showExitSceneConfirmationDialog(parentScene, parentScene.farmScene.homeScene);
		}

		/**
		 * Returns null when no badge is needed, and the caller then skips positioning.
		 */
		public BadgeObject addBadgeTo(Group parentGroup, RootStage rootStage) {
			if (!shouldShowBadge(rootStage.gameData)) {
				return null;
			}
			if(shouldUseExclamationIcon()) {
				return createExclamationIcon(parentGroup, rootStage);
			} else {
				return createBadgeText(parentGroup, rootStage);
			}
		}

		/**
		 * Badge at 0.5 scale with the icon at 2, so the icon draws at about its natural size,
		 * nudged 2 units down.
		 */
		private BadgeObject createExclamationIcon(Group parentGroup, RootStage rootStage) {
			final BadgeObject badgeObject = new BadgeObject(rootStage, getIconBackgroundMode(rootStage.gameData), badgeObjectShadowSetting);
			badgeObject.setScale(0.5f);
			parentGroup.addActor(badgeObject);

			final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage icon = new AtlasImage(atlas.findRegion("top_icon_bikkuri"));
			icon.setScale(2);
			badgeObject.addActor(icon);
			PositionUtil.setCenter(icon, 0, -2);
			return badgeObject;
		}

		/**
		 * The badge takes its background from getIconBackgroundMode and its text from
		 * getBadgeText.
		 */
		private BadgeObject createBadgeText(Group parentGroup, RootStage rootStage) {
			final BadgeObject badgeObject = new BadgeObject(rootStage, getIconBackgroundMode(rootStage.gameData), badgeObjectShadowSetting);
			badgeObject.setScale(0.5f);
			parentGroup.addActor(badgeObject);
			badgeObject.updateText(getBadgeText(rootStage.gameData));
			return badgeObject;
		}
	}

	/**
	 * Inner class so it can reach the menu's rootStage and autoDisposables.
	 */
	private abstract class MenuButton extends SquareButton {
		private final FarmScene farmScene;
		private final MenuItem item;

		public MenuButton(MenuItem item, FarmScene farmScene) {
			super(MenuScene.this.rootStage);
			this.item = item;
			this.farmScene = farmScene;
			// Click sound played by the button.
			this.se = "se/dialog1.wav";
		}

		/**
		 * Builds the button image from the item: shadowed icon, outlined black title and an
		 * optional dark overlay when the item is disabled.
		 */
		@Override
		public void init() {
			super.init();
			final TextureAtlas atlas = rootStage.assetManager.get(item.atlasName, TextureAtlas.class);
			final TextureAtlas.AtlasRegion region = atlas.findRegion(item.regionName);
			AtlasImage icon = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the icon, so the icon sits on top of it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			imageGroup.addActor(icon);
			icon.setScale(item.imageScale);
			PositionUtil.setAnchor(icon, Align.top, 0, item.yPosWithAlignTop);

			final BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 256, 64);
			text.setFont(1);
			text.setColor(Color.BLACK);
			text.setEdgeColor(Color.WHITE);
			text.setText(item.getTitle(), item.fontSize, 0, 165);
			imageGroup.addActor(text);
			PositionUtil.setAnchor(text, Align.bottom, 0, 10);
			MenuScene.this.autoDisposables.add(text);

			// The overlay is added last so it covers both icon and title; it only darkens the
			// button and does not disable it.
			if (!item.isEnabled(rootStage.gameData, farmScene)) {
				final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage disableImage = new AtlasImage(commonAtlas.findRegion("common_button_square"));
				disableImage.setColor(0, 0, 0, 0.4f);
				imageGroup.addActor(disableImage);
			}
		}

		/**
		 * Attaches the badge to imageGroup, so it moves and scales with the button image.
		 */
		public void setBadge() {
			final BadgeObject badge = item.addBadgeTo(imageGroup, rootStage);
			if(badge == null) return;
			// Badge centred at offset (80, -78) within imageGroup.
			PositionUtil.setCenter(badge, 80, -78);
		}
	}

	/**
	 * Returns -1 only when o1 is NORMAL and o2 is not; every other pair compares equal, so
	 * non-NORMAL modes keep no set order among themselves.
	 */
	private static class BackgroundModeComparator implements Comparator<BackgroundMode> {
		@Override
		public int compare(BackgroundMode o1, BackgroundMode o2) {
			// NORMALを優先して表示する
			if(o1 == BackgroundMode.NORMAL && o2 != BackgroundMode.NORMAL){
				return -1;
			}
			return 0;
		}
	}
}
