/*
 * Shows the home storage popup: a background, a row of tabs with one horizontal decoration scroll
 * for the selected tab, side arrows, an optional recycle button and a close button. The
 * constructor builds a tab view from each tab model. init lays out the scene, and a tab click
 * swaps the scroll, arrows and title through HomeStorageTabCallbackImpl. Each tab's scroll offset
 * is saved into session data on a tab switch and on close. While the home story runs, the close
 * button is omitted, back presses are ignored and the story is advanced.
 */
package com.quatera.moo.scene.home_storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;
import com.quatera.moo.scene.home_storage.layout.HomeStorageTab;
import com.quatera.moo.scene.home_storage.model.HomeStorageModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;

import java.util.Iterator;

public class HomeStorageScene extends SceneObject {
	private CommonSmallButton recycleButton;
	private final HomeStorageModel model;
	/**
	 * Keyed by the tab type index, which also sets each tab's slot along the bottom.
	 */
	private final IntMap<HomeStorageTab> tabs = new IntMap<>(5);
	private TextObject title = null;
	public final HomeScene homeScene;
	private AtlasImage[] arrows;
	/**
	 * Holds the single info popup; it is moved between decorations rather than recreated.
	 */
	private InfoWindow infoWindow = null;
	private ScrollPaneH decoScroll;

	public HomeStorageScene(RootStage rootStage, HomeScene homeScene) {
		super(rootStage);
		this.homeScene = homeScene;
		// The atlas loaded here is unloaded in dispose.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_STORAGE);
		this.model = new HomeStorageModel(rootStage, homeScene.currentRoom, this);
		Iterator<IntMap.Entry<HomeStorageTabModel>> it = this.model.tabs.iterator();
		while (it.hasNext()) {
			HomeStorageTabModel tabModel = it.next().value;
			HomeStorageTabCallback callback = new HomeStorageTabCallbackImpl(rootStage, tabModel);
			HomeStorageTab homeStorageTab = new HomeStorageTab(rootStage, homeScene, tabModel, callback);
			this.autoDisposables.add(homeStorageTab);
			// Shrinks each tab to two thirds of its current scale; the layout in init multiplies
			// by this scale.
			homeStorageTab.setScale(homeStorageTab.getScaleX() * 0.66f);
			this.tabs.put(homeStorageTab.model.type.index, homeStorageTab);
		}
	}

	@Override
	protected void init(Group parent) {
		// Finishes all queued loads, including the atlas requested in the constructor, before the
		// assetManager.get calls below.
		this.rootStage.assetManager.finishLoading();
		initBg(parent);
		this.title = new TextObject(this.rootStage, 512, 32);
		this.title.setFont(1);
		setTitleText();
		parent.addActor(this.title);
		PositionUtil.setAnchor(this.title, Align.top, 110.0f, -20.0f);
		this.autoDisposables.add(this.title);
		int tabSize = this.tabs.size;
		Iterator<IntMap.Entry<HomeStorageTab>> it = this.tabs.iterator();
		while (it.hasNext()) {
			HomeStorageTab tab = it.next().value;
			parent.addActor(tab);
			int index = tab.model.type.index;
			// Centres the row on the screen using a step of (width + 15) * scale. With 4 tabs,
			// index 0 sits 1.5 steps left of centre. With 5 tabs, index 0 sits 2 steps left and
			// index 2 sits at the centre.
			if (tabSize % 2 == 0) {
				PositionUtil.setAnchor(tab, Align.bottom, (index - (tabSize / 2) + 0.5f) * (tab.getWidth() + 15.0f) * tab.getScaleX(), 7.0f);
			} else {
				PositionUtil.setAnchor(tab, Align.bottom, (index - (tabSize / 2)) * (tab.getWidth() + 15.0f) * tab.getScaleX(), 7.0f);
			}
		}
		HomeStorageTab currentTab = this.tabs.get(this.model.getCurrentTab().type.index);
		// The scroll belongs to the tab view; the scene only attaches the current one, and
		// addArrows reads its arrows, so it must be assigned first.
		this.decoScroll = currentTab.getDecoScroll();
		parent.addActor(this.decoScroll);
		PositionUtil.setAnchor(this.decoScroll, Align.bottom, 0.0f, 100.0f);
		currentTab.select();
		addArrows(parent);
		// The recycle button appears only after the recycle tutorial is finished.
		if (!RecycleDataManager.hasNotFinishedRecycleTutorial(this.rootStage.gameData)) {
			this.recycleButton = new CommonSmallButton(this.rootStage) {
				@Override
				public void init() {
					super.init();
					TextureAtlas atlas = HomeStorageScene.this.rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
					AtlasImage recycle = new AtlasImage(atlas.findRegion("shop_icon_recycle")) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2.0f, -3.0f);
							super.draw(batch, parentAlpha);
						}
					};
					this.imageGroup.addActor(recycle);
					PositionUtil.setAnchor(recycle, Align.center, 0.0f, 0.0f);
				}

