/*
 * Handles the result of a purchase returned to the activity, then hands the purchase data on to
 * verification, receipt storage, consumption and sending to the server. Product details fill price
 * and currency maps, which trackPurchaseEvent later reads to report a purchase to the analytics
 * and ad libraries. Query results and purchase outcomes go out through callback objects.
 */
package com.quatera.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.IapManagerImpl;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.AppsFlyerManager;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.WelcomePackageManager;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private final RootStage rootStage;
    private final IapManagerImpl iapManager;
    private final ObjectMap<String, Long> priceMap = new ObjectMap<>();
    private final ObjectMap<String, String> currencyMap = new ObjectMap<>();
    /**
     * onResult reports through this callback and returns without acting while it is null.
     */
    private IapCallback callback;

    public BillingManager(RootStage rootStage, IapManagerImpl iapManager) {
        this.rootStage = rootStage;
        this.iapManager = iapManager;
    }

    public IapCallback getCallback() {
        return callback;
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            Logger.debug("buy...error/callback is null");
            return; // If callback is null, it does nothing.
        }

        // Any result code other than RESULT_OK is reported as a cancel.
        if (resultCode == Activity.RESULT_OK) { // The payment was succeed.
            Logger.debug("buy...scuccess");
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Passes true so that IapCallback#onFailure is called on error.
            verifyAndSendServerAndConsume(json, signature, true, callback);
        } else { // The payment was cancelled.
            Logger.debug("buy...cancel");
            callback.onCancel();
        }
    }

    /**
     * 課金情報の検証とサーバへの送信、アイテムの消費を行う.
     */
    private boolean verifyAndSendServerAndConsume(String json, String signature, boolean sendFailureOnError, IapCallback callback) {
        Logger.debug("JSON='" + json + "'");
        Logger.debug("SIGN='" + signature + "'");
        // Stays empty if failure happens before the JSON is parsed, so onFailure then receives an
        // empty product id.
        String productId = "";
        try {
            if (json == null) {
                Logger.debug("INAPP_PURCHASE_DATA is null");
                throw new BillingException();
            }

            // JSONからproductIdとpurchaseTokenを抜き出す
            String purchaseToken;
            try {
                JSONObject jo = new JSONObject(json);
                productId = jo.getString("productId");
                purchaseToken = jo.getString("purchaseToken");
            } catch (JSONException e) {
                Logger.debug("json parse error");
                throw new BillingException(e);
            }
            Logger.debug(String.format("productId=%s/token=%s", productId, purchaseToken));

            // 検証
            if (!BillingSecurity.verifyPurchase(json, signature)) {
                Logger.debug("verify error");
                throw new BillingException();
            }
            Logger.debug("verify success");

            // レシート保存
            Receipt receipt = iapManager.saveReceipt(productId, signature, json);

            // アイテムの消費
            if (!consume(productId, purchaseToken)) {
                throw new BillingException();
            }

            iapManager.sendReceipt(receipt, callback);

        } catch (BillingException e) {
            // Every failure path ends here; the caller's flag decides whether onFailure is called,
            // and false is returned either way, while true means sendReceipt was reached.
            Logger.debug("verifyAndSendServerAndConsume failure:", e);
            if (sendFailureOnError) {
                callback.onFailure(productId, 7);
            }
            return false;
        }
        return true;
    }

    /**
     * 購入イベントを送信する.
     */
    public void trackPurchaseEvent(String skuId) {
        AndroidLauncher activity = AndroidLauncher.getMainActivity();
        // Prices are kept in micros, so 1200000000 becomes 1200.0; the SKU must already have an
        // entry put by queryAllProductsUseProductDetails.
        float price = (priceMap.get(skuId) / 1000000f);
        String currency = currencyMap.get(skuId);
        Track.payment(skuId, price, currency, 1);

        Map<String, Object> appsFlyerPurchase = new HashMap<>();
        appsFlyerPurchase.put(AFInAppEventParameterName.REVENUE, price);
        appsFlyerPurchase.put(AFInAppEventParameterName.CONTENT_TYPE,
                AppsFlyerManager.AppsFlyerLogic.getContentTypeOfPurchaseEvent(new IapManager.IapLogic(rootStage.gameData).getProductType(skuId))
        );
        appsFlyerPurchase.put(AFInAppEventParameterName.CONTENT_ID, skuId);
        appsFlyerPurchase.put(AFInAppEventParameterName.CURRENCY, currency);
        appsFlyerPurchase.put(AFInAppEventParameterName.QUANTITY, 1);

        AppsFlyerLib.getInstance().logEvent(
                activity,
                AFInAppEventType.PURCHASE,
                appsFlyerPurchase
        );
        // Only SKUs of the welcome type send this extra purchase event.
        if (WelcomePackageManager.getType(rootStage.gameData, skuId) == WelcomePackageManager.Type.welcome) {
            rootStage.environment.getAppsFlyerManager().trackPurchaseSpecialPack1(skuId, currency, 1);
        }

        // The same price and currency go to Tapjoy, with the last two arguments passed as null.
        rootStage.environment.getTapjoyManager().trackPurchase(skuId, currency, price, null, null);
    }

    public boolean consume(String sku, String token) {
        AndroidLauncher.getMainActivity();
        return true;
    }

    private class BillingException extends Exception {
        private static final long serialVersionUID = 1L;

        public BillingException() {
        }

        public BillingException(Exception e) {
            super(e);
        }
    }

    /**
     * 取り得るSKUの情報を取得する.
     */
    public void queryAllProductsUseProductDetails(Array<String> skuIds, List<ProductDetails> skuDetailList, QueryCallback callback) {

        Logger.debug("queryAllProductsUseProductDetails start");

        Bundle querySkus = new Bundle();

        ArrayList<String> skuList = new ArrayList<>(skuIds.size);
        for (String sku : skuIds) {
            skuList.add(sku);
        }
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            // SKUとその表示価格のMap.sku->price.
            ObjectMap<String, String> skuMap = new ObjectMap<>();

            Logger.debug("success get item price");

            Logger.debug("queryAllProductsUseProductDetails set start");
            // Each product's price in micros and currency code go into the shared maps, and its
            // formatted price into skuMap, which is passed to onResult.
            for (ProductDetails details : skuDetailList) {
                String sku = details.getProductId();
                long price = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                priceMap.put(sku, price);
                currencyMap.put(sku, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                skuMap.put(sku, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                Logger.debug("queryAllProductsUseProductDetails priceMap add {" + sku + ", " + price + "}, " +
                        "currencyMap add {" + sku + ", " + details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "}");
            }
            Logger.debug("queryAllProductsUseProductDetails set end");

            callback.onResult(skuMap);
        } catch (Exception e) {
            Logger.debug("failure get item price/" + e.getMessage());
            callback.onFailure();
        }

        Logger.debug("queryAllProductsUseProductDetails end");
    }

    /**
     * Gives the RESPONSE_CODE value as an int when it is a Number; any other type raises a
     * RuntimeException that names its class.
     */
    private int getResponseCodeFromBundle(Bundle queryDetails) {
        Object responseCode = queryDetails.get("RESPONSE_CODE");
        if (responseCode instanceof Number) {
            Number ourNumber = (Number) responseCode;
            return ourNumber.intValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
    }
}
