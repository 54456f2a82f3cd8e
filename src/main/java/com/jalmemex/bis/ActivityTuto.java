/*
 * Shows a fullscreen, portrait screen that lists help entries read from Firestore in ascending
 * position order and plays the chosen entry's YouTube video in an embedded player. Two
 * asynchronous results race: the player arrives through onInitializationSuccess, and the Firestore
 * query fills the list. The first entry is cued only if the player already exists when the query
 * returns. While a cued video loads, the player is hidden behind a spinner until the state
 * listener reports it loaded. A help mode, kept in isAide, lastId and timeClick, makes a first tap
 * on a button show a hint instead of acting, and the connect icon is refreshed on resume, after
 * sign-in and after sign-out.
 */
package com.jalmemex.bis;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.adapter.AdapterAide;
import com.jalmemex.bis.firebase.AideData;
import com.jalmemex.bis.firebase.AideHelper;
import com.jalmemex.bis.firebase.ConnectUser;
import com.jalmemex.bis.view.BasView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class ActivityTuto extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Passed to the player view's initialize call in onCreate.
     */
    public static final String API_YT_KEY = "YOUR_YOUTUBE_API_KEY";

    private BasView basView;

    private ProgressBar progressBar;
    private TextView titreText;
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;

    /**
     * Index in listAide of the entry currently cued. The value -1 means none, so the first tap on
     * any item, including item 0, differs from it.
     */
    private int lastPosition;

    /**
     * True while help mode is on, as toggled by clickAide.
     */
    private boolean isAide;
    /**
     * Id of the last view that showed a help hint, or 0 when the next tap on any view should show
     * its hint.
     */
    private int lastId;
    /**
     * Time in milliseconds of the last help hint, compared with AppData.DELAY_DC in helpManager.
     */
    private long timeClick;
    private ConnectUser connectUser;
    private ImageView imageConnect;

    private List<AideData> listAide;
    private AdapterAide aideAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuto);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        //Bas page
        basView = findViewById(R.id.basView);
        basView.setNext(0);

        //progress bar
        progressBar = findViewById(R.id.progress_circular);
        progressBar.setVisibility(View.VISIBLE);

        imageConnect = findViewById(R.id.connectImg);

        //connect user
        ConnectUserMethod connectUserMethod = new ConnectUserMethod();
        connectUser = new ConnectUser(this, connectUserMethod);

        //Aide
        isAide = false;
        lastId = 0;

        titreText = findViewById(R.id.titre);

        //listView
        listAide = new ArrayList<>();
        aideAdapter = new AdapterAide(this,listAide);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(aideAdapter);

        youTubePlayerView = findViewById(R.id.youtubePlayer);
        // Initialization is asynchronous, and the player is delivered later to
        // onInitializationSuccess.
        youTubePlayerView.initialize(API_YT_KEY,this);
        // Stays hidden until onLoaded reports a cued video ready.
        youTubePlayerView.setVisibility(View.INVISIBLE);

        lastPosition = -1;

        // Remains null until initialization succeeds, so the Firestore callback and clickVideo
        // check it before cueing anything.
        youTubePlayer = null;

        //recupere les aide sur firestore
        AideHelper.getAideCollection().orderBy(AideHelper.POSITION, Query.Direction.ASCENDING).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                AideData aideData = new AideData(document);
                                listAide.add(aideData);
                            }
                            aideAdapter.notifyDataSetChanged();
                            // If the query finishes before the player exists, nothing is cued and
                            // lastPosition stays -1, leaving the first video to be cued by a tap.
                            if (youTubePlayer != null && !listAide.isEmpty()) {
                                lastPosition = 0;
                                titreText.setText(listAide.get(0).getTitre());
                                // An empty video string marks an entry without a video. A toast is
                                // shown, and return skips the final spinner hide, which is already
                                // done here.
                                if (!listAide.get(0).getVideo().equals("")) {
                                    youTubePlayer.cueVideo(listAide.get(0).getVideo());
                                    youTubePlayerView.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                }else {
                                    Toast.makeText(ActivityTuto.this, getString(R.string.tuto1), Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.INVISIBLE);
                                    return;
                                }
                            }
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // Kept so that the query callback and clickVideo can cue videos later. The listeners
        // attached next let loading and ending events update the view.
        youTubePlayer = player;
        youTubePlayer.setPlaybackEventListener(playbackEventListener);
        youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
        youTubePlayer.setShowFullscreenButton(false);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    /**
     * Every method is empty, so playback events have no effect on the screen.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

        }
    };

    /**
     * Only onLoaded and onVideoEnded act. The other callbacks are empty.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {
            // Reverses the state set before each cueVideo call, swapping the spinner for the
            // visible player.
            progressBar.setVisibility(View.INVISIBLE);
            youTubePlayerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            // Rewinds and pauses instead of leaving the video finished, so it stays cued and can
            // be replayed. Re-tapping the same item would not reload it, because clickVideo
            // ignores the current position.
            youTubePlayer.seekToMillis(0);
            youTubePlayer.pause();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // retour de la connexion
        if (requestCode == ConnectUser.RC_SIGN_IN) {
            // ConnectUser handles the sign-in result first, so the icon refresh then reads the
            // updated AppData.isConnect().
            connectUser.returnSignIn();
            manageConnect();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check if user is conncet
        manageConnect();
    }

    public void clickTitrePrincipal(View view){

    }

    public void clickCancel(View view){
    }

    public void clickValide(View view){

    }

    public void clickVideo(View view) {
        // In help mode, the first tap shows the aide_110 hint and cues nothing.
        if (helpManager(view.getId(), getString(R.string.aide_110)))
            return;

        // The row's tag must hold its Integer index in listAide. A null or non-Integer tag makes
        // this cast throw.
        int position = (int)view.getTag();
        // Re-tapping the item already cued does nothing, so the player is not reloaded. Nothing
        // can be cued before the player is initialized, or once its initialization has failed.
        if (position == lastPosition || youTubePlayer == null)
            return;
        // lastPosition is not updated for an entry without a video, so tapping it again shows the
        // toast again.
        if (!listAide.get(position).getVideo().equals("")) {
            lastPosition = position;
            titreText.setText(listAide.get(position).getTitre());
            youTubePlayer.cueVideo(listAide.get(position).getVideo());
            youTubePlayerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            Toast.makeText(this, getString(R.string.tuto1), Toast.LENGTH_SHORT).show();
        }
    }

    public void clickConnect(View view){

        // The null check lets code call this without a view, which skips the help hint.
        if (view != null && helpManager(view.getId(), getString(R.string.aide_001)))
            return;

        connectUser.clickConnect();
    }

    /**
     * Turning help on sets lastId to the help layout's id without resetting timeClick. Turning it
     * off sets lastId to 0, so no view counts as already explained.
     */
    public void clickAide(View view){
        if (isAide){
            isAide = false;
            lastId = 0;
            basView.setHelped(false);
            Toast.makeText(this, getString(R.string.aide_002_bis), Toast.LENGTH_SHORT). show();
        }else{
            isAide = true;
            lastId = R.id.helpLayout;
            basView.setHelped(true);
            Toast.makeText(this, getString(R.string.aide_002), Toast.LENGTH_LONG). show();
        }
    }

    /**
     * Returns true when the caller should stop after showing the hint. In help mode, a tap on Home
     * at time t shows aide_007 and returns true. A second Home tap within AppData.DELAY_DC ms
     * matches lastId and is not late, so lastId becomes 0 and false is returned, letting finish
     * run. A third tap would show the hint again. Outside help mode the result is always false.
     */
    public boolean helpManager(int id, String message){
        if (isAide){
            if (lastId != id || (System.currentTimeMillis() - timeClick) > AppData.DELAY_DC) {
                lastId = id;
                timeClick = System.currentTimeMillis();
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return true;
            }
            lastId = 0;
        }
        return false;
    }

    public void manageConnect(){
        // The icon only mirrors AppData.isConnect(); the connection state is owned by ConnectUser.
        imageConnect.setImageResource(AppData.isConnect() ? R.drawable.connect : R.drawable.deconnect);
    }

    public void clickNext(View view){
    }

    public void clickHome(View view){
        if (helpManager(view.getId(), getString(R.string.aide_007)))
            return;
        finish();
    }

    /**
     * Behaves like clickHome except for its hint text. Both close the screen.
     */
    public void clickPrev(View view){
        if (helpManager(view.getId(), getString(R.string.aide_006)))
            return;
        finish();
    }
    
    /**
     * Callback handed to ConnectUser. Both sign-out outcomes refresh the icon, which then shows
     * whatever AppData.isConnect() reports.
     */
    private class ConnectUserMethod implements ConnectUser.ConnectUserInterface {

        ConnectUserMethod(){

        }

        @Override
        public void signOutSuccess() {
            manageConnect();
        }

        @Override
        public void signOutFailed() {
            manageConnect();
        }
    }
}
