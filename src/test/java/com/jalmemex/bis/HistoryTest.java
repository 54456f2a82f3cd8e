/*
 * Robolectric tests of saving bets with the disk button and of the history screen ActivityB0,
 * which lists, reopens, replaces and deletes saved bets. Each test starts from reset singletons
 * and cleared preferences and builds bets through the TwoMatchTest and SeveralMatchTest helpers.
 * Results are checked on screen and in the database, through AppData.pariCombineManager and raw
 * table counts. The disk's drawable shows the save state: valide0 before any save, valide2 once
 * saved, valide1 after an unsaved change. History rows are newest first, so row 0 is the last bet
 * saved.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.database.DataBaseManager;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.dialog.Question3Dialog;
import com.jalmemex.bis.view.CoteView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.jalmemex.bis.SeveralMatchTest.coteOf;
import static com.jalmemex.bis.SeveralMatchTest.threeMatches;
import static com.jalmemex.bis.SeveralMatchTest.toA32;
import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.saisie;
import static com.jalmemex.bis.TwoMatchTest.stake;
import static com.jalmemex.bis.TwoMatchTest.toA22;
import static com.jalmemex.bis.TwoMatchTest.twoMatches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        resetSingletons();
        // No sign-in here; tests that pay a bet call signedIn themselves.
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    /**
     * Number of combined bets saved, which is one per history row.
     */
    private static int bets() {
        return AppData.pariCombineManager.getNbPariCombine();
    }

    /**
     * Reads the single COUNT(*) row of a raw table, for rows the managers do not list, such as
     * matches, simple bets and boosters.
     */
    private static int count(String table) {
        Cursor c = DataBaseManager.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static ActivityB0 history() {
        return start(ActivityB0.class);
    }

    /**
     * Opens a fresh history screen, taps revoir on the given row and returns the screen it leads
     * to, typed as the caller expects.
     */
    private static <T extends Activity> T reopen(int row, Class<T> screen) {
        ActivityB0 b0 = history();
        click(row(b0, R.id.listView, row).findViewById(R.id.revoir));
        return next(b0, screen);
    }

    /** A22 with a stake of 10 on the system "refunded if one only wins", paid by a signed-in user. */
    private static ActivityA23 paidTwoMatchBet() {
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.nextButton);
        // The dialog shown after paying is closed through its layout before A23 is taken.
        click(dialog(), R.id.layout);
        return next(a22, ActivityA23.class);
    }

    @Test
    public void theDiskSavesThenOffersToReplaceOrAdd() {
        ActivityA20 a20 = twoMatches();
        assertEquals(R.drawable.valide0, drawable(a20.findViewById(R.id.saved)));
        // A first save asks no question: one bet exists and the disk turns valide2.
        click(a20, R.id.disk);
        assertEquals(1, bets());
        assertEquals(R.drawable.valide2, drawable(a20.findViewById(R.id.saved)));

        // New odds on match 1 make the saved bet stale (valide1). The next save asks
        // diskQuestion1, and ajout keeps the old bet and adds the new one.
        saisie(a20, a20.findViewById(R.id.p1).findViewById(R.id.cote1), s -> keys(s, "C4V"));
        assertEquals(R.drawable.valide1, drawable(a20.findViewById(R.id.saved)));
        click(a20, R.id.disk);
        Dialog question = dialog();
        assertTrue(question instanceof Question3Dialog);
        assertEquals(string(R.string.diskQuestion1), text(question, R.id.blabla));
        click(question, R.id.ajout);
        assertEquals(2, bets());
        assertEquals(R.drawable.valide2, drawable(a20.findViewById(R.id.saved)));

        // Saving again with nothing changed asks diskQuestion2 and hides modif, so only a copy can
        // be added.
        click(a20, R.id.disk);
        assertEquals(string(R.string.diskQuestion2), text(dialog(), R.id.blabla));
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.modif).getVisibility());
        click(dialog(), R.id.ajout);
        assertEquals(3, bets());
    }

    @Test
    public void anotherPickOnATwoWayMatchIsAChange() {
        ActivityA20 a20 = twoMatches();
        View match2 = a20.findViewById(R.id.p2);
        click(match2.findViewById(R.id.pari12));
        click(a20, R.id.disk);
        // On match 2, pari12 followed by pari2 is a changed pick, so the second save asks
        // diskQuestion1 just as changed odds do.
        click(match2.findViewById(R.id.pari2));
        click(a20, R.id.disk);
        assertEquals(string(R.string.diskQuestion1), text(dialog(), R.id.blabla));
    }

    @Test
    public void historyListsTheSavedBetsNewestFirst() {
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        click(a22, R.id.disk);
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.mise);
        keys(a32, "20V");
        click(a32, R.id.disk);

        // A typed stake of 10 is saved as mise 1000 and 20 as 2000. The three-match bet, saved
        // last, is row 0.
        ActivityB0 b0 = history();
        assertEquals(2, ((ListView) b0.findViewById(R.id.listView)).getCount());
        View newest = row(b0, R.id.listView, 0);
        assertEquals("3", ((android.widget.TextView) newest.findViewById(R.id.nbMatch)).getText().toString());
        assertEquals(string(R.string.t1_mr_si), ((android.widget.TextView) newest.findViewById(R.id.type)).getText().toString());
        assertEquals(671, val(newest.findViewById(R.id.cote)));
        assertEquals(2000, val(newest.findViewById(R.id.mise)));
        View older = row(b0, R.id.listView, 1);
        assertEquals("2", ((android.widget.TextView) older.findViewById(R.id.nbMatch)).getText().toString());
        assertEquals(string(R.string.t3), ((android.widget.TextView) older.findViewById(R.id.type)).getText().toString());
        assertEquals(273, val(older.findViewById(R.id.cote)));
        assertEquals(1000, val(older.findViewById(R.id.mise)));

        // two single bets saved from the stake screen
        disk(toA22(twoMatches(), 0));
        assertEquals(string(R.string.t1), ((android.widget.TextView) row(history(), R.id.listView, 0).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void aReopenedBetComesBackOnItsScreenWithItsValues() {
        signedIn();
        ActivityA23 a23 = paidTwoMatchBet();
        click(a23, R.id.prevButton);
        ActivityA22 a22 = next(a23, ActivityA22.class);
        // The paid two-match bet is saved from A22 after going back from A23, and then a
        // three-match bet is saved from A31 with row 2 ticked.
        click(a22, R.id.disk);

        ActivityA30 a30 = threeMatches();
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        click(row(a31, R.id.listPari, 2).findViewById(R.id.checkBox));
        int odds = coteOf(a31);
        click(a31, R.id.disk);
        // reopened after a new start of the app
        freshProcess();

        // freshProcess has restarted the app state, so both screens are rebuilt from the database;
        // row 0 is the A31 bet and returns with row 2 ticked and the same odds.
        a31 = reopen(0, ActivityA31.class);
        assertTrue(((CheckBox) row(a31, R.id.listPari, 2).findViewById(R.id.checkBox)).isChecked());
        assertEquals(odds, coteOf(a31));

        // Row 1 is the paid bet: stake 1000, odds 273, gain 2738 and the valide mark, with match
        // B's second odds restored in its info.
        a22 = reopen(1, ActivityA22.class);
        assertEquals(1000, val(a22.findViewById(R.id.mise)));
        assertEquals(273, coteOf(a22));
        assertEquals(2738, val(a22.findViewById(R.id.gain)));
        assertEquals(View.VISIBLE, a22.findViewById(R.id.valide).getVisibility());
        assertEquals(AppData.matchB.getCote2(), ((CoteView) a22.findViewById(R.id.infoPari2).findViewById(R.id.cote2)).getCote());

        // leaving a reopened bet asks whether to go back to the history
        click(a22, R.id.prevButton);
        assertEquals(string(R.string.q3), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        next(a22, ActivityB0.class);
    }

    @Test
    public void aPaidBetAsksASignedOutUserToSignInFirstOrOffersTheStake() {
        signedIn();
        ActivityA23 a23 = paidTwoMatchBet();
        // After the bet is saved from A23 and the user signs out, reopening it asks bbb2 first.
        // cancel opens it on the stake screen A22, while ok leads through a sign-in dialog to A23.
        click(a23, R.id.disk);
        FirebaseAuth.getInstance().signOut();

        ActivityB0 b0 = history();
        click(row(b0, R.id.listView, 0).findViewById(R.id.revoir));
        assertEquals(string(R.string.bbb2), text(dialog(), R.id.blabla));
        click(dialog(), R.id.cancel);
        next(b0, ActivityA22.class);

        b0 = history();
        click(row(b0, R.id.listView, 0).findViewById(R.id.revoir));
        click(dialog(), R.id.ok);
        type(dialog(), R.id.emailID, "lea@exemple.fr");
        type(dialog(), R.id.passwordID, "secret1");
        click(dialog(), R.id.ok);
        next(b0, ActivityA23.class);
    }

    @Test
    public void aReopenedBetIsReplacedOnEachScreen() {
        signedIn();
        TwoMatchTest.tokens(20);
        ActivityA20 a20 = twoMatches();
        // One save on each of seven screens, A20 through A34, gives seven bets with A34 newest in
        // row 0.
        disk(a20);
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        disk(a21);
        ActivityA22 a22 = toA22(twoMatches(), 2);
        stake(a22, "10V");
        disk(a22);
        click(a22, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA23 a23 = next(a22, ActivityA23.class);
        disk(a23);
        ActivityA32 a32 = toA32(threeMatches());
        click(a32, R.id.mise);
        keys(a32, "10V");
        disk(a32);
        click(a32, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA33 a33 = next(a32, ActivityA33.class);
        disk(a33);
        click(a33, R.id.nextButton);
        ActivityA34 a34 = next(a33, ActivityA34.class);
        disk(a34);
        int saved = bets();
        assertEquals(7, saved);

        // Lists the history rows in order, newest first.
        Class<?>[] screens = {ActivityA34.class, ActivityA33.class, ActivityA32.class, ActivityA23.class, ActivityA22.class,
                ActivityA21.class, ActivityA20.class};
        for (int row = 0; row < screens.length; row++) {
            // The id of this row is read before the change, so the test can check that exactly
            // that bet disappears.
            int id = AppData.pariCombineManager.getAllPariCombine().get(row).getId();
            BaseActivity screen = (BaseActivity) reopen(row, (Class<? extends Activity>) screens[row]);
            // Each screen gets a change of its own kind: odds on A20, a pick on A21, and stake
            // C50V elsewhere. Because of the change the disk offers modif, which replaces the bet:
            // the count stays 7 and the old id reads back null.
            if (screen instanceof ActivityA20) {
                saisie(screen, screen.findViewById(R.id.p1).findViewById(R.id.cote1), s -> keys(s, "C4V"));
            } else if (screen instanceof ActivityA21) {
                click(row(screen, R.id.listPari, 5).findViewById(R.id.layoutDetail));
            } else {
                click(screen, R.id.mise);
                keys(screen, "C50V");
            }
            click(screen, R.id.disk);
            click(dialog(), R.id.modif);
            assertEquals(screens[row].getSimpleName(), saved, bets());
            assertNull(screens[row].getSimpleName(), AppData.pariCombineManager.getPariCombine(id));
        }
    }

    @Test
    public void aTwoMatchBetReopenedAfterANewOneIsBegunAsksForACopy() {
        // The saved bet is reopened after a new two-match bet was begun; its disk asks
        // diskQuestion2 and adds nothing, leaving one bet.
        disk(twoMatches());
        twoMatches();
        ActivityA20 a20 = reopen(0, ActivityA20.class);
        click(a20, R.id.disk);
        assertEquals(string(R.string.diskQuestion2), text(dialog(), R.id.blabla));
        assertEquals(1, bets());
    }

    /** The bet on screen replaced from the disk: the bet count stays and the last saved one is gone. */
    private static void replace(BaseActivity screen, int bets) {
        // The screen's bet must be the newest, row 0, since its id is read from there.
        int id = AppData.pariCombineManager.getAllPariCombine().get(0).getId();
        click(screen, R.id.disk);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.modif).getVisibility());
        click(dialog(), R.id.modif);
        assertEquals(bets, bets());
        assertNull(AppData.pariCombineManager.getPariCombine(id));
    }

    @Test
    public void theBetSavedOnAScreenIsReplacedAfterGoingOnAndBack() {
        // Each round saves on one screen, goes on and back, changes something and replaces. A21
        // ends with count 1, A22 paid with count 2, and A21 again with count 3, where the replace
        // removes the bet saved on A23, then the newest.
        signedIn();
        ActivityA20 a20 = twoMatches();
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        disk(a21);
        click(a21, R.id.nextButton);
        ActivityA22 a22 = next(a21, ActivityA22.class);
        click(a22, R.id.prevButton);
        a21 = next(a22, ActivityA21.class);
        click(row(a21, R.id.listPari, 5).findViewById(R.id.layoutDetail));
        replace(a21, 1);

        click(a21, R.id.nextButton);
        a22 = next(a21, ActivityA22.class);
        stake(a22, "10V");
        disk(a22);
        click(a22, R.id.nextButton);
        click(dialog(), R.id.layout);
        ActivityA23 a23 = next(a22, ActivityA23.class);
        click(a23, R.id.prevButton);
        a22 = next(a23, ActivityA22.class);
        stake(a22, "C20V");
        replace(a22, 2);

        click(a22, R.id.nextButton);
        a23 = next(a22, ActivityA23.class);
        disk(a23);
        click(a23, R.id.prevButton);
        a22 = next(a23, ActivityA22.class);
        click(a22, R.id.prevButton);
        a21 = next(a22, ActivityA21.class);
        click(row(a21, R.id.listPari, 6).findViewById(R.id.layoutDetail));
        replace(a21, 3);
    }

    @Test
    public void aTwoMatchBetSavedOnOneScreenIsReplacedWhenChangedOnTheNext() {
        ActivityA20 a20 = twoMatches();
        disk(a20);
        click(a20, R.id.nextButton);
        ActivityA21 a21 = next(a20, ActivityA21.class);
        click(row(a21, R.id.listPari, 4).findViewById(R.id.layoutDetail));
        // A20's saved bet is replaced from A21 by a pick at row 4, giving odds 399.
        replace(a21, 1);
        PariCombine saved = AppData.pariCombineManager.getAllPariCombine().get(0);
        assertEquals(399, saved.getCote());

        click(row(a21, R.id.listPari, 5).findViewById(R.id.layoutDetail));
        click(a21, R.id.nextButton);
        ActivityA22 a22 = next(a21, ActivityA22.class);
        // A22 shows valide1 because the row 5 pick is not saved yet.
        assertEquals(R.drawable.valide1, drawable(a22.findViewById(R.id.saved)));
        stake(a22, "30V");
        click(a22, R.id.prevButton);
        a21 = next(a22, ActivityA21.class);
        // Back on A21, replacing also keeps the stake set on A22, so 30 is stored as mise 3000.
        // Bits 1 to 4 of flag must read 5: a flag of 0x0A, for one, gives (0x0A & 0x1E) >> 1 = 5.
        replace(a21, 1);
        saved = AppData.pariCombineManager.getAllPariCombine().get(0);
        assertEquals(5, (saved.getFlag() & 0x1E) >> 1);
        assertEquals(3000, saved.getMise());
    }

    @Test
    public void aSeveralMatchBetSavedOnOneScreenIsReplacedWhenChangedOnTheNext() {
        ActivityA30 a30 = threeMatches();
        disk(a30);
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        click(row(a31, R.id.listPari, 7).findViewById(R.id.checkBox));
        // The bet saved on A30 is replaced by ticking row 7 on A31, giving odds 796.
        replace(a31, 1);
        assertEquals(796, AppData.pariCombineManager.getAllPariCombine().get(0).getCote());
    }

    @Test
    public void deletingABetRemovesItsMatchesSimpleBetsAndBooster() {
        // With flagParam 0x0A instead of 0x02, saving from A31 also writes one BOOSTER row, and
        // the bet gets a non-zero booster.
        prefs().edit().putInt("flagParam", 0x0A).commit();
        ActivityA30 a30 = threeMatches();
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        click(a31, R.id.disk);
        PariCombine saved = AppData.pariCombineManager.getAllPariCombine().get(0);
        assertEquals(1, count("BOOSTER"));
        assertTrue(saved.getBooster() != 0);
        assertEquals(3, count("MATCH"));
        assertTrue(count("PARI_SIMP") > 0);

        ActivityB0 b0 = history();
        // Confirming bbb3 removes the bet with its three matches, its simple bets and its booster,
        // and empties the list at once.
        click(row(b0, R.id.listView, 0).findViewById(R.id.supprime));
        assertEquals(string(R.string.bbb3), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        assertEquals(0, bets());
        assertEquals(0, count("MATCH"));
        assertEquals(0, count("PARI_SIMP"));
        assertEquals(0, count("BOOSTER"));
        assertEquals(0, ((ListView) b0.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void leavingASimpleBetReopenedFromTheHistoryAsksFirst() {
        signedIn();
        ActivityA33 a33 = SeveralMatchTest.paidThreeMatchBet();
        click(a33, R.id.nextButton);
        ActivityA34 a34 = next(a33, ActivityA34.class);
        click(a34, R.id.disk);

        a34 = reopen(0, ActivityA34.class);
        // A34 reopened from the history does not leave on prevButton until aaa2 is confirmed; ok
        // then opens A33.
        click(a34, R.id.prevButton);
        assertEquals(string(R.string.aaa2), text(dialog(), R.id.blabla));
        assertFalse(a34.isFinishing());
        click(dialog(), R.id.ok);
        next(a34, ActivityA33.class);
    }
}
