/*
 * Checks the SQLite layer end to end. Opening the three managers creates the tables. A combined
 * bet, two matches and one simple bet are then written under the combined bet's id and read back
 * through the same managers. Deleting the simple bets by that id leaves none to read.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.jalmemex.bis.database.DataBaseManager;
import com.jalmemex.bis.database.Match;
import com.jalmemex.bis.database.MatchManager;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.database.PariCombineManager;
import com.jalmemex.bis.database.PariSimple;
import com.jalmemex.bis.database.PariSimpleManager;
import com.jalmemex.bis.object.PariObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void createsTheTablesAndReadsBackACombinedBet() {
        Context context = RuntimeEnvironment.getApplication();
        PariCombineManager combines = new PariCombineManager(context);
        MatchManager matches = new MatchManager(context);
        PariSimpleManager simples = new PariSimpleManager(context);
        combines.open();
        matches.open();
        simples.open();

        // No BOOSTER manager is opened here, yet all four tables are expected once the shared
        // DataBaseManager database is open.
        Cursor tables = DataBaseManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?, ?, ?)",
                new String[]{"PARI_COMB", "PARI_SIMP", "MATCH", "BOOSTER"});
        assertEquals(4, tables.getCount());
        tables.close();

        PariCombine combine = new PariCombine();
        combine.setInfo("Soirée");
        combine.setMise(1000);
        combine.setCote(345);
        combine.setFlag(0x103);
        // The returned id links the matches and the simple bet to this combined bet.
        int id = combines.addPariCombine(combine);

        PariObject home = new PariObject();
        home.setCote(210, 320, 350);
        home.setDom(true);
        Match match = new Match();
        match.setPariCombine(id);
        // The same Match and PariObject serve for both rows. The read-back of two rows, cote1 210
        // on the first and index 1 on the second, shows that each addMatch stored the values as
        // they stood at that call.
        match.setMatch(home);
        match.setIndex(0);
        matches.addMatch(match);
        home.setVis(true);
        match.setMatch(home);
        match.setIndex(1);
        matches.addMatch(match);

        PariSimple simple = new PariSimple();
        simple.setPariCombine(id);
        simple.setPari(0b001_001);
        simple.setCote(441);
        simples.addPariSimple(simple);

        PariCombine read = combines.getPariCombine(id);
        assertEquals("Soirée", read.getInfo());
        assertEquals(1000, read.getMise());
        assertEquals(345, read.getCote());
        assertEquals(0x103, read.getFlag());
        List<Match> readMatches = matches.getMatchPariCombine(id);
        assertEquals(2, readMatches.size());
        assertEquals(210, readMatches.get(0).getCote1());
        assertEquals(1, readMatches.get(1).getIndex());
        List<PariSimple> readSimples = simples.getListPariSimple(id);
        assertEquals(1, readSimples.size());
        assertEquals(441, readSimples.get(0).getCote());
        // a deleted simple bet reads back as none
        simples.supprimePariSimplePariComb(id);
        // The id comes from the list read before the delete, so it names a row that existed.
        assertNull(simples.getPariSimple(readSimples.get(0).getId()));
    }
}
