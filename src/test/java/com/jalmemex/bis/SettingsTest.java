/*
 * Drives the settings screen ActivityE0 through Robolectric and checks that its switches are saved
 * to the "flagParam" preference and AppData.paramAppli, and that each choice shows up later on the
 * betting screens. Each test starts from fresh singletons and a fixed flag value, opens the
 * settings from MainActivity, toggles switches, then confirms with OK or Cancel. The booster tests
 * also open ActivityEditBooster for a result, type values through the SaisieVal keypad dialog, and
 * hand the result back to ActivityE0 by hand. The odds and winnings the later screens compute are
 * then checked against the saved boosts.
 */
package com.jalmemex.bis;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Switch;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.SaisieVal;
import com.jalmemex.bis.view.CoteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.jalmemex.bis.SeveralMatchTest.coteOf;
import static com.jalmemex.bis.SeveralMatchTest.threeMatches;
import static com.jalmemex.bis.TestSupport.*;
import static com.jalmemex.bis.TwoMatchTest.match;
import static com.jalmemex.bis.TwoMatchTest.saisie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        resetSingletons();
        // Every test starts from this flag value, so the expected values written after the toggles
        // depend on it.
        prefs().edit().clear().putInt("flagParam", 0x13).commit();
    }

    /**
     * Reaches ActivityE0 the way a user does: the first dialog on MainActivity is dismissed with
     * OK, then the settings icon is tapped. The screen only starts once the icon's zoom animation
     * has ended.
     */
    private static ActivityE0 settings() {
        MainActivity main = start(MainActivity.class);
        click(dialog(), R.id.ok);
        click(main, R.id.paramIcon);
        waitAnimation();
        return next(main, ActivityE0.class);
    }

    private static void toggle(ActivityE0 e0, int id) {
        click(e0, id);
    }

    @Test
    public void okSavesTheSwitchesAndEachActsWhereItIsRead() {
        ActivityE0 e0 = settings();
        assertTrue(((Switch) e0.findViewById(R.id.bienvenue)).isChecked());
        assertTrue(((Switch) e0.findViewById(R.id.choixPariDetaille)).isChecked());
        toggle(e0, R.id.bienvenue);
        toggle(e0, R.id.vibrate);
        toggle(e0, R.id.choixPariDetaille);
        click(e0, R.id.saisieBooster);
        // With the booster switch off, tapping its edit button must not start the editor.
        assertNull("no booster to set while it is off", shadowOf(e0).getNextStartedActivityForResult());
        clickWord(e0, R.string.btn_ok);
        // OK writes the new flag both to the preferences and to the in-memory copy that the other
        // screens read.
        assertEquals(0x81, prefs().getInt("flagParam", 0));
        assertEquals(0x81, AppData.paramAppli);

        ActivityA10 a10 = start(ActivityA10.class);
        click(a10, R.id.cote1);
        keys(a10, "2");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate switch is now on, so typing one digit on ActivityA10 makes the device
        // vibrate for 75 ms.
        assertEquals(75, shadowOf(vibrator).getMilliseconds());
        keys(a10, "V");
        click(a10, R.id.nextButton);
        ActivityA11 a11 = next(a10, ActivityA11.class);
        // With the detailed-bet switch off, the second row of ActivityA11 is drawn without its
        // description view.
        assertNull(row(a11, R.id.listPari, 1).findViewById(R.id.textDescriptif));

        // cancel leaves the settings as they were
        e0 = settings();
        toggle(e0, R.id.vibrate);
        // Cancel after a toggle must leave the flag saved by the earlier OK.
        clickWord(e0, R.string.btn_annuler);
        assertEquals(0x81, prefs().getInt("flagParam", 0));
    }

    @Test
    public void aNewInstallShowsTheWelcomeSwitchOn() {
        // Clearing every preference stands for a new install, so there is no saved flag for the
        // switch to read.
        prefs().edit().clear().commit();
        ActivityE0 e0 = settings();
        assertTrue(((Switch) e0.findViewById(R.id.bienvenue)).isChecked());
    }

    @Test
    public void withTheBoosterAWinningSingleBetPaysItsBoostedOddsAndARefundRefunds() {
        ActivityE0 e0 = settings();
        toggle(e0, R.id.booster);
        toggle(e0, R.id.paramNewPari);
        // A one-element array lets editBooster hand back the started request, whose intent is
        // needed later to deliver the editor's result.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityEditBooster booster = editBooster(e0, request);
        click(booster, R.id.cote);
        saisieVal(dialog(), "C1.9");
        click(dialog(), R.id.ok);
        click(booster, R.id.t2);
        // Clears and types 0.08 into the first boost field, then moves to the next field with '>'
        // and types 0.12.
        saisieVal(dialog(), "C.08>C.12");
        click(dialog(), R.id.ok);
        clickWord(booster, R.string.btn_ok);
        // The editor's result is delivered to ActivityE0 by hand, because Robolectric does not
        // return it on its own.
        shadowOf(e0).receiveResult(request[0].intent, shadowOf(booster).getResultCode(), null);
        clickWord(e0, R.string.btn_ok);

        ActivityA30 a30 = SeveralMatchTest.a30();
        saisie(a30, row(a30, R.id.listPari, 0).findViewById(R.id.cote1), s -> {
            match(s, "2.3", "3.2", "3", R.id.pari1);
            click(s, R.id.nextButton);
            match(s, "1.7", "3.6", "4.8", R.id.pari1);
            click(s, R.id.nextButton);
            match(s, "2.05", "3.25", "3.4", R.id.pari2);
            keys(s, "V");
        });
        ActivityA32 a32 = SeveralMatchTest.toA32(a30);
        click(a32, R.id.mise);
        keys(a32, "20V");
        // the best result: the combined bet, 2.30 x 1.70 x 3.40 boosted by 8 % (14.3575), with its
        // share of the stake, 0.652656 x 20.00
        assertEquals(1435, AppData.listPariObjet.getCoteSimple(0));
        // The gain is held in hundredths: 20.00 × 0.652656 × 14.3575 ≈ 187.41, shown as 18741,
        // while the odds keep two decimals, 14.35 as 1435.
        assertEquals(18741, val(a32.findViewById(R.id.gain)));
        click(row(a32, R.id.listResultat, 1).findViewById(R.id.matchnul));
        // A draw on the second result refunds the whole stake, 20.00, shown as 2000.
        assertEquals(2000, val(a32.findViewById(R.id.gain)));
    }

    @Test
    public void aContinuedBetWithTheBoosterOnAndNoBoostSavedTakesTheDefaultBoosts() {
        // A flag with the booster on, while no Boost preference has been saved, so the default
        // boosts apply.
        prefs().edit().putInt("flagParam", 0x0B).commit();
        ActivityA30 a30 = threeMatches();
        click(a30, R.id.nextButton);
        // the odds that a new bet gets with the default boosts
        assertEquals(1767, coteOf(next(a30, ActivityA31.class)));
    }

    /** The keys of the value dialog act on touch: digits, '.', 'C' clear, '<' delete, '>' next. */
    private static void saisieVal(Dialog dialog, String keys) {
        for (char c : keys.toCharArray()) {
            // Maps each character to its key. A digit indexes the c0 to c9 table with c - '0', so
            // '7' picks R.id.c7.
            int id = c == '.' ? R.id.point : c == 'C' ? R.id.clear : c == '>' ? R.id.next : c == '<' ? R.id.del
                    : new int[]{R.id.c0, R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9}[c - '0'];
            touch(dialog.findViewById(id));
        }
    }

    private static ActivityEditBooster editBooster(ActivityE0 e0, ShadowActivity.IntentForResult[] request) {
        click(e0, R.id.saisieBooster);
        // Keeps the intent ActivityE0 started for its result, which is used both to open the
        // editor and to deliver its result back.
        request[0] = shadowOf(e0).getNextStartedActivityForResult();
        return start(ActivityEditBooster.class, request[0].intent);
    }

    @Test
    public void theBoosterIsTypedSavedReloadedAndRaisesTheOdds() {
        ActivityE0 e0 = settings();
        toggle(e0, R.id.booster);
        toggle(e0, R.id.paramNewPari);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityEditBooster booster = editBooster(e0, request);

        click(booster, R.id.cote);
        Dialog saisie = dialog();
        assertTrue(saisie instanceof SaisieVal);
        // Typing 0, 1, 0, 0, 5 after clear gives 10000 and no more.
        saisieVal(saisie, "C01005");
        assertEquals(10000, ((SaisieVal) saisie).getValeur());
        // the point typed then deleted: the limit still holds
        saisieVal(saisie, "C100.<5");
        assertEquals(10000, ((SaisieVal) saisie).getValeur());
        saisieVal(saisie, "C2");
        click(saisie, R.id.ok);
        // The odds typed as 2 are held in hundredths, so the view reports 200.
        assertEquals(200, ((CoteView) booster.findViewById(R.id.cote)).getCote());

        click(booster, R.id.t2);
        saisie = dialog();
        // The first field keeps two decimals, so .155 is stored as 15; '>' moves on and .2 becomes
        // 20.
        saisieVal(saisie, "C.155>C.2");
        click(saisie, R.id.ok);
        assertEquals(15, val(booster.findViewById(R.id.b2)));
        assertEquals(20, val(booster.findViewById(R.id.b3)));
        clickWord(booster, R.string.btn_ok);
        shadowOf(e0).receiveResult(request[0].intent, shadowOf(booster).getResultCode(), null);
        // The result reaching ActivityE0 is what writes BoostCM and Boost1 to the preferences.
        assertEquals(200, prefs().getInt("BoostCM", 0));
        assertEquals(15, prefs().getInt("Boost1", 0));

        // cancel keeps the values saved before
        booster = editBooster(e0, request);
        click(booster, R.id.t2);
        saisieVal(dialog(), "C5");
        click(dialog(), R.id.ok);
        // Cancel after typing 5 must leave Boost1 at 15.
        clickWord(booster, R.string.btn_annuler);
        assertEquals(15, prefs().getInt("Boost1", 0));

        clickWord(e0, R.string.btn_ok);
        // Saving the settings after the booster and new-bet toggles gives this flag, and the saved
        // boost stays at 15.
        assertEquals(0x1A, prefs().getInt("flagParam", 0));
        assertEquals(15, prefs().getInt("Boost1", 0));

        ActivityA30 a30 = threeMatches();
        click(a30, R.id.nextButton);
        ActivityA31 a31 = next(a30, ActivityA31.class);
        // With the boosts saved above, the same three matches give 8.39 instead of the unboosted
        // odds.
        assertEquals(839, coteOf(a31));

        // the same matches kept ticked in the saved match list
        int[][] matches = {{210, 320, 350, 1 | 2}, {250, 310, 290, 1 | 8}, {180, 0, 200, 2}};
        android.content.SharedPreferences.Editor saved = prefs().edit();
        for (int i = 0; i < 3; i++) {
            saved.putInt("LM_Match_" + i + "c1", matches[i][0]).putInt("LM_Match_" + i + "cn", matches[i][1])
                    .putInt("LM_Match_" + i + "c2", matches[i][2]).putInt("LM_Match_" + i + "flag", matches[i][3])
                    .putBoolean("LM_Match_check_" + i, true);
        }
        saved.commit();
        ActivityListMatchs list = start(ActivityListMatchs.class);
        click(list, R.id.nextButton);
        // Reaching ActivityA31 from the saved match list must give the same boosted odds as typing
        // the matches by hand.
        assertEquals(839, coteOf(next(list, ActivityA31.class)));
    }
}
