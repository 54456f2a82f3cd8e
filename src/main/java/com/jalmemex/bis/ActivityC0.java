/*
 * Shows eleven awards as locked or unlocked, using a bitmask read from the current user's
 * Firestore document, and opens a detail dialog when an award is tapped. onCreate starts the
 * asynchronous read, and its success callback fills awardWin. click later reads awardWin, so a tap
 * before the read finishes shows every award as not won. The arrays drawID, id and cadID are
 * index-aligned with awardWin: index i describes bit i of the mask. The connect button asks for
 * confirmation and then signs the user out through FirebaseUI.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.UserData;
import com.jalmemex.bis.firebase.UserHelper;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Activité Award.
 */
public class ActivityC0 extends BaseActivity {

    /**
     * One won flag per award, at the same index as the three arrays below. Every flag starts false
     * and only the Firestore success callback sets any to true.
     */
    private boolean[] awardWin = {false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Images passed to the detail dialog. In click, indexes 0 to 4 serve l1 to l5, indexes 5 to 7
     * serve the novice awards and indexes 8 to 10 serve the champion awards.
     */
    private int[] drawID = {R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4, R.drawable.c5,
            R.drawable.nov1, R.drawable.nov2, R.drawable.nov3, R.drawable.champ1, R.drawable.champ2, R.drawable.champ3};
    /**
     * Award views that are set to full opacity once their bit is set.
     */
    private int[] id = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.n1, R.id.n2, R.id.n3, R.id.ch1,
            R.id.ch2, R.id.ch3};
    /**
     * Padlock views that are made invisible once their award's bit is set.
     */
    private int[] cadID = {R.id.c1c, R.id.c2c, R.id.c3c, R.id.c4c, R.id.c5c, R.id.n1c, R.id.n2c, R.id.n3c, R.id.ch1c,
            R.id.ch2c, R.id.ch3c};
    /**
     * The unlock loop uses this as its bound for all three arrays, so it must not exceed their
     * length of eleven.
     */
    private static final int NB_AWARD = 11;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // On inscrit le contenu de la vue secondaire.
        View view = inflater.inflate(R.layout.activity_c0, null, false);
        // Kept because the sign-out callbacks use context to build their Toast and to call
        // signOut.
        context = this;
        this.mainView.addView(view);
        setIcon(R.drawable.statistique);
        setTitre(R.string.choix3);

        // Le bouton Next est invisible.
        basView.setNext(0f);

