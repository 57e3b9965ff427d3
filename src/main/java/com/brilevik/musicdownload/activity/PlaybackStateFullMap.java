/*
 * Builds a lookup table, filled once when the class loads, that turns each PlaybackState into a
 * fixed case number from 1 to 6, so a switch can branch on int values.
 */
package com.brilevik.musicdownload.activity;

import com.devbrackets.android.playlistcore.data.PlaybackState;

/**
 * Maps PlaybackState ordinals to switch cases (stopped through paused).
 */
public final class PlaybackStateFullMap {
    /**
     * Sized to the enum's constant count and indexed by ordinal; any constant not assigned below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState = new int[PlaybackState.values().length];

    static {
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.STOPPED.ordinal()] = 1;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.RETRIEVING.ordinal()] = 2;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.PREPARING.ordinal()] = 3;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.SEEKING.ordinal()] = 4;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.PLAYING.ordinal()] = 5;
        $SwitchMap$com$devbrackets$android$playlistcore$data$PlaybackState[PlaybackState.PAUSED.ordinal()] = 6;
    }
}
