/*
 * Holds three tables, for PlaylistStatus, PlaybackState and RepeatMode, that map an enum
 * constant's ordinal to a fixed case number counted from 1. They are filled once by the static
 * initializer. Code switching on one of these enums can index the table with ordinal() and get a
 * stable number whatever the constants' declaration order. Any slot that is not assigned stays 0.
 */
package com.mivorio.dev283381.app341671;

//Enumeration switch maps
final class EnumSwitchMaps4 {
  /**
   * The array is sized by values().length, so every ordinal has a slot; PlaylistStatus has numbers
   * only for its three error constants.
   */
  static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode;

  static {
    // Each assignment has its own NoSuchFieldError catch, so a constant missing at run time leaves
    // only its own slot 0 and does not stop the rest.
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
	;}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
	;}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
	;}
    // This array must exist before its assignments below; for example, PlaybackState.Paused maps
    // to 4.
    $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
	}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
	}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
	}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError ex) {
	}
    $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ex) {
	;}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ex) {
	;}
    try {
      $SwitchMap$com$mivorio$dev283381$app341671$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ex) {
	;}
  }	
}
