/*
 * Shows one cargo as a popup: its slots in rows of four, a detail block for the chosen slot and,
 * for the player's own cargo, a shipment block. Slot clicks and the blocks call back into this
 * scene, which sends collect, help and shipment requests through GrokeCargoSceneModel. It then
 * refreshes slot components, adjusts farm status counters or shows dialogs from the success,
 * reject and error callbacks. Friend mode is fixed at construction and decides whether the
 * shipment block exists and whether the farm icon buttons are toggled. Clicking a slot filled by
 * another user opens that user's farm, with follow and unfollow routed through the nested
 * executor.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.grokeevent.component.ShipmentBlock;
import com.quatera.moo.scene.grokeevent.component.SlotComponent;
import com.quatera.moo.scene.grokeevent.component.SlotDetailDisplayBlock;
import com.quatera.moo.scene.grokeevent.model.GrokeCargoSceneModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

import java.text.MessageFormat;
import java.util.TimeZone;

public class GrokeCargoScene extends SceneObject {

	public final GrokeCargoSceneModel model;
	public final FarmScene farmScene;

	/**
	 * Holds every SlotComponent built by createSlotHorizontalGroup; the refresh methods search it
	 * by slot identity.
	 */
	private final Array<SlotComponent> slotComponents = new Array<SlotComponent>();

	/**
	 * Stays null in friend mode or when the cargo is null, so refreshShipmentBlock checks it
	 * first.
	 */
	private ShipmentBlock shipmentBlock;
	/**
	 * Created only when the cargo is non-null; the request methods and updateHelpCountText read it
	 * without checking.
	 */
	private SlotDetailDisplayBlock slotDetailDisplayBlock;

	/**
	 * Parent of the background, title, slot rows and blocks; its height drives
	 * adjustScaleToGameHeight.
	 */
	protected Group window;

	public GrokeCargoScene(RootStage rootStage, FarmScene farmScene) {
		// Passes the player's own boss, so the other constructor computes friend mode as false.
		this(rootStage, farmScene, GrokeEventDataManager.getMyBoss(rootStage.gameData));
	}

	public GrokeCargoScene(RootStage rootStage, FarmScene farmScene, Cargo cargo) {
		super(rootStage);
		this.farmScene = farmScene;
		// Compares by reference, so only the exact Cargo object returned by getMyBoss counts as
		// the player's own.
		boolean isFriendMode = GrokeEventDataManager.getMyBoss(rootStage.gameData) != cargo;
		this.model = new GrokeCargoSceneModel(new GrokeEventModel(rootStage.gameData), cargo, isFriendMode);
	}

	public Cargo getCargo() {
		return model.cargo;
	}

	@Override
	protected void init(Group parent) {
		if (!model.isFriendMode()) {
			// Hides the farm icon buttons for the player's own cargo only; dispose shows them
			// again under the same condition.
			farmScene.iconLayer.showButtons(false);
		}

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
		// Blocks until the atlas is loaded, because initBackground fetches it synchronously with
		// assetManager.get.
		rootStage.assetManager.finishLoading();

		initBackground();
		// With no cargo only the background and close button are built, so slotDetailDisplayBlock
		// stays null.
		if (model.cargo != null) {
			initTitleRibbonLabel();
			initSlotItems();

			initSlotItemDetailBlock();
			if (!model.isFriendMode()) {
				initShipmentBlock();
			}
		}
		initCloseButton();
		// Must run last, since it reads the window height after every child has been added.
		adjustScaleToGameHeight();
	}

	/**
	 * 背景の初期化
	 */
	private void initBackground() {
		window = new Group();
		contentLayer.addActor(window);

		TextureAtlas atlas = rootStage.assetManager.get("image/sale_window.txt", TextureAtlas.class);
		AtlasImage windowImage = new AtlasImage(atlas.findRegion("sale_window"));
		// A second copy of the same region, tinted half-transparent black and offset by (3, -3),
		// acts as a drop shadow; it is added first so it draws behind.
		AtlasImage shadowImage = new AtlasImage(atlas.findRegion("sale_window"));
		window.addActor(shadowImage);
		window.addActor(windowImage);
		window.setSize(windowImage.getWidth(), windowImage.getHeight());

		PositionUtil.setCenter(window, 0, -30);
		PositionUtil.setCenter(windowImage, 0, 0);
		PositionUtil.setCenter(shadowImage, 3, -3);
		shadowImage.setColor(0, 0, 0, 0.5f);

		// Scene2d hit detection returns this image for taps on the panel, instead of the actors
		// behind it.
		windowImage.setTouchable(Touchable.enabled);

		TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT, TextureAtlas.class);
		AtlasImage baseImage = new AtlasImage(grokeAtlas.findRegion("groke_event_base"));
		AtlasImage baseShadowImage = new AtlasImage(grokeAtlas.findRegion("groke_event_base"));
		window.addActor(baseShadowImage);
		window.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 10);
		PositionUtil.setCenter(baseShadowImage, 3, 7);
		// The literal is divided by the atlas scale constant, so the drawn size does not depend on
		// the resolution the atlas was packed at.
		float scale = 0.76766664f / TextureAtlasConstants.GROKE_EVENT_SCALE;
		baseImage.setScale(scale);
		baseShadowImage.setScale(scale);
		baseShadowImage.setColor(0, 0, 0, 0.5f);
	}

	private void initTitleRibbonLabel() {
		TextObject cargoTopLabel = new TextObject(rootStage, 512, 128);
		autoDisposables.add(cargoTopLabel);
		cargoTopLabel.setFont(1);
		cargoTopLabel.setColor(Color.BLACK);

		String description = GrokeEventDataManager.getGrokeEvent(rootStage.gameData).getDescription(rootStage.gameData.sessionData.lang);
		// The description is a MessageFormat pattern with the cargo level as argument 0. For
		// example, a pattern "Lv {0}" with lv 1000 gives "Lv 1,000", because MessageFormat groups
		// digits.
		String text = MessageFormat.format(description, model.cargo.lv);
		int[] position = cargoTopLabel.setText(text, 25, 0, 420);
		int height = position[1];
		// position[1] is read as the laid-out text height within the 420 width; anything above 30
		// is treated as wrapped and shrunk to 0.9.
		if (height > 30) {
			cargoTopLabel.setScale(0.9f);
			Logger.debug("モランイベント折り返しあり");
		}
		window.addActor(cargoTopLabel);
		PositionUtil.setCenter(cargoTopLabel, 0, 220);
	}

	private void initSlotItemDetailBlock() {
		slotDetailDisplayBlock = new SlotDetailDisplayBlock(rootStage, this);
		autoDisposables.add(slotDetailDisplayBlock);
		window.addActor(slotDetailDisplayBlock);
		slotDetailDisplayBlock.setScale(0.7625f);
		if (model.isFriendMode()) {
			// Friend mode has no shipment block underneath, so the detail block sits lower (y 30
			// instead of 80).
			PositionUtil.setAnchor(slotDetailDisplayBlock, Align.right, -23.75f, 30);
		} else {
			PositionUtil.setAnchor(slotDetailDisplayBlock, Align.right, -23.75f, 80);
		}
	}

	/**
	 * 出荷ブロックの初期化 (own mode only, under the detail block)
	 */
	private void initShipmentBlock() {
		shipmentBlock = new ShipmentBlock(rootStage, this);
		autoDisposables.add(shipmentBlock);
		window.addActor(shipmentBlock);
		shipmentBlock.setScale(0.7625f);
		// Anchored to the bottom-right of the window, below the detail block that sits at y 80 in
		// this mode.
		PositionUtil.setAnchor(shipmentBlock, Align.bottomRight, -23.75f, 25);
	}

	/**
	 * 各スロットアイテムの初期化
	 */
	private void initSlotItems() {
		// 4個ずつ1行に並べる
		int slotItemForEach = 0;
		// Steps i by four, and each row covers indices i to i+3. With 6 slots the rows are 0–3 at
		// y -78 and 4–5 at y -78 - 134 = -212. An empty slots array builds no rows.
		for (int i = 0; i < model.cargo.slots.length; ) {
			slotItemForEach = i + 4;
			HorizontalGroup hg = createSlotHorizontalGroup(i, slotItemForEach - 1);
			hg.setScale(0.75f);
			window.addActor(hg);
			PositionUtil.setAnchor(hg, Align.topLeft, 38, -78 - (i / 4) * 134);
			i = slotItemForEach;
		}
	}

	/**
	 * Passing null clears the detail block; the collect and reject handlers do this after a
	 * request.
	 */
	void updateSelectingItem(Slot slot) {
		slotDetailDisplayBlock.show(slot);
	}

	/**
	 * 一列を作成
	 *
	 * @param from 表示させるスロットの開始位置(0始まり)
	 * @param to   表示させるスロットの終了位置(0始まり)
	 */
	private HorizontalGroup createSlotHorizontalGroup(int from, int to) {
		HorizontalGroup hg = new HorizontalGroup();
		hg.space(12);

		// The length check clips the last row when the slot count is not a multiple of four.
		for (int i = from; i <= to && i < model.cargo.slots.length; i++) {
			final Slot slot = model.cargo.slots[i];

			// The anonymous subclass captures its slot. A slot with a non-empty helperId opens the
			// helper's farm instead of the details, and a slot with slotState 1 is not selected.
			SlotComponent component = new SlotComponent(rootStage, slot, model.isFriendMode()) {
				@Override
				public void onClick() {
					super.onClick();
					//他ユーザがヘルプしたスロットの場合
					//そのユーザの農場を表示する
					if (slot.helperId != null && !slot.helperId.isEmpty()) {
						showHelpersFarm(slot);
						return;
					}
					//完了していないスロットのみ詳細を表示
					if (slot.slotState != 1) {
						updateSelectingItem(slot);
					}
				}
			};
			slotComponents.add(component);

			autoDisposables.add(component);
			hg.addActor(component);
		}
		// Sizes the group to its children so the top-left anchor in initSlotItems lines the rows
		// up.
		hg.pack();
		return hg;
	}

	/**
	 * 他クライアントのvalley部分のみの農場を表示させる
	 */
	protected void showHelpersFarm(Slot slot){
		//自分農場に行かないように
		if( slot.helperId.equals(rootStage.gameData.coreData.code ) ){
			return;
		}
		//友達1名で農場のみを表示させる
		Array<String> code = new Array<String>();
		// The helper's code is both the one-entry code list and the user to show.
		code.add( slot.helperId);
		// The overrides hide the farm once the view has animated in, show it again when closing
		// starts, and clear the field on close.
		friendViewFarmScene = new FriendViewFarmScene(rootStage,farmScene, code, slot.helperId, new Social2Model(rootStage.gameData),
				new CargoSceneFollowExecutor(this), ViewFarmScene.ViewMode.ETC ) {
			@Override
			public void onShowAnimationComplete() {
				super.onShowAnimationComplete();
				farmScene.setVisible(false);
			}

			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				farmScene.setVisible(true);
			}

			@Override
			public void closeScene() {
				super.closeScene();
				friendViewFarmScene = null;
			}
		};
		friendViewFarmScene.showScene( rootStage.popupLayer );
	}
	/**
	 * Set while a helper's farm view is open and nulled by its closeScene; the executor's success
	 * handlers refresh this view.
	 */
	FriendViewFarmScene friendViewFarmScene;

	/**
	 * Connects follow and unfollow in the friend farm view to Social2DataManager. Each server
	 * result is moved onto the game thread with runGameThread before session data or UI is
	 * touched.
	 */
	private static class CargoSceneFollowExecutor implements FollowExecutor {
		final GrokeCargoScene cargoScene;

		CargoSceneFollowExecutor(GrokeCargoScene cargoScene) {
			this.cargoScene = cargoScene;
		}

		public RootStage getRootStage() {
			return cargoScene.rootStage;
		}

		@Override
		public void unfollow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
			// On success the code is removed from the session's following list and the open view's
			// model, the view is refreshed, and the mystery box is re-rolled with the device time
			// zone and current time. The callback then gets a null response.
			Social2DataManager.unfollow(cargoScene.rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
				@Override
				public void onSuccess(Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("executed unfollow from " + "GrokeCargoScene");

							//アンフォロー時の処理
							removeFollowingUserFromSessionData();
							cargoScene.friendViewFarmScene.model.removeFollowingUser(user);
							cargoScene.friendViewFarmScene.refresh();
							//ミステリーボックス再抽選
							TimeZone timeZone = getRootStage().getEnvironment().getTimeZone();
							long now = System.currentTimeMillis();
							MysteryBoxManager.refresh(getRootStage().gameData, timeZone, now);

							if (callback != null) {
								callback.onSuccess(null);
							}
						}

						private void removeFollowingUserFromSessionData() {
							// removeValue with identity false compares with equals and removes
							// only the first match.
							getRootStage().gameData.sessionData.followingCodeArray.removeValue(user.code, false);
						}
					});
				}

				@Override
				public void onFailure(final int status, final Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("failed to unfollow from " + "GrokeCargoScene");
							if (callback != null) {
								callback.onFailure(status, null);
							}
						}
					});
				}
			});
		}

		@Override
		public void follow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
			int followCountPerDay = Social2DataManager.getFollowCountPerDay(cargoScene.rootStage.gameData);
			// A daily cap of 60 is checked locally: at 60 or more the callback fails on the game
			// thread with Integer.MIN_VALUE and no request is sent, while 59 still goes to the
			// server.
			if (followCountPerDay >= 60) {
				cargoScene.rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(Integer.MIN_VALUE, null);
					}
				});
				return;
			}
			Social2DataManager.follow(cargoScene.rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
				@Override
				public void onSuccess(Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("executed follow from " + "GrokeCargoScene");

							//フォロー時の処理
							Social2DataManager.addFollowCountPerDay(getRootStage().gameData);
							QuestManager.progressQuestType34(getRootStage().gameData);
							addUserToSessionData();
							cargoScene.friendViewFarmScene.model.addFollowingUser(user);
							cargoScene.friendViewFarmScene.refresh();
							//ミステリーボックス再抽選
							TimeZone timeZone = getRootStage().getEnvironment().getTimeZone();
							long now = System.currentTimeMillis();
							MysteryBoxManager.refresh(getRootStage().gameData, timeZone, now);

							if (callback != null) {
								callback.onSuccess(null);
							}
						}

						private void addUserToSessionData() {
							// Scans linearly so a code already in the list is not added twice.
							for (String followingCode : getRootStage().gameData.sessionData.followingCodeArray) {
								if (followingCode.equals(user.code)) {
									// 既にフォローリストに存在する場合は何もしない
									return;
								}
							}
							getRootStage().gameData.sessionData.followingCodeArray.add(user.code);
						}
					});
				}

				@Override
				public void onFailure(final int status, final Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("failed to follow from " + "GrokeCargoScene");
							if (callback != null) {
								Logger.debug("callback response");
								Logger.debug("response" + response);
								// Unlike the unfollow failure, this path forwards the server
								// response to the callback.
								callback.onFailure(status, response);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 「戻る」ボタンの初期化
	 */
	private void initCloseButton() {
		// Added to contentLayer, not to window, so it is placed at (390, 200) relative to the
		// content layer.
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				GrokeCargoScene.this.closeScene();
			}
		};
		autoDisposables.add(closeButton);
		contentLayer.addActor(closeButton);
		closeButton.setScale(0.40f);
		PositionUtil.setCenter(closeButton, 390, 200);
	}

	/**
	 * ウィンドウが画面の高さに収まらないときは、画面内に収まるようにスケールを調整する
	 */
	private void adjustScaleToGameHeight() {
		float parentTotalScale = calcParentTotalScale();
		// For example, with a parent scale of 1, a 600-high window and 570 of usable height, scale
		// = 570 / 600 = 0.95. The 70 subtracted from GAME_HEIGHT is kept free.
		float scaleWindowHeight = window.getHeight() * parentTotalScale;
		float gameHeight = RootStage.GAME_HEIGHT - 70;
		if (scaleWindowHeight > gameHeight) {
			float scale = gameHeight / scaleWindowHeight;
			setScale(scale);
			setOrigin(Align.center);
			// Besides scaling around the center, every listener on fill is removed whenever
			// scaling applies.
			fill.clearListeners();
			Logger.debug("ワイド画面のためにモラン積荷シーンのスケール調整 scale = " + scale);
		}
	}

	/**
	 * スロットからアイテムを回収する
	 * 選択したスロットを対象にリクエストを行う。
	 */
	public void executeCollectSelectingSlot() {
		final Slot showingSlot = slotDetailDisplayBlock.getShowingSlot();
		// Nothing is sent without a selection or when the shown slot has slotState 1.
		if (showingSlot == null || showingSlot.slotState == 1) {
			return;
		}

		// Every callback below hides this loading layer through hideWaitTime and does its work in
		// the Runnable passed to it.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		model.executeCollectSelectingSlot(rootStage, showingSlot, new GrokeCargoSceneModel.CollectCallback() {

			@Override
			public void onSuccess() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// On success all slots and the shipment block are refreshed, the selection
						// is cleared, and reward effects play at the screen center.
						refreshAllSlotComponent();
						refreshShipmentBlock();
						// 選択していスロットをnullに戻す
						updateSelectingItem(null);

						//演出初期化
						int posX = RootStage.GAME_WIDTH / 2;
						int posY = RootStage.GAME_HEIGHT / 2;
						//獲得ポイント演出
						int earnablePoint = model.getEarnablePoint(showingSlot);
						if (earnablePoint != 0) {
							rootStage.effectLayer.showGetEventPoint(farmScene, earnablePoint, posX, posY, 0.25f);
						}
						//貝獲得演出
						if (showingSlot.rewardShell != 0) {
							rootStage.effectLayer.showGetShell(farmScene, showingSlot.rewardShell, posX, posY, 1f);
							// ランキングイベント進捗処理
							RankingEventManager.addMilestoneProgress(
									rootStage.gameData,
									System.currentTimeMillis(),
									RankingEventManager.MilestoneType.SHELL,
									0,
									showingSlot.rewardShell,
									new Runnable() {
										@Override
										public void run() {

										}
									}
							);
						}
						//xpエフェクトの表示
						if (showingSlot.rewardXp != 0) {
							rootStage.effectLayer.showGetXp(farmScene, showingSlot.rewardXp, posX, posY, 1.75f);
						}

						//貝欠片所持数の減少, スロット消費時に行う
						if (GrokeEventManager.isShellSlot(showingSlot)) {
							//マイナス、今持っている貝よりも使えないから大きい方の数を使う
							int min = Math.max(-showingSlot.itemAmount, -farmScene.mainStatus.displayShell);
							farmScene.mainStatus.addShell(min);
						}

						//ルビーの補正
						MainStatus mainStatus = farmScene.mainStatus;
						// Adds the difference between the stored and displayed ruby. With
						// coreData.ruby 120 and displayRuby 100 it adds 20, so the display matches
						// the data.
						mainStatus.addRuby(rootStage.gameData.coreData.ruby - mainStatus.displayRuby);

					}
				});
			}

			@Override
			public void onReject(final int correctResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Only results 2, 3 and 4 are handled. Any other result opens an error
						// dialog whose dispose closes this scene and returns to the title.
						if (correctResult != 2 &&
								correctResult != 3 &&
								correctResult != 4) {
							//予期しない失敗
							Logger.debug("GrokeCargoScene:スロット埋めにて予期しないレスポンス処理発生");
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
								@Override
								public void dispose() {
									super.dispose();
									onFatalErrorOccured();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
							return;
						}
						// Result 3 refreshes every slot; results 2 and 4 refresh only the shown
						// slot. Result 2 shows text groke_event30 and results 3 and 4 show
						// groke_event29.
						if (correctResult == 3) {
							refreshAllSlotComponent();
						} else {
							refreshSlotComponentOf(showingSlot);
						}
						// 選択していスロットをnullに戻す
						updateSelectingItem(null);
						//もし他クライアントで登録されていたらヘルプの消費数を変化させる
						updateHelpCountText();
						//メッセージの表示
						String message = "";
						if (correctResult == 2) {
							message = LocalizeHolder.INSTANCE.getText("groke_event30");
						} else {
							message = LocalizeHolder.INSTANCE.getText("groke_event29");
						}
						String title = "";
						// The title is empty. The showTitle override lays it out black at size 28
						// and fades it in over 0.3 s, 80 below the top, or 65 in a mini window.
						new MessageDialog(rootStage, message, title, true) {
							@Override
							protected void showTitle(String title) {
								// タイトル文言を表示する
								this.title = new TextObject(rootStage, 1024, 64);
								this.title.setFont(1);
								this.title.setText(title, 28f, 0, Color.BLACK, 470);
								autoDisposables.add(this.title);
								this.title.getColor().a = 0;
								window.addActor(this.title);
								float yOffset = 0f;
								if (isMiniWindow) {
									yOffset = 15f;
								}
								PositionUtil.setAnchor(this.title, Align.top, 0, -80 + yOffset);
								this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							}

							@Override
							public void onOk() {
								closeScene();
							}
						}.showScene(GrokeCargoScene.this);
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Unlike the shipment and help error paths, a collect error shows the
						// dialog without returning to the title.
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
						dialog.showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	public void refreshAllSlotComponent() {
		Slot[] slots = getCargo().slots;
		// Refreshes the component of each cargo slot through refreshSlotComponentOf, which scans
		// the whole component list each time.
		for (int i = 0; i < slots.length; i++) {
			Slot slot = slots[i];
			refreshSlotComponentOf(slot);
		}
	}

	public void refreshSlotComponentOf(Slot slot) {
		for (SlotComponent slotComponent : slotComponents) {
			// Matches by reference, so only components built from this same Slot object refresh.
			if (slotComponent.getSlot() == slot) {
				slotComponent.refresh();
			}
		}
	}

	public void refreshShipmentBlock() {
		if (shipmentBlock != null) {
			shipmentBlock.refresh();
		}
	}

	/**
	 * 必要ヘルプ数の表示を更新する
	 */
	public void updateHelpCountText() {
		slotDetailDisplayBlock.updateHelpCountDisplay();
	}

	/**
	 * 積荷提出リクエストを行う
	 */
	public void executeShipment() {
		// Success hands the publish result to showShipmentForGrokeScene. A reject result of 2
		// shows text groke_event30; any other reject result, and any error, opens a dialog that
		// returns to the title when disposed.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		model.executeShipment(rootStage, new GrokeCargoSceneModel.ShipCallback() {
			@Override
			public void onSuccess(final CargoPublishRes result) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						showShipmentForGrokeScene(result);
					}
				});
			}

			@Override
			public void onReject(final int publishResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						if (publishResult != 2) {
							Logger.debug("GrokeCargoScene:積荷出荷にて予期しないレスポンス処理発生");
							// hideWaitTime is called again here, inside the Runnable of the outer
							// call, before the error dialog is shown.
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
										@Override
										public void dispose() {
											super.dispose();
											onFatalErrorOccured();
										}
									};
									dialog.showScene(GrokeCargoScene.this);
								}
							});
							return;
						}
						//メッセージの表示
						String message = LocalizeHolder.INSTANCE.getText("groke_event30");
						String title = "";
						new MessageDialog(rootStage, message, title, true) {
							@Override
							protected void showTitle(String title) {
								// タイトル文言を表示する
								this.title = new TextObject(rootStage, 1024, 64);
								this.title.setFont(1);
								this.title.setText(title, 28f, 0, Color.BLACK, 470);
								autoDisposables.add(this.title);
								this.title.getColor().a = 0;
								window.addActor(this.title);
								float yOffset = 0f;
								if (isMiniWindow) {
									yOffset = 15f;
								}
								PositionUtil.setAnchor(this.title, Align.top, 0, -80 + yOffset);
								this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							}

							@Override
							public void onOk() {
								closeScene();
							}
						}.showScene(GrokeCargoScene.this);
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								onFatalErrorOccured();
							}
						};
						dialog.showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	/**
	 * ヘルプをリクエストする
	 *
	 * @param usedRuby ヘルプリクエストに使うルビーの数
	 * @param autoHelp 自動でヘルプするか
	 */
	public void requestHelp(final int usedRuby, boolean autoHelp) {
		final Slot showingSlot = slotDetailDisplayBlock.getShowingSlot();
		// Returns early when the slot is complete (slotState 1) or already helped (helpState 1),
		// before any loading layer is shown.
		if (showingSlot.slotState == 1) {
			return;
		}
		if (showingSlot.helpState == 1) {
			//すでにヘルプが完了しているので再リクエストは行えない
			return;
		}

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		model.requestHelp(rootStage, showingSlot, usedRuby, autoHelp, new GrokeCargoSceneModel.RequestHelpCallback() {

			@Override
			public void onSuccess() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						refreshAllSlotComponent();
						updateHelpCountText();
						if (usedRuby != 0) {
							// The ruby spent is subtracted from the displayed count directly,
							// rather than synced from coreData as in collect.
							farmScene.mainStatus.addRuby(-usedRuby);
						}
					}
				});
			}

			@Override
			public void onReject(final int helpResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Only result 2 is handled; it refreshes the shown slot and help count and
						// shows text groke_event30. Other results return to the title.
						if (helpResult != 2) {
							Logger.debug("GrokeCargoScene:ヘルプリクエストにて予期しないレスポンス処理発生");
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
								@Override
								public void dispose() {
									super.dispose();
									onFatalErrorOccured();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
							return;
						}
						refreshSlotComponentOf(showingSlot);
						//もし他クライアントで登録されていたらヘルプの消費数を変化させる
						updateHelpCountText();
						//メッセージの表示
						String message = LocalizeHolder.INSTANCE.getText("groke_event30");
						String title = "";
						new MessageDialog(rootStage, message, title, true) {
							@Override
							protected void showTitle(String title) {
								// タイトル文言を表示する
								this.title = new TextObject(rootStage, 1024, 64);
								this.title.setFont(1);
								this.title.setText(title, 28f, 0, Color.BLACK, 470);
								autoDisposables.add(this.title);
								this.title.getColor().a = 0;
								window.addActor(this.title);
								float yOffset = 0f;
								if (isMiniWindow) {
									yOffset = 15f;
								}
								PositionUtil.setAnchor(this.title, Align.top, 0, -80 + yOffset);
								this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							}

							@Override
							public void onOk() {
								closeScene();
							}
						}.showScene(GrokeCargoScene.this);
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								onFatalErrorOccured();
							}
						};
						dialog.showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	void showShipmentForGrokeScene(CargoPublishRes result) {

		// 初期チーム、選択キャラの入力
		Array<TravelCharacterModel> charaList = new Array<TravelCharacterModel>();
		// Builds one TravelCharacterModel per team character ID, in the order getTeamIds returns
		// them.
		for (int id : TravelDataManager.getTeamIds(rootStage.gameData).toArray()) {
			TravelCharacterModel model = new TravelCharacterModel(rootStage.gameData, CharaHolder.INSTANCE.findById(id));
			charaList.add(model);
		}
		// 報酬ポイント
		int rewardPoint = 0;
		// The boss reward points count only when the server reports completed as 1; otherwise 0 is
		// passed.
		if (result.completed == 1) {
			rewardPoint = getCargo().bossReward.rewardPoint;
		}

		// ヘルプ完了スロット
		Array<Slot> completedSlotList = new Array<Slot>();
		if (result.completedSlotIds != null) {
			// Each completed slot ID is mapped to the first cargo slot with that slotId; IDs with
			// no matching slot are skipped.
			for (int slotId : result.completedSlotIds) {
				for (Slot slot : getCargo().slots) {
					if (slot.slotId == slotId) {
						completedSlotList.add(slot);
						break;
					}
				}
			}
		}

		ShipForGrokeScene cargoSceene = new ShipForGrokeScene(
				rootStage,
				// 報酬ポイント
				rewardPoint,
				// お手伝い回数
				result.completedCount,
				// ヘルプ完了スロット
				completedSlotList,
				// 全スロット数
				getCargo().slots.length,
				// 船に乗せるキャラ
				charaList) {
			// Closing the ship scene triggers the onCloseShipForGrokeScene hook.
			@Override
			public void closeScene() {
				super.closeScene();
				onCloseShipForGrokeScene();
			}
		};

		showShipmentForGrokeScene(cargoSceene);
		// This scene closes right after the ship scene is queued.
		closeScene();
	}

	/**
	 * A protected hook so a subclass can change how the ship scene is presented; the default calls
	 * showQueue.
	 */
	protected void showShipmentForGrokeScene(ShipForGrokeScene cargoSceene) {
		cargoSceene.showQueue();
	}

	protected void onFatalErrorOccured() {
		// The scene is closed before the title is shown.
		closeScene();
		rootStage.goToTitle();
	}

	@Override
	protected void onBack() {
		// The back action is ignored while the block layer is visible.
		if (rootStage.blockLayer.isVisible()) return;
		super.onBack();
	}

	@Override
	protected void dispose() {
		// For the player's own cargo, the farm's boss object is updated from the latest boss data
		// and the icon buttons come back, undoing init. The atlas is unloaded in both modes,
		// matching its load in init.
		if (!model.isFriendMode()) {
			farmScene.farmLayer.bossObject.updateStateWith(GrokeEventDataManager.getMyBoss(rootStage.gameData));
			farmScene.iconLayer.showButtons(true);
		}
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
	}

	/**
	 * An empty hook called after the ship scene closes; subclasses override it.
	 */
	protected void onCloseShipForGrokeScene() {}

}
