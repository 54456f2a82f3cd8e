/*
 * Robolectric tests of the two-match flow. A0 opens A20; odds, picks, info and dates are typed in
 * ActivitySaisiePari and handed back as an activity result; A21 lists the systems built from both
 * matches; A22 takes the stake and charges tokens; A23 splits the stake. The static helpers chain
 * these screens so that each test starts where it needs to be, and twoMatches() is the common
 * starting point. Results land in the shared AppData fields and in the signed-in user's Firestore
 * document, which the tests read back. Odds are ints in hundredths, so 2.1 typed reads as 210.
 */
package com.jalmemex.bis;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.DateDialog;
import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.jalmemex.bis.dialog.InfoPariDialog;
import com.jalmemex.bis.firebase.ConnectDialog;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwoMatchTest {

    @Before
    public void setUp() {
        resetSingletons();
        // Every test starts from cleared preferences that hold only flagParam 0x02, and from reset
        // singletons, so AppData and Firebase state never carry over from one test to the next.
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    /** Opens ActivitySaisiePari from a tap on a screen, lets the user act, and hands back its result. */
    static void saisie(android.app.Activity from, View tapped, java.util.function.Consumer<ActivitySaisiePari> user) {
        click(tapped);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The request is cleared once it is read, so a later next() or getNextStartedActivity on
        // the same screen cannot find this intent again.
        shadowOf(from).clearNextStartedActivities();
        ActivitySaisiePari saisie = start(ActivitySaisiePari.class, request.intent);
        user.accept(saisie);
        // The result code and intent that ActivitySaisiePari set go to the caller's result
        // handler; idle() then runs what that handler posts, so the caller's screen and AppData
        // are up to date when saisie returns.
        shadowOf(from).receiveResult(request.intent, shadowOf(saisie).getResultCode(), shadowOf(saisie).getResultIntent());
        idle();
    }

    /** Odds, then the picks, typed for the match on screen. */
    static void match(ActivitySaisiePari s, String c1, String cN, String c2, int... picks) {
        View pari = s.findViewById(R.id.pari);
        // A tap gives a CoteView focus and keys() types on the screen's keypad, so each tap must
        // come before its keys; the picks are then tapped in the order given.
        click(pari.findViewById(R.id.cote1));
        keys(s, c1);
        click(pari.findViewById(R.id.coteN));
        keys(s, cN);
        click(pari.findViewById(R.id.cote2));
        keys(s, c2);
        for (int pick : picks) {
            click(pari.findViewById(pick));
        }
    }

    /** A20 with match 1 at 2.10 / 3.20 / 3.50 picked 1, and match 2 at 2.50 / 3.10 / 2.90 picked 2. */
    static ActivityA20 twoMatches() {
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img2);
        waitAnimation();
        ActivityA20 a20 = next(a0, ActivityA20.class);
        // Both matches are typed in one session: nextButton moves from match 1 to match 2, and "V"
        // validates and returns to A20.
        saisie(a20, a20.findViewById(R.id.p1).findViewById(R.id.cote1), s -> {
            match(s, "2.1", "3.2", "3.5", R.id.pari1);
            click(s, R.id.nextButton);
            match(s, "2.5", "3.1", "2.9", R.id.pari2);
            keys(s, "V");
        });
        return a20;
    }

    static ActivityA22 toA22(ActivityA20 a20, int system) {
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        // The system argument is a row index in A21's list; tapping that row's layoutDetail
        // selects it, and AppData.choix2 takes the same index (row 3 gives 3).
        click(row(a21, R.id.listPari, system).findViewById(R.id.layoutDetail));
        click(a21, R.id.nextButton);
        return next(a21, ActivityA22.class);
    }

    static void stake(ActivityA22 a22, String keys) {
        click(a22, R.id.mise);
        keys(a22, keys);
    }

    static DocumentSnapshot user() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A user must be signed in, because getCurrentUser() is null otherwise. getResult() is
        // read without waiting, and a Task that has not completed throws IllegalStateException, so
        // the read must already be complete when get() returns.
        return FirebaseFirestore.getInstance().collection("Utilisateur").document(uid).get().getResult();
    }

    static void tokens(int jet) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> doc = new HashMap<>();
        doc.put("uid", uid);
        doc.put("jet", jet);
        // set() without merge replaces the whole document, so fields such as mainCpt or award are
        // dropped and only uid and jet remain.
        FirebaseFirestore.getInstance().collection("Utilisateur").document(uid).set(doc);
    }

    static void letters(android.app.Activity activity, String text) {
        for (char c : text.toCharArray()) {
            try {
                // Each character names an R.id field with "l" appended, so 'p' gives R.id.pl and a
                // space gives R.id.espl; getInt(null) works because these are static fields. A
                // character with no matching field throws, and the AssertionError fails the test.
                int id = c == ' ' ? R.id.espl : R.id.class.getField(c + "l").getInt(null);
                touch(activity.findViewById(id));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void saisieTypesOddsInfoAndDateWithTheirRules() {
        // This test alone sets flagParam to 0x102 in place of setUp's value, and it does so before
        // A0 starts.
        prefs().edit().putInt("flagParam", 0x102).commit();
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img2);
        waitAnimation();
        ActivityA20 a20 = next(a0, ActivityA20.class);
        View pari1 = a20.findViewById(R.id.p1);
        saisie(a20, pari1.findViewById(R.id.cote1), s -> {
            PariViewState pari = new PariViewState(s);
            // The assertion expects 210, that is 2.10, from keys that include a leading zero, a
            // doubled point and a third decimal, so none of those extra keys may change the odds.
            keys(s, "02..105");
            assertEquals(210, pari.cote(R.id.cote1));
            click(pari.view.findViewById(R.id.detailPari));
            letters(s, "psg lyon et la suite de ce texte");
            // Only the first 30 characters are kept, ending at "tex"; everything typed after them
            // is dropped.
            assertEquals("psg lyon et la suite de ce tex", ((TextView) pari.view.findViewById(R.id.detailPari)).getText().toString());
            click(pari.view.findViewById(R.id.datePari));
            assertEquals(string(R.string.aide_093_ter), text(s, R.id.notice));
            // Digits that would make an impossible date are refused. After 3, the 2 of day 32 is
            // ignored and 1 gives 31. After month 0, the 4 is ignored because the fourth month has
            // no 31st, so 5 gives 05, and 26 completes the year.
            keys(s, "321");
            keys(s, "0");
            keys(s, "4");
            keys(s, "526");
            assertEquals("Date : 31/05/26", ((TextView) pari.view.findViewById(R.id.datePari)).getText().toString());
            click(s, R.id.nextButton);
            click(pari.view.findViewById(R.id.datePari));
            // On match 2, "15V" validates an unfinished date, which opens a DateDialog; closing it
            // with ok leaves matchB's date at 0.
            keys(s, "15V");
            Dialog date = dialog();
            assertTrue(date instanceof DateDialog);
            click(date, R.id.ok);
        });
        assertEquals(210, AppData.matchA.getCote1());
        assertEquals("psg lyon et la suite de ce tex", AppData.matchA.getInfo());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(AppData.matchA.getDate());
        assertEquals(31, cal.get(java.util.Calendar.DAY_OF_MONTH));
        // Calendar months count from 0, so 4 is the month typed as 05.
        assertEquals(4, cal.get(java.util.Calendar.MONTH));
        assertEquals(2026, cal.get(java.util.Calendar.YEAR));
        assertEquals(0, AppData.matchB.getDate());
    }

    /** The PariView of ActivitySaisiePari. */
    static class PariViewState {
        final View view;

        PariViewState(ActivitySaisiePari s) {
            view = s.findViewById(R.id.pari);
        }

        /**
         * Reads one CoteView's odds in hundredths, for example 210 for 2.10.
         */
        int cote(int id) {
            return ((CoteView) view.findViewById(id)).getCote();
        }
    }

    @Test
    public void twoMatchesWithPicksAndTypeGoOnToTheSystems() {
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img2);
        waitAnimation();
        ActivityA20 a20 = next(a0, ActivityA20.class);
        click(a20, R.id.nextButton);
        // Next on an A20 with no matches typed is refused with a single toast that joins text2 and
        // text1.
        assertEquals(string(R.string.text2) + string(R.string.text1), toast());

        a20 = twoMatches();
        // pari12 on match 2 takes it out of the 1N2 form; its single odds are then 2.9, the pick-2
        // odds typed in twoMatches, read as a double, unlike the int getCote1.
        click(a20.findViewById(R.id.p2).findViewById(R.id.pari12));
        assertTrue(!AppData.matchB.is1N2());
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        assertEquals(Double.valueOf(2.9), Double.valueOf(AppData.matchB.getCote()));
        assertTrue(a21 != null);
    }

    @Test
    public void systemsAreComputedFromBothMatches() {
        ActivityA20 a20 = twoMatches();
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        // These are the odds of the eight systems in hundredths, in list order; row 3's 483 must
        // reach A22 unchanged once that row is chosen.
        int[] expected = {121, 139, 273, 483, 399, 244, 168, 345};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("system " + i, expected[i], cote(row(a21, R.id.listPari, i), R.id.coteView));
        }
        click(row(a21, R.id.listPari, 3).findViewById(R.id.layoutDetail));
        assertEquals(3, AppData.choix2);
        click(a21, R.id.nextButton);
        ActivityA22 a22 = next(a21, ActivityA22.class);
        assertEquals(483, ((CoteView) a22.findViewById(R.id.cote)).getCote());
    }

    @Test
    public void nextIsRefusedBelowOddsOfOneAndPicksTickedOnA20ReachSaisie() {
        ActivityA20 a20 = twoMatches();
        // 1 and 2 on match 2 (1.34) bring the two single bets to 0.81
        click(a20.findViewById(R.id.p2).findViewById(R.id.pari1));
        // Ticking pari1 on match 2 in A20 adds it next to pick 2, and isDom() turns true.
        assertTrue(AppData.matchB.isDom());
        saisie(a20, a20.findViewById(R.id.p1).findViewById(R.id.detailPari), s -> {
            assertTrue(((CheckBox) s.findViewById(R.id.pari).findViewById(R.id.pari1)).isChecked());
            click(s, R.id.nextButton);
            // After nextButton moves the session to match 2, its pari1 is already ticked, which
            // shows that the tick made on A20 reached ActivitySaisiePari.
            assertTrue(((CheckBox) s.findViewById(R.id.pari).findViewById(R.id.pari1)).isChecked());
            keys(s, "V");
        });
        assertTrue(((CheckBox) a20.findViewById(R.id.p2).findViewById(R.id.pari1)).isChecked());
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        // Row 0 shows 81, below 100, and its Next press is refused with toast1 and starts no
        // screen.
        assertEquals(81, cote(row(a21, R.id.listPari, 0), R.id.coteView));
        click(a21, R.id.nextButton);
        assertEquals(string(R.string.toast1), toast());
        assertNull(shadowOf(a21).getNextStartedActivity());
    }

    @Test
    public void stakeResultsAndPaymentOfThreeTokens() {
        signedIn();
        ActivityA22 a22 = toA22(twoMatches(), 2);
        click(a22, R.id.nextButton);
        assertEquals(string(R.string.text5), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        stake(a22, "10V");
        // gain is in hundredths: 2738 for a stake of 10 before any result is set. Setting match 2
        // to domicile drops it to 1000, and then match 1 to visiteur drops it to 0.
        assertEquals(2738, val(a22.findViewById(R.id.gain)));
        click(a22.findViewById(R.id.resultat2).findViewById(R.id.domicile));
        assertEquals(1000, val(a22.findViewById(R.id.gain)));
        click(a22.findViewById(R.id.resultat1).findViewById(R.id.visiteur));
        assertEquals(0, val(a22.findViewById(R.id.gain)));

        // Paying updates the user document to jet 2 and mainCpt and award 1, then opens the award
        // dialog; only a tap on its layout opens A23.
        click(a22, R.id.nextButton);
        Dialog award = dialog();
        assertTrue(award instanceof DetailAwardDialog);
        assertEquals(2L, user().get("jet"));
        assertEquals(1L, user().get("mainCpt"));
        assertEquals(1L, user().get("award"));
        click(award, R.id.layout);
        next(a22, ActivityA23.class);
    }

    @Test
    public void signedOutPaymentSignsInThenGoesOn() {
        signedIn();
        // The account exists but no one is signed in, so paying first asks with text6 and then
        // opens a ConnectDialog; signing in there completes the payment, leaving jet at 2.
        FirebaseAuth.getInstance().signOut();
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        assertEquals(string(R.string.text6), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        Dialog connect = dialog();
        assertTrue(connect instanceof ConnectDialog);
        type(connect, R.id.emailID, "lea@exemple.fr");
        type(connect, R.id.passwordID, "secret1");
        click(connect, R.id.ok);
        assertEquals(2L, user().get("jet"));
        click(dialog(), R.id.layout);
        next(a22, ActivityA23.class);
    }

    @Test
    public void shortOfTokensOffersTheShop() {
        signedIn();
        // The user document is overwritten with 2 tokens, too few for this bet, so paying offers
        // the shop: ok starts ActivityD0 for result and jet stays at 2.
        tokens(2);
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        assertEquals(string(R.string.text8), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertEquals(ActivityD0.class.getName(), shadowOf(a22).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(2L, user().get("jet"));
    }

    @Test
    public void a23SplitsTheStakeAndOpensEachMatch() {
        signedIn();
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA23 a23 = next(a22, ActivityA23.class);
        // The stake of 10 is split over 5 single bets, listed in hundredths.
        assertEquals(string(R.string.nbPariSimple, 5), text(a23, R.id.textMise));
        int[] stakes = {449, 107, 98, 190, 153};
        for (int i = 0; i < stakes.length; i++) {
            assertEquals(stakes[i], val(row(a23, R.id.listMise, i).findViewById(R.id.mise)));
        }
        click(row(a23, R.id.listMise, 1).findViewById(R.id.p2));
        Dialog info = dialog();
        assertTrue(info instanceof InfoPariDialog);
        assertEquals(107, val(info.findViewById(R.id.mise)));
        assertEquals(AppData.matchB.getTitre(), ((TextView) info.findViewById(R.id.pariInfo).findViewById(R.id.titrePari)).getText().toString());
        click(info, R.id.buttonOK);

        click(a23, R.id.mise);
        // "C" clears the stake before 20 is typed; row 0 goes from 449 to 899, and back on A22 the
        // stake reads 2000, that is 20 in hundredths.
        keys(a23, "C20V");
        assertEquals(899, val(row(a23, R.id.listMise, 0).findViewById(R.id.mise)));
        click(a23, R.id.prevButton);
        a22 = next(a23, ActivityA22.class);
        assertEquals(2000, val(a22.findViewById(R.id.mise)));
    }

    @Test
    public void aPaidBetIsNotChargedAgain() {
        signedIn();
        ActivityA20 a20 = twoMatches();
        click(a20, R.id.disk);
        ActivityA22 a22 = toA22(a20, 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA23 a23 = next(a22, ActivityA23.class);
        assertEquals(2L, user().get("jet"));

        click(a23, R.id.prevButton);
        a22 = next(a23, ActivityA22.class);
        // valide shows on A22 once the bet is paid; after going back to A20 and forward again,
        // Next opens A23 directly and jet stays at 2.
        assertEquals(View.VISIBLE, a22.findViewById(R.id.valide).getVisibility());
        click(a22, R.id.prevButton);
        ActivityA21 a21 = next(a22, ActivityA21.class);
        click(a21, R.id.prevButton);
        a20 = next(a21, ActivityA20.class);
        a22 = toA22(a20, 2);
        click(a22, R.id.nextButton);
        next(a22, ActivityA23.class);
        assertEquals(2L, user().get("jet"));
    }

    @Test
    public void screensBuiltAgainShowEachMatchAndResultAsBefore() {
        ActivityA20 a20 = twoMatches();
        click(a20.findViewById(R.id.p2).findViewById(R.id.pari12));
        // recreate rebuilds the activity, so the checks after it test what the rebuilt screen
        // shows, not the old views.
        a20 = recreate(a20);
        assertEquals(210, cote(a20.findViewById(R.id.p1), R.id.cote1));
        ActivityA22 a22 = toA22(a20, 2);
        click(a22.findViewById(R.id.resultat1).findViewById(R.id.visiteur));
        click(a22.findViewById(R.id.resultat2).findViewById(R.id.domicile));

        a22 = recreate(a22);
        View info1 = a22.findViewById(R.id.infoPari1);
        View info2 = a22.findViewById(R.id.infoPari2);
        assertEquals(210, cote(info1, R.id.cote1));
        assertTrue(((CheckBox) info1.findViewById(R.id.cb1)).isChecked());
        assertEquals(View.VISIBLE, info1.findViewById(R.id.cb1).getVisibility());
        assertEquals(View.VISIBLE, info1.findViewById(R.id.coteN).getVisibility());
        // Match 2 was switched by pari12, so its coteN is hidden while match 1's stays shown.
        assertEquals(View.INVISIBLE, info2.findViewById(R.id.coteN).getVisibility());
        assertEquals(string(R.string.resumeText, 2.1), ((TextView) info1.findViewById(R.id.blabla)).getText().toString());
        assertEquals(string(R.string.base1) + string(R.string.piv1) + string(R.string.piv2),
                ((TextView) info2.findViewById(R.id.info2)).getText().toString());
        assertTrue(((CheckBox) a22.findViewById(R.id.resultat1).findViewById(R.id.visiteur)).isChecked());
        assertTrue(((CheckBox) a22.findViewById(R.id.resultat2).findViewById(R.id.domicile)).isChecked());
    }

    @Test
    public void undatedMatchShowsNoDateOnTheSystems() {
        ActivityA20 a20 = twoMatches();
        assertEquals(0, AppData.matchA.getDate());
        // A date of 0 marks an undated match; saisie opened from datePari shows the aide_093_ter
        // notice, and "A" returns with no date typed.
        saisie(a20, a20.findViewById(R.id.p1).findViewById(R.id.datePari), s -> {
            assertEquals(string(R.string.aide_093_ter), text(s, R.id.notice));
            keys(s, "A");
        });
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        PariInfoView info = a21.findViewById(R.id.infoPari1);
        assertTrue(((TextView) info.findViewById(R.id.info2)).getText().toString()
                .startsWith(string(R.string.base1) + string(R.string.piv1)));
    }
}
