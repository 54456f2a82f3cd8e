/*
 * An Android screen where the user picks a bet scenario from fixed choice rows. For each choice it
 * generates the matching combination rows, turns the checked ones into per-bet summaries in
 * ListPariObjet, and shows the resulting cote in CoteView. Each row's kind, check mark and per-bet
 * bits are packed into listFlagPari, and cb1/cb2 mirror the checked rows as bitmasks. onCreate
 * loads the state from AppData and must rebuild the rows before the saved marks are reapplied;
 * onPause and saveDiskData write the state back. Moving to another screen passes an ORIGINE extra
 * built from origine.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterPM;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.object.ListPariObjet;
import com.jalmemex.bis.object.PariObject;
import com.jalmemex.bis.view.CoteView;
import com.jalmemex.bis.view.PariInfoView;

import java.util.ArrayList;
import java.util.List;

public class ActivityA31 extends BaseActivity {

	/**
	 * Request code of this screen; shifted left by one and ORed with bit 0 of origine it forms the
	 * ORIGINE extra, e.g. 1031 << 1 = 2062.
	 */
	public final static int ACTIVITY = 1031;
	/**
	 * Values stored in typePari by changeTypePari; changeLPO switches on typePari & 1, so the odd
	 * REMBOURSE_* values take its second branch and the even GAGNANT_* values its first.
	 */
	private final static int GAGNANT_1 = 0x0002;
	private final static int GAGNANT_2 = 0x0004;
	private final static int GAGNANT_3 = 0x0006;
	private final static int REMBOURSE_1 = 0x0003;
	private final static int REMBOURSE_2 = 0x0005;
	private final static int REMBOURSE_3 = 0x0007;
	/**
	 * Swapped onto affPariLayout to show or hide the bet panel; the zero-height variant hides it
	 * but keeps the bottom margin set in onCreate.
	 */
	private LinearLayout.LayoutParams layoutVisible = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams layoutInvisible = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 0);

	private boolean affPari;
	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Index into listPari of the bet shown in pariInfoView, kept between 0 and listPari.size() - 1
	 * by clickChangePari.
	 */
	private int currentPari;
	private PariInfoView pariInfoView;
	private LinearLayout affPariLayout;
	private CoteView coteView;

	private int nbPari;
	/**
	 * Bitmask of checked rows by absolute list index: rows 0 to 63 go in cb1, rows 64 to 127 in
	 * cb2 at bit i - 64; only indices from first upward are set.
	 */
	private long cb1;
	private long cb2;
	private AdapterPM adapterPM;
	private int lastChoix;
	/**
	 * Captured at the end of onCreate; onPause and verifChangement compare the current values
	 * against them to detect edits.
	 */
	private long oldCb1;
	private long oldCb2;
	/**
	 * Alternates on each click of the selected choice row: true makes the next click check every
	 * combination row, false makes it invert each mark.
	 */
	private boolean isNew;
	private int oldChoix;
	private List<String> listTitre = new ArrayList<String>();
	/**
	 * One int per row of listTitre, same index. Bits 0-2 give the row kind (1 header, 2 choice, 4
	 * combination) and bit 3 (0x8) is the check mark. Choice rows use bit 4 (0x10) to mark the
	 * remboursé choices and carry their count from bit 5; combination rows carry bet j at bit j +
	 * 4.
	 */
	private List<Integer> listFlagPari = new ArrayList<Integer>();
	/**
	 * Stays 0 until changeTypePari first applies a choice.
	 */
	private int typePari;
	/**
	 * Index of the first combination row, equal to the number of fixed rows built in onCreate: 7,
	 * or 9 when nbPari > 3.
	 */
	private int first;
	private boolean isChanged;
	private ListPariObjet listPariObjet;
	private List<PariObject> listPari;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.activity_a31, null, false);
		mainView.addView(v);

		setIcon(R.drawable.calculatrice);
		setTitre(R.string.choix13);

		TextView nbPariText = findViewById(R.id.nbPari);
		CheckBox affPariBox = findViewById(R.id.affPari);
		affPariLayout = findViewById(R.id.l2);
		pariInfoView = findViewById(R.id.info);
		prevButton = findViewById(R.id.precedent);
		nextButton = findViewById(R.id.suivant);
		coteView = findViewById(R.id.cote);
		ListView listPari = findViewById(R.id.listPari);

		int x = (int) getResources().getDimension(R.dimen.dim_5);
		layoutVisible.leftMargin = x;
		layoutVisible.rightMargin = x;
		layoutVisible.bottomMargin = x;
		layoutVisible.topMargin = x;
		layoutInvisible.bottomMargin = x;

		// Initialisation des paramètres

		nbPari = AppData.getNbPari();

		// One header and two choice rows per group plus the closing header give 7 fixed rows; each
		// group gains a row when nbPari > 3, hence the two increments.
		first = 7;

		listTitre.clear();
		listFlagPari.clear();
		listTitre.add(getString(R.string.t1_mr_si));
		listFlagPari.add(0x0001);
		listTitre.add(getString(R.string.t2_1_pari_perdant, nbPari));
		// 0x0032 is kind 2 with bit 0x10 and count 1 from bit 5; 0x0052 and 0x0072 carry counts 2
		// and 3.
		listFlagPari.add(0x0032);
		listTitre.add(getString(R.string.t2_N_pari_perdant, 2, nbPari));
		listFlagPari.add(0x0052);
		if (nbPari > 3) {
			listTitre.add(getString(R.string.t2_N_pari_perdant, 3, nbPari));
			listFlagPari.add(0x0072);
			first++;
		}
		// Gagnants
		listTitre.add(getString(R.string.t1_ga_si));
		listFlagPari.add(0x0001);
		if (nbPari > 3) {
			listTitre.add(getString(R.string.t2_N_pari_gagnant, nbPari - 1,
					nbPari));
			// Winning choices lack bit 0x10, so changeTypePari builds winner combinations for
			// them; 0x22, 0x42 and 0x62 carry counts 1 to 3.
			listFlagPari.add(0x0022);
			listTitre.add(getString(R.string.t2_N_pari_gagnant, nbPari - 2,
					nbPari));
			listFlagPari.add(0x0042);
			if (nbPari == 4) {
				listTitre.add(getString(R.string.t2_1_pari_gagnant, nbPari));
			} else {
				listTitre.add(getString(R.string.t2_N_pari_gagnant, nbPari - 3,
						nbPari));
			}
			listFlagPari.add(0x0062);
			first++;
		} else {
			listTitre.add(getString(R.string.t2_N_pari_gagnant, nbPari - 1,
					nbPari));
			listFlagPari.add(0x0022);
			listTitre.add(getString(R.string.t2_1_pari_gagnant, nbPari));
			listFlagPari.add(0x0042);
		}
		// Ajustement
		listTitre.add(getString(R.string.t1_ajustement));
		listFlagPari.add(0x0001);

		adapterPM = new AdapterPM(this, listTitre, listFlagPari, nbPari);
		listPari.setAdapter(adapterPM);

		// appel des données

		listPariObjet = AppData.listPariObjet;
		lastChoix = AppData.lastChoix;
		setSaved(AppData.etatSVG);
		affPari = AppData.affPari;
		this.listPari = AppData.listMatchs;

		// Passes the saved choice while lastChoix already holds one more, so position != lastChoix
		// always holds and the combination rows are rebuilt, all checked, before the saved marks
		// are restored below.
		clickCheckBox(++lastChoix - 1);

		this.cb1 = AppData.cb1;
		this.cb2 = AppData.cb2;
		idPariComb = AppData.idPariCompose;

		// Reapplies the saved check marks over the all-checked state that clickCheckBox has just
		// set, then computes the summaries and the cote from them.
		checkCb1Cb2();
		changeLPO();
		// The cote is the top gain times 100, truncated, e.g. 1.257 gives 125; it is 0 when the
		// summary set is not valid.
		coteView.setCote(listPariObjet.isPariOk() ? (int) (listPariObjet.getGainTop() * 100) : 0);

		adapterPM.notifyDataSetChanged();

		oldChoix = lastChoix;
		oldCb1 = cb1;
		oldCb2 = cb2;

		nbPariText.setText(getString(R.string.nbPari, nbPari));

		isNew = true;

		affPariBox.setChecked(affPari);
		currentPari = 0;
		// Only prevButton is dimmed here, since currentPari starts at 0.
		if (affPari) {
			affPariLayout.setLayoutParams(layoutVisible);
			pariInfoView.setPari(this.listPari.get(currentPari));
			prevButton.setAlpha(0.4f);
		} else {
			affPariLayout.setLayoutParams(layoutInvisible);
		}

		affPariBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When helpManager returns true the tap is undone, so the box keeps its previous
				// state.
				if (helpManager(buttonView.getId(), getString(R.string.aide_074))) {
					buttonView.setChecked(!isChecked);
					return;
				}
				affPari = isChecked;
				if (affPari) {
					affPariLayout.setLayoutParams(layoutVisible);
					pariInfoView.setPari(ActivityA31.this.listPari.get(currentPari));
					prevButton.setAlpha(currentPari == 0 ? 0.4f : 1f);
					nextButton.setAlpha(currentPari == ActivityA31.this.listPari.size() - 1 ? 0.4f : 1f);
				} else {
					affPariLayout.setLayoutParams(layoutInvisible);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// A changed choice or check set clears AppData.paye before the state is copied back.
		if ((oldCb1 != cb1) || (oldCb2 != cb2) || (oldChoix != lastChoix)) {
			AppData.paye = false;
		}
		AppData.affPari = affPari;
		AppData.cb1 = cb1;
		AppData.cb2 = cb2;
		AppData.lastChoix = lastChoix;
		AppData.cote = coteView.getCote();
		AppData.etatSVG = getSaved();
		AppData.idPariCompose = idPariComb;
		// On sauvegarde sauf si on vient d'un tableau
		if ((origine & 0x01) == 0) {
			AppData.savePari3(myData);
		}
		super.onPause();
	}

	@Override
	public void clickPrev(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_006))) {
			return;
		}
		// Ouverture B0 ?
		if (origine >> 1 == ActivityB0.ACTIVITY) {
			final QuestionDialog question = new QuestionDialog(this);
			question.setTitre(getString(R.string.question1));
			question.setQuestion(getString(R.string.q2));
			question.setCancelButton(getString(R.string.r1));
			question.setOkButton(getString(R.string.r3));
			question.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// OK goes back to ActivityB0; any other dismissal goes to ActivityA30.
					if (question.getRetour() == QuestionDialog.OK) {
						activitePrecedente(true);
					} else {
						activitePrecedente(false);
					}
					finish();
				}
			});
			question.show();
		} else {
			activitePrecedente(false);
			finish();
		}
	}

	private void activitePrecedente(boolean appelB0) {
		Intent n;
		if (appelB0) {
			n = new Intent(getApplicationContext(), ActivityB0.class);
		} else {
			n = new Intent(getApplicationContext(), ActivityA30.class);
		}
		// Keeps bit 0 of origine and puts this screen's code above it, so the next screen can test
		// origine >> 1 the way clickPrev does.
		n.putExtra("ORIGINE", origine & 0x0001 | (ACTIVITY << 1));
		startActivity(n);
	}

	@Override
	public void clickHome(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_007))) {
			return;
		}
		finish();
	}

	@Override
	public void clickNext(View v) {
		if (helpManager(v.getId(), getString(R.string.aide_079, nbPari))) {
			return;
		}
		int cote = coteView.getCote();
		// Since the cote is the top gain times 100, 100 or more means a top gain of at least 1.0;
		// below that the screen stays and a toast is shown.
		if (cote >= 100) {
			Intent n = new Intent(getApplicationContext(), ActivityA32.class);
			n.putExtra("ORIGINE", origine & 0x0001 | (ACTIVITY << 1));
			startActivity(n);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.toast1), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void clickDisk(View v) {
		// Stored for saveDiskData, which clears AppData.paye when the table was edited;
		// verifChangement also marks the state NOT_UPDATED.
		isChanged = verifChangement();

		super.clickDisk(v);
	}

	@Override
	public int saveDiskData() {
		// Si le tableau à changé, on change l'état du payè dans AppData
		if (isChanged) {
			AppData.paye = false;
		}

		AppData.codeActivite = 1;
		// The choice shown here is the one saved (onPause copies it only on leaving).
		AppData.lastChoix = lastChoix;
		AppData.cb1 = cb1;
		AppData.cb2 = cb2;
		AppData.cote = coteView.getCote();

		return AppData.savePari3();
	}

	public void clickPari(View v) { // Pas utilisé

	}

	/**
	 * The row's tag holds its list position; the result of verifChangement is dropped and only its
	 * effect on the saved state is used.
	 */
	public void clickCheckBox(View v) {

		clickCheckBox((int) v.getTag());
		verifChangement();
	}

	/**
	 * Applies a click on a row, rebuilds cb1/cb2 from the check bits, refreshes the list,
	 * regenerates the summaries and updates the cote; a header row changes nothing but still
	 * triggers the recompute.
	 */
	private void clickCheckBox(int position) {

		// A choice row switches the scenario or toggles all its combinations; a combination row
		// toggles only its own check bit.
		switch (listFlagPari.get(position) & 0x0007) {
		case 2:
			Log.i("ttt", "type 2");
			if (position != lastChoix) {
				lastChoix = position;
				isNew = true;
				changeTypePari();
			}
			for (int i = first; i < listFlagPari.size(); i++) {
				// Parsed as (flag ^ 8) | (isNew ? 8 : 0): with isNew true every row ends checked,
				// with false every mark is inverted.
				listFlagPari
						.set(i, listFlagPari.get(i) ^ 0x0008 | (isNew ? 8 : 0));
			}
			isNew = !isNew;
			break;
		case 4:
			Log.i("ttt", "Type 4");
			listFlagPari.set(position, listFlagPari.get(position) ^ 0x0008);
			break;
		default:
			break;
		}

		// Calcul des nouveaux cb1 et cb2

		cb1 = 0;
		cb2 = 0;
		for (int i = first; i < listFlagPari.size(); i++) {
			if ((listFlagPari.get(i) & 0x0008) != 0) {
				// Example: a checked row at index 70 sets bit 6 of cb2.
				if (i < 64) {
					cb1 |= 1L << i;
				} else {
					cb2 |= 1L << (i - 64);
				}
			}
		}

		// Rafraichissement de la liste

		adapterPM.notifyDataSetChanged();

		// Création ou mise à jour de lpo

		changeLPO();

		listPariObjet.log();

		if (listPariObjet.isPariOk()) {
			coteView.setCote((int) (listPariObjet.getGainTop() * 100));
		} else {
			coteView.setCote(0);
		}
	}

	/**
	 * Rebuilds the summaries of listPariObjet from the checked combination rows, two bits per bet
	 * (bet j at bits 2j and 2j+1), then recomputes them.
	 */
	private void changeLPO() {
		listPariObjet.clearList();
		switch (typePari & 0x0001) {
		case 0:// Perdants si
			// Each set bet bit gives 01 in that bet's pair. E.g. with nbPari 3 and bet 0 winning,
			// 0x3fec >> 4 leaves bets 1 and 2 set, giving 0x14.
			for (int i = first; i < listFlagPari.size(); i++) {
				int flag = listFlagPari.get(i);
				if ((flag & 0x0008) != 0) {
					flag >>= 4;
					int pariPerdant = 0;
					for (int j = 0; j < nbPari; j++) {
						if ((flag & 0x0001) == 1) {
							pariPerdant |= 1 << (2 * j);
						}
						flag >>= 1;
					}
					this.listPariObjet.addPariResume(pariPerdant);
				}
			}
			break;
		case 1:// Gagants si
			// Remboursés
			int pariPerdant = 0;
			for (int j = 0; j < nbPari; j++) {
				pariPerdant |= 1 << (2 * j);
			}
			listPariObjet.addPariResume(pariPerdant);
			// Gagants et reumboursés
			for (int i = first; i < listFlagPari.size(); i++) {
				int flag = listFlagPari.get(i);
				if ((flag & 0x0008) != 0) {
					flag >>= 4;
					// Each checked row starts from TYPE_REMBOURSE. Bets outside the row get 01;
					// bets in it get 11 only for REMBOURSE_1 when that match's getCotePerdant() is
					// above 1, else 00.
					pariPerdant = ListPariObjet.TYPE_REMBOURSE;
					for (int j = 0; j < nbPari; j++) {
						if ((flag & 0x0001) == 0) {
							pariPerdant |= 1 << (2 * j);
						} else {
							if (typePari == REMBOURSE_1) {
								if (this.listPari.get(j).getCotePerdant() > 1) {
									pariPerdant |= 3 << (2 * j);
								}
							}
						}
						flag >>= 1;
					}
					this.listPariObjet.addPariResume(pariPerdant);
				}
			}
			break;
		default:
			break;

		}
		this.listPariObjet.computeAll();
	}

	/**
	 * Drops the combination rows, keeps the check bit only on the selected choice, then appends
	 * that choice's combinations, all checked, and sets typePari.
	 */
	private void changeTypePari() {

		// Removing at index first repeatedly empties the tail.
		while (listTitre.size() > first) {
			listTitre.remove(first);
			listFlagPari.remove(first);
		}

		int titre = 0;
		for (int i = 0; i < listTitre.size(); i++) {
			listFlagPari.set(i, i == lastChoix
					? listFlagPari.get(i) | 0x0008
					: listFlagPari.get(i) & ~0x0008);
		}
		// Ajout des nouveaux paris

		titre = listFlagPari.get(lastChoix);
		// Choices with bit 0x10 give one row per set of 1, 2 or 3 bets, each bet of the set having
		// its bit; e.g. nbPari 4 and count 2 give 6 rows.
		if ((titre & 0x0010) != 0) {
			titre = titre >> 5;
			switch (titre) {
			case 1:// 1 pari remboursé
				for (int i = 0; i < nbPari; i++) {
					listTitre.add(getString(R.string.pm_remb_1));
					// 0x000c is kind 4 plus the check bit.
					listFlagPari.add((0x0001 << (i + 4)) | 0x000c);
				}
				typePari = REMBOURSE_1;
				break;
			case 2:// 2 paris remboursés
				for (int i = 0; i < nbPari - 1; i++) {
					titre = (0x0001 << (i + 4)) | 0x000c;
					for (int j = i + 1; j < nbPari; j++) {
						listTitre.add(getString(R.string.pm_remb_2));
						listFlagPari.add(titre | (0x0001 << (j + 4)));
					}
				}
				typePari = REMBOURSE_2;
				break;
			case 3:// 3 paris remboursés
				for (int i = 0; i < nbPari - 2; i++) {
					for (int j = i + 1; j < nbPari - 1; j++) {
						titre = (0x0001 << (i + 4)) | (0x0001 << (j + 4))
								| 0x000c;
						for (int k = j + 1; k < nbPari; k++) {
							listTitre.add(getString(R.string.pm_remb_3));
							listFlagPari.add(titre | (0x0001 << (k + 4)));
						}
					}
				}
				typePari = REMBOURSE_3;
				break;
			}
		} else {
			// These rows start from 0x3ffc (kind 4, check bit, bets 0 to 9) and clear the winning
			// bets' bits, so the set bits mark the losers.
			titre >>= 5;
			// Titre général
			String t;
			switch (titre) {
			case 1:// 1 pari gagnant
				t = getString(R.string.pm_gagn_2, nbPari - 1);
				for (int i = 0; i < nbPari; i++) {
					listTitre.add(t);
					listFlagPari.add((0x3ffc ^ (0x0001 << (i + 4))));
				}
				typePari = GAGNANT_1;
				break;
			case 2:// 2 paris gagnants
				// Two winners out of three, or three out of four, leave a single loser, so the
				// singular title is used.
				if (nbPari == 3) {
					t = getString(R.string.pm_gagn_1);
				} else {
					t = getString(R.string.pm_gagn_2, nbPari - 2);
				}
				for (int i = 0; i < nbPari - 1; i++) {
					titre = 0x3ffc ^ (0x0001 << (i + 4));
					for (int j = i + 1; j < nbPari; j++) {
						listTitre.add(t);
						listFlagPari.add((titre ^ (0x0001 << (j + 4))));
					}
				}
				typePari = GAGNANT_2;
				break;
			case 3:// 3 paris gagnants
				if (nbPari == 4) {
					t = getString(R.string.pm_gagn_1);
				} else {
					t = getString(R.string.pm_gagn_2, nbPari - 3);
				}
				for (int i = 0; i < nbPari - 2; i++) {
					for (int j = i + 1; j < nbPari - 1; j++) {
						titre = 0x3ffc ^ (0x0001 << (i + 4))
								^ (0x0001 << (j + 4));
						for (int k = j + 1; k < nbPari; k++) {
							listTitre.add(t);
							listFlagPari.add((titre ^ (0x0001 << (k + 4))));
						}
					}
				}
				typePari = GAGNANT_3;
				break;
			}
		}
	}

	/**
	 * Moves the shown bet within listPari's bounds and dims a button to 0.4 alpha at either end.
	 */
	public void clickChangePari(View v) {

		String aide = "";
		int id = v.getId();
		if (id == R.id.precedent) {
			aide = getString(R.string.aide_075);
		} else {
			aide = getString(R.string.aide_076);
		}
		if (helpManager(v.getId(), aide)) {
			return;
		}

		switch (id) {
		case R.id.precedent:
			if (currentPari > 0) {
				currentPari--;
			}
			break;
		case R.id.suivant:
			if (currentPari < listPari.size() - 1) {
				currentPari++;
			}
			break;
		}
		prevButton.setAlpha(currentPari == 0 ? 0.4f : 1f);
		nextButton.setAlpha(currentPari == listPari.size() - 1 ? 0.4f : 1f);
		pariInfoView.setPari(listPari.get(currentPari));
	}

	/**
	 * Shows the help text for the tapped info view; an unmatched id passes an empty text.
	 */
	public void clickInfo(View v) {

		String aide = "";
		switch (v.getId()) {
		case R.id.layoutInfo:
			aide = getString(R.string.aide_073);
			break;
		case R.id.info:
			aide = getString(R.string.aide_080);
			break;
		case R.id.choixText:
			aide = getString(R.string.aide_077, nbPari);
			break;
		case R.id.cote:
		case R.id.coteText:
			aide = getString(R.string.aide_078);
			break;
		}
		helpManager(v.getId(), aide);
	}

	/**
	 * Returns true when the table differs from the state loaded in onCreate and then marks it
	 * NOT_UPDATED; once the state is NOT_SAVED it answers true without comparing.
	 */
	private boolean verifChangement() {

		// Si le tableau à déjà été modifié, on ne le compare plus à celui de
		// départ

		if (getSaved() == NOT_SAVED) {
			return true;
		}

		if ((cb1 != oldCb1) || (cb2 != oldCb2) || (lastChoix != oldChoix)) {
			setSaved(NOT_UPDATED);
			return true;
		}
		return false;
	}

	/**
	 * Sets or clears each combination row's check bit from cb1/cb2, the reverse of the loop in
	 * clickCheckBox.
	 */
	private void checkCb1Cb2() {
		for (int i = first; i < listFlagPari.size(); i++) {
			if (i < 64) {
				if (((1L << i) & cb1) != 0) {
					listFlagPari.set(i, listFlagPari.get(i) | 0x0008);
				} else {
					listFlagPari.set(i, listFlagPari.get(i) & ~0x0008);
				}
			} else {
				if (((1L << (i - 64)) & cb2) != 0) {
					listFlagPari.set(i, listFlagPari.get(i) | 0x0008);
				} else {
					listFlagPari.set(i, listFlagPari.get(i) & ~0x0008);
				}
			}
		}
	}
}
