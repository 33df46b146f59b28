/*
 * Declares the platform-side Tapjoy contract: user identification, the offer wall with lifecycle
 * callbacks and error kinds, requesting and showing the special offer with show and dismiss
 * callbacks, and purchase tracking.
 */
package com.quatera.moo.framework.ad.tapjoy;

public interface TapjoyManager {
	void setUserID();

	void showOffers(OffersCallback callback);

	boolean hasSpecialOffer();

	void requestSpecialOffer();

	void showSpecialOffer(SpecialOfferCallback callback);

	enum OffersErrorType {
		Unknown,
		AdTrackingLimited,
	}

	interface OffersCallback {
		void onReady();

		void onAppear();

		void onDisappear();

		void onError(OffersErrorType errorType);
	}

	interface SpecialOfferCallback {

		void onContentShow();

		void onContentDismiss();
	}

	void trackPurchase(String productId, String productName, double priceLocal, String currencyCode, String originalTransactionId);
}
