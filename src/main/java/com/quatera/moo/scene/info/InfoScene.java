/*
 * Builds the inbox screen: a scrollable list of reward rows, a bulk-receive button, a sort
 * control, a history button and a close button. InfoManager.createInfoList fills
 * listTargetInfoDatas. updateRewards copies that list into sortedShownInfoDatas, sorts it, builds
 * one InfoModelAdapter row per entry, and reveals the rows one frame apart after a short delay.
 * Each row's check change calls refreshForCheckBox, which counts checked rows against a cap of
 * 100. sortList keeps checked entries across a rebuild, and update refetches the data. While story
 * 16 is below 100 progress, opening may start it as a tutorial, and back is ignored.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.info.layout.InfoDataSortTypeComponent;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;

public class InfoScene extends SceneObject {
	private static final float SCROLL_WIDTH = 928;
	/**
	 * 100 units shorter than the game height.
	 */
	private static final float SCROLL_HEIGHT = RootStage.GAME_HEIGHT - 100;

	/**
	 * Content actor inside the scroll; its height is set from the row count in updateRewards, and
	 * the rows become its children.
	 */
	private AbstractComponent infoDatasList;
	private ScrollPaneV scroll;
	/**
	 * Non-null only while the empty-list message is on screen; addTextForNoReceivableItemsIfNeeded
	 * removes it and may recreate it.
	 */
	private TextObject noItemsText;

	private MultipleReceiveButton multipleReceiveButton;

	/** 一括受け取りできない報酬タイプのキャッシュ */
	private IntSet notReceivableTypes;

	private InfoDataSortTypeComponent sortComponent;
	/**
	 * Package-private current ordering; it is passed to the sort component when that is built, so
	 * both start on NORMAL.
	 */
	InfoDataSortTypeComponent.InfoDataSortType sortType = InfoDataSortTypeComponent.InfoDataSortType.NORMAL;

	/**
	 * Rows from the latest updateRewards, in sorted order; rebuilt, not updated, on each call.
	 */
	public final Array<InfoModelAdapter> infoDataComponents = new Array<>();

	public final FarmScene farmScene;

	/**
	 * リストで表示されるオブジェクトを格納するためのリスト
	 */
	private final Array<InfoData> listTargetInfoDatas;
	/** ソートされたinfoDatasを格納します */
	private final Array<InfoData> sortedShownInfoDatas;

	/**
	 * Only allocates the lists and requests the INFO atlas; the UI is built later in init.
	 */
	public InfoScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.listTargetInfoDatas = new Array<>();
		this.sortedShownInfoDatas = new Array<>();
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
	}

	@Override
	protected void init(Group group) {
		InfoManager.checkUserInboxCheckState(rootStage.gameData);

		fill.setTouchable(Touchable.disabled);
		// Blocks until queued assets, including the atlas requested in the constructor, are
		// loaded, so the atlas lookups below find their regions.
		rootStage.assetManager.finishLoading();

		{
			TextObject textObject = new TextObject(rootStage, 256, 64);
			autoDisposables.add(textObject);
			textObject.setFont(1);
			textObject.setText(localizedText("pt_inbox"), 31, 0, Color.WHITE, -1);
			group.addActor(textObject);
			PositionUtil.setAnchor(textObject, Align.top, -5f, -10f);
		}
		// initRewards must run before the empty-text check and the bulk button, since both read
		// listTargetInfoDatas.
		initRewards();
		addTextForNoReceivableItemsIfNeeded();

		{
			multipleReceiveButton = new MultipleReceiveButton(rootStage, this);
			group.addActor(multipleReceiveButton);
			autoDisposables.add(multipleReceiveButton);
			PositionUtil.setAnchor(multipleReceiveButton, Align.bottomLeft, 746, 10);
			// Hidden when nothing in the list can be bulk-received; see canReceiveMultipleItems.
			updateMultipleReceiveButton();
		}

		{
			CommonSmallButton commonSmallButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					InfoScene.this.showInboxHistoryScene();
				}
			};
			group.addActor(commonSmallButton);
			commonSmallButton.setScale(commonSmallButton.getScaleX() * 0.8f);
			autoDisposables.add(commonSmallButton);

			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage sentImage = new AtlasImage(atlas.findRegion("common_icon_base8")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the sprite so the icon lies on top of it.
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2.0f, -1.0f);
					super.draw(batch, parentAlpha);
				}
			};
			commonSmallButton.imageGroup.addActor(sentImage);
			sentImage.setScale(sentImage.getScaleX() * 0.73f);
			PositionUtil.setCenter(sentImage, 0, 3);
			TextObject noTextObject = new TextObject(rootStage, 256, 64);
			commonSmallButton.imageGroup.addActor(noTextObject);
			noTextObject.setFont(1);
			noTextObject.setColor(Color.BLACK);
			noTextObject.setText(LocalizeHolder.INSTANCE.getText("in_text20"), 25, 0, 150);
			PositionUtil.setCenter(noTextObject, 0, 0);

			PositionUtil.setAnchor(commonSmallButton, Align.bottomRight, -290, 10);
		}

		{
			sortComponent = new InfoDataSortTypeComponent(rootStage, sortType) {
				@Override
				public void onChangeSortType(final InfoDataSortTypeComponent.InfoDataSortType sortType) {
					InfoScene.this.sortList(sortType);
				}
			};
			group.addActor(sortComponent);
			sortComponent.hideBackground();
			autoDisposables.add(sortComponent);
			PositionUtil.setAnchor(sortComponent, Align.topRight, -160, -15);
		}

		{
			CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					InfoScene.this.closeScene();
				}
			};
			group.addActor(closeButton);
			closeButton.setScale(0.4f);
			// Moves the button inward by the PositionUtil.IPhoneX corner offsets on both axes.
			PositionUtil.setAnchor(closeButton, Align.topRight, -3f - PositionUtil.IPhoneX.getCornerOffsetX(), -3f - PositionUtil.IPhoneX.getCornerOffsetY());
			autoDisposables.add(closeButton);
		}

		// Rows are built only after every control exists, because refreshForCheckBox uses
		// multipleReceiveButton.
		updateRewards();
		refreshForCheckBox();

		if (shouldStartTutorial()) {
			startTutorial();
		}
	}

	private void initRewards() {
		// Appends; init starts from an empty list, and update clears it before refilling.
		listTargetInfoDatas.addAll(InfoManager.createInfoList(rootStage.gameData));

		infoDatasList = new AbstractComponent() {
			@Override
			public void init() {
			}
		};
		scroll = new ScrollPaneV(rootStage, infoDatasList);
		contentLayer.addActor(scroll);
		scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
		PositionUtil.setCenter(scroll, 0f, -40);
	}

	/** ソートを行う。 */
	private void resetSortedInfoDataArray() {
		// Sorts a copy, so listTargetInfoDatas keeps the order createInfoList gave.
		sortedShownInfoDatas.clear();
		sortedShownInfoDatas.addAll(listTargetInfoDatas);
		sortedShownInfoDatas.sort(sortType.comparator);
		// The reverse flag flips the order after the comparator has run.
		if (sortType.reverse) {
			sortedShownInfoDatas.reverse();
		}
	}

	private void addTextForNoReceivableItemsIfNeeded() {
		// Removing any earlier message first keeps repeated calls from update from stacking two
		// messages.
		if (noItemsText != null) {
			noItemsText.remove();
			noItemsText.dispose();
			autoDisposables.removeValue(noItemsText, true);
			noItemsText = null;
		}
		if (listTargetInfoDatas.size == 0) {
			TextObject textObject = new TextObject(rootStage, 1024, 128);
			textObject.setColor(Color.WHITE);
			textObject.setFont(1);
			textObject.setText(LocalizeHolder.INSTANCE.getText("in_text22"), 30, 0, 1024);
			contentLayer.addActor(textObject);
			autoDisposables.add(textObject);
			noItemsText = textObject;
			PositionUtil.setCenter(textObject, 0, 0);
		}
	}

	private void updateRewards() {
		// Old rows are detached, disposed and dropped from autoDisposables before new ones are
		// made.
		for (InfoModelAdapter item : infoDataComponents) {
			item.remove();
			item.dispose();
			autoDisposables.removeValue(item, true);
		}

		infoDataComponents.clear();
		resetSortedInfoDataArray();

		// 行の高さ77、最後の余白5を差し引く
		float infoSize = this.sortedShownInfoDatas.size == 0 ?
				0 : (this.sortedShownInfoDatas.size + 1) * 77f - 5f;
		// Example: 3 entries give (3 + 1) * 77 - 5 = 303 units of height at width 896; an empty
		// list gives 0.
		infoDatasList.setSize(880 + 16, infoSize);

		// clearActions cancels a reveal sequence still pending from an earlier rebuild, so its
		// rows are not attached after the new ones.
		scroll.clearChildren();
		scroll.clearActions();
		scroll.setActor(infoDatasList);
		infoDatasList.clearChildren();

		// Ordered array sized for one reveal action per row.
		final Array<Action> list = Array.of(true, sortedShownInfoDatas.size, Action.class);
		for (int i = 0; i < sortedShownInfoDatas.size; i++) {
			final InfoData data = sortedShownInfoDatas.get(i);
			final InfoModelAdapter row = new InfoModelAdapter(rootStage, this, data) {
				@Override
				protected void changedCheckState() {
					// Every check change recounts all rows and updates the button and gray-out.
					super.changedCheckState();
					InfoScene.this.refreshForCheckBox();
				}
			};
			infoDataComponents.add(row);
			autoDisposables.add(row);

			// Each row sits 77 units below the previous one from the top: row 0 at y 0, row 2 at
			// -154.
			final float y = -i * 77f;
			// Each action waits 1/60 s; run in sequence, row i appears about (i + 1)/60 s after
			// the sequence starts.
			list.add(Actions.delay(1f / 60f, Actions.run(new Runnable() {
				@Override
				public void run() {
					infoDatasList.addActor(row);
					PositionUtil.setAnchor(row, Align.topLeft, 0f, y);
				}
			})));
		}
		// The reveal starts a quarter second later; until then the rows are in infoDataComponents
		// but not on screen.
		scroll.addAction(Actions.delay(1f / 4f, Actions.run(new Runnable() {
			@Override
			public void run() {
				scroll.addAction(Actions.sequence(list.toArray()));
			}
		})));
	}

	/**
	 * Counts checked rows and passes the count and the cap of 100 to the bulk button.
	 */
	void refreshForCheckBox() {
		int receivable = 0;
		for (InfoModelAdapter component : infoDataComponents) {
			if (component.isChecked()) {
				receivable++;
			}
		}
		this.multipleReceiveButton.updateCurrentCheckState(receivable, 100);
		LocalizeHolder.INSTANCE.getText(
				"in_text19",
				receivable + "/100"
		);

		// Example: with 100 rows checked, every unchecked row is grayed out; at 99, none are.
		boolean completed = receivable >= 100;
		for (InfoModelAdapter component : infoDataComponents) {
			component.setGrayOut(completed && !component.isChecked());
		}
	}

	private void updateMultipleReceiveButton() {
		multipleReceiveButton.setVisible(canReceiveMultipleItems());
	}

	/** 一括受け取りできない報酬タイプを返却。初回のみ生成してキャッシュする */
	public IntSet getNotReceivableTypes() {
		// Built on the first call and then cached, so tutorial states are read only once; a
		// tutorial finished later is not reflected while this instance lives.
		if (notReceivableTypes == null) {
			IntSet result = new IntSet(4);
			if (!HomeDataManager.isFinishHomeTutorial(rootStage.gameData)) {
				result.add(InfoData.RewardType.HOME_DECO);
				result.add(InfoData.RewardType.HOME_BG_DECO);
			}
			if (!SquareDecoManager.isFinishedExpansionTutorial(rootStage.gameData)) {
				result.add(InfoData.RewardType.SQUARE_DECO);
			}
			notReceivableTypes = result;
		}
		return notReceivableTypes;
	}

	/**
	 * @return 一括受け取りのチェックを設定出来るかどうか
	 */
	private boolean canReceiveMultipleItems() {
		// Empty list gives false; no blocked types gives true; otherwise true when any entry's
		// type is outside the set. Example: only SQUARE_DECO entries while the expansion tutorial
		// is unfinished gives false.
		if (listTargetInfoDatas.size <= 0) {
			// インフォが空っぽだった・・・
			return false;
		}

		final IntSet notReceivableTypes = getNotReceivableTypes();
		if (notReceivableTypes.size == 0) {
			// 一括受取不可のタイプが一つもなかった
			return true;
		}
		for (InfoData infoData : listTargetInfoDatas) {
			if (!notReceivableTypes.contains(infoData.rewardType)) {
				// 受け取り不可じゃないタイプのものが出てきた・・・
				return true;
			}
		}
		return false;
	}

	public RootStage getRootStage() {
		return this.rootStage;
	}

	/**
	 * Returns the live array, which each updateRewards clears and refills.
	 */
	public Array<InfoData> getShownInfoDatas() {
		return this.sortedShownInfoDatas;
	}

	private String localizedText(String key) {
		return LocalizeHolder.INSTANCE.getText(key);
	}

	/**
	 * Releases the INFO atlas; when the farm's home icon layer exists, asks the home scene to
	 * check its tutorial.
	 */
	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
		if (farmScene.iconLayer.homeIconLayer != null) {
			farmScene.homeScene.checkTutorial();
		}
	}

	/**
	 * False while another story is active, so two scripts do not run together; otherwise true
	 * while story 16 is below 100.
	 */
	private boolean shouldStartTutorial() {
		if (farmScene.storyManager.isActive()) {
			return false;
		}

		boolean result = UserDataManager.getStoryProgress(rootStage.gameData, 16) < 100;
		if (result) {
			return true;
		}
		return false;
	}

	private void startTutorial() {
		// fadeIn is overridden to run its callback at once, with no fade.
		StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene) {
			@Override
			public void fadeIn(Runnable runnable) {
				runnable.run();
			}
		};

		farmScene.contentLayer.addActor(storyTalkLayer);

		// Both onComplete and onProgram set story 16 to 100, which ends the tutorial check and
		// lets onBack work again; onProgram also moves the story on.
		farmScene.storyManager.start(storyTalkLayer, 16, new StoryManager.ScriptListener() {
			@Override
			public void onComplete() {
				Logger.debug("story onComplete");
				UserDataManager.setStoryProgress(rootStage.gameData, 16, 100);
			}

			@Override
			public void onProgram(StoryScript storyScript) {
				UserDataManager.setStoryProgress(rootStage.gameData, 16, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void init() {
				Logger.debug("story init");
			}
		});
	}

	@Override
	protected void onBack() {
		// Back is ignored while the loading layer shows and while story 16 is below 100.
		if (rootStage.loadingLayer.isVisible()) {
			return;
		}

		if (UserDataManager.getStoryProgress(rootStage.gameData, 16) < 100) {
			return;
		}

		super.onBack();
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// After closing, refreshes the shop, home storage and menu badges on the farm scene.
		farmScene.iconLayer.showShopBadge();
		farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));
		farmScene.iconLayer.refreshMenuBadge();
	}

	/**
	 * Refetches entries from gameData and rebuilds. The list is refilled before updateRewards, and
	 * button visibility and check counts come after, since they read the new list and rows.
	 */
	public void update() {
		infoDatasList.clearChildren();
		listTargetInfoDatas.clear();
		listTargetInfoDatas.addAll(InfoManager.createInfoList(rootStage.gameData));
		updateRewards();
		updateMultipleReceiveButton();
		refreshForCheckBox();

		addTextForNoReceivableItemsIfNeeded();
	}

	public void sortList(InfoDataSortTypeComponent.InfoDataSortType sortType) {
		// Choosing the current type again returns early, leaving rows and checks as they are.
		if (this.sortType == sortType) {
			return;
		}

		this.sortType = sortType;
		// Jumps back to the top so the new order is seen from its first row.
		scroll.setScrollPercentY(0);
		scroll.updateVisualScroll();

		// 以前のチェック状態を保持しておく
		Array<InfoData> checkedInfoDatas = new Array<>();
		// Checked entries are collected before updateRewards discards the rows that hold the check
		// state.
		for (InfoModelAdapter component : infoDataComponents) {
			if (component.isChecked()) {
				checkedInfoDatas.add(component.infoData);
			}
		}

		updateRewards();

		// ソートを行い、以前チェックが入っていたものは再度チェック状態を入れる
		for (InfoModelAdapter component : infoDataComponents) {
			// Rows match by identity, since rebuilt rows reuse the same InfoData objects, or, for
			// SERVER entries, by equal id.
			for (InfoData checked : checkedInfoDatas) {
				// type 5 はIDが同じなら同一とみなす
				boolean isSameData = (component.infoData == checked ||
						(component.infoData.type == InfoData.Type.SERVER && component.infoData.id.equals(checked.id)));
				if (isSameData) {
					component.setDefaultCheckState(true);
				}
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
	void showInboxHistoryScene() {
		// With no coupon details the history opens at once; otherwise save data is sent first
		// behind a wait overlay.
		if (rootStage.gameData.sessionData.couponDetails.size == 0) {
			startToShowInboxHistoryScene();
		} else {
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
			rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
				@Override
				public void onSuccess() {
					// The save callback hands its UI work to the game thread through
					// runGameThread.
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									startToShowInboxHistoryScene();
								}
							});
						}
					});
				}

				@Override
				public void onFailure(int errorCode) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									// On failure a network error dialog is shown, and disposing
									// that dialog closes the inbox too.
									new NetworkErrorDialog(rootStage) {
										@Override
										public void dispose() {
											super.dispose();
											InfoScene.this.closeScene();
										}
									}.showScene(InfoScene.this);
								}
							});
						}
					});
				}
			});
		}
	}

	void startToShowInboxHistoryScene() {
		// Touch is off while the content fades; it is turned back on only after the history scene
		// is disposed and the content has faded in again.
		contentLayer.setTouchable(Touchable.disabled);
		contentLayer.addAction(
				Actions.sequence(
						Actions.fadeOut(0.1f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								SceneObject scene = new InboxReceiveHistoryScene(rootStage) {
									@Override
									protected void dispose() {
										super.dispose();
										InfoScene.this.contentLayer.addAction(
												Actions.sequence(
														Actions.fadeIn(0.1f),
														Actions.run(new Runnable() {
															@Override
															public void run() {
																InfoScene.this.contentLayer.setTouchable(Touchable.enabled);
															}
														})
												)
										);
									}
								};
								// Scene animation is off because the fade above already handles
								// the transition.
								scene.useAnimation = false;
								scene.showScene(InfoScene.this);
							}
						})
				)
		);
	}


}
