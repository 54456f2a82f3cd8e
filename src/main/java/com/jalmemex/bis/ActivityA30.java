/*
 * Shows the shared bet list from AppData.listMatchs, at most 10 matches, and lets the user add,
 * delete and edit them. A deep copy of the list, taken at creation and refreshed by saveDiskData,
 * is the baseline that verifChangement compares against to mark the list as changed. Odds, info
 * and date are edited in ActivitySaisiePari: saisie sends every match as indexed extras and
 * onActivityResult reads them back under the same keys. clickNext sends the user on to ActivityA31
 * only once every match has an outcome picked, offering to drop the empty ones. The low bit of
 * origine is carried forward and decides whether onPause saves.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterPari;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.PariObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityA30 extends BaseActivity {
	public static final int			ACTIVITY	= 1030;

	private TextView				nbPariView;
	private Button					plusButton;
	private AdapterPari				adapterPari;
	/**
	 * listMatchs is the same list object as AppData.listMatchs, so edits here reach AppData
	 * directly; oldListMatchs holds separate copies made with the PariObject copy constructor.
	 */
	private List<PariObject>		listMatchs, oldListMatchs;
	/**
	 * Match count at creation; clickNext resets AppData.cb1 and cb2 when the count differs from
	 * it.
	 */
	private int						nbMatch0;
	/**
	 * Set by clickDisk just before the save, so saveDiskData knows whether to clear AppData.paye.
	 */
	private boolean					isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_a30, null, false);
		mainView.addView(layout);

		setIcon(R.drawable.calculatrice);
		setTitre(R.string.choix13);
		// Written back to AppData in onPause.
		idPariComb = AppData.idPariCompose;

		nbPariView = findViewById(R.id.nbPari);
		plusButton = findViewById(R.id.plus);
		ListView listView = findViewById(R.id.listPari);

		listMatchs = AppData.listMatchs;

		// Copy each match, not the references, so later edits to listMatchs leave the baseline
		// untouched.
		oldListMatchs = new ArrayList<PariObject>();
		for (PariObject pari : listMatchs)
			oldListMatchs.add(new PariObject(pari));
		nbMatch0 = listMatchs.size();

		setSaved(AppData.etatSVG);

		majNbPariView();

		adapterPari = new AdapterPari(this, listMatchs);
		listView.setAdapter(adapterPari);

		// The list can arrive already full, so the add button is hidden from the start.
		plusButton.setVisibility(listMatchs.size() == 10 ? View.INVISIBLE : View.VISIBLE);

		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (helpManager(v.getId(), getString(R.string.aide_070)))
					return;

				// Guards the 10-match limit in case a click arrives while the button is still
				// visible.
				if (listMatchs.size() == 10)
					return;

				listMatchs.add(new PariObject());

				// New matches get positional titles; majTitre renames every match, not only the
				// new one.
				majTitre();

				if (listMatchs.size() == 10) {
					v.setVisibility(View.INVISIBLE);
				}
				majNbPariView();
				verifChangement();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == ActivitySaisiePari.ACTIVITY) && (resultCode == RESULT_OK)) {
			PariObject p = new PariObject();
			// Reads back the keys written in saisie for each index of the current list, so the
			// count must match what was sent; missing odds default to 0 and the 1n2 flag to true.
			for (int i = 0; i < listMatchs.size(); i++) {
				p.setCote(data.getIntExtra("cote1" + i, 0), data.getIntExtra("coteN" + i, 0), data.getIntExtra("cote2" + i, 0));
				p.setTitre(data.getStringExtra("titre" + i));
				p.setInfo(data.getStringExtra("info" + i));
				p.setDate(data.getLongExtra("date" + i, 0));
				p.set1N2(data.getBooleanExtra("1n2" + i, true));
				p.setDom(data.getBooleanExtra("dom" + i, false));
				p.setNul(data.getBooleanExtra("nul" + i, false));
				p.setVis(data.getBooleanExtra("vis" + i, false));
				listMatchs.get(i).setPariObjet(p);
			}
			adapterPari.notifyDataSetChanged();

			verifChangement();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Top
	@Override
	public void clickPrev(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_006)))
			return;

		// origine keeps the caller's ACTIVITY number above bit 0, as clickNext builds it with
		// ACTIVITY << 1; coming from ActivityB0, the dialog decides whether to go to ActivityA0 or
		// back to ActivityB0.
		if ((origine >> 1) == ActivityB0.ACTIVITY) {
			final QuestionDialog question = new QuestionDialog(this);

			question.setTitre(getString(R.string.question1));
			question.setQuestion(getString(R.string.q1));
			question.setCancelButton(getString(R.string.r1));
			question.setOkButton(getString(R.string.r2));

			question.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent intent;
					if (question.getRetour() == QuestionDialog.OK)
						intent = new Intent(getApplicationContext(), ActivityA0.class);
					else
						intent = new Intent(getApplicationContext(), ActivityB0.class);
					startActivity(intent);
					finish();
				}
			});

			question.show();
		} else {
			Intent intent = new Intent(getApplicationContext(), ActivityA0.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void clickHome(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_007)))
			return;
		finish();
	}

	// Button
	@Override
	public void clickNext(View v) {
		// v is null when clickNext calls itself after deleting empty matches, so the help check is
		// skipped.
		if ((v != null) && helpManager(v.getId(), getString(R.string.aide_072)))
			return;

		int nb = 0;
		int ind = 0;

		// nb counts matches with no outcome bit set; ind ends as the 1-based position of the last
		// one, used in the message when only one is empty.
		for (int i = 0; i < listMatchs.size(); i++)
			if (listMatchs.get(i).getPari() == 0) {
				nb++;
				ind = i + 1;
			}

		if (nb > 0) {
			// The matches that would remain after dropping the empty ones must number at least 3:
			// with 5 matches and 3 empty, only 2 would be left, so the information dialog is shown
			// instead.
			if (listMatchs.size() - nb < 3) {
				InformationDialog info = new InformationDialog(this);
				info.setTitre(getString(R.string.informationTitre));
				info.setInformation(getString(R.string.informationText));
				info.show();
			} else {
				final QuestionDialog questionDialog = new QuestionDialog(this);
				questionDialog.setTitre(getString((nb == 1) ? R.string.titreQuestion1 : R.string.titreQuestion2));
				questionDialog.setQuestion(getString((nb == 1) ? R.string.blablaQuestion1 : R.string.blablaQuestion2, (nb == 1) ? ind : nb));
				questionDialog.show();
				questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (questionDialog.getRetour() == QuestionDialog.OK) {
							// Deleting from the end keeps the lower indices valid while items are
							// removed; the recursive clickNext then finds nb == 0 and moves on.
							for (int i = listMatchs.size() - 1; i >= 0; i--)
								if (listMatchs.get(i).getPari() == 0)
									delete(i);
							clickNext(null);
						}
					}
				});
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), ActivityA31.class);

			AppData.setLPOMatchs();

			if (listMatchs.size() != nbMatch0) {
				AppData.cb1 = -1;
				AppData.cb2 = -1;
			}

			if (verifChangement())
				AppData.paye = false;

			// With ACTIVITY 1030 and origine's low bit 1, this sends 2061: the next screen sees
			// 1030 as its caller and keeps the flag.
			intent.putExtra("ORIGINE", ACTIVITY << 1 | (origine & 1));
			startActivity(intent);
			finish();
		}
	}

	// ListView
	public void clickCote(View v) {
		// The row index comes from the view's tag, so the adapter must store an Integer there.
		int ind = (Integer) v.getTag();

		String aide;
		int nCote = ActivitySaisiePari.NO_COTE;

		switch (v.getId()) {
		case R.id.cote1:
			aide = getString(R.string.aide_031, ind + 1);
			nCote = ActivitySaisiePari.COTE1;
			break;
		case R.id.coteN:
			aide = getString(R.string.aide_032, ind + 1);
			nCote = ActivitySaisiePari.COTEN;
			break;
		case R.id.cote2:
			aide = getString(R.string.aide_033, ind + 1);
			nCote = ActivitySaisiePari.COTE2;
			break;
		default:
			aide = "";
			break;
		}

		if (helpManager(v.getId(), aide))
			return;

		// nCote is COTE1, COTEN or COTE2 for the three odds. clickInfo passes INFO and clickDate
		// passes DATE.
		saisie(nCote, ind);
	}

	public void saisie(int nCote, int current) {
		Intent intent = new Intent(getApplicationContext(), ActivitySaisiePari.class);
		// nbPari and the indexed keys let ActivitySaisiePari rebuild the whole list; current and
		// nCote choose the match and the field to open.
		intent.putExtra("nbPari", listMatchs.size());

		for (int i = 0; i < listMatchs.size(); i++) {
			PariObject pari = listMatchs.get(i);
			intent.putExtra("cote1" + i, pari.getCote1());
			intent.putExtra("coteN" + i, pari.getCoteN());
			intent.putExtra("cote2" + i, pari.getCote2());
			intent.putExtra("titre" + i, pari.getTitre());
			intent.putExtra("info" + i, pari.getInfo());
			intent.putExtra("date" + i, pari.getDate());
			intent.putExtra("1n2" + i, pari.is1N2());
			intent.putExtra("dom" + i, pari.isDom());
			intent.putExtra("nul" + i, pari.isNul());
			intent.putExtra("vis" + i, pari.isVis());
		}
		intent.putExtra("current", current);
		intent.putExtra("nCote", nCote);
		startActivityForResult(intent, ActivitySaisiePari.ACTIVITY);
	}

	public void clickType(View v) {
		int ind = (Integer) v.getTag();
		String aide;

		switch (v.getId()) {
		case R.id.pari1N2:
			aide = getString(R.string.aide_037, ind + 1);
			break;
		default:
			aide = getString(R.string.aide_038, ind + 1);
			break;
		}

		// When help handles the click, the CheckBox's own toggle is reversed so the stored choice
		// and the display stay the same.
		if (helpManager(v.getId(), aide)) {
			CheckBox checkBox = (CheckBox) v;
			checkBox.setChecked(!checkBox.isChecked());
			return;
		}

		// Checking pari1N2 sets the flag to true; any other checkbox in this group sets it to
		// false.
		listMatchs.get((Integer) v.getTag()).set1N2(v.getId() == R.id.pari1N2);
		adapterPari.notifyDataSetChanged();
		verifChangement();
	}

	public void clickTypePari(View v) {
		int ind = (Integer) v.getTag();
		String aide;

		switch (v.getId()) {
		case R.id.pari1:
			aide = getString(R.string.aide_034, ind + 1);
			break;
		case R.id.pariN:
			aide = getString(R.string.aide_035, ind + 1);
			break;
		case R.id.pari2:
			aide = getString(R.string.aide_036, ind + 1);
			break;
		default:
			aide = "";
			break;
		}

		if (helpManager(v.getId(), aide)) {
			CheckBox checkBox = (CheckBox) v;
			checkBox.setChecked(!checkBox.isChecked());
			return;
		}

		int p = listMatchs.get(ind).getPari();

		// toggles the outcome's bit: 1 = home, 2 = draw, 4 = away
		switch (v.getId()) {
		case R.id.pari1:
			// Masks clear one bit and keep the other two: with p = 5 (home and away), pressing
			// pariN gives 7, then pressing pari1 gives 6.
			if ((p & 1) == 1)
				p &= 6;
			else
				p |= 1;
			break;
		case R.id.pariN:
			if ((p & 2) == 2)
				p &= 5;
			else
				p |= 2;
			break;
		case R.id.pari2:
			if ((p & 4) == 4)
				p &= 3;
			else
				p |= 4;
			break;
		}

		listMatchs.get(ind).setPari(p);
		adapterPari.notifyDataSetChanged();
		verifChangement();
	}

	public void clickInfoNbPari(View v) {
		helpManager(v.getId(), getString(R.string.aide_069));
	}

	public void clickInfo(View v) {
		int ind = (Integer) v.getTag();

		if (helpManager(v.getId(), getString(R.string.aide_092, ind + 1)))
			return;

		saisie(ActivitySaisiePari.INFO, ind);
	}

	public void clickDate(View v) {
		int ind = (Integer) v.getTag();

		if (helpManager(v.getId(), getString(R.string.aide_093, ind + 1)))
			return;

		saisie(ActivitySaisiePari.DATE, ind);
	}

	public void clickDeleteButton(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_071, (Integer) v.getTag() + 1)))
			return;

		delete((Integer) v.getTag());
	}

	private void delete(int num) {
		// Once one of 10 matches is deleted there is room again, so the add button is shown before
		// the removal.
		if (listMatchs.size() == 10)
			plusButton.setVisibility(View.VISIBLE);

		listMatchs.remove(num);

		// Renumbering overwrites every title with its new position, so after deleting the second
		// of four the rest read 1 to 3.
		majTitre();
		majNbPariView();

		verifChangement();
	}

	@Override
	public void clickTitrePrincipal(View v) {
		helpManager(v.getId(), getString(R.string.aide_068));
	}

	@Override
	protected void onPause() {
		// Bit 0 of origine is inherited from the calling screen; when it is clear, the list is
		// also saved through savePari3 with myData.
		if ((origine & 1) == 0)
			AppData.savePari3(myData);

		AppData.etatSVG = getSaved();
		AppData.idPariCompose = idPariComb;

		super.onPause();
	}

	private void majNbPariView() {
		nbPariView.setText(getResources().getString(R.string.nbPari, listMatchs.size()));
	}

	private void majTitre() {
		for (int i = 0; i < listMatchs.size(); i++)
			listMatchs.get(i).setTitre(getResources().getString(R.string.numPari, i + 1));

		adapterPari.notifyDataSetChanged();
	}

	/**
	 * Returns true when the list differs from the baseline in size, in any of the three odds or in
	 * any of the four flags; titles, info, date and picked outcomes are not compared.
	 */
	private boolean verifChangement() {
		// NOT_SAVED returns at once without calling changement, so the state stays NOT_SAVED.
		boolean vide = (getSaved() == NOT_SAVED);

		if (vide) {
			return true;
		} else {
			if (listMatchs.size() != oldListMatchs.size()) {
				changement(true);
				return true;
			} else {
				boolean ok = true;

				for (int i = 0; i < listMatchs.size(); i++) {
					ok &= (listMatchs.get(i).getCote1() == oldListMatchs.get(i).getCote1());
					ok &= (listMatchs.get(i).getCoteN() == oldListMatchs.get(i).getCoteN());
					ok &= (listMatchs.get(i).getCote2() == oldListMatchs.get(i).getCote2());
					ok &= (listMatchs.get(i).is1N2() == oldListMatchs.get(i).is1N2());
					ok &= (listMatchs.get(i).isDom() == oldListMatchs.get(i).isDom());
					ok &= (listMatchs.get(i).isNul() == oldListMatchs.get(i).isNul());
					ok &= (listMatchs.get(i).isVis() == oldListMatchs.get(i).isVis());
				}

				changement(!ok);

				return !ok;
			}
		}
	}

	private void changement(boolean changement) {
		// 2 marks the list as changed; unchanged keeps the state handed on.
		setSaved(changement ? 2 : getSaved());
	}

	@Override
	public void clickDisk(View v) {
		// The change flag must be read before super.clickDisk, because saveDiskData resets the
		// baseline.
		isChanged = verifChangement();
		super.clickDisk(v);
	}

	@Override
	public int saveDiskData() {
		if (isChanged)
			AppData.paye = false;

		// After a save the current list becomes the new baseline, so later checks measure edits
		// from this point.
		oldListMatchs.clear();
		for (PariObject pari : listMatchs)
			oldListMatchs.add(new PariObject(pari));

		AppData.codeActivite = 0;

		return AppData.savePari3();
	}
}
