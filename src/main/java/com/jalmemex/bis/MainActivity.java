package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.dialog.BienvenueDialog;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.DataFirebase;
import com.jalmemex.bis.firebase.DataFirebaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * MainActivity - Écran principal de l'application
 *
 * Cette activité constitue l'écran d'accueil de l'application. Elle affiche un menu de navigation avec les options suivantes :
 * - Calcul
 * - Historique
 * - Statistiques (nécessite une connexion)
 * - Boutique
 * - Paramètres
 * - Envoi de mail (nécessite une connexion)
 * - Liste des matchs
 * - Tutoriel
 *
 * Fonctionnalités supplémentaires :
 * - Animation de l'icône représentant la balle de foot
 * - Lecture des paramètres distants (prix, messages, mises à jour) via Firestore
 * - Affichage d'informations importantes et de changements de versions
 * - Accès au compte utilisateur et déconnexion
 */
public class MainActivity extends BaseActivity {
    /**
     * Code identifiant cette activité dans le système de navigation
     */
    public static final int ACTIVITY = 1000;

    /** Indique si les interactions utilisateur sont bloquées */
    private boolean block;
    /** Intent pour la navigation vers les différentes activités */
    private Intent newActivity;
    /** Runnable pour démarrer une nouvelle activité après une animation */
    private Runnable goRunnable;
    /** Origine de la demande de connexion (0=défaut, 1=statistiques, 2=mail) */
    private int origineRetour;
    /** Vue actuellement sélectionnée */
    private View lastView;
    /** Handler pour l'animation de l'icône */
    private Handler myHandler;
    /** Compteur pour l'animation de l'icône */
    private int count;

    /** Référence aux 6 icônes du menu principal */
    private ImageView img1, img2, img3, img4, img5, img6;
    /** Vue temporaire pour stocker la vue d'origine lors de la connexion */
    private View tmpView;
    /** Gestionnaire de données applicatives */
    private AppData appData;
    /**
     * Runnable pour l'animation de l'icône
     * Change l'image de l'icône en fonction du compteur pour créer une animation
     */
    private Runnable animation = new Runnable() {
        @Override
        public void run() {
            long delai = 500;
            // Frames 1, 2 and 3 follow each other every 500 ms, then 4 returns to the resting
            // image. Count 0 changes nothing, which is why onResume starts at 1.
            switch (count) {
                case 4:
                    setIcon(R.drawable.foot);
                    // After a full cycle the resting image stays between 0.5 and 4.5 seconds: 500
                    // ms plus a random part below 4000 ms.
                    delai += (long) (1000 * 4 * Math.random());
                    // Reset to 0 so the increment below resumes the cycle at 1.
                    count = 0;
                    break;
                case 1:
                    setIcon(R.drawable.foot_3);
                    break;
                case 2:
                    setIcon(R.drawable.foot_2);
                    break;
                case 3:
                    setIcon(R.drawable.foot_1);
                    break;
                default:
                    break;
            }
            count++;
            myHandler.postDelayed(this, delai);
        }
    };

