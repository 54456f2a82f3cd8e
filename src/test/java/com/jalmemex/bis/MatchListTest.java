/*
 * Tests the match list screen, whose ten rows keep typed odds, notes, ticks and picks between
 * visits. Its next button checks the ticked rows and opens the screen for one, two or several
 * matches. Odds are typed on the keypad through TwoMatchTest.saisie. Each return to the list
 * starts MainActivity again and taps img6.
 */
package com.jalmemex.bis;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.jalmemex.bis.Data.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.saisie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchListTest {

    @Before
    public void setUp() {
        resetSingletons();
        prefs().edit().clear().putInt("flagParam", 0x02).commit();
    }

    private static ActivityListMatchs list() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.img6);
        waitAnimation();
        return next(main, ActivityListMatchs.class);
    }

    /**
     * Returns the view of row i of the list, counted from zero.
     */
    private static View line(ActivityListMatchs list, int i) {
        return row(list, R.id.listView, i);
    }

    /** Matches 1 to 3 typed: 2.10 / 3.20 / 3.50, 2.50 / 3.10 / 2.90, and a two-way 1.80 / 2.00. */
    private static ActivityListMatchs threeTyped() {
        ActivityListMatchs list = list();
        saisie(list, line(list, 0).findViewById(R.id.textResume), s -> SeveralMatchTest.threeInSaisie(s, false));
        return list;
    }

    /**
     * Ticks row i with its joue box and, unless pick is 0, also taps the outcome box given by
     * pick.
     */
    private static void tick(ActivityListMatchs list, int i, int pick) {
        click(line(list, i).findViewById(R.id.joue));
        if (pick != 0) {
            click(line(list, i).findViewById(pick));
        }
    }

    @Test
    public void theListKeepsItsMatchesBetweenVisits() {
        ActivityListMatchs list = threeTyped();
        // The list always has ten rows. Odds come back in hundredths, so 2.10 reads as 210 and
        // 2.90 as 290.
        assertEquals(10, ((ListView) list.findViewById(R.id.listView)).getCount());
        assertEquals(210, cote(line(list, 0), R.id.coteDom));
        assertEquals(290, cote(line(list, 1), R.id.coteVis));
        assertEquals(string(R.string.type12), ((TextView) line(list, 2).findViewById(R.id.type)).getText().toString());
        saisie(list, line(list, 1).findViewById(R.id.info), s -> {
            TwoMatchTest.letters(s, "derby");
            keys(s, "V");
        });
        tick(list, 1, R.id.vis);
        // Deleting row 2 empties it, so after the revisit its odds read 0. An empty row such as
        // row 9 shows no delete button.
        click(line(list, 2).findViewById(R.id.deleteButton));
        assertEquals(string(R.string.nbMatch1), text(list, R.id.nbMatch));
        assertEquals(View.INVISIBLE, line(list, 9).findViewById(R.id.deleteButton).getVisibility());
        click(list, R.id.prevButton);

        list = list();
        View second = line(list, 1);
        assertEquals("derby", ((TextView) second.findViewById(R.id.info)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.joue)).isChecked());
        assertTrue(((CheckBox) second.findViewById(R.id.vis)).isChecked());
        assertEquals(310, cote(second, R.id.coteNul));
        assertEquals(0, cote(line(list, 2), R.id.coteDom));
        assertEquals(string(R.string.resumeText, 2.9), ((TextView) second.findViewById(R.id.textResume)).getText().toString());
    }

    @Test
    public void nextGoesOnWithTheTickedMatches() {
        ActivityListMatchs list = threeTyped();
        click(list, R.id.nextButton);
        // With no row ticked, next shows toast6 and goes nowhere.
        assertEquals(string(R.string.toast6), toast());

        tick(list, 0, R.id.dom);
        click(list, R.id.nextButton);
        ActivityA11 a11 = next(list, ActivityA11.class);
        // One ticked row goes to A11 with that match's draw odds, 3.20 read as 320.
        assertEquals(320, val(a11.findViewById(R.id.coteN)));

        list = list();
        // Each list() restarts the screen, but row 0 stays ticked, so this and the later steps add
        // to the earlier ticks.
        tick(list, 1, 0);
        click(list, R.id.nextButton);
        // A ticked row with no outcome is refused with lm_info1, which names row 1 as match 2.
        assertEquals(string(R.string.lm_info1, 2), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        click(line(list, 1).findViewById(R.id.vis));
        click(list, R.id.nextButton);
        ActivityA21 a21 = next(list, ActivityA21.class);
        // Two ticked rows go to A21, with the second match, away odds 2.90, in AppData.matchB.
        assertEquals(290, AppData.matchB.getCote2());
        assertTrue(AppData.matchB.isVis());

        list = list();
        tick(list, 2, 0);
        click(list, R.id.nextButton);
        // The two-way row 2, ticked without a pick, gets its own message, lm_info3.
        assertEquals(string(R.string.lm_info3), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        click(line(list, 2).findViewById(R.id.dom));
        tick(list, 3, R.id.dom);
        click(list, R.id.nextButton);
        // Row 3 holds no typed odds, so ticking it is refused with lm_info5 until it is unticked.
        assertEquals(string(R.string.lm_info5), text(dialog(), R.id.blabla));
        click(dialog(), R.id.ok);
        click(line(list, 3).findViewById(R.id.joue));
        click(list, R.id.nextButton);
        ActivityA31 a31 = next(list, ActivityA31.class);
        // Rows 0, 1 and 2 remain ticked, so three matches go to A31; the third, the two-way one,
        // is not 1N2.
        assertEquals(3, AppData.listMatchs.size());
        assertFalse(AppData.listMatchs.get(2).is1N2());
        assertEquals(671, SeveralMatchTest.coteOf(a31));
        assertTrue(((CheckBox) row(a31, R.id.listPari, 7).findViewById(R.id.checkBox)).isChecked());
    }
}
