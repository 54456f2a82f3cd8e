/*
 * Edits the app's settings bitmask and booster settings, both stored in the private "data"
 * preferences. onCreate reads flagParam and two copies of the booster, sets the switches from the
 * bits, and dims the gain-limit and booster controls when their option is off. The booster editor
 * opens only while its switch is on, and its result reloads newBooster from preferences. OK
 * rebuilds flagParam from the switches, saves it with newBooster and publishes it to
 * AppData.paramAppli; Abandon writes oldBooster back, undoing edits the editor saved.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.object.Booster;
import com.jalmemex.bis.view.AfficheurView;

public class ActivityE0 extends Activity {

    private Switch newPari;
    private Switch choixDetail;
    private Switch gainLimiteSwitch;
    private AfficheurView limiteView;
    private Switch boosterSwitch;
    private TextView boosterButton;
    private Switch bienvenue;
    private Switch vibration;
    private Switch diagDate;

    private SharedPreferences myData;
    /**
     * Bits: 1 newPari, 2 choixDetail, 4 gainLimiteSwitch, 8 boosterSwitch, 0x10 bienvenue, plus
     * the vibrate and date-dialog masks from AppData.
     */
    private int flagParam;

    /**
     * Copy as loaded on entry, written back by clickAbandon to restore the saved booster.
     */
    private Booster oldBooster;
    /**
     * Working copy, reloaded after the editor returns and saved by clickOk.
     */
    private Booster newBooster;


    // ****************************************************************************************
    // Initialisation
    // ****************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_e0);

        newPari = findViewById(R.id.paramNewPari);
        choixDetail = findViewById(R.id.choixPariDetaille);

        gainLimiteSwitch = findViewById(R.id.gainLimite);
        limiteView = findViewById(R.id.valeurGain);
        boosterSwitch = findViewById(R.id.booster);
        boosterButton = findViewById(R.id.saisieBooster);
        bienvenue = findViewById(R.id.bienvenue);
        vibration = findViewById(R.id.vibrate);
        diagDate = findViewById(R.id.diagDate);

        // Lecture des données
        myData = getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key falls back to AppData.DEFAULT_PARAM.
        flagParam = myData.getInt("flagParam", AppData.DEFAULT_PARAM);
        newBooster = new Booster();
        oldBooster = new Booster();
        newBooster.load(myData);
        oldBooster.load(myData);


        // Initialisations des switch
        newPari.setChecked((flagParam & 1) == 1);
        choixDetail.setChecked((flagParam & 2) == 2);
        bienvenue.setChecked((flagParam & 0x10) != 0);
        vibration.setChecked((flagParam & AppData.MASK_PARAM_VIBRATE) != 0);
        diagDate.setChecked((flagParam & AppData.MASK_PARAM_DATE_DIAL) != 0);

        // Initialisation des résultats maximaux et des boosters
        if ((flagParam & 4) != 0) {
            gainLimiteSwitch.setChecked(true);
            limiteView.setAlpha(1);
        }
        else {
            gainLimiteSwitch.setChecked(false);
            limiteView.setAlpha(0.4f);
        }
        if ((flagParam & 8) != 0) {
            boosterSwitch.setChecked(true);
            boosterButton.setAlpha(1);
        }
        else {
            boosterSwitch.setChecked(false);
            boosterButton.setAlpha(0.4f);
        }

        // Gestion du switch des résultats maximaux
        gainLimiteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener only keeps the alpha in step with the switch; the flag is computed
                // in clickOk, so toggling alone saves nothing.
                if(isChecked){
                    gainLimiteSwitch.setChecked(true);
                    limiteView.setAlpha(1);
                }
                else {
                    gainLimiteSwitch.setChecked(false);
                    limiteView.setAlpha(0.4f);
                }
            }

        });

        // Gestion du switch des boosters
        boosterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    boosterSwitch.setChecked(true);
                    boosterButton.setAlpha(1);
                }
                else {
                    boosterSwitch.setChecked(false);
                    boosterButton.setAlpha(0.4f);
                }
            }

        });

    }

    // ****************************************************************************************
    // Retour de l'activité de saisie des boosters
    // ****************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 reloads the booster, whatever the request code; any other result
        // keeps the current copy.
        if (resultCode == 2) {
            newBooster.load(myData);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    // ****************************************************************************************
    // Gestion des divers clicks
    // ****************************************************************************************

    // Abandon
    public void clickAbandon(View v) {
        // Restoring oldBooster undoes values the booster editor may already have written to
        // preferences. flagParam is not written, so switch changes are dropped.
        oldBooster.save(myData);
        finish();
    }

    // Ok
    public void clickOk(View v) {

        // Elaboration du préférence
        SharedPreferences.Editor editor = myData.edit();
        // The mask is rebuilt from zero, so bits not tied to a switch are cleared. Example: only
        // newPari and boosterSwitch checked give 1 | 8 = 9.
        flagParam = 0;
        flagParam |= (newPari.isChecked()) ? 1 : 0;
        flagParam |= (choixDetail.isChecked()) ? 2 :  0;
        flagParam |= (gainLimiteSwitch.isChecked()) ? 4 :  0;
        flagParam |= (boosterSwitch.isChecked()) ? 8 :  0;
        flagParam |= (bienvenue.isChecked()) ? 16 :  0;
        flagParam |= (vibration.isChecked()) ? AppData.MASK_PARAM_VIBRATE :  0;
        flagParam |= (diagDate.isChecked()) ? AppData.MASK_PARAM_DATE_DIAL : 0;
        editor.putInt("flagParam", flagParam);
        // apply writes in the background; AppData.paramAppli is also set so the running app sees
        // the new value at once.
        editor.apply();

        newBooster.save(myData);

        AppData.paramAppli = flagParam;
        finish();
    }

    public void clickValeurGain(View v) {
    }

    public void clickSaisieBooster(View v) {
        // The editor opens only while the booster option is on; request code 1 is not checked on
        // return.
        if (boosterSwitch.isChecked()) {
            Intent intent = new Intent(getApplicationContext(), ActivityEditBooster.class);
            startActivityForResult(intent, 1);
        }
    }


}
