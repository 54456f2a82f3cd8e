/*
 * Shows the three values and a list of derived rows computed from them, lets the user check one,
 * and moves on to ActivityA12 only when the checked row's value reaches 100. onCreate uses
 * AppData.origine1 to decide where the values come from, writes the values and the choice back to
 * the "data" preferences, then fills listPari. The list holds two header rows, three dc rows and
 * six rs rows, all computed with integer arithmetic. clickTypePari updates the checked row and the
 * stored choice, while taps on the value views only answer help here.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterChoixPari1;
import com.jalmemex.bis.object.PariObjetAdapter1;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.firebase.ConnectUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityA11 extends BaseActivity  {

    /**
     * Row order is fixed by onCreate: 0 is the dc header, 1 to 3 are dc rows, 4 is the rs header,
     * and 5 to 10 are rs rows; position indexes into this list.
     */
    private List<PariObjetAdapter1> listPari ;
    private AdapterChoixPari1 adapterListPari ;

    private SharedPreferences  myData;

    /**
     * Index of the checked row; 1, the first dc row, is the default.
     */
    int position ;

    //---------------------------------------------------------------

    public ActivityA11() { listPari = new ArrayList<>() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add view
        View contentView = inflater.inflate(R.layout.activity_a11, null, false);
        mainView.addView(contentView);

        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix11);

        ListView lv = findViewById(R.id.listPari);

        AfficheurView cote1View = findViewById(R.id.cote1) ;
        AfficheurView coteNView = findViewById(R.id.coteN) ;
        AfficheurView cote2View = findViewById(R.id.cote2) ;

        myData = getSharedPreferences("data", MODE_PRIVATE);
        int paramAppli = myData.getInt("flagParam", 1);

        // position de la liste

        int cote1, coteN, cote2 ;

        // Origin 2002 takes the odds from the intent extras and selects entry 1; coming back from
        // ActivityA12 without extras, it keeps the odds and the choice saved below. Any other
        // origin reads the odds from preferences and restores the saved selection only when bit 0
        // is set.
        if (AppData.origine1 == ActivityListMatchs.ACTIVITY) {

            // appel depuis la liste des matchs

            Intent oldIntent = getIntent() ;
            // Extras take priority, and each missing extra falls back to the stored value. The
            // result is then written over coteA1/AN/A2, replacing what ActivityA10 saved, so
            // ActivityA10 shows these values next time when bit 0 of flagParam is set.
            cote1 = oldIntent.getIntExtra("cote1", myData.getInt("coteA1", 0)) ;
            coteN = oldIntent.getIntExtra("coteN", myData.getInt("coteAN", 0)) ;
            cote2 = oldIntent.getIntExtra("cote2", myData.getInt("coteA2", 0)) ;

            // Only the presence of cote1 decides between a new launch from the match list, which
            // resets the choice to row 1, and a return that keeps the stored choice.
            position = oldIntent.hasExtra("cote1") ? 1 : myData.getInt("positionA", 1) ;
        }
        else {
            if ((paramAppli & 1) == 1) {
                position = myData.getInt("positionA", 1);

                // l'auto-save existe

            } else {
                position = 1;
            }

            cote1 = myData.getInt("coteA1", 0);
            coteN = myData.getInt("coteAN", 0);
            cote2 = myData.getInt("coteA2", 0);
        }
        // ActivityA12 and ActivityA13 read the odds and the choice shown here from the preferences.
        myData.edit().putInt("coteA1", cote1).putInt("coteAN", coteN).putInt("coteA2", cote2)
                .putInt("positionA", position).apply();

        cote1View.setVal(cote1) ;
        cote1View.setPoint(2);
        // Same colour rule as ActivityA10: green above 100, red otherwise.
        cote1View.setColor(getResources().getColor((cote1 > 100) ? R.color.vert : R.color.rouge));

        coteNView.setVal(coteN) ;
        coteNView.setPoint(2);
        coteNView.setColor(getResources().getColor((coteN > 100) ?  R.color.vert : R.color.rouge));

        cote2View.setVal(cote2) ;
        cote2View.setPoint(2);
        cote2View.setColor(getResources().getColor((cote2 <= 100) ? R.color.rouge : R.color.vert)) ;

        // construction liste pari
        // -------------------------

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_dc)));

        // dc rows use a*b/(a+b) with integer division. For example, cote1 = 200 and coteN = 300
        // give 60000 / 500 = 120. If either value is 0, the row stays 0 and the zero sum is never
        // used as a divisor.
        int prod = 0;
        if ((cote1 != 0) && (coteN != 0)) {
            prod = cote1 * coteN;
            prod = prod / (cote1 + coteN);
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_dc_1N), getResources().getString(R.string.desc_dc_1N), prod, 13));

        prod = 0 ;
        if ((cote2 != 0) && (coteN != 0)) {
            prod =  cote2 * coteN;
            prod = prod / (cote2 + coteN) ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_dc_2N), getResources().getString(R.string.desc_dc_2N), prod, 13));

        prod = 0 ;
        if ((cote1 != 0) && (cote2 != 0)) {
            prod =  cote1 * cote2;
            prod = prod / (cote1 + cote2) ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_dc_12), getResources().getString(R.string.desc_dc_12), prod, 13));

        //---------------------------------------------------------------

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs)));

        // rs rows compute (divisor - 100) * other / divisor, truncated. For example, coteN = 300
        // and cote1 = 200 give 200 * 200 / 300 = 133. Only the divisor is checked, so a zero
        // multiplier just yields 0, and a divisor under 100 makes the row negative.
        prod = 0 ;
        if (coteN != 0) {
            prod =  (coteN - 100) * cote1;
            prod = prod / coteN ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_1N), getResources().getString(R.string.desc_rs_1N), prod, 13));

        prod = 0 ;
        if (coteN != 0) {
            prod =  (coteN - 100) * cote2;
            prod = prod / coteN ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_2N), getResources().getString(R.string.desc_rs_2N), prod, 13));

        // Same pattern with cote1 as divisor; across the six rs rows, each value in turn divides,
        // and one of the other two multiplies.
        prod = 0 ;
        if (cote1 != 0) {
            prod =  (cote1 - 100) * coteN;
            prod = prod / cote1 ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_N1), getResources().getString(R.string.desc_rs_N1), prod, 13));

        prod = 0 ;
        if (cote2 != 0) {
            prod =  coteN * (cote2 - 100);
            prod = prod / cote2 ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_N2), getResources().getString(R.string.desc_rs_N2), prod, 13));

        prod = 0 ;
        if (cote2 != 0) {
            prod =  (cote2 - 100) * cote1  ;
            prod = prod / cote2 ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_12), getResources().getString(R.string.desc_rs_12), prod, 13));

        prod = 0 ;
        if (cote1 != 0) {
            prod =  cote2 * (cote1 - 100) ;
            prod = prod / cote1 ;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_rs_21), getResources().getString(R.string.desc_rs_21), prod, 13));

        //---------------------------------------------------------------

        listPari.get(position).setChecked(true);
        // Next is dimmed to 0.3 when the checked row is under 100, matching clickNext, which does
        // nothing in that case.
        basView.setNext((listPari.get(position).getCote() < 100) ? 0.3f : 1.0f);

        // The adapter is kept in a field so that clickTypePari can call notifyDataSetChanged after
        // changing the checked flags.
        adapterListPari = new AdapterChoixPari1(this, listPari) ;
        lv.setAdapter(adapterListPari);

        manageConnect();
    }

    // ---------------------------------------------------------------
    // GESTION DU RESULAT CALCUL + CONNEXION
    // ---------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data){

        // A result code of 2 is passed up with setResult(2) and closes this screen, unless it
        // answers the sign-in request.
        if ((requestCode != ConnectUser.RC_SIGN_IN) && (resultCode == 2)) {
            setResult(2);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //-------------------------------------------

    public void clickTypePari(View v) {

        if (helpManager(v.getId(), getString(R.string.aide_006)))
            return;

        // The row's tag holds its index in listPari; the cast needs an Integer tag.
        position = (int) v.getTag() ;

        // Exactly one row ends up checked, even when the same row is tapped again.
        for (int i = 0 ; i < listPari.size(); i++)
            listPari.get(i).setChecked(position == i);

        adapterListPari.notifyDataSetChanged();

        // Stored at once rather than on leaving, so the choice survives a return from ActivityA12
        // without extras.
        SharedPreferences.Editor spe = myData.edit();
        spe.putInt("positionA", position);
        spe.apply();

        basView.setNext((listPari.get(position).getCote() < 100) ? 0.3f : 1.0f);
    }

    //-------------------------------------------

    public void clickCote(View v) {

        int id = v.getId() ;

        int aide=0;
        switch (id) {
            case R.id.cote1 : aide = R.string.a10_02 ;  break ;
            case R.id.coteN : aide = R.string.a10_03 ;  break ;
            case R.id.cote2 : aide = R.string.a10_04 ;  break ;
        }

        // Values cannot be edited here: a tap only goes to helpManager, and its return value is
        // ignored.
        helpManager(id, getString(aide)) ;
    }

    // ---------------------------------------------------------------
    // ACTIONS MENU HAUT/BAS
    // ---------------------------------------------------------------

    // clic prev  ------------------------------

    @Override
    public void   clickPrev(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_006)))
            return ;

        // Goes back to where the values came from: the match list when origine1 marks it,
        // otherwise ActivityA10, which reloads them from preferences.
        startActivity((AppData.origine1 == ActivityListMatchs.ACTIVITY) ?
                new Intent(getApplicationContext(), ActivityListMatchs.class):
                new Intent(getApplicationContext(), ActivityA10.class));
        finish();
    }

    // clic home  ------------------------------

    @Override
    public void   clickHome (View v) {
        if (helpManager(v.getId(), getString(R.string.aide_007)))
            return;

        finish();
    }

    // clic next  ------------------------------

    @Override
    public void   clickNext(final View v){

        if (helpManager(v.getId(), getString(R.string.aide_008)))
            return;

        // Below 100 the tap is ignored and this screen stays open.
        if (listPari.get(position).getCote() >= 100) {

            startActivity((new Intent(getApplicationContext(), ActivityA12.class)));
            finish();
        }
    }
}
