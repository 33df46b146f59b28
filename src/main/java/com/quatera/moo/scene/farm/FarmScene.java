package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.BingoGameData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.AutomaticDisplayManager;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.FunctionDashboardDataManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.bingo.BingoAnnouncementDialog;
import com.quatera.moo.scene.bingo.BingoQuestClearScene;
import com.quatera.moo.scene.collection.component.award.AwardClearScene;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyWindowScene;
import com.quatera.moo.scene.quest.QuestClearScene;

/**
 * The main screen: the player's valley in a scroll pane with pinch zoom, the icon and status
 * layers, and the house and the island, which are shown over the valley in their own layers.
 * Stories (the tutorials among them) run on it through storyManager; most other scenes are
 * opened from it and return to it.
 */
public class FarmScene extends SceneObject {
	/** The first tutorial; tutorial_progress follows its program steps. */
	public static final int TUTORIAL_STORY_ID = 1;
	/** The second tutorial (the party), started at its level. */
	public static final int TUTORIAL2_STORY_ID = 2;
	/** The roulette story that LimitedScene starts once the player can spin. */
	static final int ROULETTE_STORY_ID = 20;

	public final FarmLogic farmLogic;
	public final StoryManager storyManager;
	public FarmLayer farmLayer;
	public FarmScroll scroll;
	public IconLayer iconLayer;
	public MainStatus mainStatus;
	public LayoutModeLayer layoutModeLayer;
	public HomeScene homeScene;
	public NyoroIslandScene nyoroIslandScene;

	FillRectObject bgcolor;
	private Group homeSceneLayer;
	private Group nyoroIslandSceneLayer;
	private Group deployButtons;

	/** Quests, awards and bingo squares whose clear scene is queued and not closed yet. */
	private final IntSet queuedClearQuests = new IntSet();
	private final IntSet queuedClearAwards = new IntSet();
	private final IntSet queuedClearBingoSquares = new IntSet();
	private boolean isBingoAnnouncementAdded;
	/** Seconds since the save was last sent by the farm. */
	private float saveIntervalTime;

	public FarmScene(RootStage rootStage) {
		super(rootStage);
		farmLogic = new FarmLogic(rootStage, this);
		storyManager = new StoryManager(rootStage, this);
		setName("FarmScene");
	}

	@Override
	protected void init(Group uiLayer) {
		ResourceManager.INSTANCE.loadAllBgTextures();
		rootStage.assetManager.finishLoading();
		fill.setVisible(false);

		final Color landBgColor = farmLogic.getLandBgColor(ChangeLandManager.getCurrentLandType(rootStage.gameData));
		bgcolor = new FillRectObject(landBgColor.r, landBgColor.g, landBgColor.b, 1.0f);
		bgcolor.setSize(getWidth(), getHeight());
		uiLayer.addActor(bgcolor);

		farmLayer = new FarmLayer(rootStage, this);
		autoDisposables.add(farmLayer);
		scroll = new FarmScroll(farmLayer);
		scroll.setSmoothScrolling(true);
		scroll.setOverscroll(false, false);
		scroll.setSize(uiLayer.getWidth(), uiLayer.getHeight());
		uiLayer.addActor(scroll);
		scroll.layout();
		scroll.setScrollPercentX(0.5f);
		scroll.setScrollPercentY(0.5f);
		scroll.updateVisualScroll();
		scroll.setFlingTime(0.33f);

		// The house and the island cover the valley in full-size layers that take no touches
		// themselves.
		homeSceneLayer = createSceneLayer(uiLayer);
		nyoroIslandSceneLayer = createSceneLayer(uiLayer);

		layoutModeLayer = new LayoutModeLayer(rootStage, this);
		uiLayer.addActor(layoutModeLayer);

		iconLayer = new IconLayer(rootStage, this);
		uiLayer.addActor(iconLayer);
		autoDisposables.add(iconLayer);

		mainStatus = new MainStatus(rootStage, this);
		autoDisposables.add(mainStatus);
		rootStage.mainStatusLayer.addActor(mainStatus);

		deployButtons = createDeployButtons();
		uiLayer.addActor(deployButtons);
		PositionUtil.setAnchor(deployButtons, Align.bottom, 0, 20);
		deployButtons.setVisible(false);

		playFarmBgm(rootStage.gameData);

		// A finished tutorial goes on with the start-up popups; otherwise startTutorial follows.
		if (!isTutorial()) {
			AutomaticDisplayManager.autoDisplay(rootStage, this, new Runnable() {
				@Override
				public void run() {
					Logger.debug("auto display finished");
				}
			});
		}
	}

