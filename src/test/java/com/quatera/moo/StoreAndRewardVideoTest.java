/*
 * Robolectric tests for the in-app store through IapManager, the purchase signature check in
 * BillingSecurity, and the rewarded-video manager when no ad is loaded.
 * BillingClient.setStoreForTest sets the products and purchases the store reports before the host
 * starts. The @After method empties them again, so no test sees another test's store. Answers
 * records every query and purchase callback as a short string in call order, so each test compares
 * the full sequence in one assertion.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.common.billing.BillingSecurity;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.RewardedVideoManager;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play billing through IapManagerImpl, the purchase signature check, and the rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndRewardVideoTest {
    private static final String RUBY = "ruby_120";
    /**
     * Product details for RUBY with one one-time offer; priceAmountMicros 990000 is 0.99 in
     * millionths of a unit, matching the formatted "$0.99".
     */
    private static final String OFFER = "{\"productId\":\"" + RUBY + "\",\"oneTimePurchaseOfferDetails\":"
            + "{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\","
            + "\"offerIdToken\":\"offer\"}}";
    /**
     * The signed data of a purchase of RUBY; tests pair it with signatures that are not valid for
     * it.
     */
    private static final String PURCHASE_JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"" + RUBY + "\","
            + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    /** Records every answer the game gets for a query or a purchase. */
    private static final class Answers implements QueryCallback, IapCallback {
        /**
         * Strings are added in call order; prices keeps the last map passed to onResult.
         */
        final List<String> calls = new ArrayList<>();
        ObjectMap<String, String> prices;

        @Override public void onResult(ObjectMap<String, String> queryResult) { prices = queryResult; calls.add("prices"); }
        @Override public void onFailure() { calls.add("queryFailure"); }
        @Override public void onRecover() { calls.add("recover"); }
        /**
         * All three success kinds add the same "success", so an assertion holds whichever package
         * path the manager takes.
         */
        @Override public void onSuccess(String skuId, Coupon coupon, BonusItem[] bonusItem) { calls.add("success"); }
        @Override public void onSuccessWelcomePackage(String nextSkuId, Coupon[] coupon) { calls.add("success"); }
        @Override public void onSuccessLimitedTimePackage(String skuId, Coupon[] coupon) { calls.add("success"); }
        @Override public void onPending() { calls.add("pending"); }
        /**
         * The failure string carries the product id, so a failure for another product can be told
         * apart.
         */
        @Override public void onFailure(String skuId, int errorCode) { calls.add("failure " + skuId); }
        @Override public void onCancel() { calls.add("cancel"); }
    }

    private static RootStage start() throws Exception {
        GameStart.Host host = new GameStart.Host();
        host.frame();
        return host.stage();
    }

    @After
    public void emptyTheStore() {
        // Clears products and purchases after each test.
        BillingClient.setStoreForTest(Collections.<ProductDetails>emptyList(), Collections.<Purchase>emptyList());
    }

    @Test
    public void storeWithNothingBoughtGivesThePriceAndBuyingGrantsNothing() throws Exception {
        RootStage stage = start();
        IapManager iap = stage.environment.getIapManager();

        // The store prices the product but the player buys nothing: no purchase ends.
        Answers answers = new Answers();
        // The price map arrives through onResult before queryPriceStrings returns, since it is
        // read on the next line. buyProduct then adds no callback and saves no receipt.
        iap.queryPriceStrings(Array.with(RUBY), answers);
        assertEquals("$0.99", answers.prices.get(RUBY));
        iap.buyProduct(RUBY, answers);
        assertEquals("[prices]", answers.calls.toString());
        assertTrue(stage.gameData.localSaveData.receipts.isEmpty());
    }

    @Test
    public void purchaseOutsideTheFarmIsNeitherSavedNorConsumed() throws Exception {
        // The purchase's signature is not valid for its data. The store holds it before the host
        // is built, so it is already present when the game starts.
        Purchase purchase = new Purchase(PURCHASE_JSON, "bad-signature");
        BillingClient.setStoreForTest(Collections.singletonList(new ProductDetails(OFFER)), Collections.singletonList(purchase));
        GameStart.Host host = new GameStart.Host();
        host.frame();
        RootStage stage = host.stage();
        IapManager iap = stage.environment.getIapManager();

        Answers answers = new Answers();
        iap.queryPriceStrings(Array.with(RUBY), answers);
        iap.buyProduct(RUBY, answers);
        iap.queryPurchasesAsync();
        // A frame after queryPurchasesAsync lets work posted to the game loop run before the
        // checks.
        host.frame();

        assertEquals("[prices]", answers.calls.toString());
        assertTrue(stage.gameData.localSaveData.receipts.isEmpty());
        final List<Purchase> owned = new ArrayList<>();
        // A separate client still lists the purchase, which shows the game did not consume it.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> owned.addAll(list));
        assertEquals("the purchase stays in the store for a later check", 1, owned.size());
    }

    @Test
    public void purchaseSignatureCheckRejectsAnythingNotSignedWithTheGameKey() throws Exception {
        // A wrong, empty or null signature is refused, and so is empty data with a non-empty
        // signature.
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE_JSON, "bad-signature"));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE_JSON, ""));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE_JSON, null));
        assertFalse(BillingSecurity.verifyPurchase("", "c2lnbmF0dXJl"));

        // A well-formed SHA1withRSA signature made with any other key is refused as well.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit RSA key signs the exact UTF-8 bytes of the purchase data and is
        // Base64-encoded without line breaks, so only the key differs from a valid signature.
        generator.initialize(2048);
        KeyPair other = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(PURCHASE_JSON.getBytes(StandardCharsets.UTF_8));
        String foreign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE_JSON, foreign));
    }

    @Test
    public void rewardVideoWithNoAdIsUnavailableAndShowingFailsWithoutReward() throws Exception {
        RootStage stage = start();
        RewardedVideoManager videos = stage.environment.getRewardedVideoManager();
        // Cleared to 0 before the checks, so the result depends on this run and not on a watch
        // time left in the saved user data.
        stage.gameData.userData.last_watch_rewarded_video = 0;

        assertFalse(videos.isAvailable());
        assertFalse(videos.isAvailableOnTheMain());

        final List<String> calls = new ArrayList<>();
        // With no ad loaded, only didFailToLoadRewardedVideo runs, before showRewardedVideo
        // returns. No reward or dismiss follows, and the manager stays unavailable.
        videos.showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
            @Override public void didDismissRewardedVideo() { calls.add("dismiss"); }
            @Override public void didFailToLoadRewardedVideo() { calls.add("fail"); }
            @Override public void onClientSideRewarded(String adNetworkName, Constants.VideoHistoryConstants.MediaType mediaType) {
                calls.add("reward");
            }
            @Override public void onServerSideRewarded(String adNetworkName) { calls.add("reward"); }
        });
        assertEquals("[fail]", calls.toString());
        assertFalse(videos.isAvailable());
    }
}
