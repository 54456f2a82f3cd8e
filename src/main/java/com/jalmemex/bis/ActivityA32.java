/*
 * Shows the computed outcome of a combined bet over several matches, lets the user change each
 * match's predicted result and the stake, and charges the user's token balance before moving on to
 * ActivityA33. Bets, stake, odds and ListPariObjet are read from static AppData on creation and
 * written back in onPause. The outcome is held both as listResultat, one code per match for
 * AdapterResultat, and as resultat, the same codes packed three bits per match for computeGain.
 * Payment reads the Firestore user record, updates counters and award bits, and proceeds once
 * every award dialog is dismissed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterResultat;
import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.UserData;
import com.jalmemex.bis.firebase.UserHelper;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ActivityA32 extends BaseActivity {
    /**
     * Used both as the request code for ActivityD0 and, shifted left by one, as the origin code
     * passed in the ORIGINE extra to the next or previous screen.
     */
    public static final int ACTIVITY = 1032;
    /**
     * Forfait bits OR-ed into the user's flag by match count: 3 or 4 matches set 2, 5 or 6 set 4,
     * 7 or 8 set 8, 9 or 10 set 16; FORFAIT_MASK keeps the low five bits when comparing tiers.
     */
    private static final int FORFAIT_2 = 2;
    private static final int FORFAIT_3 = 4;
    private static final int FORFAIT_4 = 8;
    private static final int FORFAIT_5 = 16;
    private static final int FORFAIT_MASK = 0x1f;

    /**
     * Award bits for the champion awards, kept above the 32, 64 and 128 bits used for the 10, 20
     * and 30 bet milestones so that all award bits stay distinct.
     */
    private static final int CHAMPION_NBPARI10 = 256;
    private static final int CHAMPION_NBPARI20 = 512;
    private static final int CHAMPION_NBPARI30 = 1024;

     /*
    Contrôles
     */
    private AdapterResultat adapterResultat;
    private AfficheurView miseView;
    private AfficheurView gainView;
    private PariInfoView pariInfoView;
    private ImageView nextButton;
    private ImageView prevButton;
    // Layout
    private LinearLayout affPariLayout;

    private RelativeLayout layoutTitreA;

    private RelativeLayout layoutGain;
    // Booléens


    private boolean affPari;
    /**
     * True while the digital keypad edits the stake; every click handler returns early, and
     * checkbox handlers undo their toggle, until finClickMise clears it.
     */
    private boolean block;

    /**
     * nbPari is the number of matches and indexes AppData PRIX for the price; currentPari is the
     * bet shown in the detail panel and stays within 0 and listPari.size() - 1.
     */
    private int nbPari;
    private int currentPari;
    private int mise;
    /**
     * Stake saved when the keypad opens so abandonneValeur can restore it.
     */
    private int oldMise;
    private int cote;
    // Origine lancement activité

    private int origine;

    private int origineRetour;
    /**
     * Full-height params show the bet detail panel; the zero-height params hide it while keeping
     * only the bottom margin, so toggling needs no visibility change.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);

    private List<PariObject> listPari = new ArrayList<>();
    /**
     * One entry per match: the low three bits hold 1, 2 or 4 for the selected result, and bit
     * value 8 is set when that match's PariObject reports is1N2.
     */
    private List<Integer> listResultat = new ArrayList<>();
    private ListPariObjet listPariObjet;
    /**
     * Packs the selected results three bits per match, match i at bits 3i to 3i+2; with at most 10
     * matches, 30 bits are used, which fits in an int.
     */
    private int resultat;
    /**
     * Token balance read from or created in the user record during payment, then reduced by the
     * price.
     */
    private int jet;

    /**
     * Set when clickNext starts a login, so connectUser or deconnectUser knows to resume or abort
     * the payment.
     */
    private boolean connectOrigine=false;
    /**
     * Once true, clickNext skips the Firestore check and goes straight to suite().
     */
    private boolean isPay;
    /**
     * Counts award dialogs still on screen; suite() only leaves this screen when it is back to
     * zero.
     */
    private int retourOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into mainView, which belongs to BaseActivity, so the findViewById
        // calls below find its views only after this step.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.activity_a32, null, false);
            mainView.addView(view);
        }
        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix13);

        context=this;
        // Récupération des vues


        TextView nbPariText = findViewById(R.id.nbPari);
        CheckBox affPariCheck = findViewById(R.id.affPari);
        layoutTitreA = findViewById(R.id.layoutPari);
        layoutGain = findViewById(R.id.layoutGain);
        affPariLayout = findViewById(R.id.l2);
        pariInfoView = findViewById(R.id.info);
        nextButton = findViewById(R.id.suivant);
        prevButton = findViewById(R.id.precedent);
        CoteView coteView = findViewById(R.id.cote);
        miseView = findViewById(R.id.mise);
        gainView = findViewById(R.id.gain);
        ListView listView = findViewById(R.id.listResultat);

        origineRetour = 0;

        setProgressBar(false);

        affSaveDisk(true);

        // dim_5 in pixels becomes the margin on all sides of the visible layout and the bottom
        // margin of the hidden one.
        int marge = (int) (getResources().getDimension(R.dimen.dim_5));
        layoutVisible.leftMargin = marge;
        layoutVisible.rightMargin = marge;
        layoutVisible.bottomMargin = marge;
        layoutVisible.topMargin = marge;

        layoutInvisible.bottomMargin = marge;

        // listPari is the same list object held by AppData.listMatchs, so changes made to it
        // elsewhere are seen here.
        listPari = AppData.listMatchs;
        nbPari = listPari.size();
        mise = AppData.mise;
        oldMise = mise;
        affPari = AppData.affPari;
        cote = AppData.cote;
        coteView.setCote(cote);
        listPariObjet = AppData.listPariObjet;
        isPay=AppData.paye;
        basView.setPaye(isPay);
        setSaved(AppData.etatSVG);
        idPariComb = AppData.idPariCompose;


        // Initialisation
        origine = getIntent().getIntExtra("ORIGINE", 0);
        // The stake is displayed, and the price shown by basView is PRIX indexed by the match
        // count, so nbPari must stay within that array.
        miseView.setVal(mise);
        nbPariText.setText(getString(R.string.nbPari,nbPari));
        basView.setJeton(appData.PRIX[nbPari]);
        affPariCheck.setChecked(affPari);
        retourOK=0;

        // Affichage du détail des paris
        currentPari = 0;
        // The detail panel starts on the first bet, so the previous arrow is dimmed; listPari must
        // then hold at least one bet.
        if (affPari) {
            affPariLayout.setLayoutParams(layoutVisible);
            pariInfoView.setPari(listPari.get(currentPari));
            prevButton.setAlpha(0.4f);
        } else affPariLayout.setLayoutParams(layoutInvisible);



        // Computes everything on listPariObjet before the top result and top gain are read from it
        // just below.
        listPariObjet.computeAll();
        resultat = listPariObjet.getResultatTop();
        int resultatTop = resultat;
        // Unpacks the top result three bits at a time, lowest bits first. Example: resultatTop
        // 0b010001 with two matches gives 1 for match 0, then after the shift 2 for match 1, each
        // OR-ed with 8 if that match is1N2.
        for (int i = 0; i < nbPari; i++) {
            int result = (resultatTop & 7);
            if (listPari.get(i).is1N2()) result |= 8;
            listResultat.add(result);
            resultatTop = resultatTop >> 3;
        }
        // The gain is the stake times the top gain factor, truncated by the int cast: a stake of
        // 10 and a factor of 3.75 show 37.
        gainView.setVal((int) (mise * listPariObjet.getGainTop()));

        adapterResultat = new AdapterResultat(this, listResultat);
        listView.setAdapter(adapterResultat);

        affPariCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {

                // The click has already toggled the box, so while the keypad is open or help mode
                // takes the click, the toggle is reversed before returning.
                if (block) {
                    compoundButton.setChecked(!check);
                    return;
                }

                if (helpManager(compoundButton.getId(), getString(R.string.aide_074))) {
                    compoundButton.setChecked(!check);
                    return;
                }

                affPari = check;
                if (affPari) {
                    affPariLayout.setLayoutParams(layoutVisible);
                    // Showing the panel again refreshes the current bet and dims whichever arrow
                    // sits at an end of the list.
                    pariInfoView.setPari(listPari.get(currentPari));
                    prevButton.setAlpha(currentPari == 0 ? 0.4f : 1f);
                    nextButton.setAlpha(currentPari == listPari.size() - 1 ? 0.4f : 1f);
                } else affPariLayout.setLayoutParams(layoutInvisible);
            }
        });

    }

    /**
     * Restores the top result from listPariObjet after manual changes. Entries are replaced with
     * set, relying on onCreate having already added one entry per match; the gain is recomputed
     * from the packed value.
     */
    public void clickMaxResult(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_113))) return;
        resultat = listPariObjet.getResultatTop();
        int resultatTop = resultat;
        for (int i = 0; i < nbPari; i++) {
            int result = (resultatTop & 7);
            if (listPari.get(i).is1N2()) result |= 8;
            listResultat.set(i, result);
            resultatTop = resultatTop >> 3;
        }
        gainView.setVal((int) (mise * listPariObjet.computeGain(resultat)));
        adapterResultat.notifyDataSetChanged();
    }

    /**
     * In help mode only the help text is shown; otherwise the keypad opens through the private
     * clickMise.
     */
    public void clickMise(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_014))) return;
        clickMise();
    }

    // Retour suite à l'appel de l'activité D

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from ActivityD0 with this request code retries payment, whatever the result
        // code, so a balance still too low shows the shortage dialog again.
        if (requestCode == ACTIVITY) {
            clickNext(null);
        }
    }

    @Override
    protected void connectUser() {
        super.connectUser();
        // Resumes the payment that clickNext paused to ask for a login; the flag is cleared so
        // later logins do not start a payment.
        if (connectOrigine) {
            clickNext(null);
            connectOrigine=false;
        }
    }

    @Override
    protected void deconnectUser() {
        super.deconnectUser();
        // A login started from clickNext did not succeed, so the spinner from clickNext is hidden
        // and a toast is shown.
        if (connectOrigine) {
            setProgressBar(false);
            Toast.makeText(this,getString(R.string.toast3),Toast.LENGTH_SHORT).show();
            connectOrigine=false;
        }
    }

    @Override
    protected void onPause() {
        // Writes the screen state back to AppData so the neighbouring activities and a recreated
        // instance read current values; bets are saved only when bit 0 of origine is clear.
        AppData.affPari = affPari;
        AppData.mise = mise;
        AppData.cote = cote;
        if ((origine & 1) == 0) AppData.savePari3(myData);
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;
        super.onPause();
    }

    @Override
    public void clickPrev(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_006))) return;
        // The upper bits of origine hold the calling screen's code. When this screen was reached
        // from ActivityB0, a dialog asks where to go: OK returns to ActivityA31, any other
        // dismissal, including back, goes to ActivityB0.
        if ((origine >> 1) == ActivityB0.ACTIVITY) {
            final QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.aaa1));
            question.setQuestion(getString(R.string.aaa2));
            question.setCancelButton(getString(R.string.aaa3));
            question.setOkButton(getString(R.string.aaa4));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (question.getRetour() == QuestionDialog.OK) prevActivity();
                    else {
                        Intent intent = new Intent(getApplicationContext(), ActivityB0.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            question.show();
        } else
            prevActivity();
    }

    // Activité précédente = A31
    private void prevActivity() {
        // The ORIGINE extra carries this screen's code in the upper bits and keeps bit 0 of the
        // incoming origine unchanged.
        Intent intent = new Intent(getApplicationContext(), ActivityA31.class);
        intent.putExtra("ORIGINE", ACTIVITY << 1 | (origine & 1));
        startActivity(intent);
        finish();
    }

    @Override
    public void clickHome(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_007))) return;
        // Only closes this activity; nothing is saved here beyond what onPause does.
        finish();
    }

    @Override
    public void clickTarif(View view) {
        if (block) return;
        if (helpManager(view.getId(), getString(R.string.aide_088))) return;

        // Passing null skips the help check in clickNext, so the tariff button always starts
        // payment.
        clickNext(null);
    }

    @Override
    public void clickNext(View view) {
        if (block) return;
        // view is null when called from code (login, return from ActivityD0, tariff), and the help
        // check is then skipped.
        if (view!=null && helpManager(view.getId(), getString(R.string.aide_081))) return;
        // A zero stake stops here with an information dialog, before any network call.
        if (mise == 0) {
            InformationDialog dialog = new InformationDialog(this);
            dialog.setTitre(getString(R.string.information));
            dialog.setInformation(getString(R.string.aaa5));
            dialog.show();
            return;
        }

        if (isPay) {
            suite();
            return;
        }

        // The spinner stays on until a dialog is dismissed, the request fails, or payment
        // finishes.
        setProgressBar(true);

        // When not logged in, OK starts a login and sets connectOrigine so connectUser retries
        // this method; any other answer just hides the spinner.
        if (! AppData.isConnect()) {
            final QuestionDialog questionDialog = new QuestionDialog(this);
            questionDialog.setTitre(getString(R.string.noconnect));
            questionDialog.setQuestion(getString(R.string.aaa6));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        connectOrigine = true;
                        clickConnect(null);
                    }
                    else setProgressBar(false);
                }
            });
            questionDialog.show();
            return;
        }

        // Reads the user's Firestore document; the listeners are attached to the returned Task and
        // run when it completes, so everything below happens after this method has returned.
        UserHelper.getUser(appData.getUser().getUid())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(ActivityA32.this,  getString(R.string.aaa7),Toast.LENGTH_SHORT).show();
                        setProgressBar(false);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // toObject returns null when the document does not exist, which is taken
                        // as a new user.
                        UserData userData = documentSnapshot.toObject(UserData.class);
                        int award;
                        int cptNbPari;
                        // Nouvel utilisateur ?
                        int flag;
                        if (userData == null) {

                            FirebaseUser     user    = appData.getUser();
                            String           uid   = user.getUid();
                            String           mail = user.getEmail();
                            // Création de l'utilisateur
                            UserHelper.createUser(uid, mail,appData.JETON_MIN);
                            // A new user starts with JETON_MIN tokens and zero awards, flags and
                            // bet count; the same price check below then applies.
                            jet=appData.JETON_MIN;
                            userData = new UserData();
                            userData.setUid(uid);
                            userData.setMail(mail);
                            award=0;
                            flag=0;
                            cptNbPari=0;
                        }
                        // Lecture de la DB
                        else {
                            jet = userData.getJet();
                            award = userData.getAward();
                            flag = userData.getFlag();
                            cptNbPari = userData.getMainCpt();
                        }

                        // Payment only when the balance covers the price for this match count.
                        // Example: a balance of 5 and a price of 3 leave 2 and mark the bet as
                        // paid.
                        if (jet>=appData.PRIX[nbPari]) {
                            jet-=appData.PRIX[nbPari];
                            isPay = true;
                            basView.setPaye(true);

                            // Mise à jour des infos
                            cptNbPari++;
                            int oldFlag=flag;
                            // Each match count from 3 to 10 sets one forfait bit and its own
                            // UserData mask; other counts change no bit.
                            switch (nbPari) {
                                case 3: flag|=FORFAIT_2|UserData.MASK_3_MATCHS;break;
                                case 4: flag|=FORFAIT_2|UserData.MASK_4_MATCHS;break;
                                case 5: flag|=FORFAIT_3|UserData.MASK_5_MATCHS;break;
                                case 6: flag|=FORFAIT_3|UserData.MASK_6_MATCHS;break;
                                case 7: flag|=FORFAIT_4|UserData.MASK_7_MATCHS;break;
                                case 8: flag|=FORFAIT_4|UserData.MASK_8_MATCHS;break;
                                case 9: flag|=FORFAIT_5|UserData.MASK_9_MATCHS;break;
                                case 10: flag|=FORFAIT_5|UserData.MASK_10_MATCHS;break;
                            }

                            // Award Forfait
                            int f=flag & FORFAIT_MASK;
                            // The forfait award is granted only when this bet set a forfait bit
                            // not set before, and the forfait bits are OR-ed into award.
                            if ( (oldFlag & FORFAIT_MASK) !=f) {
                                String detail="";
                                int picture;

                                switch (nbPari) {
                                    case 3:detail=getString(R.string.cocDesc,"trois",2); picture = R.drawable.c2; break;
                                    case 4:detail=getString(R.string.cocDesc,"quatre",2); picture = R.drawable.c2; break;
                                    case 5:detail=getString(R.string.cocDesc,"cinq",3); picture = R.drawable.c3; break;
                                    case 6:detail=getString(R.string.cocDesc,"six",3); picture = R.drawable.c3; break;
                                    case 7:detail=getString(R.string.cocDesc,"sept",4); picture = R.drawable.c4;break;
                                    case 8:detail=getString(R.string.cocDesc,"huit",4); picture = R.drawable.c4;break;
                                    case 9:detail=getString(R.string.cocDesc,"neuf",5); picture = R.drawable.c5;break;
                                    case 10:detail=getString(R.string.cocDesc,"dix",5); picture = R.drawable.c5;break;
                                    default: picture = 0;
                                }

                                // Raising retourOK before showing the dialog keeps suite() below
                                // from leaving the screen; each dismiss lowers it and calls
                                // suite() again, so the last dialog closed triggers the move.
                                retourOK++;
                                award|=f;

                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        picture, R.string.coc,
                                        detail,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Award : 10 paris
                           if (cptNbPari==10) {
                                // Milestones use equality, so each is granted only on the bet that
                                // brings the counter exactly to 10, 20 or 30.
                                retourOK++;
                                award |= 32;
                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        R.drawable.nov1, R.string.coc,
                                        R.string.nov1,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Award : 20 paris
                            if (cptNbPari==20) {
                                retourOK++;
                                award |= 64;

                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        R.drawable.nov2, R.string.coc,
                                        R.string.nov2,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Award : 30 paris
                            if (cptNbPari==30) {
                                retourOK++;
                                award |= 128;

                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        R.drawable.nov3, R.string.coc,
                                        R.string.nov3,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Award champion : 10 paris et 5 types de paris
                            if (cptNbPari>=10 && countTypePari(flag)>=5 &&
                                    (award & CHAMPION_NBPARI10)==0){
                                // Champion awards use at-least tests on the counter and on
                                // countTypePari, and the award bit check keeps each from being
                                // granted twice when the thresholds are reached on a later bet.
                                retourOK++;
                                award |= CHAMPION_NBPARI10;
                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        R.drawable.champ1, R.string.coc,
                                        R.string.cha1,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Award champion : 20 paris et 7 types de paris
                            if (cptNbPari>=20 && countTypePari(flag)>=7 &&
                                   (award & CHAMPION_NBPARI20)==0){
                                retourOK++;
                                award |= CHAMPION_NBPARI20;
                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                        R.drawable.champ2, R.string.coc,
                                        R.string.cha2,
                                        true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }


                            // Award champion : 30 paris et 9 types de paris
                            if (cptNbPari>=30 && countTypePari(flag)>=9 &&
                                    (award & CHAMPION_NBPARI30)==0){
                                retourOK++;
                                award |= CHAMPION_NBPARI30;
                                final DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context,
                                    R.drawable.champ3, R.string.coc,
                                    R.string.cha3,
                                    true
                                );
                                detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        retourOK--;
                                        suite();
                                    }
                                });
                                detailAwardDialog.show();
                            }

                            // Met à jour la DB
                            userData.setAward(award);
                            // The updated balance, awards, flags and counter are written in one
                            // update, even while award dialogs are still open.
                            userData.setJet(jet);
                            userData.setFlag(flag);
                            userData.setMainCpt(cptNbPari);
                            UserHelper.update(userData);

                            // Without award dialogs retourOK is zero and this moves to ActivityA33
                            // at once; with dialogs pending it does nothing and the last dismiss
                            // moves on.
                            suite();
                            setProgressBar(false);
                            return;
                        }


                        // Insufficient balance: the message is chosen for 0, 1 or more tokens and
                        // the price is appended; OK opens ActivityD0 for a result so
                        // onActivityResult can retry.
                        final QuestionDialog questionDialog = new QuestionDialog(context);
                        questionDialog.setTitre(getString(R.string.insuffisant));
                        String text;
                        switch (jet) {
                            case 0: text=getString(R.string.jeton0);break;
                            case 1: text=getString(R.string.jeton1);break;
                            default: text=getString(R.string.jeton2,jet);
                        }

                        questionDialog.setQuestion(text+getString(R.string.jetons,appData.PRIX[nbPari]));
                        questionDialog.setOkButton(getString(R.string.oui));
                        questionDialog.setCancelButton(getString(R.string.non));
                        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setProgressBar(false);
                                if (questionDialog.getRetour() == QuestionDialog.OK) {
                                    Intent intent = new Intent(getApplicationContext(), ActivityD0.class);
                                    startActivityForResult(intent, ACTIVITY);
                                }
                            }
                        });
                        questionDialog.show();

                    }
                });



         }

    // Passe à l'activité A33 lorsqu'aucune boîte de dialogue n'est en attente

    private void suite() {
        // Marks the bet paid in AppData and passes this screen's code with bit 0 of origine kept,
        // like prevActivity.
        if (retourOK==0) {
            Intent intent = new Intent(getApplicationContext(), ActivityA33.class);
            AppData.paye = true;
            intent.putExtra("ORIGINE", ACTIVITY << 1 | (origine & 1));
            startActivity(intent);
            finish();
        }
    }

    // Sauvegarde les données en mémoire
    @Override
    public int saveDiskData() {
        // Saves through the no-argument savePari3 and returns its result to the caller in
        // BaseActivity, after setting codeActivite and affPari in AppData.
        AppData.codeActivite = 2;
        AppData.affPari = affPari;
        return AppData.savePari3();
    }

    // Pari précédent ou suivant
    public void clickChangePari(View view) {
        // The help text depends on which arrow was pressed. The index is clamped at both ends, so
        // an arrow at an end of the list only refreshes the panel.
        if (block) return;
        int ret;
        int id = view.getId();
        ret = (id == R.id.precedent) ? R.string.aide_075 : R.string.aide_076;

        if (helpManager(id, getString(ret))) return;

        switch (id) {
            case R.id.precedent:
                if (currentPari > 0) currentPari--;
                break;
            case R.id.suivant:
                if (currentPari < listPari.size() - 1) currentPari++;
                break;
        }
        prevButton.setAlpha(currentPari == 0 ? 0.4f : 1f);
        nextButton.setAlpha(currentPari == listPari.size() - 1 ? 0.4f : 1f);
        pariInfoView.setPari(listPari.get(currentPari));
    }

    // Modification du pari
    public void clickCheckBox(View view) {

        // While the keypad is open the click has already toggled the box, so it is reversed before
        // returning.
        if (block) {
            CheckBox checkBox = (CheckBox) view;
            checkBox.setChecked(!checkBox.isChecked());
            return;
        }

        CheckBox check = (CheckBox) view;
        // Position du pari modifié
        int pos = (Integer) view.getTag();
        // Keeps the is1N2 bit value 8 so only the result bits are replaced.
        int temp = listResultat.get(pos) & 8; // conserve le bit 4

        String phrase = "";
        switch (view.getId()) {
            case R.id.domicile:
                phrase = getString(R.string.aide_082, getString(R.string.aide_082_1), pos + 1);
                break;
            case R.id.matchnul:
                phrase = getString(R.string.aide_082, getString(R.string.aide_082_2), pos + 1);
                break;
            case R.id.visiteur:
                phrase = getString(R.string.aide_082, getString(R.string.aide_082_3), pos + 1);
                break;
        }

        if (helpManager(view.getId(), phrase)) {
            check.setChecked(!check.isChecked());
            return;
        }

        // Home, draw and away set 1, 2 or 4 in the entry; the three results of a match are
        // exclusive.
        int resultatTemp = 0;
        switch (view.getId()) {
            case R.id.domicile:
                listResultat.set(pos, temp | 1);
                resultatTemp = 1;
                break;
            case R.id.matchnul:
                listResultat.set(pos, temp | 2);
                resultatTemp = 2;
                break;
            case R.id.visiteur:
                listResultat.set(pos, temp | 4);
                resultatTemp = 4;
                break;
        }
        resultat = (resultat & ~(7 << (pos * 3))) | (resultatTemp << (pos * 3));

        // recalcule le codage du résupltat
        resultat = 0;
        // Rebuilds the packed result from every entry, masking off bit value 8 and placing match i
        // at bits 3i. Example: entries 9 and 2 give 1 | (2 << 3) = 17.
        for (int i = 0; i < listResultat.size(); i++) {
            resultat = resultat | (((listResultat.get(i)) & 7) << (i * 3));
        }
        gainView.setVal((int) (mise * listPariObjet.computeGain(resultat)));
        adapterResultat.notifyDataSetChanged();
    }

    // Information
    public void clickInfo(View view) {
        // Maps the tapped view to its help text; an id not listed passes an empty string to
        // helpManager.
        if (block) return;
        int id = view.getId();
        String info = "";
        switch (id) {
            case R.id.tv1:
                info = getString(R.string.aide_083, nbPari);
                break;
            case R.id.info:
                info = getString(R.string.aide_080);
                break;
            case R.id.t1:
            case R.id.layout2:
                info = getString(R.string.aide_049);
                break;
            case R.id.layoutInfo:
                info = getString(R.string.aide_073);
                break;
            case R.id.cote:
            case R.id.coteText:
                info = getString(R.string.aide_078);
                break;
            case R.id.miseText:
                info = getString(R.string.aide_014);
                break;

        }
        helpManager(id, info);
    }

    // Modification de la mise
    private void clickMise() {
        // Opens the keypad on the current stake with a ceiling of 1000000, dims the other sections
        // and hides the detail panel; the stake before editing goes to oldMise for cancellation.
        if (block) return;
        affPariLayout.setLayoutParams(layoutInvisible);
        layoutGain.setAlpha(0.3f);
        layoutTitreA.setAlpha(0.3f);
        basView.setAlpha(0.3f);
        affClavierDigital(true);
        setValeur(mise);
        setValeurMax(1000000);
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));
        block = true;
        oldMise = mise;

    }

    /**
     * Undoes clickMise: two-decimal display of the stake, normal colours, keypad hidden, detail
     * panel restored from affPari, and input unblocked.
     */
    private void finClickMise() {
        miseView.setPoint(2);
        miseView.setVal(mise);
        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2));
        affClavierDigital(false);
        layoutGain.setAlpha(1f);
        layoutTitreA.setAlpha(1f);
        basView.setAlpha(1f);
        affPariLayout.setLayoutParams(affPari ? layoutVisible : layoutInvisible);
        block = false;
    }

    @Override
    protected void abandonneValeur() {
        // Cancelling restores the stake from before editing and recomputes the gain from it before
        // closing the keypad.
        mise = oldMise;
        gainView.setVal((int) (mise * listPariObjet.computeGain(resultat)));
        finClickMise();
    }

    @Override
    protected void valideValeur() {
        // The change check compares with AppData.mise, so it must run before AppData.mise takes
        // the new stake below, or no change would ever be seen.
        verifChangement();
        finClickMise();
        AppData.mise=mise;
    }

    @Override
    protected void changeValeur() {
        // Called on each keypad entry: the display follows the keypad text and the gain follows
        // the typed stake live.
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        mise = getValeur();
        gainView.setVal((int) (mise * listPariObjet.computeGain(resultat)));
    }

    // By pass l'appel au Help si on utilise le clavier digital
    @Override
    public void clickAide(View view) {
        // While the keypad is open, taps on help and save are ignored.
        if (!block) super.clickAide(view);
    }

    // By pass l'appel au Diskette si on utilise le clavier digital
    @Override
    public void clickDisk(View view) {
        if (!block) super.clickDisk(view);
    }

    private void verifChangement() {
        // A screen never saved stays NOT_SAVED; otherwise a stake differing from the one in
        // AppData marks it NOT_UPDATED.
        if (getSaved() == NOT_SAVED) return;
        if (mise != AppData.mise) {
            setSaved(NOT_UPDATED);
        }
    }

    /**
     * Counts set bits of flag within mask 0x1fe1, which keeps bits 0 and 5 to 12 and so ignores
     * forfait bits 1 to 4. Example: flag 0x61 keeps bits 0, 5 and 6 and returns 3; flag 0 returns
     * 0.
     */
    private int countTypePari(int flag) {
        // Seuls les bits 0 et 5 à 12 sont pris en compte
        int mask=0x1fe1;
        int cpt=0;
        flag&=mask;
        while (flag!=0) {
            // Tests the low bit and shifts right; the masked value is non-negative, so the loop
            // ends after at most 13 shifts.
            if (flag%2!=0) cpt++;
            flag=flag>>1;
        }
        return cpt;
    }

}
