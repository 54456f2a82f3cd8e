/*
 * Works out how to split a stake between two of the three match outcomes (home, draw, away) for
 * double-chance and refund-if bets. The odds are read from shared preferences as integers with two
 * implied decimals, so 250 means 2.50. onCreate reads the stake and odds, picks the bet kind from
 * positionA, sets the per-outcome stake fractions and the combined odds, and shows them.
 * computeGain turns the stake, the fractions and the outcome ticked in resultatView into a return.
 * The stake is edited through clickMise, then changeValeur on each keystroke, then valideValeur or
 * abandonneValeur, with block guarding against reentry; clickNext passes the results to
 * ActivityA13.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.ResultatView;

public class ActivityA12 extends BaseActivity {

    /**
     * String resource ids picked by the bet kind in onCreate and forwarded to the next screen.
     */
    private int idTitre;
    private int idDetail;
    /**
     * Stake in hundredths, shown with two decimals; oldMise keeps the value from before an edit so
     * that a cancel can restore it.
     */
    private int mise;
    private int oldMise;
    /**
     * Combined odds in hundredths, computed with integer division and therefore truncated.
     */
    private int cote;
    private int cote1, cote2, coteN;
    /**
     * Share of the stake placed on home, draw and away, already divided by 100. Multiplying by a
     * stake in hundredths and odds in hundredths gives an amount in hundredths. The outcome that
     * is not bet stays 0.
     */
    private double mise1;
    private double miseN;
    private double mise2;
    private AfficheurView miseView;
    private AfficheurView gainView;
    private ResultatView resultatView;
    private RelativeLayout layout1, layout2;
    private LinearLayout affPariLayout;
    /**
     * True while the keypad is open for stake entry.
     */
    private boolean block;
    private SharedPreferences myData;

    private LinearLayout.LayoutParams layoutVisible =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Zero height collapses the bet panel while the keypad is shown; only the bottom margin is
     * kept.
     */
    private LinearLayout.LayoutParams layoutInvisible =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View midView = inflater.inflate(R.layout.activity_a12, null, false);
        mainView.addView(midView);

        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix11);

        AfficheurView cote1View = findViewById(R.id.cote1);
        AfficheurView coteNView = findViewById(R.id.coteN);
        AfficheurView cote2View = findViewById(R.id.cote2);
        affPariLayout = findViewById(R.id.cotesPari);
        layout1 = findViewById(R.id.l0);
        layout2 = findViewById(R.id.l3);
        TextView titre = findViewById(R.id.titre);
        TextView detail = findViewById(R.id.textDetail);
        CoteView coteView = findViewById(R.id.cote);

        miseView = findViewById(R.id.mise);
        gainView = findViewById(R.id.gain);
        resultatView = findViewById(R.id.resultat);

        int dim5 = (int)getResources().getDimension(R.dimen.dim_5);
        layoutVisible.leftMargin = dim5;
        layoutVisible.rightMargin = dim5;
        layoutVisible.bottomMargin = dim5;
        layoutVisible.topMargin = dim5;

        layoutInvisible.bottomMargin = dim5 ;

        myData = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Bit 0 of flagParam decides whether the last saved stake is restored; the default of 1
        // restores it when the flag was never stored.
        int id = myData.getInt("flagParam", 1);
        if ((id & 0x01) == 1)
            mise = myData.getInt("miseA", 0);
        else
            mise = 0;
        // A zero stake dims the next control, as computeGain does later.
        if (mise == 0)
            basView.setNext(0.3f);
        miseView.setVal(mise);

        // positionA selects the bet kind handled by the switch below; the default is 1.
        int type = myData.getInt("positionA", 1);

        cote1 = myData.getInt("coteA1", 0);
        coteN = myData.getInt("coteAN", 0);
        cote2 = myData.getInt("coteA2", 0);
        cote1View.setVal(cote1);
        cote1View.setPoint(2);
        // Odds at or below 1.00 are shown in red, higher odds in green.
        cote1View.setColor(getResources().getColor(cote1 > 100 ? R.color.vert : R.color.rouge));
        coteNView.setVal(coteN);
        coteNView.setPoint(2);
        coteNView.setColor(getResources().getColor(coteN > 100 ? R.color.vert : R.color.rouge));
        cote2View.setVal(cote2);
        cote2View.setPoint(2);
        cote2View.setColor(getResources().getColor(cote2 > 100 ? R.color.vert : R.color.rouge));

        // Reset so that only the two fractions set by the chosen case are nonzero, which clickNext
        // relies on when numbering its extras.
        mise1 = 0;
        miseN = 0;
        mise2 = 0;

        idTitre = 0;
        idDetail = 0;

        switch (type) {
            // PARI POSSIBLE

            //***** DOUBLE CHANCE
            case 3:
                idTitre = R.string.titre_dc_12;
                idDetail = R.string.desc_dc_12;
                // Double chance splits the stake inversely to the odds so either outcome returns
                // the same. For cote1=200 and cote2=300: mise1=0.006 and mise2=0.004, a stake of
                // 10000 returns 12000 either way, and cote=60000/500=120.
                mise1 = cote2 / (double)(cote2 + cote1) / 100.0 ;
                mise2 = cote1 / (double)( cote1 + cote2)/ 100.0;
                cote = cote1 * cote2 / (cote1 + cote2);

                resultatView.setDomicileGagnant(true);
                break;

            case 1:
                idTitre = R.string.titre_dc_1N;
                idDetail = R.string.desc_dc_1N;
                mise1 = coteN / (double)(coteN + cote1) / 100.0;
                miseN = cote1 / (double)(coteN + cote1) / 100.0;
                cote = cote1 * coteN / (cote1 + coteN);

                resultatView.setDomicileGagnant(true);
                break;

            case 2:
                idTitre = R.string.titre_dc_2N;
                idDetail = R.string.desc_dc_2N;
                mise2 = coteN / (double)(coteN + cote2) / 100.0;
                miseN = cote2 / (double)(coteN + cote2) / 100.0;
                cote = cote2 * coteN / (cote2 + coteN);

                resultatView.setVisiteurGagnant(true);
                break;

            //***** REMBOURSE SI --------------
            case 5:
                idTitre = R.string.titre_rs_1N;
                idDetail = R.string.desc_rs_1N;
                // Refund-if puts stake/coteN on the insured outcome so that it returns exactly the
                // stake, and the rest of the 0.01 goes on the other outcome. For coteN=300 and
                // cote1=250: miseN≈0.00333, mise1≈0.00667, and cote=250*200/300=166 after
                // truncation.
                miseN = 1.0 / coteN;
                mise1 = 0.01 - miseN;
                cote = cote1 * (coteN - 100) / coteN;
                resultatView.setDomicileGagnant(true);
                break;
            case 6:
                idTitre = R.string.titre_rs_2N;
                idDetail = R.string.desc_rs_2N;
                miseN = 1.0 / coteN;
                mise2 = 0.01 - miseN;
                cote = cote2 * (coteN - 100) / coteN;
                resultatView.setVisiteurGagnant(true);
                break;
            case 7:
                idTitre = R.string.titre_rs_N1;
                idDetail = R.string.desc_rs_N1;
                // Cases 7 to 10 follow the same pattern with the insured outcome changed; it is
                // always computed first, and the other takes the remainder.
                mise1 = 1.0 / cote1;
                miseN = 0.01 - mise1;
                cote = coteN * (cote1 - 100) / cote1;
                resultatView.setMatchNul(true);
                break;
            case 8:
                idTitre = R.string.titre_rs_N2;
                idDetail = R.string.desc_rs_N2;
                mise2 = 1.0 / cote2;
                miseN = 0.01 - mise2;
                cote = coteN * (cote2 - 100) / cote2;
                resultatView.setMatchNul(true);
                break;
            case 9:
                idTitre = R.string.titre_rs_12;
                idDetail = R.string.desc_rs_12;
                mise2 = 1.0 / cote2;
                mise1 = 0.01 - mise2;
                cote = cote1 * (cote2 - 100) / cote2;
                resultatView.setDomicileGagnant(true);
                break;
            case 10:
                idTitre = R.string.titre_rs_21;
                idDetail = R.string.desc_rs_21;
                mise1 = 1.0 / cote1;
                mise2 = 0.01 - mise1;
                cote = cote2 * (cote1 - 100) / cote1;
                resultatView.setVisiteurGagnant(true);
                break;

        }

        // Each case above ticks the outcome that carries the win, before the result view
        // refreshes.
        resultatView.upDate();

        coteView.setCote(cote);

        titre.setText(getResources().getString(idTitre));
        detail.setText(getResources().getString(idDetail));
        // Run only after the fractions and combined odds are set, since the gain depends on them.
        computeGain();

        manageConnect();

    }

    @Override
    protected void onDestroy () {
        // The stake is saved whatever flagParam holds; the next onCreate reads it back only when
        // bit 0 is set.
        SharedPreferences.Editor editor = myData.edit();
        editor.putInt("miseA", mise);
        editor.apply();


        super.onDestroy();
    }

    // ------------------ AIDE A LA DEMANDE --------------------------------------
    public void clickGain(View v) {
        helpManager(v.getId(),getString(R.string.aide_018));
    }

    public void clickCote (View v) {

        // Stays 0 for any view other than the three odds displays.
        int id = 0;
        switch (v.getId()) {
            case R.id.cote1:
                id = R.string.a10_02;
                break;
            case R.id.coteN:
                id = R.string.a10_03;
                break;
            case R.id.cote2:
                id = R.string.a10_04;
                break;
        }
        helpManager(v.getId(),getString(id));
    }

    public void clickDetailPari (View v) {
        helpManager(v.getId(),getString(R.string.aide_020));
    }

  public void clickDetail (View v) {
    helpManager(v.getId(),getString(R.string.aide_021));
  }

    public void clickInfoResultat (View v) {
        helpManager(v.getId(),getString(R.string.aide_022));
    }

    // ----------------- GESTION DE LA MISE ---------------------------------------

    public void clickMise (View v) {
        // Ignored while the keypad is already open.
        if (block)
            return;
        if (helpManager(v.getId(),getString(R.string.aide_014)))
            return;

        // raz du layout avant saisie
        affPariLayout.setLayoutParams(layoutInvisible);
        layout1.setAlpha(0.3f);
        layout2.setAlpha(0.3f);
        basView.setAlpha(0.3f);
        affClavierDigital(true);
        // Seed the keypad with the current stake and cap it at 1000000, which is 10000.00 at two
        // decimals.
        setValeur(mise);
        setValeurMax(1000000);

        // Show the entry and decimal position reported by the base class while typing.
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        oldMise = mise;

        block = true;
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));

    }

    private void finClickMise() {
        // Return to the fixed two-decimal display after the keypad's own formatting, then undo the
        // dimming from clickMise.
        miseView.setPoint(2);
        miseView.setVal(mise);
        affClavierDigital(false);
        layout1.setAlpha(1.0f);
        layout2.setAlpha(1.0f);
        basView.setAlpha(1.0f);
        affPariLayout.setLayoutParams(layoutVisible);
        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2));
        block = false;
        computeGain();

    }

    @Override
    protected void abandonneValeur() {
        // Cancel restores the stake from before the edit; valideValeur keeps the one that
        // changeValeur has already stored.
        mise = oldMise;
        finClickMise();
    }

    @Override
    protected void valideValeur() {
        finClickMise();

    }

    @Override
    protected void changeValeur() {
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        // The stake and gain follow each keystroke live.
        mise = getValeur();
        computeGain();
    }

    @Override
    public void clickTitrePrincipal (View v) {
        helpManager(v.getId(),getString(R.string.aide_023));
    }

    // the gain of the last checked result wins
    private void computeGain () {
        // For example, mise 10000, mise1 0.006 and cote1 200 give 12000, shown as 120.00; the int
        // cast truncates. With nothing ticked the gain stays 0.
        double gain = 0;
        if (resultatView.isDomicileGagnant())
            gain = mise * mise1 * cote1;
        if (resultatView.isMatchNul())
            gain = mise * miseN * coteN;
        if (resultatView.isVisiteurGagnant())
            gain = mise * mise2 * cote2;

        gainView.setVal((int)gain);
        // The next control is shown fully only for a nonzero stake.
        basView.setNext(mise == 0 ? 0.3f : 1.0f);
    }

    // ----------------- GESTION DES RESULTATS -----------------------------------

    public void clickCheckBox (View v) {
        String txt = "";
        switch (v.getId()) {
            case R.id.domicile:
                txt = getString(R.string.aide_015);
                break;
            case R.id.matchnul:
                txt = getString(R.string.aide_016);
                break;
            case R.id.visiteur:
                txt = getString(R.string.aide_017);
                break;
        }
        if (helpManager(v.getId(),txt)) {
            // In help mode the click has already toggled the box, so toggle it back to leave the
            // ticks unchanged.
            CheckBox ce = (CheckBox)v;
            ce.setChecked(!ce.isChecked());
            return;
        }
        // Otherwise the result view updates its ticks, and the gain is recomputed for the new
        // outcome.
        resultatView.changeCheckBox(v);
        computeGain();
    }

    // ----------------- GESTIONS DES ACTIONS UTILISATEUR ------------------------
    @Override
    public void clickPrev(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_006)))
            return;
        Intent intent = new Intent(getApplicationContext(), ActivityA11.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickHome(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_007)))
            return;
        finish();
    }

    @Override
    public void clickNext(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_024)))
            return;

        // A zero stake is refused with a short toast instead of moving on.
        if (mise == 0) {
            Toast.makeText(this,getString(R.string.miseNulle),Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), ActivityA13.class);

        // Extras go into numbered slots. The first nonzero of mise1 and mise2 takes slot 1, and
        // miseN always takes slot 2; for kind 2, mise2 goes to slot 1 and miseN to slot 2. Every
        // case in onCreate sets two fractions, so slots 1 and 2 are filled.
        int inc = 0;
        if (mise1 != 0) {
            intent.putExtra("mise" + (1+inc) + "T", getString(R.string.mise1));
            intent.putExtra("mise" + (1+inc) + "V", mise1);
            inc ++;
        }

        if (mise2 != 0){
            intent.putExtra("mise" + (1+inc) + "T", getString(R.string.mise2));
            intent.putExtra("mise" + (1+inc) + "V", mise2);
        }

        if (miseN != 0){
            intent.putExtra("mise2T", getString(R.string.mise3));
            intent.putExtra("mise2V", miseN);
        }

        intent.putExtra("titre",idTitre);
        intent.putExtra("detail", idDetail);
        // Combined odds and stake are both passed in hundredths.
        intent.putExtra("cote", cote);
        intent.putExtra("mise", mise);
        startActivity(intent);
        // finish also triggers onDestroy, which saves the stake for the next visit.
        finish();
    }
}
