/*
 * Robolectric tests of awards, as seen on the statistics screen and as earned by a paid bet. Each
 * test resets singletons and preferences and signs in. It may then write a user document to
 * Firestore before opening screens, so the screens read that document. statistics() reaches
 * ActivityC0 from the main screen, and the TwoMatchTest helpers build and pay a two-match bet.
 */
package com.jalmemex.bis;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.stake;
import static com.jalmemex.bis.TwoMatchTest.toA22;
import static com.jalmemex.bis.TwoMatchTest.twoMatches;
import static com.jalmemex.bis.TwoMatchTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

    @Before
    public void setUp() {
        resetSingletons();
        // Clearing the preferences keeps values from an earlier test out; flagParam is given the
        // same value in every test.
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
        signedIn();
    }

    /**
     * Needs signedIn to have run, since the document id is the current user's uid; jet, flag,
     * award and mainCpt are written exactly as given.
     */
    private static void userDocument(int jet, int flag, int award, int bets) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> doc = new HashMap<>();
        doc.put("uid", uid);
        doc.put("mail", "lea@exemple.fr");
        doc.put("jet", jet);
        doc.put("flag", flag);
        doc.put("award", award);
        doc.put("mainCpt", bets);
        FirebaseFirestore.getInstance().collection("Utilisateur").document(uid).set(doc);
    }

    /**
     * Taps img3 on the main screen, lets the animation finish, then takes the ActivityC0 that was
     * started.
     */
    private static ActivityC0 statistics() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.img3);
        waitAnimation();
        return next(main, ActivityC0.class);
    }

    @Test
    public void statisticsUnlockTheAwardsOfTheUserAndOpenTheirDetail() {
        // award 1|4|32|256 = 293 sets bits 0, 2, 5 and 8, which the loop expects as won at indexes
        // 0, 2, 5 and 8 of images: c1, c3, n1 and ch1. A won award hides its padlock and shows at
        // full alpha; the others keep the padlock and 0.3 alpha.
        userDocument(5, 0, 1 | 4 | 32 | 256, 10);
        ActivityC0 c0 = statistics();
        int[] images = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.n1, R.id.n2, R.id.n3, R.id.ch1, R.id.ch2, R.id.ch3};
        int[] locks = {R.id.c1c, R.id.c2c, R.id.c3c, R.id.c4c, R.id.c5c, R.id.n1c, R.id.n2c, R.id.n3c, R.id.ch1c, R.id.ch2c, R.id.ch3c};
        for (int i = 0; i < images.length; i++) {
            boolean won = i == 0 || i == 2 || i == 5 || i == 8;
            assertEquals("award " + i, won ? View.INVISIBLE : View.VISIBLE, c0.findViewById(locks[i]).getVisibility());
            assertEquals("award " + i, won ? 1f : 0.3f, c0.findViewById(images[i]).getAlpha(), 0.01f);
        }

        // l3 opens the detail of c3, a won award, so its padlock is hidden; tapping the layout
        // closes the dialog.
        click(c0, R.id.l3);
        Dialog detail = dialog();
        assertTrue(detail instanceof DetailAwardDialog);
        assertEquals(R.drawable.c3, drawable(detail.findViewById(R.id.award)));
        assertEquals(string(R.string.award3), text(detail, R.id.titre));
        assertEquals(string(R.string.award3Desc), text(detail, R.id.text));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.cadena).getVisibility());
        click(detail, R.id.layout);

        // l2n opens n2, which is not won, so its detail keeps the padlock visible.
        click(c0, R.id.l2n);
        detail = dialog();
        assertEquals(string(R.string.novice, 2), text(detail, R.id.titre));
        assertEquals(string(R.string.noviceDesc, "vingt"), text(detail, R.id.text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cadena).getVisibility());
    }

    @Test
    public void aMissingUserDocumentIsCreatedWithTheGiftAndSignOutClosesTheScreen() {
        // No user document is written first, so the screen must create one; it is expected to
        // start with jet 5 and no awards, leaving c1 locked.
        ActivityC0 c0 = statistics();
        assertEquals(5L, user().get("jet"));
        assertEquals(View.VISIBLE, c0.findViewById(R.id.c1c).getVisibility());

        // Confirming sign-out clears the connection and finishes the statistics screen.
        click(c0, R.id.connectImg);
        assertEquals(string(R.string.aaa9), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        assertTrue(c0.isFinishing());
    }

    @Test
    public void theTenthPaidBetWithAFifthKindGrantsNoviceAndChampion() {
        // With nine bets and no award, paying the tenth brings mainCpt to 10 and award to 1|32|256
        // = 289, and flag 0x1E0 gains bit 0 to become 0x1E1.
        userDocument(5, 0x1E0, 0, 9);
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        assertEquals(10L, user().get("mainCpt"));
        assertEquals(1L | 32 | 256, user().get("award"));
        assertEquals(0x1E1L, user().get("flag"));
        int shown = 0;
        // Every award dialog still showing is closed by its layout and counted; the three expected
        // match the three bits won.
        for (Dialog award : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (award.isShowing() && award instanceof DetailAwardDialog) {
                click(award, R.id.layout);
                shown++;
            }
        }
        assertEquals(3, shown);
        next(a22, ActivityA23.class);
        // The new n1 award now shows at full alpha on the statistics screen.
        assertEquals(1f, ((ImageView) statistics().findViewById(R.id.n1)).getAlpha(), 0.01f);
    }
}
