/*
 * Holds three static int tables, built once when the class is first initialized, that map enum
 * ordinals to small case numbers. Each listed constant gets a number from 1 upward. Any slot not
 * assigned stays 0, so a lookup on an unlisted constant gives 0.
 */
package com.mivorio.dev283381.app341671;

final class SwitchMapHolder {
    SwitchMapHolder() {
    }

    /**
     * Sized and indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$CacheFileStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

    static {
        // Each entry has its own try block that catches NoSuchFieldError, so a constant missing at
        // run time leaves its slot at 0 while the other slots still fill.
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$CacheFileStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$CacheFileStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$CacheFileStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4. For example, a lookup
        // at Paused's ordinal gives 4.
        $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other RepeatMode constant reads
        // 0.
        $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
