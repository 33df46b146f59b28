// Stand-in for Play Billing (com.android.billingclient.api): a product's details, read from the
// store's JSON. The constructor is public so that a test can offer a product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the product ID and the one-time offer are parsed here, while Play Billing's ProductDetails
 * also gives the product type, name, title, description and subscription offers.
 */
public final class ProductDetails {
    private final String json;
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public ProductDetails(String json) throws JSONException {
        this.json = json;
        final JSONObject object = new JSONObject(json);
        this.productId = object.getString("productId");
        final JSONObject offer = object.optJSONObject("oneTimePurchaseOfferDetails");
        this.oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return productId;
    }

    /** Null for a product that is not a one-time purchase. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerToken;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.formattedPrice = offer.optString("formattedPrice");
            this.priceAmountMicros = offer.optLong("priceAmountMicros");
            this.priceCurrencyCode = offer.optString("priceCurrencyCode");
            this.offerToken = offer.optString("offerIdToken");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getOfferToken() {
            return offerToken;
        }

        @Override
        public String toString() {
            return "OneTimePurchaseOfferDetails{formattedPrice=" + formattedPrice + ", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode + "}";
        }
    }
}
