/*
 * Handles each action on the purchase screen by opening the matching dialog, starting an in-app
 * purchase, running a story, or paying rubies for shells. It shares with PurchaseScene the scene
 * itself, its tab list and the farm scene, and uses the RUBY tab's index to remove welcome
 * packages, limited packages and SP tickets once they are bought or used up. A ruby purchase runs
 * its checks (payment allowed, token status, network), then shows loading, saves data after a 0.5
 * s delay, and only starts the store purchase if the save succeeds. Package dialogs get a cleaner
 * that marks failure on the game thread and closes the purchase scene when the dialog is disposed
 * after a failure.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.purchase.callback.IapCallbackImpl;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketTradeDialogDispatcher;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.LimitedPackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.PackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

/**
 * 課金画面での各操作を処理する
 * ここでアプリ内課金処理やダイアログ・演出を出す命令が出される。
 */
public class PurchaseCallbackImpl implements PurchaseCallback {

	/**
	 * Purchase scene that every dialog here is shown on, and that is closed on failure paths.
	 */
	private final PurchaseScene parent;
	/**
	 * Tab list indexed by PurchaseTabModel.TabType; only the RUBY entry is used here.
	 */
	private final Array<PurchaseTab> tabs;
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final PurchaseTabModel tabModel;

	/**
	 * Package-private, so only classes in this package can create it.
	 */
	PurchaseCallbackImpl(final PurchaseScene parent, final Array<PurchaseTab> tabs,
			final RootStage rootStage, final FarmScene farmScene, final PurchaseTabModel tabModel) {
		this.parent = parent;
		this.tabs = tabs;
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.tabModel = tabModel;
	}

	@Override
	public void onTabSwitch(final PurchaseTab tab) {
		// Passes the tab model along so the scene can switch tabs with it.
		parent.onTabSwitch(tab, tabModel);
	}

	@Override
	public void onClickRuby(final PurchaseItem item) {
		clickRuby(item);
	}

	@Override
	public void onClickShell(final PurchaseItem item) {
		clickShell(item);
	}

	@Override
	public void onClickTicketTrade(final TicketTradeItem item) {
		clickTicketTrade(item);
	}

