/*
 * Manages a fixed-length list of nbMatch matches, each a PariObject with a checked flag, stored in
 * myData under LM_ keys. Every tap first goes through helpManager, and when that returns true the
 * action is skipped. Editing a field sends every match to ActivitySaisiePari as extras indexed by
 * row, and onActivityResult reads them back under the same keys. clickNext saves the list and then
 * branches on the number of checked matches: one opens ActivityA11, two fill AppData.matchA and
 * matchB for ActivityA21, and more fill AppData.listMatchs for ActivityA31. Prev and Home also
 * save before finishing.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterListMatch;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.object.LMatch;
import com.jalmemex.bis.object.PariObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityListMatchs extends BaseActivity {

    /**
     * nbMatch is set once in loadListMatch, and listMatch keeps exactly that many entries because
     * clickDeleteButton appends one item for each one it removes.
     */
    private int nbMatch;

    public static final int ACTIVITY =  2002;

    private List<LMatch> listMatch;
    private AdapterListMatch adapterListMatch;

    private int nbSelect;
    private TextView nbMatchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_list_matchs, null, false);
        mainView.addView(view);
        setIcon(R.drawable.historique);
        setTitre(R.string.choix2_bis);
        context = this;
        basView.setNext(0.3f);

        ListView listView = findViewById(R.id.listView);
        nbMatchView = findViewById(R.id.nbMatch);
        listMatch = new ArrayList<>();
        loadListMatch();
        adapterListMatch = new AdapterListMatch(this, listMatch);
        listView.setAdapter(adapterListMatch);
        setNbChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The origin marker is cleared whenever a result comes back, undoing the value clickNext
        // sets before leaving.
        AppData.origine1 = 0;
        if ((requestCode == ActivitySaisiePari.ACTIVITY) && (resultCode == Activity.RESULT_OK)) {
            PariObject newParis = new PariObject();
            // Reads indices 0..nbMatch-1 with the keys saisie wrote. Missing extras fall back to
            // zero cotes, 1n2 true and unselected outcomes.
            for(int i = 0 ; i < nbMatch ; i++) {
                newParis.setCote(data.getIntExtra("cote1"+i,0),data.getIntExtra("coteN"+i,0),data.getIntExtra("cote2"+i,0));
                newParis.setTitre(data.getStringExtra("titre"+i));
                newParis.setInfo(data.getStringExtra("info"+i));
                newParis.setDate(data.getLongExtra("date"+i,0));
                newParis.set1N2(data.getBooleanExtra("1n2"+i,true));
                newParis.setDom(data.getBooleanExtra("dom"+i,false));
                newParis.setNul(data.getBooleanExtra("nul"+i,false));
                newParis.setVis(data.getBooleanExtra("vis"+i,false));

                listMatch.get(i).getMatch().setPariObjet(newParis);
            }
            adapterListMatch.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadListMatch() {
        LMatch lMatch;
        // Defaults to 10 rows; saveListMatch never writes this key, so the count stays whatever is
        // read here.
        nbMatch = myData.getInt("LM_NB_Match",10);
        for(int i = 0 ; i < nbMatch ; i++) {
            lMatch = new LMatch();
            lMatch.getMatch().load(myData,"LM_Match_"+i);
            lMatch.setPosition(i);
            // Each row i uses the key prefix "LM_Match_"+i for its match and "LM_Match_check_"+i
            // for its check state.
            lMatch.setChecked(myData.getBoolean("LM_Match_check_"+i,false));
            listMatch.add(lMatch);
        }
    }

    private void saveListMatch() {
        SharedPreferences.Editor editor = myData.edit();
        for(int i = 0 ; i < nbMatch ; i++) {
            listMatch.get(i).getMatch().save(editor,"LM_Match_"+i);
            editor.putBoolean("LM_Match_check_"+i,listMatch.get(i).isChecked());
        }
        // apply() commits asynchronously, so finish() can follow it straight away.
        editor.apply();
    }

    /**
     * Recounts nbSelect from scratch; clickNext branches on this value. The next button is drawn
     * at 0.3 when nothing is checked and at 1 otherwise.
     */
    private void setNbChecked() {
        int i;
        nbSelect = 0;
        for (i = 0; i < nbMatch; i++) {
            if (listMatch.get(i).isChecked()) nbSelect++;
        }
        switch (nbSelect) {
            case 0:
                nbMatchView.setText(R.string.nbMatch0);
                basView.setNext(0.3f);
                break;
            case 1:
                nbMatchView.setText(R.string.nbMatch1);
                basView.setNext(1f);
                break;
            default:
                nbMatchView.setText(getString(R.string.nbMatch2, nbSelect));
                basView.setNext(1f);
        }
    }

    /**
     * nCote names the field to edit with one of ActivitySaisiePari's NO_COTE (summary), COTE1,
     * COTEN, COTE2, INFO and DATE. Every match is sent, and current is the index of the row tapped.
     */
    public void saisie(int nCote, int current) {
        // Keys are a field prefix followed by the row index, so row 3's home cote goes under
        // "cote1"+3, i.e. "cote13".
        Intent intent = new Intent(getApplicationContext(), ActivitySaisiePari.class);
        intent.putExtra("nbPari", nbMatch);
        PariObject item;
        for (int i = 0; i < nbMatch; i++) {
            item = listMatch.get(i).getMatch();
            intent.putExtra("cote1" + i, item.getCote1());
            intent.putExtra("coteN" + i, item.getCoteN());
            intent.putExtra("cote2" + i, item.getCote2());
            intent.putExtra("titre" + i, item.getTitre());
            intent.putExtra("info" + i, item.getInfo());
            intent.putExtra("date" + i, item.getDate());
            intent.putExtra("1n2" + i, item.is1N2());
            intent.putExtra("dom" + i, item.isDom());
            intent.putExtra("nul" + i, item.isNul());
            intent.putExtra("vis" + i, item.isVis());
        }
        intent.putExtra("current", current);
        intent.putExtra("nCote",nCote);
        startActivityForResult(intent, ActivitySaisiePari.ACTIVITY);
    }

    public void clickCheckMatch(View v) {
        // The row position comes from the view's tag, which must be an Integer.
        int position = (int) v.getTag();
        // The list is refreshed in both branches; only the non-help branch changes the check state
        // and the count.
        if (helpManager(v.getId(),getString(R.string.aide_115,position+1))) {
            adapterListMatch.notifyDataSetChanged();
        } else {
            listMatch.get(position).toggle();
            adapterListMatch.notifyDataSetChanged();
            setNbChecked();
        }
    }

    public void clickMatch(View v) {
        int nCote;
        int textId;
        int position = (int) v.getTag();

        // The field cases only pick nCote and a help string and then fall through to the shared
        // tail. The dom, nul, vis and type cases flip a flag on the row's match and return.
        switch (v.getId()) {
            case R.id.textResume :
                nCote = ActivitySaisiePari.NO_COTE;
                textId = R.string.aide_125;
                break;
            case R.id.date:
                nCote = ActivitySaisiePari.DATE;
                textId = R.string.aide_121;
                break;
            case R.id.coteDom:
                nCote = ActivitySaisiePari.COTE1;
                textId = R.string.aide_122;
                break;
            case R.id.coteNul:
                nCote = ActivitySaisiePari.COTEN;
                textId = R.string.aide_123;
                break;
            case R.id.coteVis:
                nCote = ActivitySaisiePari.COTE2;
                textId = R.string.aide_124;
                break;
            case R.id.info:
                nCote = ActivitySaisiePari.INFO;
                textId = R.string.aide_120;
                break;
            case R.id.dom:
                if (helpManager(R.id.dom,getString(R.string.aide_116,position+1))) {
                    adapterListMatch.notifyDataSetChanged();
                } else {
                    PariObject p = listMatch.get(position).getMatch();
                    p.setDom(!p.isDom());
                    adapterListMatch.notifyDataSetChanged();
                }
                return;
            case R.id.nul:
                if (helpManager(R.id.nul,getString(R.string.aide_117,position+1))) {
                    adapterListMatch.notifyDataSetChanged();
                } else {
                    PariObject p = listMatch.get(position).getMatch();
                    p.setNul(!p.isNul());
                    adapterListMatch.notifyDataSetChanged();
                }
                return;
            case R.id.vis:
                if (helpManager(R.id.vis,getString(R.string.aide_118,position+1))) {
                    adapterListMatch.notifyDataSetChanged();
                } else {
                    PariObject p = listMatch.get(position).getMatch();
                    p.setVis(!p.isVis());
                    adapterListMatch.notifyDataSetChanged();
                }
                return;
            // Switches the match between its two bet types by inverting is1N2.
            case R.id.type:
                if (helpManager(R.id.type,getString(R.string.aide_119,position+1))) {
                } else {
                    PariObject p = listMatch.get(position).getMatch();
                    p.set1N2(!p.is1N2());
                    adapterListMatch.notifyDataSetChanged();
                }
                return;
            default:
                return;
        }

        // Help strings are formatted with the 1-based row number, so row index 0 appears as 1.
        if (helpManager(v.getId(),getString(textId,position+1))) {
        } else {
            saisie(nCote, position);
        }
    }

    public void clickDeleteButton(View v) {
        int position = (int) v.getTag();
        if (helpManager(v.getId(),getString(R.string.aide_126,position+1))) {
        } else {
            // Removing a row and appending a fresh unchecked LMatch keeps the size at nbMatch.
            // Deleting index 2 of 10 shifts rows 3..9 to 2..8 and leaves an empty row at 9, and
            // the positions are then renumbered to match.
            listMatch.remove(position);
            LMatch item = new LMatch();
            item.setChecked(false);
            listMatch.add(item);
            for(int i = 0 ; i < nbMatch ; i++) {
                listMatch.get(i).setPosition(i);
            }
            adapterListMatch.notifyDataSetChanged();
            setNbChecked();
        }
    }

    @Override
    public void clickPrev(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_006))) {
        } else {
            saveListMatch();
            finish();
        }
    }

    @Override
    public void clickHome(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_007))) {
        } else {
            saveListMatch();
            finish();
        }
    }

    @Override
    public void clickNext(View v) {
        Intent intent = null;
        if (helpManager(v.getId(),getString(R.string.aide_114))) {
        } else {
            saveListMatch();
            // Marks this screen as the origin for the next activity; onActivityResult resets it.
            AppData.origine1 = ACTIVITY;
            switch (nbSelect) {
                case 0:
                    Toast.makeText(context,getString(R.string.toast6),Toast.LENGTH_SHORT).show();
                    // Returning without finish keeps the user on the list with the data already
                    // saved.
                    return; // Retour direct, on n'appelle pas finish.
                case 1:
                    intent = new Intent(getApplicationContext(), ActivityA11.class);
                    int i = 0;
                    // nbSelect is 1, so a checked row exists and this scan stops on it.
                    while(!listMatch.get(i).isChecked()) {i++;}
                    PariObject item = listMatch.get(i).getMatch();
                    intent.putExtra("cote1",item.getCote1());
                    intent.putExtra("coteN",item.getCoteN());
                    intent.putExtra("cote2",item.getCote2());
                    break;
                case 2:
                    String info ="";
                    int i1 = 0;
                    while(!listMatch.get(i1).isChecked()) {i1++;}
                    AppData.matchA.setPariObjet(listMatch.get(i1).getMatch());
                    // The increment moves the search past this row and also turns the index into
                    // the 1-based number used in the message. If rows 0 and 4 are checked, matchA
                    // is row 0 (shown as 1) and matchB is row 4 (shown as 5).
                    i1++;
                    // A match with none of dom, nul or vis picked gets lm_info1 with its number;
                    // if both matches lack an outcome, lm_info2 is shown instead.
                    if (!AppData.matchA.isDom() && !AppData.matchA.isNul() && !AppData.matchA.isVis()) {
                        info = getString(R.string.lm_info1,i1);
                    }
                    while(!listMatch.get(i1).isChecked()) {i1++;}
                    AppData.matchB.setPariObjet(listMatch.get(i1).getMatch());
                    i1++;
                    if (!AppData.matchB.isDom() && !AppData.matchB.isNul() && !AppData.matchB.isVis()) {
                        if (info.equals(""))
                            info = getString(R.string.lm_info1,i1);
                        else
                            info = getString(R.string.lm_info2);
                    }
                    // Any message blocks navigation, and AppData.choix2 is only reset once both
                    // matches have an outcome.
                    if (!info.equals("")) {
                        InformationDialog alerte = new InformationDialog(this);
                        alerte.setTitre(getString(R.string.informationTitre));
                        alerte.setInformation(info);
                        alerte.show();
                        return;
                    }
                    AppData.choix2 = 0;
                    intent = new Intent(getApplicationContext(), ActivityA21.class);
                    break;
                default :
                    int msg = 0;
                    int error = 0;
                    AppData.listMatchs.clear();
                    int j = 0;
                    int count = 0;
                    // At most ten checked matches are taken even if more are ticked. Each is
                    // wrapped in a new PariObject and titled with dt0 and its 1-based order among
                    // the selected rows.
                    while(j < nbMatch && count < 10) {
                        if (listMatch.get(j).isChecked()) {
                            count++;
                            item = new PariObject(listMatch.get(j).getMatch());
                            item.setTitre(getString(R.string.dt0,count));
                            AppData.listMatchs.add(item);
                            if (!item.isDom() && !item.isNul() && !item.isVis()) msg++;
                            // A base cote of exactly 0.0 counts as invalid.
                            if (item.getCote() == 0.0) error++;
                        }
                        j++;
                    }
                    // The missing-outcome check runs before the zero-cote check, so at most one
                    // dialog appears. Its text is singular for 1 and takes the count otherwise.
                    if (msg != 0) {
                        // Vous n'avez pas sélectionné le résultat voulu sur un ou plusieurs match.
                        InformationDialog alerte = new InformationDialog(this);
                        alerte.setTitre(getString(R.string.informationTitre));
                        alerte.setInformation((msg == 1) ? getString(R.string.lm_info3) : getString(R.string.lm_info4,msg));
                        alerte.show();
                        return;
                    }
                    if (error != 0) {
                        // Le pari n'est pas valide, la cote de base ne peut pas être égale à zéro, veuillez la modifier.
                        InformationDialog alerte = new InformationDialog(this);
                        alerte.setTitre(getString(R.string.informationTitre));
                        alerte.setInformation((error == 1) ? getString(R.string.lm_info5) : getString(R.string.lm_info6, error));
                        alerte.show();
                        return;
                    }
                    // nouveauPari3 runs only after both checks pass, once AppData.listMatchs holds
                    // the selected matches.
                    AppData.nouveauPari3();
                    intent = new Intent(getApplicationContext(), ActivityA31.class);
                    break;
            }
            // The list finishes after starting the next screen, so going back does not return to
            // it.
            startActivity(intent);
            finish();
        }
    }
}
