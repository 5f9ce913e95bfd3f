/*
 * Two playback states a player can be in: playing or paused.
 */
package com.quadalia.android.smp;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
