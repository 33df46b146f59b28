/*
 * Connects the game to Tapjoy for user identity, the offer wall and purchase tracking. setUserID,
 * showOffers and trackPurchase each first check Tapjoy.isConnected. When Tapjoy is not connected,
 * showOffers still takes its callback through appear, disappear and error so the caller's flow
 * ends, while setUserID and trackPurchase just return. On each call, showOffers builds a new
 * placement and OffersListener on the UI thread; the listener shows the content once it is ready
 * and turns SDK events into callback calls. The special-offer methods report no offer and do
 * nothing, though the constructor builds a special-offer placement and its listener.
 */
package com.quatera.moo.ad;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class TapjoyManagerImpl implements TapjoyManager {

    private final AndroidLauncher launcher;
    private final RootStage rootStage;
    /**
     * Created once per manager. It holds an optional callback and checks it for null before each
     * use.
     */
    private final SpecialOfferListener specialOfferListener;
    private final TJPlacement specialOfferPlacement;

    public TapjoyManagerImpl(AndroidLauncher launcher, RootStage rootStage) {
        this.launcher = launcher;
        this.rootStage = rootStage;
        this.specialOfferListener = new SpecialOfferListener();
        // A placement named SPECIAL_OFFER, tied to the launcher activity and reporting to
        // specialOfferListener.
        this.specialOfferPlacement = new TJPlacement(launcher, "SPECIAL_OFFER", specialOfferListener);
    }

    @Override
    public void setUserID() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // The connection is checked when the UI thread runs this, not when it was posted.
                if (!Tapjoy.isConnected()) {
                    return;
                }
                // The player's code from core data becomes the Tapjoy user id.
                Tapjoy.setUserID(rootStage.gameData.coreData.code);
            }
        });
    }

    @Override
    public void showOffers(OffersCallback callback) {
        if (!Tapjoy.isConnected()) {
            // Not connected: fire the full appear, disappear, error sequence so a caller waiting
            // for onDisappear or onError still gets them.
            callback.onAppear();
            callback.onDisappear();
            callback.onError(OffersErrorType.Unknown);
            return;
        }

        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // A new listener and placement on each call, so each request reports to its own
                // callback.
                final OffersListener listener = new OffersListener(callback);
                final TJPlacement placement = new TJPlacement(launcher, "SHOW_OFFERS", listener);
                // Request for each placement
                placement.requestContent();
            }
        });
    }

    @Override
    public void trackPurchase(String itemId, String currency, double price, String receipt, String signature) {
        if (!Tapjoy.isConnected()) {
            Logger.debug("Tapjoy SDK must finish connecting before requesting content (track purchase)");
            return;
        }
        // Item, currency, price and receipt are passed to the SDK; signature is not.
        Tapjoy.trackPurchase(itemId, currency, price, receipt);
        Logger.debug("Track a purchase event");
    }

    @Override
    public boolean hasSpecialOffer() {
        // Always reports that there is no special offer.
        return false;
    }

    @Override
    public void requestSpecialOffer() {
    }

    @Override
    public void showSpecialOffer(SpecialOfferCallback callback) {
    }

    /**
     * Turns one placement's SDK events into calls on one OffersCallback.
     */
    private class OffersListener implements TJPlacementListener {
        private OffersCallback callback;

        public OffersListener(OffersCallback callback) {
            this.callback = callback;
        }

        // Called when the content request has succeeded
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Logger.debug("OffersListener#onRequestSuccess " + placement.getName());
            // When content is available nothing happens here; it is displayed from onContentReady.
            if (placement.isContentAvailable()) {
            } else {
                Logger.debug("Offers is not available.");
                // The same three-call sequence as the not-connected path in showOffers.
                callback.onAppear();
                callback.onDisappear();
                callback.onError(OffersErrorType.Unknown);
            }
        }

        // Called when the content request has failed
        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Logger.debug("OffersListener#onRequestFailure " + placement.getName() + " code:" + error.code + " " + error.message);
            callback.onAppear();
            callback.onDisappear();
            callback.onError(OffersErrorType.Unknown);
        }

        // Called when the content is available to be shown to the user
        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            Logger.debug("OffersListener#onContentReady " + tjPlacement.getName());
            // showContent is posted to the UI thread, while onReady is called right after posting,
            // so onReady does not wait for the content to be displayed.
            rootStage.environment.runUiThread(new Runnable() {
                @Override
                public void run() {
                    tjPlacement.showContent();
                }
            });
            callback.onReady();
        }

        // Called when the content is actually shown
        @Override
        public void onContentShow(TJPlacement placement) {
            Logger.debug("OffersListener#onContentShow " + placement.getName());
            // onAppear and onDisappear follow the SDK's show and dismiss events.
            callback.onAppear();
        }

        // Called when the content is dismissed
        @Override
        public void onContentDismiss(TJPlacement placement) {
            Logger.debug("OffersListener#onContentDismiss " + placement.getName());
            callback.onDisappear();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            // Purchase requests, reward requests and clicks are only logged.
            Logger.debug("OffersListener#onPurchaseRequest " + placement.getName() + " request:" + request.getRequestId() + " " + productId);
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            Logger.debug("OffersListener#onRewardRequest " + placement.getName() + " request:" + request.getRequestId() + " " + itemId + " " + quantity);
        }

        @Override
        public void onClick(TJPlacement placement) {
            Logger.debug("OffersListener#onClick " + placement.getName());
        }
    }

    /**
     * Plays the same role for the special-offer placement. Its callback stays null until
     * setCallback runs, and each method that uses it returns when it is null.
     */
    private class SpecialOfferListener implements TJPlacementListener {
        private SpecialOfferCallback callback;

        // Called when the content request has succeeded
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Logger.debug("SpecialOfferListener#onRequestSuccess " + placement.getName());
            if (placement.isContentAvailable()) {
            } else {
                Logger.debug("Offers is not available.");
                if (callback == null) {
                    return;
                }
                // No content: show then dismiss, so the caller sees a complete cycle.
                callback.onContentShow();
                callback.onContentDismiss();
            }
        }

        // Called when the content request has failed
        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Logger.debug("SpecialOfferListener#onRequestFailure " + placement.getName() + " code:" + error.code + " " + error.message);
            if (callback == null) {
                return;
            }
            callback.onContentShow();
            callback.onContentDismiss();
        }

        // Called when the content is available to be shown to the user
        @Override
        public void onContentReady(TJPlacement placement) {
            // Only logged. Unlike OffersListener, it does not call showContent here.
            Logger.debug("SpecialOfferListener#onContentReady " + placement.getName());
        }

        // Called when the content is actually shown
        @Override
        public void onContentShow(TJPlacement placement) {
            Logger.debug("SpecialOfferListener#onContentShow " + placement.getName());
            if (callback == null) {
                return;
            }
            callback.onContentShow();
        }

        // Called when the content is dismissed
        @Override
        public void onContentDismiss(TJPlacement placement) {
            Logger.debug("SpecialOfferListener#onContentDismiss " + placement.getName());
            if (callback == null) {
                return;
            }
            callback.onContentDismiss();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            Logger.debug("SpecialOfferListener#onPurchaseRequest " + placement.getName() + " request:" + request.getRequestId() + " " + productId);
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            Logger.debug("SpecialOfferListener#onRewardRequest " + placement.getName() + " request:" + request.getRequestId() + " " + itemId + " " + quantity);
        }

        @Override
        public void onClick(TJPlacement placement) {
            Logger.debug("SpecialOfferListener#onClick " + placement.getName());
        }

        /**
         * The only way to attach the callback that the methods above check for null.
         */
        private void setCallback(SpecialOfferCallback callback) {
            this.callback = callback;
        }
    }

}