	@Override
	public void onClickWelcomePackage(final WelcomePackageManager.Type type) {
		final PackagePurchaseDialog packagePurchaseDialog;
		// limited1 and limited2 get a LimitedPackagePurchaseDialog for that type; every other type
		// shows the welcome package dialog.
		switch(type) {
		case limited1:
		case limited2:
			packagePurchaseDialog = new LimitedPackagePurchaseDialog(rootStage, farmScene, type);
			break;
		default:
			packagePurchaseDialog = new WelcomePackagePurchaseDialog(rootStage, farmScene);
			break;
		}
		// Both callbacks post their work through runGameThread, so the tab change and the failed
		// flag are handled on the game thread. dispose reads the flag and closes the purchase
		// scene only if the purchase failed.
		packagePurchaseDialog.setCleaner(new PackagePurchaseDialog.CleanerDelegate() {
			boolean failed;

			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("CleanerDelegate onSuccess call");
						tabs.get(PurchaseTabModel.TabType.RUBY.index).removeWelcomePackage();
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						failed = true;
					}
				});
			}

			@Override
			public void dispose() {
				if (failed) {
					parent.closeScene();
				}
			}
		});
		packagePurchaseDialog.showScene(parent);
	}

	@Override
	public void onRequestToShowDialog(final SceneObject dialog) {
		dialog.showScene(parent);
	}

	@Override
	public void onGetTicket(final int itemId) {
		// Plays the ticket-get effect at the screen centre, then starts the roulette ticket
		// tutorial.
		rootStage.effectLayer.showGetTicket(farmScene, itemId, TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
		farmScene.startRouletteTicketTutorial();
	}

	@Override
	public void onRequestToStartTutorial(final int storyId) {
		// Returns early if a story is already running, so two stories never overlap.
		if (farmScene.storyManager.isActive()) return;
		// Blocks input to the purchase screen while the story plays; the overridden close below
		// turns it back on.
		parent.setTouchable(Touchable.disabled);
		final StoryTalkLayer layer = new StoryTalkLayer(rootStage, farmScene) {
			@Override
			public void close() {
				super.close();
				PurchaseCallbackImpl.this.parent.setTouchable(Touchable.enabled);
			}
		};
		farmScene.contentLayer.addActor(layer);

		farmScene.storyManager.start(layer, storyId, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("storyId=" + storyId + " story init");
			}

			@Override
			public void onProgram(final StoryScript script) {
				// Only target ids 5 and 100 save progress and advance the story; any other id is
				// only logged and nextAction is not called.
				switch (script.target_id) {
				case 5 -> script5();
				case 100 -> script100();
				default -> Logger.debug("Illegal story was detected. StoryId = " + storyId);
				}
			}

			private void script5() {
				UserDataManager.setStoryProgress(rootStage.gameData, storyId, 5);
				farmScene.storyManager.nextAction();
			}

			private void script100() {
				UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
				farmScene.storyManager.nextAction();
			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=" + storyId + " story complete");
			}
		});
	}

	private void clickRuby(final PurchaseItem item) {
		if (!rootStage.environment.getIapManager().canMakePayment()) {
			new IapRestrictedDialog(rootStage).showScene(parent);
			return;
		}
		// Any token status other than 2 shows the transfer dialog and stops before the network
		// check or any purchase.
		if (rootStage.gameData.sessionData.tokenStatus != 2) {
			new UnderTransferDialog(rootStage) {
				@Override
				public void onOk() {
					closeScene();
				}
			}.showScene(parent);
			return;
		}

		if (!rootStage.environment.isConnectedNetwork()) {
			new NetworkErrorDialog(rootStage).showScene(parent);
			return;
		}

		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		// Waits 0.5 s after showing the loading layer before sending save data. The store purchase
		// starts only from the save's success callback.
		parent.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
					@Override
					public void onSuccess() {
						final String productId = item.model.entity.getProductId();
						final IapCallbackImpl iapCallback = new IapCallbackImpl(parent, item);
						rootStage.environment.getIapManager().buyProduct(productId, iapCallback);
					}

					@Override
					public void onFailure(final int statusCode) {
						// Moved to the game thread before the loading layer is hidden and the
						// error dialog is shown.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										new NetworkErrorDialog(rootStage).showScene(parent);
									}
								});
							}
						});
					}
				});
			}
		})));
	}

	private void clickShell(final PurchaseItem item) {
		final int price = item.model.entity.getPrice();
		item.button.se = null;

		// A positive short count means the user lacks rubies. The user is then pointed to the RUBY
		// tab instead of being shown the purchase dialog.
		final int shortRubyCount = item.model.calcShortRubyCount();
		if (shortRubyCount > 0) {
			final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortRubyCount) {
				@Override
				protected void onClick() {
					tabs.get(PurchaseTabModel.TabType.RUBY.index).onClick();
					this.closeSe = null;
					closeScene();
				}
			};
			dialog.showScene(parent);
		} else {
			new PurchaseShellDialog(rootStage, item) {
				@Override
				void onClick() {
					// Adds the shells, records milestone progress and takes the rubies from game
					// data right away. The status bar only drops by the price when the result
					// dialog finishes its close animation. For a price of 50 and an amount of 100:
					// gameData gets +100 shells and -50 rubies now, and mainStatus gets -50 later.
					final int amount = item.model.entity.getAmount();
					UserDataManager.addShell(rootStage.gameData, amount,
							new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId()));
					RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, amount, new Runnable() {
						@Override
						public void run() {
							final RankingEventManager.RankingEventStatus status = RankingEventManager.RankingEventStatus.EVENT;
							new RankingEventScene(rootStage, PurchaseCallbackImpl.this.farmScene, status).showQueue();
						}
					});
					UserDataManager.addRuby(rootStage.gameData, -price,
							new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId()));
					final String title = LocalizeHolder.INSTANCE.getText("n6title", "");
					final String message = LocalizeHolder.INSTANCE.getText("n6content", "");
					final ObjectMap<TextureAtlas.AtlasRegion, Integer> itemIcons = new ObjectMap<>(1);
					itemIcons.put(item.imageRegion, amount);
					final IconNumDialog compDialog = new IconNumDialog(rootStage, title, message, itemIcons) {
						@Override
						public void onCloseAnimation() {
							super.onCloseAnimation();
							PurchaseCallbackImpl.this.farmScene.mainStatus.addRuby(-price);
							rootStage.effectLayer.showGetShell(PurchaseCallbackImpl.this.farmScene, amount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
						}

						@Override
						public void dispose() {
							// After the result dialog goes away, the purchase scene is closed if
							// the ranking milestone is now complete.
							super.dispose();
							final long currentTimeMillis = System.currentTimeMillis();
							//達成済みかどうかの確認だけちゃんとやっておく。
							if (RankingEventManager.isCompleteMilestone(rootStage.gameData, currentTimeMillis)) {
								PurchaseCallbackImpl.this.parent.closeScene();
							}
						}

					};
					// The Action class argument gives a typed backing array, so toArray returns an
					// Action[] that Actions.sequence accepts.
					final Array<Action> actions = new Array<>(true, 4, Action.class);
					actions.add(Actions.run(new Runnable() {
						@Override
						public void run() {
							closeScene();
						}
					}));
					actions.add(Actions.delay(0.1f));
					actions.add(Actions.run(new Runnable() {
						@Override
						public void run() {
							compDialog.showScene(PurchaseCallbackImpl.this.parent);
						}
					}));
					// Runs on the purchase scene, not on this dialog: it closes this dialog, waits
					// 0.1 s, then shows the result dialog on the purchase scene.
					PurchaseCallbackImpl.this.parent.addAction(Actions.sequence(actions.toArray()));
				}
			}.showScene(parent);
		}

	}

	private void clickTicketTrade(final TicketTradeItem item) {
		final TicketTradeDialogDispatcher dispatcher = new TicketTradeDialogDispatcher(rootStage, parent, farmScene, item);
		dispatcher.dispatch();
	}

	@Override
	public void onClickLimitedPackage(final LimitedPackage limitedPackage) {
		final LimitedTimePackagePurchaseDialog limitedPackagePurchaseDialog =
			createPurchaseDialog(newPurchaseModel(limitedPackage));
		limitedPackagePurchaseDialog.showScene(parent);
	}

	private LimitedTimePackagePurchaseModel newPurchaseModel(final LimitedPackage limitedPackage) {
		// Limited-time packages always use the none welcome type.
		final WelcomePackageManager.Type type = WelcomePackageManager.Type.none;
		final IapManager iapManager = rootStage.getEnvironment().getIapManager();
		final LimitedTimePackagePurchaseModel purchaseModel = new LimitedTimePackagePurchaseModel(
				rootStage.gameData, iapManager, type, limitedPackage);
		return purchaseModel;
	}

	private LimitedTimePackagePurchaseDialog createPurchaseDialog(final LimitedTimePackagePurchaseModel purchaseModel) {
		Logger.debug("LimitedTimePackagePurchaseDialog createPurchaseDialog");
		final LimitedTimePackagePurchaseDialog purchaseDialog = new LimitedTimePackagePurchaseDialog(
				rootStage, farmScene, purchaseModel.type, purchaseModel, parent) {
			@Override
			protected void onPurchaseButtonClick() {
				// If rubies are short, shows a notice dialog with its button hidden, closes this
				// purchase dialog and skips the normal purchase.
				if (getShortRuby() > 0) {
					final SceneObject notificationDialog = new ShortRubyDialog(rootStage, farmScene, getShortRuby()) {
						@Override
						protected void init(final Group group) {
							super.init(group);
							button.setVisible(false);
						}
					};
					notificationDialog.showScene(PurchaseCallbackImpl.this.parent);
					closeScene();
					return;
				}
				super.onPurchaseButtonClick();
			}
		};

		// Same failure handling as the welcome package cleaner; on success it removes the bought
		// package from the RUBY tab by the model's id.
		purchaseDialog.setCleaner(new PackagePurchaseDialog.CleanerDelegate() {
			boolean failed;

			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final int id = purchaseModel.getId();
						tabs.get(PurchaseTabModel.TabType.RUBY.index).removeLimitdPackage(id);
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						failed = true;
					}
				});
			}

			@Override
			public void dispose() {
				if (failed) {
					parent.closeScene();
				}
			}
		});

		return purchaseDialog;
	}

	@Override
	public void onClickSPTicket(final SPTicketModel spTicketModel) {
		final SPTicketExchangeScene scene = new SPTicketExchangeScene(rootStage, farmScene, spTicketModel, true) {
			@Override
			protected void dispose() {
				super.dispose();
				// On error, closes the purchase scene at once, without animation.
				if (hasError) {
					PurchaseCallbackImpl.this.parent.useAnimation = false;
					PurchaseCallbackImpl.this.parent.closeScene();
				} else {
					final int itemId = spTicketModel.itemId;
					// Returns while any ticket of this item is left in the warehouse, so the tab
					// entry stays.
					if (WarehouseManager.getWarehouse(rootStage.gameData, itemId) > 0) return;

					//倉庫のチケットを全て使い切っていたらタブから消す
					tabs.get(PurchaseTabModel.TabType.RUBY.index).removeSPTicket(itemId);
				}
			}
		};
		scene.showScene(parent);
	}
}
