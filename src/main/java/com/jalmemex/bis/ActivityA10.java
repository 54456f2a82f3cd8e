/*
 * Lets the user edit three integer values, cote1, coteN and cote2, each shown with setPoint(2) and
 * coloured green above 100 and red otherwise. Tapping one highlights it and opens the digital
 * keypad from BaseActivity. The base then calls changeValeur as the value changes, and
 * valideValeur or abandonneValeur when entry ends. Both of these go through finClickMise to redraw
 * the views and hide the keypad. lastCote1/N/2 hold the last confirmed values for abandon. The
 * navigation buttons do nothing while the keypad is open, and each saves the values to preferences
 * before leaving; next also sets AppData.origine1 and opens ActivityA11.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.view.AfficheurView;

public class ActivityA10 extends BaseActivity {
    /**
     * clickNext writes this to AppData.origine1 so that ActivityA11 takes its else branch and
     * reads the values from preferences.
     */
    public static final int ACTIVITY = 10000;

    /**
     * These name the field that coteSaisie targets; changeValeur switches on them.
     */
    private static final int COTE_1 = 1 ;
    private static final int COTE_N = 2 ;
    private static final int COTE_2 = 3 ;

    //---------------------------------------------------------------

    private int cote1 ;
    private int coteN ;
    private int cote2 ;

    // pour annuler

    private int lastCote1 ;
    /**
     * Snapshot of the confirmed values: valideValeur copies the working values in, and
     * abandonneValeur copies all three back out at once.
     */
    private int lastCoteN ;
    private int lastCote2 ;

    // cote

    private int cote ;
    /**
     * cote is the value loaded into the keypad when a field is picked; coteSaisie holds COTE_1,
     * COTE_N or COTE_2 and stays set after entry ends.
     */
    private int coteSaisie ;

    /**
     * The view being edited. It is null until the first clickCote, and block is only true after it
     * has been set, so the block branch never reads it while null.
     */
    private AfficheurView coteView ;

    private AfficheurView cote1View ;
    private AfficheurView coteNView ;
    private AfficheurView cote2View ;


    // Gestion de clic

    private boolean block;     // si on travaille dans un sous menu
    /**
     * Opened in onCreate on the "data" file shared with ActivityA11; holds flagParam and coteA1,
     * coteAN, coteA2.
     */
    private SharedPreferences myData;

    //---------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add view
        View contentView = inflater.inflate(R.layout.activity_a10, null, false);
        mainView.addView(contentView);

        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix11);

        cote1View = findViewById(R.id.cote1) ;
        coteNView = findViewById(R.id.coteN) ;
        cote2View = findViewById(R.id.cote2);

        basView.setNext(1f);

        //---------------------------------------------------------------

        // valeur cotes
        myData = getSharedPreferences("data", MODE_PRIVATE);

        // flagParam defaults to 1, so with no stored flag the saved values are restored; with bit
        // 0 clear the screen starts from zeros.
        int paramAppli = myData.getInt("flagParam", 1);
        if ((paramAppli & 1) == 1) {
            cote1 = myData.getInt("coteA1", 0);
            coteN = myData.getInt("coteAN", 0);
            cote2 = myData.getInt("coteA2", 0);
        }
        else {
            cote1 = 0 ;
            coteN = 0 ;
            cote2 = 0 ;
        }

        cote1View.setVal(cote1) ;
        cote1View.setPoint(2);
        // Green above 100, red at 100 or below; the cote2 line writes the same test the other way
        // round.
        cote1View.setColor(getResources().getColor((cote1 > 100) ? R.color.vert : R.color.rouge));
        coteNView.setVal(coteN) ;
        coteNView.setPoint(2);
        coteNView.setColor(getResources().getColor((coteN > 100) ?  R.color.vert : R.color.rouge));
        cote2View.setVal(cote2) ;
        cote2View.setPoint(2);
        cote2View.setColor(getResources().getColor((cote2 <= 100) ? R.color.rouge : R.color.vert)) ;

        // Starting snapshot, so abandoning the first edit returns to the loaded or zero values.
        lastCote1 = cote1 ;
        lastCoteN = coteN ;
        lastCote2 = cote2 ;

        // positionner la centrale

        manageConnect();
    }

    // ---------------------------------------------------------------
    // GESTION DU RESULAT CALCUL + CONNEXION
    // ---------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data){

        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------------
    // ACTIONS MENU HAUT/BAS
    //------------------------------------------

    @Override
    public void clickPrev(View v){

        // Help is checked before block, so help still answers while the keypad is open; navigation
        // itself waits until entry ends.
        if (helpManager(v.getId(), getString(R.string.aide_006)))
            return ;

        if (block)
            return ;

        saveData() ;

        // Restarts the menu, because ActivityA0 finished itself when it opened this screen.
        startActivity(new Intent(getApplicationContext(), ActivityA0.class));
        finish();
    }

    // clic home ------------------------------

    @Override
    public void   clickHome(View v) {

        if (helpManager(v.getId(), getString(R.string.aide_007)))
            return ;

        if (block)
            return ;

        saveData() ;

        finish();
    }

    // clic next  ------------------------------

    @Override
    public void   clickNext(View v){

       if (helpManager(v.getId(), getString(R.string.aide_008)))
            return;

        if (block)
            return ;

        //---

        AppData.origine1 = ACTIVITY ;

        // apply writes to disk later but updates the shared in-memory preferences at once, so
        // ActivityA11, reading the same file in its onCreate, sees these values.
        saveData() ;

        startActivity(new Intent(getApplicationContext(), ActivityA11.class));
        finish();
    }

    // clic sur cote

    public void clickCote(View v) {

        int id = v.getId() ;

        // For any other id, aide stays empty and coteSaisie and cote keep their previous values.
        String aide="";
        switch (id) {
            case R.id.cote1 : aide = getString(R.string.aide_009) ; coteSaisie = COTE_1 ; cote = cote1 ; break ;
            case R.id.coteN : aide = getString(R.string.aide_010) ; coteSaisie = COTE_N ; cote = coteN ; break ;
            case R.id.cote2 : aide = getString(R.string.aide_011) ; coteSaisie = COTE_2 ; cote = cote2 ; break ;
        }

        if (helpManager(id, aide))
            return ;

        // annuler l'eventuelle cote en cours de modif

        if (block) {
            // This handles switching straight to another field: the previous view is
            // un-highlighted and coloured from the keypad's current value, which changeValeur has
            // already stored in its field. That value stays until a later abandon, which restores
            // all three fields.
            coteView.setBackgroundColor(getResources().getColor(R.color.trans));
            coteView.setColor(getResources().getColor((getValeur() > 100) ? R.color.vert : R.color.rouge));
        }

        // cote choisie

        coteView = (AfficheurView) v ;

        // The chosen field is highlighted with a vif background and black digits until
        // finClickMise.
        coteView.setBackgroundColor(getResources().getColor(R.color.vif));
        coteView.setColor(getResources().getColor(R.color.black));

        // affichage du clavier

        block = true ;
        // block also blocks the three navigation buttons, and the bottom bar is dimmed to 0.7
        // while the keypad is up.
        affClavierDigital(true);
        basView.setAlpha(0.7f);

        // gestion de la mise

        affClavierDigital(true);
        // The keypad starts from the field's current value, capped at 100000.
        setValeur(cote) ;
        setValeurMax(100000) ;

        // The field mirrors the keypad by showing getAlpha() with getPoint() decimals, in place of
        // its stored value.
        coteView.setPoint(getPoint());
        coteView.setVal(getAlpha());
    }

    // --------------------------------------------------------------------

    private void finClickMise(){

        // restitution des proprietes

        coteView.setBackgroundColor(getResources().getColor(R.color.trans));

        // All three views are redrawn from their fields, not just the edited one, because abandon
        // may have changed any of them; setPoint(2) replaces the keypad's point setting.
        cote1View.setVal(cote1) ;
        cote1View.setPoint(2);
        cote1View.setColor(getResources().getColor((cote1 > 100) ? R.color.vert : R.color.rouge));

        coteNView.setVal(coteN) ;
        coteNView.setPoint(2);
        coteNView.setColor(getResources().getColor((coteN > 100) ?  R.color.vert : R.color.rouge));

        cote2View.setVal(cote2) ;
        cote2View.setPoint(2);
        cote2View.setColor(getResources().getColor((cote2 <= 100) ? R.color.rouge : R.color.vert)) ;

        // gestion de l'affichage du clavier

        affClavierDigital(false);
        basView.setAlpha(1f);

        // Lowering block last re-enables navigation and lets the next clickCote skip the
        // un-highlight branch.
        block = false ;
    }

    // ---------------------------------------------------
    // ABANDONNE =
    // ---------------------------------------------------

    @Override
    protected void abandonneValeur() {

        // Reverts every field to the last confirmed snapshot; for example, confirmed cote1 = 250,
        // typed 300, then abandon gives 250 again.
        cote1 = lastCote1 ;
        coteN = lastCoteN ;
        cote2 = lastCote2 ;

        finClickMise();
    }

    // ---------------------------------------------------
    // VALIDE =
    // ---------------------------------------------------

    @Override
    protected void valideValeur() {

        // Confirms all three working values, including one left changed by switching fields in the
        // middle of an entry.
        lastCote1 = cote1 ;
        lastCoteN = coteN ;
        lastCote2 = cote2 ;

        finClickMise();
    }

    // ---------------------------------------------------
    // CHANGE LA VALEUR
    // ---------------------------------------------------

    @Override
    protected void changeValeur() {

        // The value goes straight into the working field on each change, so the snapshot is the
        // only way back.
        coteView.setPoint(getPoint());
        coteView.setVal(getAlpha());

        switch (coteSaisie){
            case COTE_1 : cote1 = getValeur() ;
                break ;
            case COTE_N : coteN = getValeur() ;
                break ;
            case COTE_2 : cote2 = getValeur() ;
                break ;
        }
    }

    // --------------------------------------------------------------

    private void saveData() {

        // Stores only the three values; flagParam and ActivityA11's positionA are left untouched.
        SharedPreferences.Editor spe = myData.edit() ;
        spe.putInt("coteA1", cote1);
        spe.putInt("coteAN", coteN) ;
        spe.putInt("coteA2", cote2) ;
        spe.apply();
    }
}