    /**
     * Initialise l'activité et prépare l'interface utilisateur
     *
     * Cette méthode :
     * 1. Configure la vue principale
     * 2. Initialise les références aux composants d'interface
     * 3. Charge les paramètres utilisateur et applicatifs
     * 4. Affiche l'écran de bienvenue si nécessaire
     * 5. Prépare les animations et initialise les données
     *
     * @param savedInstanceState État sauvegardé de l'activité (null si première création)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added into mainView from the base layout.
        View rootView = inflater.inflate(R.layout.activity_main,null, false);
        // Dialogs created in the asynchronous callbacks below use this context.
        context = this;
        mainView.addView(rootView);
        setIcon(R.drawable.foot);
        setTitre(R.string.choix0);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        img5 = findViewById(R.id.img5);
        img6 = findViewById(R.id.img6);
        lastView = null;

        basView.setPrev(0);
        basView.setNext(0);
        basView.setParamVisible(true);
        basView.setMailVisible(true);

        appData = AppData.getInstance(this);

        // 0 means no action is waiting for login; 1 is statistics and 2 is mail.
        origineRetour = 0;

        myData = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to AppData.DEFAULT_PARAM when nothing is stored; bit 0x10 controls the welcome
        // dialog shown below.
        paramAppli = myData.getInt("flagParam",AppData.DEFAULT_PARAM);
        AppData.paramAppli = paramAppli;

        newActivity = new Intent();

        if((paramAppli & 0x10) != 0) {
            final BienvenueDialog bienvenueDialog = new BienvenueDialog(this);
            bienvenueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The bit is cleared only when the dialog returns OK with the box checked. It
                    // is then saved at once and mirrored in AppData.
                    if(bienvenueDialog.getRetour() == BienvenueDialog.OK) {
                        if (bienvenueDialog.isChecked()) {
                            paramAppli = paramAppli & ~0x10;
                            SharedPreferences.Editor editor = myData.edit();
                            editor.putInt("flagParam", paramAppli);
                            editor.apply();
                            AppData.paramAppli = paramAppli;
                        }
                    }
                }
            });
            bienvenueDialog.show();

            block =  false;
        }

        goRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(newActivity);
            }
        };
        myHandler = new Handler();

        count = 0;

        init();
    }

    /**
     * Méthode appelée lorsque la connexion de l'utilisateur est réussie
     *
     * Cette méthode redirige l'utilisateur vers la fonctionnalité qu'il avait initialement demandée
     * avant d'être invité à se connecter.
     */
    @Override
    protected void connectUser() {
        super.connectUser();

        // origineRetour replays the action that asked for login. It is reset afterwards so the
        // replay happens only once.
        switch (origineRetour) {
            case 1 :
                clicStatistique(null);
                origineRetour = 0;
                break;
            case 2 :
                // The null view makes clickMail use the view kept in tmpView before the login
                // prompt.
                clickMail(null);
                origineRetour = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Méthode appelée lorsque la déconnexion de l'utilisateur est réussie
     */
    @Override
    protected void deconnectUser() {
        super.deconnectUser();

        // The toast appears only if a login was requested from statistics or mail; the pending
        // request is then dropped.
        if(origineRetour != 0) {
            Toast toast = Toast.makeText(this,
                    getString(R.string.aaa10),
                    Toast.LENGTH_SHORT);
            toast.show();

            origineRetour = 0;
        }
    }

    /**
     * Méthode appelée lorsque l'activité revient au premier plan
     */
    @Override
    public void onResume() {
        super.onResume();

        // Releases the lock that a click took before launching its screen.
        block =  false;

        // Click handlers leave an icon scaled to 1.5 before launching; resetting here restores the
        // menu on return.
        img1.setScaleX(1);
        img2.setScaleX(1);
        img3.setScaleX(1);
        img4.setScaleX(1);
        img5.setScaleX(1);
        img6.setScaleX(1);
        img1.setScaleY(1);
        img2.setScaleY(1);
        img3.setScaleY(1);
        img4.setScaleY(1);
        img5.setScaleY(1);
        img6.setScaleY(1);

        // lastView covers buttons outside the six icons, such as parameters, mail and tutorial,
        // which animate the clicked view itself.
        if(lastView != null) {
            lastView.setScaleX(1);
            lastView.setScaleY(1);
            lastView = null;
        }

        // Starting at 1 shows the first moving frame 200 ms after returning.
        count = 1;
        // Only one chain runs at a time because onPause removes it before the next resume.
        myHandler.postDelayed(animation, 200);
    }

    /**
     * Méthode appelée lorsque l'activité passe en arrière-plan
     */
    @Override
    protected void onPause() {
        // Removing the pending run stops the loop while hidden. Without it each onResume would add
        // another chain and the animation would speed up.
        myHandler.removeCallbacks(animation);
        super.onPause();
    }

    /**
     * Méthode appelée lorsque l'activité est détruite
     *
     * Cette méthode :
     * 1. Libère les ressources en fermant la base de données
     * 2. Sauvegarde les paramètres applicatifs
     */
    @Override
    protected void onDestroy() {
        appData.closeDataBase();

        SharedPreferences.Editor editor = myData.edit();
        // Writes back AppData.paramAppli rather than the local field, so changes made through
        // AppData by other screens are kept.
        editor.putInt("flagParam", AppData.paramAppli);
        editor.apply();

        super.onDestroy();
    }

    /**
     * Initialise l'application en vérifiant les paramètres distants
     *
     * Cette méthode :
     * 1. Récupère les paramètres de version depuis Firebase
     * 2. Met à jour le jeton minimum et les prix
     * 3. Affiche les messages importants si nécessaire
     * 4. Vérifie si une mise à jour est disponible
     */
    private void init() {
        block = true;
        setProgressBar(true);

        // Only the document with the highest "version" for platform "Android_V1" is read. Its
        // values overwrite the prices and the minimum token count for the whole app. Interaction
        // stays blocked until one of the branches below releases it.
        DataFirebaseHelper.getDataFirebaseCollection().whereEqualTo(DataFirebaseHelper.PLATEFORME,"Android_V1")
                .orderBy(DataFirebaseHelper.VERSION, Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot result = task.getResult();
                            if(result != null && !result.isEmpty()) {
                                // With a one-shot get, every returned document is reported as an
                                // added change, so index 0 is the single newest document that the
                                // limit(1) query returns.
                                DocumentChange documentChange = result.getDocumentChanges().get(0);
                                DataFirebase dataFirebase = documentChange.getDocument().toObject(DataFirebase.class);
                                appData.JETON_MIN = dataFirebase.getCadeau();
                                appData.PRIX_2_MATCH = dataFirebase.getM02();
                                // Index 0 of PRIX is not assigned here. Entries 1 to 10 take M01
                                // to M10, and PRIX_2_MATCH repeats M02.
                                appData.PRIX[1] = dataFirebase.getM01();
                                appData.PRIX[2] = dataFirebase.getM02();
                                appData.PRIX[3] = dataFirebase.getM03();
                                appData.PRIX[4] = dataFirebase.getM04();
                                appData.PRIX[5] = dataFirebase.getM05();
                                appData.PRIX[6] = dataFirebase.getM06();
                                appData.PRIX[7] = dataFirebase.getM07();
                                appData.PRIX[8] = dataFirebase.getM08();
                                appData.PRIX[9] = dataFirebase.getM09();
                                appData.PRIX[10] = dataFirebase.getM10();

                                // Bits of flag: 1 shows the remote message and 2 shows the update
                                // notice. For example, 3 shows the message, then the update notice
                                // once the message is dismissed.
                                final int flag = dataFirebase.getFlag();
                                // Flag 4 is matched exactly, so any other value with bit 4 set
                                // falls through to the bit tests below. After this notice the
                                // activity closes and the menu is never unblocked.
                                if(flag == 4) {
                                    final InformationDialog infoDialog = new InformationDialog(context);
                                    infoDialog.setTitre(getString(R.string.ma1));
                                    infoDialog.setInformation(getString(R.string.ma2));
                                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    infoDialog.show();
                                } else if((flag & 1) == 1) {
                                    final String message = dataFirebase.getMessage();

                                    final String oldMessage = myData.getString("message", "");
                                    boolean showMessage = myData.getBoolean("showMessage", true);
                                    // The message reappears while the box has not been ticked, or
                                    // whenever its text differs from the last one stored. For
                                    // example, ticking hides "A" until the server sends "B".
                                    if (showMessage || !oldMessage.equals(message)) {
                                        final BienvenueDialog bienvenueDialog = new BienvenueDialog(context);
                                        bienvenueDialog.setTitre(getString(R.string.informationTitre));

                                        // The two literal characters backslash and n in the stored
                                        // text become real line breaks.
                                        bienvenueDialog.setMessage(message.replace("\\n", System.getProperty("line.separator")));
                                        bienvenueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                SharedPreferences.Editor editor = myData.edit();

                                                editor.putString("message", message);
                                                editor.putBoolean("showMessage", !bienvenueDialog.isChecked());
                                                editor.apply();

                                                // Every branch either chains to infoMiseAJour, whose
                                                // dismissal unblocks, or unblocks directly. A new
                                                // branch must do one of these or the menu stays
                                                // locked.
                                                if ((flag & 2) != 0)
                                                    infoMiseAJour();
                                                else {
                                                    block = false;
                                                    setProgressBar(false);
                                                }
                                            }
                                        });
                                        bienvenueDialog.show();
                                    } else {
                                        if ((flag & 2) != 0)
                                            infoMiseAJour();
                                        else {
                                            block = false;
                                            setProgressBar(false);
                                        }
                                    }
                                } else {
                                    if((flag & 2) != 0)
                                        infoMiseAJour();
                                    else {
                                        block = false;
                                        setProgressBar(false);
                                    }
                                }
                            } else {
                                // No settings document for this platform: shown as a failed read.
                                defaultInit();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        defaultInit();
                    }
                });
    }

    /**
     * Affiche une boîte de dialogue d'information sur la mise à jour
     */
    private void infoMiseAJour() {
        final InformationDialog informationDialog = new InformationDialog(context);
        informationDialog.setTitre(getString(R.string.ma3));
        informationDialog.setInformation(getString(R.string.ma4));
        informationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                block = false;
                setProgressBar(false);
            }
        });
        informationDialog.show();
    }

    /**
     * Affiche un message d'erreur en cas d'échec de chargement des paramètres
     *
     * Cette méthode est appelée lorsque la récupération des paramètres depuis Firebase échoue.
     * Elle informe l'utilisateur puis relance l'initialisation à la fermeture du message.
     */
    private void defaultInit() {
        final InformationDialog informationDialog = new InformationDialog(context);
        informationDialog.setTitre(getString(R.string.cd2));
        informationDialog.setInformation(getString(R.string.ma5));
        informationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the error retries the whole fetch with no retry limit, so the menu
                // stays blocked while the fetch keeps failing.
                init();
            }
        });
        informationDialog.show();
    }

    /**
     * Gère le clic sur le bouton de connexion
     *
     * Redirige l'appel vers la méthode parente si l'interface n'est pas bloquée.
     *
     * @param view Vue cliquée
     */
    @Override
    public void clickConnect(View view) {
        // Ignored while the startup fetch or a screen launch is in progress.
        if (block)
            return;

        super.clickConnect(view);
    }

    /**
     * Gère le clic sur l'option "Calcul"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur la première icône du menu.
     * Elle prépare le lancement de l'écran de calcul.
     *
     * @param view Vue cliquée
     */
    public void clicCalcul(View view) {
        if (block)
            return;

        // Locking before the 200 ms animation keeps a second tap from changing the shared Intent's
        // target or starting two screens.
        block = true;
        newActivity.setClass(getApplicationContext(), ActivityA0.class);
        lastView = view;
        // goRunnable starts newActivity when the enlargement ends, so the target class must be set
        // before this call.
        img1.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

    /**
     * Gère le clic sur l'option "Liste des matchs"
     *
     * Elle prépare le lancement de l'écran de liste des matchs.
     *
     * @param view Vue cliquée
     */
    public void clicListMatch(View view) {
        if (block)
            return;

        block = true;
        newActivity.setClass(getApplicationContext(), ActivityListMatchs.class);
        lastView = view;
        img6.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

    /**
     * Gère le clic sur l'option "Historique"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône d'historique.
     * Elle prépare le lancement de l'écran d'historique.
     *
     * @param view Vue cliquée
     */
    public void clicHistorique(View view) {
        if (block)
            return;

        block = true;
        newActivity.setClass(getApplicationContext(), ActivityB0.class);
        lastView = view;
        img2.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

    /**
     * Gère le clic sur l'option "Statistiques"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône de statistiques.
     * Elle vérifie d'abord si l'utilisateur est connecté. Si non, elle affiche une boîte de dialogue
     * lui demandant de se connecter. Si oui, elle prépare le lancement de l'écran de statistiques.
     *
     * @param view Vue cliquée
     */
    public void clicStatistique(View view) {
        if (block)
            return;

        if(!AppData.isConnect()) {
            final QuestionDialog questionDialog = new QuestionDialog(this);
            questionDialog.setTitre(getString(R.string.noconnect));
            questionDialog.setQuestion(getString(R.string.ma6));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // OK means the user accepted. The origin is stored before clickConnect so
                    // connectUser knows what to resume.
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        origineRetour = 1;
                        clickConnect(null);
                    }
                }
            });
            questionDialog.show();
        } else {
            block = true;
            newActivity.setClass(getApplicationContext(), ActivityC0.class);
            lastView = view;
            img3.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
        }
    }

    /**
     * Gère le clic sur l'option "Boutique"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône de boutique.
     * Elle prépare le lancement de l'écran de boutique.
     *
     * @param view Vue cliquée
     */
    public void clicShop(View view) {
        if (block)
            return;

        block = true;
        newActivity.setClass(getApplicationContext(), ActivityD0.class);
        lastView = view;
        img4.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

    /**
     * Gère le clic sur l'option "Paramètres"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône de paramètres.
     * Elle prépare le lancement de l'écran de configuration de l'application.
     *
     * @param view Vue cliquée
     */
    public void clickParam(View view) {
        if (block)
            return;

        block = true;
        newActivity.setClass(getApplicationContext(), ActivityE0.class);
        lastView = view;
        // Unlike the menu icons, this button animates the view that was clicked; onResume resets
        // it through lastView.
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

    /**
     * Gère le clic sur l'option "Envoyer un mail"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône de mail ou sur l'aide
     * associée à cette fonctionnalité. Elle vérifie d'abord l'aide, puis si l'utilisateur est connecté.
     * Si non, elle affiche une boîte de dialogue lui demandant de se connecter.
     * Si oui, elle prépare le lancement de l'écran d'envoi de message.
     *
     * @param view Vue source (peut être null si déclenché après la connexion)
     */
    public void clickMail(View view) {
        if (block)
            return;

        // A non-null view may be a help tap; helpManager returning true means the click was
        // consumed as help.
        if(view != null) {
            if (helpManager(view.getId(), getString(R.string.aide_112)))
                return;
        } else {
            // A null view means a replay after login, so the view kept in tmpView is used instead.
            view = tmpView;
        }

        if(!AppData.isConnect()) {
            // Kept so the replay after login has a view to animate.
            tmpView = view;
            final QuestionDialog questionDialog = new QuestionDialog(this);
            questionDialog.setTitre(getString(R.string.noconnect));
            questionDialog.setQuestion(getString(R.string.ma7));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(questionDialog.getRetour() == QuestionDialog.OK) {
                        origineRetour = 2;
                        clickConnect(null);
                    }
                }
            });
            questionDialog.show();
        } else {
            block = true;
            newActivity.setClass(getApplicationContext(), ActivityMail.class);
            lastView = view;
            view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
        }
    }

    /**
     * Gère le clic sur l'option "Tutoriel"
     *
     * Cette méthode est appelée lorsque l'utilisateur appuie sur l'icône de tutoriel.
     * Elle prépare le lancement de l'écran de tutoriel.
     *
     * @param view Vue cliquée
     */
    public void clickTuto(View view) {
        if (block)
            return;

        block = true;
        newActivity.setClass(getApplicationContext(), ActivityTuto.class);
        lastView = view;
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).withEndAction(goRunnable);
    }

}
