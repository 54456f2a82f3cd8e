/*
 * Message dialog with no title bar; the caller fills the title and body text, and the OK button
 * only dismisses it, with no result recorded.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;

public class InformationDialog extends Dialog {

	private TextView titreView;
	private TextView informationView;
	
	public InformationDialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_information);
		
		titreView = findViewById(R.id.titre);
		informationView = findViewById(R.id.blabla);
		Button buttonOK = findViewById(R.id.ok);
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitre(String string) {
		
		titreView.setText(string);
		
	}

	public void setInformation(String string) {

		informationView.setText(string);
		
	}
}
