/*
 * Holds the app's shared state in static fields behind a lazily built singleton whose constructor
 * opens the four database managers, creates the match lists and the two-match holders, and looks
 * up the vibrator. Two bet shapes are kept: a two-match combined bet in matchA, matchB, choix2,
 * mise2 and paye, and a several-match bet in listMatchs that setLPOMatchs() copies into
 * listPariObjet. Each shape has three loaders (fresh defaults, SharedPreferences, a stored
 * PariCombine id) and two savers (SharedPreferences, new database rows). getInstance(Context) must
 * run before any static loader or saver, since they use the context and managers it sets.
 */
package com.jalmemex.bis.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.jalmemex.bis.R;
import com.jalmemex.bis.database.BoosterManager;
import com.jalmemex.bis.database.Match;
import com.jalmemex.bis.database.MatchManager;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.database.PariCombineManager;
import com.jalmemex.bis.database.PariSimple;
import com.jalmemex.bis.database.PariSimpleManager;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.object.PariObject;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AppData {
    /**
     * Bit flags of paramAppli: vibrate() tests MASK_PARAM_VIBRATE, and nouveauPari3() tests the
     * value 8 for the booster. DEFAULT_PARAM 19 is binary 10011, so it sets MASK_PARAM_RESET but
     * neither 8 nor 128.
     */
    public static final int MASK_PARAM_RESET=1;
    public static final int MASK_PARAM_VIBRATE=128;
    public static final int MASK_PARAM_DATE_DIAL=256;
    public static final int DEFAULT_PARAM=19;
    public static final int DELAY_DC=700;
    /**
     * Set by getInstance(Context) and cleared by closeDataBase(); every other field is static and
     * outlives it.
     */
    private static AppData INSTANCE;
    public static Context context;
    public static List<PariObject> listMatchs;
    public static ListPariObjet listPariObjet;
    public static int codeActivite;
    /**
     * etatSVG is set to 1 for a new several-match bet and to 4 after a bet is loaded from the
     * database.
     */
    public static int mise, etatSVG, lastChoix, idPariCompose;
    public static boolean paye, affPari;
    private static boolean cotesAffinees;

    @SuppressWarnings("CanBeFinal")
    private static Vibrator vibrator;

    public static int paramAppli;

    /**
     * choix2 and mise2 belong to the two-match bet; cote is shared by both bet shapes and is
     * written into the PariCombine row.
     */
    public static int cote,mise2, flag, choix2,origine1;
    /**
     * cb1 and cb2 default to -1 in both nouveauPari3() and loadPari3(SharedPreferences).
     */
    public static long date,cb1,cb2;
    public static boolean booster;
    public static PariObject matchA, matchB;
    public static BoosterManager boosterManager;

    private static int etape;

    @SuppressWarnings("unused")
    public static String info,uid,mail;

    public static PariCombineManager pariCombineManager;
    public static PariSimpleManager pariSimpleManager;
    public static MatchManager matchManager;

    /**
     * Instance fields, unlike the rest, so they are read through an AppData object.
     */
    public int JETON_MIN = 5;
    public  int PRIX_2_MATCH = 3;
    public int[] PRIX = {0, 0, 3, 5, 5, 6, 6, 7, 7, 8, 8};

    /**
     * Static, so setUser() on any instance changes what isConnect() reports; each constructor call
     * resets it to null.
     */
    private static FirebaseUser user= null;

    /**
     * Writes only static fields, so building a new instance after closeDataBase() replaces
     * listMatchs, listPariObjet, matchA and matchB with empty ones.
     */
    private AppData(Context contextC) {
        user = null;
        context = contextC;
        pariCombineManager = new PariCombineManager(context);
        pariSimpleManager = new PariSimpleManager(context);
        matchManager = new MatchManager(context);
        boosterManager = new BoosterManager(context);
        pariCombineManager.open();
        pariSimpleManager.open();
        matchManager.open();
        boosterManager.open();
        listMatchs = new ArrayList<>();
        listPariObjet = new ListPariObjet();
        matchA = new PariObject();
        matchB = new PariObject();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Only the first call builds the instance; later calls ignore contextC and return the same
     * object until closeDataBase() clears it.
     */
    public static AppData getInstance(Context contextC) {
        if (INSTANCE == null) {
            synchronized (AppData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppData(contextC);
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Returns null before the first getInstance(Context) call or after closeDataBase().
     */
    public static AppData getInstance() {
        return INSTANCE;
    }
    /**
     * Closes the managers opened in the constructor. The next getInstance(Context) builds a new
     * instance that opens them again.
     */
    public void closeDataBase() {
        pariCombineManager.close();
        pariSimpleManager.close();
        matchManager.close();
        boosterManager.close();
        INSTANCE = null;
    }

    public void setUser(FirebaseUser user) {
        AppData.user = user;

    }

    public FirebaseUser getUser() {
        return user;
    }

    public static boolean isConnect() {
        return user!=null;
    }

    /**
     * Resets both matches to blank 1N2 entries with date -1 and zero odds; cote, idPariCompose and
     * etatSVG are left as they are.
     */
    public static void loadPari2() {
        matchA.setTitre(context.getString(R.string.dt1));
        matchA.setInfo("");
        matchA.setDate(-1);
        matchA.set1N2(true);
        matchA.setDom(false);
        matchA.setNul(false);
        matchA.setVis(false);
        matchA.setCote(0, 0, 0);
        matchB.setTitre(context.getString(R.string.dt2));
        matchB.setInfo("");
        matchB.setDate(-1);
        matchB.set1N2(true);
        matchB.setDom(false);
        matchB.setNul(false);
        matchB.setVis(false);
        matchB.setCote(0, 0, 0);
        choix2 = 0;
        mise2 = 0;
        paye = false;
    }

    /**
     * Reads the keys written by savePari2(SharedPreferences). flagB packs four booleans per match,
     * low nibble for matchA and high nibble for matchB; for example 0x25 gives matchA 1N2 and Nul
     * and gives matchB only Dom. The default 0x11 turns on 1N2 for both matches, and its other
     * defaults (date 0, choix2 3) differ from loadPari2().
     */
    public static void loadPari2(SharedPreferences sp) {
        int iflag = sp.getInt("flagB", 0x11);
        matchA.setTitre(sp.getString("titre1B", "Match 1 :"));
        matchA.setInfo(sp.getString("info1B", ""));
        matchA.setDate(sp.getLong("date1B", 0));
        matchA.set1N2((iflag & 0x01) != 0);
        matchA.setDom((iflag & 0x02) == 0x02);
        matchA.setNul((iflag & 0x04) == 0x04);
        matchA.setVis((iflag & 0x08) == 0x08);
        matchA.setCote1(sp.getInt("cote11B", 0));
        matchA.setCoteN(sp.getInt("coteN1B", 0));
        matchA.setCote2(sp.getInt("cote21B", 0));
        matchB.setTitre(sp.getString("titre2B", "Match 2 :"));
        matchB.setInfo(sp.getString("info2B", ""));
        matchB.setDate(sp.getLong("date2B", 0));
        matchB.set1N2((iflag & 0x10) != 0);
        matchB.setDom((iflag & 0x20) == 0x20);
        matchB.setNul((iflag & 0x40) == 0x40);
        matchB.setVis((iflag & 0x80) == 0x80);
        matchB.setCote1(sp.getInt("cote12B", 0));
        matchB.setCoteN(sp.getInt("coteN2B", 0));
        matchB.setCote2(sp.getInt("cote22B", 0));
        choix2 = sp.getInt("positionB", 3);
        mise2 = sp.getInt("miseB", 0);
        paye = sp.getBoolean("payeB", false);
    }

    /**
     * choix2 is shifted right by one to undo the choix2 << 1 in savePari2(). The first two Match
     * rows become matchA and matchB, so a combined bet with fewer than two rows throws
     * IndexOutOfBoundsException.
     */
    public static void loadPari2(int _idPari2) {
        idPariCompose = _idPari2;
        PariCombine pariC = pariCombineManager.getPariCombine(idPariCompose);
        mise2 = pariC.getMise();
        cote = pariC.getCote();
        int iflag = pariC.getFlag();
        paye = (iflag & PariCombine.MASK_PAYE) != 0;
        choix2 = (iflag & PariCombine.MASK_POSITION_2_MATCHS) >> 1;
        List<Match> listM = matchManager.getMatchPariCombine(idPariCompose);
        matchA.setPariObjet(listM.get(0));
        matchB.setPariObjet(listM.get(1));
        etatSVG = 4;
    }

    /**
     * cote and idPariCompose are not saved here; apply() writes the editor asynchronously.
     */
    public static void savePari2(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("titre1B", matchA.getTitre());
        editor.putString("info1B", matchA.getInfo());
        editor.putLong("date1B", matchA.getDate());
        editor.putInt("cote11B", matchA.getCote1());
        editor.putInt("coteN1B", matchA.getCoteN());
        editor.putInt("cote21B", matchA.getCote2());
        editor.putString("titre2B", matchB.getTitre());
        editor.putString("info2B", matchB.getInfo());
        editor.putLong("date2B", matchB.getDate());
        editor.putInt("cote12B", matchB.getCote1());
        editor.putInt("coteN2B", matchB.getCoteN());
        editor.putInt("cote22B", matchB.getCote2());
        // Each boolean has its own bit, so the additions act as bitwise OR; matchA 1N2 alone with
        // matchB 1N2 and Vis gives 0x01 + 0x10 + 0x80 = 0x91.
        int iflag = (matchA.is1N2()? 0x01 : 0x00)
                + (matchA.isDom()? 0x02 : 0x00)
                + (matchA.isNul()? 0x04 : 0x00)
                + (matchA.isVis()? 0x08 : 0x00)
                + (matchB.is1N2()? 0x10 : 0x00)
                + (matchB.isDom()? 0x20 : 0x00)
                + (matchB.isNul()? 0x40 : 0x00)
                + (matchB.isVis()? 0x80 : 0x00);
        editor.putInt("flagB", iflag);
        editor.putBoolean("payeB", paye);
        editor.putInt("positionB", choix2);
        editor.putInt("miseB", mise2);
        editor.apply();
    }
    /**
     * Unlike savePari3(), MASK_TYPE is not added, and choix2 is shifted without a mask while
     * codeActivite is masked to MASK_ETAPE after the shift by 5.
     */
    public static int savePari2() {
        int iflag = (choix2 << 1)
                | (paye ? PariCombine.MASK_PAYE : 0)
                | ((codeActivite << 5) & PariCombine.MASK_ETAPE);
        PariCombine combine = new PariCombine();
        combine.setDate(System.currentTimeMillis());
        combine.setMise(mise2);
        combine.setFlag(iflag);
        combine.setCote(cote);
        // The combined row is inserted first because both Match rows need its new id.
        int _idPari2 = pariCombineManager.addPariCombine(combine);
        // One Match object is refilled and inserted twice; only the match data and the index 0 or
        // 1 change, and loadPari2(int) reads them back in that order.
        Match M = new Match();
        M.setActif(true);
        M.setPariCombine(_idPari2);
        M.setMatch(matchA);
        M.setIndex(0);
        matchManager.addMatch(M);
        M.setMatch(matchB);
        M.setIndex(1);
        matchManager.addMatch(M);
        return _idPari2;
    }

    public static int getNbPari() {
        return listMatchs.size();
    }

    /**
     * Builds three default matches titled from dt0 with the numbers 1 to 3, by retitling one
     * template before each add.
     */
    public static void loadPari3() {
        listMatchs.clear();
        PariObject match = new PariObject();
        match.setTitre(context.getString(R.string.dt0, 1));
        listMatchs.add(new PariObject(match));
        match.setTitre(context.getString(R.string.dt0, 2));
        listMatchs.add(new PariObject(match));
        match.setTitre(context.getString(R.string.dt0, 3));
        listMatchs.add(new PariObject(match));

        etape = 0;
        cotesAffinees = false;
        // Resets stage and refined odds here, then lets nouveauPari3() reset the shared bet flags.
        nouveauPari3();
    }

    /**
     * Starts a new several-match bet on the matches of listMatchs (loadPari3() and
     * ActivityListMatchs).
     */
    public static void nouveauPari3() {
        etatSVG = 1;
        paye = false;
        lastChoix = 1;
        // Every combination of a new bet starts ticked, as loadPari3(SharedPreferences) defaults.
        cb1 = -1;
        cb2 = -1;
        affPari = true;
        // Booster starts from bit 8 of paramAppli, with the values set in ActivityEditBooster.
        booster = (paramAppli & 8) != 0;
        if (booster)
            listPariObjet.getBooster().load(context.getSharedPreferences("data", Context.MODE_PRIVATE));

        // Pushes the booster flag and the new matches into listPariObjet.
        setLPOMatchs();
    }

    /**
     * Reads the keys written by savePari3(SharedPreferences), each match under the prefix "3M"
     * plus its index; with no saved state it falls back on three matches.
     */
    public static void loadPari3(SharedPreferences sp) {
        int lnb = sp.getInt("nbPari3", 3);
        listMatchs.clear();
        PariObject match = new PariObject();
        for (int i = 0; i < lnb; i++) {
            match.load(sp, "3M" + i);
            listMatchs.add(new PariObject(match));
        }
        paye = sp.getBoolean("paye3", false);
        lastChoix = sp.getInt("lc3", 1);
        etape = sp.getInt("et3", 0);
        affPari = sp.getBoolean("affP3", true);
        // With no saved value the booster follows paramAppli's value 8, as in nouveauPari3().
        booster = sp.getBoolean("boo3", (paramAppli & 8) != 0);
        cotesAffinees = sp.getBoolean("cAff", false);
        etatSVG = sp.getInt("eSVG", 1);
        idPariCompose = sp.getInt("idPC3", 0);
        cb1 = sp.getLong("cb1", -1);
        cb2 = sp.getLong("cb2", -1);
        mise = sp.getInt("mise3", 0);
        setLPOMatchs();
        // Complex bets are re-added only after setLPOMatchs() has given listPariObjet its matches
        // and booster flag.
        int nPC = sp.getInt("nbPC", 0);
        for (int i = 0; i < nPC; i++) {
            listPariObjet.addPari(sp.getInt("pc-" + i, 0));
        }
        if (booster)
            listPariObjet.getBooster().load(sp, "p3");
    }

    /**
     * Rebuilds the several-match bet from the database; lastChoix is shifted right by one to undo
     * the shift by one in savePari3(), so a saved 5 is stored as 10 and read back as 5.
     */
    public static void loadPari3(int _idPari3) {
        idPariCompose = _idPari3;
        PariCombine pariC = pariCombineManager.getPariCombine(idPariCompose);
        info = pariC.getInfo();
        mise = pariC.getMise();
        cote = pariC.getCote();
        cb1 = pariC.getCb1();
        cb2 = pariC.getCb2();
        int iflag= pariC.getFlag();
        lastChoix = (iflag & PariCombine.MASK_CHECKBOX) >> 1;
        paye = (iflag & PariCombine.MASK_PAYE) != 0;
        affPari = (iflag & PariCombine.MASK_AFFICHE) != 0;
        cotesAffinees = (iflag & PariCombine.MASK_COTES_AFFINES) != 0;
        // Reads the flag bits written by savePari3(). MASK_BOOSTER tells whether a booster row id
        // is stored in the combined bet.
        booster = (iflag & PariCombine.MASK_BOOSTER) != 0;
        List<Match> listM = matchManager.getMatchPariCombine(idPariCompose);
        listMatchs.clear();
        for (Match M : listM) {
            listMatchs.add(new PariObject(M));
        }
        etatSVG = 4;
        // Order matters here: clear the bets, set the matches, add the NORMAL bets, set the
        // booster, then computeAll() last so it sees all of them.
        listPariObjet.clearList();
        setLPOMatchs();
        List<PariSimple> listPS = pariSimpleManager.getListPariSimple(idPariCompose);
        for (PariSimple PS : listPS) {
            // DETAIL rows are the refined simple bets, which computeAll rebuilds.
            if (PS.getFlag() == PariSimple.NORMAL)
                listPariObjet.addPari(PS.getPari());
        }
        listPariObjet.setBoosterOK(booster);
        if (booster) {
            // Fills listPariObjet's booster from the booster row whose id savePari3() stored in
            // the combined bet.
            boosterManager.setBooster(pariC.getBooster(), listPariObjet.getBooster());
        }
        listPariObjet.computeAll();
    }

    public static void savePari3(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        int lnb = listMatchs.size();
        editor.putInt("nbPari3", lnb);
        for (int i=0;i<lnb;i++) {
            PariObject pO=listMatchs.get(i);
            pO.save(editor, "3M"+i);
        }
        editor.putBoolean("paye3", paye);
        editor.putInt("lc3", lastChoix);
        editor.putInt("et3", etape);
        editor.putBoolean("affP3", affPari);
        editor.putBoolean("boo3", booster);
        editor.putBoolean("cAff", cotesAffinees);
        editor.putInt("eSVG", etatSVG);
        editor.putInt("idPC3", idPariCompose);
        editor.putLong("cb1", cb1);
        editor.putLong("cb2", cb2);
        editor.putInt("mise3", mise);
        // lnb is reused for the complex-bet count, stored under nbPC with one "pc-" key per bet.
        lnb= listPariObjet.getNBPariComplex();
        editor.putInt("nbPC", lnb);
        for (int i = 0; i < lnb; i++) {
            editor.putInt("pc-" + i, listPariObjet.getPariComplex(i));
        }
        editor.apply();
        // The booster is written by its own save call on sp with the prefix "p3", after apply()
        // has run for the editor.
        if (booster)
            listPariObjet.getBooster().save(sp, "p3");
    }

    /**
     * Inserts a PariCombine row, one Match row per entry of listMatchs, one NORMAL PariSimple row
     * per complex bet, and DETAIL rows only when cotesAffinees is set; returns the new
     * combined-bet id.
     */
    public static int savePari3() {
        PariCombine combine = new PariCombine();
        combine.setDate(System.currentTimeMillis());
        combine.setInfo(info);
        combine.setMise(mise);
        combine.setCote(cote);
        combine.setCb1(cb1);
        combine.setCb2(cb2);
        // bit 0: combined bet, bits 1-4: last choice, bits 5-7: activity code,
        // 0x100: paid, 0x200: bets shown, 0x400: booster, 0x800: refined odds
        int iflag = ((lastChoix << 1) & PariCombine.MASK_CHECKBOX)
                + PariCombine.MASK_TYPE
                + (paye ? PariCombine.MASK_PAYE : 0)
                + ((codeActivite << 5) & PariCombine.MASK_ETAPE)
                + (affPari ? PariCombine.MASK_AFFICHE : 0)
                + (cotesAffinees ? PariCombine.MASK_COTES_AFFINES : 0);
        // The booster bit follows listPariObjet.isBooster(), not the static booster field, and the
        // booster row is inserted first so its id can be stored in the combined bet.
        if (listPariObjet.isBooster()) {
            iflag += PariCombine.MASK_BOOSTER;
            combine.setBooster(boosterManager.addBooster(listPariObjet.getBooster()));
        }
        combine.setFlag(iflag);
        // Inserted before the Match and PariSimple rows, which all reference its id.
        int _idPari3 = pariCombineManager.addPariCombine(combine);
        // One Match object is reused for every row; each insert takes the match at index i with
        // that index.
        Match M = new Match();
        M.setActif(true);
        M.setPariCombine(_idPari3);
        int lnb = listMatchs.size();
        for (int i  = 0; i < lnb; i++) {
            PariObject pO = listMatchs.get(i);
            M.setMatch(pO);
            M.setIndex(i);
            matchManager.addMatch(M);
        }
        // One PariSimple object is reused for every row; flag, bet, odds and stake are set again
        // before each insert.
        PariSimple pS = new PariSimple();
        pS.setPariCombine(_idPari3);
        // NORMAL marks the complex bets and DETAIL marks the refined simple bets written below.
        pS.setFlag(PariSimple.NORMAL);
        for (int i  = 0; i < listPariObjet.getNBPariComplex(); i++) {
            pS.setPari(listPariObjet.getPariComplex(i));
            // Odds are stored as hundredths, and the cast truncates: 1.237 becomes 123.7 and then
            // 123.
            pS.setCote((int) (listPariObjet.getCotePariComplex(i) * 100));
            pS.setMise(0);
            pariSimpleManager.addPariSimple(pS);
        }
        if (cotesAffinees) {
            pS.setFlag(PariSimple.DETAIL);
            for (int i  = 0; i < listPariObjet.getNbPariSimple(); i++) {
                pS.setPari(listPariObjet.getPariSimple(i));
                // The stake is stored in hundredths and truncated like the odds above, while
                // getCoteSimple() is stored unscaled.
                pS.setMise((int) (listPariObjet.getMiseSimple(i) * 100));
                pS.setCote(listPariObjet.getCoteSimple(i));
                pariSimpleManager.addPariSimple(pS);
            }
        }
        return _idPari3;
    }

    /**
     * Sets the booster flag and the match count on listPariObjet, then places each match of
     * listMatchs at its own index.
     */
    public static void setLPOMatchs() {
        listPariObjet.setBoosterOK(booster);
        listPariObjet.setNbPari(listMatchs.size());
        for (int i=0;i<listMatchs.size();i++)
            listPariObjet.setPariBase(i, listMatchs.get(i));
    }
    /**
     * Vibrates for delai milliseconds only when paramAppli has the value 128 set and a vibrator
     * was found; with DEFAULT_PARAM, 19 & 128 is 0, so nothing happens.
     */
    public static void vibrate(int delai) {
        if ((paramAppli & MASK_PARAM_VIBRATE) != 0 && vibrator != null) {
            vibrator.vibrate(delai);
        }
    }

}
