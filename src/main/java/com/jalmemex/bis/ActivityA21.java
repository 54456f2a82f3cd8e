/*
 * Shows the two matches chosen on ActivityA20 and a list of eight bet types, each with a gain
 * computed from the two matches' cotes, and lets the user pick one before going on to ActivityA22.
 * onCreate builds listPari, checks the entry at AppData.choix2 and hands the list to
 * AdapterChoixPari1. clickTypePari moves the check and writes the index back to AppData.choix2. A
 * choice whose gain is under 100 dims the next control and is refused by clickNext. lastChoix2
 * holds the choice as loaded or last saved, and verifChangement compares against it to mark the
 * save state NOT_UPDATED.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterChoixPari1;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.PariObjetAdapter1;
import com.jalmemex.bis.view.BasView;
import com.jalmemex.bis.view.PariInfoView;
import com.jalmemex.bis.firebase.ConnectUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityA21 extends BaseActivity{

    public static final int ACTIVITY = 1021;

    private AdapterChoixPari1 adapterListPari;
    /**
     * These are swapped onto affPariLayout to show it at its content height or hide it with a
     * height of 0.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    private LinearLayout affPariLayout;
    private boolean affPari;
    private List<PariObjetAdapter1> listPari = new ArrayList<>();
    /**
     * Index of the checked entry in listPari, kept equal to AppData.choix2.
     */
    private int position;
    private boolean isChanged;
    /**
     * The choice as loaded or last saved; verifChangement compares AppData.choix2 against it.
     */
    private int lastChoix2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.activity_a21, null, false);
        mainView.addView(view);
        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix12);
        setSaved(AppData.etatSVG);
        idPariComb = AppData.idPariCompose;

        affPariLayout = findViewById(R.id.l2);
        PariInfoView pariInfo1 = findViewById(R.id.infoPari1);
        PariInfoView pariInfo2 = findViewById(R.id.infoPari2);
        ListView listView = findViewById(R.id.listPari);
        basView = findViewById(R.id.basView);
        CheckBox affPariCheckBox = findViewById(R.id.affPari);

        lastChoix2 = AppData.choix2;

        pariInfo1.setPari(AppData.matchA);
        // Each match gives two inputs: getCote (c1) and getCotePerdant (c2). Every gain below is
        // built from these four values.
        double c1A = AppData.matchA.getCote();
        double c2A = AppData.matchA.getCotePerdant();
        pariInfo2.setPari(AppData.matchB);
        double c1B = AppData.matchB.getCote();
        double c2B = AppData.matchB.getCotePerdant();

        affPari = AppData.affPari;
        int g;
        int g1;
        int g2;
        int g3;
        int g4;
        int g5;
        int g6;
        int g7;

        // Each gain is guarded against a zero factor, truncated to int and clamped to 0..99999.
        // For example, c1A = 2 and c1B = 3 give 100*6/5 = 120.
        if(c1A == 0 || c1B == 0){
            g = 0;
        }else{
            g = (int)(100*c1A*c1B/(c1A+c1B));
        }
        if(g < 0){
            g = 0;
        }else if(g > 99999){
            g = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b1),getResources().getString(R.string.desc_b1), g, 13));

        if(c1A == 0 || c2A == 0  || c1B == 0 || c2B == 0){
            g1 = 0;
        }else{
            // All four values appear in the products, so a zero in any of them gives a gain of 0.
            g1 = (int)(c1A*c1B*c1A*c2B*c1B*c2A*100/(c1A*c1B*c1A*c2B+c1A*c1B*c1B*c2A+c1A*c2B*c1B*c2A));
        }
        if(g1 < 0){
            g1 = 0;
        }else if(g1 > 99999){
            g1 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b2),getResources().getString(R.string.desc_b2), g1, 13));

        if(c1A == 0 || c2B == 0  || c1B == 0 || c2A == 0){
            g2 = 0;
        }else{
            // Negative results, which occur when the two subtracted fractions add up to more than
            // 1, are clamped to 0 below.
            g2 = (int)(100*c1A*c1B*(1-1/(c2A*c1B) -1/(c1A*c2B)));
        }
        if(g2 < 0){
            g2 = 0;
        }else if(g2 > 99999){
            g2 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b3), getResources().getString(R.string.desc_b3), g2, 13));

        if(c1B == 0 || c2A == 0){
            g3 = 0;
        }else{
            g3 = (int)(100*c1A*c1B*(1-1/(c1B*c2A)));
        }
        if(g3 < 0){
            g3 = 0;
        }else if(g3 > 99999){
            g3 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b4), getResources().getString(R.string.desc_b4), g3, 13));

        if(c1A == 0 || c2B == 0){
            g4 = 0;
        }else{
            g4 = (int)(100*c1A*c1B*(1-1/(c1A*c2B)));
        }
        if(g4 < 0){
            g4 = 0;
        }else if(g4 > 99999){
            g4 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b5), getResources().getString(R.string.desc_b5), g4, 13));

        if(c2A == 0){
            g5 = 0;
        }else{
            // For example, c1A = 2, c1B = 3 and c2A = 2 give 600*(1-0.5) = 300. When c2A is below
            // 1 the result is negative, and the clamp sets it to 0.
            g5 = (int)(100*c1A*c1B*(1-1/c2A));
        }
        if(g5 < 0){
            g5 = 0;
        }else if(g5 > 99999){
            g5 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b6), getResources().getString(R.string.desc_b6), g5, 13));

        if(c2B == 0){
            g6 = 0;
        }else{
            g6 = (int)(100*c1A*c1B*(1-1/c2B));
        }
        if(g6 < 0){
            g6 = 0;
        }else if(g6 > 99999){
            g6 = 99999;
        }
        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b7), getResources().getString(R.string.desc_b7), g6, 13));

        if(c2B == 0 || c2A == 0){
            g7 = 0;
        }else{
            g7 = (int)(100*c1A*c1B*(1-1/(c2B*c2A)));
        }
        if(g7 < 0){
            g7 = 0;
        }else if(g7 > 99999){
            g7 = 99999;
        }

        listPari.add(new PariObjetAdapter1(getResources().getString(R.string.titre_b8), getResources().getString(R.string.desc_b8), g7, 13));

        // AppData.choix2 must be a valid index from 0 to 7, because listPari holds eight entries
        // and get throws otherwise.
        position = AppData.choix2;
        listPari.get(position).setChecked(true);
        // 0.3 is used when the gain is under 100, the same limit at which clickNext refuses to go
        // on.
        basView.setNext(listPari.get(position).getCote() < 100? 0.3f: 1.0f);

        adapterListPari = new AdapterChoixPari1(this, listPari);
        listView.setAdapter(adapterListPari);

        affPariCheckBox.setChecked(affPari);
        if(affPari){
            affPariLayout.setLayoutParams(layoutVisible);
        }else{
            affPariLayout.setLayoutParams(layoutInvisible);
        }

        affPariCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In help mode the change is undone by setting the box back, and affPari keeps its
                // value.
                if(helpManager(buttonView.getId(), getString(R.string.aide_074))) {
                    buttonView.setChecked(!isChecked);
                }else{
                    affPari = isChecked;
                    if(affPari){
                        affPariLayout.setLayoutParams(layoutVisible);
                    }else{
                        affPariLayout.setLayoutParams(layoutInvisible);
                    }
                }
            }
        });
        manageConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 2 from any request other than the sign-in is passed back with setResult and
        // closes this screen too, so a chain of screens unwinds together.
        if(requestCode != ConnectUser.RC_SIGN_IN){
            if(resultCode == 2){
                setResult(2);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The display choice is stored in AppData so the next opening of this screen restores it.
        AppData.affPari = affPari;
        if((origine & 1) ==0) {
            AppData.savePari2(myData);
        }
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    public void clickInfo(View view) {
    }

    public void clickTypePari(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_044))) return;

        // The tag is the entry's list index. The loop leaves only that entry checked before the
        // adapter redraws.
        position = (int)view.getTag();
        for(int i=0;i<listPari.size();i++){
            listPari.get(i).setChecked(position == i);
        }
        adapterListPari.notifyDataSetChanged();
        AppData.choix2 = position;
        basView.setNext(listPari.get(position).getCote() < 100? 0.3f: 1.0f);
        verifChangement();
    }

    public void clickDetailPari(View view) {
        helpManager(view.getId(), getString(R.string.aide_042,
                getString(view.getId()==R.id.infoPari1?R.string.aide_042_1:R.string.aide_042_2)));
    }

    @Override
    public void clickHome(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_007))) return;
        finish();
    }

    @Override
    public void clickPrev(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_006))) return;

       // origine1 is reset before leaving, so it sends the user back to the match list only once.
       if(AppData.origine1 == ActivityListMatchs.ACTIVITY){
            AppData.origine1 = 0;
            Intent intent = new Intent(getApplicationContext(),ActivityListMatchs.class);
            startActivity(intent);
            finish();

        }else{
            // When the calling screen was the history screen, the user chooses between ActivityB0
            // (OK) and ActivityA20; any other caller returns to ActivityA20 directly.
            if((origine >> 1) == ActivityB0.ACTIVITY){
                final QuestionDialog dialog = new QuestionDialog(this);
                dialog.setTitre(getString(R.string.question1));
                dialog.setQuestion(getString(R.string.q2));
                dialog.setCancelButton(getString(R.string.r1));
                dialog.setOkButton(getString(R.string.r3));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if(dialog.getRetour() == QuestionDialog.OK) {
                            activitePrecedente(true);
                        }else{
                            activitePrecedente(false);
                        }
                        finish();
                    }
                });
                dialog.show();
            }else{
                activitePrecedente(false);
                finish();
            }
        }
    }

    private void activitePrecedente(boolean b) {
        Intent intent;

        if(b){
            intent = new Intent(getApplicationContext(), ActivityB0.class);
        }else{
            intent = new Intent(getApplicationContext(), ActivityA20.class);
        }
        // The target reads this screen from origine >> 1, and bit 0 is kept.
        intent.putExtra("ORIGINE", origine & 1 | ACTIVITY << 1);
        startActivity(intent);
    }


    @Override
    public void clickNext(View view) {

        if(helpManager(view.getId(), getString(R.string.aide_043))) return;

        // A gain of 100 or more is required to go on, and the chosen gain is passed to ActivityA22
        // through AppData.cote.
        int g = listPari.get(position).getCote();
        if(g >= 100){
            AppData.cote = g;
            Intent intent = new Intent(getApplicationContext(), ActivityA22.class);
            // For example, with bit 0 of origine set the value is 1 | 2042 = 2043.
            intent.putExtra("ORIGINE", origine & 1 | ACTIVITY << 1);
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(this,getString(R.string.toast1), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clickDisk(View view) {
        // The change is measured before the save runs, because saveDiskData moves lastChoix2 to
        // the saved choice.
        isChanged = verifChangement();
        super.clickDisk(view);
    }

    @Override
    public int saveDiskData() {
        if(isChanged){
            AppData.paye = false;
        }
        AppData.codeActivite = 1;
        // The selected gain is saved with the bet, just as clickNext sets it before moving on.
        AppData.cote = listPari.get(position).getCote();
        int r = AppData.savePari2();
        // lastChoix2 takes the saved choice after savePari2 returns, whatever value r holds.
        lastChoix2 = AppData.choix2;
        return r;
    }

    /**
     * When the saved state is NOT_SAVED, this returns true and leaves the state unchanged.
     * Otherwise an unchanged choix2 keeps the state handed on and returns false, and a changed
     * choix2 sets NOT_UPDATED and returns true.
     */
    private boolean verifChangement() {
        if(getSaved() == NOT_SAVED){
            return true;
        }else{
            if(AppData.choix2 == lastChoix2){
                return false;
            }else {
                setSaved(NOT_UPDATED);
                return true;
            }
        }
    }
    @Override
    public void clickTitrePrincipal(View view) {
        helpManager(view.getId(), getString(R.string.aide_041));
    }
}
