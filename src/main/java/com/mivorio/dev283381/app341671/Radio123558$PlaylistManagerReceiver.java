/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes the current shuffle mode with repeat off, and is synced to the
 * service and shown in the list. A failed load starts an expansion instead. An expansion error
 * only stops the refresh spinner, and the saved notice is ignored.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123558$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio123558 activity;

	public Radio123558$PlaylistManagerReceiver(final Radio123558 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playingThisPlaylist;
			// The check runs before the activity's playlist is replaced, so it compares the
			// service with the old playlist; a service with no playlist yet also counts as playing
			// this one.
			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
				playingThisPlaylist = true;
			}
			else {
				playingThisPlaylist = false;
			}
			final RepeatMode repeatMode = Radio123558.getDefaultRepeatMode();
			final PlaylistMode playlistMode = this.activity.getPlaylistMode();
			final Playlist currentPlaylist = Radio123558_PlaylistManager.getCurrentPlaylist();
			// A null manager playlist leaves the old playlist and the screen as they are.
			if (currentPlaylist != null) {
				this.activity.playlist = currentPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Radio123558.syncServicePlaylist(this.activity, this.activity.playlist);
				Radio123558.showList(this.activity, this.activity.getListView());
				// A freshly loaded playlist is written back at once, and the PLAYLIST_SAVED reply
				// to this save is ignored below.
				this.activity.savePlaylist();
				if (playingThisPlaylist) {
					// audioService is non-null here because playingThisPlaylist can only be true
					// when it is.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
				this.activity.updateNowPlaying();
				// After a load the controls are refreshed, and a service paused on this playlist
				// gets the activity's pause ticker call again.
				if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
					Radio123558.pauseTicker(this.activity);
				}
			}
		}
		else if ("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, the playlist is rebuilt from the track
			// resource arrays instead.
			this.activity.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingThisPlaylist2;
			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
				playingThisPlaylist2 = true;
			}
			else {
				playingThisPlaylist2 = false;
			}
			final RepeatMode repeatMode2 = Radio123558.getDefaultRepeatMode();
			final PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
			final Playlist currentPlaylist2 = Radio123558_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist2 != null) {
				this.activity.playlist = currentPlaylist2;
				this.activity.playlist.setRepeatMode(repeatMode2);
				this.activity.playlist.setPlaylistMode(playlistMode2);
				Radio123558.syncServicePlaylist(this.activity, this.activity.playlist);
				Radio123558.showList(this.activity, this.activity.getListView());
				// This branch does not save, because the expansion request already asked the
				// manager to save after expanding.
				if (playingThisPlaylist2) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			this.activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
		else if ("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String stringExtra = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if (stringExtra != null) {
				// The status string must name a PlaylistStatus, or valueOf throws; only
				// ERROR_EXPANDING has an effect.
				final PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
				switch (status) {
					case ERROR_EXPANDING: {
						this.activity.hideRefreshProgress();
						break;
					}
					default:
						break;
				}
			}
		}
	}
}
