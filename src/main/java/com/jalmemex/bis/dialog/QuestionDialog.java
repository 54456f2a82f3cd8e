/*
 * OK/cancel question dialog with no title bar that cannot be closed by touching outside it. Each
 * button sets the result and dismisses the dialog, and the caller reads getRetour afterwards.
 * Button labels are set through setCancelButton and setOkButton.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;

public class QuestionDialog extends Dialog {

	public static final int CANCEL	= 1;
	public static final int OK		= 2;
	
	private int retour;
	
	private TextView titreView, questionView;
	private Button cancelButton, okButton;
	
	public QuestionDialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_question);
		
		setCanceledOnTouchOutside(false);
		
		titreView = findViewById(R.id.titre);
		questionView = findViewById(R.id.blabla);
		cancelButton = findViewById(R.id.cancel);
		okButton = findViewById(R.id.ok);
		
		// Any dismissal other than the OK button, such as the back key, leaves this CANCEL
		// default.
		retour = CANCEL;
		
		//listener
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retour = CANCEL;
				
				dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retour = OK;
				
				dismiss();
			}
		});
	}
	
	public int getRetour() {
		
		return retour;
	}
	
	public void setTitre(String titre) {
		
		titreView.setText(titre);
	}
	
	public void setQuestion(String question) {
		
		questionView.setText(question);
	}
	
	public void setCancelButton(String s) {
		
		setButton(cancelButton, s);
	}

	public void setOkButton(String s) {
		
		setButton(okButton, s);
	}
	
	/**
	 * A null label hides the button with INVISIBLE, so it keeps its place in the layout. Any
	 * non-null string, even an empty one, shows the button with that text; for example
	 * setOkButton(null) leaves only cancel clickable.
	 */
	private void setButton(Button button, String s) {
		
		if (s==null) {

			button.setVisibility(View.INVISIBLE);
		
		} else {
			
			button.setVisibility(View.VISIBLE);
			button.setText(s);
		}
	}
}
