/*
 * Lets the user edit a list of bets passed in through Intent extras, one bet at a time in a
 * PariView. The caller sends nbPari, the index to show and the field to open. It gets every bet
 * back under the same extra keys with RESULT_OK, or no extras with RESULT_CANCELED. Tapping an
 * odds field, the info text or the date selects it, moves the highlight kept in lastView, and
 * switches between a 15-key numeric pad (which shows a slash instead of a point for the date) and
 * a 36-key letter pad. Typed odds live in wholePart and fractionPart as hundredths and reach the
 * PariObject only when another odds field or the date is chosen, or when saveCote runs on leaving
 * the bet; the date is built step by step in etapDate and stored only once complete. The key
 * handlers refuse keys that would make an invalid entry and the gereClav methods dim the same
 * keys, so the two must be changed together.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.DateDialog;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.PariView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Relies on members it inherits and does not declare: mainView, basView, helpManager, setIcon,
 * setTitre, paramAppli and myData. clickCancel, clickValide, clickPrev and clickNext override
 * handlers of the base activity. Each click handler and key release asks helpManager first; when
 * it returns true, the action is skipped.
 */
public class ActivitySaisiePari extends BaseActivity {
    public static final int 	ACTIVITY = 10001;      // numero activity
    /**
     * INFO and DATE share one numbering with COTE1, COTEN, COTE2 and NO_COTE, so nCote and the
     * "nCote" extra read in onCreate can name any editable field; all six values are distinct.
     */
    public static final int 	INFO = 8, DATE = 16;
    /**
     * Positions in lettreView and rows of ID for the command keys of the letter pad. clickLettre
     * compares each key's tag with them, so they must match the order in which onCreate fills
     * lettreView.
     */
    public static final int		DELETE = 32, CLEAR = 33, CANCEL = 34, VALIDE = 35, MAJUSCULE = 31;
    public static final int 	COTE1 = 1, COTEN = 2, COTE2 = 4;
    public static final int 	NO_COTE = 0;
    /**
     * Records which pad setClavier last showed. CLAVIER_DATE shows the same digit layout as
     * CLAVIER_DIGIT, but key 11 is drawn as a slash.
     */
    private static final int	NO_CLAVIER = 0, CLAVIER_DIGIT = 1, CLAVIER_LETTRE = 2, CLAVIER_DATE = 4;
    /**
     * Characters typed by the letter keys. clickLettre appends LETTRE[position] in lower case, or
     * LETTRE[position + 34] when maj is on, so both halves must stay 34 entries long and in the
     * same order; for example key 0 gives 'a', or 'A' at index 34 with maj.
     */
    private static final char   LETTRE[] = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ' ', '.', ',', '-', '/', '1', '2', '3',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', ' ', '.', ',', '-', '/', '1', '2', '3'};
    /**
     * One row per lettreView position, 36 rows. The columns are normal, pressed, normal capital
     * and pressed capital; clickLettre picks (maj ? 2 : 0) on release and (maj ? 3 : 1) on press.
     * Punctuation and command rows repeat the same drawables in both halves because they do not
     * change with maj.
     */
    private static final int[][] ID = { // position dans la table LETTRE de la donnee     dans le layout
            {R.drawable.ab, R.drawable.ag, R.drawable.mab, R.drawable.mag},
            {R.drawable.bb, R.drawable.bg, R.drawable.mbb, R.drawable.mbg},
            {R.drawable.cb, R.drawable.cg, R.drawable.mcb, R.drawable.mcg},
            {R.drawable.db, R.drawable.dg, R.drawable.mdb, R.drawable.mdg},
            {R.drawable.eb, R.drawable.eg, R.drawable.meb, R.drawable.meg},
            {R.drawable.fb, R.drawable.fg, R.drawable.mfb, R.drawable.mfg},
            {R.drawable.gb, R.drawable.gg, R.drawable.mgb, R.drawable.mgg}, {R.drawable.hb, R.drawable.hg, R.drawable.mhb, R.drawable.mhg},
            {R.drawable.ib, R.drawable.ig, R.drawable.mib, R.drawable.mig}, {R.drawable.jb, R.drawable.jg, R.drawable.mjb, R.drawable.mjg},
            {R.drawable.kb, R.drawable.kg, R.drawable.mkb, R.drawable.mkg}, {R.drawable.lb, R.drawable.lg, R.drawable.mlb, R.drawable.mlg},
            {R.drawable.mb, R.drawable.mg, R.drawable.mmb, R.drawable.mmg}, {R.drawable.nb, R.drawable.ng, R.drawable.mnb, R.drawable.mng},
            {R.drawable.ob, R.drawable.og, R.drawable.mob, R.drawable.mog}, {R.drawable.pb, R.drawable.pg, R.drawable.mpb, R.drawable.mpg},
            {R.drawable.qb, R.drawable.qg, R.drawable.mqb, R.drawable.mqg}, {R.drawable.rb, R.drawable.rg, R.drawable.mrb, R.drawable.mrg},
            {R.drawable.sb, R.drawable.sg, R.drawable.msb, R.drawable.msg}, {R.drawable.tb, R.drawable.tg, R.drawable.mtb, R.drawable.mtg},
            {R.drawable.ub, R.drawable.ug, R.drawable.mub, R.drawable.mug}, {R.drawable.vb, R.drawable.vg, R.drawable.mvb, R.drawable.mvg},
            {R.drawable.wb, R.drawable.wg, R.drawable.mwb, R.drawable.mwg}, {R.drawable.xb, R.drawable.xg, R.drawable.mxb, R.drawable.mxg},
            {R.drawable.yb, R.drawable.yg, R.drawable.myb, R.drawable.myg}, {R.drawable.zb, R.drawable.zg, R.drawable.mzb, R.drawable.mzg},
            {R.drawable.espb, R.drawable.espg, R.drawable.espb, R.drawable.espg}, {R.drawable.ptb, R.drawable.ptg, R.drawable.ptb, R.drawable.ptg},
            {R.drawable.vib, R.drawable.vig, R.drawable.vib, R.drawable.vig}, {R.drawable.tib, R.drawable.tig, R.drawable.tib, R.drawable.tig},
            {R.drawable.slb, R.drawable.slg, R.drawable.slb, R.drawable.slg}, {R.drawable.majb, R.drawable.majg, R.drawable.majb, R.drawable.majg},
            {R.drawable.dlb, R.drawable.dlg, R.drawable.dlb, R.drawable.dlg}, {R.drawable.clb, R.drawable.clg, R.drawable.clb, R.drawable.clg},
            {R.drawable.f3b, R.drawable.f3g, R.drawable.f3b, R.drawable.f3g}, {R.drawable.f4b, R.drawable.f4g, R.drawable.f4b, R.drawable.f4g}};
    /**
     * Maximum length of the info text. Letter keys are ignored once info holds 30 characters,
     * while delete and clear still work.
     */
    private static final int   LONG_MAX = 30;
    /**
     * Normal and pressed drawables for boutonView keys 0 to 14, indexed by the key's tag. The
     * array is an instance field and not final because setClavier rewrites row 11: a point on the
     * odds pad, a slash on the date pad. clickTouche presses and releases with whatever row 11
     * holds at that moment.
     */
    private int[][] ID_CHIFFRE = { // base               grise
            {R.drawable.t0b, R.drawable.t0g}, {R.drawable.t1b, R.drawable.t1g}, {R.drawable.t2b, R.drawable.t2g},
            {R.drawable.t3b, R.drawable.t3g}, {R.drawable.t4b, R.drawable.t4g}, {R.drawable.t5b, R.drawable.t5g},
            {R.drawable.t6b, R.drawable.t6g}, {R.drawable.t7b, R.drawable.t7g}, {R.drawable.t8b, R.drawable.t8g},
            {R.drawable.t9b, R.drawable.t9g}, {R.drawable.f3b, R.drawable.f3g}, {R.drawable.ptb, R.drawable.ptg},
            {R.drawable.f2b, R.drawable.f2g}, {R.drawable.f1b, R.drawable.f1g}, {R.drawable.f4b, R.drawable.f4g}};
    private TextView titreView, noticeView;
    private PariView pariView;
    private LinearLayout layoutDigit, layoutAlpha;
    /**
     * The array sizes match the 15 numeric and 36 letter keys tagged in onCreate. lastView is the
     * field lit with the vif colour. clickInfo, clickDate and clickCote move that highlight;
     * clickPrev and clickNext remove it.
     */
    private View boutonView[] = new View[15], lettreView[] = new View[36],
            lastView;
    /**
     * The bets being edited. onCreate reads them from the Intent and retour writes them back;
     * current indexes the one shown.
     */
    private List<PariObject> listPari;
    /**
     * Whether the letter pad types capitals. It stays on across letters until the shift key is
     * pressed again.
     */
    private boolean maj;
    /**
     * nCote names the selected field and decides where digit keys go. Odds being typed equal
     * wholePart * 100 + fractionPart, e.g. 2.35 is 2 and 35. caract counts the digits typed. point
     * is 0 with no point, 1 when the point is typed, 2 with one decimal, and 3 with two decimals,
     * which is full. day, month, yearShort (years after 2000) and etapDate (1 empty to 9 complete)
     * hold the date being typed.
     */
    private int clavier, current, nCote, nbPari, defaultColor,
            wholePart, fractionPart, caract, point, yearShort, month, day, etapDate;
    /**
     * Working copy of the shown bet's info text. Every letter-pad edit changes it and copies it at
     * once into the PariObject and the view.
     */
    private String info;
    /**
     * Text of the date as shown by pariView. It is rebuilt from string resources after each
     * accepted date key.
     */
    private String dateS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen content is inflated into the inherited mainView container, not set as the
        // activity's content view.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View v = inflater.inflate(R.layout.activity_saisie_pari, null, false);
            mainView.addView(v);
        }
        setIcon(R.drawable.calculatrice);
        setTitre("Saisie");
        basView.setBasView2();
        titreView = findViewById(R.id.titre);
        noticeView = findViewById(R.id.notice);
        pariView = findViewById(R.id.pari);
        layoutAlpha = findViewById(R.id.layoutAlpha);
        layoutDigit = findViewById(R.id.layoutDigit);

        // Numeric keys in tag order: 0 to 9 are digits, 10 cancel, 11 point (slash in date mode),
        // 12 delete, 13 clear, 14 validate. clickTouche and ID_CHIFFRE index the keys with these
        // same numbers.
        boutonView[0] = findViewById(R.id.cl00);
        boutonView[1] = findViewById(R.id.cl01);
        boutonView[2] = findViewById(R.id.cl02);
        boutonView[3] = findViewById(R.id.cl03);
        boutonView[4] = findViewById(R.id.cl04);
        boutonView[5] = findViewById(R.id.cl05);
        boutonView[6] = findViewById(R.id.cl06);
        boutonView[7] = findViewById(R.id.cl07);
        boutonView[8] = findViewById(R.id.cl08);
        boutonView[9] = findViewById(R.id.cl09);
        boutonView[10] = findViewById(R.id.cl10);
        boutonView[11] = findViewById(R.id.cl11);
        boutonView[12] = findViewById(R.id.cl12);
        boutonView[13] = findViewById(R.id.cl13);
        boutonView[14] = findViewById(R.id.cl14);

        // Filled in the order of the LETTRE and ID rows. The array index becomes the view's tag,
        // so moving a line here changes which character and drawable a key uses.
        lettreView[0] = findViewById(R.id.al);           //  a
        lettreView[1] = findViewById(R.id.bl);           //  b
        lettreView[2] = findViewById(R.id.cl);           //  c
        lettreView[3] = findViewById(R.id.dl);       //  d
        lettreView[4] = findViewById(R.id.el);           //  e
        lettreView[5] = findViewById(R.id.fl);       //  f
        lettreView[6] = findViewById(R.id.gl);           //  g
        lettreView[7] = findViewById(R.id.hl);           //  h
        lettreView[8] = findViewById(R.id.il);       //  i
        lettreView[9] = findViewById(R.id.jl);       //  j
        lettreView[10] = findViewById(R.id.kl);          //  k
        lettreView[11] = findViewById(R.id.ll);          //  l
        lettreView[12] = findViewById(R.id.ml);          //  m
        lettreView[13] = findViewById(R.id.nl);      //  n
        lettreView[14] = findViewById(R.id.ol);          //  o
        lettreView[15] = findViewById(R.id.pl);      //  p
        lettreView[16] = findViewById(R.id.ql);      //  q
        lettreView[17] = findViewById(R.id.rl);          //  r
        lettreView[18] = findViewById(R.id.sl);      //  s
        lettreView[19] = findViewById(R.id.tl);      //  t
        lettreView[20] = findViewById(R.id.ul);          //  u
        lettreView[21] = findViewById(R.id.vl);      //  v
        lettreView[22] = findViewById(R.id.wl);      //  w
        lettreView[23] = findViewById(R.id.xl);      //  x
        lettreView[24] = findViewById(R.id.yl);      //  y
        lettreView[25] = findViewById(R.id.zl);      //  z
        lettreView[26] = findViewById(R.id.espl);        //  espace
        lettreView[27] = findViewById(R.id.ptl);         //  point
        lettreView[28] = findViewById(R.id.vil);         //  virgule
        lettreView[29] = findViewById(R.id.til);         //  tiret
        lettreView[30] = findViewById(R.id.sll);         //  slash
        lettreView[31] = findViewById(R.id.mal);         //  majuscule
        lettreView[32] = findViewById(R.id.dll);         //  delete
        lettreView[33] = findViewById(R.id.cll);         //  clear
        lettreView[34] = findViewById(R.id.abl);         //  abandonner
        lettreView[35] = findViewById(R.id.val);         //  valider
        maj = false;

        // Each letter key gets its index as tag and a touch listener that always returns true. The
        // key therefore receives the whole press and release sequence, and clickLettre draws the
        // pressed state itself.
        for (int i = 0; i < 36; i++) {
            lettreView[i].setTag(i);
            lettreView[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clickLettre(v, event.getAction());
                    return (true);
                }
            });
        }

        pariView.setColored(false);
        // clavier is set directly, so the first setClavier(CLAVIER_DIGIT), reached through setPari
        // and gereClavNum, sees no change of mode and leaves the view colours alone.
        clavier = CLAVIER_DIGIT;

        listPari = new ArrayList<PariObject>();
        Intent intent = getIntent();
        // Bets arrive as indexed extras ("cote1" + i, "titre" + i and so on, for i up to nbPari -
        // 1). Missing numeric and boolean extras take the defaults given here. The extras must
        // hold at least current + 1 bets, because listPari.get(current) is read right after.
        nbPari = intent.getIntExtra("nbPari", 0);
        defaultColor = (getResources().getColor(R.color.black));
        for (int i = 0; i < nbPari; i++) {
            PariObject pari = new PariObject();
            pari.setCote(intent.getIntExtra("cote1" + i, 0), intent.getIntExtra("coteN" + i, 0), intent.getIntExtra("cote2" + i, 0));
            pari.setTitre(intent.getStringExtra("titre" + i));
            pari.setInfo(intent.getStringExtra("info" + i));
            pari.setDate(intent.getLongExtra("date" + i, 0));
            pari.set1N2(intent.getBooleanExtra("1n2" + i, true));
            pari.setDom(intent.getBooleanExtra("dom" + i, false));
            pari.setNul(intent.getBooleanExtra("nul" + i, false));
            pari.setVis(intent.getBooleanExtra("vis" + i, false));
            listPari.add(pari);
        }
        current = intent.getIntExtra("current", 0);
        // setPari runs before nCote is read from the Intent because setPari resets nCote to
        // NO_COTE. The extra then overrides that reset.
        setPari();

        nCote = intent.getIntExtra("nCote", NO_COTE);
        Calendar cal = Calendar.getInstance();
        long date = listPari.get(current).getDate();
        // A stored date of 0 or -1 means no date, so entry starts at step 1. Any other value is
        // split into day, month and a two-digit yearShort, and entry starts at step 9 (complete);
        // e.g. a date in March 2024 gives month 3 and yearShort 24.
        if ((date == 0) || (date == -1)) {
            dateS = "Date : jj/dd/mm";
            etapDate = 1;
        } else {
            cal.setTimeInMillis(date);
            // Calendar months count from 0, hence the + 1. saveCote adds the 2000 back, and the
            // keypad can type only two year digits.
            yearShort = cal.get(Calendar.YEAR) - 2000;
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
            dateS = getString(R.string.datejjmmaa, day, month, yearShort);
            etapDate = 9;
        }
        pariView.setDate(dateS);
        // Opens the field the caller asked for. An odds field reloads its stored value with
        // getCote(false), so typing continues after it instead of starting from zero. INFO opens
        // the letter pad and DATE the date pad. NO_COTE leaves nothing selected, with the pad
        // already dimmed by setPari.
        switch (nCote) {
            case NO_COTE:
                // rien
                lastView = null;
                break;
            case COTE1:
                lastView = findViewById(R.id.cote1);
                getCote(false);
                setClavier(CLAVIER_DIGIT);
                break;
            case COTEN:
                lastView = findViewById(R.id.coteN);
                getCote(false);
                setClavier(CLAVIER_DIGIT);
                break;
            case COTE2:
                lastView = findViewById(R.id.cote2);
                getCote(false);
                setClavier(CLAVIER_DIGIT);
                break;
            case INFO:
                setClavier(CLAVIER_LETTRE);
                lastView = findViewById(R.id.detailPari);
                info = listPari.get(current).getInfo();
                noticeView.setText(R.string.aide_091);
                break;
            case DATE:
                setClavier(CLAVIER_DATE);
                lastView = findViewById(R.id.datePari);
                gereClavDate();
                noticeView.setText(R.string.aide_093_ter);
                break;
        }
        if (lastView != null) {
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }

        // The numeric keys get their tag and listener here. The tag is the index that clickTouche
        // uses in boutonView and ID_CHIFFRE.
        for (int i = 0; i < 15; i++) {
            boutonView[i].setTag(i);
            boutonView[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clickTouche(v, event.getAction());
                    return (true);
                }
            });
        }

    }

    /**
     * Shows listPari[current] with nothing selected. nCote goes back to NO_COTE, so gereClavNum
     * dims the whole pad. Notice and colours are reset, and the date entry state is rebuilt from
     * the stored date. The odds working state (wholePart, caract, point) is left as it was;
     * getCote resets it when an odds field is chosen.
     */
    private void setPari() {
        // Prev and next are dimmed to alpha 0.3 at the ends of the list. clickPrev and clickNext
        // still check the bounds themselves.
        basView.setPrev((current == 0) ? 0.3f : 1f);
        basView.setNext((current != (nbPari - 1)) ? 1f : 0.3f);
        pariView.setPari(listPari.get(current));
        info = listPari.get(current).getInfo();
        nCote = NO_COTE;
        gereClavNum();
        noticeView.setText("");
        pariView.setColor1(defaultColor);
        pariView.setColorN(defaultColor);
        pariView.setColor2(defaultColor);
        pariView.setInfoColor(getResources().getColor(R.color.black));
        // The title shows a 1-based position; e.g. the third of five bets passes 3 and 5.
        titreView.setText(getString(R.string.saisie, (current + 1), nbPari));
        Calendar cal = Calendar.getInstance();
        long date = listPari.get(current).getDate();
        if ((date == 0) || (date == -1)) {
            dateS = "Date : jj/dd/mm";
            etapDate = 1;
        } else {
            cal.setTimeInMillis(date);
            yearShort = cal.get(Calendar.YEAR) - 2000;
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
            dateS = getString(R.string.datejjmmaa, day, month, yearShort);
            etapDate = 9;
        }
        pariView.setDate(dateS);
    }

    /**
     * Handles one touch event on a letter key, identified by its tag. Press and release swap the
     * drawable for the current case. On release the key acts: shift toggles maj, delete and clear
     * edit info, cancel and validate leave through their click handlers, and any other key appends
     * its character. Each text edit ends by storing info in the PariObject and the view, so the
     * text needs no later commit.
     */
    private void clickLettre(View v, int action) {
        int position = (int) v.getTag();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On press the key shows its pressed drawable. ACTION_OUTSIDE and release restore
                // the normal one.
                lettreView[position].setBackground(getResources().getDrawable(ID[position][(maj) ? 3 : 1]));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                lettreView[position].setBackground(getResources().getDrawable(ID[position][(maj) ? 2 : 0]));
                break;
            case MotionEvent.ACTION_UP:
                lettreView[position].setBackground(getResources().getDrawable(ID[position][(maj) ? 2 : 0]));
                // Release always vibrates, even for a key that helpManager takes or that changes
                // nothing.
                AppData.vibrate(75);
                switch (position) {
                    case MAJUSCULE:
                        if (helpManager(v.getId(), getString(R.string.aide_109))) {
                            return;
                        }
                        maj = !maj;
                        // Only rows 0 to 33 are redrawn, because cancel and validate use the same
                        // drawable in both cases.
                        for (int i = 0; i < 34; i++) {
                            lettreView[i].setBackground(getResources().getDrawable(ID[i][(maj) ? 2 : 0]));
                        }
                        return;
                    case DELETE:
                        if (helpManager(v.getId(), getString(R.string.aide_106))) {
                            return;
                        }
                        // Deleting from an empty text does nothing.
                        if (info.length() > 0) {
                            info = info.substring(0, info.length() - 1);
                        }
                        break;
                    case CLEAR:
                        if (helpManager(v.getId(), getString(R.string.aide_107))) {
                            return;
                        }
                        info = "";
                        break;
                    case CANCEL:
                        clickCancel(v);
                        return;
                    case VALIDE:
                        clickValide(v);
                        return;
                    default:
                        if (helpManager(v.getId(), getString(R.string.aide_108))) {
                            return;
                        }
                        if (info.length() < LONG_MAX) {
                            // Appending is skipped at LONG_MAX characters. With maj the upper half
                            // of LETTRE is used; e.g. position 25 gives 'z', or LETTRE[59] 'Z'
                            // with maj.
                            info += LETTRE[position+(maj?34:0)];
                        }
                        break;
                }
                // mise à jour de l'info
                listPari.get(current).setInfo(info);
                pariView.setInfo(info);
        }
    }

    /**
     * Handles a touch on a numeric key. On release, cancel (10) and validate (14) act at once. Any
     * other key needs a selected field; keys 11 to 13 are then shifted down by one, and the key
     * goes either to the date step machine or to the odds entry. Refused keys return before the
     * vibration, so only keys that change the state give feedback.
     */
    private void clickTouche(View v, int action) {
        int position = (int) v.getTag();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                boutonView[position].setBackground(getResources().getDrawable(ID_CHIFFRE[position][1]));
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                boutonView[position].setBackground(getResources().getDrawable(ID_CHIFFRE[position][0]));
                // Cancel and validate act before the nCote check, so they work with no field
                // selected. clickCancel and clickValide make their own help check.
                if (position == 10) {
                    clickCancel(v);
                    return;
                }
                if (position == 14) {
                    clickValide(v);
                    return;
                }
                // The help text is chosen from the key before the shift: 12 is delete, 13 is
                // clear, and every digit and the point share one text.
                if (position == 12) {
                    if (helpManager(v.getId(), getString(R.string.aide_106))) {
                        return;
                    }
                } else if (position == 13) {
                    if (helpManager(v.getId(), getString(R.string.aide_107))) {
                        return;
                    }
                } else {
                    if (helpManager(v.getId(), getString(R.string.aide_108))) {
                        return;
                    }
                }
                // With no field selected the pad is dimmed and the key is ignored.
                if (nCote == NO_COTE) {
                    return;
                }
                // After this shift, 0 to 9 are digits, 10 is the point or slash, 11 delete and 12
                // clear.
                if (position > 9) {
                    position--;
                }
                // Date entry is a state machine on etapDate: 1 empty, 2 day began with 0, 3 day
                // began with 1 to 3, 4 day done, 5 month began with 0, 6 month began with 1, 7
                // month done, 8 one year digit, 9 complete. Delete steps back one digit and clear
                // returns to step 1. A key that would make an impossible day or month returns with
                // nothing changed.
                if (nCote == DATE) {
                    Log.i("ttt", "Date etape : " + etapDate + "     touche : " + position);
                    switch (etapDate) {
                        // 0 and 1 to 3 may begin a two-digit day, so they wait for a second digit.
                        // 4 to 9 can only be a one-digit day and go straight to step 4; e.g. 7
                        // gives day 7.
                        case 1:  // rien
                            day = position;
                            switch (position) {
                                case 10: case 11: case 12:  // rien
                                    return;
                                case 0:
                                    etapDate = 2;
                                    dateS = getString(R.string.base1) + 0;
                                    break;
                                case 1: case 2: case 3:
                                    etapDate = 3;
                                    dateS = getString(R.string.base1) + position;
                                    break;
                                default:
                                    etapDate = 4;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                            }
                            break;
                        // Day began with 0: a second 0 and the slash are refused, so only 01 to 09
                        // can follow.
                        case 2:     // passage de base 10
                            switch (position) {
                                case 10: case 0:    // rien
                                    return;
                                case 11: case 12: // etape 1
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                default:
                                    etapDate = 4;
                                    day = position;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                            }
                            break;
                        // Day began with 1, 2 or 3, held in day. The slash accepts it as a
                        // one-digit day. A second digit makes a two-digit day, e.g. 2 then 9 gives
                        // 29. After 3 the cases fall through and only 0 and 1 pass, which refuses
                        // 32 to 39.
                        case 3:     // saisie du 1er chifre des jjours de la date
                            switch (position) {
                                case 10:
                                    etapDate = 4;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                                case 11:
                                case 12:
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
                                    if (day == 3) { // rien
                                        return;
                                    }
                                default:
                                    etapDate = 4;
                                    day = day * 10 + position;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                            }
                            break;
                        // Day is complete; this key is the first month digit. Delete drops the
                        // last day digit and goes back to step 2 when the day becomes 0 or to step
                        // 3 otherwise; e.g. 25 becomes 2 at step 3. 0 and 1 may start a two-digit
                        // month; 2 to 9 are one-digit months. The cases fall through, so February
                        // is refused after day 30 or 31, and April, June and September after day
                        // 31.
                        case 4:     // changement de base 10 ou saisie des mm de la date
                            switch (position) {
                                case 10:    // rien
                                    return;
                                case 11:    // etape 3
                                    day = day / 10;
                                    etapDate = (day == 0) ? 2 : 3;
                                    dateS = getString(R.string.base1) + day;
                                    break;
                                case 12:    // etape 1
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                case 0:
                                    month = 0;
                                    etapDate = 5;
                                    dateS = getString(R.string.datejjm, day, month);
                                    break;
                                case 1:
                                    month = 1;
                                    etapDate = 6;
                                    dateS = getString(R.string.datejjm, day, month);
                                    break;
                                case 2:
                                    if (day > 29) {
                                        return; //rien
                                    }
                                case 6: case 4: case 9:
                                    if (day == 31) {
                                        return; //rien
                                    }
                                case 3: case 5: case 7: case 8:
                                    month = position;
                                    etapDate = 7;
                                    dateS = getString(R.string.datejjmm, day, month);
                                    break;
                            }
                            break;
                        // Month began with 0. 01 to 09 are accepted under the same day checks as
                        // in step 4; 00 and the slash are refused.
                        case 5:
                            switch (position) {
                                case 10:
                                case 0:
                                    return; // rien
                                case 11:    // etape4
                                    etapDate = 4;
                                    month = 0;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                                case 12:    // etape 1
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                case 2:
                                    if (day > 29) {
                                        return; //rien
                                    }
                                case 6: case 4: case 9:
                                    if (day == 31) {
                                        return; //rien
                                    }
                                case 1: case 3: case 5: case 7: case 8:
                                    month = position;
                                    etapDate = 7;
                                    dateS = getString(R.string.datejjmm, day, month);
                                    break;
                            }
                            break;
                        // Month began with 1. The slash accepts January, 0 and 2 give 10 and 12, 1
                        // gives 11 unless the day is 31, and 3 to 9 are refused.
                        case 6:
                            switch (position) {
                                case 10:    // etape 7
                                    etapDate = 7;
                                    dateS = getString(R.string.datejjmm, day, month);
                                    break;
                                case 11:    // etape 4
                                    etapDate = 4;
                                    month = 0;
                                    dateS = getString(R.string.datejj, day);
                                    break;
                                case 12:    // etape 1
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                case 1:
                                    if (day == 31) {
                                        return; // rien
                                    }
                                case 0:
                                case 2: // etape 7
                                    month = 10 * month + position;
                                    etapDate = 7;
                                    dateS = getString(R.string.datejjmm, day, month);
                                    break;
                                default:
                                    return; // rien
                            }
                            break;
                        // Day and month are done, and any digit starts the year. Delete drops the
                        // last month digit: the entry goes to step 5 when the month becomes 0
                        // (e.g. 5) and to step 6 otherwise (e.g. 12 becomes 1).
                        case 7:     // jour et mois saisis
                            switch (position) {
                                case 10:
                                    return; // rien
                                case 11:
                                    month = month / 10;
                                    etapDate = (month == 0) ? 5 : 6;
                                    dateS = getString(R.string.datejjm, day, month);
                                    break;
                                case 12:
                                    etapDate = 1;
                                    day = 0;
                                    dateS = getString(R.string.date0);
                                    break;
                                default:
                                    etapDate = 8;
                                    yearShort = position;
                                    dateS = getString(R.string.datejjmma, day, month, yearShort);
                                    break;
                            }
                            break;
                        // The second year digit completes the date. For 29 February the two-digit
                        // year must be a multiple of 4: 2 then 4 (24) is accepted, 2 then 5 (25)
                        // is refused. Delete goes back to step 7 without clearing yearShort, which
                        // the next digit overwrites.
                        case 8:
                            switch (position) {
                                case 10:
                                    return; // rien
                                case 11:
                                    etapDate = 7;
                                    dateS = getString(R.string.datejjmm, day, month);
                                    break;
                                case 12:
                                    etapDate = 1;
                                    dateS = getString(R.string.date0);
                                    break;
                                default:
                                    if ((month == 2) & (day == 29)) {
                                        if ((10 * yearShort + position) % 4 != 0) {
                                            return;
                                        }
                                    }
                                    etapDate = 9;
                                    yearShort = 10 * yearShort + position;
                                    dateS = getString(R.string.datejjmmaa, day, month, yearShort);
                                    break;
                            }
                            break;
                        // Date complete. Only delete (back to one year digit, e.g. 24 becomes 2)
                        // and clear act.
                        case 9: // date complete
                            switch (position) {
                                case 11:
                                    yearShort = yearShort / 10;
                                    etapDate = 8;
                                    dateS = getString(R.string.datejjmma, day, month, yearShort);
                                    break;
                                case 12:
                                    etapDate = 1;
                                    dateS = getString(R.string.date0);
                                    break;
                                default:
                                    return; // rien
                            }
                            break;
                    }
                    // The dimmed keys are recomputed from the new step before the text is shown.
                    gereClavDate();
                    pariView.setDate(dateS);
                    AppData.vibrate(75);
                    return;
                }
                // Odds entry, kept as wholePart and fractionPart in hundredths. The point key
                // works only while no point has been typed. Delete undoes the last digit according
                // to caract and point, and clear resets everything. Digits are refused once two
                // decimals are in (point 3).
                switch (position) {  // cot ou comb
                    case 10: // .'
                        if (point != 0) {
                            return;
                        }
                        point = 1;
                        break;
                    // caract 0 has nothing to undo; the increment cancels the decrement below.
                    // caract 1 clears everything. caract 2 drops the decimal digit or the last
                    // whole digit, together with any typed point. From caract 3, 2.35 (point 3)
                    // becomes 2.30 (point 2), 2.3 (point 2) becomes 2, and with no decimal the
                    // last whole digit goes.
                    case 11: // <--
                        switch (caract) {
                            case 0: // rien
                                caract++;
                                break;
                            case 1:
                                wholePart = 0;
                                fractionPart = 0;
                                point = 0;
                                break;
                            case 2:
                                if (point == 2) {
                                    fractionPart = 0;
                                } else {
                                    wholePart = wholePart / 10;
                                }
                                point = 0;
                                break;
                            case 3: case 4: case 5:
                                switch (point) {
                                    case 2:
                                        point = 0;
                                        fractionPart = 0;
                                        break;
                                    case 3:
                                        point--;
                                        fractionPart = fractionPart - fractionPart % 10;
                                        break;
                                    default:
                                        point = 0;
                                        wholePart = wholePart / 10;
                                        break;
                                }
                                break;
                        }
                        caract--;
                        break;
                    case 12: // clear
                        wholePart = 0;
                        fractionPart = 0;
                        point = 0;
                        caract = 0;
                        break;
                    default:  // chiffre
                        switch (point) {
                            case 3:
                                return; // rien
                            default:
                                switch (caract) {
                                    case 0: // 1er chiffre
                                        // A leading 0 is refused, so the whole part never starts
                                        // with 0.
                                        if (position == 0) {
                                            return; // rien
                                        }
                                        wholePart = position;
                                        caract++;
                                        break;
                                    case 1: // 2eme chiffre
                                        switch (point) {
                                            case 1:   // 1 chiffre après virgule
                                                fractionPart = 10 * position;
                                                caract++;
                                                point++;
                                                break;
                                            default:    // pas de point
                                                wholePart = 10 * wholePart + position;
                                                caract++;
                                                break;
                                        }
                                        break;
                                    case 2: // 3eme chiffre
                                        switch (point) {
                                            case 0:    // pas de point
                                                wholePart = 10 * wholePart + position;
                                                caract++;
                                                break;
                                            case 1:   // 1 chiffre après virgule
                                                fractionPart = 10 * position;
                                                caract++;
                                                point++;
                                                break;
                                            case 2:   // 2 chiffres après virgule
                                                fractionPart = fractionPart + position;
                                                caract++;
                                                point++;
                                                break;
                                            default:    // rien
                                                return;
                                        }
                                        break;
                                    // Three whole digits are the limit. A fourth digit with no
                                    // point sets the point itself and becomes the first decimal;
                                    // e.g. 1, 2, 3, 4 gives 123.40, stored as 12340.
                                    case 3: // 4 eme chiffre
                                        switch (point) {
                                            case 0:    // point implicite
                                                point = 1;
                                                fractionPart = 10 * position;
                                                caract++;
                                                point++;
                                                break;
                                            case 1:
                                                fractionPart = 10 * position;
                                                caract++;
                                                point++;
                                                break;
                                            case 2:
                                                fractionPart = fractionPart + position;
                                                caract++;
                                                point++;
                                                break;
                                            default:    // rien
                                                return;
                                        }
                                        break;
                                    case 4:
                                        fractionPart = fractionPart + position;
                                        caract++;
                                        point++;
                                        break;
                                }
                        }
                        break;
                }
                // set new cote
                switch (nCote) {
                    // While typing, only the view gets the value, e.g. 12.5 as 1250. The
                    // PariObject receives it when clickCote, clickDate or saveCote commits it.
                    case COTE1:
                        pariView.setCote1(wholePart * 100 + fractionPart);
                        break;
                    case COTE2:
                        pariView.setCote2(wholePart * 100 + fractionPart);
                        break;
                    case COTEN:
                        pariView.setCoteN(wholePart * 100 + fractionPart);
                        break;
                }
                pariView.computeResume();
                gereClavNum();
                AppData.vibrate(75);
        }
    }

    /**
     * Selects the info text: shows the letter pad and moves the highlight to v. nCote and the odds
     * working state are not changed, so odds still being typed are not committed here. saveCote
     * writes them later if nCote still names an odds field.
     */
    public void clickInfo(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_091))) {
            return;
        }
        noticeView.setText(R.string.aide_091);
        if (clavier != CLAVIER_LETTRE) {
            setClavier(CLAVIER_LETTRE);
        }
        // Highlight swap, shared with clickDate and clickCote. With nothing lit, v is lit;
        // otherwise the old field is first set back to transparent. Tapping the lit field again
        // changes nothing.
        if (lastView == null) {
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
        if (lastView != v) {
            lastView.setBackgroundColor(getResources().getColor(R.color.trans));
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
    }

    /**
     * Selects the date. Odds still being typed are committed to both the PariObject and the view.
     * Then the highlight moves and nCote becomes DATE, so digit keys go to the date step machine.
     * etapDate, day, month and yearShort are kept, so date entry resumes where it stopped.
     */
    public void clickDate(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_093_bis))) {
            return;
        }
        noticeView.setText(R.string.aide_093_ter);
        if (clavier != CLAVIER_DATE) {
            setClavier(CLAVIER_DATE);
        }
        int cote;
        cote = wholePart * 100 + fractionPart;
        switch (nCote) {
            case COTE1:
                listPari.get(current).setCote1(cote);
                pariView.setCote1(cote);
                break;
            case COTEN:
                listPari.get(current).setCoteN(cote);
                pariView.setCoteN(cote);
                break;
            case COTE2:
                listPari.get(current).setCote2(cote);
                pariView.setCote2(cote);
                break;
        }
        if (lastView == null) {
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
        if (lastView != v) {
            lastView.setBackgroundColor(getResources().getColor(R.color.trans));
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
        nCote = DATE;
        gereClavDate();
        return;
    }

    /**
     * Selects one of the three odds fields by the id of v. Tapping the field already being typed
     * returns at once, so entry continues. Otherwise the previous odds field's value is committed,
     * the new field becomes nCote, and getCote(true) sets it to 0 so typing starts from empty.
     * Leaving the date here does not store it; only saveCote turns a complete date into millis.
     */
    public void clickCote(View v) {
        int helpId = 0;
        switch (v.getId()) {
            case R.id.cote1:
                helpId = R.string.aide_100;
                break;
            case R.id.cote2:
                helpId = R.string.aide_102;
                break;
            case R.id.coteN:
                helpId = R.string.aide_101;
                break;
        }
        if (helpManager(v.getId(), getString(helpId))) {
            return;
        }
        if (clavier != CLAVIER_DIGIT) {
            setClavier(CLAVIER_DIGIT);
        }
        int cote;
        cote = wholePart * 100 + fractionPart;
        switch (nCote) {
            case COTE1:
                if (v.getId() == R.id.cote1) {
                    return;
                }
                listPari.get(current).setCote1(cote);
                pariView.setCote1(cote);
                break;
            case COTEN:
                if (v.getId() == R.id.coteN) {
                    return;
                }
                listPari.get(current).setCoteN(cote);
                pariView.setCoteN(cote);
                break;
            case COTE2:
                if (v.getId() == R.id.cote2) {
                    return;
                }
                listPari.get(current).setCote2(cote);
                pariView.setCote2(cote);
                break;
        }
        if (lastView == null) {
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
        if (lastView != v) {
            lastView.setBackgroundColor(getResources().getColor(R.color.trans));
            lastView = v;
            lastView.setBackgroundColor(getResources().getColor(R.color.vif));
        }
        switch (v.getId()) {
            case R.id.cote1:
                nCote = COTE1;
                break;
            case R.id.coteN:
                nCote = COTEN;
                break;
            case R.id.cote2:
                nCote = COTE2;
                break;
        }
        getCote(true);
    }

    /**
     * Loads the selected odds into the working state; with clear, it first sets them to 0 in the
     * PariObject and the view. caract and point are rebuilt as if the value had been typed, so
     * delete and the dimmed keys behave the same. 1250 gives 12 and 50, caract 3, point 2 (as
     * 12.5); 305 gives 3 and 5, caract 3, point 3 (as 3.05); 200 gives caract 1, point 0.
     */
    private void getCote(boolean clear) {
        int cote;
        switch (nCote) {
            case COTE1:
                noticeView.setText(R.string.aide_009);
                if (clear) {
                    listPari.get(current).setCote1(0);
                    pariView.setCote1(0);
                    cote = 0;
                } else {
                    cote = listPari.get(current).getCote1();
                }
                break;
            case COTE2:
                noticeView.setText(R.string.aide_011);
                if (clear) {
                    listPari.get(current).setCote2(0);
                    pariView.setCote2(0);
                    cote = 0;
                } else {
                    cote = listPari.get(current).getCote2();
                }
                break;
            case COTEN:
                noticeView.setText(R.string.aide_010);
                if (clear) {
                    listPari.get(current).setCoteN(0);
                    pariView.setCoteN(0);
                    cote = 0;
                } else {
                    cote = listPari.get(current).getCoteN();
                }
                break;
            // Any nCote other than an odds field only clears the notice and colours, and leaves
            // the working state untouched.
            default:
                noticeView.setText("");
                pariView.setColor1(defaultColor);
                pariView.setColorN(defaultColor);
                pariView.setColor2(defaultColor);
                return;
        }
        if (cote == 0) {
            wholePart = 0;
            fractionPart = 0;
            caract = 0;
            point = 0;
        } else {
            wholePart = cote / 100;
            fractionPart = cote % 100;
            if (wholePart < 10) {
                caract = 1;
            } else if (wholePart < 100) {
                caract = 2;
            } else {
                caract = 3;
            }
            if (fractionPart == 0) {
                point = 0;
            } else if (fractionPart % 10 == 0) {
                caract++;
                point = 2;
            } else {
                caract = caract + 2;
                point = 3;
            }
        }
        gereClavNum();
    }

    /**
     * Dims (alpha 0.3) the date keys that clickTouche would refuse at the current etapDate and
     * lights the others, using the same day, month and leap-year rules. Indexes are boutonView
     * positions before the shift: 11 is the slash, 12 delete, 13 clear. Cancel (10) and validate
     * (14) are not touched here. Alpha is only a cue; clickTouche still checks every key.
     */
    private void gereClavDate() {
        switch (etapDate) {
            case 1:
                boutonView[0].setAlpha(1f);
                boutonView[1].setAlpha(1f);
                boutonView[2].setAlpha(1f);
                boutonView[3].setAlpha(1f);
                boutonView[4].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[6].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[9].setAlpha(1f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(0.3f);
                boutonView[13].setAlpha(0.3f);
                break;
            case 2:
                boutonView[0].setAlpha(0.3f);
                boutonView[1].setAlpha(1f);
                boutonView[2].setAlpha(1f);
                boutonView[3].setAlpha(1f);
                boutonView[4].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[6].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[9].setAlpha(1f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 3:
                boutonView[0].setAlpha(1f);
                boutonView[1].setAlpha(1f);
                // After a first day digit of 3, only 0 and 1 can follow.
                if(day==3) {
                    boutonView[2].setAlpha(0.3f);
                    boutonView[3].setAlpha(0.3f);
                    boutonView[4].setAlpha(0.3f);
                    boutonView[5].setAlpha(0.3f);
                    boutonView[6].setAlpha(0.3f);
                    boutonView[7].setAlpha(0.3f);
                    boutonView[8].setAlpha(0.3f);
                    boutonView[9].setAlpha(0.3f);
                }else {
                    boutonView[2].setAlpha(1f);
                    boutonView[3].setAlpha(1f);
                    boutonView[4].setAlpha(1f);
                    boutonView[5].setAlpha(1f);
                    boutonView[6].setAlpha(1f);
                    boutonView[7].setAlpha(1f);
                    boutonView[8].setAlpha(1f);
                    boutonView[9].setAlpha(1f);
                }
                boutonView[11].setAlpha(1f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 4:
                // Day 31 rules out April, June and September, and day 30 or 31 rules out February.
                if(day==31) {
                    boutonView[4].setAlpha(0.3f);
                    boutonView[6].setAlpha(0.3f);
                    boutonView[9].setAlpha(0.3f);
                }else {
                    boutonView[4].setAlpha(1f);
                    boutonView[6].setAlpha(1f);
                    boutonView[9].setAlpha(1f);
                }
                boutonView[0].setAlpha(1f);
                boutonView[1].setAlpha(1f);
                if (day>29)    {
                    boutonView[2].setAlpha(0.3f);
                } else{
                    boutonView[2].setAlpha(1f);
                }
                boutonView[3].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 5:
                if(day==31) {
                    boutonView[4].setAlpha(0.3f);
                    boutonView[6].setAlpha(0.3f);
                    boutonView[9].setAlpha(0.3f);
                }else {
                    boutonView[4].setAlpha(1f);
                    boutonView[6].setAlpha(1f);
                    boutonView[9].setAlpha(1f);
                }
                boutonView[0].setAlpha(0.3f);
                boutonView[1].setAlpha(1f);
                if (day>29)    {
                    boutonView[2].setAlpha(0.3f);
                } else{
                    boutonView[2].setAlpha(1f);
                }
                boutonView[3].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 6:
                // In step 6 only 10, 11 and 12 can be formed: 1 is dimmed for day 31, and 3 to 9
                // are always dimmed.
                if(day==31) {
                    boutonView[1].setAlpha(0.3f);
                }else {
                    boutonView[1].setAlpha(1f);
                }
                boutonView[0].setAlpha(1f);
                boutonView[2].setAlpha(1f);
                boutonView[3].setAlpha(0.3f);
                boutonView[4].setAlpha(0.3f);
                boutonView[5].setAlpha(0.3f);
                boutonView[6].setAlpha(0.3f);
                boutonView[7].setAlpha(0.3f);
                boutonView[8].setAlpha(0.3f);
                boutonView[9].setAlpha(0.3f);
                boutonView[11].setAlpha(1f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 7:
                boutonView[0].setAlpha(1f);
                boutonView[1].setAlpha(1f);
                boutonView[2].setAlpha(1f);
                boutonView[3].setAlpha(1f);
                boutonView[4].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[6].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[9].setAlpha(1f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            case 8:
                // For 29 February the final year must be a multiple of 4. 10 * yearShort is a
                // multiple of 4 when yearShort is even, so 0, 4 and 8 are lit after an even first
                // digit, and 2 and 6 after an odd one. After 2 the keys give 20, 24, 28; after 1
                // they give 12, 16. Odd digits cannot qualify.
                if ((month == 2) & (day == 29)) {
                    boutonView[0].setAlpha(((10*yearShort)%4==0)?1f:0.3f);
                    boutonView[1].setAlpha(0.3f);
                    boutonView[2].setAlpha(((10*yearShort+2)%4==0)?1f:0.3f);
                    boutonView[3].setAlpha(0.3f);
                    boutonView[4].setAlpha(((10*yearShort)%4==0)?1f:0.3f);
                    boutonView[5].setAlpha(0.3f);
                    boutonView[6].setAlpha(((10*yearShort+2)%4==0)?1f:0.3f);
                    boutonView[7].setAlpha(0.3f);
                    boutonView[8].setAlpha(((10*yearShort)%4==0)?1f:0.3f);
                    boutonView[9].setAlpha(0.3f);
                } else {
                    boutonView[0].setAlpha(1f);
                    boutonView[1].setAlpha(1f);
                    boutonView[2].setAlpha(1f);
                    boutonView[3].setAlpha(1f);
                    boutonView[4].setAlpha(1f);
                    boutonView[5].setAlpha(1f);
                    boutonView[6].setAlpha(1f);
                    boutonView[7].setAlpha(1f);
                    boutonView[8].setAlpha(1f);
                    boutonView[9].setAlpha(1f);
                }
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
            // Complete date: only delete and clear stay lit.
            case 9:
                boutonView[0].setAlpha(0.3f);
                boutonView[1].setAlpha(0.3f);
                boutonView[2].setAlpha(0.3f);
                boutonView[3].setAlpha(0.3f);
                boutonView[4].setAlpha(0.3f);
                boutonView[5].setAlpha(0.3f);
                boutonView[6].setAlpha(0.3f);
                boutonView[7].setAlpha(0.3f);
                boutonView[8].setAlpha(0.3f);
                boutonView[9].setAlpha(0.3f);
                boutonView[11].setAlpha(0.3f);
                boutonView[12].setAlpha(1f);
                boutonView[13].setAlpha(1f);
                break;
        }
    }

    /**
     * Dims the odds keys by entry state. With no field selected, all digits, point, delete and
     * clear are dimmed and the digit pad is forced visible. Before the first digit, 0, point,
     * delete and clear are dimmed. During entry, delete and clear are lit, digits stay lit until
     * two decimals are typed, and the point is lit only while none has been typed.
     */
    private void gereClavNum() {
        if (nCote == NO_COTE) {
            setClavier(CLAVIER_DIGIT);
            boutonView[0].setAlpha(0.3f);
            boutonView[1].setAlpha(0.3f);
            boutonView[2].setAlpha(0.3f);
            boutonView[3].setAlpha(0.3f);
            boutonView[4].setAlpha(0.3f);
            boutonView[5].setAlpha(0.3f);
            boutonView[6].setAlpha(0.3f);
            boutonView[7].setAlpha(0.3f);
            boutonView[8].setAlpha(0.3f);
            boutonView[9].setAlpha(0.3f);
            boutonView[11].setAlpha(0.3f);
            boutonView[12].setAlpha(0.3f);
            boutonView[13].setAlpha(0.3f);
        } else if (caract == 0) {
            boutonView[0].setAlpha(0.3f);    // debut de saisie
            boutonView[1].setAlpha(1f);
            boutonView[2].setAlpha(1f);
            boutonView[3].setAlpha(1f);
            boutonView[4].setAlpha(1f);
            boutonView[5].setAlpha(1f);
            boutonView[6].setAlpha(1f);
            boutonView[7].setAlpha(1f);
            boutonView[8].setAlpha(1f);
            boutonView[9].setAlpha(1f);
            boutonView[11].setAlpha(0.3f);
            boutonView[12].setAlpha(0.3f);
            boutonView[13].setAlpha(0.3f);
        } else {        //saisie en cours
            boutonView[12].setAlpha(1f);
            boutonView[13].setAlpha(1f);
            if (point == 3) {
                boutonView[0].setAlpha(0.3f);    // fin de saisie
                boutonView[1].setAlpha(0.3f);
                boutonView[2].setAlpha(0.3f);
                boutonView[3].setAlpha(0.3f);
                boutonView[4].setAlpha(0.3f);
                boutonView[5].setAlpha(0.3f);
                boutonView[6].setAlpha(0.3f);
                boutonView[7].setAlpha(0.3f);
                boutonView[8].setAlpha(0.3f);
                boutonView[9].setAlpha(0.3f);
                boutonView[11].setAlpha(0.3f);
            } else {
                boutonView[0].setAlpha(1f);
                boutonView[1].setAlpha(1f);
                boutonView[2].setAlpha(1f);
                boutonView[3].setAlpha(1f);
                boutonView[4].setAlpha(1f);
                boutonView[5].setAlpha(1f);
                boutonView[6].setAlpha(1f);
                boutonView[7].setAlpha(1f);
                boutonView[8].setAlpha(1f);
                boutonView[9].setAlpha(1f);
                boutonView[11].setAlpha((point == 0) ? 1f : 0.3f);
            }
        }
    }

    /**
     * Sets whether the bet is 1N2 from which checkbox was tapped: true for pari1N2, false for the
     * other. In help mode the checkbox's own toggle is undone, since a CheckBox changes state
     * before its click handler runs.
     */
    public void clickType(View v) {
        String help;
        if (v.getId() == R.id.pari1N2) {
            help = getString(R.string.aide_037_bis);
        } else {
            help = getString(R.string.aide_038_bis);
        }
        if (helpManager(v.getId(), help)) {
            final CheckBox paris = (CheckBox) v;
            paris.setChecked(!paris.isChecked());
            return;
        }
        boolean is1N2 = (v.getId() == R.id.pari1N2);
        listPari.get(current).set1N2(is1N2);
        pariView.clickType(v);
    }

    /**
     * Toggles one bit of the bet's mask: 0x01 for pari1, 0x02 for pariN, 0x04 for pari2. Clearing
     * keeps only the other two bits, e.g. 0x07 with pari1 gives 0x06; setting ORs the bit in, e.g.
     * 0x05 with pariN gives 0x07. The mask is stored in the PariObject before
     * pariView.clickTypePari gets the click.
     */
    public void clickTypePari(View v) {
        String help = "";
        switch (v.getId()) {
            case R.id.pari1:
                help = getString(R.string.aide_034_bis);
                break;
            case R.id.pariN:
                help = getString(R.string.aide_035_bis);
                break;
            case R.id.pari2:
                help = getString(R.string.aide_036_bis);
                break;
        }
        if (helpManager(v.getId(), help)) {
            final CheckBox pari = (CheckBox) v;
            pari.setChecked(!pari.isChecked());
            return;
        }
        int pariCourant = listPari.get(current).getPari();
        switch (v.getId()) { // mise à jour des parametres
            case R.id.pari1:
                if ((pariCourant & 0x01) == 1) {
                    pariCourant &= 0x06;
                } else {
                    pariCourant |= 0x01;
                }
                break;
            case R.id.pariN:
                if ((pariCourant & 0x02) == 2) {
                    pariCourant &= 0x05;
                } else {
                    pariCourant |= 0x02;
                }
                break;
            case R.id.pari2:
                if ((pariCourant & 0x04) == 4) {
                    pariCourant &= 0x03;
                } else {
                    pariCourant |= 0x04;
                }
                break;
        }
        listPari.get(current).setPari(pariCourant);
        pariView.clickTypePari(v);
    }

    /**
     * Leaves without extras. The edits held in listPari are not returned to the caller.
     */
    @Override
    public void clickCancel(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_099))) {
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Validates the whole list. retour saves the shown bet and returns all bets, not only the
     * current one.
     */
    @Override
    public void clickValide(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_105))) {
            return;
        }
        // A partly typed date (steps 2 to 8) would be dropped by saveCote. The DateDialog is
        // therefore shown first, unless MASK_PARAM_DATE_DIAL of AppData.paramAppli is cleared.
        if ((etapDate==1)||(etapDate == 9)||((AppData.paramAppli & AppData.MASK_PARAM_DATE_DIAL) == 0)) {
            retour();
            return;
        }

        final DateDialog dateDialog = new DateDialog(this);
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only OK goes on; any other dismissal stays on this screen. When the
                // box is checked, MASK_PARAM_DATE_DIAL is cleared, stored under "flagParam" and copied to
                // AppData.paramAppli, so the dialog is not shown again.
                if (dateDialog.getRetour() == DateDialog.OK) {
                    if (dateDialog.isChecked()) { // on ne demande plus
                        paramAppli &= ~AppData.MASK_PARAM_DATE_DIAL;
                        SharedPreferences.Editor editor = myData.edit();
                        editor.putInt("flagParam", paramAppli);
                        editor.apply();
                        AppData.paramAppli = paramAppli;
                    }
                    retour();
                }
            }
        });
        dateDialog.show();
    }

    /**
     * Commits the shown bet with saveCote, then writes every bet back under the same indexed keys
     * that onCreate reads; e.g. the second bet's first odds go under "cote1" + 1. The activity
     * then finishes with RESULT_OK.
     */
    private void retour() {
        saveCote();
        Intent intent = new Intent();
        for (int i = 0; i < listPari.size(); i++) {
            PariObject pari = listPari.get(i);
            intent.putExtra("cote1" + i, pari.getCote1());
            intent.putExtra("coteN" + i, pari.getCoteN());
            intent.putExtra("cote2" + i, pari.getCote2());
            intent.putExtra("titre" + i, pari.getTitre());
            intent.putExtra("info" + i, pari.getInfo());
            intent.putExtra("date" + i, pari.getDate());
            intent.putExtra("1n2" + i, pari.is1N2());
            intent.putExtra("dom" + i, pari.isDom());
            intent.putExtra("nul" + i, pari.isNul());
            intent.putExtra("vis" + i, pari.isVis());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Moves to the previous bet after saving the shown one, and does nothing at the first bet. The
     * highlight is dropped before any dialog, because setPari leaves nothing selected. If the
     * dialog is dismissed without OK, nCote still names the old field but nothing is lit.
     */
    @Override
    public void clickPrev(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_104))) {
            return;
        }
        if (current == 0) {
            return;
        }
        if (lastView != null) {
            lastView.setBackgroundColor(getResources().getColor(R.color.trans));
        }
        lastView = null;
        // Same test as in clickValide: an empty or complete date needs no confirmation.
        if ((etapDate==1)||(etapDate == 9)||((AppData.paramAppli & AppData.MASK_PARAM_DATE_DIAL) == 0)) {
            saveCote();
            current--;
            setPari();
            return;
        }

        final DateDialog dateDialog = new DateDialog(this);
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The bet is saved and the index moved only when the dialog returns OK, as in
                // clickValide.
                if (dateDialog.getRetour() == DateDialog.OK) {
                    if (dateDialog.isChecked()) { // on ne demande plus
                        paramAppli &= ~AppData.MASK_PARAM_DATE_DIAL;
                        SharedPreferences.Editor editor = myData.edit();
                        editor.putInt("flagParam", paramAppli);
                        editor.apply();
                        AppData.paramAppli = paramAppli;
                    }
                    saveCote();
                    current--;
                    setPari();
                }
            }
        });
        dateDialog.show();
    }

    /**
     * Mirror of clickPrev for the next bet; it does nothing at the last bet.
     */
    @Override
    public void clickNext(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_103))) {
            return;
        }
        if (current == (nbPari - 1)) {
            return;
        }
        if (lastView != null) {
            lastView.setBackgroundColor(getResources().getColor(R.color.trans));
        }
        lastView = null;
        if ((etapDate==1)||(etapDate == 9)||((AppData.paramAppli & AppData.MASK_PARAM_DATE_DIAL) == 0)) {
            saveCote();
            current++;
            setPari();
            return;
        }

        final DateDialog dateDialog = new DateDialog(this);
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal other than OK leaves current, nCote and the typed state untouched.
                if (dateDialog.getRetour() == DateDialog.OK) {
                    if (dateDialog.isChecked()) { // on ne demande plus
                        paramAppli &= ~AppData.MASK_PARAM_DATE_DIAL;
                        SharedPreferences.Editor editor = myData.edit();
                        editor.putInt("flagParam", paramAppli);
                        editor.apply();
                        AppData.paramAppli = paramAppli;
                    }
                    saveCote();
                    current++;
                    setPari();
                }
            }
        });
        dateDialog.show();
    }

    /**
     * Commits the odds being typed if nCote names an odds field, then the date. Only a complete
     * date (step 9) is stored. Any other step stores 0, which setPari and onCreate read as no
     * date.
     */
    private void saveCote() {// sauvegarde de la cote et de la date si necessaire
        int cote;
        cote = wholePart * 100 + fractionPart;
        switch (nCote) {
            case COTE1:
                listPari.get(current).setCote1(cote);
                pariView.setCote1(cote);
                break;
            case COTE2:
                listPari.get(current).setCote2(cote);
                pariView.setCote2(cote);
                break;
            case COTEN:
                listPari.get(current).setCoteN(cote);
                pariView.setCoteN(cote);
                break;
        }
        long date = 0;
        if (etapDate == 9) {
            // Calendar.getInstance starts at the current time, and set(year, month, day) changes
            // only the date fields, so the stored millis keep the time of day of the save. Months
            // count from 0, hence month - 1; e.g. day 5, month 3, yearShort 24 gives set(2024, 2,
            // 5).
            Calendar cal = Calendar.getInstance();
            cal.set(yearShort + 2000, month-1, day);
            date = cal.getTimeInMillis();
        }
        listPari.get(current).setDate(date);
    }

    /**
     * Shows the pad for new_clavier and records it in clavier. Colour resets run only on a real
     * change of mode and set the fields the new pad does not edit back to black. Both digit modes
     * use layoutDigit and differ only in row 11 of ID_CHIFFRE and the drawable of key 11.
     */
    private void setClavier(int new_clavier) {
        int color = getResources().getColor(R.color.black);
        switch (new_clavier) {
            case NO_CLAVIER:
                layoutDigit.setVisibility(View.INVISIBLE);
                layoutAlpha.setVisibility(View.INVISIBLE);
                break;
            case CLAVIER_DIGIT:
                if (clavier != CLAVIER_DIGIT) {
                    pariView.setInfoColor(color);
                    pariView.setDateColor(color);
                }
                layoutDigit.setVisibility(View.VISIBLE);
                layoutAlpha.setVisibility(View.INVISIBLE);
                // Row 11 is restored to the point each time, since the date mode may have left a
                // slash there.
                ID_CHIFFRE[11][0] = R.drawable.ptb;
                ID_CHIFFRE[11][1] = R.drawable.ptg;
                boutonView[11].setBackground(getResources().getDrawable(ID_CHIFFRE[11][0]));
                break;
            case CLAVIER_LETTRE:
                if (clavier != CLAVIER_LETTRE) {
                    pariView.setColor1(color);
                    pariView.setColorN(color);
                    pariView.setColor2(color);
                    pariView.setDateColor(color);
                }
                layoutDigit.setVisibility(View.INVISIBLE);
                layoutAlpha.setVisibility(View.VISIBLE);
                break;
            case CLAVIER_DATE:
                if (clavier != CLAVIER_DATE) {
                    pariView.setColor1(color);
                    pariView.setColorN(color);
                    pariView.setColor2(color);
                    pariView.setInfoColor(color);
                    // The slash is written only when the date mode is entered. CLAVIER_DIGIT is
                    // the only mode that puts the point back.
                    ID_CHIFFRE[11][0] = R.drawable.slb;
                    ID_CHIFFRE[11][1] = R.drawable.slg;
                    boutonView[11].setBackground(getResources().getDrawable(ID_CHIFFRE[11][0]));
                }
                layoutDigit.setVisibility(View.VISIBLE);
                layoutAlpha.setVisibility(View.INVISIBLE);
                break;
        }
        clavier = new_clavier;
    }
    
}
