/*
 * Shows the final stake split computed by ActivityA12. The odds are read again from shared
 * preferences, while the stake, the two labelled fractions, the title and detail string ids and
 * the combined odds come from intent extras. Each amount shown is fraction times stake times 100,
 * in the same hundredths as the stake. The remaining methods show help text or go back.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalmemex.bis.view.AfficheurView;
import com.jalmemex.bis.view.CoteView;

public class ActivityA13 extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View midView = inflater.inflate(R.layout.activity_a13, null, false);
    mainView.addView(midView);

    setIcon(R.drawable.calculatrice);
    setTitre(R.string.choix11);
    // The next control gets 0.0, unlike the 0.3 or 1.0 used on the previous screen; this class
    // defines no clickNext of its own.
    basView.setNext(0.0f);

    AfficheurView cote1View = findViewById(R.id.cote1);
    AfficheurView coteNView = findViewById(R.id.coteN);
    AfficheurView cote2View = findViewById(R.id.cote2);
    TextView titre = findViewById(R.id.titre);
    TextView detail = findViewById(R.id.textDetail);
    CoteView coteView = findViewById(R.id.cote);
    AfficheurView miseView = findViewById(R.id.mise);
    TextView titreMise1 = findViewById(R.id.textMise1);
    AfficheurView m1 = findViewById(R.id.mise1);
    TextView titreMise2 = findViewById(R.id.textMise2);
    AfficheurView m2 = findViewById(R.id.mise2);

    // Same preference keys as ActivityA12, so the odds displays match those on the previous
    // screen.
    SharedPreferences myData = getSharedPreferences("data", Context.MODE_PRIVATE);

    int cote1 = myData.getInt("coteA1", 0);
    int coteN = myData.getInt("coteAN", 0);
    int cote2 = myData.getInt("coteA2", 0);
    cote1View.setVal(cote1);
    cote1View.setPoint(2);
    cote1View.setColor(getResources().getColor(cote1 > 100 ? R.color.vert : R.color.rouge));
    coteNView.setVal(coteN);
    coteNView.setPoint(2);
    coteNView.setColor(getResources().getColor(coteN > 100 ? R.color.vert : R.color.rouge));
    cote2View.setVal(cote2);
    cote2View.setPoint(2);
    cote2View.setColor(getResources().getColor(cote2 > 100 ? R.color.vert : R.color.rouge));

    Intent intent = getIntent();

    // Stake in hundredths; 0 if the extra is missing.
    int mise = intent.getIntExtra("mise", 0);
    miseView.setVal(mise);

    titreMise1.setText(intent.getStringExtra("mise1T"));
    double coef = intent.getDoubleExtra("mise1V", 0);
    // The fraction was divided by 100 upstream, so multiplying by 100 turns it back into a share
    // of the stake. For example, 0.006*10000*100=6000, shown as 60.00 and truncated by the cast. A
    // missing slot gives 0 and a null label.
    m1.setVal((int)(coef * mise * 100));

    titreMise2.setText(intent.getStringExtra("mise2T"));
    coef = intent.getDoubleExtra("mise2V", 0);
    m2.setVal((int)(coef * mise * 100));

    int id = intent.getIntExtra("titre", 0);
    // A 0 id means the extra was absent and gives empty text instead of a resource lookup.
    titre.setText(id == 0 ? "" : getResources().getString(id));

    id = intent.getIntExtra("detail", 0);
    detail.setText(id == 0 ? "" : getResources().getString(id));

    // Combined odds in hundredths as computed upstream; 0 if absent.
    coteView.setCote(intent.getIntExtra("cote", 0));

    manageConnect();

  }

  //------------------ DEMANDE D'AIDE -------------------------------------------------
  public void clickMise (View v) {
    helpManager(v.getId(),getString(R.string.aide_025));
  }

  public void clickDetailMise (View v) {
    helpManager(v.getId(),getString(R.string.aide_030));
  }
  public void clickMise1 (View v) {
    helpManager(v.getId(),getString(R.string.aide_026));
  }
  public void clickMise2 (View v) {
    helpManager(v.getId(),getString(R.string.aide_027));
  }

  public void clickCote (View v) {
    // Any view other than the three odds displays falls back to aide_019.
    int lib = R.string.aide_019 ;
    switch (v.getId()) {
      case R.id.cote1:
        lib = R.string.a10_02;
          break;
      case R.id.coteN:
        lib = R.string.a10_03;
        break;
      case R.id.cote2:
        lib = R.string.a10_04;
        break;
    }
      helpManager(v.getId(),getString(lib));
  }

  public void clickDetailPari (View v) {
    helpManager(v.getId(),getString(R.string.aide_020));
  }
  public void clickDetail (View v) {
    helpManager(v.getId(),getString(R.string.aide_021));
  }
  @Override
  public void clickTitrePrincipal (View v) {
    helpManager(v.getId(),getString(R.string.aide_028));
  }

  @Override
  public void clickPrev(View v) {
    if (helpManager(v.getId(),getString(R.string.aide_006)))
      return;
    // ActivityA12 rebuilds everything from shared preferences, not from this intent; its stake is
    // the one it saved when it finished.
    Intent intent = new Intent(getApplicationContext(), ActivityA12.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void clickHome(View v) {
    if (helpManager(v.getId(),getString(R.string.aide_007)))
      return;
    finish();
  }

}
