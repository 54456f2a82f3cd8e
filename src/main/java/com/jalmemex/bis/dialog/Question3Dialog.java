/*
 * Three-way question dialog with no title bar. Each button sets the result to CANCEL, MODIF or
 * AJOUT and dismisses the dialog; the caller reads getRetour after dismissal. setButtonModif shows
 * or hides the MODIF button.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;

public class Question3Dialog extends Dialog {
	
	/**
	 * CANCEL is private, so callers can only compare the result against MODIF and AJOUT.
	 */
	private static final int CANCEL = 1;
	public static final int MODIF = 2;
	public static final int AJOUT = 3;

	/**
	 * Not set in the constructor, so it stays 0, matching no constant, if the dialog closes other
	 * than through one of the three buttons.
	 */
	private int retour;
	
	private TextView titre;
	private TextView question;
	private Button buttonModif;
	
	public Question3Dialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_question_3);
		
		titre = findViewById(R.id.titre);
		question = findViewById(R.id.blabla);
		buttonModif = findViewById(R.id.modif);
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retour = CANCEL;
				
				dismiss();
			}
		});
		
		buttonModif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retour = MODIF;
				
				dismiss();
			}
		});
		
		findViewById(R.id.ajout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retour = AJOUT;
				
				dismiss();
			}
		});
	}
	
	public int getRetour() {
		
		return retour;
	}
	
	public void setTitre(String titre) {
		
		this.titre.setText(titre);
	}
	
	public void setQuestion(String question) {
		
		this.question.setText(question);
	}
	
	public void setButtonModif(boolean affiche) {
		
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		buttonModif.setVisibility((affiche)?View.VISIBLE:View.INVISIBLE);
	}

}
