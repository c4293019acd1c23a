/*
 * Applies playlist manager results to the activity: a loaded or expanded playlist replaces
 * radio.playlist, is redrawn and may be handed to the audio service, while a failed load triggers
 * an expansion from the resource arrays. Both the loaded and expanded paths take the new list from
 * the manager's static current playlist rather than from the intent.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123566$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio123566 radio;

	public Radio123566$PlaylistManagerReceiver(Radio123566 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it compares the service against the
			// old list: the service is switched over only if it had no playlist or was holding the
			// activity's one.
			boolean syncAudio = radio.audioService != null && 
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist()
					.isSamePlaylist(radio.playlist));
			// Repeat is reset to OFF on every reload, while shuffle or sequential order is carried
			// over from getPlaylistMode.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio123566_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// Only the loaded path saves here; the expand request already carries a
				// save-after-expanding flag.
				radio.savePlaylist();
				if (syncAudio) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null && radio
						.isPlayingPlaylist() &&
						radio.audioService.getState() ==
						PlaybackState.Paused) {
					radio.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncAudio = radio.audioService != null &&
					(radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist()
					.isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio123566_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (syncAudio) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist is available, so the refresh spinner is hidden in either
			// case.
			radio.hideRefreshIndicator();
		} else if ("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
