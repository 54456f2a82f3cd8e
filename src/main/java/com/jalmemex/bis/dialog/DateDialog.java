/*
 * Dialog with no title bar, with clickable OK and cancel layouts and a checkbox; after dismissal
 * the caller reads getRetour and isChecked. Only the OK layout copies the checkbox state and sets
 * the result to OK. The cancel layout, like any other dismissal, leaves the result at CANCEL and
 * isChecked false.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalmemex.bis.R;

public class DateDialog extends Dialog {

	private static final int CANCEL = 1;
	public static final int OK = 2;
	
	private boolean isChecked;
	private int retour;
	private CheckBox checkBox;

	public DateDialog(Context context) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date);
		
		LinearLayout linearLayoutOK = findViewById(R.id.ok);
		LinearLayout linearLayoutCancel = findViewById(R.id.cancel);
		checkBox = findViewById(R.id.checkbox);
		
		retour = CANCEL;
		
		// listener
		
		linearLayoutOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChecked = checkBox.isChecked();
				retour = OK;
				
				dismiss();
			}
		});
		
		linearLayoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does not touch retour, so it keeps the CANCEL value set in the constructor.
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
}
