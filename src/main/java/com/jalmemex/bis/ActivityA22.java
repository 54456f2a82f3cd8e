/*
 * Shows a combined bet on two matches and lets the user pick match outcomes, set a stake and see
 * the resulting gain before paying for the next screen. onCreate builds a ListPariObjet from
 * AppData.matchA, AppData.matchB and the AppData.choix2 scenario, takes its top outcome mask as
 * the starting selection, and compute() turns mask and stake into the displayed gain. While the
 * stake keypad is open, the shared `block` flag makes every other handler ignore or undo its
 * input. clickNext charges tokens through the Firestore user document, grants awards shown in
 * dialogs, and moves on to ActivityA23 once every award dialog is closed. onPause and saveDiskData
 * copy the screen state back into AppData.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.DetailAwardDialog;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.UserData;
import com.jalmemex.bis.firebase.UserHelper;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;
import com.jalmemex.bis.view.ResultatView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

public class ActivityA22 extends BaseActivity {

    public static final int ACTIVITY = 1022;

    /**
     * Shown bet-details layout; layoutInvisible below hides the same layout by giving it a height
     * of 0 instead of changing its visibility.
     */
    private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    private CheckBox titreView;
    private LinearLayout affPariLayout;
    private RelativeLayout layoutTitreA;
    private RelativeLayout layoutGain;
    private AfficheurView miseView;
    private AfficheurView gainView;
    private ResultatView resultat1View;
    private ResultatView resultat2View;
    /**
     * Token balance read from the user document during clickNext, then reduced by PRIX_2_MATCH
     * before being written back.
     */
    private int jet;
    private boolean affPari;
    /**
     * True while the stake keypad is open (set in clickMise, cleared in finClickMise); handlers
     * then return early or revert checkbox changes.
     */
    private boolean block;
    private int mise;
    /**
     * Stake before the keypad opened, restored by abandonneValeur when the entry is cancelled.
     */
    private int oldMise;
    private boolean isPay;
    ListPariObjet listPariObjet;
    /**
     * Six-bit outcome mask: bits 1, 2, 4 are home win, draw and away win for the first match, and
     * bits 8, 16, 32 are the same for the second, e.g. 1|32 = 33 means first home win and second
     * away win.
     */
    private int resultat;
    /**
     * Number of award dialogs still open; suite() does nothing until it is back to 0, so the next
     * screen waits for the last dialog.
     */
    private int retourOK;
    /**
     * Set when the user agreed to connect from clickNext, so connectUser or deconnectUser knows to
     * resume or abort that payment.
     */
    private boolean connectOrigine = false;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.activity_a22, null, false);
        // The inflated screen is added into the inherited mainView container.
        mainView.addView(myView);

        context = this;

        setIcon(R.drawable.calculatrice);
        setTitre(R.string.choix12);

        // Restores the save state and combined-bet id kept in AppData while this screen was away.
        setSaved(AppData.etatSVG);
        idPariComb = AppData.idPariCompose;

        titreView = findViewById(R.id.titre);
        PariInfoView pari1View = findViewById(R.id.infoPari1);
        PariInfoView pari2View = findViewById(R.id.infoPari2);
        CoteView coteView = findViewById(R.id.cote);
        affPariLayout = findViewById(R.id.layoutPari);
        layoutTitreA = findViewById(R.id.layoutTitreA);
        layoutGain = findViewById(R.id.layoutGain);
        miseView = findViewById(R.id.mise);
        gainView = findViewById(R.id.gain);
        resultat1View = findViewById(R.id.resultat1);
        resultat2View = findViewById(R.id.resultat2);

        affPari = AppData.affPari;
        mise = AppData.mise2;

        miseView.setVal(mise);
        // AppData.paye is set by suite(), so a bet already paid for is not charged again when this
        // screen is reopened.
        isPay = AppData.paye;
        basView.setPaye(isPay);
        basView.setJeton(appData.PRIX[2]);
        coteView.setCote(AppData.cote);

        titreView.setChecked(affPari);
        if (affPari) {
            affPariLayout.setLayoutParams(layoutVisible);
        }
        else {
            affPariLayout.setLayoutParams(layoutInvisible);
        }

        // No award dialog is open yet; suite() relies on this starting at 0.
        retourOK = 0;

        titreView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // While the keypad is open the toggle is reverted to the stored value, so the
                // panel never changes under the keypad.
                if (block) {
                    titreView.setChecked(affPari);
                    return;
                }

                // When helpManager takes the click, the toggle is undone and the panel stays as it
                // was.
                if (helpManager(buttonView.getId(), getString(R.string.aide_074))) {
                    buttonView.setChecked(!isChecked);
                    return;
                }

                affPari = isChecked;

                if (affPari) {
                    affPariLayout.setLayoutParams(layoutVisible);
                }
                else {
                    affPariLayout.setLayoutParams(layoutInvisible);
                }
            }
        });

        pari1View.setPari(AppData.matchA);
        pari2View.setPari(AppData.matchB);

        resultat1View.set1N2(AppData.matchA.is1N2());
        resultat2View.set1N2(AppData.matchB.is1N2());

        listPariObjet = new ListPariObjet();
        listPariObjet.setNbPari( 2);

        listPariObjet.setPariBase( 0, AppData.matchA);
        listPariObjet.setPariBase( 1, AppData.matchB);

        // choix2 picks which resumed bets are added and which title is shown; codes may be OR-ed
        // with TYPE_REMBOURSE. A value outside 0 to 7 adds no resumed bet and keeps the layout's
        // title.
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
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 7);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 13);
                titreView.setText(R.string.titre_b3);
                break;

            case 3:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 7);
                titreView.setText(R.string.titre_b4);
                break;

            case 4:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 13);
                titreView.setText(R.string.titre_b5);
                break;

            case 5:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 3);
                titreView.setText(R.string.titre_b6);
                break;

            case 6:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 12);
                titreView.setText(R.string.titre_b7);
                break;
            case 7:
                listPariObjet.addPariResume(5);
                listPariObjet.addPariResume(ListPariObjet.TYPE_REMBOURSE | 15);
                titreView.setText(R.string.titre_b8);
                break;
        }

        // computeAll must run before getResultatTop and computeGain read from the list.
        listPariObjet.computeAll();

        // Starts with the list's top outcome mask, e.g. 9 (1|8) ticks home win on both matches.
        resultat = listPariObjet.getResultatTop();

        // The tags 1 and 2 tell clickCheckBox which match a ticked box belongs to and which help
        // text to use.
        resultat1View.setTag(1);
        resultat2View.setTag(2);

        // Bits 1, 2 and 4 go to the first match's view, bits 8, 16 and 32 to the second; upDate()
        // then redraws each view.
        if ((resultat & 1) == 1) {
            resultat1View.setDomicileGagnant(true);
        }
        if ((resultat & 2) == 2) {
            resultat1View.setMatchNul(true);
        }
        if ((resultat & 4) == 4) {
            resultat1View.setVisiteurGagnant(true);
        }
        resultat1View.upDate();

        if ((resultat & 8) == 8) {
            resultat2View.setDomicileGagnant(true);
        }
        if ((resultat & 16) == 16) {
            resultat2View.setMatchNul(true);
        }
        if ((resultat & 32) == 32) {
            resultat2View.setVisiteurGagnant(true);
        }
        resultat2View.upDate();


        // Shows the gain for the initial mask and stake before any user input.
        compute();

        miseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpManager(view.getId(), getString(R.string.aide_014))) return;
                clickMise();
            }
        });

        // The keypad is closed at start, so all handlers are active.
        block = false;

        manageConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ACTIVITY is only used as a request code when ActivityD0 is opened because tokens were
        // too few; on any return, payment is tried again with a null view so the help check is
        // skipped.
        switch ( requestCode ) {
            case ACTIVITY:
                clickNext(null);
                break;
            default:
                // For any other request, result code 2 is passed on to this activity's caller and
                // the screen closes.
                if ( resultCode == 2 ) {
                    setResult(2);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void connectUser() {
        super.connectUser();

        // Resumes the payment interrupted by the connection prompt in clickNext, then clears the
        // flag so a later connection does not trigger it again.
        if ( connectOrigine ) {
            clickNext(null);
            connectOrigine = false;
        }
    }

    @Override
    protected void deconnectUser() {
        super.deconnectUser();

        // A connection attempt started from clickNext did not succeed: the progress bar shown
        // there is hidden and a toast is shown.
        if (connectOrigine) {
            setProgressBar(false);
            Toast.makeText(this, getString(R.string.toast3), Toast.LENGTH_SHORT).show();
            connectOrigine = false;
        }
    }

    @Override
    protected void onPause() {

        AppData.affPari = affPari;
        AppData.mise2 = mise;

        // Bit 0 of origine gates whether the bet is saved through savePari2(myData) when the
        // screen is left.
        if (( origine & 1 ) == 0 ) AppData.savePari2(myData);
        AppData.etatSVG = getSaved();
        AppData.idPariCompose = idPariComb;

        super.onPause();
    }

    public void clickCheckBox(View view) {

        if (block) {
            CheckBox box = (CheckBox) view;
            box.setChecked(!box.isChecked());
            return;
        }

        int id = view.getId();
        // Tag is 1 or 2 as set in onCreate and selects the first or second match.
        int tag = (int) view.getTag();
        String aide = getString((tag == 1) ? R.string.aide_042_1 : R.string.aide_042_2);
        // The box id picks the help template (home, draw, away) that wraps the match name.
        switch (id) {
            case R.id.domicile:
                aide = getString(R.string.aide_045, aide);
                break;
            case R.id.matchnul:
                aide = getString(R.string.aide_046, aide);
                break;
            case R.id.visiteur:
                aide = getString(R.string.aide_047, aide);
                break;
        }
        if (helpManager(id, aide)) {
            CheckBox box = (CheckBox) view;
            box.setChecked(!box.isChecked());
            return;
        }

        if (tag == 1) {
            resultat1View.changeCheckBox(view);
        }
        else {
            resultat2View.changeCheckBox(view);
        }
        // The mask is rebuilt from both views after the change, e.g. draw on the first match and
        // away win on the second gives 2|32 = 34.
        resultat = 0;
        resultat |= resultat1View.isDomicileGagnant() ? 1 : 0;
        resultat |= resultat1View.isMatchNul() ? 2 : 0;
        resultat |= resultat1View.isVisiteurGagnant() ? 4 : 0;
        resultat |= resultat2View.isDomicileGagnant() ? 8 : 0;
        resultat |= resultat2View.isMatchNul() ? 16 : 0;
        resultat |= resultat2View.isVisiteurGagnant() ? 32 : 0;
        compute();
    }

    private void compute() {
        // computeGain returns a multiplier for the mask; a result of zero or less shows a gain of
        // 0.
        double gainPari = listPariObjet.computeGain( resultat);
        Log.i("ttt", "gain resultat : " + gainPari);
        if ( gainPari <= 0.0 ) gainPari = 0.0;
        // The product is truncated, e.g. a stake of 100 with a multiplier of 2.35 shows 235.
        gainView.setVal((int)(mise * gainPari));
    }

    public void clickTitre(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_048))) return;
    }

    public void clickDetailPari(View view) {

        if (block) return;

        int id = view.getId();
        String titre = getString((id == R.id.infoPari1) ? R.string.aide_042_1 : R.string.aide_042_2);

        if (helpManager(view.getId(), getString(R.string.aide_042, titre))) return;
    }

    public void clickMise (View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_014))) return;

        clickMise();
    }

    public void clickGain(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_049))) return;
    }

    public void clickCote(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_019))) return;
    }

    public void clickInfoResultat(View view) {

        if (block) return;

        int id = view.getId();
        String titre = "";

        switch (id) {
            case R.id.resultat1Text:
                titre = getString(R.string.aide_051, getString(R.string.aide_042_1));
                break;

            case R.id.resultat2Text:
                titre = getString(R.string.aide_051, getString(R.string.aide_042_2));
                break;

            case R.id.tv1:
                titre = getString(R.string.aide_050);
                break;
        }

        if (helpManager(view.getId(), titre)) return;
    }

    @Override
    public void clickAide(View view) {
        if (!block) super.clickAide(view);
    }

    @Override
    public void clickDisk(View view) {
        if (!block) super.clickDisk(view);
    }

    @Override
    public void clickPrev(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_006))) return;

        // The upper bits of origine hold the calling screen's ACTIVITY code; only when it is
        // ActivityB0 is the user asked whether to go back and change the bet.
        if ((origine>>1) == ActivityB0.ACTIVITY) {
            QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.question1));
            question.setQuestion(getString(R.string.q3));
            question.setCancelButton(getString(R.string.r1));
            question.setOkButton(getString(R.string.r2));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // OK returns to ActivityB0, any other choice returns to ActivityA21; this
                    // screen finishes in both cases, once the dialog is closed.
                    if (question.getRetour() == QuestionDialog.OK) {
                        activitePrecedente(true);
                    }
                    else {
                        activitePrecedente(false);
                    }
                    finish();
                }
            });

            question.show();
        }
        else {
            activitePrecedente(false);
            finish();
        }

    }

    private void activitePrecedente( boolean modif) {

        Intent intent;

        if (modif) {
            intent = new Intent(getApplicationContext(), ActivityB0.class);
        }
        else {
            intent = new Intent(getApplicationContext(), ActivityA21.class);
        }

        // Encodes this screen as caller for the next one: 1022 << 1 = 2044, plus bit 0 kept from
        // origine, e.g. 2045 when that bit is set.
        intent.putExtra("ORIGINE", ACTIVITY << 1 | ( origine & 1 ));
        startActivity(intent);
    }

    @Override
    public void clickHome(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_007))) return;

        finish();
    }

    @Override
    public void clickTarif(View view) {

        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_088))) return;

        // A null view makes clickNext skip its own help check, so only the tariff help text is
        // used.
        clickNext(null);
    }

    @Override
    public void clickNext(View view) {

        if (block) return;

        // Only user clicks are checked by helpManager; internal retries pass null and go straight
        // to payment.
        if ((view != null) && (helpManager(view.getId(), getString(R.string.aide_024)))) return;

        // A stake of 0 cannot proceed: an information dialog is shown and nothing is charged.
        if (mise == 0) {
            InformationDialog dialog = new InformationDialog(this);
            dialog.setTitre(getString(R.string.information));
            dialog.setInformation(getString(R.string.text5));
            dialog.show();
            return;
        }

        // Already paid: no token charge and no award checks, go straight on.
        if (isPay) {
            suite();
            return;
        }

        setProgressBar(true);

        // Offline: the progress bar stays until the user declines, or until connectUser or
        // deconnectUser handles the attempt through connectOrigine.
        if ( !AppData.isConnect() ) {
            final QuestionDialog questionDialog = new QuestionDialog(this);
            questionDialog.setTitre(getString(R.string.noconnect));
            questionDialog.setQuestion(getString(R.string.text6));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        connectOrigine = true;
                        clickConnect(null );
                    }
                    else {
                        setProgressBar(false);
                    }
                }
            });

            questionDialog.show();

            return;
        }

        // Reads the user document for the signed-in uid; on failure only a toast is shown and the
        // progress bar hidden, with no charge.
        UserHelper.getUser(appData.getUser().getUid()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(ActivityA22.this, getString(R.string.toast2), Toast.LENGTH_SHORT).show();
                setProgressBar(false);
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                int award, mainCpt, flag;

                UserData userData = documentSnapshot.toObject(UserData.class);
                // No stored document: a user is created with JETON_MIN tokens and all counters
                // start at 0 locally.
                if (userData == null) {
                    FirebaseUser user = appData.getUser();
                    UserHelper.createUser(user.getUid(), user.getEmail(), appData.JETON_MIN);
                    jet = appData.JETON_MIN;
                    userData = new UserData();
                    userData.setUid(user.getUid());
                    userData.setMail(user.getEmail());

                    award = 0;
                    mainCpt = 0;
                    flag = 0;
                }
                else {
                    jet =  userData.getJet();
                    award = userData.getAward();
                    mainCpt = userData.getMainCpt();
                    flag = userData.getFlag();
                }

                // Too few tokens: nothing is charged or written; the user may open ActivityD0,
                // whose return calls clickNext again through onActivityResult.
                if (jet < appData.PRIX_2_MATCH) {
                    final QuestionDialog questionDialog = new QuestionDialog(context);
                    questionDialog.setTitre(getString(R.string.text7));
                    questionDialog.setQuestion(getString(R.string.text8));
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

                    return;
                }
                jet -= appData.PRIX_2_MATCH;

                isPay = true;
                basView.setPaye(true);

                // Counted before the checks below, so the tenth paid bet is the one that reaches
                // 10.
                mainCpt ++;

                String desc = getString(R.string.cocDesc, getString(R.string.deux), 1);
                // Award only when this bet type is new in the low five flag bits
                int oldFlag = flag;
                flag |= UserData.MASK_2_MATCHS;
                if ((oldFlag & UserData.MASK_COCARDE) != (flag & UserData.MASK_COCARDE)) {
                    retourOK ++;
                    // Only the newly set low bits are added to award, next to the bits already
                    // there.
                    award |= flag & UserData.MASK_COCARDE;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.c1, R.string.coc, desc, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }
                // The 10, 20 and 30 milestones use ==, so each fires only on the bet that reaches
                // that exact count; they set bits 32, 64 and 128.
                if (mainCpt == 10) {
                    retourOK ++;
                    award |= 32;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.nov1, R.string.coc, R.string.nov1, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }
                if (mainCpt == 20) {
                    retourOK ++;
                    award |= 64;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.nov2, R.string.coc, R.string.nov2, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }
                if (mainCpt == 30) {
                    retourOK ++;
                    award |= 128;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.nov3, R.string.coc, R.string.nov3, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }

                // The three champion awards need both a minimum count of paid bets and of distinct
                // bet types in flag, and are granted once only since their bits 256, 512 and 1024
                // are checked first.
                if ((mainCpt >= 10) && (countTypePari(flag) >= 5 ) && ((award & 256) == 0) ) {
                    retourOK ++;
                    award |= 256;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.champ1, R.string.coc, R.string.cha1, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }
                if ((mainCpt >= 20) && (countTypePari(flag) >= 7 ) && ((award & 512) == 0) ) {
                    retourOK ++;
                    award |= 512;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.champ2, R.string.coc, R.string.cha2, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }
                if ((mainCpt >= 30) && (countTypePari(flag) >= 9 ) && ((award & 1024) == 0) ) {
                    retourOK ++;
                    award |= 1024;
                    DetailAwardDialog detailAwardDialog = new DetailAwardDialog(context, R.drawable.champ3, R.string.coc, R.string.cha3, true);
                    detailAwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            retourOK --;
                            suite();
                        }
                    });
                    detailAwardDialog.show();
                }

                // All changes go into one update of the user document, after the dialogs are
                // opened but before moving on.
                userData.setAward(award);
                userData.setJet(jet);
                userData.setFlag(flag);
                userData.setMainCpt(mainCpt);
                UserHelper.update(userData);

                // Moves on at once when no award dialog was opened; otherwise retourOK is above 0
                // and the last dialog's dismissal does it.
                suite();
                setProgressBar(false);
            }
        });
    }

    /**
     * Counts the set bits of flag within MASK_MATCHS, e.g. masked bits 1011 in binary give 3.
     */
    private int countTypePari( int flag ) {
        int count = 0;
        int type = flag & UserData.MASK_MATCHS;
        while ( type != 0 ) {
            if ((type % 2) != 0) count ++;
            type >>= 1;
        }
        return count;
    }

    private void suite() {
        // Any award dialog still open blocks the move; each dismissal calls this again after
        // lowering the count.
        if (retourOK != 0) return;
        // Records the payment in AppData so this screen will not charge again, then opens
        // ActivityA23 with this screen's origin code and closes.
        AppData.paye = true;
        Intent intent = new Intent(getApplicationContext(), ActivityA23.class);
        intent.putExtra("ORIGINE", ACTIVITY << 1 | ( origine & 1));
        startActivity(intent);
        finish();
    }

    private void clickMise() {

        // Hides the bet details and dims the other areas while the keypad is in use.
        affPariLayout.setLayoutParams(layoutInvisible);
        layoutGain.setAlpha(0.3F);
        layoutTitreA.setAlpha(0.3F);
        basView.setAlpha(0.3F);

        affClavierDigital(true);
        // The keypad starts from the current stake and caps entry at 1000000.
        setValeur(mise);
        setValeurMax(1000000);
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        miseView.setBackgroundColor(getResources().getColor(R.color.vif));

        block = true;

        // Kept so a cancelled entry can restore the stake.
        oldMise = mise;
    }

    private void finClickMise() {

        // Restores the stake display with 2 as point value and the value of mise, which the keypad
        // callbacks may have changed.
        miseView.setPoint(2);
        miseView.setVal(mise);

        affClavierDigital(false);

        layoutGain.setAlpha(1);
        layoutTitreA.setAlpha(1);
        basView.setAlpha(1);
        // The details panel is shown again only if the user had it shown before the keypad opened.
        if (affPari) {
            affPariLayout.setLayoutParams(layoutVisible);
        }
        else {
            affPariLayout.setLayoutParams(layoutInvisible);
        }

        miseView.setBackgroundColor(getResources().getColor(R.color.colorFondSpecial2) );

        block = false;

        // Recomputes the gain for the final stake, whether it was kept or restored.
        compute();
    }

    @Override
    protected void abandonneValeur () {

        // Cancel: the stake goes back to its value from before the keypad opened.
        mise = oldMise;

        finClickMise();
    }

    @Override
    protected void valideValeur() {

        // Must run before AppData.mise2 is updated, since it compares the new stake with the value
        // still stored there.
        verifChangement();
        finClickMise();
        AppData.mise2 = mise;
    }

    @Override
    protected void changeValeur() {
        // Called on each keypad change: the display and the gain follow the typed value at once.
        miseView.setPoint(getPoint());
        miseView.setVal(getAlpha());
        mise = getValeur();
        compute();
    }

    @Override
    public void clickTitrePrincipal( View view) {
        if (block) return;

        if (helpManager(view.getId(), getString(R.string.aide_023))) return;
    }

    @Override
    public int saveDiskData()  {
        // Marks this screen as the saved activity and stores the current stake before saving;
        // savePari2's result is returned.
        AppData.codeActivite = 2;

        AppData.mise2 = mise;

        return AppData.savePari2();
    }

    private void verifChangement() {
        // A bet never saved keeps that state; a saved bet whose stake changed is marked
        // NOT_UPDATED.
        if (getSaved() == NOT_SAVED) return;

        if (mise != AppData.mise2) {
            setSaved(NOT_UPDATED);
        }
    }
}
