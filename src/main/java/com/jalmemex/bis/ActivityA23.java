/*
 * Shows two base bets from AppData, builds a ListPariObjet from them plus the summary codes picked
 * by AppData.choix2, and lists each resulting simple bet with its part of the stake mise. The
 * stake is edited on the inherited digital keypad: clickMise opens it and sets block, changeValeur
 * rebuilds the list through maj on each change, and valideValeur or abandonneValeur close it
 * through finClickMise. AppData carries the shared state, read in onCreate and written back in
 * onPause, on validation and in saveDiskData. Going back opens ActivityA22 with an encoded ORIGINE
 * extra, sometimes after a question dialog.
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
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityA23 extends BaseActivity {

    /**
     * Sent shifted left by one bit in the ORIGINE extra (see prevActivity), and clickPrev compares
     * origine >> 1 with another screen's code in the same way.
     */
    public static final int ACTIVITY = 1022;

    private AfficheurView miseView;
    private CheckBox titreView;
    private LinearLayout affPariLayout;

    private RelativeLayout layoutGain;
    private RelativeLayout layoutTitreA;

    /**
     * True while the stake keypad is open; the checkbox listener and clickDetailPari ignore input
     * while it is set.
     */
    private boolean block;

    private ListPariObjet listPariObjet;
    private List<MiseObjet> listMise = new ArrayList<>();
    private AdapterMise adapterListMise;

    /**
     * Two shared parameter objects: affPariLayout is hidden by giving it zero height rather than
     * by changing its visibility.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

    private InfoPariDialog infoPariDialog;
    /**
     * mise is the current stake; oldMise is the value taken when the keypad opens, and
     * abandonneValeur restores it.
     */
    private int mise;
    private int oldMise;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View childView = inflater.inflate(R.layout.activity_a23, null, false);
        mainView.addView(childView);
        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix12);
        setSaved(AppData.etatSVG);
        idPariComb = AppData.idPariCompose;
        basView.setNext(0f);
        context = this;

        titreView = findViewById(R.id.titre);
        PariInfoView infoPari1 = findViewById(R.id.infoPari1);
        PariInfoView infoPari2 = findViewById(R.id.infoPari2);
        affPariLayout = findViewById(R.id.layoutPari);
        layoutTitreA = findViewById(R.id.layoutTitreA);
        layoutGain = findViewById(R.id.layoutGain);
        CoteView cote = findViewById(R.id.cote);
        miseView = findViewById(R.id.mise);
        TextView textMise = findViewById(R.id.textMise);
        ListView listMise = findViewById(R.id.listMise);
        // The assignment inside the call sets the field and the display to AppData.mise2 at once.
        miseView.setVal(mise = AppData.mise2);
        oldMise = mise;

        cote.setCote(AppData.cote);
        // Set before the listener is attached on the next lines, so restoring the stored state
        // does not run the listener or call helpManager.
        titreView.setChecked(AppData.affPari);
        affPariLayout.setLayoutParams(AppData.affPari ? layoutVisible : layoutInvisible);
        block = false;
        titreView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While the keypad is open the box is forced back to AppData.affPari, so the
                // stored flag and the layout stay unchanged.
                if (block) {
                    titreView.setChecked(AppData.affPari);
                    return;
                }
                // When helpManager returns true the toggle is undone and AppData.affPari is not
                // written.
                if (helpManager(buttonView.getId(), getString(R.string.aide_074))) {
                    buttonView.setChecked(!isChecked);
                    return;
                }
                AppData.affPari = isChecked;
                if (AppData.affPari) {
                    affPariLayout.setLayoutParams(layoutVisible);
                } else {
                    affPariLayout.setLayoutParams(layoutInvisible);
                }
            }

        });

        infoPari1.setPari(AppData.matchA);
        infoPari2.setPari(AppData.matchB);

        // The bet count is set first, then base bets 0 and 1 are filled from matchA and matchB.
        listPariObjet = new ListPariObjet();
        listPariObjet.setNbPari(2);
        listPariObjet.setPariBase(0, AppData.matchA);
        listPariObjet.setPariBase(1, AppData.matchB);

        // Each case adds a fixed set of summary codes and sets the checkbox title; a choix2
        // outside 0 to 7 adds no code and keeps the title from the layout.
        switch (AppData.choix2) {
            case 0:
                listPariObjet.addPariResume(1);
                listPariObjet.addPariResume(4);
                titreView.setText(R.string.titre_b1);
                break;
            case 1:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(7);
                listPariObjet.addPariResume(13);
                titreView.setText(R.string.titre_b2);
                break;
            case 2:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(7 + (1 << 30));
                listPariObjet.addPariResume(13 + (1 << 30));
                titreView.setText(R.string.titre_b3);
                break;
            case 3:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(7 + (1 << 30));
                titreView.setText(R.string.titre_b4);
                break;
            case 4:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(13 + (1 << 30));
                titreView.setText(R.string.titre_b5);
                break;
            case 5:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(3 + (1 << 30));
                titreView.setText(R.string.titre_b6);
                break;
            case 6:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(12 + (1 << 30));
                titreView.setText(R.string.titre_b7);
                break;
            case 7:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(15 + (1 << 30));
                titreView.setText(R.string.titre_b8);
                break;
        }

        // Must run after every addPariResume call and before the simple-bet counts and stakes
        // below are read.
        listPariObjet.computeAll();

        textMise.setText(getString(R.string.nbPariSimple, listPariObjet.getNbPariSimple()));

        for (int i = 0; i < listPariObjet.getNbPariSimple(); i++) {
            // Each stake is mise times the bet's factor, truncated by the int cast: a mise of 1000
            // with a factor of 0.333 gives 333.
            this.listMise.add(new MiseObjet((int) (mise * listPariObjet.getMiseSimple(i)), listPariObjet.getPariSimple(i)));
        }

        // The adapter holds the listMise field, not the local ListView of the same name, so maj
        // must refill that same list object for notifyDataSetChanged to show the change.
        listMise.setAdapter(adapterListMise = new AdapterMise(this, this.listMise));
        infoPariDialog = new InfoPariDialog(this);
        infoPariDialog.clearListPari();
        // The dialog is given the base bets; clickPari later passes it one simple bet and its
        // stake.
        infoPariDialog.setNbPari(listPariObjet.getNbPari());
        Log.i("ttt", "Initialisation boite dialog)");
        for (int i = 0; i < listPariObjet.getNbPari(); i++) {
            listPariObjet.getPariBase(i);
            infoPariDialog.addPari(listPariObjet.getPariBase(i));
        }

        miseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpManager(v.getId(), getString(R.string.aide_014))) {
                    return;
                }
                clickMise();
            }
        });
    }

    @Override
    protected void onPause() {
        // Hands the save state and the combined-bet id back to AppData so they survive this
        // screen.
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    public void clickDetailPari(View v) {
        // Only shows help text for the tapped panel, picking the string by which of the two info
        // views was tapped.
        if (block) return;
        helpManager(v.getId(),
                getString(R.string.aide_042, getString(v.getId() == R.id.infoPari1 ? R.string.aide_042_1 : R.string.aide_042_2)));
    }

    public void clickCheckBox(View v) {
    }

    public void clickInfo(View v) {
        String info = "";
        // An id not listed here passes an empty string to helpManager.
        switch (v.getId()) {
            case R.id.titre:
            case R.id.textDetail:
                info = getString(R.string.aide_062);
                break;
            case R.id.cote:
            case R.id.coteText:
                info = getString(R.string.aide_063);
                break;
            case R.id.mise:
            case R.id.miseText:
                info = getString(R.string.aide_064);
                break;
            case R.id.textMise:
                info = getString(R.string.aide_065);
                break;
        }
        helpManager(v.getId(), info);
    }

    public void clickPari(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_066))) return;
        // The view's tag must hold an Integer index of a simple bet; the cast unboxes it, and the
        // same index picks the stake and the bet.
        final int i = (int) v.getTag();
        infoPariDialog.setMise((int) (mise * listPariObjet.getMiseSimple(i)));
        infoPariDialog.setPari(listPariObjet.getPariSimple(i));
        // p2 selects bet 1 in the dialog and the other listed ids select bet 0; any other id
        // leaves the dialog's current selection as it was.
        switch (v.getId()) {
            case R.id.p1:
            case R.id.p3:
            case R.id.p4:
            case R.id.p5:
            case R.id.p6:
            case R.id.p7:
            case R.id.p8:
            case R.id.p9:
            case R.id.p10:
                infoPariDialog.setCurrentPari(0);
                break;
            case R.id.p2:
                infoPariDialog.setCurrentPari(1);
                break;
        }
        infoPariDialog.show();
    }

    @Override
    public void clickTitrePrincipal(View view) {
        helpManager(view.getId(), getString(R.string.aide_067));
    }

    @Override
    public void clickPrev(View view) {
        if (helpManager(view.getId(), getString(R.string.aide_006))) return;
        // Dropping bit 0 of origine gives the calling screen's code, so the question is asked only
        // when this screen was opened from ActivityB0.
        if (origine >> 1 == ActivityB0.ACTIVITY) {
            final QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.question1));
            question.setQuestion(getString(R.string.q4));
            question.setCancelButton(getString(R.string.r1));
            question.setOkButton(getString(R.string.r4));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // OK goes back to ActivityA22; any other dismissal opens
                    // ActivityB0 and closes this screen.
                    if (question.getRetour() == QuestionDialog.OK) {
                        prevActivity();
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), ActivityB0.class);
                    startActivity(intent);
                    finish();
                }
            });
            question.show();
        } else {
            prevActivity();
        }
    }

    private void prevActivity() {
        Intent intent = new Intent(getApplicationContext(), ActivityA22.class);
        // This screen's code (2044) plus bit 0 of origine: 2044 or 2045.
        intent.putExtra("ORIGINE", ACTIVITY << 1 | origine & 0x1);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickHome(View view) {
        if (helpManager(view.getId(), getString(R.string.aide_007))) return;
        // Result code 2 is returned to the calling activity.
        setResult(2);
        finish();
    }

    @Override
    public void clickNext(View view) {
        helpManager(view.getId(), getString(R.string.aide_029));
    }

    @Override
    public void clickConnect(View view) {
        if (helpManager(view.getId(), getString(R.string.aide_001))) return;
        final QuestionDialog question = new QuestionDialog(this);
        question.setTitre(getString(R.string.text9));
        question.setQuestion(getString(R.string.text10));
        question.setOkButton(getString(R.string.oui));
        question.setCancelButton(getString(R.string.non));
        question.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (question.getRetour() == QuestionDialog.OK) {
                    // On success the user is cleared and the screen goes back to ActivityA22; on
                    // failure a toast is shown and the progress bar hidden. Answering no does
                    // nothing.
                    setProgressBar(true);
                    AuthUI.getInstance().signOut(context)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    appData.setUser(null);
                                    prevActivity();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(context, getString(R.string.toast4), Toast.LENGTH_SHORT).show();
                                    setProgressBar(false);
                                }
                            });
                }
            }
        });
        question.show();
    }

    private void clickMise() {
        // Hides the bet details, dims the other parts and opens the keypad with the current stake
        // and a maximum of 100000.
        affPariLayout.setLayoutParams(layoutInvisible);
        layoutGain.setAlpha(0.3f);
        layoutTitreA.setAlpha(0.3f);
        affClavierDigital(true);
        setValeur(mise);
        setValeurMax(100000);
        basView.setAlpha(0.3f);
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));
        // While editing, the display takes its point and text from the keypad; finClickMise puts
        // back point 2 and the numeric mise.
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        block = true;
        // Taken after the keypad opens so that abandonneValeur can undo every change made live by
        // changeValeur.
        oldMise = mise;
    }

    /**
     * Undoes clickMise and shows the bet details again only if AppData.affPari is set, then clears
     * block.
     */
    private void finClickMise() {
        miseView.setPoint(2);
        miseView.setVal(mise);
        affClavierDigital(false);
        layoutGain.setAlpha(1f);
        layoutTitreA.setAlpha(1f);
        basView.setAlpha(1f);
        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2));
        affPariLayout.setLayoutParams(AppData.affPari ? layoutVisible : layoutInvisible);
        block = false;
    }

    @Override
    protected void abandonneValeur() {
        // The stake is restored first, and maj rebuilds the list from it, because changeValeur had
        // already rebuilt the list with each typed value.
        mise = oldMise;
        maj();
        finClickMise();
    }

    @Override
    protected void valideValeur() {
        // Must run before AppData.mise2 is overwritten, because it compares mise with the previous
        // mise2; with the order reversed a changed stake would never be marked as not updated.
        verifChangement();
        finClickMise();
        AppData.mise2 = mise;
    }

    @Override
    protected void changeValeur() {
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        // Each keypad change updates the stake and rebuilds the list at once, so the shown stakes
        // follow the typed value.
        mise = getValeur();
        maj();
    }

    private void maj() {
        // Cleared and refilled in place because the adapter holds this list object; each stake is
        // computed as in onCreate.
        listMise.clear();
        for (int i = 0; i < listPariObjet.getNbPariSimple(); i++) {
            this.listMise.add(new MiseObjet((int) (mise * listPariObjet.getMiseSimple(i)), listPariObjet.getPariSimple(i)));
        }
        adapterListMise.notifyDataSetChanged();
    }

    @Override
    public int saveDiskData() {
        // Marks the activity code, the current stake and the paid flag in AppData before savePari2
        // runs, and returns its result.
        AppData.codeActivite = 3;
        AppData.mise2 = mise;
        AppData.paye = true;
        return AppData.savePari2();
    }

    private void verifChangement() {
        // A saved state of 1 is never changed here. Otherwise the state becomes 2 when mise
        // differs from the last saved mise2, and stays as it is when it matches.
        if (getSaved() == NOT_SAVED) {
            return;
        }

        // Compared with the last mise2 stored by valideValeur or saveDiskData.
        if (mise != AppData.mise2) {
            setSaved(NOT_UPDATED);
        }
    }
}
