/*
 * Holds the same three lookup tables, with the same values, as EnumSwitchMaps. Arrays are sized by
 * values() and indexed by ordinal. Unlisted constants keep 0, and a NoSuchFieldError on any store
 * is swallowed, leaving that slot at 0.
 */
package com.mivorio.dev283381.app341671;

final class RepeatStateSwitchMaps {

    /**
     * Maps ERROR_SAVING to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int[] cacheResult = new int[PlaylistStatus.values().length];
    static final int[] playbackState;
    static final int[] repeatState;
    
    static
    {
    	
        try
        {
            cacheResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        
        try
        {
            cacheResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        
        try {
            cacheResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }

        // Maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
        playbackState = new int[PlaybackState.values().length];

        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }

        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }

        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }

        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) {
        }

        // Maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other mode stays at 0.
        repeatState = new int[RepeatMode.values().length];

        try {
            repeatState[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror7) {
        }

        try {
            repeatState[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror8) {
        }

        try {
            repeatState[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror9) {
        }
    }
}
