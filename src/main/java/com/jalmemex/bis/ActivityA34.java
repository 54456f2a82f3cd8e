/*
 * Shows the stake breakdown of a combined bet held in AppData: a list of matches, the total odds
 * and stake, and a pager over the simple bets that listPariObjet splits it into. chargeData
 * rebuilds three parallel lists from the simple bet at index current, then refreshes the adapter
 * and the header views. The match pager (currentPari) and the simple-bet pager (current) move
 * independently of each other. Stake editing goes through the base class's digital keypad:
 * clickMise opens it and sets block, changeValeur recomputes on each keypress, and valideValeur or
 * abandonneValeur close it. onPause copies the display flag, save state and bet id back into
 * AppData.
 */
package com.jalmemex.bis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterMisePari;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ActivityA34 extends BaseActivity {

    //region Déclaration
    public static final int ACTIVITY = 1034;

    /**
     * onCreate sets margins on every side; layoutPari switches between this and layoutInvisible to
     * show or hide the match details.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * A zero height hides layoutPari without removing it from the layout; onCreate gives it only a
     * bottom margin.
     */
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

    /**
     * Taken from AppData.listMatchs, so indexes into it are match positions; nbPari is its size,
     * read once in onCreate.
     */
    private List<PariObject> listPari;
    private ListPariObjet listPariObjet;
    private AfficheurView miseView;
    private CoteView coteViewP;
    private AfficheurView miseViewP;

    /**
     * Parallel lists handed to AdapterMisePari: entry k of each describes the same match of the
     * current simple bet, and chargeData clears and refills all three together.
     */
    private List<Integer> listFlag = new ArrayList<>();
    private List<String> listDate = new ArrayList<>();
    private List<String> listInfo = new ArrayList<>();
    private AdapterMisePari adapterMisePari;

    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView prevButtonP;
    private ImageView nextButtonP;
    private TextView nPariView;
    private TextView titreView;
    private PariInfoView infoView;
    private LinearLayout layoutPari;
    private RelativeLayout layoutPariInfo;
    private RelativeLayout layoutResultat;

    /**
     * True while the stake keypad is open; click handlers and the display checkbox return early
     * while it is set.
     */
    private boolean block;

    /**
     * ORIGINE extra: bit 0 is a flag passed on unchanged, and the higher bits hold the caller's
     * ACTIVITY constant, e.g. (2001 << 1) | 1 = 4003 from ActivityB0.
     */
    private int origine;
    private int nbPari;
    private int nbPariSimple;
    /**
     * Index of the simple bet on display; clickChangePari keeps it within 0..nbPariSimple-1.
     */
    private int current;
    /**
     * Index into listPari of the match shown in infoView.
     */
    private int currentPari;
    private int mise;
    /**
     * Stake as it was before keypad editing began; abandonneValeur restores it.
     */
    private int oldMise;
    private boolean affPari;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.activity_a34, null, false);
            mainView.addView(view);
        }

        int marge = (int) getResources().getDimension(R.dimen.dim_3);
        layoutVisible.leftMargin = marge;
        layoutVisible.rightMargin = marge;
        layoutVisible.bottomMargin = marge;
        layoutVisible.topMargin = marge;
        layoutInvisible.bottomMargin = marge;

        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix13);
        context = this;
        idPariComb = AppData.idPariCompose;

        CheckBox affPariButton = findViewById(R.id.affPari);
        layoutPariInfo = findViewById(R.id.layoutPari);
        layoutResultat = findViewById(R.id.layoutResultat);
        layoutPari = findViewById(R.id.l2);
        infoView = findViewById(R.id.info);
        prevButton = findViewById(R.id.precedent);
        nextButton = findViewById(R.id.suivant);
        titreView = findViewById(R.id.titre);
        coteViewP = findViewById(R.id.coteP);
        miseViewP = findViewById(R.id.miseP);
        prevButtonP = findViewById(R.id.precedentP);
        nextButtonP = findViewById(R.id.suivantP);
        nPariView = findViewById(R.id.nPari);
        TextView titrePrincipal = findViewById(R.id.titrePrincipal);
        ListView listView = findViewById(R.id.list);

        basView.setNext(0);

        origine = getIntent().getIntExtra("ORIGINE", 0);
        affPari = AppData.affPari;

        // Chargement des paris
        listPari = AppData.listMatchs;
        nbPari = listPari.size();
        listPariObjet = AppData.listPariObjet;
        // Chargement de la mise
        mise = AppData.mise;

        // Mise en place des zones d'affichage
        TextView nbPariView = findViewById(R.id.nbPari);
        nbPariView.setText(getString(R.string.nbPari, nbPari));
        titrePrincipal.setText(getString(R.string.choix13));
        setSaved(AppData.etatSVG);

        CoteView coteView = findViewById(R.id.cote);
        coteView.setCote(AppData.cote);

        mise = AppData.mise;
        miseView = findViewById(R.id.mise);
        miseView.setVal(mise);
        oldMise = mise;

        block = false;

        affPariButton.setChecked(affPari);

        // listPariObjet is computed here, before getNbPariSimple and chargeData read its simple
        // bets.
        listPariObjet.computeAll();
        currentPari = 0;
        if (affPari) {
            layoutPari.setLayoutParams(layoutVisible);
            infoView.setPari(listPari.get(currentPari));
            // An alpha of 0.4 dims an arrow that cannot move any further; at currentPari 0 the
            // previous-match arrow is dimmed.
            prevButton.setAlpha(0.4f);
        } else
            layoutPari.setLayoutParams(layoutInvisible);


        current = 0;
        nbPariSimple = listPariObjet.getNbPariSimple();
        // chargeData refills these same list objects in place and then calls notifyDataSetChanged,
        // so the adapter is created only once.
        adapterMisePari = new AdapterMisePari(this, listFlag, listDate, listInfo);
        listView.setAdapter(adapterMisePari);

        chargeData();

        affPariButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The change is reverted when the keypad is open or when helpManager takes the tap
                // as a help request, so the box keeps matching affPari.
                if (block | helpManager(buttonView.getId(), getString(R.string.aide_074))) {
                    buttonView.setChecked(!isChecked);
                    return;
                }

                affPari = isChecked;
                if (affPari) {
                    layoutPari.setLayoutParams(layoutVisible);
                    infoView.setPari(listPari.get(currentPari));
                    prevButton.setAlpha((currentPari == 0) ? 0.4f : 1f);
                    // Example: with 5 matches and currentPari 4, the next arrow is dimmed and the
                    // previous one is fully shown.
                    nextButton.setAlpha((currentPari == listPari.size() - 1) ? 0.4f : 1f);
                } else
                    layoutPari.setLayoutParams(layoutInvisible);
            }
        });

    }

    @Override
    protected void onPause() {

        AppData.affPari = affPari;

        // When bit 0 of origine is clear, each pause saves the bet through savePari3; ActivityB0
        // sets that bit when it reopens a stored bet.
        if (((origine & 1) == 0))
            AppData.savePari3(myData);
        // Save state and bet id are written back so the next screen reads the values current here.
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    //region Action Bouton
    public void clickInfo(View v) {
    }

    @Override
    public void clickPrev(View v) {
        if (block)
            return;

        if (v != null) {
            // A true result from helpManager means the tap was taken as a help request, so the
            // normal action is skipped; the other handlers follow the same rule.
            if (helpManager(v.getId(), getString(R.string.aide_006)))
                return;
        }

        // Only when opened from ActivityB0: a dialog return of OK goes back to
        // ActivityA33, any other return opens the history list.
        if ((origine >> 1) == ActivityB0.ACTIVITY) {
            final QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.aaa1));
            question.setQuestion(getString(R.string.aaa2));
            question.setCancelButton(getString(R.string.aaa3));
            question.setOkButton(getString(R.string.aaa4));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (question.getRetour() == QuestionDialog.OK) {
                        prevActivity();
                    } else {
                        Intent i = new Intent(getApplicationContext(), ActivityB0.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
            question.show();
        } else
            prevActivity();

    }

    private void prevActivity() {
        Intent i = new Intent(getApplicationContext(), ActivityA33.class);
        // The next screen gets this activity's id in the upper bits and the same bit 0; when the
        // flow came from history, 4003 becomes 1 | (1034 << 1) = 2069.
        i.putExtra("ORIGINE", (origine & 1) | (ACTIVITY << 1));
        startActivity(i);
        finish();
    }

    @Override
    public void clickHome(View v) {
        if (block)
            return;

        if (v != null) {
            if (helpManager(v.getId(), getString(R.string.aide_007)))
                return;
        }

        finish();
    }

    @Override
    public void clickAide(View v) {
        if (!block)
            super.clickAide(v);
    }

    @Override
    public void clickDisk(View v) {
        if (!block)
            super.clickDisk(v);
    }

    @Override
    public void clickConnect(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_001)))
            return;

        final QuestionDialog questionDialog = new QuestionDialog(this);
        questionDialog.setTitre(getString(R.string.aaa8));
        questionDialog.setQuestion(getString(R.string.aaa9));
        questionDialog.setOkButton(getString(R.string.oui));
        questionDialog.setCancelButton(getString(R.string.non));
        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (questionDialog.getRetour() == QuestionDialog.OK) {
                    setProgressBar(true);
                    // On a successful sign-out the user is cleared and ActivityA32 opens; on
                    // failure a toast is shown and the progress bar hidden.
                    AuthUI.getInstance().signOut(context)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void p1) {

                                    // The user held in appData is cleared before ActivityA32 is
                                    // opened, using the same ORIGINE encoding as prevActivity.
                                    appData.setUser(null);

                                    Intent i = new Intent(getApplicationContext(), ActivityA32.class);
                                    i.putExtra("ORIGINE", (origine & 1) | (ACTIVITY << 1));
                                    startActivity(i);
                                    finish();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            Toast.makeText(context, getString(R.string.aaa10), Toast.LENGTH_SHORT).show();
                            setProgressBar(false);
                        }
                    });
                }
            }
        });
        questionDialog.show();
    }

    public void clickChangePari(View v) {
        if (block)
            return;

        // The first switch only picks the help text for the pressed arrow; an id that matches no
        // case leaves it empty.
        String aide = "";
        switch (v.getId()) {
            case R.id.precedent:
                aide = getString(R.string.aide_075);
                break;
            case R.id.suivant:
                aide = getString(R.string.aide_076);
                break;
            case R.id.precedentP:
                aide = getString(R.string.aide_094);
                break;
            case R.id.suivantP:
                aide = getString(R.string.aide_095);
                break;
        }

        if (helpManager(v.getId(), aide))
            return;

        switch (v.getId()) {
            case R.id.precedent:
                if (currentPari > 0) {
                    currentPari--;
                    infoView.setPari(listPari.get(currentPari));
                }
                break;
            case R.id.suivant:
                if (currentPari < listPari.size() - 1) {
                    currentPari += 1;
                    infoView.setPari(listPari.get(currentPari));
                }
                break;
            case R.id.precedentP:
                if (current > 0) {
                    current--;
                    chargeData();
                }
                break;
            case R.id.suivantP:
                // A step past the last simple bet is undone without a reload; e.g. with 3 simple
                // bets, current goes from 2 to 3, equals nbPariSimple, and returns to 2.
                current += 1;
                if (current == nbPariSimple)
                    current--;
                else
                    chargeData();
                break;
        }

        // Only the match arrows are refreshed here; chargeData sets the simple-bet arrows.
        prevButton.setAlpha((currentPari == 0) ? 0.4f : 1f);
        nextButton.setAlpha((currentPari == listPari.size() - 1) ? 0.4f : 1f);
    }

    public void clickMise(View v) {
        if (block)
            return;

        if (helpManager(v.getId(), getString(R.string.aide_096)))
            return;

        clickMise();
    }
    //endregion


    //region Saisie de la mise
    private void clickMise() {
        if (block)
            return;

        // While the keypad is open, the match details are hidden and the other areas are dimmed to
        // 0.3; finClickMise undoes each of these steps.
        layoutPari.setLayoutParams(layoutInvisible);
        layoutResultat.setAlpha(0.3f);
        layoutPariInfo.setAlpha(0.3f);
        basView.setAlpha(0.3f);
        affClavierDigital(true);
        setValeur(mise);
        // The keypad starts from the current stake with an upper limit of 100000, and miseView
        // shows the keypad's text form (getPoint, getAlpha) rather than the number.
        setValeurMax(100000);
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));
        block = true;
        // The stake is recorded here so that abandonneValeur can bring it back.
        oldMise = mise;
    }

    private void finClickMise() {
        miseView.setPoint(2);
        miseView.setVal(mise);
        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2));
        affClavierDigital(false);
        layoutResultat.setAlpha(1f);
        layoutPariInfo.setAlpha(1f);
        basView.setAlpha(1f);
        // The details reappear only if the checkbox still asks for them.
        layoutPari.setLayoutParams((affPari) ? layoutVisible : layoutInvisible);
        block = false;
    }

    @Override
    protected void abandonneValeur() {
        // After the stake is restored it goes through chargeData again, because changeValeur
        // already showed amounts for the typed values.
        mise = oldMise;
        chargeData();
        finClickMise();
    }

    @Override
    protected void valideValeur() {
        // verifChangement compares mise with AppData.mise, so it must run before AppData.mise gets
        // the new value; in the other order the stake would always match and the state would never
        // become 2.
        verifChangement();
        finClickMise();
        AppData.mise = mise;
    }

    @Override
    protected void changeValeur() {
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        // Each keypress updates mise and reloads the current simple bet, so its stake follows the
        // typing.
        mise = getValeur();
        chargeData();
    }

    @Override
    public int saveDiskData() {
        // codeActivite 4 and the display flag are stored in AppData before savePari3 runs, and its
        // return value is passed on.
        AppData.codeActivite = 4;
        AppData.affPari = affPari;
        return AppData.savePari3();
    }
    //endregion

    //region Gestion des données
    private void chargeData() {

        // The header shows a 1-based position out of the simple-bet count.
        nPariView.setText(getString(R.string.pari_i_n, current + 1, listPariObjet.getNbPariSimple()));
        prevButtonP.setAlpha((current == 0) ? 0.4f : 1f);
        nextButtonP.setAlpha((current == nbPariSimple - 1) ? 0.4f : 1f);
        coteViewP.setCote(listPariObjet.getCoteSimple(current));
        // The simple bet's stake is the total stake times getMiseSimple(current), cast to int so
        // any fraction is dropped; a factor of 0.125 on a stake of 1000 would give 125.
        miseViewP.setVal((int) (mise * listPariObjet.getMiseSimple(current)));

        listFlag.clear();
        listDate.clear();
        listInfo.clear();
        // j packs one 3-bit result per match, with match 0 in the lowest bits; each pass reads j &
        // 7 and then shifts j right by 3.
        int j = listPariObjet.getPariSimple(current);
        Log.i("tttt", "flag : " + Integer.toBinaryString(j));
        // tiroir counts matches with a non-zero result; when exactly one has a result, the
        // singular title string is used.
        int tiroir = 0;
        // Chaque match occupe 3 bits du pari simple
        for (int i = 0; i < nbPari; i++) {
            int resultat = (j & 7);
            if (resultat != 0) {
                // Flag layout: bits 0-2 hold the result, bit 3 is set for a 1N2 match, and bits 4
                // and up hold the match index. Example: j = 0b001000010 over 3 matches gives flag
                // 2 for match 0 (10 if 1N2), skips match 1 (result 0), and gives 1 | (2 << 4) = 33
                // for match 2.
                listFlag.add(resultat | (i << 4) | (listPari.get(i).is1N2() ? 8 : 0));
                listInfo.add(listPari.get(i).getInfo());
                String sortie = getString(R.string.base1);
                long date = listPari.get(i).getDate();
                // A date of -1 or 0 means the match has no date, and a fixed text is shown instead.
                if (date == -1 || date == 0)
                    sortie += getString(R.string.piv1);
                else {
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    // The long is boxed and formatted as milliseconds since the epoch, in the
                    // default locale's medium date style.
                    sortie += dateFormat.format(date);
                }
                listDate.add(sortie);
                tiroir++;
            }
            j = (j >> 3);
        }
        adapterMisePari.notifyDataSetChanged();
        titreView.setText(getString((tiroir == 1) ? R.string.pari_comb_1 : R.string.pari_comb_n, current + 1, listDate.size()));
    }

    private void verifChangement() {
        // State 1 is kept as it is; otherwise the state becomes 2 when the stake differs from
        // AppData.mise, and stays as it is when it matches.
        int etat = getSaved();
        if (etat == 1)
            return;

        if (mise != AppData.mise)
            etat = 2;

        setSaved(etat);
    }
    //endregion
}
