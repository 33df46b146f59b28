/*
 * Builds the shop screen shown over the farm and routes every purchase, placement and info click
 * from its tabs. init creates one ShopTab per tab model, skipping the debug tab outside debug
 * packages. It lays the tab buttons along the bottom, shows only the current tab's scroll pane,
 * and adds the title, empty-tab texts, close button, reward buttons and an optional debug search
 * button. A ShopCallbackImpl per tab handles clicks by switching tabs, opening shortage dialogs,
 * showing balloons and popups, or handing the deco to farmScene.startDeployDeco. Cancelling a
 * placement opens a fresh ShopScene. The shared state is the model's current tab, the scroll field
 * and the per-tab scroll X kept in sessionData.shopScroll.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.MiniPopup;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.component.dialog.ShortEggDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.DecoManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.shop.model.ShopItemModel;
import com.quatera.moo.scene.shop.model.ShopModel;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.squareshop.SquareShopScene;

import java.util.Comparator;

public class ShopScene extends SceneObject {
	private final FarmScene farmScene;

	/**
	 * Keyed by TabType.index, not by tab number, so callers that hold a tab_number convert it
	 * through TabType.findByTabNumber first.
	 */
	private final IntMap<ShopTab> tabs = new IntMap<>(8);

	public final ShopModel model;

	private final TextObject title = new TextObject(rootStage, 512, 32);

	/**
	 * Always the scroll pane of the current tab. onTabSwitch swaps it, and closeScene reads its
	 * scroll X, so it must be set by init before either runs.
	 */
	private ScrollPaneH scroll;

	/**
	 * Both empty-tab labels sit at the same anchor, and EmptyTextCheck keeps at most one of them
	 * visible.
	 */
	private TextObject emptyText;
	private TextObject emptyTextStorage;

	/**
	 * Left and right scroll arrows of the current pane. They stay null until a tab other than
	 * storage or debug is shown, and are removed from the stage on each tab switch.
	 */
	private AtlasImage[] arrows;
	private final ResourceManager.TextureAtlasSet atlasSet;

	/**
	 * One balloon shared by all items; showItemInfo moves it from item to item.
	 */
	private final ShopItemInfoWindow infoWindow;
	private RewardButtons rewardButtons;

	/**
	 * At most one mini popup exists at a time, because showMiniPopup closes the previous one
	 * first.
	 */
	private MiniPopup popup;
	private CommonSmallButton searchButton;

	/**
	 * The info window's close action passes null to showItemInfo, which detaches the balloon and
	 * restores the last item's info icon.
	 */
	public ShopScene(final RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.infoWindow = new ShopItemInfoWindow(rootStage, new Runnable() {

			@Override
			public void run() {
				showItemInfo(null);
			}
		});
		this.farmScene = farmScene;
		this.model = new ShopModel(rootStage.gameData);
		autoDisposables.add(title);
		// Any layout mode other than NORMAL opens the shop on the storage tab, since there only
		// stored decos are placed.
		if (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL) {
			model.setCurrentTab(model.tabs.get(ShopTabModel.TabType.storage.tabNumber));
		}

		// The atlas set is chosen per platform, and dispose unloads the same set that is loaded
		// here.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
		} else {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
		}
		ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);
		autoDisposables.add(infoWindow);
	}

	@Override
	protected void init(Group group) {
		// Blocks until queued assets, including the atlas requested in the constructor, are
		// loaded, because the tabs built below draw from them.
		rootStage.assetManager.finishLoading();
		for (IntMap.Entry<ShopTabModel> entry : model.tabs) {
			ShopTabModel tabModel = entry.value;

			// デバッグ専用タブの対処
			if (!PackageType.isDebugModePackage()) {
				if (tabModel.type == ShopTabModel.TabType.debug) {
					continue;
				}
			}
			// Each tab gets its own callback bound to its tab model, so a tab switch triggered
			// from that tab knows which model becomes current.
			ShopCallback callback = createShopCallback(tabModel);
			ShopTab tab = new ShopTab(rootStage, farmScene, tabModel, callback);
			autoDisposables.add(tab);
			tab.setScale(tab.getScaleX() * 0.66f);
			// During the tutorial the tab buttons ignore touches, which keeps the player on the
			// tab the story expects.
			if (farmScene.isTutorial()) {
				tab.setTouchable(Touchable.disabled);
			}
			tabs.put(tab.model.type.index, tab);
		}

		initBg(group);

		title.setFont(1);
		title.setText(model.getCurrentTab().title, 23, 0, Color.WHITE, -1);
		group.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -23);

		// Only the current tab's pane is added to the group; the panes of other tabs join it later
		// in onTabSwitch.
		final ShopTab tab = tabs.get(model.getCurrentTab().type.index);
		group.addActor(scroll = tab.getScroll());
		PositionUtil.setAnchor(scroll, Align.center, 0, 0);
		tab.select();
		addArrowsIfNecessaryTab(group);

		{ // タブにアイテムがないときのテキストを表示させる
			LocalizeHolder localize = LocalizeHolder.INSTANCE;

			emptyText = new TextObject(rootStage, 1024, 128);
			emptyText.setFont(1);
			emptyText.setText(localize.getText("wh_text4"), 24, 0, -1);
			group.addActor(emptyText);
			PositionUtil.setAnchor(emptyText, Align.center, 30, 0);

			emptyTextStorage = new TextObject(rootStage, 1024, 128);
			emptyTextStorage.setFont(1);
			emptyTextStorage.setText(localize.getText("wh_text5"), 24, 0, -1);
			group.addActor(emptyTextStorage);
			PositionUtil.setAnchor(emptyTextStorage, Align.center, 30, 0);

			EmptyTextCheck(tab);
		}

		// The tutorial arrow points at the first item. For storage-style layouts it is flipped 180
		// degrees and set 150 below center, otherwise 50 above center.
		if (farmScene.isTutorial()) {
			final ShopTab tab2 = tabs.get(model.getCurrentTab().type.index);
			farmScene.storyManager.addArrow(tab2.getFirstShopItem());
			if (tab2.showsContentsWithStorageLayout()) {
				farmScene.storyManager.currentArrow.setRotation(180);
				PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, -150);
			} else {
				PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 50);
			}
		}

		{
			// IntMap iteration order is not index order, so the tabs are sorted by TabType.index
			// to lay them out left to right.
			Array<ShopTab> array = tabs.values().toArray();
			array.sort(new Comparator<ShopTab>() {

				@Override
				public int compare(ShopTab o1, ShopTab o2) {
					return o1.model.type.index - o2.model.type.index;
				}
			});

			int len = array.size;
			for (int j = 0; j < array.size; j++) {
				ShopTab tab2 = array.get(j);
				group.addActor(tab2);
				// The offset centers the row. With len 5, len/2 is 2 and (len%2-1)/2f is 0, giving
				// slots -2..2. With len 4, it is j-2+0.5, giving -1.5, -0.5, 0.5 and 1.5. Each
				// slot is the tab width plus a 15 gap, both scaled by the tab scale.
				PositionUtil.setAnchor(tab2, Align.bottom, (j - len / 2 - (len % 2 - 1) / 2f) * (tab2.getWidth() + 15) * tab2.getScaleX(), 7);
			}
		}

		{
			CloseButton button = new CloseButton(rootStage) {

				@Override
				public void onClick() {
					closeScene();
				}
			};
			button.setScale(button.getScaleX() * 0.79f);
			group.addActor(button);
			PositionUtil.setAnchor(button, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(),
					-5 - PositionUtil.IPhoneX.getCornerOffsetY());
			// The close button is hidden in the tutorial, and onBack also returns early then, so
			// the shop cannot be left mid-story.
			if (farmScene.isTutorial()) {
				button.setVisible(false);
			}
		}
		// Reward buttons exist only outside the tutorial and in NORMAL layout mode. Otherwise
		// rewardButtons stays null, which refreshButtonsVisible checks.
		if (!farmScene.isTutorial() && farmScene.layoutModeLayer.getMode() == LayoutModeLayer.Mode.NORMAL) {
			group.addActor(rewardButtons = RewardButtons.create(rootStage, farmScene, this));
			PositionUtil.setAnchor(rewardButtons, Align.topRight, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
			refreshButtonsVisible();

			// The banner dialog opens 0.1 seconds later, and the reward buttons blink once its
			// show animation finishes.
			if (model.shouldShowRewardBannerDialog(rootStage.environment.getTimeZone())) {
				final RewardBannerDialog dialog = new RewardBannerDialog(rootStage) {

					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						ShopScene.this.rewardButtons.blink();
					}
				};
				addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

					@Override
					public void run() {
						dialog.showScene(ShopScene.this);
					}
				})));
			}
		}

		// Debug packages only: a half-size button that runs search on the current tab.
		if (PackageType.isDebugModePackage()) {
			group.addActor(searchButton = new CommonSmallButton(rootStage) {

				@Override
				public void onClick() {
					tabs.get(model.getCurrentTab().type.index).search();
				}
			});
			searchButton.setSize(searchButton.getWidth() / 2, searchButton.getHeight() / 2);
			searchButton.imageGroup.setSize(searchButton.imageGroup.getWidth() / 2, searchButton.imageGroup.getHeight() / 2);
			PositionUtil.setCenter(searchButton.imageGroup, 0, 0);
			BitmapTextObject text = new BitmapTextObject(rootStage, 128, 64);
			searchButton.imageGroup.addActor(text);
			text.setText("Search deco", 20, 0, -1);
			text.setColor(Color.BLACK);
			PositionUtil.setCenter(text, 0, 0);

			searchButton.image.setScale(searchButton.image.getScaleX() * 0.5f);
			PositionUtil.setCenter(searchButton.image, 0, 0);
			searchButton.shadow.setScale(searchButton.shadow.getScaleX() * 0.5f);
			PositionUtil.setCenter(searchButton.shadow, 5, -5);
			searchButton.touchArea.setScale(searchButton.touchArea.getScaleX() * 0.6f);
			PositionUtil.setCenter(searchButton.touchArea, 0, 0);

			PositionUtil.setAnchor(searchButton, Align.topLeft, 10, -80);
			refreshButtonsVisible();
		}
	}

	/**
	 * The square tab gets a callback whose tab switch leaves this shop for the square shop. Every
	 * other tab uses the plain ShopCallbackImpl.
	 */
	private ShopCallbackImpl createShopCallback(final ShopTabModel tabModel) {
		switch (tabModel.type) {
		case square:
			return new ShopCallbackImpl(rootStage, tabModel, farmScene) {

				// 開放済みの広場を選び、広場ショップに切り替える
				@Override
				public void onTabSwitch(ShopTab clicked) {
					GameData gameData = rootStage.gameData;
					// Picks the first unlocked square in array order. If none is unlocked, it only
					// logs and the shop stays on its current tab.
					SquareDecoObject[] decoObjects = farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects();
					SquareDecoObject dummyDecoObject = null;
					for (SquareDecoObject decoObject : decoObjects) {
						int id = decoObject.getSquareExpansion().id;
						if (SquareDecoManager.isUnlocked(gameData, id)) {
							dummyDecoObject = decoObject;
							break;
						}
					}

					if (dummyDecoObject == null) {
						Logger.debug("Available square is not found.");
						return;
					}
					// Stops the square's running animation and focuses the camera on it, then
					// refreshes the scroll so the square shop opens with the farm already in view.
					dummyDecoObject.cancelImmediateAnimation();
					dummyDecoObject.focus();
					farmScene.farmLayer.farmScene.scroll.updateVisualScroll();
					SquareShopScene scene = new SquareShopScene(rootStage, farmScene, dummyDecoObject);
					scene.useAnimation = false;
					// Returning from the square shop builds a fresh ShopScene with no animation,
					// so the round trip looks like a tab change.
					scene.nextSceneCreator = new SquareShopScene.NextSceneCreator() {

						@Override
						public SceneObject create() {
							ShopScene next = new ShopScene(rootStage, farmScene);
							next.useAnimation = false;
							return next;
						}
					};
					scene.showQueue();
					// This scene closes without animation for the same reason.
					useAnimation = false;
					closeScene();
				}
			};
		default:
			return new ShopCallbackImpl(rootStage, tabModel, farmScene);
		}
	}

	private void initBg(Group group) {
		CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
		autoDisposables.add(bg);
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	/**
	 * Slides the image left until it is fully off screen over speed seconds, re-anchors it just
	 * past the right edge at yOffset, waits 1 second, and repeats forever.
	 */
	private RepeatAction createCloudAction(final AtlasImage img, float speed, final int yOffset) {
		return Actions.forever(Actions.sequence(
				Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), speed, Interpolation.linear),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleY(), yOffset);
					}
				}),
				Actions.delay(1)));
	}

	/**
	 * Reward buttons are hidden on the storage and debug tabs and shown on all others.
	 */
	void refreshButtonsVisible() {
		ShopTabModel.TabType currentTabType = model.getCurrentTab().type;
		if (rewardButtons != null) {
			rewardButtons.setVisible(currentTabType != ShopTabModel.TabType.storage && currentTabType != ShopTabModel.TabType.debug);
		}
	}

	@Override
	protected void dispose() {
		// Only empties the lookup map; the tabs themselves were registered in autoDisposables.
		tabs.clear();
		ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Stores the current tab's horizontal scroll in the session, keyed by tab index.
		rootStage.gameData.sessionData.shopScroll.put(model.getCurrentTab().type.index, scroll.getScrollX());
		farmScene.iconLayer.showShopBadge();
	}

	@Override
	protected void onBack() {
		// ボタンなし
		if (farmScene.isTutorial()) {
			return;
		}
		super.onBack();
	}

	/*
	 * デコを配置する
	 */
	private void deployNewDeco(final ShopItem item) {
		// The shop closes before placement starts. The cost is charged only in onDeploy, so a
		// cancelled placement costs nothing and reopens a new shop.
		closeScene();
		final int id = item.model.shop.id;
		Runnable onDeploy = new Runnable() {

			@Override
			public void run() {
				Logger.debug("配置完了");
				item.model.status.payCost(rootStage.gameData, item.model.shop);
				item.model.status.showEffect(rootStage.effectLayer, farmScene, item.model.shop);
				QuestManager.progressQuestType1(rootStage.gameData);
				QuestManager.progressQuestType28(rootStage.gameData, item.model.shop.id);
				if (farmScene.isShowingNyoroIsland()) {
					QuestManager.progressQuestType208(rootStage.gameData);
				}
				// The count is read after placement, so a result of 1 marks the first copy the
				// player owns, which is the only case tracked.
				if (DecoManager.countPossessionDecos(rootStage.gameData, item.model.shop.id) == 1) {
					trackAppsFlyerBoughtSpecificDeco(item.model.shop.id);
				}
				BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.DECO, 1);
				BingoManager.addCount(rootStage.gameData, BingoQuest.QuestType.SPECIFIC_DECO, item.model.shop.id, 1);
				// Collection and shell checks run only after a successful placement, together with
				// the quest and bingo progress above.
				checkDecoCollection(item);
				checkShellCollection(item);
				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
			}

			private void trackAppsFlyerBoughtSpecificDeco(int id) {
				rootStage.environment.getAppsFlyerManager().trackBoughtSpecificDeco(id, rootStage.gameData.coreData.lv);
			}
		};
		Runnable onCancel = new Runnable() {

			@Override
			public void run() {
				Logger.debug("配置キャンセル");
				// While this reopened shop is fully shown, the farm is hidden, and it becomes
				// visible again when the shop starts closing.
				ShopScene nextScene = new ShopScene(rootStage, farmScene) {

					@Override
					public void onCloseAnimation() {
						farmScene.setVisible(true);
					}

					@Override
					public void onShowAnimationComplete() {
						farmScene.setVisible(false);
					}
				};
				nextScene.showQueue();
			}
		};

		// Clears the remembered deploy position before each new placement.
		farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
		farmScene.startDeployDeco(id, onDeploy, onCancel);
	}

	private void checkDecoCollection(ShopItem item) {
		if (CollectionManager.isDecoForCollection(item.model.shop)) {
			// The badge flag is read before setDecoPurchased marks the deco, so only the first
			// purchase of a collection deco raises the badge. Swapping these two lines would
			// always pass false.
			farmScene.iconLayer.showMenuBadge(!CollectionManager.isDecoPurchased(rootStage.gameData, item.model.shop));
			CollectionManager.setDecoPurchased(rootStage.gameData, item.model.shop);
		}
		// Runs for every deployed deco, collection deco or not.
		CollectionManager.setRouletteDecoCollected(rootStage.gameData, item.model.shop.id);
	}

	private void checkShellCollection(ShopItem item) {
		// Only shell-priced items add progress; every other currency returns here.
		switch (item.model.status) {
		case shell:
			break;
		default:
			return;
		}
		// If findByType returns no award, the purchase adds no progress. Otherwise progress grows
		// by the item's full price.
		final Award award = AwardHolder.INSTANCE.findByType(5, 0);
		if (award == null) {
			return;
		}
		CollectionManager.addAwardProgress(rootStage.gameData, award.id, item.model.shop.price);
	}

	/*
	 * 収納からデコを配置する
	 */
	private void deployFromStorage(ShopItem item) {
		Logger.debug("収納から配置");
		closeScene();
		final int id = item.model.shop.id;
		Runnable onDeploy = new Runnable() {

			@Override
			public void run() {
				// Storage is reduced by one only when placement succeeds; a cancel leaves it
				// unchanged.
				UserDataManager.addStorage(rootStage.gameData, id, -1);
				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
				if (farmScene.isShowingNyoroIsland()) {
					QuestManager.progressQuestType208(rootStage.gameData);
				}
				// Boxing the id removes the entry equal to the id; on a list, a bare int would
				// call the by-index overload.
				rootStage.gameData.userData.new_decos.remove(Integer.valueOf(id));
				farmScene.iconLayer.showShopBadge();
			}
		};
		Runnable onCancel = new Runnable() {

			@Override
			public void run() {
				ShopScene nextScene = new ShopScene(rootStage, farmScene) {

					@Override
					public void onCloseAnimation() {
						farmScene.setVisible(true);
					}

					@Override
					public void onShowAnimationComplete() {
						farmScene.setVisible(false);
					}
				};
				nextScene.showQueue();
			}
		};

		farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
		farmScene.startDeployDeco(id, onDeploy, onCancel);
	}

	private void addArrowsIfNecessaryTab(Group group) {
		ShopTabModel.TabType type = model.getCurrentTab().type;
		// Storage and debug tabs get no scroll arrows.
		if (type == ShopTabModel.TabType.storage || type == ShopTabModel.TabType.debug) {
			return;
		}
		arrows = scroll.getAtlasImageArrows();
		group.addActor(arrows[0]);
		group.addActor(arrows[1]);

		final float sensorHousingOffset = PositionUtil.IPhoneX.getSensorHousingOffset();
		// Arrows sit 8 in from each side, plus the sensor housing offset on devices that need it.
		PositionUtil.setAnchor(arrows[0], Align.left, 8 + sensorHousingOffset, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -8 - sensorHousingOffset, 0);
	}

	private void showItemInfo(ShopItem item) {
		showItemInfo(item, null);
	}

	/**
	 * Detaches the balloon from its previous item first and restores that item's info icon to
	 * opaque white and touchable, undoing the fade below. A null item only clears the record. A
	 * null text falls back to the shop's popup text in the session language.
	 */
	private void showItemInfo(ShopItem item, String text) {
		final ShopItem currentItem = infoWindow.getCurrentShopItem();
		if (currentItem != null) {
			currentItem.infoIcon.setColor(Color.WHITE);
			currentItem.infoIcon.setTouchable(Touchable.enabled);
			infoWindow.remove();
		}
		if (item == null) {
			infoWindow.setCurrentShopItem(null);
		} else {
			infoWindow.setCurrentShopItem(item);
			item.addActor(infoWindow);
			if (text == null) {
				text = infoWindow.getCurrentShopItem().model.shop.getPopupText(rootStage.gameData.sessionData.lang);
				infoWindow.updateText(text);
			} else {
				infoWindow.updateText(text);
			}
			PositionUtil.setCenter(infoWindow, 0, 0);
			item.infoIcon.setTouchable(Touchable.disabled);
			item.infoIcon.addAction(Actions.fadeOut(0.1f));
		}
	}

	/**
	 * The popup is scaled to 75% and centered on the item. A repeating action closes it as soon as
	 * the scroll moves more than 1 unit from where it was on either axis.
	 */
	private void showMiniPopup(final ShopItem target, String text) {
		if (popup != null) {
			popup.closeRightNow();
		}
		popup = new MiniPopup(rootStage, null, null, text, Color.BLACK, 30f);
		final float startX = scroll.getScrollX();
		final float startY = scroll.getScrollY();
		popup.addAction(Actions.forever(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (!MathUtils.isEqual(scroll.getScrollX(), startX, 1) || !MathUtils.isEqual(scroll.getScrollY(), startY, 1)) {
					popup.closeRightNow();
				}
			}
		})));
		target.addActor(popup);
		popup.setScale(popup.getScaleX() * 0.75f);
		PositionUtil.setCenter(popup, 0, 0);
	}

	/**
	 * Item and tab events for one tab. Its tabModel is the tab that becomes current when
	 * onTabSwitch runs on it.
	 */
	private class ShopCallbackImpl implements ShopCallback {
		private final RootStage rootStage;
		private final ShopTabModel tabModel;
		private final FarmScene farmScene;

		public ShopCallbackImpl(RootStage rootStage, ShopTabModel tabModel, FarmScene farmScene) {
			this.rootStage = rootStage;
			this.tabModel = tabModel;
			this.farmScene = farmScene;
		}

		@Override
		public void onTabSwitch(ShopTab clicked) {
			// Order matters: the old tab's scroll X is saved before the model changes, and the old
			// pane is read before scroll is overwritten.
			final ShopTab current = tabs.get(model.getCurrentTab().type.index);
			if (popup != null) {
				popup.closeRightNow();
			}
			current.unselect();
			rootStage.gameData.sessionData.shopScroll.put(current.model.type.index, scroll.getScrollX());
			model.setCurrentTab(tabModel);
			clicked.select();
			for (ShopItem item : clicked.items) {
				item.refresh();
			}
			if (arrows != null) {
				arrows[0].remove();
				arrows[1].remove();
			}
			final Group group = scroll.getParent();
			final ScrollPaneH before = scroll;
			scroll = clicked.getScroll();
			// Inserting the new pane just before the old one keeps it at the same depth, so the
			// title, texts and tab buttons added after it still draw on top.
			group.addActorBefore(before, scroll);
			before.remove();
			PositionUtil.setAnchor(scroll, Align.center, 0, 0);
			addArrowsIfNecessaryTab(group);

			title.setText(tabModel.title, 23, 0, Color.WHITE, -1);

			refreshButtonsVisible();

			{ // タブにアイテムがないときに表示させるテキストを表示させる
				EmptyTextCheck(clicked);
			}
		}

		/*
		 * 「決定」「元に戻す」ボタン
		 */
		@Override
		public void onDeployNewDeco(ShopItem item) {
			deployNewDeco(item);
		}

		@Override
		public void onClickInfoIcon(ShopItem item) {
			showItemInfo(item);
		}

		/*
		 * 収納デコを配置するボタン
		 */
		@Override
		public void onDeployFromStorage(ShopItem item) {
			deployFromStorage(item);
		}

		/*
		 * 所持数が足りない
		 */
		@Override
		public void onClickShort(final ShopItem item) {
			// The shortfall is price minus what the player holds, for example price 300 and 120
			// held gives 180.
			final int diffPrice = item.model.shop.price - item.model.status.getPossession(rootStage.gameData);
			// Shell, egg and golden egg shortages open purchase dialogs that retry the item once
			// paid. Any other currency shows a plain ShortDialog with the currency icon and the
			// shortfall.
			switch (item.model.status) {
			case shell: {
				ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
				ShortShellDialog dialog = new ShortShellDialog(rootStage, farmScene, diffPrice, cause) {

					@Override
					protected void afterPaid() {
						super.afterPaid();
						useAnimation = false;
						ShopCallbackImpl.this.afterPaid(item);
					}
				};
				dialog.showScene(ShopScene.this);
				break;
			}
			case egg: {
				ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
				ShortEggDialog dialog = new ShortEggDialog(rootStage, farmScene, ShortEggDialog.EggType.EGG, diffPrice, cause) {

					@Override
					protected void afterPaid() {
						super.afterPaid();
						useAnimation = false;
						ShopCallbackImpl.this.afterPaid(item);
					}
				};
				dialog.showScene(ShopScene.this);
				break;
			}
			case goldenEgg: {
				ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
				ShortEggDialog dialog = new ShortEggDialog(rootStage, farmScene, ShortEggDialog.EggType.GOLDEN_EGG, diffPrice, cause) {

					@Override
					protected void afterPaid() {
						super.afterPaid();
						useAnimation = false;
						ShopCallbackImpl.this.afterPaid(item);
					}
				};
				dialog.showScene(ShopScene.this);
				break;
			}
			default: {
				LocalizeHolder l = LocalizeHolder.INSTANCE;
				String message = l.getText("sh_text1", "");
				ObjectMap<TextureAtlas.AtlasRegion, Integer> subMessageMap = new ObjectMap<>();
				TextureAtlas.AtlasRegion region = item.model.status.getIconRegion(rootStage.assetManager);
				subMessageMap.put(region, diffPrice);
				ShortDialog dialog = new ShortDialog(rootStage, farmScene, message, "", subMessageMap) {

					@Override
					public void onCloseAnimation() {
						useAnimation = false;
					}

					@Override
					protected boolean canPay() {
						return true;
					}
				};
				dialog.showScene(ShopScene.this);
				break;
			}
			}
		}

		/**
		 * Refreshes every item in the tab the item belongs to, so prices and states reflect the
		 * new balance. After 0.1 seconds it replays the item's click through its status with this
		 * callback, letting the purchase go on.
		 */
		private void afterPaid(final ShopItem item) {
			ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.shop.tab_number);
			final ShopTab tab = tabs.get(tabType.index);
			for (ShopItem it : tab.items) {
				it.refresh();
			}
			item.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

				@Override
				public void run() {
					item.model.status.onClicked(rootStage.gameData, item, ShopCallbackImpl.this);
				}
			})));
		}

		/*
		 * ルビーが足りない
		 */
		@Override
		public void onClickRubyShort(final ShopItem item) {
			final int diffPrice = item.model.shop.price - item.model.status.getPossession(rootStage.gameData);
			// Unlike the other shortages, closing the ruby dialog only refreshes the item's tab;
			// the item's click is not replayed.
			ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, diffPrice) {

				@Override
				public void closeScene() {
					super.closeScene();
					ShopTabModel.TabType tabType = ShopTabModel.TabType.findByTabNumber(item.model.shop.tab_number);
					final ShopTab tab = tabs.get(tabType.index);
					for (ShopItem it : tab.items) {
						it.refresh();
					}
				}
			};
			dialog.showScene(ShopScene.this);
		}

		/*
		 * 未開放アイテムをクリックした場合
		 */
		@Override
		public void onClickLocked(ShopItem item) {
			LocalizeHolder l = LocalizeHolder.INSTANCE;
			final String text = l.getText("sh_text4", "");
			showMiniPopup(item, text);
		}

		/*
		 * 売り切れ商品をクリックした場合の表示
		 */
		@Override
		public void onClickSoldOut(ShopItem item) {
			LocalizeHolder l = LocalizeHolder.INSTANCE;
			String text = l.getText("sh_text5", "");
			showMiniPopup(item, text);
		}

		@Override
		public void onClickButtonForShowingMessageOnBalloon(ShopItem item, String text) {
			showItemInfo(item, text);
		}
	}

	/**
	 * Remembers the item the balloon is attached to, so the next showItemInfo can restore that
	 * item's info icon.
	 */
	private static class ShopItemInfoWindow extends ShopInfoWindow {
		private ShopItem currentItem;

		public ShopItemInfoWindow(RootStage rootStage, Runnable onClickClose) {
			super(rootStage, onClickClose);
		}

		public ShopItem getCurrentShopItem() {
			return currentItem;
		}

		public void setCurrentShopItem(ShopItem item) {
			this.currentItem = item;
		}
	}

	/**
	 * Only the build, manmade, nature, fence and storage tabs can show an empty message. Storage
	 * checks its storage content and uses its own text; the other four check items.size. Every
	 * other tab hides both labels.
	 */
	private void EmptyTextCheck(ShopTab tab) {
		if (tab.model.type == ShopTabModel.TabType.build || tab.model.type == ShopTabModel.TabType.manmade
				|| tab.model.type == ShopTabModel.TabType.nature || tab.model.type == ShopTabModel.TabType.fence
				|| tab.model.type == ShopTabModel.TabType.storage) {
			if (tab.model.type == ShopTabModel.TabType.storage) {
				//収納
				if (tab.storageTabContent.getShopItemSize() == 0) {
					emptyTextStorage.setVisible(true);
					emptyText.setVisible(false);
				} else {
					emptyTextStorage.setVisible(false);
					emptyText.setVisible(false);
				}
			} else {
				// 他のタブ
				if (tab.items.size == 0) {
					emptyText.setVisible(true);
					emptyTextStorage.setVisible(false);
				} else {
					emptyTextStorage.setVisible(false);
					emptyText.setVisible(false);
				}
			}
		} else {
			emptyTextStorage.setVisible(false);
			emptyText.setVisible(false);
		}
	}

}
