/*
 * Builds a table when the class loads, indexed by PlaybackState ordinal, that maps PLAYING to 1
 * and PAUSED to 2, while every other state keeps the default 0.
 */
package com.brilevik.musicdownload.activity;

import com.devbrackets.android.playlistcore.data.PlaybackState;

/**
 * Maps PlaybackState ordinals to switch cases (playing / paused).
 */
public final class PlaybackStatePlayPauseMap {
    public static final int[] $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState = new int[PlaybackState.values().length];

    static {
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.PLAYING.ordinal()] = 1;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.PAUSED.ordinal()] = 2;
    }
}
