// Stand-in for Play Billing (com.android.billingclient.api): a store where nothing is purchased.
// Product queries answer the products of catalogue.json beside this file that were asked for, with
// their prices; purchase queries answer no purchase, and a purchase flow ends in
// BILLING_UNAVAILABLE. Only a test's own call to setStoreForTest may hand over purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final List<ProductDetails> offeredProducts = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    /** Read from the working directory (the project's root, as the tests run); absent, nothing is offered. */
    private static final String CATALOGUE = "stubs/sdk/com/android/billingclient/api/catalogue.json";
    private static List<ProductDetails> catalogue;

    private static synchronized List<ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try {
                final JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOGUE)),
                        StandardCharsets.UTF_8)).getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    catalogue.add(new ProductDetails(products.getJSONObject(i).toString()));
                }
            } catch (IOException | JSONException e) {
                catalogue.clear();
            }
        }
        return catalogue;
    }

    /** Test hook: products offered beside the catalogue's (a test's product of the same id first) and the purchases the player holds. */
    public static synchronized void setStoreForTest(List<ProductDetails> products, List<Purchase> purchases) {
        offeredProducts.clear();
        offeredProducts.addAll(products);
        ownedPurchases.clear();
        ownedPurchases.addAll(purchases);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            final List<ProductDetails> offered = new ArrayList<>(offeredProducts);
            offered.addAll(catalogue());
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : offered) {
                    if (details.getProductId().equals(product.productId)) {
                        found.add(details);
                        break;
                    }
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(ownedPurchases);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * There is no purchase screen: the flow hands over the purchases a test gave for the product,
     * or else ends in BILLING_UNAVAILABLE. Either answer also goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                for (Purchase purchase : ownedPurchases) {
                    if (purchase.getProducts().contains(p.productDetails.getProductId())) {
                        purchases.add(purchase);
                    }
                }
            }
        }
        final BillingResult result = purchases.isEmpty()
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available")
                : new BillingResult(BillingResponseCode.OK, "");
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
        return result;
    }

    /** A consumed purchase is no longer owned; a token that is not owned is answered ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                if (ownedPurchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    ownedPurchases.remove(i);
                    owned = true;
                    break;
                }
            }
        }
        final BillingResult result = owned
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        listener.onConsumeResponse(result, params.purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
