/*
 * verifyPurchase decodes the Base64 public key, builds an RSA key from it, and checks the Base64
 * signature against the UTF-8 bytes of signedData. It returns true only when verify succeeds.
 * Empty input, and any exception from decoding, key parsing or verification, is logged and yields
 * false.
 */
package com.quatera.common.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.quatera.moo.framework.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 課金情報の署名検証.
 * The purchase data must carry a valid SHA1withRSA signature made with the key of
 * BillingConfig.BILLING_PUBLIC_KEY; anything else, including a missing signature, fails.
 */
public class BillingSecurity {
    private BillingSecurity() {
    }

    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.debug("Purchase verification failed: missing data or signature");
            return false;
        }
        try {
            final byte[] keyBytes = Base64.decode(BillingConfig.BILLING_PUBLIC_KEY, Base64.DEFAULT);
            // The key is parsed again on each call, so a malformed key string fails in the catch
            // below.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.debug("Purchase verification failed", e);
            return false;
        }
    }
}
