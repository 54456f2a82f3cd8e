/*
 * Lists every stored combined bet from pariCombineManager and lets the user reopen or delete one.
 * onCreate copies each bet's fields into seven parallel lists, index for index, which feed
 * AdapterBase; row buttons pass their row index through the view tag. clickRevoir loads the chosen
 * bet into AppData and opens the screen for its saved step, first asking the user to sign in when
 * that step needs a connection. origineRetour lets onActivityResult or connectUser resume a
 * reopening after sign-in. clickSupprime removes the bet, its matches, its simple bets and, where
 * needed, its booster, along with the matching list entries.
 */
package com.jalmemex.bis;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterBase;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.ConnectUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityB0 extends BaseActivity {

    //region Déclarations
    public static final int ACTIVITY = 2001;
    /**
     * Set by clickRevoir: 0 when no connection is needed, 1 for ActivityA23, and 2 for ActivityA33
     * or ActivityA34; the dismiss listener reads it to choose the fallback screen.
     */
    private int needConnect;

    /**
     * 1 while a reopening waits for sign-in; it is reset to 0 before resuming, so the resume runs
     * only once.
     */
    private int origineRetour;
    /**
     * Row of the bet being reopened or deleted; because it is a field, clickRevoir(null) after
     * sign-in reuses the row tapped earlier.
     */
    private int position;

    private AdapterBase adapterBase;
    /**
     * The seven lists share indexes: entry i of each describes the same stored bet, and
     * clickSupprime removes the same index from all of them.
     */
    private List<Integer> nbMatch;
    private List<String> nom;
    private List<Integer> type;
    private List<Integer> cote;
    private List<Integer> mise;
    private List<Long> date;
    private List<Integer> idList;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View mView = mInflater.inflate(R.layout.activity_b0, null, false);
        mainView.addView(mView);

        setIcon(R.drawable.historique);
        setTitre(R.string.choix2);

        basView.setNext(0);

        ListView listView = findViewById(R.id.listView);

        context = this;
        origineRetour = 0;

        nom = new ArrayList<>();
        date = new ArrayList<>();
        idList = new ArrayList<>();
        nbMatch = new ArrayList<>();
        type = new ArrayList<>();
        cote = new ArrayList<>();
        mise = new ArrayList<>();

        List<PariCombine> pariCombines;

        pariCombines = pariCombineManager.getAllPariCombine();

        for (int i = 0; i < pariCombines.size(); i++) {
            nom.add(pariCombines.get(i).getInfo());
            date.add(pariCombines.get(i).getDate());
            idList.add(pariCombines.get(i).getId());
            Log.i("tttt", "Id du pari : " + pariCombines.get(i).getId());
            // The match count is looked up by bet id through matchManager, not read from the bet
            // record.
            nbMatch.add(matchManager.getNbMatch(pariCombines.get(i).getId()));
            type.add(pariCombines.get(i).getFlag());
            cote.add(pariCombines.get(i).getCote());
            mise.add(pariCombines.get(i).getMise());
        }

        adapterBase = new AdapterBase(this, nom, date, nbMatch, type, cote, mise);
        listView.setAdapter(adapterBase);

        adapterBase.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the sign-in request is handled, and only when origineRetour marks a reopening that
            // waited for a connection.
            case ConnectUser.RC_SIGN_IN:
                if (origineRetour == 1) {
                    origineRetour = 0;
                    if (AppData.isConnect())
                        clickRevoir(null);
                    else
                        Toast.makeText(context, getString(R.string.aaa10), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A reopening that waited for the sign-in goes on once the user is signed in.
     */
    @Override
    protected void connectUser() {
        super.connectUser();
        if (origineRetour == 1) {
            origineRetour = 0;
            clickRevoir(null);
        }
    }

    //region Gestion des boutons
    public void clickInfo(View v) {
        helpManager(v.getId(), getString(R.string.aide_098));
    }

    @Override
    public void clickPrev(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_006)))
            return;

        finish();
    }

    @Override
    public void clickHome(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_007)))
            return;

        finish();
    }

    public void clickRevoir(View v) {
        if (v != null) {
            if (helpManager(v.getId(), getString(R.string.aide_090)))
                return;
            // The row index comes from the view tag set for the list row.
            position = (int) v.getTag();
        }

        needConnect = 0;
        final Intent i = new Intent();
        // Bit 0 marks a reopening from history and the higher bits carry 2001, so ORIGINE is 4003.
        i.putExtra("ORIGINE", (ACTIVITY << 1) | 1);

        int forme = type.get(position);

        int l1T;

        // Every bit of MASK_TYPE must be set to choose the ActivityA3x screens and loadPari3;
        // otherwise the ActivityA2x screens and loadPari2 are used. The step is the MASK_ETAPE
        // bits shifted right by 5, so a step of 4 opens ActivityA34.
        if ((forme & PariCombine.MASK_TYPE) == PariCombine.MASK_TYPE) {
            l1T = (forme & PariCombine.MASK_ETAPE) >> 5;
            switch (l1T) {
                case 0:
                    i.setClass(getApplicationContext(), ActivityA30.class);
                    break;
                case 1:
                    i.setClass(getApplicationContext(), ActivityA31.class);
                    break;
                case 2:
                    i.setClass(getApplicationContext(), ActivityA32.class);
                    break;
                case 3:
                    i.setClass(getApplicationContext(), ActivityA33.class);
                    needConnect = 2;
                    break;
                case 4:
                    i.setClass(getApplicationContext(), ActivityA34.class);
                    needConnect = 2;
                    break;
            }
            // The bet is loaded before any sign-in question, so the fallback screen also finds it
            // in AppData.
            AppData.loadPari3(idList.get(position));
        } else {
            l1T = (forme & PariCombine.MASK_ETAPE) >> 5;
            switch (l1T) {
                case 0:
                    i.setClass(getApplicationContext(), ActivityA20.class);
                    break;
                case 1:
                    i.setClass(getApplicationContext(), ActivityA21.class);
                    break;
                case 2:
                    i.setClass(getApplicationContext(), ActivityA22.class);
                    break;
                case 3:
                    i.setClass(getApplicationContext(), ActivityA23.class);
                    needConnect = 1;
                    break;
            }
            AppData.loadPari2(idList.get(position));
        }

        if ((needConnect != 0) && !AppData.isConnect()) {
            final QuestionDialog questionDialog = new QuestionDialog(context);
            questionDialog.setTitre(getString(R.string.bbb1));
            questionDialog.setQuestion(getString(R.string.bbb2));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        // With origineRetour set to 1, the sign-in result resumes this reopening
                        // at the stored position.
                        origineRetour = 1;
                        clickConnect(null);
                    } else {
                        // Declining opens the step just before the connected one in the same
                        // family, ActivityA22 or ActivityA32, with the same intent and ORIGINE.
                        if (needConnect == 1)
                            i.setClass(getApplicationContext(), ActivityA22.class);
                        else
                            i.setClass(getApplicationContext(), ActivityA32.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
            questionDialog.show();
        } else {
            startActivity(i);
            finish();
        }
    }

    public void clickSupprime(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_089)))
            return;

        position = (int) v.getTag();
        final QuestionDialog question = new QuestionDialog(this);
        question.setTitre(getString(R.string.cd7));
        question.setQuestion(getString(R.string.bbb3));
        question.setOkButton(getString(R.string.oui));
        question.setCancelButton(getString(R.string.non));
        question.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (question.getRetour() == QuestionDialog.OK) {
                    // The id is read before the lists drop this row.
                    int id = idList.get(position);
                    // The booster is removed only when this bet is the last one using it.
                    if ((type.get(position) & PariCombine.MASK_BOOSTER) != 0) {
                        PariCombine pariCombine = pariCombineManager.getPariCombine(id);
                        int booster = pariCombine.getBooster();
                        // The booster count is taken while this bet still exists, so a count of 1
                        // means no other bet uses it.
                        if (pariCombineManager.nbPariCombineBooster(booster) == 1) {
                            boosterManager.supprimeBooster(booster);
                        }
                    }
                    // All seven lists drop the same index so they stay aligned with the adapter
                    // rows.
                    nom.remove(position);
                    date.remove(position);
                    nbMatch.remove(position);
                    type.remove(position);
                    cote.remove(position);
                    mise.remove(position);
                    idList.remove(position);
                    // Matches and simple bets linked to the id are deleted before the bet row
                    // itself.
                    matchManager.supprimeMatchPariComb(id);
                    pariSimpleManager.supprimePariSimplePariComb(id);
                    pariCombineManager.supprimePariCombine(id);
                    adapterBase.notifyDataSetChanged();
                }
            }
        });
        question.show();
    }
    //endregion

}
