/*
 * Builds the event window. It hides the farm buttons and status, loads the event atlas, draws two
 * framed windows with shadows, shrinks itself if it is too tall, and then shows a loading layer
 * while the model fetches data. On success it builds tabs chosen by the event status, plus a close
 * button; on failure it closes itself and queues a network error dialog. The tabs get onShowScene
 * once both the data and the show animation are done, whichever finishes last. dispose restores
 * the farm UI and unloads the atlas.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.grokeevent.tab.InfoTabContent;
import com.quatera.moo.scene.grokeevent.tab.MainTabContent;
import com.quatera.moo.scene.grokeevent.tab.RankingListTabContent;
import com.quatera.moo.scene.grokeevent.tab.RewardsTabContent;

/**
 * やさしき集会のウィンドウ。イベントのステータスでタブの組み合わせが決まる。
 * The data the tabs read (own rank, rankers, top image) is fetched before the tabs are built.
 */
public class GrokeEventScene extends SceneObject {

	public final FarmScene farmScene;
	public final GrokeEventModel eventModel;

	/**
	 * This stays null until the data has been fetched. onShowAnimationComplete and
	 * refreshFollowStatus check for null before using it.
	 */
	private TabButton[] tabButtons;
	private final Group tabButtonGroup = new Group();
	/**
	 * Set when the show animation finishes, so that initTabs knows whether it must notify the tabs
	 * itself.
	 */
	private boolean shown;

	public GrokeEventScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.eventModel = new GrokeEventModel(rootStage.gameData);
	}

	@Override
	protected void init(final Group root) {
		// Opening the scene answers the request to show it.
		rootStage.gameData.sessionData.shouldShowGrokeEvent = false;
		// The farm buttons and status are hidden for as long as the scene is open; dispose shows
		// them again.
		farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
		// Blocks until the atlas is loaded, so the get calls below find it.
		rootStage.assetManager.finishLoading();

		tabButtonGroup.setSize(root.getWidth(), root.getHeight());
		// The tab group is added before the windows, so the tab buttons draw behind the frames.
		root.addActor(tabButtonGroup);

		TextureAtlas saleAtlas = rootStage.assetManager.get("image/sale_window.txt", TextureAtlas.class);
		AtlasImage window = new AtlasImage(saleAtlas.findRegion("sale_window"));
		AtlasImage shadow = new AtlasImage(saleAtlas.findRegion("sale_window"));
		root.addActor(shadow);
		root.addActor(window);
		PositionUtil.setCenter(window, 0, -30);
		// Each shadow is the same frame shifted 3 right and 3 down and drawn in half-transparent
		// black.
		PositionUtil.setCenter(shadow, 3, -33);
		shadow.setColor(0, 0, 0, 0.5f);
		window.setTouchable(Touchable.enabled);

		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event_window.txt", TextureAtlas.class);
		window = new AtlasImage(eventAtlas.findRegion("event_window"));
		shadow = new AtlasImage(eventAtlas.findRegion("event_window"));
		root.addActor(shadow);
		root.addActor(window);
		PositionUtil.setCenter(window, 0, -30);
		PositionUtil.setCenter(shadow, 3, -33);
		// The event frame and its shadow are shrunk to 94% inside the sale frame.
		window.setScale(0.94f);
		shadow.setScale(0.94f);
		shadow.setColor(0, 0, 0, 0.5f);

		adjustScaleToGameHeight();

		rootStage.loadingLayer.showAndInitWaitMode();
		// The fetch callbacks hop back to the game thread before they touch any actor, and the
		// tabs are built only after the loading layer has hidden.
		eventModel.fetchNecessaryData(rootStage, new GrokeEventModel.GrokeDataFetchCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								initTabs(root);
							}
						});
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								closeScene();
								new NetworkErrorDialog(rootStage).showQueue();
							}
						});
					}
				});
			}
		});
	}

	private void initTabs(Group root) {
		// Each event status selects its tab set, and the first tab in the set opens selected.
		switch (eventModel.getEventStatus()) {
			case EVENT:
				tabButtons = new TabButton[]{
						newTabButton(new MainTabContent(this)),
						newTabButton(new RankingListTabContent(this)),
						newTabButton(new RewardsTabContent(this))
				};
				break;
			case TOTALING:
				tabButtons = new TabButton[]{
						newTabButton(new MainTabContent(this)),
						newTabButton(new RewardsTabContent(this))
				};
				break;
			case RESULT:
				tabButtons = new TabButton[]{
						newTabButton(new RankingListTabContent(this)),
						newTabButton(new RewardsTabContent(this))
				};
				break;
			case INFO:
			case NONE:
			default:
				tabButtons = new TabButton[]{
						newTabButton(new InfoTabContent(this))
				};
				// With only the info tab, its button is hidden.
				tabButtons[0].setVisible(false);
				break;
		}

		for (TabButton button : tabButtons) {
			AbstractTabContent content = button.getTabContent();
			// All tab contents are added and centred at the same spot.
			root.addActor(content);
			PositionUtil.setCenter(content, 0, -30);
		}

		int i = 0;
		for (TabButton button : tabButtons) {
			autoDisposables.add(button);
			tabButtonGroup.addActor(button);
			// Buttons are 170 apart, starting 310 left of centre: -310, -140, 30.
			PositionUtil.setCenter(button, 170 * i - 310, 220);
			i++;
		}
		selectTab(tabButtons[0]);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				GrokeEventScene.this.closeScene();
			}
		};
		root.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setCenter(closeButton, 390, 200);

		// The data can arrive after the show animation; the tabs are told once both are done.
		if (shown) {
			notifyShowScene();
		}
	}

	private TabButton newTabButton(AbstractTabContent content) {
		return new TabButton(rootStage, content) {
			@Override
			public void onClick() {
				// Tapping the tab that is already selected does nothing.
				if (isSelected()) {
					return;
				}
				selectTab(this);
			}
		};
	}

	private void adjustScaleToGameHeight() {
		// The scene's 500-unit height, times its parents' scale, is compared with the game height
		// less 70. For example, 600 against 530 gives a scale of about 0.883.
		float totalHeight = calcParentTotalScale() * 500;
		float adjustHeight = RootStage.GAME_HEIGHT - 70;
		if (totalHeight > adjustHeight) {
			float s = adjustHeight / totalHeight;
			setScale(s);
			setOrigin(Align.center);
			fill.clearListeners();
			Logger.debug("ワイド画面のためにやさしき集会シーンのスケール調整 scale = " + s);
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		shown = true;
		if (tabButtons != null) {
			notifyShowScene();
		}
	}

	private void notifyShowScene() {
		for (TabButton button : tabButtons) {
			button.getTabContent().onShowScene();
		}
	}

	@Override
	protected void onBack() {
		// The back action is ignored while the block layer is visible.
		if (rootStage.blockLayer.isVisible()) {
			return;
		}
		super.onBack();
	}

	@Override
	protected void dispose() {
		farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
	}

	public void selectTab(TabButton target) {
		int i = 0;
		for (TabButton button : tabButtons) {
			boolean select = (button == target);
			button.setSelected(select);
			// The selected button sits 10 higher than the others.
			PositionUtil.setCenter(button, 170 * i - 310, 220 + (select ? 10.0F : 0));
			i++;
		}
	}

	public void refreshFollowStatus() {
		// Before the data arrives there are no tabs to refresh.
		if (tabButtons == null) {
			return;
		}
		for (TabButton button : tabButtons) {
			button.getTabContent().refreshFollowStatus();
		}
	}
}
