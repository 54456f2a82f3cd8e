/*
 * Stand-in for the YouTube Android Player API's player view; the API is not in the registry and a
 * player is not rebuilt. This plain view plays nothing: initialize answers with a player whose
 * cueVideo reports onLoading then onLoaded, and whose seekToMillis, pause and
 * setShowFullscreenButton only change its own state. Callbacks run on the main thread.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private final Handler main = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF212121);
    }

    /**
     * The key is ignored and success is always posted; the library can report failures such as a
     * missing YouTube app.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private int positionMillis;
        private boolean playing;
        private boolean fullscreenButton = true;

        /**
         * The listener is dropped, so onPlaying and the other playback events never arrive.
         */
        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            fullscreenButton = show;
        }

        @Override
        public void cueVideo(final String id) {
            videoId = id;
            positionMillis = 0;
            playing = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(id);
                    }
                }
            });
        }

        @Override
        public void seekToMillis(int millis) {
            positionMillis = millis;
        }

        @Override
        public void pause() {
            playing = false;
        }
    }
}