	/**
	 * While the farm runs, the save goes to the server every updateIntervalSec seconds (the log-in
	 * reply's interval); sendSaveData sends only when something has changed.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		saveIntervalTime += delta;
		if (saveIntervalTime >= rootStage.gameData.sessionData.updateIntervalSec) {
			saveIntervalTime = 0;
			rootStage.saveDataManager.sendSaveData(rootStage);
		}
	}

	private Group createSceneLayer(Group uiLayer) {
		final Group layer = new Group();
		layer.setVisible(false);
		layer.setTouchable(Touchable.childrenOnly);
		layer.setSize(getWidth(), getHeight());
		uiLayer.addActor(layer);
		PositionUtil.setCenter(layer, 0, 0);
		return layer;
	}

	/**
	 * OK and cancel for a deco being placed.
	 */
	private Group createDeployButtons() {
		final Group buttons = new Group();
		final CommonSmallButton ok = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				if (!farmLayer.moveDecoLayer.deploy()) {
					rootStage.seManager.play("se/failed.wav");
					return;
				}
				endDeployDeco();
			}
		};
		final CommonSmallButton cancel = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				endDeployDeco();
				farmLayer.moveDecoLayer.cancel();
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

	@Override
	protected void dispose() {
		if (homeScene != null) {
			homeScene.setOnClose(null);
			homeScene.isShowBlockerWhenSceneClosing = false;
			homeScene.useAnimation = false;
			homeScene.closeScene();
		}
		if (nyoroIslandScene != null) {
			nyoroIslandScene.setOnClose(null);
			nyoroIslandScene.useAnimation = false;
			nyoroIslandScene.closeScene();
		}
		if (mainStatus != null) {
			mainStatus.remove();
		}
		ResourceManager.INSTANCE.unloadAllBgTextures();
	}

	/**
	 * Back on the main screen leaves the house or the island; on the valley it does nothing.
	 */
	@Override
	protected void onBack() {
		if (storyManager.isActive()) {
			return;
		}
		if (farmLayer.moveDecoLayer.isDeploying()) {
			endDeployDeco();
			farmLayer.moveDecoLayer.cancel();
			return;
		}
		if (!isShowingMoominValley()) {
			returnToFarm();
		}
	}

	//	---------------------------------------------
	//	表示中の場所
	//	---------------------------------------------

	public boolean isShowingMoominHouse() {
		return homeScene != null;
	}

	public boolean isShowingNyoroIsland() {
		return nyoroIslandScene != null;
	}

	public boolean isShowingMoominValley() {
		return !isShowingMoominHouse() && !isShowingNyoroIsland();
	}

	/**
	 * Opens the house over the valley; the valley comes back when the house closes.
	 */
	public void showMoominHouse() {
		if (!isShowingMoominValley()) {
			return;
		}
		final HomeScene scene = new HomeScene(rootStage, this);
		homeScene = scene;
		scene.useAnimation = false;
		scene.setOnClose(new Runnable() {
			@Override
			public void run() {
				homeScene = null;
				homeSceneLayer.setVisible(false);
				scroll.setVisible(true);
				iconLayer.setMode(IconLayer.Mode.FARM);
				playFarmBgm(rootStage.gameData);
			}
		});
		// The house's buttons exist before its story can point at them.
		iconLayer.setMode(IconLayer.Mode.HOME);
		homeSceneLayer.setVisible(true);
		scene.showScene(homeSceneLayer);
		scroll.setVisible(false);
	}

	/**
	 * Sails to the island: the screen fades out, the island replaces the valley and fades in. The
	 * passengers are left out of the valley's charas while the island shows.
	 */
	public void showNyoroIsland() {
		if (!isShowingMoominValley()) {
			return;
		}
		rootStage.fadeLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				final NyoroIslandScene scene = new NyoroIslandScene(rootStage, FarmScene.this);
				nyoroIslandScene = scene;
				scene.useAnimation = false;
				scene.setOnClose(new Runnable() {
					@Override
					public void run() {
						nyoroIslandScene = null;
						nyoroIslandSceneLayer.setVisible(false);
						scroll.setVisible(true);
						farmLayer.cancelAllDecoCharaAnimation();
						farmLayer.setupFarmChara();
						farmLayer.refresh();
						farmLayer.nyoroShipLayer.refreshNyoroShipObject(rootStage.gameData);
						playFarmBgm(rootStage.gameData);
					}
				});
				nyoroIslandSceneLayer.setVisible(true);
				scene.showScene(nyoroIslandSceneLayer);
				scroll.setVisible(false);
				rootStage.fadeLayer.fadeIn(null);
			}
		});
	}

	/**
	 * Closes the house or the island; their close callbacks bring the valley back.
	 */
	public void returnToFarm() {
		if (homeScene != null) {
			homeScene.closeScene();
		}
		if (nyoroIslandScene != null) {
			final NyoroIslandScene scene = nyoroIslandScene;
			rootStage.fadeLayer.fadeOut(new Runnable() {
				@Override
				public void run() {
					scene.closeScene();
					rootStage.fadeLayer.fadeIn(null);
				}
			});
		}
	}

	/**
	 * The valley has one BGM for every land.
	 */
	public void playFarmBgm(GameData gameData) {
		rootStage.bgmManager.play("home");
	}

	/**
	 * Repaints the ground colour, the ground and the expansion covers for a land.
	 */
	public void updateLand(ChangeLandManager.LandType landType) {
		Logger.debug("FarmScene#updateLand:" + landType);
		final Color landBgColor = farmLogic.getLandBgColor(landType);
		bgcolor.setBaseColor(landBgColor.r, landBgColor.g, landBgColor.b, landBgColor.a);
		farmLayer.bgLayer.setLandType(landType);
		farmLayer.expansionLayer.setLandType(landType);
	}

	//	---------------------------------------------
	//	カメラ
	//	---------------------------------------------

	/**
	 * mode -1 takes the zoom snapshot, any other mode scales it by amount (key zoom of RootStage).
	 */
	public void farmZoom(int mode, float amount) {
		if (farmLayer == null) return;
		farmLayer.farmZoom(mode, amount);
	}

	/**
	 * Scrolls smoothly so the centre of the size x size block whose anchor is tile (x, y) comes to
	 * the middle of the screen.
	 */
	public void scrollTo(int x, int y, int size) {
		final float[] pos = PositionUtil.getFarmPosition(x, y);
		final float scale = farmLayer.farmScale;
		// The block's centre lies half its height above the anchor's bottom vertex.
		final float cx = pos[0] * scale;
		final float cy = (pos[1] + size * PositionUtil.MoominValley.GRID_H / 2f) * scale;
		scroll.scrollTo(cx, cy, 1, 1, true, true);
	}

	public void scrollToImmediate(int x, int y, int size) {
		scrollTo(x, y, size);
		scroll.updateVisualScroll();
	}

	public void setFarmTouchEnabled(boolean enabled) {
		scroll.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
	}

	//	---------------------------------------------
	//	デコ配置
	//	---------------------------------------------

	/**
	 * Placement mode for a new deco of the shop item: the icons give way to OK and cancel; OK puts
	 * it on the valley and runs onDeploy, cancel runs onCancel.
	 */
	public void startDeployDeco(int shopId, Runnable onDeploy, Runnable onCancel) {
		iconLayer.showButtons(false);
		deployButtons.setVisible(true);
		farmLayer.moveDecoLayer.start(shopId, onDeploy, onCancel);
	}

	private void endDeployDeco() {
		deployButtons.setVisible(false);
		iconLayer.showButtons(true);
	}

	//	---------------------------------------------
	//	チュートリアル
	//	---------------------------------------------

	public boolean isTutorial() {
		return rootStage.gameData.coreData.tutorial_progress < 100;
	}

	/** True while the second tutorial has started and not finished. */
	public boolean isTutorial_2() {
		final int progress = UserDataManager.getStoryProgress(rootStage.gameData, TUTORIAL2_STORY_ID);
		return 0 < progress && progress < 100;
	}

	/**
	 * Runs the first tutorial story over the valley. Each program step records its target as
	 * tutorial_progress; the scene the step sends the player to advances the story. The last
	 * step (100) ends it.
	 */
	public void startTutorial() {
		ResourceManager.INSTANCE.beforeTutorial();
		rootStage.fadeLayer.fadeIn(null);
		final Array<StoryScript> scripts = StoryScriptHolder.INSTANCE.findByStoryId(TUTORIAL_STORY_ID);
		if (scripts == null || scripts.size == 0) {
			Logger.debug("tutorial story not found");
			finishTutorial();
			return;
		}
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, this);
		contentLayer.addActor(layer);
		storyManager.start(layer, TUTORIAL_STORY_ID, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				if (rootStage.gameData.coreData.tutorial_progress <= 0) {
					setTutorialProgress(1);
				}
			}

			@Override
			public void onProgram(StoryScript script) {
				Logger.debug("tutorial program:" + script.target_id);
				setTutorialProgress(Math.min(99, script.target_id));
				if (script.target_id >= 100) {
					storyManager.nextAction();
				}
			}

			@Override
			public void onComplete() {
				finishTutorial();
			}
		});
	}

	private void setTutorialProgress(int progress) {
		rootStage.gameData.coreData.tutorial_progress = progress;
		rootStage.gameData.sessionData.isModifySaveData = true;
	}

	private void finishTutorial() {
		setTutorialProgress(100);
		storyManager.removeArrow();
		ResourceManager.INSTANCE.afterTutorial();
		AutomaticDisplayManager.autoDisplay(rootStage, this, new Runnable() {
			@Override
			public void run() {
				Logger.debug("auto display finished");
			}
		});
	}

	/**
	 * The party tutorial: the view goes to the party table and the first party window opens; the
	 * party scenes advance the story.
	 */
	public void startTutorial2() {
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, this);
		contentLayer.addActor(layer);
		storyManager.start(layer, TUTORIAL2_STORY_ID, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				PartyManager.updatePartyDataTutorial(rootStage.gameData, rootStage.environment.getTimeZone());
			}

			@Override
			public void onProgram(StoryScript script) {
				UserDataManager.setStoryProgress(rootStage.gameData, TUTORIAL2_STORY_ID, Math.max(1, Math.min(99, script.target_id)));
				scrollTo(66, 59, 5);
				new PartyWindowScene(rootStage, FarmScene.this, PartyWindowScene.Mode.FIRST).showQueue();
			}

			@Override
			public void onComplete() {
				UserDataManager.setStoryProgress(rootStage.gameData, TUTORIAL2_STORY_ID, 100);
				storyManager.removeArrow();
			}
		});
	}

	/**
	 * Once the player holds roulette tickets and has not had the roulette story yet, the limited
	 * button blinks with the arrow on it; LimitedScene starts the story when opened.
	 */
	public void startRouletteTicketTutorial() {
		final GameData gameData = rootStage.gameData;
		if (isTutorial() || storyManager.isActive() || !isShowingMoominValley()) {
			return;
		}
		if (!UserDataManager.isTicketUnlocked(gameData, TicketType.roulette) || UserDataManager.getTicket(gameData, TicketType.roulette) <= 0) {
			return;
		}
		if (UserDataManager.getStoryProgress(gameData, ROULETTE_STORY_ID) == 100 || LimitedScene.isLimitedTutorial(rootStage)) {
			return;
		}
		final Group button = iconLayer.farmIconLayer.limitedButton;
		iconLayer.farmIconLayer.limitedButton.setBlink(true);
		final Group arrowParent = new Group();
		arrowParent.setTouchable(Touchable.disabled);
		arrowParent.setSize(button.getWidth(), button.getHeight());
		button.addActor(arrowParent);
		PositionUtil.setCenter(arrowParent, 0, 0);
		storyManager.addArrow(arrowParent);
		storyManager.currentArrow.setPosition(90, 100, Align.bottom);
	}

	//	---------------------------------------------
	//	クエスト・称号
	//	---------------------------------------------

	/**
	 * Queues the clear scene of one quest that has reached its target (QuestManager reports one per
	 * call; the next call finds the next), and the notice of each cleared bingo square not yet queued.
	 */
	public void checkQuestClear() {
		QuestManager.checkQuestClear(rootStage.gameData, new QuestManager.QuestListener() {
			@Override
			public void questClear(final int questId) {
				if (queuedClearQuests.contains(questId)) {
					return;
				}
				queuedClearQuests.add(questId);
				new QuestClearScene(rootStage, FarmScene.this, questId) {
					@Override
					public void closeScene() {
						super.closeScene();
						queuedClearQuests.remove(questId);
					}
				}.showQueue();
			}
		});
		BingoManager.checkQuestClear(rootStage.gameData, new BingoManager.BingoQuestClearListener() {
			@Override
			public void questClear(final BingoGameData bingoGameData, final int index) {
				if (queuedClearBingoSquares.contains(index)) {
					return;
				}
				queuedClearBingoSquares.add(index);
				new BingoQuestClearScene(rootStage, FarmScene.this, bingoGameData, index) {
					@Override
					public void closeScene() {
						super.closeScene();
						queuedClearBingoSquares.remove(index);
					}
				}.showQueue();
			}
		});
	}

	public void checkAwardClear() {
		for (Award award : AwardHolder.INSTANCE.findAll()) {
			if (CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
				awardClear(award.id);
			}
		}
	}

	/**
	 * Queues the clear scene of an award tier; the scene records the new tier.
	 */
	public void awardClear(final int awardId) {
		if (queuedClearAwards.contains(awardId)) {
			return;
		}
		queuedClearAwards.add(awardId);
		new AwardClearScene(rootStage, this, awardId) {
			@Override
			public void closeScene() {
				super.closeScene();
				queuedClearAwards.remove(awardId);
			}
		}.showQueue();
	}

	//	---------------------------------------------
	//	告知
	//	---------------------------------------------

	/**
	 * After the level up, the new function tab is announced with the menu badge, once.
	 */
	public void addFunctionDashboardAnnouncementActionIfNotYet() {
		if (FunctionDashboardDataManager.hasAnnouncedUnlockOfFunctionDashboard(rootStage.gameData)) {
			return;
		}
		FunctionDashboardDataManager.checkAnnouncedUnlockFlag(rootStage.gameData);
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				iconLayer.showMenuBadge(true);
			}
		}));
	}

	/**
	 * After the level up, the bingo is announced with its dialog, once.
	 */
	public void addBingoAnnouncementActionIfNotYet() {
		if (isBingoAnnouncementAdded || BingoManager.hasAnnouncedUnlockOfBingo(rootStage.gameData)) {
			return;
		}
		isBingoAnnouncementAdded = true;
		BingoManager.checkUnlockedBingo(rootStage.gameData);
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				BingoManager.checkAnnouncedUnlockFlag(rootStage.gameData);
				new BingoAnnouncementDialog(rootStage, FarmScene.this, "bingo_text7", "bingo_text8").showQueue();
			}
		}));
	}
}
