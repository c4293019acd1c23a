/*
 * Each array is indexed by an enum constant's ordinal and holds a case number from 1 up, with 0
 * for constants not listed. Every store sits in its own try, so a NoSuchFieldError for a constant
 * missing at run time leaves that slot at 0. Class initialisation does not fail. The tables are
 * filled once, when the class initialises.
 */
package com.mivorio.dev283381.app341671;

// Ordinal lookup tables for switch statements on these enums.
final class PlayerSwitchMaps {
	/**
	 * This table is sized by PlaylistStatus and maps its three error constants: ERROR_SAVING to 1,
	 * ERROR_LOADING to 2, ERROR_EXPANDING to 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;
	static {
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Example: PlaybackState.Paused maps to 4, after Preparing 1, Stopped 2 and Playing 3.
		$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
		$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
