/*
 * Builds three lookup tables once, when the class loads. Switch statements use them to branch on
 * PlaylistStatus, PlaybackState and RepeatMode values. Each table is sized to its enum's value
 * count and maps the ordinals of the listed constants to case numbers starting at 1. Any other
 * slot stays 0. Every store has its own try block catching NoSuchFieldError, so a constant missing
 * at run time leaves only its own slot at 0 while the rest fill normally.
 */
package com.mivorio.dev283381.app341671;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps2
{
	/**
	 * Despite its name, this table is sized by PlaylistStatus and indexed by the ordinals of its
	 * three ERROR_ constants.
	 */
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$StorageError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

	static
	{
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {}
		// Example: Paused gets 4, so a switch reading this table at Paused's ordinal takes case 4.
		// Preparing, at 1, takes case 1.
		$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e) {}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
		$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) {}
	}
}
