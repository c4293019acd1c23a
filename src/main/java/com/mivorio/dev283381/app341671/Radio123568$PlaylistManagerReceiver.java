package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's load, expand and error results to the host activity.
 */
public class Radio123568$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio123568 host;

	public Radio123568$PlaylistManagerReceiver(
			Radio123568 host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The playing check below runs before host.playlist is replaced, so it compares with the
		// old playlist; a service without a playlist counts as a match.
		if ("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Apply the loaded playlist.
			boolean isPlayingThisPlaylist = host.audioService != null &&
					(host.audioService.getPlaylist() == null
							|| host.audioService.getPlaylist().isSamePlaylist(host.playlist));

			// A loaded playlist always gets repeat OFF and the activity's playback mode, whatever
			// the file held.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shueffleMode = host.getPlaybackMode();
			Playlist loadedPlaylist = Radio123568_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the screen unchanged. Inside, the service is
			// synced before refreshListView, whose autoplay check reads the service's playlist.
			if (loadedPlaylist != null) {
				// Copy the loaded playlist.
				host.playlist = loadedPlaylist;

				// Apply the shuffle and repeat modes to the playlist.
				host.playlist.setRepeatMode(repeatMode);
				host.playlist.setPlaylistMode(shueffleMode);

				// Update the service's playlist.
				host.syncServicePlaylist(host.playlist);

				// Update with the loaded playlist.
				host.refreshListView(host.getListView());

				// Save it again to resync shuffle and repeat changes.
				host.savePlaylistFile();

				// Set the current track.
				if (isPlayingThisPlaylist) {
					host.audioService.setPlaylist(host.playlist);
					host.audioService.refreshPlaylist();
				}

				// Make sure the play and pause buttons are set properly.
				host.updatePlaybackDisplay();
				if (host.audioService != null && host.isPlayingThisPlaylist() &&
						host.audioService.getState() == PlaybackState.Paused) {
					host.blinkTimeIndicator();
				}
			}
		} else if ("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The playlist is not yet created.
			host.expandPlaylist();
		} else if ("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Apply the loaded playlist.
			boolean isPlayingThisPlaylist = host.audioService != null &&
					(host.audioService.getPlaylist() == null
							|| host.audioService.getPlaylist().isSamePlaylist(host.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shueffleMode =
					host.getPlaybackMode();
			Playlist loadedPlaylist = Radio123568_PlaylistManager.getCurrentPlaylist();
			// Unlike a load, nothing is saved here; expandPlaylist already asked the manager to
			// save after expanding.
			if (loadedPlaylist != null) {
				// Copy the loaded playlist.
				host.playlist = loadedPlaylist;

				// Apply the shuffle and repeat modes to the playlist.
				host.playlist.setRepeatMode(repeatMode);
				host.playlist.setPlaylistMode(shueffleMode);

				// Update the service's playlist.
				host.syncServicePlaylist(host.playlist);

				// Update with the loaded playlist.
				host.refreshListView(host.getListView());

				// Set the current track.
				if (isPlayingThisPlaylist) {
					host.audioService.setPlaylist(host.playlist);
					host.audioService.refreshPlaylist();
				}
			}

			// Done with the refresh spinner.
			host.hideRefreshSpinner();
		} else if ("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Do nothing.
		} else if ("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Remove displayed refresh spinner.
			String playlistStatus = intent.getStringExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			// valueOf throws on an unknown status name; only ERROR_EXPANDING clears the spinner.
			if (playlistStatus != null) {
				PlaylistStatus status =
						PlaylistStatus.valueOf(playlistStatus);
				switch (status) {
					case ERROR_EXPANDING:
						// Done with the refresh spinner.
						host.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
