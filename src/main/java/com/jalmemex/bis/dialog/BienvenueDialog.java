/*
 * Welcome dialog with no title bar that shows a title and message set by the caller, plus a
 * checkbox. The caller shows it, then reads getRetour and isChecked once it is dismissed. Only the
 * OK button copies the checkbox state and sets the result to OK. Any other way of closing leaves
 * the result at its starting CANCEL and isChecked false.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalmemex.bis.R;

public class BienvenueDialog extends Dialog {

	/**
	 * CANCEL is private, so callers can only compare the result against OK.
	 */
	private static final int CANCEL = 1;
	public static final int OK = 2;
	
	private boolean isChecked;
	private int retour;
	private TextView titreView;
	private TextView messageView;
	private CheckBox checkBox;
	
	public BienvenueDialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bienvenue);
		
		Button buttonOK = findViewById(R.id.ok);
		checkBox = findViewById(R.id.checkBox);
		
		titreView = findViewById(R.id.titre);
		messageView = findViewById(R.id.message);
		
		retour = CANCEL;
		
		//listener
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChecked = checkBox.isChecked();
				retour = OK;
				
				dismiss();
			}
		});
	}
	
	public int getRetour() {
		return retour;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setTitre(String titre) {
		
		titreView.setText(titre);
	}
	
	public void setMessage(String message) {
		
		messageView.setText(message);
	}
}
