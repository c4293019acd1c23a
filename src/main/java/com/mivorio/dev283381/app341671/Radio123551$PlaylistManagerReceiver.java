/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist, not from the intent. It replaces activePlaylist,
 * with repeat forced off and the activity's shuffle mode kept. It is then synced to the service
 * and shown in the list. A failed load starts an expansion from the resource arrays. An expansion
 * result or expansion error ends the refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123551$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio123551 activity;

	public Radio123551$PlaylistManagerReceiver(Radio123551 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activePlaylist is replaced, so it compares the service
			// against the old playlist. It is also true when the service holds no playlist at all.
			boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.activePlaylist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// The mode is read before activePlaylist changes, so the user's current shuffle choice
			// carries over to the new playlist.
			PlaylistMode playMode = activity.getPlaylistMode();
			Playlist receivedPlaylist = Radio123551_PlaylistManager.getCurrentPlaylist();
			if (receivedPlaylist != null) {
				activity.activePlaylist = receivedPlaylist;
				activity.activePlaylist.setRepeatMode(repeatMode);
				activity.activePlaylist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.activePlaylist);
				activity.updateList(activity.getListView());
				// Only the load path saves here. The expand request already asks the manager to
				// save after expanding.
				activity.savePlaylistToFile();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.activePlaylist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlaybackUi();
				// After a reload the paused state gets no new state broadcast, so the blinking
				// progress timer is restarted here.
				if (activity.audioService != null &&
						activity.isServicePlayingPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved file; rebuild the playlist from the resource arrays instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.activePlaylist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = activity.getPlaylistMode();
			Playlist receivedPlaylist = Radio123551_PlaylistManager.getCurrentPlaylist();
			if (receivedPlaylist != null) {
				activity.activePlaylist = receivedPlaylist;
				activity.activePlaylist.setRepeatMode(repeatMode);
				activity.activePlaylist.setPlaylistMode(playMode);
				activity.syncServicePlaylist(activity.activePlaylist);
				activity.updateList(activity.getListView());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.activePlaylist);
					activity.audioService.refreshPlaylist();
				}
			}
			// This runs even when no playlist came back, so the spinner never stays up after an
			// expansion.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusRaw = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if (statusRaw != null) {
				// valueOf throws IllegalArgumentException if the STATUS extra does not name a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusRaw);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
