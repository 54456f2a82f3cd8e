/*
 * Walks the one-match path A0 → A10 → A11 → A12 → A13, with odds typed on the in-screen keypad. It
 * also checks A0's routing to A20 and A30, and A11 reached from the match list. Odds and stakes
 * are read in hundredths, so 2.10 is 210 and a stake of 10 is 1000. Odds typed in A10 are saved to
 * preferences on next. The derived odds in A11 follow from the three odds, truncated to
 * hundredths.
 */
package com.jalmemex.bis;

import android.view.View;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmemex.bis.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneMatchTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x03).commit();
    }

    /** A10 with the odds 2.10, 3.20 and 3.50 typed and validated. */
    private ActivityA10 typeOdds() {
        // Tapping a field opens the keypad for it and tapping the next one moves on; the closing V
        // validates, which hides the keypad.
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img1);
        waitAnimation();
        ActivityA10 a10 = next(a0, ActivityA10.class);
        click(a10, R.id.cote1);
        keys(a10, "2.1");
        click(a10, R.id.coteN);
        keys(a10, "3.2");
        click(a10, R.id.cote2);
        keys(a10, "3.5V");
        return a10;
    }

    @Test
    public void a0OpensTheKindOfBetWithItsSavedState() {
        // Preferences seeded before the start are what A20 and A30 show: cote11B gives matchA's
        // first odds, and nbPari3 gives the bet count.
        prefs().edit().putInt("cote11B", 250).putInt("nbPari3", 4).commit();
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img1);
        waitAnimation();
        next(a0, ActivityA10.class);

        a0 = start(ActivityA0.class);
        click(a0, R.id.img2);
        waitAnimation();
        ActivityA20 a20 = next(a0, ActivityA20.class);
        assertEquals(250, AppData.matchA.getCote1());
        assertEquals(250, cote(a20.findViewById(R.id.p1), R.id.cote1));

        a0 = start(ActivityA0.class);
        click(a0, R.id.img3);
        waitAnimation();
        ActivityA30 a30 = next(a0, ActivityA30.class);
        assertEquals(string(R.string.nbPari, 4), text(a30, R.id.nbPari));
    }

    @Test
    public void theThreeOddsAreTypedOnTheKeypadAndSaved() {
        ActivityA10 a10 = typeOdds();
        assertEquals(View.INVISIBLE, a10.findViewById(R.id.layoutDigit).getVisibility());
        assertEquals(210, val(a10.findViewById(R.id.cote1)));
        assertEquals(320, val(a10.findViewById(R.id.coteN)));
        assertEquals(350, val(a10.findViewById(R.id.cote2)));

        // at most two decimals, and the maximum is refused
        click(a10, R.id.cote1);
        keys(a10, "C1.055");
        // The third decimal of 1.055 is dropped, giving 105; 9999 gives 99900, so the fourth digit
        // is not taken.
        assertEquals(105, getValeur(a10));
        keys(a10, "C9999");
        assertEquals(99900, getValeur(a10));
        // cancel restores the validated odds
        keys(a10, "A");
        assertEquals(210, val(a10.findViewById(R.id.cote1)));

        click(a10, R.id.nextButton);
        assertEquals(210, prefs().getInt("coteA1", 0));
        assertEquals(320, prefs().getInt("coteAN", 0));
        assertEquals(350, prefs().getInt("coteA2", 0));
        next(a10, ActivityA11.class);
    }

    /**
     * Reads the value being typed in A10 before it is validated.
     */
    private static int getValeur(ActivityA10 a10) {
        return a10.getValeur();
    }

    @Test
    public void derivedBetsAreComputedFromTheThreeOdds() {
        ActivityA10 a10 = typeOdds();
        click(a10, R.id.nextButton);
        ActivityA11 a11 = next(a10, ActivityA11.class);
        // The loop skips index 0, and row 4 is not checked. Each value is truncated to hundredths:
        // row 1 is 1/(1/2.10 + 1/3.20) ≈ 1.268 → 126, row 2 is 1/(1/3.20 + 1/3.50) ≈ 1.672 → 167,
        // and row 3 is 1/(1/2.10 + 1/3.50) = 1.3125 → 131.
        int[] expected = {0, 126, 167, 131, 0, 144, 240, 167, 228, 150, 183};
        for (int i = 1; i < expected.length; i++) {
            if (i != 4) {
                assertEquals("row " + i, expected[i], cote(row(a11, R.id.listPari, i), R.id.coteView));
            }
        }
        assertEquals(string(R.string.desc_rs_2N), ((TextView) row(a11, R.id.listPari, 6).findViewById(R.id.textDescriptif)).getText().toString());

        click(row(a11, R.id.listPari, 2).findViewById(R.id.layoutDetail));
        // Tapping a row's detail selects it and stores its index in positionA; A12 then shows that
        // row's odds.
        assertEquals(2, prefs().getInt("positionA", 0));
        click(a11, R.id.nextButton);
        next(a11, ActivityA12.class);
    }

    @Test
    public void nextIsRefusedBelowOddsOfOne() {
        ActivityA0 a0 = start(ActivityA0.class);
        click(a0, R.id.img1);
        waitAnimation();
        ActivityA10 a10 = next(a0, ActivityA10.class);
        click(a10, R.id.cote1);
        keys(a10, "1.1");
        click(a10, R.id.coteN);
        keys(a10, "3.2V");
        click(a10, R.id.nextButton);
        ActivityA11 a11 = next(a10, ActivityA11.class);
        click(row(a11, R.id.listPari, 1).findViewById(R.id.layoutDetail));
        // Row 1 is 1/(1/1.10 + 1/3.20) ≈ 0.819 → 81, which is below 1.00, so next starts nothing.
        assertEquals(81, cote(row(a11, R.id.listPari, 1), R.id.coteView));
        click(a11, R.id.nextButton);
        assertNull(shadowOf(a11).getNextStartedActivity());
    }

    @Test
    public void stakeGivesTheGainAndTheTwoStakesToPlace() {
        ActivityA10 a10 = typeOdds();
        click(a10, R.id.nextButton);
        ActivityA11 a11 = next(a10, ActivityA11.class);
        click(row(a11, R.id.listPari, 2).findViewById(R.id.layoutDetail));
        click(a11, R.id.nextButton);
        ActivityA12 a12 = next(a11, ActivityA12.class);

        click(a12, R.id.nextButton);
        // Next with no stake shows miseNulle and stays on A12.
        assertEquals(string(R.string.miseNulle), toast());

        click(a12, R.id.mise);
        keys(a12, "10V");
        assertEquals(1000, val(a12.findViewById(R.id.mise)));
        assertEquals(167, ((com.jalmemex.bis.view.CoteView) a12.findViewById(R.id.cote)).getCote());
        // The gain is 1000 × 1.6717 truncated to 1671, one more than 1000 × 1.67, so it uses the
        // unrounded odds. Picking domicile, an outcome this bet leaves out, makes the gain 0, and
        // matchnul restores it.
        assertEquals(1671, val(a12.findViewById(R.id.gain)));
        click(a12, R.id.domicile);
        assertEquals(0, val(a12.findViewById(R.id.gain)));
        click(a12, R.id.matchnul);
        assertEquals(1671, val(a12.findViewById(R.id.gain)));

        click(a12, R.id.nextButton);
        ActivityA13 a13 = next(a12, ActivityA13.class);
        assertEquals(string(R.string.mise2), text(a13, R.id.textMise1));
        // The stake of 1000 is split in inverse proportion to the two odds: 1000 ×
        // (1/3.50)/(1/3.20 + 1/3.50) ≈ 477.6 → 477, and the rest ≈ 522.4 → 522. After truncation
        // the two stakes add up to 999.
        assertEquals(477, val(a13.findViewById(R.id.mise1)));
        assertEquals(string(R.string.mise3), text(a13, R.id.textMise2));
        assertEquals(522, val(a13.findViewById(R.id.mise2)));
        assertEquals(1000, val(a13.findViewById(R.id.mise)));
    }

    @Test
    public void oddsFromTheMatchListReachTheStakeScreens() {
        // The A10 odds are zeroed, so every odds value A11 shows must come from row 0 of the match
        // list, saved under the LM_Match_0 keys and ticked.
        prefs().edit().putInt("coteA1", 0).putInt("coteAN", 0).putInt("coteA2", 0)
                .putInt("LM_Match_0c1", 210).putInt("LM_Match_0cn", 320).putInt("LM_Match_0c2", 350)
                .putInt("LM_Match_0flag", 1 | 8).putBoolean("LM_Match_check_0", true).commit();
        ActivityListMatchs list = start(ActivityListMatchs.class);
        click(list, R.id.nextButton);
        ActivityA11 a11 = next(list, ActivityA11.class);
        assertEquals(210, val(a11.findViewById(R.id.cote1)));
        click(row(a11, R.id.listPari, 3).findViewById(R.id.layoutDetail));
        click(a11, R.id.nextButton);
        ActivityA12 a12 = next(a11, ActivityA12.class);
        assertEquals(210, val(a12.findViewById(R.id.cote1)));
        assertEquals(131, ((com.jalmemex.bis.view.CoteView) a12.findViewById(R.id.cote)).getCote());
        click(a12, R.id.mise);
        keys(a12, "10V");
        // For row 3, 1000 × 1.3125 gives 1312.
        assertEquals(1312, val(a12.findViewById(R.id.gain)));

        // back to A11 with no extras: the same odds and choice
        click(a12, R.id.prevButton);
        a11 = next(a12, ActivityA11.class);
        assertEquals(350, val(a11.findViewById(R.id.cote2)));
        assertEquals(131, cote(row(a11, R.id.listPari, 3), R.id.coteView));
        assertTrue(((android.widget.CheckBox) row(a11, R.id.listPari, 3).findViewById(R.id.checkBoxTitre)).isChecked());
    }

    @Test
    public void a0HelpTellsPrevAndHomeApart() {
        ActivityA0 a0 = start(ActivityA0.class);
        // In help mode, prev and home each show their own help toast, aide_006 and aide_007.
        click(a0, R.id.helpLayout);
        click(a0, R.id.prevButton);
        assertEquals(string(R.string.aide_006), toast());
        click(a0, R.id.homeButton);
        assertEquals(string(R.string.aide_007), toast());
    }
}