        // Initialisation du ProgressBar.
        setProgressBar(true);
        // The read is asynchronous, and each of the two callbacks hides the progress bar itself.
        UserHelper.getUser(this.appData.getUser().getUid()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On indique que la lecture a échoué.
                Toast.makeText(ActivityC0.this, getString(R.string.aaa7), Toast.LENGTH_SHORT).show();
                setProgressBar(false);
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // toObject yields null when no document exists for this uid.
                UserData userData = documentSnapshot.toObject(UserData.class);
                int award = 0;
                if (userData == null) {
                    // Le document n'a pas été trouvé dans la BD, on le crée.
                    FirebaseUser firebaseUser = appData.getUser();
                    // A missing user gets a new document with appData.JETON_MIN, and award stays
                    // 0, so every award stays locked.
                    UserHelper.createUser(firebaseUser.getUid(), firebaseUser.getEmail(), appData.JETON_MIN);
                } else {
                    award = userData.getAward();
                    Log.i("ttt", "award : " + award);
                }
                // On masque les cadenas des awards gagnés.

                for (int i = 0; i < NB_AWARD; i++) {
                    // Bit i unlocks award i. For example, award = 5 (binary 101) sets bits 0 and
                    // 2, so c1 and c3 lose their padlocks and awards 1 to 3 keep theirs. Bits 11
                    // and above are never tested.
                    int mask = 1 << i;
                    if ((mask & award) != 0) {
                        awardWin[i] = true;
                        findViewById(cadID[i]).setVisibility(View.INVISIBLE);
                        findViewById(id[i]).setAlpha(1f);
                    }
                }
                setProgressBar(false);
            }
        });
    }

    /**
     * Réagit au clic sur un award. On affiche la description.
     */
    public void click(View view) {
        int idA = view.getId();
        // trouve marks the cases whose title and description are plain resource ids, resolved
        // after the switch. The novice and champion cases build formatted strings inline and leave
        // trouve false, so those strings are not overwritten.
        boolean trouve = false;
        int res = 0;
        int idTitre = 0;
        int idDescription = 0;
        String titre = "";
        String description = "";
        int id = 0;
        boolean gagne = false;
        switch (idA) {
            // The seven l?b awards are always shown as won and use cp drawables, not entries of
            // drawID or awardWin.
            case R.id.l1b:
                gagne = true;
                id = R.drawable.cp1;
                idTitre = R.string.award1b;
                idDescription = R.string.award1bDesc;
                trouve = true;
                break;
            case R.id.l2b:
                gagne = true;
                id = R.drawable.cp2;
                idTitre = R.string.award2b;
                idDescription = R.string.award2bDesc;
                trouve = true;
                break;
            case R.id.l3b:
                gagne = true;
                id = R.drawable.cp3;
                idTitre = R.string.award3b;
                idDescription = R.string.award3bDesc;
                trouve = true;
                break;
            case R.id.l4b:
                gagne = true;
                id = R.drawable.cp4;
                idTitre = R.string.award4b;
                idDescription = R.string.award4bDesc;
                trouve = true;
                break;
            case R.id.l5b:
                gagne = true;
                id = R.drawable.cp5;
                idTitre = R.string.award5b;
                idDescription = R.string.award5bDesc;
                trouve = true;
                break;
            case R.id.l6b:
                gagne = true;
                id = R.drawable.cp6;
                idTitre = R.string.award6b;
                idDescription = R.string.award6bDesc;
                trouve = true;
                break;
            case R.id.l7b:
                gagne = true;
                id = R.drawable.cp7;
                idTitre = R.string.award7b;
                idDescription = R.string.award7bDesc;
                trouve = true;
                break;
            // l1 to l5 map to array indexes 0 to 4, and their won flag comes from the Firestore
            // mask.
            case R.id.l1:
                id = drawID[0];
                idTitre = R.string.award1;
                idDescription = R.string.award1Desc;
                trouve = true;
                gagne = awardWin[0];
                break;
            case R.id.l2:
                id = drawID[1];
                idTitre = R.string.award2;
                idDescription = R.string.award2Desc;
                trouve = true;
                gagne = awardWin[1];
                break;
            case R.id.l3:
                id = drawID[2];
                idTitre = R.string.award3;
                idDescription = R.string.award3Desc;
                trouve = true;
                gagne = awardWin[2];
                break;
            case R.id.l4:
                id = drawID[3];
                idTitre = R.string.award4;
                idDescription = R.string.award4Desc;
                trouve = true;
                gagne = awardWin[3];
                break;
            case R.id.l5:
                id = drawID[4];
                idTitre = R.string.award5;
                idDescription = R.string.award5Desc;
                trouve = true;
                gagne = awardWin[4];
                break;
            case R.id.l1n:
                id = drawID[5];
                // The level number fills the title's format argument, and the description receives
                // a count spelled out as a French word.
                titre = getString(R.string.novice, 1);
                description = getString(R.string.noviceDesc, "dix");
                gagne = awardWin[5];
                break;
            case R.id.l2n:
                id = drawID[6];
                titre = getString(R.string.novice, 2);
                description = getString(R.string.noviceDesc, "vingt");
                gagne = awardWin[6];
                break;
            case R.id.l3n:
                id = drawID[7];
                titre = getString(R.string.novice, 3);
                description = getString(R.string.noviceDesc, "trente");
                gagne = awardWin[7];
                break;
            case R.id.l1c:
                id = drawID[8];
                titre = getString(R.string.champ, 1);
                // Champion descriptions take two French number words, for example "dix" and "cinq"
                // for level 1.
                description = getString(R.string.champDesc, "dix", "cinq");
                gagne = awardWin[8];
                break;
            case R.id.l2c:
                id = drawID[9];
                titre = getString(R.string.champ, 2);
                description = getString(R.string.champDesc, "vingt", "sept");
                gagne = awardWin[9];
                break;
            case R.id.l3c:
                id = drawID[10];
                titre = getString(R.string.champ, 3);
                description = getString(R.string.champDesc, "trente", "neuf");
                gagne = awardWin[10];
                break;
            default:
                // Taps on any other view open no dialog.
                return;
        }
        if (trouve) {
            description = getString(idDescription);
            titre = getString(idTitre);
        }

        // The dialog receives the image id, the resolved texts and whether the award is shown as
        // won.
        DetailAwardDialog detailAwardDialog = new DetailAwardDialog(
                this,
                id,
                titre,
                description,
                gagne);
        detailAwardDialog.show();
    }

    @Override
    public void clickPrev(View view) {
        // Delegates to the base class's clickNext handler, then finish() closes this screen.
        super.clickNext(view);
        finish();
    }

    @Override
    public void clickHome(View view) {
        super.clickHome(view);
        finish();
    }

    @Override
    public void clickConnect(View view) {
        int id = view.getId();
        // When helpManager returns true, the tap was consumed as a help request with the aide_001
        // text, and no sign-out question is shown.
        boolean help = helpManager(id, getString(R.string.aide_001));
        if (help) return;
        QuestionDialog questionDialog = new QuestionDialog(this);
        questionDialog.setTitre(getString(R.string.aaa8));
        questionDialog.setQuestion(getString(R.string.aaa9));
        questionDialog.setOkButton(getString(R.string.oui));
        questionDialog.setCancelButton(getString(R.string.non));
        // The answer is known only once the dialog closes, so it is read through getRetour in the
        // dismiss listener.
        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only OK leads to sign-out; any other dismissal leaves the
                // session unchanged.
                if (questionDialog.getRetour() != QuestionDialog.OK) {
                    return;
                }
                setProgressBar(true);
                // On success the stored user is cleared and the activity closes. On failure a
                // Toast appears and the progress bar is hidden, leaving the user signed in on this
                // screen.
                AuthUI.getInstance().signOut(context).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        appData.setUser(null);
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(context, getString(R.string.aaa10), Toast.LENGTH_SHORT).show();
                        setProgressBar(false);
                    }
                });
            }
        });
        questionDialog.show();
    }
}
