/*
 * Holds three lookup tables that turn enum constants into small case numbers, filled once when the
 * class is first loaded. Each table is sized by its enum's values().length and indexed by
 * ordinal(). Listed constants map to 1 through 4 in the order below, and any constant not listed
 * keeps the default 0.
 */
package com.mivorio.dev283381.app341671;

final class SwitchMaps2 {
    /**
     * This table is sized and indexed by PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to
     * 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$ErrorState = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

    static {
        try {
            // Each assignment has its own try, so a NoSuchFieldError for one missing constant
            // leaves only that entry at 0 and the rest still filled.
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
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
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
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; for example, looking up
        // ALL_TRACKS.ordinal() yields 3.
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
