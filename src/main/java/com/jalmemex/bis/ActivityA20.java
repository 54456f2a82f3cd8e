/*
 * Lets the user edit two matches, AppData.matchA and matchB, for a combined bet and moves on to
 * ActivityA21 once both have a cote above 1. Each match is shown in a PariView tagged 1 or 2, and
 * the click handlers use that tag to choose which match they touch. Field edits go out to
 * ActivitySaisiePari through saisie, which packs both matches into extras with the suffixes 0 and
 * 1. They come back through onActivityResult, which reads the same keys into the shared AppData
 * matches. verifChangement compares the matches with lastMatchA and lastMatchB to mark the save
 * state NOT_UPDATED, and onPause writes the save state and idPariComb back to AppData for the next
 * screen.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.PariView;

public class ActivityA20 extends BaseActivity{

    public static final int ACTIVITY = 1020;
    private PariView pari1V, pari2V;
    /**
     * Reference values that verifChangement compares against; they are built in onCreate and reset
     * to the current matches in saveDiskData.
     */
    private PariObject lastMatchA, lastMatchB;
    /**
     * Set by clickDisk before the save starts and read by saveDiskData to decide whether
     * AppData.paye is cleared.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.activity_a20, null, false);
        mainView.addView(view);
        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix12);
        setSaved(AppData.etatSVG);
        // idPariComb is read from AppData here and written back in onPause, so it carries across
        // screens.
        idPariComb = AppData.idPariCompose;

        pari1V = findViewById(R.id.p1);
        pari2V = findViewById(R.id.p2);
        // The tag is the match number, 1 or 2. Handlers pass tag-1 to ActivitySaisiePari as a
        // 0-based index, and clickTypePari treats tag 1 as the first match and any other tag as
        // the second.
        pari1V.setTag(1);
        pari2V.setTag(2);
        pari1V.setPari(AppData.matchA);
        pari2V.setPari(AppData.matchB);

        lastMatchA = new PariObject(AppData.matchA);
        lastMatchB = new PariObject(AppData.matchB);

        manageConnect();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The suffix 0 goes to matchA and 1 to matchB, mirroring saisie. Missing extras fall back
        // to 0 for numbers, true for 1n2 and false for the dom, nul and vis flags.
        if(requestCode == ActivitySaisiePari.ACTIVITY && resultCode == Activity.RESULT_OK){
            AppData.matchA.setCote(data.getIntExtra("cote10",0),
                    data.getIntExtra("coteN0",0),
                    data.getIntExtra("cote20",0));
            AppData.matchA.setTitre(data.getStringExtra ("titre0"));
            AppData.matchA.setInfo(data.getStringExtra ("info0"));
            AppData.matchA.setDate(data.getLongExtra("date0", 0));
            AppData.matchA.set1N2(data.getBooleanExtra("1n20", true));
            AppData.matchA.setDom(data.getBooleanExtra("dom0", false));
            AppData.matchA.setNul(data.getBooleanExtra("nul0", false));
            AppData.matchA.setVis(data.getBooleanExtra("vis0", false));
            pari1V.setPari(AppData.matchA);

            AppData.matchB.setCote(data.getIntExtra("cote11",0),
                    data.getIntExtra("coteN1",0),
                    data.getIntExtra("cote21",0));
            AppData.matchB.setTitre(data.getStringExtra ("titre1"));
            AppData.matchB.setInfo(data.getStringExtra ("info1"));
            AppData.matchB.setDate(data.getLongExtra("date1", 0));
            AppData.matchB.set1N2(data.getBooleanExtra("1n21", true));
            AppData.matchB.setDom(data.getBooleanExtra("dom1", false));
            AppData.matchB.setNul(data.getBooleanExtra("nul1", false));
            AppData.matchB.setVis(data.getBooleanExtra("vis1", false));
            pari2V.setPari(AppData.matchB);

            // This runs after both matches are updated, so one comparison covers the whole result.
            verifChangement();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Bit 0 of origine clear means the bet is saved with myData on pause; with bit 0 set
        // nothing is saved here.
        if((origine & 1) ==0) {
            AppData.savePari2(myData);
        }
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    @Override
    public void clickPrev(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_006))) return;

        // origine >> 1 holds the calling screen's code. Only the history screen's asks the
        // question. OK goes to ActivityA0, and any other return goes to ActivityB0.
        if((origine >> 1) == ActivityB0.ACTIVITY){
            final QuestionDialog dialog = new QuestionDialog(this);
            dialog.setTitre(getString(R.string.question1));
            dialog.setQuestion(getString(R.string.q1));
            dialog.setCancelButton(getString(R.string.r1));
            dialog.setOkButton(getString(R.string.r2));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    Intent intent;
                    if(dialog.getRetour() == QuestionDialog.OK) {
                        intent = new Intent(getApplicationContext(), ActivityA0.class);
                    }else{
                        intent = new Intent(getApplicationContext(), ActivityB0.class);
                    }
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();
        }else{
            startActivity(new Intent(getApplicationContext(), ActivityA0.class));
            finish();
        }
    }

    @Override
    public void clickHome(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_007))) return;
        finish();
    }


    @Override
    public void clickNext(View view) {
        if(helpManager(view.getId(), getString(R.string.aide_039))) return;

        // The checkbox states are copied from the views first, so the validation and the change
        // check below see what is on screen.
        AppData.matchA.setDom(pari1V.isDom());
        AppData.matchA.setNul(pari1V.isNul());
        AppData.matchA.setVis(pari1V.isVis());
        AppData.matchB.setDom(pari2V.isDom());
        AppData.matchB.setNul(pari2V.isNul());
        AppData.matchB.setVis(pari2V.isVis());

        // At most one of the three tests can match, so at most one prefix is added to text1. For
        // example, matchA cote 1 and matchB cote 2.5 match only the second test: the toast shows
        // text3 + text1 and the screen stays.
        String s = getString(R.string.text1);
        boolean ok = true;

        if(AppData.matchA.getCote() <= 1 && AppData.matchB.getCote() <= 1){
            s = getString(R.string.text2) + s;
            ok = false;
        }
        if(AppData.matchA.getCote() <= 1 && AppData.matchB.getCote() > 1){
            s = getString(R.string.text3) + s;
            ok = false;
        }
        if(AppData.matchA.getCote() > 1 && AppData.matchB.getCote() <= 1){
            s = getString(R.string.text4) + s;
            ok = false;
        }
        if(!ok){
            Toast.makeText(this,s,Toast.LENGTH_LONG).show();
        }else{
            Intent intent = new Intent(getApplicationContext(), ActivityA21.class);
            // verifChangement also updates the save state here. paye is cleared whenever it
            // returns true, which includes the NOT_SAVED case.
            if(verifChangement()){
                AppData.paye = false;
            }
            // ActivityA21 sees this screen in origine >> 1, and bit 0 is carried over. For example,
            // origine 5 gives 1 | 2040 = 2041.
            intent.putExtra("ORIGINE", origine & 1 | ACTIVITY << 1);
            startActivity(intent);
            finish();
        }
    }

    public void clickCote(View view) {
        int tag = ((int)view.getTag());
        String s = "";
        int nCote=ActivitySaisiePari.NO_COTE;

        // nCote is a single bit naming the field to edit: COTE1, COTEN or COTE2. clickInfo uses
        // INFO and clickDate uses DATE. An unknown id leaves nCote at NO_COTE and the help text
        // empty.
        switch (view.getId()){
            case R.id.cote1:
                s = getString(R.string.aide_031, tag);
                nCote = ActivitySaisiePari.COTE1;
                break;

            case R.id.coteN:
                s = getString(R.string.aide_032, tag);
                nCote = ActivitySaisiePari.COTEN;
                break;

            case R.id.cote2:
                s = getString(R.string.aide_033, tag);
                nCote = ActivitySaisiePari.COTE2;
                break;
        }
        // A true result from helpManager means the click was taken as a help request, so no edit
        // starts.
        if(helpManager(view.getId(), s)) return;
        // current is 0 for the first match and 1 for the second.
        saisie(nCote, tag-1);
    }


    public void clickInfo(View view) {
        int tag = ((int)view.getTag());
        if(helpManager(view.getId(), getString(R.string.aide_092,tag))) return;
        saisie(ActivitySaisiePari.INFO, tag-1);
    }

    public void clickDate(View view) {
        int tag = ((int)view.getTag());
        if(helpManager(view.getId(), getString(R.string.aide_093,tag))) return;
        saisie(ActivitySaisiePari.DATE, tag-1);
    }

   /**
    * Both matches are always sent, whichever one is edited. current and nCote tell
    * ActivitySaisiePari which match and field to open, and every key here must match what
    * onActivityResult reads back.
    */
   public void saisie(int nCote, int current){
        final Intent intent = new Intent(getApplicationContext(), ActivitySaisiePari.class);
        intent.putExtra("nbPari", 2);
        intent.putExtra("cote10", AppData.matchA.getCote1());
        intent.putExtra("coteN0", AppData.matchA.getCoteN());
        intent.putExtra("cote20", AppData.matchA.getCote2());
        intent.putExtra("titre0", AppData.matchA.getTitre());
        intent.putExtra ("info0", AppData.matchA.getInfo());
       intent.putExtra("date0", AppData.matchA.getDate());
        intent.putExtra("1n20", AppData.matchA.is1N2());
        intent.putExtra("dom0", AppData.matchA.isDom());
        intent.putExtra("nul0", AppData.matchA.isNul());
        intent.putExtra("vis0", AppData.matchA.isVis());

       intent.putExtra("cote11", AppData.matchB.getCote1());
       intent.putExtra("coteN1", AppData.matchB.getCoteN());
       intent.putExtra("cote21", AppData.matchB.getCote2());
       intent.putExtra("titre1", AppData.matchB.getTitre());
       intent.putExtra ("info1", AppData.matchB.getInfo());
       intent.putExtra("date1", AppData.matchB.getDate());
       intent.putExtra("1n21", AppData.matchB.is1N2());
       intent.putExtra("dom1", AppData.matchB.isDom());
       intent.putExtra("nul1", AppData.matchB.isNul());
       intent.putExtra("vis1", AppData.matchB.isVis());

        intent.putExtra("current", current);
        intent.putExtra("nCote", nCote);

       startActivityForResult(intent, ActivitySaisiePari.ACTIVITY);
    }

    public void clickType(View view) {
        int tag = ((int)view.getTag());
        String s = view.getId() == R.id.pari1N2? getString(R.string.aide_037, tag) : getString(R.string.aide_038, tag);
        // In help mode the click has already toggled the checkbox, so it is flipped back to leave
        // the bet unchanged.
        if(helpManager(view.getId(), s)){
            ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
        }else{
            if(tag == 1){
                pari1V.clickType(view);
                // set1N2 is true only when the pari1N2 box was clicked; the other type box sets it
                // to false.
                AppData.matchA.set1N2(view.getId() == R.id.pari1N2);
            }else {
                pari2V.clickType(view);
                AppData.matchB.set1N2(view.getId() == R.id.pari1N2);
            }
        }
    }

    public void clickTypePari(View view) {
        int tag = ((int)view.getTag());
        String s="";
        switch (view.getId()){
            case R.id.pari1:
                s = getString(R.string.aide_034, tag);
                break;

            case R.id.pariN:
                s = getString(R.string.aide_035, tag);
                break;

            case R.id.pari2:
                s = getString(R.string.aide_036, tag);
                break;
        }

        if(helpManager(view.getId(), s)){
            ((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
        }else {
            PariView pariView = (tag == 1) ? pari1V : pari2V;
            PariObject match = (tag == 1) ? AppData.matchA : AppData.matchB;
            // The view updates its own boxes first, then its dom, nul and vis states are copied
            // into the matching AppData match.
            pariView.clickTypePari(view);
            match.setDom(pariView.isDom());
            match.setNul(pariView.isNul());
            match.setVis(pariView.isVis());
        }
    }

    @Override
    public void clickTitrePrincipal(View view) {
        helpManager(view.getId(), getString(R.string.aide_040));
    }

    /**
     * When the saved state is NOT_SAVED, this returns true and leaves the state unchanged.
     * Otherwise it sets NOT_UPDATED if either match differs from its entry reference, and keeps the state handed
     * on (a change on another screen stays) if both still equal them. It then returns true when
     * either differs.
     */
    private boolean verifChangement() {
        if(getSaved() == NOT_SAVED){
            return true;
        }else{
            boolean b = AppData.matchA.isEqualVal(lastMatchA) && AppData.matchB.isEqualVal(lastMatchB);
            changement(!b);
            return !b;
        }
    }

    /**
     * With b false, the current state is written back unchanged, so an earlier NOT_UPDATED set on
     * another screen survives.
     */
    private void changement(boolean b) {
        int etat;
        if (b) {
            etat = NOT_UPDATED;
        } else {
            etat = getSaved();
        }

        setSaved(etat);
    }

    @Override
    public void clickDisk(View view) {
        // The change has to be measured before super.clickDisk runs, because saveDiskData resets
        // the reference matches.
        isChanged = verifChangement();
        super.clickDisk(view);
    }

    @Override
    public int saveDiskData() {
        if(isChanged){
            AppData.paye = false;
        }
        // After a save, the saved values become the new reference, so later checks count only
        // edits made since then.
        lastMatchA.setPariObjet(AppData.matchA);
        lastMatchB.setPariObjet(AppData.matchB);
        // This screen saves codeActivite 0; ActivityA21 saves 1.
        AppData.codeActivite = 0;
        return AppData.savePari2();
    }
}
