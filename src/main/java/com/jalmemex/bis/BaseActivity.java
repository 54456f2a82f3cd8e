package com.jalmemex.bis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.database.BoosterManager;
import com.jalmemex.bis.database.MatchManager;
import com.jalmemex.bis.database.PariCombine;
import com.jalmemex.bis.database.PariCombineManager;
import com.jalmemex.bis.database.PariSimpleManager;
import com.jalmemex.bis.dialog.Question3Dialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.ConnectDialog;
import com.jalmemex.bis.firebase.ConnectUser;
import com.jalmemex.bis.view.BasView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BaseActivity extends Activity {
    protected static final int NOT_SAVED = 1; //etat initial sauve en memoire valeur NOK
    protected static final int NOT_UPDATED = 2; // etat de valeur NOK (non enregistrable)
    protected static final int UPDATED = 4; //etat valeur sauvegrdable mais non sauve en memoire

    private static final int NOPOINT = -1; // association point virgule
    private static final int POINTOK = 0;//fini avec point precise les decimales
    private static final int POINT_1 = 1; // premiere decimale
    private static final int POINT_2 = 2; // deuxieme decimale

    /**
     * One row per keyboard key in tag order; column 0 is the released background and column 1 the
     * pressed one.
     */
    private static final int[][] ID = {{R.drawable.t0b, R.drawable.t0g},
            {R.drawable.t1b, R.drawable.t1g}, {R.drawable.t2b, R.drawable.t2g}, {R.drawable.t3b, R.drawable.t3g},
            {R.drawable.t4b, R.drawable.t4g}, {R.drawable.t5b, R.drawable.t5g}, {R.drawable.t6b, R.drawable.t6g},
            {R.drawable.t7b, R.drawable.t7g}, {R.drawable.t8b, R.drawable.t8g}, {R.drawable.t9b, R.drawable.t9g},
            {R.drawable.f3b, R.drawable.f3g}, {R.drawable.ptb, R.drawable.ptg}, {R.drawable.f2b, R.drawable.f2g},
            {R.drawable.f1b, R.drawable.f1g}, {R.drawable.f4b, R.drawable.f4g}};
    protected int paramAppli; //type de parametrage de l'application
    protected int origine;
    protected Context context;

    protected AppData appData;
    protected SharedPreferences myData; //le fichier de preference cad le repertoire qui stocke paramAppli
    protected PariCombineManager pariCombineManager; // la classe gerant les paricombine
    protected PariSimpleManager pariSimpleManager; // la classe gerant les parisimple
    protected MatchManager matchManager; // la classe gerant les match
    protected BoosterManager boosterManager;

    protected RelativeLayout mainView; // la vue principale de l'activite
    private ProgressBar progressBar;
    private ImageView iconActivity;
    private TextView titreView;
    protected BasView basView;
    private ImageView imageConnect;
    private ConnectUser connectUser;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private View[] toucheV = new View[15]; // vecteur contenant toutes les toucheV du clavier
    private boolean isAide;
    private int lastId;// derniere vue cliquee en mode aide, pour eviter de montrer plus d'une fois le message aide
    private long timeClick;
    protected int idPariComb; // l'id de la paricombine en cours
    private RelativeLayout layoutDigit; // le Clavier digitale
    private int valeurMax; // la valeur maximale du clavier
    private int etatSaved; // valeur sur le disque
    private int alpha; // valeur du clavier principal
    private int point; // si point est fini
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        myData = getSharedPreferences("data", MODE_PRIVATE);
        // Falls back to AppData.DEFAULT_PARAM when no "flagParam" is stored, and the value is
        // copied into AppData for other classes.
        paramAppli = myData.getInt("flagParam", AppData.DEFAULT_PARAM);
        origine = getIntent().getIntExtra("ORIGINE", 0);
        appData = AppData.getInstance(this);
        AppData.paramAppli = paramAppli;
        mainView = findViewById(R.id.scollView);
        iconActivity = findViewById(R.id.iconActivity);
        titreView = findViewById(R.id.titrePrincipal);
        basView = findViewById(R.id.basView);
        progressBar = findViewById(R.id.progress_circular);
        imageConnect = findViewById(R.id.connectImg);
        mAuth = FirebaseAuth.getInstance();
        connectUser = new ConnectUser(this, new ConnectUserMethod());
        // Keeps the connect icon and the AppData user in step with the Firebase sign-in state.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.i("ttt", "User logged in");
                    imageConnect.setImageResource(R.drawable.connect);
                    connectUser();
                } else {
                    Log.i("ttt", "No User logged in");
                    imageConnect.setImageResource(R.drawable.deconnect);
                    deconnectUser();
                }
                appData.setUser(user);
            }
        };
        lastId = 0;
        isAide = false;
        pariCombineManager = AppData.pariCombineManager;
        pariSimpleManager = AppData.pariSimpleManager;
        matchManager = AppData.matchManager;
        boosterManager = AppData.boosterManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is active only between onStart and onStop, so an activity in the background
        // gets no auth updates.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the icon on return, since auth changes made while stopped were not received.
        manageConnect();
    }


    public void clickConnect(View v) { // connexion ou deconnexion de l'utilisateur firebase
        if (v != null && helpManager(v.getId(), getString(R.string.aide_001))) {
            return;
        }
        if (AppData.isConnect()) {
            QuestionDialog question = new QuestionDialog(this);
            question.setTitre(getString(R.string.cd7));
            question.setQuestion(getString(R.string.cd25));
            question.setOkButton(getString(R.string.oui));
            question.setCancelButton(getString(R.string.non));
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (question.getRetour() == QuestionDialog.OK) { // reponse oui
                        mAuth.signOut();
                    }
                }
            });
            question.show();
        } else {
            ConnectDialog connectDialog = new ConnectDialog(this);
            connectDialog.show();
        }
    }

    protected void connectUser() {

        connectUser.returnSignIn();

    }

    protected void deconnectUser() {
        appData.setUser(null);
    }

    public void clickAide(View v) { // click sur le bon d'aide
        if (isAide) {
            isAide = false;
            lastId = 0;
            basView.setHelped(false);
            Toast.makeText(this, getString(R.string.aide_002_bis), Toast.LENGTH_SHORT).show();
        } else {
            isAide = true;
            // Marks the help button as last tapped.
            lastId = R.id.helpLayout;
            basView.setHelped(true);
            Toast.makeText(this, getString(R.string.aide_002), Toast.LENGTH_LONG).show();
        }
    }

    public void setIcon(int idDrawable) { // definit l'image du haut de la page
        iconActivity.setImageResource(idDrawable);
    }

    public void setTitre(String s) { // définit le libelle de l'activity page
        titreView.setText(s);
    }

    public void setTitre(int id) { // definit le libelle de l'activité avec une chaine reference par un id
        setTitre(getString(id));

    }

    /**
     * In help mode the first tap on a view, or a tap more than 700 ms after the last one, shows
     * its help and returns true so the caller skips the action. A quick second tap on the same
     * view returns false and lets the action run, and lastId is reset so the next tap shows help
     * again.
     */
    public boolean helpManager(int id, String s) { //methode bloque la detection d'un evenement en mode aide
        if (isAide) {
            if (lastId != id || System.currentTimeMillis() - timeClick > AppData.DELAY_DC) {
                lastId = id;
                timeClick = System.currentTimeMillis();
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                lastId = 0;
                return false;
            }
        } else return false;
    }

    public void manageConnect() {
        if (appData != null) {
            imageConnect.setImageResource(AppData.isConnect() ? R.drawable.connect : R.drawable.deconnect);
        }

    }

    public void clickTitrePrincipal(View v) {
    }

    public void clickValide(View v) {
    }

    public void clickHome(View v) {
    }

    public void clickCancel(View v) {
    }

    public void clickPrev(View v) {
    }

    public void clickNext(View v) {
    }

    public void clickDisk(View v) {
        if (v != null && helpManager(v.getId(), getString(R.string.aide_087))) {//si activité support le mode aide
            return;
        }
        // A null view is an internal re-save from the dialog below: it skips the help check and
        // the question and saves directly.
        if (v == null || etatSaved == NOT_SAVED) {
            // The state is set before saveDiskData, and the returned id becomes the current
            // combined bet.
            setSaved(UPDATED);
            idPariComb = saveDiskData();
        } else {
            final Question3Dialog question = new Question3Dialog(this);
            question.setTitre(getString(R.string.diskTitre));
            if (etatSaved == NOT_UPDATED) {
                question.setQuestion(getString(R.string.diskQuestion1));
                question.setButtonModif(true);
            } else {
                question.setQuestion(getString(R.string.diskQuestion2));
                question.setButtonModif(false);
            }
            question.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    switch (question.getRetour()) {
                        // MODIF deletes the stored bet and deliberately falls through to AJOUT to
                        // save it again; AJOUT only saves again.
                        case Question3Dialog.MODIF:
                            supprimePariCombine(idPariComb);
                            // puis enregistre a nouveau
                        case Question3Dialog.AJOUT:
                            clickDisk(null);
                    }
                }
            });

            question.show();
        }
    }

    public void clickTarif(View v) {
        helpManager(v.getId(), getString(R.string.aide_088));//si activité support le mode aide
    }

    /**
     * 3 shows the save button as available and NOT_DISK as not.
     */
    public void affSaveDisk(boolean dispo) { // definie sur l'activité si le bouton sauvegarde est diponible
        if (dispo) basView.setDisk(3);
        else basView.setDisk(BasView.NOT_DISK);

    }

    /**
     * Subclasses override this to save the bet and return its id; the base returns 0.
     */
    public int saveDiskData() { // methode redefinie d'enregistrement du pari
        return 0;
    }

    protected void setSaved(int idImg) {  // reference à la sauvegarde en mémoire ou sur le disque
        etatSaved = idImg;
        basView.setDisk(idImg);
    }

    protected int getSaved() {  // reference à la sauvegarde en mémoire ou sur le disque
        return etatSaved;
    }

    /**
     * The booster is deleted first because its reference is read from the combined bet, which is
     * removed next. Matches and single bets tied to the id are removed even when no combined bet
     * is found.
     */
    protected void supprimePariCombine(int idPariComb) {
        PariCombine pariC = pariCombineManager.getPariCombine(idPariComb);
        if (pariC != null) {
            if ((pariC.getFlag() & PariCombine.MASK_BOOSTER) != 0) { // pari avec booster
                boosterManager.supprimeBooster(pariC.getBooster());
            }
        }
        pariCombineManager.supprimePariCombine(idPariComb);
        matchManager.supprimeMatchPariComb(idPariComb);
        pariSimpleManager.supprimePariSimplePariComb(idPariComb);
    }

    private void initClavier() {
        layoutDigit = findViewById(R.id.layoutDigit);
        toucheV[0] = findViewById(R.id.cl00);
        toucheV[1] = findViewById(R.id.cl01);
        toucheV[2] = findViewById(R.id.cl02);
        toucheV[3] = findViewById(R.id.cl03);
        toucheV[4] = findViewById(R.id.cl04);
        toucheV[5] = findViewById(R.id.cl05);
        toucheV[6] = findViewById(R.id.cl06);
        toucheV[7] = findViewById(R.id.cl07);
        toucheV[8] = findViewById(R.id.cl08);
        toucheV[9] = findViewById(R.id.cl09);
        toucheV[10] = findViewById(R.id.cl10);
        toucheV[11] = findViewById(R.id.cl11);
        toucheV[12] = findViewById(R.id.cl12);
        toucheV[13] = findViewById(R.id.cl13);
        toucheV[14] = findViewById(R.id.cl14);
        for (int i = 0; i < 15; i++) {
            toucheV[i].setTag(i);
            // Returning true consumes every touch so ACTION_UP reaches clickTouche; the keys act
            // on release, not through click listeners.
            toucheV[i].setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clickTouche(v, event.getAction());
                    return true;
                }
            });
        }
    }

    /**
     * Tag is the key index set in initClavier: 0-9 digits, 10 cancel, 11 point, 12 backspace, 13
     * clear, 14 validate. It also selects the ID row, so key order and ID rows must match.
     */
    private void clickTouche(View v, int action) {
        int tag = (int) v.getTag();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                toucheV[tag].setBackground(getResources().getDrawable(ID[tag][1]));
                break;
            case MotionEvent.ACTION_UP:
                toucheV[tag].setBackground(getResources().getDrawable(ID[tag][0]));
                switch (tag) {
                    case 10://annule
                        if (helpManager(v.getId(), getString(R.string.aide_099))) {//si activité support le mode aide
                            return;
                        }
                        abandonneValeur();
                        AppData.vibrate(75);
                        return;
                    case 11://point
                        if (helpManager(v.getId(), getString(R.string.aide_108))) {//si activité support le mode aide
                            return;
                        }
                        // The point can be entered only once.
                        if (point != NOPOINT) return;
                        point = POINTOK;
                        break;
                    case 12://backespace
                        if (helpManager(v.getId(), getString(R.string.aide_106))) {//si activité support le mode aide
                            return;
                        }
                        // Nothing to erase at zero with no point, so no vibration or refresh.
                        if (alpha == 0 && point == NOPOINT) return;
                        // POINTOK only removes the point. A decimal digit is removed with its
                        // decimal count, so POINT_1 goes back to POINTOK and the point stays
                        // shown.
                        switch (point) {
                            case POINTOK:
                                point = NOPOINT;
                                break;
                            case NOPOINT:
                                alpha /= 10;
                                break;
                            default:
                                alpha /= 10;
                                point--;
                                break;
                        }
                        break;
                    case 13:// abandonne
                        if (helpManager(v.getId(), getString(R.string.aide_107))) {//si activité support le mode aide
                            return;
                        }
                        if (alpha == 0 && point == NOPOINT) return;
                        point = NOPOINT;
                        alpha = 0;
                        break;
                    case 14:// valide la valeur
                        if (helpManager(v.getId(), getString(R.string.aide_105))) {//si activité support le mode aide
                            return;
                        }
                        valideValeur();
                        AppData.vibrate(75);
                        return;
                    default://chiffre
                        if (helpManager(v.getId(), getString(R.string.aide_108))) {//si activité support le mode aide
                            return;

                        }
                        // At most two decimals can be typed.
                        if (point == POINT_2) return;
                        int old=alpha;
                        int oldPoint=point;
                        alpha = alpha * 10 + tag;
                        if (point != NOPOINT) {
                            point++;
                        }
                        // The digit is appended first and undone if the result reaches valeurMax,
                        // so valeurMax is an exclusive bound in hundredths. With valeurMax at 0,
                        // every digit is refused.
                        if (getValeur() >= valeurMax){
                            alpha=old;
                            point=oldPoint;
                            return;
                        }
                }
                AppData.vibrate(75);
                changeValeur();
                gereClavier();
                break;
            case MotionEvent.ACTION_CANCEL: //sur le clavier on ne peut sortir
                break;
        }
    }

    /**
     * Called by the cancel key; subclasses override it, the base does nothing.
     */
    protected void abandonneValeur() { // methode redefinie pour gerer la valeur en cas d'aandon
    }

    /**
     * Called after each key that changes the value, before the keys are restyled.
     */
    protected void changeValeur() { // methode de changement de la valeur
    }

    /**
     * Lazily builds the keyboard on first call; other keyboard methods rely on this having run.
     */
    public void affClavierDigital(boolean dispo) { // affiche le clavier digital
        if (layoutDigit == null) initClavier();
        layoutDigit.setVisibility(dispo ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
    }

    /**
     * Called by the validate key; subclasses override it to use the value.
     */
    protected void valideValeur() { // methode pour gerer la valeur avant quel soit mise en place
    }

    private void gereClavier() {
        // With two decimals, digits and point are dimmed and only backspace and clear stay active.
        if (point == POINT_2) {
            toucheV[0].setAlpha(0.3f);
            toucheV[1].setAlpha(0.3f);
            toucheV[2].setAlpha(0.3f);
            toucheV[3].setAlpha(0.3f);
            toucheV[4].setAlpha(0.3f);
            toucheV[5].setAlpha(0.3f);
            toucheV[6].setAlpha(0.3f);
            toucheV[7].setAlpha(0.3f);
            toucheV[8].setAlpha(0.3f);
            toucheV[9].setAlpha(0.3f);
            toucheV[11].setAlpha(0.3f);
            toucheV[12].setAlpha(1f);
            toucheV[13].setAlpha(1f);
        } else {
            toucheV[0].setAlpha(1f);
            toucheV[1].setAlpha(1f);
            toucheV[2].setAlpha(1f);
            toucheV[3].setAlpha(1f);
            toucheV[4].setAlpha(1f);
            toucheV[5].setAlpha(1f);
            toucheV[6].setAlpha(1f);
            toucheV[7].setAlpha(1f);
            toucheV[8].setAlpha(1f);
            toucheV[9].setAlpha(1f);
            toucheV[11].setAlpha(point == NOPOINT ? 1 : 0.3f);
            // Backspace and clear are dimmed when there is nothing to erase.
            toucheV[12].setAlpha(point == NOPOINT && alpha == 0 ? 0.3f : 1f);
            toucheV[13].setAlpha(point == NOPOINT && alpha == 0 ? 0.3f : 1f);
        }
    }

    /**
     * Takes a value in hundredths and picks the shortest form: 1200 gives alpha 12 and NOPOINT,
     * 1250 gives alpha 125 and POINT_1, 1234 gives alpha 1234 and POINT_2. The keys must already
     * exist (affClavierDigital called), since gereClavier uses them.
     */
    public void setValeur(int valeur) {
        if(valeur%100==0){
            alpha = valeur / 100;
            point=NOPOINT;
        }
        else if(valeur%10==0){
            alpha = valeur / 10;
            point=POINT_1;
        }
        else{
            alpha = valeur;
            point=POINT_2;
        }

        gereClavier();
    }

    /**
     * Returns the entered value in hundredths: alpha 12 with NOPOINT or POINTOK gives 1200, alpha
     * 123 with POINT_1 gives 1230, alpha 1234 with POINT_2 gives 1234.
     */
    public int getValeur() {
        int i=alpha;
        switch (point){
            case NOPOINT:
            case POINTOK:
                i*=100;
                break;
            case POINT_1:
                i*=10;
                break;
            case POINT_2:
                break;

        }
        return i;
    }

    public int getPoint() {
        return point;
    }

    public int getAlpha() {
        return alpha;
    }

    protected void setValeurMax(int max) {  // la valeur maximale de la prise en charge du clavier digitale
        valeurMax = max;
    }

    /**
     * Dims the main view while the spinner shows, and restores it after.
     */
    protected void setProgressBar(boolean inProgressBar) {
        if (inProgressBar) {
            mainView.setAlpha(0.3f);
            progressBar.setVisibility(ProgressBar.VISIBLE);
        } else {
            mainView.setAlpha(1f);
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * Both sign-out outcomes refresh the icon from the current connection state.
     */
    private class ConnectUserMethod implements ConnectUser.ConnectUserInterface {
        @Override
        public void signOutSuccess() {
            manageConnect();
        }

        @Override
        public void signOutFailed() {
            manageConnect();
        }
    }
}
