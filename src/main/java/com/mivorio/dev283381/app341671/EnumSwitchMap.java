/*
 * Holds lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a case number starting at 1, for switch statements to branch on. The tables are
 * filled once, when the class is loaded. Any constant not listed here keeps 0.
 */
package com.mivorio.dev283381.app341671;

/**
 * A class for use with Switch Enum
 */
final class EnumSwitchMap {

    /**
     * Indexed by ordinal. ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
     */
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each entry has its own try, so a constant missing at run time leaves only its slot at 0
        // and does not stop the rest of the table from filling.
        try {
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}

        // Sized from values().length, so every ordinal is a valid index. Paused, for example, maps
        // to 4.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}

        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
