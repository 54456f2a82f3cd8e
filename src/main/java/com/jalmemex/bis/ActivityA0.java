/*
 * Start menu with three image buttons, each leading to a different screen (ActivityA10,
 * ActivityA20 or ActivityA30). A tap first goes to helpManager, which can take it as a help
 * request. Otherwise the block flag is raised, the shared newActivity intent is pointed at the
 * target, and the tapped image grows to 1.5x over 200 ms. goRunnable then starts that screen and
 * closes this one. onResume lowers block and puts the three images back to normal scale so the
 * menu works again.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.firebase.ConnectUser;

public class ActivityA0 extends BaseActivity {
    /**
     * Code for this screen; clic2Matchs and clicXMatchs send it, shifted left by one, as the
     * ORIGINE extra.
     */
    public static final int ACTIVITY = 1000;

    /**
     * One intent is reused for every choice: each click handler sets its target class before the
     * animation ends, and goRunnable launches whatever the intent holds at that moment.
     */
    private Intent newActivity;
    /**
     * Raised by the first accepted tap so that later taps are ignored while the 200 ms animation
     * runs; lowered again in onResume.
     */
    private boolean block;

    private ImageView img1 ;
    private ImageView img2 ;
    private ImageView img3;

    /**
     * Built once and passed as the end action of each scale animation, so the screen changes only
     * after the zoom has finished.
     */
    private Runnable goRunnable;

    //--------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add view
        View contentView = inflater.inflate(R.layout.activity_a0, null, false);
        mainView.addView(contentView);

        img1 = findViewById(R.id.img1) ;
        img2 = findViewById(R.id.img2) ;
        img3 = findViewById(R.id.img3);

        // Set to 0 here; the later screens pass 1 when moving forward is allowed and 0.3 when
        // their next button does nothing.
        basView.setNext(0f);

        newActivity = new Intent();
        block = false ;

        goRunnable = new Runnable() {
            @Override
            public void run() {
                startActivity(newActivity);
                // Calling finish after startActivity takes the menu off the back stack, so leaving
                // the chosen screen does not come back here unless that screen restarts it, as
                // ActivityA10.clickPrev does.
                finish();
            }
        } ;
    }

    // ---------------------------------------------------------------
    // GESTION DU RESULAT CONNEXION
    // ---------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data){

        // A result code of 2 closes this screen too, unless it answers the sign-in request.
        if ((requestCode != ConnectUser.RC_SIGN_IN) && (resultCode == 2))
            finish();

        super.onActivityResult(requestCode, resultCode, data);
    }

    //---------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();

        // If the screen is shown again, taps must work and any image enlarged by an earlier
        // animation must be back at scale 1.
        block = false ;

        img1.setScaleX(1f);
        img2.setScaleX(1f);
        img3.setScaleX(1f);
        img1.setScaleY(1f);
        img2.setScaleY(1f);
        img3.setScaleY(1f);
    }

    //---------------------------------------------------------------

    public void clic1Match(View v){

        if (block)
            return;

        // The help check comes before the block is raised, so a help tap never starts navigation.
        if (helpManager(R.id.match1, getString(R.string.aide_003)))
            return ;

        block = true ;

        // This path loads no data and adds no ORIGINE extra; ActivityA10 reads its values from
        // preferences itself.
        newActivity.setClass(getApplicationContext(), ActivityA10.class);

        img1.animate().scaleX(1.5f).scaleY(1.5f).
                setDuration(200L).withEndAction(goRunnable) ;
    }

    //---------------------------------------------------------------

    public void clic2Matchs(View v){
        if (block)
            return;

        if (helpManager(v.getId(), getString(R.string.aide_004)))
            return ;

        block = true ;

        // Bit 0 of paramAppli picks the overload: when clear, loadPari2() runs with no argument;
        // when set, it gets myData, the preferences this class takes from BaseActivity.
        if ((paramAppli & 1) == 0)
            AppData.loadPari2() ;
        else
            AppData.loadPari2(myData);

        // etatSVG is set to 1 after either load, the same as in clicXMatchs.
        AppData.etatSVG = 1 ;

        newActivity.setClass(getApplicationContext(), ActivityA20.class);
        // The 2-match and X-match screens both receive this screen's code, ORIGINE 2000.
        newActivity.putExtra("ORIGINE", ACTIVITY << 1);

        img2.animate().scaleX(1.5f).scaleY(1.5f).
             setDuration(200L).withEndAction(goRunnable) ;
    }

    //---------------------------------------------------------------

    public void clicXMatchs(View v){

        if (block)
            return;

        if (helpManager(v.getId(), getString(R.string.aide_005)))
            return ;

        block = true ;

        if ((paramAppli & 1) == 0)
            AppData.loadPari3() ;
        else
            AppData.loadPari3(myData);

        AppData.etatSVG = 1 ;

        newActivity.setClass(getApplicationContext(), ActivityA30.class);
        newActivity.putExtra("ORIGINE", ACTIVITY << 1);

        img3.animate().scaleX(1.5f).scaleY(1.5f).
                setDuration(200L).withEndAction(goRunnable);
    }

    //---------------------------------------------------------------
    // ACTIONS MENU HAUT/BAS
    //---------------------------------------------------------------

    // clic home ------------------------------

    @Override
    public void   clickHome(View v) {
        // Home and previous both just close the menu once helpManager has not taken the tap.
        if (helpManager(v.getId(), getString(R.string.aide_007)))
            return;

        finish();
    }

    // clic prev  ------------------------------

    @Override
    public void   clickPrev(View v) {
        if (helpManager(v.getId(), getString(R.string.aide_006)))
            return ;

        finish();
    }
}
