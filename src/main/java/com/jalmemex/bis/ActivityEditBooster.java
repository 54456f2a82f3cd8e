/*
 * Lets the user edit a Booster's minimum cote and its nine boost values, read from and written
 * back to the private "data" preferences. onCreate binds nine value/label view pairs and builds
 * two SaisieVal dialogs. Their dismiss listeners copy confirmed values into the in-memory booster
 * and the views. Nothing is saved until clickOk writes the booster and returns result 2;
 * clickAbandon finishes without saving.
 */
package com.jalmemex.bis;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalmemex.bis.dialog.SaisieVal;
import com.jalmemex.bis.object.Booster;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;

public class ActivityEditBooster extends Activity {
	
	private Booster booster;
	/**
	 * Slot i (0..8) shows booster level i+1 and is labelled with number i+2, matching layout ids
	 * b2..b10 and t2..t10.
	 */
	private AfficheurView[] boostV = new AfficheurView[9];
	private TextView[] textV = new TextView[9];
    private CoteView coteMinV;
    private SaisieVal saisieCote;
    private SaisieVal saisieBoost;
    
    private SharedPreferences myData;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_edit_booster);
        coteMinV = findViewById(R.id.cote);
        boostV [0] = findViewById(R.id.b2);
        textV [0] = findViewById(R.id.t2);
        boostV [1] = findViewById(R.id.b3);
        textV [1] = findViewById(R.id.t3);
        boostV [2] = findViewById(R.id.b4);
        textV [2] = findViewById(R.id.t4);
        boostV [3] = findViewById(R.id.b5);
        textV [3] = findViewById(R.id.t5);
        boostV [4] = findViewById(R.id.b6);
        textV [4] = findViewById(R.id.t6);
        boostV [5] = findViewById(R.id.b7);
        textV [5] = findViewById(R.id.t7);
        boostV [6] = findViewById(R.id.b8);
        textV [6] = findViewById(R.id.t8);
        boostV [7] = findViewById(R.id.b9);
        textV [7] = findViewById(R.id.t9);
        boostV [8] = findViewById(R.id.b10);
        textV [8] = findViewById(R.id.t10);
        booster = new Booster();
        myData = getSharedPreferences("data", MODE_PRIVATE);
        booster.load(myData);
        coteMinV.setCote(booster.getCoteMin());
        for(int i = 0 ; i < 9 ; i++) {
        	boostV[i].setVal(booster.getBoost(i+1));
        	// The tag stores the booster level i+1, and click subtracts 1 from it to get the
        	// dialog row; tapping b5 (slot 3) gives tag 4 and opens row 3.
        	boostV[i].setTag(i+1);
        	textV[i].setText(getString(R.string.saisieBonusN, i+2));
        	textV[i].setTag(i+1);
        }
        
        // Crée la saisie de cote minimum
        saisieCote = new SaisieVal(this);
        saisieCote.setMaxVal(100000);
        saisieCote.setValeur(booster.getCoteMin());
        saisieCote.setTitle(getString(R.string.aeb1));
        saisieCote.setSubTitle(getString(R.string.aeb2));
        
        // Crée la saisie des bonus
        saisieBoost = new SaisieVal(this);
        saisieBoost.setMaxVal(100000);
        saisieBoost.setTitle(getString(R.string.aeb3));
        
        saisieCote.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A return of 1 means the entry was validated. On cancel the dialog is reset to
				// the stored cote so that reopening it shows the saved value, not the abandoned
				// input.
				if (saisieCote.getRetour() == 1) {
					// OK validé
					int cote = saisieCote.getValeur();
					booster.setCoteMin(cote);
					coteMinV.setCote(cote);
				} else {
					// Annulé
					saisieCote.setValeur(booster.getCoteMin());
				}
			}
        });
        
        saisieBoost.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	@Override
        	public void onDismiss(DialogInterface dialog) {
        		if (saisieBoost.getRetour() == 1) {
        			// All nine entries are read back by index, relying on click having added
        			// exactly nine elements in level order.
        			for(int i = 0 ; i < 9 ; i++) {
        				int val = saisieBoost.getValeur(i);
        				booster.setBoost(i+1, val);
        				boostV[i].setVal(val);
        			}
        		}
        	}
        });
	}
    
    @SuppressWarnings("UnusedParameters")
    public void click(View v) {
    	// Clearing first keeps the dialog at nine rows filled with the current booster values
    	// instead of adding rows on every tap.
    	saisieBoost.clearData();
    	for(int i = 0 ; i < 9 ; i++) {
    		saisieBoost.ajouteElement(getString(R.string.saisieBonus),getString(R.string.saisieBonusN,i+2),booster.getBoost(i+1));
    	}
    	// The cast needs an Integer tag, so this handler only works for the boostV and textV views
    	// tagged in onCreate.
    	saisieBoost.setPosition((Integer) v.getTag()-1);
    	saisieBoost.show();
    }
    
    @SuppressWarnings("UnusedParameters")
    public void clickCote(View v) {
    	saisieCote.show();
    }
    
    @SuppressWarnings("UnusedParameters")
    public void clickAbandon(View v) {
    	finish();
    }
    
    @SuppressWarnings("UnusedParameters")
    public void clickOk(View v) {
    	// This is the only place the edited booster is persisted; setResult(2) tells the caller
    	// that values changed.
    	booster.save(myData);
        setResult(2);
    	finish();
    }
}
