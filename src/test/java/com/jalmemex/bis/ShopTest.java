/*
 * Checks the token shop, ActivityD0: the signed-in user's token count, the product list with
 * prices and savings, the refresh button, and the purchase flows. Products are documents in the
 * "Produit" collection of the Firestore test double, and purchases arrive through the billing test
 * double. A test product that the billing catalogue does not sell is what makes a purchase stop
 * before payment. Each test signs the user in during setup, so tests about signed-out users sign
 * out first.
 */
package com.jalmemex.bis;

import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jalmemex.bis.firebase.ConnectDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.tokens;
import static com.jalmemex.bis.TwoMatchTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
        // Every test starts with the test account signed in.
        signedIn();
    }

    /**
     * Reaches the shop from MainActivity's fourth image, which only opens the next screen once its
     * animation has ended.
     */
    private static ActivityD0 shop() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.img4);
        waitAnimation();
        return next(main, ActivityD0.class);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTokensAndTheProductsWithTheirPricesAndSavings() {
        tokens(7);
        ActivityD0 d0 = shop();
        assertEquals(7, val(d0.findViewById(R.id.jetonsV)));
        assertEquals(4, ((ListView) d0.findViewById(R.id.list)).getCount());
        String[] titles = {"10 jetons ", "25 jetons ", "60 jetons ", "150 jetons "};
        int[] prices = {99, 199, 399, 799};
        // -1 marks a product with no saving shown. The others match buying at the 10-token rate,
        // 9.9 per token, minus the price, truncated: 25 × 9.9 = 247.5 − 199 = 48.5, shown as 48.
        int[] savings = {-1, 48, 195, 686};
        boolean[] promo = {false, false, true, false};
        for (int i = 0; i < 4; i++) {
            View row = row(d0, R.id.list, i);
            assertEquals(titles[i], rowText(row, R.id.titre));
            assertEquals(prices[i], val(row.findViewById(R.id.price)));
            assertEquals(promo[i] ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.promo).getVisibility());
            assertEquals(savings[i] == -1 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.lastPrice).getVisibility());
            if (savings[i] != -1) {
                assertEquals(savings[i], val(row.findViewById(R.id.lastPrice)));
            }
        }
        assertEquals("Dix jetons pour vos calculs.", rowText(row(d0, R.id.list, 0), R.id.desc));
        assertEquals(R.drawable.pi02, drawable(row(d0, R.id.list, 1).findViewById(R.id.icon)));

        // A new product at position 0 shows only after a refresh, and pushes the 10-token product
        // down to the second row.
        product(5, 0);
        click(findUpdate(d0));
        assertEquals(5, ((ListView) d0.findViewById(R.id.list)).getCount());
        assertEquals("10 jetons ", rowText(row(d0, R.id.list, 1), R.id.titre));
        // two quick presses list each product once
        findUpdate(d0).performClick();
        click(findUpdate(d0));
        assertEquals(5, ((ListView) d0.findViewById(R.id.list)).getCount());
    }

    @Test
    public void aFailedReadOfTheTokensLeavesThemAsTheyAre() {
        tokens(7);
        MainActivity main = start(MainActivity.class);
        // Makes the next Firestore read fail, so opening the shop cannot read the user's tokens.
        FirebaseFirestore.failNextReadForTest();
        click(main, R.id.img4);
        waitAnimation();
        next(main, ActivityD0.class);
        assertEquals(7L, user().get("jet"));
        assertEquals(string(R.string.toast2), toast());
    }

    @Test
    public void theTokenCountReadsAsAWholeNumber() {
        tokens(17);
        View count = shop().findViewById(R.id.jetonsV);
        assertEquals(17, val(count));
        // The display's private point field is -1, which the test reads as no decimal point.
        assertEquals("no decimal point", -1, get(count, "point"));
    }

    /**
     * Searches the whole window for the view showing the refresh label and returns null if none is
     * found.
     */
    private static View findUpdate(ActivityD0 d0) {
        ViewFinder finder = new ViewFinder();
        finder.find(d0.getWindow().getDecorView(), d0.getString(R.string.btn_actualiser));
        return finder.found;
    }

    private static class ViewFinder {
        View found;

        /**
         * Depth-first over the view tree. A later match overwrites an earlier one, so found ends
         * as the last view with that text in traversal order.
         */
        void find(View view, String text) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                found = view;
            } else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    find(((android.view.ViewGroup) view).getChildAt(i), text);
                }
            }
        }
    }

    @Test
    public void aMissingUserDocumentGetsTheGiftAndASignedOutUserHasNoToken() {
        ActivityD0 d0 = shop();
        // The signed-in user has no user document yet, so the shop creates one holding a gift of 5
        // tokens.
        assertEquals(5, val(d0.findViewById(R.id.jetonsV)));
        assertEquals(5L, user().get("jet"));
        FirebaseAuth.getInstance().signOut();
        d0 = shop();
        // With no user signed in the shop shows 0 tokens.
        assertEquals(0, val(d0.findViewById(R.id.jetonsV)));
    }

    /** A product of jet tokens added to the shop's list at the position given. */
    private static void product(int jet, int position) {
        Map<String, Object> product = new HashMap<>();
        product.put("ID", "jetons_" + jet);
        product.put("Position", position);
        // Jet is stored as a string while Position is a number.
        product.put("Jet", String.valueOf(jet));
        FirebaseFirestore.getInstance().collection("Produit").document("prod-" + jet).set(product);
    }

    /** A product of the shop's list that the billing catalogue does not sell, shown last. */
    private static void productMissingFromTheCatalogue() {
        // Position 5 puts it after the four standard products, so it is the fifth row, index 4.
        product(500, 5);
    }

    @Test
    public void buyingEndsUnpaidSoTheTokensStay() {
        tokens(7);
        productMissingFromTheCatalogue();
        ActivityD0 d0 = shop();
        // Buying a catalogue product ends without payment in these tests, so the count stays at 7
        // both on screen and in the document.
        click(row(d0, R.id.list, 0).findViewById(R.id.mainLayout));
        assertEquals(7, val(d0.findViewById(R.id.jetonsV)));
        assertEquals(7L, user().get("jet"));

        click(row(d0, R.id.list, 4).findViewById(R.id.mainLayout));
        // The product missing from the catalogue shows this dialog instead of buying.
        assertEquals(string(R.string.ccc5), text(dialog(), R.id.blabla));
    }

    @Test
    public void aSignedOutBuyerSignsInAndTheBuyingGoesOn() {
        FirebaseAuth.getInstance().signOut();
        productMissingFromTheCatalogue();
        ActivityD0 d0 = shop();
        click(row(d0, R.id.list, 4).findViewById(R.id.mainLayout));
        // A signed-out buyer is asked to sign in first, and OK opens the sign-in dialog.
        assertEquals(string(R.string.ccc4), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertTrue(dialog() instanceof ConnectDialog);
        type(dialog(), R.id.emailID, "lea@exemple.fr");
        type(dialog(), R.id.passwordID, "secret1");
        click(dialog(), R.id.ok);
        assertEquals(string(R.string.ccc5), text(dialog(), R.id.blabla));
        // After signing in, buying goes on to the same dialog and the shop shows the 5 tokens read
        // for the account.
        assertEquals(5, val(d0.findViewById(R.id.jetonsV)));
    }

    @Test
    public void aPurchaseNotSignedWithTheAppsKeyIsRefused() throws Exception {
        tokens(7);
        ActivityD0 d0 = shop();
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The purchase JSON is signed with a newly generated key, so verification with the app's
        // own key must fail.
        String json = "{\"productId\":\"jetons_10\",\"purchaseToken\":\"jeton-achat\",\"purchaseState\":1}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(json.getBytes());
        BillingClient.deliverPurchaseForTest(new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
        // Delivery is handled on the main looper, so it is run before the token count is read.
        idle();
        assertEquals(7, val(d0.findViewById(R.id.jetonsV)));
        assertEquals(7L, user().get("jet"));
    }
}
