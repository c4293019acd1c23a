/*
 * Builds three lookup tables, once at class load, that give each listed enum constant a case
 * number from 1 to 4. Every table has one slot per constant of its enum, indexed by ordinal().
 * Constants not assigned below stay at 0.
 */
package com.mivorio.dev283381.app341671;

final class SwitchMaps22 {
    /**
     * This table is sized and indexed by PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$ErrorState = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

    static {
        try {
            // Every entry is guarded separately, so a NoSuchFieldError for one absent constant
            // leaves just that slot at 0 and the other slots still set.
            $SwitchMap$com$mivorio$dev283381$app341671$ErrorState[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$ErrorState[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$ErrorState[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        // Preparing gives 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        // OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3; for example, the slot at ONE_TRACK.ordinal()
        // holds 2.
        $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        try {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
    }
}
