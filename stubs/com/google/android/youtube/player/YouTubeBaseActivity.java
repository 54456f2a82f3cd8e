/*
 * Stand-in for the YouTube Android Player API's base activity (YouTubeAndroidPlayerApi.jar), which
 * the registry does not serve. A player is not rebuilt here: see YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Handles no player lifecycle, unlike the library's base activity.
 */
public class YouTubeBaseActivity extends Activity {
}
