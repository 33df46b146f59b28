/*
 * Builds the ship upgrade screen from NyoroShipUpgradeSceneModel: a grid of required-item slots, a
 * detail panel for the selected slot, an execution block and a close button. init loads the
 * upgrade atlas synchronously, builds these pieces in order and shrinks the scene to fit the game
 * height. It then starts tutorial story 102 if that story's progress is below 100. Clicking an
 * uncollected slot calls updateSelectingItem, which shows the slot in the detail panel and moves a
 * shared cursor image onto it. executeCollectSelectingSlot fills the selected slot through the
 * model and syncs the displayed shell and ruby. It then refreshes all slots and the execution
 * block and clears the selection. dispose unloads the atlas loaded in init.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

/**
 * 船アップグレードのシーン
 */
public class NyoroShipUpgradeScene extends SceneObject {
	/**
	 * Used for the main status counters and the story manager.
	 */
	public final FarmScene farmScene;
	public final NyoroShipUpgradeSceneModel model;
	/**
	 * One component per model slot, in model order; searched by slot reference to find a slot's
	 * component.
	 */
	private final Array<RequiredItemSlotComponent> slotComponents = new Array<>();

	/**
	 * Created in initBackground; the later init steps add their actors to it, so it must exist
	 * first.
	 */
	protected Group window;
	private SelectingSlotDetailDisplay itemDetailDisplay;
	private AtlasImage selectingSlotCursor;
	private UpgradeExecutionBlock upgradeExecutionBlock;

