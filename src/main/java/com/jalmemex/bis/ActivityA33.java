/*
 * Runs one screen of a multi-step bet flow: it shows a combined bet's odds, its match count and a
 * list of simple bets whose stakes all derive from one total stake. State is read from AppData in
 * onCreate and written back in onPause, clickNext, valideValeur and saveDiskData. The total stake
 * is edited with the base class digit keypad. clickMise opens it and sets block, changeValeur
 * recomputes every simple stake as keys are pressed, and valideValeur or abandonneValeur keep or
 * restore the value before finClickMise clears block. While block is set, most click handlers
 * return at once.
 */
package com.jalmemex.bis;

import android.content.Context;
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
import com.jalmemex.bis.adapter.AdapterMise;
import com.jalmemex.bis.dialog.InfoPariDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.object.MiseObjet;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityA33 extends BaseActivity {
    /**
     * Screen code sent to the next screen in the ORIGINE extra, shifted left by one so that bit 0
     * stays free for a flag, e.g. 1033 << 1 = 2066.
     */
    public static final int ACTIVITY = 1033;
    /**
     * Whether the match detail panel is expanded; loaded from and stored back to AppData.affPari.
     */
    private boolean affPari;
    /**
     * Total stake; each entry in listMise is recomputed from it whenever it changes.
     */
    private int mise;
    /**
     * Stake captured when the keypad opens, so abandonneValeur can restore it.
     */
    private int oldMise;
    private AfficheurView miseView;
    private List<PariObject> listPari;
    /**
     * Index into listPari of the match shown in infoView; clickChangePari keeps it between 0 and
     * size - 1.
     */
    private int currentPari;
    private LinearLayout layoutPari;
    private ListPariObjet listPariObjet;
    private AdapterMise adapterListMise;
    private int nbPari;
    private ImageView prevButton;
    private ImageView nextButton;
    private PariInfoView infoView;
    /**
     * Two layouts toggle the detail panel: this one wraps its content, and the zero-height one
     * below collapses it. Both get their margins in onCreate.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    private InfoPariDialog infoPariDialog;
    /**
     * One entry per simple bet, updated in place and then pushed to the list through
     * adapterListMise.notifyDataSetChanged.
     */
    private List<MiseObjet> listMise = new ArrayList<>();
    private RelativeLayout layoutTitreA;
    private RelativeLayout layoutMise;
    /**
     * True while the stake keypad is open; handlers test it so that other controls do nothing
     * during entry.
     */
    private boolean block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View contentView;
            // The screen's layout is added inside mainView, which the base activity provides.
            contentView = inflater.inflate(R.layout.activity_a33, null, false);
            mainView.addView(contentView);
        }
        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix13);
        context = this;
        // The combined-bet id is carried through this screen and handed back to AppData in
        // onPause.
        idPariComb = AppData.idPariCompose;
        CheckBox affCheckBox = findViewById(R.id.affPari);
        layoutPari = findViewById(R.id.l2);
        infoView = findViewById(R.id.info);
        prevButton = findViewById(R.id.precedent);
        nextButton = findViewById(R.id.suivant);
        layoutTitreA = findViewById(R.id.layoutPari);
        layoutMise = findViewById(R.id.layoutMise);
        TextView nb2Pari = findViewById(R.id.textMise);
        ListView listMiseView = findViewById(R.id.listMise);
        // One dimension value gives all four margins of the expanded panel but only the bottom
        // margin of the collapsed one.
        int val = (int) getResources().getDimension(R.dimen.dim_5);
        layoutVisible.leftMargin = val;
        layoutVisible.rightMargin = val;
        layoutVisible.bottomMargin = val;
        layoutVisible.topMargin = val;
        layoutInvisible.bottomMargin = val;
        // ORIGINE holds a flag in bit 0 and the sending screen's code in the higher bits; onPause,
        // clickPrev and the outgoing intents decode it.
        origine = getIntent().getIntExtra("ORIGINE", 0);
        listPari = AppData.listMatchs;
        nbPari = listPari.size();
        listPariObjet = AppData.listPariObjet;
        TextView nbParis = findViewById(R.id.nbPari);
        nbParis.setText(getString(R.string.nbPari, nbPari));
        setSaved(AppData.etatSVG);
        CoteView coteView = findViewById(R.id.cote);
        coteView.setCote(AppData.cote);
        mise = AppData.mise;
        miseView = findViewById(R.id.mise);
        miseView.setVal(mise);
        affPari = AppData.affPari;
        affCheckBox.setChecked(affPari);
        currentPari = 0;
        // When the panel starts expanded, listPari must hold at least one match because index 0 is
        // read. The previous arrow is dimmed because no earlier match exists.
        if (affPari) {
            layoutPari.setLayoutParams(layoutVisible);
            infoView.setPari(listPari.get(currentPari));
            prevButton.setAlpha(.4f);
        } else {
            layoutPari.setLayoutParams(layoutInvisible);
        }
        // computeAll runs before the simple-bet count and per-bet stake factors are read below.
        listPariObjet.computeAll();
        nb2Pari.setText(getString(R.string.nbPariSimple, listPariObjet.getNbPariSimple()));
        for (int i = 0; i < listPariObjet.getNbPariSimple(); i++) {
            // Each simple stake is the total times that bet's factor, cast to int so any fraction
            // is dropped, e.g. 100 × 0.333 gives 33.
            listMise.add(new MiseObjet((int) (mise * listPariObjet.getMiseSimple(i)), listPariObjet.getPariSimple(i)));
        }
        listMiseView.setAdapter(adapterListMise = new AdapterMise(this, listMise));
        // The detail dialog is built once and filled with every base bet; clickPari later only
        // sets the stake, bet and current index before showing it.
        infoPariDialog = new InfoPariDialog(this);
        infoPariDialog.clearListPari();
        infoPariDialog.setNbPari(listPariObjet.getNbPari());
        Log.i("ttt","Initialisation boite dialog)");
        for (int i = 0; i < listPariObjet.getNbPari(); i++) {
            listPariObjet.getPariBase(i);
            infoPariDialog.addPari(listPariObjet.getPariBase(i));
        }
        affCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The non-short-circuit | calls helpManager even when block is true. If either
                // returns true, the checkbox is set back to its previous state.
                if (block | helpManager(compoundButton.getId(), getString(R.string.aide_074))) {
                    compoundButton.setChecked(!b);
                } else {
                    affPari = b;
                    if (affPari) {
                        layoutPari.setLayoutParams(layoutVisible);
                        infoView.setPari(listPari.get(currentPari));
                        prevButton.setAlpha(currentPari == 0 ? .4f : 1f);
                        nextButton.setAlpha(currentPari == (listPari.size() - 1) ? .4f : 1f);
                    } else {
                        layoutPari.setLayoutParams(layoutInvisible);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        AppData.affPari = affPari;
        // Bit 0 clear means this screen saves the bet data itself when it is left.
        if ((origine & 1) == 0) {
            AppData.savePari3(myData);
        }
        // The save state and combined-bet id are handed back so the next screen can read them from
        // AppData.
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    @Override
    public void clickPrev(View view) {
        if (block) return;
        if (view != null && helpManager(view.getId(), getString(R.string.aide_006)))
            return;
        // Shifting right by one drops the flag bit and leaves the sender's code, e.g. 2067 >> 1 =
        // 1033.
        if (origine >> 1 == ActivityB0.ACTIVITY) {
            QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.aaa1));
            question.setQuestion(getString(R.string.aaa2));
            question.setCancelButton(getString(R.string.aaa3));
            question.setOkButton(getString(R.string.aaa4));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // OK goes back to ActivityA32. Any other dismissal goes to
                    // ActivityB0.
                    if (question.getRetour() == QuestionDialog.OK) {
                        prevActivity();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ActivityB0.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            question.show();
        } else {
            prevActivity();
        }
    }

    private void prevActivity() {
        Intent intent = new Intent(getApplicationContext(), ActivityA32.class);
        // << binds tighter than |, so this keeps the received flag bit and adds this screen's
        // code, e.g. origine 5 gives 1 | 2066 = 2067.
        intent.putExtra("ORIGINE", (origine & 1) | ACTIVITY << 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickHome(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_007)))
            return;
        // Closes the screen without starting another activity.
        finish();
    }

    @Override
    public void clickNext(View view) {
        if (block) return;
        if (view != null && helpManager(view.getId(), getString(R.string.aide_081b)))
            return;
        // The stake and paid flag are stored before leaving, because onPause does not write
        // them.
        AppData.mise = mise;
        AppData.paye = true;
        Intent intent = new Intent(getApplicationContext(), ActivityA34.class);
        intent.putExtra("ORIGINE", (origine & 1) | ACTIVITY << 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickConnect(View view) {
        if (helpManager(view.getId(), getString(R.string.aide_001)))
            return;
        QuestionDialog questionDialog = new QuestionDialog(this);
        questionDialog.setTitre(getString(R.string.aaa8));
        questionDialog.setQuestion(getString(R.string.aaa9));
        questionDialog.setOkButton(getString(R.string.oui));
        questionDialog.setCancelButton(getString(R.string.non));
        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (questionDialog.getRetour() == QuestionDialog.OK) {
                    // The progress bar stays on until one of the sign-out callbacks runs.
                    setProgressBar(true);
                    // On success the user is cleared and the app returns to ActivityA32. On
                    // failure a toast is shown, the progress bar hidden, and the screen stays.
                    AuthUI.getInstance().signOut(context).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            appData.setUser(null);
                            prevActivity();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(context, getString(R.string.aaa10), Toast.LENGTH_SHORT).show();
                            setProgressBar(false);
                        }
                    });
                }
            }
        });
        questionDialog.show();
    }

    public void clickChangePari(View view) {
        if (block) return;
        int id = view.getId();
        // The help text depends on which arrow was tapped. When helpManager returns true, the
        // index does not move.
        if (helpManager(id,getString(id == R.id.precedent ? R.string.aide_075 : R.string.aide_076))) return;
        if (id == R.id.precedent) {
            // The index is clamped, so tapping past either end leaves it where it is.
            if (currentPari > 0) currentPari--;
        } else if (id == R.id.suivant) {
            if (currentPari < listPari.size() - 1) currentPari++;
        }
        // An arrow is dimmed at the matching end of the list, e.g. with 3 matches at index 2 the
        // next arrow drops to 0.4 alpha.
        prevButton.setAlpha(currentPari == 0 ? .4f : 1f);
        nextButton.setAlpha(currentPari == (listPari.size() - 1) ? .4f : 1f);
        infoView.setPari(listPari.get(currentPari));
    }

    public void clickCheckBox(View view) {
        // The tag is the zero-based bet index, shown one-based in the help text. When blocked or
        // handled as help, the tap's toggle is reversed.
        if (block || helpManager(view.getId(),getString(R.string.aide_085,((int)view.getTag()+1)))) {
            CheckBox checkBox = (CheckBox) view;
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    public void clickPari(View view) {
        if (block) return;
        // The view's tag gives the simple-bet index used for the help text, stake and bet. The
        // switch below then replaces i with the position implied by the view id.
        int i = (int) view.getTag();
        if (helpManager(view.getId(),getString(R.string.aide_084,i))) return;
        infoPariDialog.setMise((int)(mise*listPariObjet.getMiseSimple(i)));
        infoPariDialog.setPari(listPariObjet.getPariSimple(i));
        switch (view.getId()) {
            case R.id.p1:
                i = 0;
                break;
            case R.id.p2:
                i = 1;
                break;
            case R.id.p3:
                i = 2;
                break;
            case R.id.p4:
                i = 3;
                break;
            case R.id.p5:
                i = 4;
                break;
            case R.id.p6:
                i = 5;
                break;
            case R.id.p7:
                i = 6;
                break;
            case R.id.p8:
                i = 7;
                break;
            case R.id.p9:
                i = 8;
                break;
            case R.id.p10:
                i = 9;
                break;
        }
        // A position beyond the last match falls back to 0, e.g. with nbPari 3, p5 gives 4, which
        // exceeds 2, so the dialog opens at 0.
        infoPariDialog.setCurrentPari(i <= nbPari - 1 ? i : 0);
        infoPariDialog.show();
    }

    public void clickInfo(View view) {
        if (block) return;
        int id = view.getId();
        String s ="";
        // Each info area maps to its own help text, and some texts are formatted with the current
        // match or simple-bet count.
        switch (id) {
            case R.id.layoutInfo:s=getString(R.string.aide_073);break;
            case R.id.layout2:s=getString(R.string.aide_049);break;
            case R.id.info:s=getString(R.string.aide_080);break;
            case R.id.t1:s=getString(R.string.aide_049);break;
            case R.id.cote:
            case R.id.coteText:
                s=getString(R.string.aide_078);
                break;
            case R.id.tv1: s=getString(R.string.aide_083,nbPari);break;
            case R.id.textMise:s=getString(R.string.aide_086,listMise.size());break;
            case R.id.miseText:
                // The stake label opens the stake editor instead of showing help.
                clickMise(view);return;
            default:
        }
        helpManager(id,s);
    }

    public void clickMise(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_014))) return;
        clickMise();
    }

    private void clickMise() {
        if (block) return;
        // The detail panel is collapsed and the other areas dimmed while the keypad is in use.
        layoutPari.setLayoutParams(layoutInvisible);
        layoutMise.setAlpha(.3f);
        layoutTitreA.setAlpha(.3f);
        basView.setAlpha(.3f);
        affClavierDigital(true);
        // The keypad starts from the current stake and caps input at 100000.
        setValeur(mise);
        setValeurMax(100000);
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));
        // block is set and the old stake saved last, after the keypad and display are ready;
        // finClickMise clears block again.
        block = true;
        oldMise = mise;
    }

    private void finClickMise() {
        // Puts back the normal stake display and layout. The panel is restored only if the user
        // had it expanded.
        miseView.setPoint(2);
        miseView.setVal(mise);
        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2));
        affClavierDigital(false);
        layoutMise.setAlpha(1f);
        layoutTitreA.setAlpha(1f);
        basView.setAlpha(1f);
        layoutPari.setLayoutParams(affPari ? layoutVisible : layoutInvisible);
        block = false;
    }

    @Override
    protected void abandonneValeur() {
        // Cancelling restores the stake from before the keypad opened and recomputes every simple
        // stake to match.
        mise = oldMise;
        for (int i = 0; i < listPariObjet.getNbPariSimple(); i++) {
            listMise.get(i).setMise((int) (mise * listPariObjet.getMiseSimple(i)));
        }
        adapterListMise.notifyDataSetChanged();
        finClickMise();
    }

    @Override
    protected void valideValeur() {
        // verifChangement must run before AppData.mise is updated, because it compares the new
        // stake with the stored one; otherwise they would always be equal.
        verifChangement();
        finClickMise();
        AppData.mise = mise;
    }

    @Override
    protected void changeValeur() {
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        // Called during keypad entry: the display shows the keypad's own value and point position,
        // while mise and every simple stake follow at once.
        mise = getValeur();
        for (int i = 0; i < listPariObjet.getNbPariSimple(); i++) {
            listMise.get(i).setMise((int) (mise * listPariObjet.getMiseSimple(i)));
        }
        adapterListMise.notifyDataSetChanged();
    }

    private void verifChangement() {
        // NOT_SAVED is left as it is. Otherwise the state is NOT_UPDATED if the stake differs from
        // AppData.mise, else it stays as it is.
        if (getSaved() == NOT_SAVED) return;
        if (mise != AppData.mise) {
            setSaved(NOT_UPDATED);
        }
    }

    @Override
    public void clickAide(View view) {
        // Help and disk actions are ignored while the stake keypad is open.
        if (!block)
            super.clickAide(view);
    }

    @Override
    public void clickDisk(View view) {
        if (!block)
            super.clickDisk(view);
    }

    @Override
    public int saveDiskData() {
        // Saving from this screen records activity code 3 and the panel state before delegating to
        // AppData.savePari3, whose result is returned.
        AppData.codeActivite = 3;
        AppData.affPari = affPari;
        return AppData.savePari3();
    }
}
