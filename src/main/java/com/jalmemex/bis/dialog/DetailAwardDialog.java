/*
 * Dialog that shows an award image with a title and a text and closes when its root layout is
 * tapped. It has three constructors that differ only in whether the title and text come as string
 * resource ids or as plain strings. When appuis is true the image is made fully opaque and the
 * cadena view is hidden; when it is false both keep what the layout defines.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.R;

public class DetailAwardDialog extends Dialog {

	/**
	 * Title and text are both string resource ids, resolved through the given context.
	 */
	public DetailAwardDialog(Context context, int idImage, int idTitre, int idMessage, boolean appuis){

		super(context);
	        
		setContentView(R.layout.dialog_detail_award);
		
		RelativeLayout layout = findViewById(R.id.layout);
		ImageView img = findViewById(R.id.award);
		img.setImageResource(idImage);
		
		if(appuis){
			img.setAlpha(1.0f);
			findViewById(R.id.cadena).setVisibility(View.INVISIBLE);
		}
		
		((TextView) findViewById(R.id.titre)).setText(context.getString(idTitre));
		((TextView) findViewById(R.id.text)).setText(context.getString(idMessage));

		layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
	}
	
	/**
	 * Title is a string resource id; the text is used as given.
	 */
	public DetailAwardDialog(Context context, int idImage, int idTitre, String message, boolean appuis){

		super(context);
	        
		setContentView(R.layout.dialog_detail_award);	
	        
		RelativeLayout layout = findViewById(R.id.layout);
		ImageView img = findViewById(R.id.award);
		img.setImageResource(idImage);
		
		if(appuis){
			img.setAlpha(1.0f);
			findViewById(R.id.cadena).setVisibility(View.INVISIBLE);
		}
		
		((TextView) findViewById(R.id.titre)).setText(context.getString(idTitre));
		((TextView) findViewById(R.id.text)).setText(message);

		//Listener
		layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
	}
	/**
	 * Title and text are both used as given, so the image id is the only resource looked up.
	 */
	public DetailAwardDialog(Context context, int idImage, String titre, String message, boolean appuis){

		super(context);
	        
		setContentView(R.layout.dialog_detail_award);	
	        
		RelativeLayout layout = findViewById(R.id.layout);
		ImageView img = findViewById(R.id.award);
		img.setImageResource(idImage);
		
		if(appuis){
			img.setAlpha(1.0f);
			findViewById(R.id.cadena).setVisibility(View.INVISIBLE);
		}
		
		((TextView) findViewById(R.id.titre)).setText(titre);
		((TextView) findViewById(R.id.text)).setText(message);
		
		//Listener
		layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
	}
}
