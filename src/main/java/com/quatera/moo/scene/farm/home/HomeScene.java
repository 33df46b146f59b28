package com.quatera.moo.scene.farm.home;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.HomeStoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.homelayer.HomeLayer;

/**
 * The player's own home (room 1), opened from the farm. It shows the room in a scroll pane with
 * pinch zoom, places items from storage and runs the home stories.
 */
public class HomeScene extends SceneObject {
	public static final float HOME_WIDTH = 1320;
	public static final float HOME_HEIGHT = 990;
	/**
	 * Tiles along each side of the floor: 22 tiles of 60 make the 1320 wide room.
	 */
	public static final int ROOM_TILES = 22;
	/**
	 * The home tutorial story; the home counts as open once it is done.
	 */
	public static final int HOME_TUTORIAL_STORY_ID = 23;

	public final FarmScene farmScene;
	public final HomeStoryManager storyManager;
	public HomeLayer homeLayer;
	public ScrollPane scroll;
	public HomeRoomData currentRoom;
	/**
	 * When true, closing covers the screen with a fade while the farm takes over again. Going
	 * straight to the title turns it off.
	 */
	public boolean isShowBlockerWhenSceneClosing = true;

	private Runnable onReturnFarm;
	private Group editButtons;

	public HomeScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.currentRoom = rootStage.gameData.homeData.rooms.get(1);
		this.storyManager = new HomeStoryManager(rootStage, this);
		setName("HomeScene");
	}

	@Override
	protected void init(Group group) {
		ResourceManager.INSTANCE.beginHome();
		fill.setVisible(false);

		homeLayer = new HomeLayer(rootStage, this);
		scroll = new ScrollPane(homeLayer);
		group.addActor(scroll);
		scroll.setSize(group.getWidth(), group.getHeight() + 1);
		scroll.setColor(1, 1, 1, 1);
		scroll.setOverscroll(false, false);

		// Layers are built before the blockers, because a tile's size comes from its built item.
		homeLayer.refresh();
		resetBlockers(currentRoom);
		homeLayer.resetCharasPosition();

		editButtons = createEditButtons();
		group.addActor(editButtons);
		PositionUtil.setAnchor(editButtons, Align.bottom, 0, 20);
		editButtons.setVisible(false);

		defaultCamera();
		rootStage.bgmManager.play("home2");
		checkTutorial();
	}

	private static void resetBlockers(HomeRoomData room) {
		HomeDataManager.clearBlocker(room);
		addBlockers(room.deco);
		addBlockers(room.floor);
	}

	private static void addBlockers(HomeTileData[][] tiles) {
		for (final HomeTileData[] row : tiles) {
			for (final HomeTileData tile : row) {
				if (tile == null) continue;
				if (tile.blocker > 0) continue;
				HomeTileUtil.addBlocker(tiles, tile);
			}
		}
	}

	/**
	 * OK and cancel for the editing modes of the room.
	 */
	private Group createEditButtons() {
		final Group buttons = new Group();
		final CommonSmallButton ok = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				homeLayer.confirmDeploy();
			}
		};
		final CommonSmallButton cancel = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				homeLayer.cancelDeploy();
			}
		};
		addLabel(ok, LocalizeHolder.INSTANCE.getText("button_ok"));
		addLabel(cancel, LocalizeHolder.INSTANCE.getText("button_cancel"));
		final float w = ok.getWidth() * ok.getScaleX();
		buttons.setSize(w * 2 + 40, ok.getHeight() * ok.getScaleY());
		buttons.addActor(cancel);
		buttons.addActor(ok);
		cancel.setPosition(0, 0);
		ok.setPosition(w + 40, 0);
		return buttons;
	}

	private void addLabel(CommonSmallButton button, String text) {
		final TextObject label = new TextObject(rootStage, 128, 32);
		label.setText(text, 20, 0, Color.WHITE, -1);
		autoDisposables.add(label);
		button.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	public void showEditButtons(boolean show) {
		if (editButtons != null) {
			editButtons.setVisible(show);
		}
	}

	/**
	 * Default zoom, centred horizontally and a third of the way down.
	 */
	public void defaultCamera() {
		homeLayer.setHomeScale(rootStage.gameData.sessionData.homeScale);
		scroll.layout();
		scroll.setScrollPercentX(0.5f);
		scroll.setScrollPercentY(0.33f);
		scroll.updateVisualScroll();
	}

	public void homeZoom(float initialDistance, float distance) {
		if (homeLayer == null) return;
		homeLayer.homeZoom(initialDistance, distance);
	}

	public HomeRoomData getCurrentRoom() {
		return currentRoom;
	}

	/**
	 * Starts the home tutorial story while it is unfinished and no story runs. Its program steps
	 * wait for the player: the screens the story sends the player to call storyManager.nextAction
	 * themselves.
	 */
	public void checkTutorial() {
		if (storyManager.isActive() || farmScene.storyManager.isActive()) {
			return;
		}
		if (HomeDataManager.isFinishHomeTutorial(rootStage.gameData)) {
			return;
		}
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		contentLayer.addActor(layer);
		storyManager.startHome(layer, HOME_TUTORIAL_STORY_ID, new HomeStoryManager.HomeScriptListener() {
			@Override
			public void onProgram(StoryScript script) {
				Logger.debug("home story program:" + script.id);
				// The story waits here for the player to open the DIY screen from the blinking
				// button; HomeCreateScene advances it and stops the blinking.
				if (farmScene.iconLayer.homeIconLayer != null) {
					farmScene.iconLayer.homeIconLayer.diyButton.setBlink(true);
				}
			}

			@Override
			public void init() {
				if (UserDataManager.getStoryProgress(rootStage.gameData, HOME_TUTORIAL_STORY_ID) <= 0) {
					UserDataManager.setStoryProgress(rootStage.gameData, HOME_TUTORIAL_STORY_ID, 1);
				}
			}

			@Override
			public void onComplete() {
				UserDataManager.setStoryProgress(rootStage.gameData, HOME_TUTORIAL_STORY_ID, 100);
				storyManager.removeArrow();
			}
		});
	}

	public void startDeployDeco(int homeId, Runnable onComplete, Runnable onCancel) {
		homeLayer.startDeploy(homeId, onComplete, onCancel);
	}

	/**
	 * Hangs the wallpaper at once. Wallpapers stay counted in storage while shown, so storage is
	 * left as it is.
	 */
	public void startDeployWallpaperDeco(int homeBgId) {
		HomeDataManager.updateRoomWallPaper(rootStage.gameData.sessionData, currentRoom, homeBgId);
		homeLayer.refreshBg();
	}

	/**
	 * Runs once the home has closed and the farm shows again.
	 */
	public void setOnReturnFarm(Runnable onReturnFarm) {
		this.onReturnFarm = onReturnFarm;
	}

	@Override
	public void closeScene() {
		if (!isShowBlockerWhenSceneClosing) {
			super.closeScene();
			return;
		}
		isShowBlockerWhenSceneClosing = false;
		rootStage.fadeLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				HomeScene.super.closeScene();
				rootStage.fadeLayer.fadeIn(null);
			}
		});
	}

	@Override
	protected void dispose() {
		if (homeLayer != null) {
			homeLayer.dispose();
		}
		ResourceManager.INSTANCE.endHome();
		if (onReturnFarm != null) {
			final Runnable r = onReturnFarm;
			onReturnFarm = null;
			r.run();
		}
	}
}