	public NyoroShipUpgradeScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = new NyoroShipUpgradeSceneModel(rootStage.gameData);
	}

	@Override
	protected void init(Group window) {
		//黒船シーンのテクスチャをロード
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.NYORO_SHIP_UPGRADE);
		// finishLoading blocks until the atlas is ready, because the next steps fetch its regions
		// at once.
		rootStage.assetManager.finishLoading();

		initBackground();
		initTitleRibbonLabel();

		// Slot clicks call updateSelectingItem, which uses itemDetailDisplay; that field is only
		// set in the next step.
		initRequiredItemSlots();
		initRequiredItemDetailBlock();
		initUpgradeExecutionBlock();
		initCloseButton();

		// Runs after everything is added, so the window's size is final when measured.
		adjustScaleToGameHeight();

		//チュートリアル
		if (UserDataManager.getStoryProgress(rootStage.gameData, 102) < 100) {
			startTutorial();
		}
	}

	private void initBackground() {
		window = new Group();
		contentLayer.addActor(window);

		{
			//見切り品ウィンドウみたいな背景
			final TextureAtlas saleWindowAtlas = rootStage.assetManager.get("image/sale_window.txt");

			final AtlasImage bg = new AtlasImage(saleWindowAtlas.findRegion("sale_window"));
			final AtlasImage shadow = new AtlasImage(saleWindowAtlas.findRegion("sale_window"));
			// The shadow is added first so it draws beneath bg, offset by (3, -3) and tinted black
			// at half alpha.
			window.addActor(shadow);
			window.addActor(bg);
			// The window takes the background's size, which adjustScaleToGameHeight later
			// measures.
			window.setSize(bg.getWidth(), bg.getHeight());

			PositionUtil.setCenter(window, 0, -30);

			PositionUtil.setCenter(bg, 0, 0);
			PositionUtil.setCenter(shadow, 3, -3);
			shadow.setColor(0f, 0f, 0f, 0.5f);
			bg.setTouchable(Touchable.enabled);
		}
		{
			//船のアップグレードの背景
			final TextureAtlas nyoroShipUpgradeAtlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE);
			final AtlasImage uisBg = new AtlasImage(nyoroShipUpgradeAtlas.findRegion("uis_base"));
			final AtlasImage uisBgShadow = new AtlasImage(nyoroShipUpgradeAtlas.findRegion("uis_base"));

			// Same shadow pattern as above: added first, offset by (3, -3) and drawn at half-alpha
			// black.
			window.addActor(uisBgShadow);
			window.addActor(uisBg);

			PositionUtil.setCenter(uisBg, 0, 10);
			PositionUtil.setCenter(uisBgShadow, 3, 7);

			final float scale = 0.76766664f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE;

			uisBg.setScale(scale);
			uisBgShadow.setScale(scale);
			uisBgShadow.setColor(0, 0, 0, 0.5f);
		}
	}

	private void initTitleRibbonLabel() {
		final TextObject to = new TextObject(rootStage, 512, 128);
		autoDisposables.add(to);
		to.setFont(1);
		to.setColor(Color.BLACK);

		final int level = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData);

		int fontSize = 25;
		// Level 0 gets a fixed title. Higher levels show the target level, level + 1, with the
		// font cut from 25 to 21 for Thai and Traditional Chinese.
		if(level == 0){
			to.setText(LocalizeHolder.INSTANCE.getText("uis_text1"), fontSize, 0, 420);
		}else{
			if (rootStage.gameData.sessionData.lang == Lang.TH || rootStage.gameData.sessionData.lang == Lang.ZH_TW) {
				fontSize = 21;
			}

			to.setText(LocalizeHolder.INSTANCE.getText("uis_text4", level + 1), fontSize, 0, 420);
		}

		window.addActor(to);
		PositionUtil.setCenter(to, 0, 222);
	}

	private void initRequiredItemDetailBlock() {
		itemDetailDisplay = new SelectingSlotDetailDisplay(rootStage, this);
		autoDisposables.add(itemDetailDisplay);
		window.addActor(itemDetailDisplay);
		itemDetailDisplay.setScale(0.7625f);
		PositionUtil.setAnchor(itemDetailDisplay, Align.right, -23.75f, 66);
	}

	private void initRequiredItemSlots() {
		final int slotCountInLine = 4;
		// Four slots per row, so 10 slots give rows of 4, 4 and 2.
		for (int i = 0; i < model.requiredItemSlots.size;) {
			final int start = i;
			final int end = i + slotCountInLine;

			final int rowIndex = i / slotCountInLine;

			final HorizontalGroup slotRow = createSlotHorizontalGroup(start, end - 1);
			slotRow.setScale(0.75f);
			window.addActor(slotRow);
			// Rows step down 134 units from -78 below the top-left corner, so row index 2 sits at
			// -78 - 2 * 134 = -346.
			PositionUtil.setAnchor(slotRow, Align.topLeft, 46, -78 - rowIndex * 134);
			i = end;
		}

		{
			//スロット選択のカーソル画像
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE, TextureAtlas.class);
			// One cursor image is reused and moved from slot to slot.
			selectingSlotCursor = new AtlasImage(atlas.findRegion("uis_select_cursor"));
			selectingSlotCursor.setScale(1.01f);
		}
	}

	/**
	 * A null slot is also passed to show and leaves the cursor detached from every slot.
	 */
	void updateSelectingItem(NyoroShipUpgradeManager.RequiredItemSlot slot) {
		itemDetailDisplay.show(slot);

		// Detaches the cursor from its previous slot before it is placed again.
		this.selectingSlotCursor.remove();
		if (slot != null) {
			for (RequiredItemSlotComponent slotComp : this.slotComponents) {
				if (slotComp.getSlot() == slot) {
					//カーソルをセット
					slotComp.imageGroup.addActor(this.selectingSlotCursor);
					PositionUtil.setCenter(this.selectingSlotCursor, 0, 0);
					// Puts the cursor behind the slot's other images.
					this.selectingSlotCursor.toBack();
					return;
				}
			}
		}
	}

	/**
	 * end is inclusive; an index at or past the slot count stops the loop, so the last row may
	 * hold fewer than four.
	 */
	private HorizontalGroup createSlotHorizontalGroup(int start, int end) {
		final HorizontalGroup group = new HorizontalGroup();
		group.space(12);

		for (int i = start; i <= end; i++) {
			if (i >= model.requiredItemSlots.size) {
				break;
			}
			final NyoroShipUpgradeManager.RequiredItemSlot slot = model.requiredItemSlots.get(i);
			final RequiredItemSlotComponent slotComponent = new RequiredItemSlotComponent(rootStage, model, slot) {
				@Override
				public void onClick() {
					// Clicks on collected slots do nothing, so a collected slot is never made the
					// selection this way.
					if (slot.hasCollected()) {
						//集め済みは詳細表示もしない
						return;
					}
					updateSelectingItem(slot);
				}
			};
			this.slotComponents.add(slotComponent);
			autoDisposables.add(slotComponent);
			group.addActor(slotComponent);
		}

		// Gives the row its size before it is anchored.
		group.pack();
		return group;
	}

	private void initUpgradeExecutionBlock() {
		upgradeExecutionBlock = new UpgradeExecutionBlock(rootStage, this);
		autoDisposables.add(upgradeExecutionBlock);
		window.addActor(upgradeExecutionBlock);
		upgradeExecutionBlock.setScale(0.7625f);
		PositionUtil.setAnchor(upgradeExecutionBlock, Align.right, -43.75f, -142);
	}

	private void initCloseButton() {
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		contentLayer.addActor(closeButton);
		final float scale = 0.4f;
		closeButton.setScale(scale);
		PositionUtil.setCenter(closeButton, 390, 200);
	}

	private void adjustScaleToGameHeight() {
		final float totalScale = calcParentTotalScale();
		final float scaledHeight = window.getHeight() * totalScale;
		final float gameCompatibleScaledHeight = RootStage.GAME_HEIGHT - 70;
		// Only shrinks, never enlarges; a scaled height of 700 against a limit of 650 gives a
		// scale of 650 / 700 ≈ 0.93.
		if (scaledHeight > gameCompatibleScaledHeight) {
			final float scale = gameCompatibleScaledHeight / scaledHeight;
			this.setScale(scale);
			// Scales about the centre so the scene stays centred.
			this.setOrigin(Align.center);

			fill.clearListeners();

			Logger.debug("ワイド画面のために船アップグレードシーンのスケール調整 scale = " + scale);
		}
	}

	private void startTutorial() {
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene);
		contentLayer.addActor(layer);
		farmScene.storyManager.start(layer, 102, new StoryManager.ScriptListener() {
			@Override
			public void onProgram(StoryScript script) {
				// Program steps do nothing here but move the story on.
				farmScene.storyManager.nextAction();
			}

			@Override
			public void init() {
				Logger.debug("storyId=102 story init");
			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=102 story init");
				// Progress 100 keeps init from starting the tutorial again.
				UserDataManager.setStoryProgress(rootStage.gameData, 102, 100);
			}
		});

	}

	public void executeCollectSelectingSlot() {
		final NyoroShipUpgradeManager.RequiredItemSlot slot = itemDetailDisplay.getShowingSlot();
		// Nothing happens without a selection or when the slot is already filled.
		if (slot == null || slot.hasCollected()) {
			//選択されていないときは実行せずreturn
			return;
		}

		// If the model does not fill the slot, the display is left unchanged.
		if(!model.collectSlot(slot)){
			return;
		}

		final MainStatus ms = farmScene.mainStatus;

		{
			if (slot.isShellSlot()) {
				// Takes itemAmount off the displayed shell, capped at what is shown; with 50
				// needed and 30 shown, 30 is taken.
				ms.addShell(Math.max(-slot.itemAmount, -farmScene.mainStatus.displayShell));
			} else {
				rootStage.seManager.play("se/shell.wav");
			}
		}
		{
			//表示中のルビーを実際の所持数に合わせる
			final int rubyDiff = rootStage.gameData.coreData.ruby - ms.displayRuby;
			if (rubyDiff < 0) {
				ms.addRuby(rubyDiff);
			} else if (rubyDiff > 0) {
				Logger.debug("予期していないスロット埋めが実行されました(ルビー増殖)");
			}
		}

		// Refreshes the slots and the execution block first, then clears the selection and cursor.
		refreshAllSlotComponent();
		refreshShipmentBlock();
		updateSelectingItem(null);
	}

	public void refreshAllSlotComponent() {
		for (NyoroShipUpgradeManager.RequiredItemSlot slot : model.requiredItemSlots) {
			refreshSlotComponentOf(slot);
		}
	}

	private void refreshSlotComponentOf(NyoroShipUpgradeManager.RequiredItemSlot slot) {
		for (RequiredItemSlotComponent slotComp : slotComponents) {
			// Reference comparison; each matching component is refreshed.
			if (slotComp.getSlot() == slot) {
				slotComp.refresh();
			}
		}
	}

	public void refreshShipmentBlock() {
		// Guards calls made before initUpgradeExecutionBlock has run.
		if (upgradeExecutionBlock != null)
			upgradeExecutionBlock.refresh();
	}

	@Override
	protected void dispose() {
		//黒船シーンのテクスチャを開放する
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.NYORO_SHIP_UPGRADE);
	}
}
