/*
 * Connects the Android billing client to the game's server-side receipt check. Purchases from the
 * store come either through the listener built in initInAppPurchaseAndroid or through
 * queryPurchasesAsync. Each one is stored as a local Receipt, consumed with the store, and then
 * posted to one of three server requests chosen by product type in sendReceipt. A receipt leaves
 * local save data only when the server accepts it or answers with error code "1", so
 * sendRemainingReceipts can resend whatever is still stored. initInAppPurchaseAndroid must run
 * before any method that uses billingClient, and queryPriceStrings must fill the ProductDetails
 * cache before buyProduct can launch a purchase.
 */
package com.quatera.moo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.quatera.common.billing.BillingManager;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.purchase.PurchaseAndroid;
import com.quatera.moo.api.purchase.PurchaseAndroidLimitedPackage;
import com.quatera.moo.api.purchase.PurchaseAndroidWelcomePackage;
import com.quatera.moo.api.purchase.model.PurchaseAndroidLimitedPackageReq;
import com.quatera.moo.api.purchase.model.PurchaseAndroidReq;
import com.quatera.moo.api.purchase.model.PurchaseAndroidRes;
import com.quatera.moo.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.moo.api.purchase.model.PurchaseLimitedPackageRes;
import com.quatera.moo.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapManagerImpl implements IapManager {
	private final RootStage rootStage;
	/**
	 * Null until initInAppPurchaseAndroid builds it; queryPriceStrings, buyProduct, handlePurchase
	 * and queryPurchasesAsync all call it directly.
	 */
	private BillingClient billingClient;
	/**
	 * Filled only by successful queryPriceStrings responses and never cleared, so repeated queries
	 * can add the same product twice; getProductDetails returns the first match.
	 */
	private List<ProductDetails> productDetailsList;
	/**
	 * Set by buyProduct and read when a consumed purchase's receipt is sent; it is reset to null
	 * only in the PENDING branch, so it otherwise stays with the last buyer.
	 */
	private IapCallback iapCallback;
	private PurchasesUpdatedListener purchasesUpdatedListener;

	public IapManagerImpl(RootStage rootStage) {
		this.rootStage = rootStage;
		productDetailsList = new ArrayList<>();
		iapCallback = null;
	}

	@Override
	public void initInAppPurchaseAndroid() {
		final AndroidLauncher activity = AndroidLauncher.getMainActivity();
		// Store updates are dropped while a tutorial or story is in progress, or while no
		// FarmScene is anywhere on the back stack; such purchases remain with the store for
		// queryPurchasesAsync to pick up later.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				Logger.debug("IapManagerImpl onPurchasesUpdated call");
				if (isTutorial()) {
					return;
				}
				// The FarmScene class is loaded by name; if that load throws, the exception is
				// printed and existFarm stays false, so the update is ignored.
				boolean existFarm = false;
				try {
					for (SceneObject sceneObject : rootStage.backStack) {
						if (sceneObject.getClass() == getClass().getClassLoader().loadClass("com.quatera.moo.scene.farm.FarmScene")) {
							existFarm = true;
							break;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!existFarm) {
					return;
				}

				// With any non-OK result, such as a user cancel, the only action is hiding the
				// wait indicator; iapCallback is neither called nor cleared.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					final List<Purchase> purchaseList = purchases;
					// The list is processed inside runGameThread, so scene closing, dialogs and
					// save-data writes happen on the game thread.
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							boolean isSceneClose = false;//シーンを閉じる場合はtrue(１回のみ実行)
							final int purchaseCount = purchaseList.size();
							for (int i = 0; i < purchaseCount; i++) {
								Purchase purchase = purchaseList.get(i);
								if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
									Logger.debug("onPurchasesUpdated purchases(" + i + ") = " + purchase.toString());
									// Each product id in a purchase goes through tracking, saving
									// and consuming. saveReceipt matches receipts by signature, so
									// a purchase that is already stored locally is not added a
									// second time.
									final int productCount = purchaseList.get(i).getProducts().size();
									for (int j = 0; j < productCount; j++) {
										final String productId = purchase.getProducts().get(j);
										trackPurchaseEvent(productId);
										// The order field is the purchase's toString text with its
										// leading prefix removed, which leaves the purchase JSON
										// that the server receives.
										final Receipt result = saveReceipt(productId, purchase.getSignature(), purchase.toString().replace("Purchase. Json: ", ""));
										// The consume happens before the receipt is sent; the
										// receipt was saved first so that it survives if the
										// consume or the send fails.
										handlePurchase(purchase, result);
									}
								} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
									Logger.debug("IapManagerImpl isSceneClose = " + (isSceneClose ? "true" : "false"));
									if (!isSceneClose) {
										// The top of backStack is the scene currently shown.
										SceneObject curtentScene = rootStage.backStack.get(rootStage.backStack.size - 1);
										// Only the last purchase in the list decides whether to
										// close the scene, even when the PENDING purchase being
										// handled is an earlier one.
										Purchase fastedPurchase = purchaseList.get(purchaseList.size() - 1);
										try {
											// A current FarmScene is left open. Any other scene
											// closes when the product is a welcome or limited
											// package, or when the product is not a ruby. For
											// example, a pending ruby product leaves a non-farm
											// scene open.
											if (curtentScene.getClass() != getClass().getClassLoader().loadClass("com.quatera.moo.scene.farm.FarmScene")) {
												Logger.debug("IapManagerImpl callCloseScene currentScene = " + curtentScene.getClass().getName());

												WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, fastedPurchase.getProducts().get(0));
												if (type == WelcomePackageManager.Type.welcome ||
														type == WelcomePackageManager.Type.limited1 ||
														type == WelcomePackageManager.Type.limited2) {
													curtentScene.closeScene();
												} else if (rootStage.gameData.sessionData.rubyHolder.findByProductId(fastedPurchase.getProducts().get(0)) == null) {
													curtentScene.closeScene();
												}
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										isSceneClose = true; //シーンを閉じたらtrue
									}

									Logger.debug("onQueryPurchasesResponse Purchase PENDING");
									Logger.debug("purchase onPending");
									// This runs for each PENDING purchase in the list, so two
									// pending purchases show two dialogs.
									rootStage.loadingLayer.hideWaitTime(null);

									MessageDialog dialog = new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("sh_text32"), true) {
										@Override
										public void onOk() {
											closeScene();
										}
									};
									dialog.showScene(rootStage.popupLayer);

									// The buyer hears about a pending purchase once. Clearing the
									// field afterwards means that when this purchase later
									// completes, handlePurchase falls back to the root stage's
									// default callback.
									if (iapCallback != null) {
										iapCallback.onPending();//購入処理保留停止状態
									}
									iapCallback = null;
								}
							}
						}
					});
				} else {
					rootStage.loadingLayer.hideWaitTime(null);
				}
			}
		};

		// Enabling pending one-time purchases is what lets the listener above receive purchases in
		// the PENDING state.
		billingClient = BillingClient.newBuilder(activity)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		billingClientConnection();
	}

	/**
	 * Starts the connection asynchronously. On disconnect it calls itself again, creating a new
	 * listener each time, so reconnects repeat for as long as disconnects occur.
	 */
	private void billingClientConnection() {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// 接続が切れた際のハンドリング。
				// 再接続を試みる
				billingClientConnection();
			}
		});
	}

	@Override
	public boolean canMakePayment() {
		// Android reports purchases as always possible; billing availability is not checked here.
		return true;
	}

	@Override
	public void initInAppPurchaseIOS() {
	}

	@Override
	public void checkPurchaseAndroid() {
	}

	/**
	 * Each guard returns quietly when data is not loaded yet. Every stored receipt is posted once,
	 * and replies are only logged, while successful or invalid receipts remove themselves inside
	 * the send methods.
	 */
	@Override
	public void sendRemainingReceipts() {
		if (rootStage == null) {
			return;
		}
		if (rootStage.gameData == null) {
			return;
		}
		if (rootStage.gameData.localSaveData == null) {
			return;
		}
		for (Receipt receipt : rootStage.gameData.localSaveData.receipts) {
			sendReceipt(receipt, new IapCallback() {
				public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
					Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
				}

				public void onSuccessWelcomePackage(final String productId, final Coupon[] mailsCoupon) {
					Logger.debug("Resend success id:" + productId + " " + Arrays.toString(mailsCoupon));
				}

				public void onSuccessLimitedTimePackage(final String productId, final Coupon[] mailsCoupon) {
					Logger.debug("Resend success id:" + productId + " " + Arrays.toString(mailsCoupon));
				}

				@Override
				public void onCancel() {
					Logger.debug("Resend cancel");
				}

				@Override
				public void onFailure(String productId, int code) {
					Logger.debug("Resend failed productId:" + productId + " code:" + code);
				}

				@Override
				public void onRecover() {
					Logger.debug("Resend recover");
				}

				@Override
				public void onPending() {

				}
			});
		}
	}

	@Override
	public void sendRemainingReceipts(Runnable onSuccess, Runnable onFailure) {
		if (rootStage.gameData.localSaveData.receipts == null || rootStage.gameData.localSaveData.receipts.isEmpty()) {
			Logger.debug("未送信レシート無し");
			onSuccess.run();
			return;
		}

		for (int i = 0, size = rootStage.gameData.localSaveData.receipts.size(); i < size; i++) {
			final Receipt receipt = rootStage.gameData.localSaveData.receipts.get(i);
			// For example, with three receipts, replies for indexes 0 and 1 are only logged.
			// Success on index 2 runs onSuccess if the list is empty at that moment, and onFailure
			// if any receipt remains.
			final boolean isLastReceipt = i == size - 1;
			sendReceipt(receipt, new IapCallback() {
				@Override
				public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
					Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
					if (!isLastReceipt) {
						return;
					}
					// The check looks at the whole stored list, not just this receipt, because
					// earlier receipts may still be waiting for the server or may have failed.
					if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信して空になった");
								onSuccess.run();
							}
						});
					} else {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信したが、未だ残っている");
								onFailure.run();
							}
						});
					}
				}

				@Override
				public void onSuccessWelcomePackage(String productId, Coupon[] mailsCoupon) {
					Logger.debug("Resend success id:" + productId + " " + Arrays.toString(mailsCoupon));
					if (!isLastReceipt) {
						return;
					}
					if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信して空になった");
								onSuccess.run();
							}
						});
					} else {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信したが、未だ残っている");
								onFailure.run();
							}
						});
					}
				}

				@Override
				public void onSuccessLimitedTimePackage(String productId, Coupon[] mailsCoupon) {
					Logger.debug("Resend success id:" + productId + " " + Arrays.toString(mailsCoupon));
					if (!isLastReceipt) {
						return;
					}
					if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信して空になった");
								onSuccess.run();
							}
						});
					} else {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("レシート送信したが、未だ残っている");
								onFailure.run();
							}
						});
					}
				}

				@Override
				public void onCancel() {
					Logger.debug("Resend cancel");
					// Cancel, failure and recover on the last receipt all report onFailure without
					// checking the list.
					if (!isLastReceipt) {
						return;
					}
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							onFailure.run();
						}
					});
				}

				@Override
				public void onFailure(String productId, int code) {
					Logger.debug("Resend failed productId:" + productId + " code:" + code);
					if (!isLastReceipt) {
						return;
					}
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							onFailure.run();
						}
					});
				}

				@Override
				public void onRecover() {
					Logger.debug("Resend recover");
					if (!isLastReceipt) {
						return;
					}
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							onFailure.run();
						}
					});
				}

				@Override
				public void onPending() {

				}
			});
		}
	}

	@Override
	public void queryPriceStrings(final Array<String> productIds, final QueryCallback callback) {
		final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		// Kept so the anonymous listener can pass this manager to a newly created BillingManager.
		final IapManagerImpl iapManager = this;
		for (int i = 0, size = productIds.size; i < size; i++) {
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIds.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
		}

		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder().setProductList(productList)
						.build();

		billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(
							BillingResult billingResult,
							QueryProductDetailsResult queryProductDetailsResult) {
                        // 0 is BillingResponseCode.OK.
                        if (billingResult.getResponseCode() == 0) {
							for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
								addProductDetails(productDetails);
							}
						}
						// BillingManager is created on first use and stored on the main activity;
						// trackPurchaseEvent shares the same instance.
						AndroidLauncher activity = AndroidLauncher.getMainActivity();
						if (activity.billingManager == null) {
							activity.billingManager = new BillingManager(rootStage, iapManager);
						}
						// The response's list is handed over even when the code was not OK, so
						// price formatting and the QueryCallback are left to BillingManager in
						// every case.
						activity.billingManager.queryAllProductsUseProductDetails(productIds, queryProductDetailsResult.getProductDetailsList(), callback);
					}
				});
	}

	private void addProductDetails(ProductDetails productDetails) {
		productDetailsList.add(productDetails);
	}

	@Override
	public void buyProduct(String productId, IapCallback iapCallback) {
		final ProductDetails productDetails = getProductDetails(productId);
		this.iapCallback = iapCallback;
		if (productDetails == null) {
			Logger.debug("lapManagerImpl ProductDetail is null! productId = " + productId);
			return;
		}

		AndroidLauncher activity = AndroidLauncher.getMainActivity();

		ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.setOfferToken(productDetails.getOneTimePurchaseOfferDetails().getOfferToken())
								.build()
				);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		Logger.debug("Billing LaunchBillingFlow productDetails = " + productDetails.toString() + ", offerToken = " + productDetails.getOneTimePurchaseOfferDetails().toString());

		// The outcome does not return here; it arrives later through purchasesUpdatedListener.
		billingClient.launchBillingFlow(activity, billingFlowParams);
	}

	/**
	 * Consuming lets the same product be bought again. The receipt is sent only after the consume
	 * returns OK and the purchase is PURCHASED; otherwise it stays stored for
	 * sendRemainingReceipts.
	 */
	void handlePurchase(Purchase purchase, Receipt receipt) {
		Logger.debug("IapManagerImpl handlePurchase call");
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
					Logger.debug("handlePurchase onConsumeResponse iapCallback is " + (iapCallback == null ? "null" : "not null"));
					sendReceipt(
							receipt,
							iapCallback == null ? rootStage.createIapDefaultCallback() : iapCallback
					);
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Linear search by exact product id; null means queryPriceStrings has not cached that product.
	 */
	private ProductDetails getProductDetails(String productId) {
		final int count = productDetailsList.size();
		for (int i = 0; i < count; i++) {
			if (productDetailsList.get(i).getProductId().equals(productId)) {
				return productDetailsList.get(i);
			}
		}
		return null;
	}

	/**
	 * Receipts are matched by signature. If several stored receipts match, the loop keeps the last
	 * one, and the existing receipt is returned unchanged even when productId differs.
	 */
	public Receipt saveReceipt(final String productId, final String signature, final String order) {
		Receipt existsReceipt = null;
		for (Receipt receipt : UserDataManager.getReceipt(rootStage.gameData)) {
			if (receipt.signature.equals(signature)) {
				existsReceipt = receipt;
			}
		}
		if (existsReceipt == null) {
			existsReceipt = new Receipt();
			existsReceipt.type = 0;
			existsReceipt.productId = productId;
			existsReceipt.signature = signature;
			existsReceipt.order = order;
			Logger.debug("Save this receipt to local");
			// This locks the same monitor as the synchronized removeReceipt, so adding and
			// removing receipts do not interleave on this manager.
			synchronized (IapManagerImpl.this) {
				UserDataManager.addReceipt(rootStage.gameData, rootStage.saveDataManager, existsReceipt);
			}
		}
		return existsReceipt;
	}

	/**
	 * Routing: welcome, limited1 and limited2 types go to the welcome-package request, product ids
	 * known to rubyHolder go to the ruby request, and anything else goes to the limited-time
	 * package request. The ruby loop above only logs.
	 */
	public void sendReceipt(final Receipt receipt, final IapCallback callback) {
		Logger.debug("sendReceipt start receipt = " + receipt.toString());
		for (Ruby ruby : rootStage.gameData.sessionData.rubyHolder.findAll()) {
			Logger.debug("sendReceipt ruby.product_id = " + ruby.product_id);
		}

		WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, receipt.productId);
		if (type == WelcomePackageManager.Type.welcome || type == WelcomePackageManager.Type.limited1 || type == WelcomePackageManager.Type.limited2) {
			sendWelcomePackageReceipt(receipt, callback);
		} else if (rootStage.gameData.sessionData.rubyHolder.findByProductId(receipt.productId) != null) {
			sendRubyReceipt(receipt, callback);
		} else {
			sendLimitedTimePackageReceipt(receipt, callback);
		}
	}

	/**
	 * The signature and order from the store are posted with the player code and app version.
	 */
	private void sendWelcomePackageReceipt(final Receipt receipt, final IapCallback callback) {
		Logger.debug("sendWelcomePackageReceipt start");
		final PurchaseAndroidWelcomePackageReq req = new PurchaseAndroidWelcomePackageReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.signature = receipt.signature;
		req.order = receipt.order;

		PurchaseAndroidWelcomePackage request = new PurchaseAndroidWelcomePackage("https://api.game.example/c/purchase/welcome_package/android", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(PurchaseWelcomePackageRes res) {
				super.onSuccess(res);
				// Success work runs on the game thread: track the event, mark the package as
				// purchased, remove the receipt, then pass one coupon per returned mail.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Receipt validation success");
						trackPurchaseEvent(receipt.productId);
						WelcomePackageManager.addPurchased(rootStage.gameData, receipt.productId);
						removeReceipt(receipt);
						Coupon[] mailsCoupon = new Coupon[res.mails.length];
						for (int i = 0; i < res.mails.length; i++) {
							mailsCoupon[i] = res.mails[i].coupon;
						}
						callback.onSuccessWelcomePackage(receipt.productId, mailsCoupon);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				// An empty or unparsable body leaves the freshly built ErrorRes in place, and the
				// parse error is only logged.
				String json = "";
				if (responseBody != null) {
					json = new String(responseBody, ApiConstants.UTF8);
				}
				ObjectMapper mapper = new ObjectMapper();
				ErrorRes res = new ErrorRes();
				try {
					res = mapper.readValue(json, ErrorRes.class);
				} catch (IOException e) {
					Logger.debug("Receipt Json parse error. json[" + json + "]");
				}
				// Only server error code "1" discards the receipt. Any other failure keeps it for
				// a later resend.
				if ("1".equals(res.code)) {
					Logger.debug("Invalid receipt. Remove this receipt from local");
					removeReceipt(receipt);
				}
				// Failures of this request reach the callback with code 4; ruby receipts use 11
				// instead.
				callback.onFailure(receipt.productId, 4);
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * Called both when the store reports a purchase and again when the server accepts its receipt.
	 */
	private void trackPurchaseEvent(String productId) {
		AndroidLauncher activity = AndroidLauncher.getMainActivity();
		if (activity.billingManager == null) {
			activity.billingManager = new BillingManager(rootStage, this);
		}
		activity.billingManager.trackPurchaseEvent(productId);
	}

	/**
	 * Unlike the two package requests, this one also sends the language, and its success path runs
	 * directly in the request callback rather than through runGameThread.
	 */
	public void sendRubyReceipt(final Receipt receipt, final IapCallback callback) {
		Logger.debug("sendRubyReceipt start");
		final PurchaseAndroidReq req = new PurchaseAndroidReq();
		req.code = rootStage.gameData.coreData.code;
		req.lang = rootStage.gameData.sessionData.lang;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.signature = receipt.signature;
		req.order = receipt.order;

		Logger.debug("sendRubyReceipt request = " + req.toString());

		PurchaseAndroid request = new PurchaseAndroid("https://api-ext.game.example/v2/purchase/android", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(PurchaseAndroidRes res) {
				Logger.debug("sendRubyReceipt success");
				super.onSuccess(res);
				Logger.debug("Receipt validation success");
				trackPurchaseEvent(receipt.productId);
				removeReceipt(receipt);
				// Ruby purchases return a single mail coupon plus any bonus items.
				callback.onSuccess(receipt.productId, res.mail.coupon, res.bonusItems);
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				Logger.debug("sendRubyReceipt onFailure");
				super.onFailure(statusCode, responseBody);
				String json = "";
				if (responseBody != null) {
					json = new String(responseBody, ApiConstants.UTF8);
				}
				ObjectMapper mapper = new ObjectMapper();
				ErrorRes res = new ErrorRes();
				try {
					res = mapper.readValue(json, ErrorRes.class);
				} catch (IOException e) {
					Logger.debug("Receipt Json parse error. json[" + json + "]");
				}
				if ("1".equals(res.code)) {
					Logger.debug("Invalid receipt. Remove this receipt from local");
					removeReceipt(receipt);
				}
				// Failure code 11 marks a ruby receipt failure.
				callback.onFailure(receipt.productId, 11);
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * This branch handles every product that is neither a welcome-type package nor a known ruby.
	 */
	private void sendLimitedTimePackageReceipt(final Receipt receipt, final IapCallback callback) {
		Logger.debug("sendLimitedTimePackageReceipt start");
		final PurchaseAndroidLimitedPackageReq req = new PurchaseAndroidLimitedPackageReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		Integer limitedTimePackageId = WelcomePackageManager.findReservedLimitedTimePackageId(rootStage.gameData, receipt.productId);
		// packageId is set only when a reserved limited-time package id exists for this product;
		// otherwise the request keeps its default value.
		if (limitedTimePackageId != null) {
			req.packageId = limitedTimePackageId;
		}
		req.signature = receipt.signature;
		req.order = receipt.order;

		PurchaseAndroidLimitedPackage request = new PurchaseAndroidLimitedPackage("https://api.game.example/c/purchase/limited_package/android", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(PurchaseLimitedPackageRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Receipt validation success");
						trackPurchaseEvent(receipt.productId);
						// The package is marked as purchased before the receipt is removed and the
						// coupons are passed on.
						WelcomePackageManager.markLimitedTimePackageAsPurchased(rootStage.gameData, receipt.productId);
						removeReceipt(receipt);
						// The returned coupons are copied one to one into a new array for the
						// callback.
						Coupon[] mailsCoupon = new Coupon[res.coupons.length];
						for (int i = 0; i < res.coupons.length; i++) {
							mailsCoupon[i] = res.coupons[i];
						}
						callback.onSuccessLimitedTimePackage(receipt.productId, mailsCoupon);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] responseBody) {
				super.onFailure(statusCode, responseBody);
				String json = "";
				if (responseBody != null) {
					json = new String(responseBody, ApiConstants.UTF8);
				}
				ObjectMapper mapper = new ObjectMapper();
				ErrorRes res = new ErrorRes();
				try {
					res = mapper.readValue(json, ErrorRes.class);
				} catch (IOException e) {
					Logger.debug("Receipt Json parse error. json[" + json + "]");
				}
				if ("1".equals(res.code)) {
					Logger.debug("Invalid receipt. Remove this receipt from local");
					removeReceipt(receipt);
				}
				callback.onFailure(receipt.productId, 4);
			}
		};
		rootStage.connectionManager.post(request);
	}

	/**
	 * Synchronized on this manager, matching the block in saveReceipt.
	 */
	private synchronized void removeReceipt(Receipt receipt) {
		UserDataManager.removeReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
	}

	@Override
	public void queryPurchasesAsync() {
		Logger.debug("IapManagerImpl queryPurchasesAsync call");
		if (rootStage == null) {
			return;
		}

		if (rootStage.popupLayer.getQueueSize() > 0) {
			return;
		}

		if (rootStage.backStack.size == 0) {
			return;
		}

		if (isTutorial()) {
			return;
		}

		boolean existFarm = false;
		try {
			for (SceneObject sceneObject : rootStage.backStack) {
				if (sceneObject.getClass() == getClass().getClassLoader().loadClass("com.quatera.moo.scene.farm.FarmScene")) {
					existFarm = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!existFarm) {
			return;
		}
		Logger.debug("IapManagerImpl queryPurchasesAsync existFarm");

		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(
							BillingResult billingResult, List<Purchase> list) {
						// 0 is OK. Only PURCHASED entries are handled, with the same track, save
						// and consume steps as the listener but without runGameThread; PENDING
						// entries are left alone.
						if (billingResult.getResponseCode() == 0) {
							final List<Purchase> purchaseList = list;
							final int purchaseCount = purchaseList.size();
							for (int i = 0; i < purchaseCount; i++) {
								Purchase purchase = purchaseList.get(i);
								if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
									Logger.debug("onQueryPurchasesResponse purchases(" + i + ") = " + purchase.toString());
									final int productCount = purchaseList.get(i).getProducts().size();
									for (int j = 0; j < productCount; j++) {
										final String productId = purchase.getProducts().get(j);
										trackPurchaseEvent(productId);
										final Receipt result = saveReceipt(productId, purchase.getSignature(), purchase.toString().replace("Purchase. Json: ", ""));
										handlePurchase(purchase, result);
									}
								}
							}
						}
					}
				}
		);
	}

	/**
	 * A tutorial or story counts as in progress only when its progress is strictly between 0 and
	 * 100. For example, tutorial 100 with every story at 0 or 100 gives false, while any story at
	 * 50 gives true.
	 */
	private boolean isTutorial() {
		Logger.debug("IapManagerImpl isTutorial call");
		GameData gameData = rootStage.gameData;

		//チュートリアルチェック
		if (gameData.coreData.tutorial_progress > 0 && gameData.coreData.tutorial_progress < 100) {
			return true;
		}
		//ストーリーチェック
		for (Integer storyId : StoryId.getStoryIdList()) {
			int progress = UserDataManager.getStoryProgress(gameData, storyId);
			Logger.debug("IapManagerImpl isTutorial storyId = " + storyId + ", progress = " + progress);
			if (progress > 0 && progress < 100) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasRemainingReceiptOfTargetProduct(String productId) {
		for (Receipt receipt : rootStage.gameData.localSaveData.receipts) {
			if (receipt.productId.equals(productId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasRemainingReceiptOfLimitedPackage(LimitedPackage lp) {
		// On Android this check always reports false.
		return false;
	}

	@Override
	public boolean isProcessing(String productId) {
		// Always false on Android, whatever the product.
		return false;
	}

}