				@Override
				public void onClick() {
					// Clicks are ignored while either story is active.
					if (HomeStorageScene.this.homeScene.farmScene.storyManager.isActive() || HomeStorageScene.this.homeScene.storyManager.isActive()) {
						return;
					}
					// This scene closes without animation, and the purchase scene opens straight
					// on the recycle tab.
					HomeStorageScene.this.useAnimation = false;
					HomeStorageScene.this.closeScene();
					PurchaseScene recycleScene = new PurchaseScene(HomeStorageScene.this.rootStage, HomeStorageScene.this.homeScene.farmScene) {
						@Override
						protected void init(Group parent2) {
							super.init(parent2);
							showTab(PurchaseTabModel.TabType.RECYCLE);
						}

						@Override
						public void onCloseAnimation() {
							super.onCloseAnimation();
							// reopen the storage only when no other popup is queued
							if (rootStage.popupLayer.getQueueSize() == 1) {
								// Builds a fresh storage scene because this one has already been
								// closed.
								HomeStorageScene newHomeStorage = new HomeStorageScene(rootStage, HomeStorageScene.this.homeScene);
								newHomeStorage.useAnimation = false;
								newHomeStorage.showQueue();
							}
						}
					};
					recycleScene.useAnimation = false;
					recycleScene.showQueue();
				}
			};
			parent.addActor(this.recycleButton);
			this.recycleButton.setScale(0.66f);
			PositionUtil.setAnchor(this.recycleButton, Align.topRight, (-20.0f) - PositionUtil.IPhoneX.getSensorHousingOffset(), -95.0f);
		}
		this.infoWindow = new InfoWindow();
		this.autoDisposables.add(this.infoWindow);
		// Outside the story a close button is added and the method returns. During the story there
		// is no close button and the story moves to its next action instead.
		if (!homeScene.storyManager.isActive()) {
			CloseButton closeButton = new CloseButton(this.rootStage) {
				@Override
				public void onClick() {
					HomeStorageScene.this.closeScene();
				}
			};
			closeButton.setScale(closeButton.getScaleX() * 0.79f);
			parent.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, (-5.0f) - PositionUtil.IPhoneX.getCornerOffsetX(), (-5.0f) - PositionUtil.IPhoneX.getCornerOffsetY());
			return;
		}
		homeScene.storyManager.nextAction();
	}

	@Override
	protected void dispose() {
		// Tabs are already registered in autoDisposables, so this only drops the map entries.
		this.tabs.clear();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_STORAGE);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The scroll offset is saved before the badge count is refreshed with the number of new
		// decorations.
		saveScroll(this.model.getCurrentTab());
		this.homeScene.farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(this.rootStage.gameData));
		if (this.homeScene.storyManager.isActive()) {
			Integer storyProgress = this.rootStage.gameData.userData.storyProgress.get(HomeScene.HOME_TUTORIAL_STORY_ID);
			// A missing progress entry counts as 0, so the story advances only when the progress
			// value is exactly 15.
			if ((storyProgress == null ? 0 : storyProgress) == 15) {
				this.homeScene.storyManager.nextAction();
			}
		}
	}

	private void initBg(Group parent) {
		TextureAtlas atlasUi = this.rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
		Color c = ColorConstants.HOME_STORAGE_BG;
		FillRectObject bgColor = new FillRectObject(c.r, c.g, c.b, 1.0f);
		bgColor.setSize(getParent().getWidth(), getParent().getHeight());
		parent.addActor(bgColor);
		AtlasImage bgParts = new AtlasImage(this.rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background"));
		// Scales the illustration to fill the game width, drawn at 40% of its alpha.
		float scale = (RootStage.GAME_WIDTH * bgParts.getScaleX()) / bgParts.getWidth();
		Color partsColor = bgParts.getColor();
		bgParts.setColor(partsColor.r, partsColor.g, partsColor.b, partsColor.a * 0.4f);
		bgParts.setScale(scale);
		parent.addActor(bgParts);
		PositionUtil.setCenter(bgParts, 0.0f, 0.0f);
		// The top border is flipped vertically; the second, unflipped border is added at its
		// default position.
		WavyBorderObject waveTop = new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH, 79.0f);
		waveTop.setColor(0.0f, 0.0f, 0.0f, 0.2f);
		waveTop.setFlip(false, true);
		parent.addActor(waveTop);
		PositionUtil.setAnchor(waveTop, Align.top, 0.0f, 0.0f);
		parent.addActor(new WavyBorderObject(this.rootStage, RootStage.GAME_WIDTH, 79.0f));
		AtlasImage chara1 = new AtlasImage(atlasUi.findRegion("store_illust_chara1"));
		// Setting the origin to the anchored corner keeps each character pinned to its corner when
		// scaled to 70%.
		chara1.setOrigin(Align.bottomLeft);
		chara1.setScale(chara1.getScaleX() * 0.7f);
		parent.addActor(chara1);
		PositionUtil.setAnchor(chara1, Align.bottomLeft, 20.0f, 0.0f);
		AtlasImage chara2 = new AtlasImage(atlasUi.findRegion("store_illust_chara2"));
		chara2.setOrigin(Align.bottomRight);
		chara2.setScale(chara2.getScaleX() * 0.7f);
		parent.addActor(chara2);
		PositionUtil.setAnchor(chara2, Align.bottomRight, -20.0f, 0.0f);
	}

	private void setTitleText() {
		this.title.setText(this.model.getCurrentTab().title, 30.0f, 4, Color.WHITE, -1);
	}

	private void saveScroll(HomeStorageTabModel tabModel) {
		// Stores the horizontal scroll offset in session data under the tab type index.
		this.rootStage.gameData.sessionData.homeStorageScroll.put(tabModel.type.index, this.decoScroll.getScrollX());
	}

	private void addArrows(Group parent) {
		// The arrows belong to the current scroll, so they must be taken again whenever decoScroll
		// changes. They are pushed inward by the sensor-housing offset.
		this.arrows = this.decoScroll.getAtlasImageArrows();
		parent.addActor(this.arrows[0]);
		parent.addActor(this.arrows[1]);
		float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(this.arrows[0], Align.left, 8.0f + offset, 0.0f);
		PositionUtil.setAnchor(this.arrows[1], Align.right, (-8.0f) - offset, 0.0f);
	}

	/**
	 * First detaches the popup from the previous decoration and restores that decoration's info
	 * icon. Setting it to plain white also undoes the fade-out alpha. A null argument only closes
	 * the popup.
	 */
	public void showDecoInfo(HomeStorageDeco deco) {
		if (this.infoWindow.currentDeco != null) {
			this.infoWindow.remove();
			if (this.infoWindow.currentDeco.infoIcon != null) {
				this.infoWindow.currentDeco.infoIcon.setColor(Color.WHITE);
				this.infoWindow.currentDeco.infoIcon.setTouchable(Touchable.enabled);
			}
		}
		if (deco == null) {
			this.infoWindow.currentDeco = null;
			return;
		}
		this.infoWindow.currentDeco = deco;
		deco.addActor(this.infoWindow);
		PositionUtil.setCenter(this.infoWindow, 0.0f, 30.0f);
		// Hides the icon under the popup and blocks touches on it until the popup moves elsewhere.
		if (this.infoWindow.currentDeco.infoIcon != null) {
			deco.infoIcon.setTouchable(Touchable.disabled);
			deco.infoIcon.addAction(Actions.fadeOut(0.1f));
		}
	}

	/**
	 * Opens the popup as above, then replaces the description with the given text.
	 */
	public void showDecoInfo(HomeStorageDeco deco, String text) {
		showDecoInfo(deco);
		this.infoWindow.desc.setText(text, 21.0f, 0, Color.BLACK, 250);
	}

	@Override
	protected void onBack() {
		// Back is ignored while the home story is active.
		if (!this.homeScene.storyManager.isActive()) {
			super.onBack();
		}
	}

	/**
	 * A shadowed info window that shows a decoration's description; a click anywhere on it closes
	 * it.
	 */
	private class InfoWindow extends AbstractComponent {
		private HomeStorageDeco currentDeco;
		public final TextObject desc;

		public InfoWindow() {
			super();
			this.desc = new TextObject(HomeStorageScene.this.rootStage, 256, 256);
			TextureAtlas atlas = HomeStorageScene.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage window = new AtlasImage(atlas.findRegion("common_window_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 5.0f, -5.0f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(window);
			setSize(window.getWidth(), window.getHeight());
			// shrink the window on screens wider than 16:9
			float ratio = HomeStorageScene.this.rootStage.getWidth() / HomeStorageScene.this.rootStage.getHeight();
			// Above 16:9 the scale falls in a straight line by 0.2 for every 0.7222 of extra
			// aspect ratio. A ratio of 2.5 gives 0.8, and 2.1 gives about 0.911.
			window.setScale(ratio < 1.7777778f ? 1.0f : 1.0f - (((ratio - 1.7777778f) / 0.7222222f) * 0.19999999f));
			PositionUtil.setCenter(window, 0.0f, 0.0f);
			addActor(this.desc);
			PositionUtil.setCenter(this.desc, 0.0f, 25.0f);
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					HomeStorageScene.this.showDecoInfo(null);
				}
			});
		}

		@Override
		public void init() {
			this.desc.setFont(1);
			// Reads currentDeco, so it expects showDecoInfo to have set the decoration first.
			this.desc.setText(this.currentDeco.model.getPopupText(HomeStorageScene.this.rootStage.gameData.sessionData.lang), 21.0f, 0, Color.BLACK, 250);
		}

		@Override
		public void dispose() {
			this.desc.dispose();
		}
	}

	/**
	 * Handles a tab click for one tab model and swaps every part of the scene that depends on the
	 * current tab.
	 */
	public class HomeStorageTabCallbackImpl implements HomeStorageTabCallback {
		private final HomeStorageTabModel tabModel;
		private final RootStage rootStage;

		public HomeStorageTabCallbackImpl(RootStage rootStage, HomeStorageTabModel tabModel) {
			this.rootStage = rootStage;
			this.tabModel = tabModel;
		}

		@Override
		public void onTabSwitch(HomeStorageTab tab) {
			// Looks up the old tab from the model, so this must happen before setCurrentTab. Its
			// scroll offset is also saved while the model still points at it.
			HomeStorageTab currentTab = HomeStorageScene.this.tabs.get(HomeStorageScene.this.model.getCurrentTab().type.index);
			currentTab.unselect();
			HomeStorageScene.this.saveScroll(currentTab.model);
			HomeStorageScene.this.arrows[0].remove();
			HomeStorageScene.this.arrows[1].remove();
			HomeStorageScene.this.model.setCurrentTab(this.tabModel);
			tab.select();
			HomeStorageScene.this.setTitleText();
			Group parent = HomeStorageScene.this.decoScroll.getParent();
			ScrollPaneH oldScroll = HomeStorageScene.this.decoScroll;
			HomeStorageScene.this.decoScroll = tab.getDecoScroll();
			// Inserts the new scroll just before the old one and then removes the old one, so the
			// new scroll keeps the same draw order among the siblings.
			parent.addActorBefore(oldScroll, HomeStorageScene.this.decoScroll);
			oldScroll.remove();
			PositionUtil.setAnchor(HomeStorageScene.this.decoScroll, Align.bottom, 0.0f, 100.0f);
			// Arrows are added again from the new scroll, because the old arrows were removed
			// above.
			HomeStorageScene.this.addArrows(parent);
		}
	}
}
