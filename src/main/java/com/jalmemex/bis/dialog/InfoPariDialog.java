/*
 * Dialog that describes a bet made of up to ten sub-bets. The caller passes a packed int to
 * setPari, the count to setNbPari and one PariObject per sub-bet to addPari, then calls
 * setCurrentPari. setCurrentPari fills the ten selector labels, the info view and the detail text.
 * It reads pari, nbPari, isPariSimple and listPari, so those must be set first. Tapping a label
 * calls setCurrentPari again with the index stored in that label's tag.
 */
package com.jalmemex.bis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalmemex.bis.R;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.PariInfoView;

import java.util.ArrayList;
import java.util.List;

public class InfoPariDialog extends Dialog {
	
	private TextView[] pariView = new TextView[10];
	
	/**
	 * Index i gives the label view for sub-bet i; there are ten ids, matching pariView and the
	 * loop bounds.
	 */
	private static final int[] idPari = {
		R.id.p1,
		R.id.p2,
		R.id.p3,
		R.id.p4,
		R.id.p5,
		R.id.p6,
		R.id.p7,
		R.id.p8,
		R.id.p9,
		R.id.p10,
	};
	
	private TextView titreView;
	private TextView detailView;
	private AfficheurView miseView;
	private PariInfoView pariInfoView;
	
	private boolean isPariSimple;
	private int nbPari, pari;
	
	private List<PariObject> listPari = new ArrayList<PariObject>();

	public InfoPariDialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info_pari);
		
		titreView = findViewById(R.id.titre);
		miseView = findViewById(R.id.mise);
		pariInfoView = findViewById(R.id.pariInfo);
		detailView = findViewById(R.id.textDetail);
		
		//init listener
		
		for (int i=0;i<10;i++) {
			
			pariView[i] = findViewById(idPari[i]);
			
			pariView[i].setTag(i);
			pariView[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					setCurrentPari((Integer) v.getTag());
				}
			});
		}
		
		Button buttonOK = findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	// each bet is encoded on 3 bits of val
	public void setPari(int val) {
		
		this.pari = val;
		
		// Keeps the low 30 bits, which is ten 3-bit fields, and clears the sign bit so the shift
		// below reaches zero.
		val &= 0x3fffffff;
		
		int nb = 0;
		
		while (val!=0) {
			
			// Counts the non-zero fields; for example 0x41 splits into fields 1, 0, 1, so nb is 2
			// and the bet is combined.
			if ((val&7)!=0) {

				nb++;
			}
			
			val = val >> 3;
		}
		
		// No non-zero field or a single one counts as a simple bet.
		isPariSimple = (nb<2);
		
		if (isPariSimple) {
		
			titreView.setText(getContext().getResources().getString(R.string.ips));
		
		} else {
			
			titreView.setText(getContext().getResources().getString(R.string.ipc));
		}
	}
	
	public void setMise(int mise) {
		
		miseView.setVal(mise);
	}
	
	public void setNbPari(int nbPari) {
		
		this.nbPari = nbPari;
	}
	
	public void clearListPari() {
		
		listPari.clear();
	}
	
	public void addPari(PariObject pari) {
		
		pari.log("ttt");
		
		// The list holds a new PariObject filled from the argument, not the object that was passed
		// in.
		PariObject nouvPari = new PariObject();
		
		nouvPari.setPariObjet(pari);
		
		listPari.add(nouvPari);
	}
	
	public void setCurrentPari(int nbPari) {
		
		// An index past the last sub-bet falls back to the first one.
		if (nbPari>=this.nbPari) {
			
			nbPari = 0;
		}
		
		int i;
		
		for (i=0;i<10;i++) {
			
			pariView[i].setTag(i);
			
			if (i>=this.nbPari) {
				
				pariView[i].setVisibility(View.INVISIBLE);
			
			} else {

				// Decodes sub-bet i's 3-bit field; a value such as 3 or 5 matches no case and
				// leaves that label's text and alpha as they were.
				switch ((pari >> i*3)&7) {
				case 0:
					pariView[i].setAlpha(0.3f);
					pariView[i].setText(getContext().getString(R.string.numPari, i+1));
					break;
				case 1:
					pariView[i].setText(getContext().getString(R.string.ipd7, i+1));
					break;
				case 2:
					pariView[i].setText(getContext().getString(R.string.ipd8, i+1));
					break;
				case 4:
					pariView[i].setText(getContext().getString(R.string.ipd9, i+1));
					break;
				}
			}
		}
		
		// listPari must hold an entry at this index, or get throws IndexOutOfBoundsException.
		pariInfoView.setPari(listPari.get(nbPari));
		
		String str;
		if (isPariSimple) {
			
			str = getContext().getString(R.string.ipd1);
		
		} else {
			
			str = getContext().getString(R.string.ipd2);
		}
				
		// Decodes the selected sub-bet's field the same way and appends its text to the prefix
		// chosen by isPariSimple.
		switch ((pari >> nbPari*3)&7) {
		case 0:
			str += getContext().getString(R.string.ipd3, nbPari+1);
			break;
		case 1:
			str += getContext().getString(R.string.ipd4, nbPari+1);
			break;
		case 2:
			str += getContext().getString(R.string.ipd5, nbPari+1);
			break;
		case 4:
			str += getContext().getString(R.string.ipd6, nbPari+1);
			break;
		}
		
		detailView.setText(str);
	}

}
