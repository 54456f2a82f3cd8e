/*
 * Covers bets on several matches, from typing them in ActivityA30 through the system combinations
 * of ActivityA31, the stake and results of ActivityA32, and the simple bets of ActivityA33 and
 * ActivityA34. Its static helpers build the three-match bet that SettingsTest also uses:
 * ActivitySaisiePari is filled, then each Next opens the following screen through
 * TestSupport.next. Payment goes through the signed-in user's token count, which is read from the
 * user document. Each test resets the singletons and the flag first, so the odds checked rely on
 * the same settings every time.
 */
package com.jalmemex.bis;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.jalmemex.bis.dialog.InfoPariDialog;
import com.jalmemex.bis.view.CoteView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.match;
import static com.jalmemex.bis.TwoMatchTest.saisie;
import static com.jalmemex.bis.TwoMatchTest.tokens;
import static com.jalmemex.bis.TwoMatchTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeveralMatchTest {

    @Before
    public void setUp() {
        resetSingletons();
        // A fixed flag, so the odds and stakes asserted below are computed under the same settings
        // in every test.
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    /**
     * Opens the multi-match screen from ActivityA0's third image, which only starts the screen
     * after its animation.
     */
    static ActivityA30 a30() {
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img3);
        waitAnimation();
        return next(a0, ActivityA30.class);
    }

    /**
     * A30 with 2.10 / 3.20 / 3.50 picked 1, 2.50 / 3.10 / 2.90 picked 2, and a two-way match at
     * 1.80 / 2.00 picked 1.
     */
    static ActivityA30 threeMatches() {
        ActivityA30 a30 = a30();
        // Tapping the first row's odds opens ActivitySaisiePari, where all three matches are typed
        // in one pass.
        saisie(a30, row(a30, R.id.listPari, 0).findViewById(R.id.cote1), s -> threeInSaisie(s, true));
        return a30;
    }

    /** The three matches typed in ActivitySaisiePari, with or without their picks, then validated. */
    static void threeInSaisie(ActivitySaisiePari s, boolean picks) {
        match(s, "2.1", "3.2", "3.5", picks ? new int[]{R.id.pari1} : new int[0]);
        click(s, R.id.nextButton);
        match(s, "2.5", "3.1", "2.9", picks ? new int[]{R.id.pari2} : new int[0]);
        click(s, R.id.nextButton);
        View pari = s.findViewById(R.id.pari);
        // Switches the third match to a two-way bet before its two odds are typed into cote1 and
        // cote2.
        click(pari.findViewById(R.id.pari12));
        click(pari.findViewById(R.id.cote1));
        keys(s, "1.8");
        click(pari.findViewById(R.id.cote2));
        keys(s, "2");
        // Without picks the matches are typed but nothing is chosen, for tests that pick on their
        // own.
        if (picks) {
            click(pari.findViewById(R.id.pari1));
        }
        keys(s, "V");
    }

    /** A32 with a stake of 10 paid by the signed-in user, then A33. */
    static ActivityA33 paidThreeMatchBet() {
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.mise);
        keys(a32, "10V");
        click(a32, R.id.nextButton);
        // Tapping the layout dismisses the award dialog, which is what lets ActivityA33 start.
        click(dialog(), R.id.layout);
        return next(a32, ActivityA33.class);
    }

    static ActivityA32 toA32(ActivityA30 a30) {
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        click(a31, R.id.nextButton);
        return next(a31, ActivityA32.class);
    }

    static int coteOf(android.app.Activity activity) {
        return ((CoteView) activity.findViewById(R.id.cote)).getCote();
    }

    @Test
    public void matchesAreAddedDeletedAndEmptyOnesDroppedOnNext() {
        ActivityA30 a30 = threeMatches();
        assertEquals(3, AppData.listMatchs.size());
        // The first row shows no delete button.
        assertEquals(View.INVISIBLE, row(a30, R.id.listPari, 0).findViewById(R.id.deleteButton).getVisibility());
        for (int i = 0; i < 7; i++) {
            click(a30, R.id.plus);
        }
        // Seven more rows reach ten, the most allowed, so the plus button is hidden.
        assertEquals(10, AppData.listMatchs.size());
        assertEquals(View.INVISIBLE, a30.findViewById(R.id.plus).getVisibility());
        assertEquals(string(R.string.nbPari, 10), text(a30, R.id.nbPari));
        for (int i = 0; i < 6; i++) {
            // Deletes from the last row down, ten to four, which brings the plus button back.
            click(row(a30, R.id.listPari, 9 - i).findViewById(R.id.deleteButton));
        }
        assertEquals(4, AppData.listMatchs.size());
        assertEquals(View.VISIBLE, a30.findViewById(R.id.plus).getVisibility());

        click(a30, R.id.nextButton);
        // On Next the dialog counts the four matches before the empty one is dropped; after OK
        // three remain.
        assertEquals(string(R.string.blablaQuestion1, 4), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertEquals(3, AppData.listMatchs.size());
        next(a30, ActivityA31.class);
    }

    @Test
    public void fewerThanThreePicksAreRefused() {
        ActivityA30 a30 = threeMatches();
        // Tapping the already chosen pick on the second match clears it, leaving too few picks to
        // go on.
        click(row(a30, R.id.listPari, 1).findViewById(R.id.pari2));
        click(a30, R.id.nextButton);
        assertEquals(string(R.string.informationText), text(dialog(), R.id.blabla));
        // The started-activity queue is emptied before OK, so the assert below sees only what OK
        // itself would start.
        shadowOf(a30).clearNextStartedActivities();
        click(dialog(), R.id.ok);
        assertNull(shadowOf(a30).getNextStartedActivity());
    }

    @Test
    public void systemRowsAndTheirCombinationsGiveTheOdds() {
        ActivityA30 a30 = threeMatches();
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        ListView list = a31.findViewById(R.id.listPari);
        // Three matches give ten system rows, and with all of them ticked the odds are 6.71.
        assertEquals(10, list.getCount());
        assertEquals(671, coteOf(a31));

        // refunded if the first match loses no more
        click(row(a31, R.id.listPari, 7).findViewById(R.id.checkBox));
        // Ticking row 7 changes the selection and raises the odds to 7.96.
        assertEquals(796, coteOf(a31));
        // the unticked combination stays out when the screen opens again
        click(a31, R.id.nextButton);
        ActivityA32 a32 = next(a31, ActivityA32.class);
        click(a32, R.id.prevButton);
        a31 = next(a32, ActivityA31.class);
        list = a31.findViewById(R.id.listPari);
        // Going to ActivityA32 and back must keep the changed selection and its odds.
        assertEquals(796, coteOf(a31));

        // win-if: every double of the three matches
        click(row(a31, R.id.listPari, 4).findViewById(R.id.checkBox));
        assertEquals(10, list.getCount());
        assertEquals(483, coteOf(a31));
        // the same choice again unticks its combinations: nothing left to win
        click(row(a31, R.id.listPari, 4).findViewById(R.id.checkBox));
        // A second tap on the same choice unticks everything, leaving odds of 0, so Next is
        // refused with a toast.
        assertEquals(0, coteOf(a31));
        click(a31, R.id.nextButton);
        assertEquals(string(R.string.toast1), toast());
        assertNull(shadowOf(a31).getNextStartedActivity());
    }

    @Test
    public void stakeResultsAndPaymentThenTheSimpleBets() {
        signedIn();
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.nextButton);
        // Next with no stake shows a dialog that asks for one.
        assertEquals(string(R.string.aaa5), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);

        click(a32, R.id.mise);
        keys(a32, "10V");
        // Stake 10.00 × odds 6.71 gives 67.10, held in hundredths.
        assertEquals(6710, val(a32.findViewById(R.id.gain)));
        click(row(a32, R.id.listResultat, 0).findViewById(R.id.visiteur));
        // The visiting team winning the first match changes the result and its gain; the
        // max-result view brings back the best one.
        assertEquals(999, val(a32.findViewById(R.id.gain)));
        click(a32.findViewById(R.id.maxResult));
        assertEquals(6710, val(a32.findViewById(R.id.gain)));

        click(a32, R.id.nextButton);
        Dialog award = dialog();
        assertTrue(award instanceof DetailAwardDialog);
        // After payment the user document shows a jet count of 0 and a mainCpt count of 1.
        assertEquals(0L, user().get("jet"));
        assertEquals(1L, user().get("mainCpt"));
        click(award, R.id.layout);
        ActivityA33 a33 = next(a32, ActivityA33.class);

        assertEquals(string(R.string.nbPariSimple, 6), text(a33, R.id.textMise));
        // The 10.00 stake split over six simple bets in hundredths; these add up to 9.97.
        int[] stakes = {612, 59, 54, 105, 85, 82};
        for (int i = 0; i < stakes.length; i++) {
            assertEquals(stakes[i], val(row(a33, R.id.listMise, i).findViewById(R.id.mise)));
        }
        click(row(a33, R.id.listMise, 1).findViewById(R.id.p2));
        Dialog info = dialog();
        assertTrue(info instanceof InfoPariDialog);
        assertEquals(AppData.listMatchs.get(1).getTitre(), ((TextView) info.findViewById(R.id.pariInfo).findViewById(R.id.titrePari)).getText().toString());
        click(info, R.id.buttonOK);
        // slot 10 is past the three matches: the first one opens
        click(row(a33, R.id.listMise, 1).findViewById(R.id.p10));
        assertEquals(AppData.listMatchs.get(0).getTitre(), ((TextView) dialog().findViewById(R.id.pariInfo).findViewById(R.id.titrePari)).getText().toString());
        click(dialog(), R.id.buttonOK);

        click(a33, R.id.nextButton);
        ActivityA34 a34 = next(a33, ActivityA34.class);
        assertEquals(string(R.string.pari_i_n, 1, 6), text(a34, R.id.nPari));
        // The first simple bet: odds 10.96, stake 6.12, and three lines, one per match.
        assertEquals(1096, ((CoteView) a34.findViewById(R.id.coteP)).getCote());
        assertEquals(612, val(a34.findViewById(R.id.miseP)));
        assertEquals(3, ((ListView) a34.findViewById(R.id.list)).getCount());
        assertEquals(string(R.string.base1) + string(R.string.piv1),
                ((TextView) row(a34, R.id.list, 0).findViewById(R.id.datePari)).getText().toString());
        click(a34, R.id.suivantP);
        assertEquals(string(R.string.pari_i_n, 2, 6), text(a34, R.id.nPari));
        assertEquals(1670, ((CoteView) a34.findViewById(R.id.coteP)).getCote());
        assertEquals(59, val(a34.findViewById(R.id.miseP)));
    }

    @Test
    public void signedOutPaymentSignsInAndShortOfTokensOffersTheShop() {
        signedIn();
        // Four tokens, one short of the five that one payment takes.
        tokens(4);
        FirebaseAuth.getInstance().signOut();
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.mise);
        keys(a32, "10V");
        click(a32, R.id.nextButton);
        assertEquals(string(R.string.aaa6), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        type(dialog(), R.id.emailID, "lea@exemple.fr");
        type(dialog(), R.id.passwordID, "secret1");
        click(dialog(), R.id.ok);
        // The shortage dialog shows the four held and the five needed; OK opens the shop,
        // ActivityD0, for a result.
        assertEquals(string(R.string.jeton2, 4) + string(R.string.jetons, 5), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertEquals(ActivityD0.class.getName(), shadowOf(a32).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The refused payment leaves the token count unchanged.
        assertEquals(4L, user().get("jet"));
    }

    /** The bet saved from the disk, then the same stake typed again: it stays saved as it is. */
    private static void saveThenKeepStake(BaseActivity screen) {
        // The disk saves the bet, and typing the same stake again must not clear the saved mark.
        disk(screen);
        assertEquals(R.drawable.valide2, drawable(screen.findViewById(R.id.saved)));
        click(screen, R.id.mise);
        keys(screen, "V");
        assertEquals(R.drawable.valide2, drawable(screen.findViewById(R.id.saved)));
    }

    @Test
    public void theSameStakeKeepsTheBetSavedAndAPaidBetIsNotChargedAgain() {
        signedIn();
        tokens(10);
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.mise);
        keys(a32, "10V");
        saveThenKeepStake(a32);
        click(a32, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA33 a33 = next(a32, ActivityA33.class);
        // Paying takes five tokens: 10 down to 5.
        assertEquals(5L, user().get("jet"));
        saveThenKeepStake(a33);
        click(a33, R.id.nextButton);
        ActivityA34 a34 = next(a33, ActivityA34.class);
        saveThenKeepStake(a34);

        // back to the matches without a change, then on again: the bet stays paid
        click(a34, R.id.prevButton);
        a33 = next(a34, ActivityA33.class);
        click(a33, R.id.prevButton);
        a32 = next(a33, ActivityA32.class);
        click(a32, R.id.prevButton);
        ActivityA31 a31 = next(a32, ActivityA31.class);
        click(a31, R.id.prevButton);
        ActivityA30 a30 = next(a31, ActivityA30.class);
        a32 = toA32(a30);
        // Coming back through every screen with no change keeps the bet marked paid, so the second
        // pass through payment charges nothing.
        assertEquals(View.VISIBLE, a32.findViewById(R.id.valide).getVisibility());
        click(a32, R.id.nextButton);
        next(a32, ActivityA33.class);
        assertEquals(5L, user().get("jet"));
    }

    @Test
    public void signOutOnTheSimpleBetScreens() {
        signedIn();
        ActivityA33 a33 = paidThreeMatchBet();
        click(a33, R.id.connectImg);
        // The sign-out icon asks for confirmation first; OK signs out and returns to ActivityA32.
        assertEquals(string(R.string.aaa9), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        next(a33, ActivityA32.class);

        FirebaseAuth.getInstance().signInWithEmailAndPassword("lea@exemple.fr", "secret1");
        // Opens ActivityA34 directly after signing in again, to check its sign-out path on its
        // own.
        ActivityA34 a34 = start(ActivityA34.class);
        click(a34, R.id.connectImg);
        click(dialog(), R.id.ok);
        assertFalse(AppData.isConnect());
        next(a34, ActivityA32.class);
    }
}
