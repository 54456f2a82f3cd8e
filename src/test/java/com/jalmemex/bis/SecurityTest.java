/*
 * Checks purchase signature verification by signing a fixed purchase JSON with a freshly generated
 * RSA key pair and passing it to Security.verifyPurchase with different public keys and data. The
 * app's own key is read by reflection from a private constant of BillingManager, so the tests
 * never need its private half. It shows that only the matching key over the exact bytes verifies,
 * that an empty signature is refused, and that a key string that cannot be parsed raises
 * IOException.
 */
package com.jalmemex.bis;

import android.util.Base64;

import com.jalmemex.bis.Billing.BillingManager;
import com.jalmemex.bis.Billing.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static final String DATA = "{\"productId\":\"jetons_10\",\"purchaseToken\":\"t\",\"purchaseState\":1}";

    private static String appKey() throws ReflectiveOperationException {
        // Reads the private static constant through reflection; get(null) works because the field
        // is static, and a rename of that field makes every test here fail with a
        // ReflectiveOperationException.
        Field key = BillingManager.class.getDeclaredField("BASE_64_ENCODED_PUBLIC_KEY");
        key.setAccessible(true);
        return (String) key.get(null);
    }

    private static String sign(KeyPair keys) throws Exception {
        // Signs with SHA1withRSA over DATA's bytes in the platform default charset, and encodes
        // with NO_WRAP so the signature string has no line breaks for verifyPurchase to decode.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(DATA.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyASignatureMadeWithTheKeyIsAccepted() throws Exception {
        // A key pair made per run, so its private key can never be the app's own.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String signature = sign(other);
        // Refused: the signature comes from the other key, not the app's.
        assertFalse(Security.verifyPurchase(appKey(), DATA, signature));
        // Accepted: the public half of the same pair checks out over the same data.
        assertTrue(Security.verifyPurchase(Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP), DATA, signature));
        // Refused: a single trailing space changes the signed bytes.
        assertFalse(Security.verifyPurchase(Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP), DATA + " ", signature));
    }

    @Test
    public void anEmptySignatureIsRefused() throws Exception {
        assertFalse(Security.verifyPurchase(appKey(), DATA, ""));
    }

    @Test(expected = IOException.class)
    public void aKeyThatDoesNotDecodeRaises() throws Exception {
        // An unusable key string is expected to surface as IOException rather than a plain false.
        Security.verifyPurchase("AAAA", DATA, "AAAA");
    }
}
