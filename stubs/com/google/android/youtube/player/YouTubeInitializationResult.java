/*
 * Stand-in for the YouTube Android Player API's initialization result (see YouTubePlayerView).
 */
package com.google.android.youtube.player;

/**
 * Only SUCCESS here; the library also has failure values.
 */
public enum YouTubeInitializationResult {
    SUCCESS
}
