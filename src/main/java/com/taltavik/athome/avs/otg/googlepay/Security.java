package com.taltavik.athome.avs.otg.googlepay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase's signature against the app's licence key (Play Console, base64).
 */
public class Security {
    private static final String TAG = "Security";
    /**
     * The app's Play licence key. Empty: no purchase passes.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "";

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData by the key.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A malformed key or signature is a failed check.
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
