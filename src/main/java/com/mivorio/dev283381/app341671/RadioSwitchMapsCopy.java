/*
 * Keeps ordinal-indexed tables turning PlaylistStatus, PlaybackState and RepeatMode constants into
 * case numbers, built once during class initialization. The constants written here receive 1, 2, 3
 * or 4 in sequence, and every unlisted one reads 0; RepeatMode.ALL_TRACKS, for instance, yields 3.
 * Separate try blocks mean a constant absent from the enum at run time only leaves its own slot at
 * 0, because the NoSuchFieldError is caught.
 */
package com.mivorio.dev283381.app341671;

final class RadioSwitchMapsCopy {

    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
    	playlistError = new int[PlaylistStatus.values().length];

        try {
        	playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
        	playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
        	playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        playbackState = new int[PlaybackState.values().length];
        try {
        	playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
        	playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
        	playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
        	playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        repeatMode = new int[RepeatMode.values().length];
        try {
        	repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
        	repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
        	repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
