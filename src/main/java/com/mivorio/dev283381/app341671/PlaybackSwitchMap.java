/*
 * Builds three static tables that turn enum ordinals into small case numbers: one for three
 * PlaylistStatus error values, one for four PlaybackState values and one for three RepeatMode
 * values. Each table is indexed by ordinal() and holds 1 to 4 for the listed constants and 0 in
 * every other slot. The tables are filled once, in the static initializer, when the class is first
 * used, and nothing in this file writes them afterwards.
 */
package com.mivorio.dev283381.app341671;

// Ordinal lookup tables for switches over these enums
final class PlaybackSwitchMap
{

    /**
     * Indexed by PlaylistStatus ordinals; any constant other than the three errors set below reads
     * 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$StorageResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

    static 
    {
        // Each assignment has its own try, so a constant that no longer exists raises
        // NoSuchFieldError for that slot only. That slot stays 0 and the rest are still filled;
        // for example, without ERROR_LOADING, ERROR_SAVING still maps to 1 and ERROR_EXPANDING to
        // 3.
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$StorageResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$StorageResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$StorageResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // Sized from PlaybackState.values(); the four states map to 1 through 4 in the order
        // listed, not in ordinal order, so Paused gives 4 wherever it sits in the enum.
        $SwitchMap$com$mivorio$dev283381$app341671$PlayerState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // Same pattern for RepeatMode: OFF gives 1, ONE_TRACK 2, ALL_TRACKS 3, and any other
        // constant 0.
        $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
