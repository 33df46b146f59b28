// Stand-in for Play Billing (com.android.billingclient.api): a store that offers nothing and where
// nothing is purchased. Product queries answer an empty list, purchase queries answer no purchase,
// and a purchase flow ends in BILLING_UNAVAILABLE. Only a test's own call to setStoreForTest may
// offer products or hand over purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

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

    /** Test hook: what the store offers and which purchases the player holds. */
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
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : offeredProducts) {
                    if (details.getProductId().equals(product.productId)) {
                        found.add(details);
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
