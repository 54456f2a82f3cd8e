/*
 * Decides whether a purchase record is genuine: after rejecting empty input it decodes the Base64
 * X.509 public key into an RSA key, decodes the Base64 signature, and checks it against the bytes
 * of the signed data with SHA1withRSA. Failures end in one of three ways: empty input, an
 * undecodable signature or a failed check give false; a malformed key throws IOException; a
 * missing algorithm throws RuntimeException.
 */
package com.jalmemex.bis.Billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Purchase check: the signed purchase data must carry a SHA1withRSA signature made with the key
 * whose Base64 X.509 public part the app holds.
 */
public class Security {

    private static final String TAG = "Security";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (IllegalArgumentException | InvalidKeySpecException e) {
            // A bad signature is answered with false, but a key that is not valid Base64 or not an
            // X.509 RSA key is thrown, with its cause kept. Callers therefore see it as an error
            // rather than as a forged purchase.
            throw new IOException("Invalid public key", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding of the signature failed.");
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The data is hashed as getBytes() encodes it with the platform default charset, so
            // the signature holds only if it was made over those same bytes.
            check.update(signedData.getBytes());
            return check.verify(signatureBytes);
        } catch (InvalidKeyException | SignatureException e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
