/*
 * Receives the playlist manager's broadcasts and installs the playlist it produced. Loaded and
 * expanded results are read from Radio123572_PlaylistManager.getCurrentPlaylist(), given repeat
 * mode OFF and the current playlist mode, handed to the audio service through syncServicePlaylist,
 * and shown in the list. A not-loaded result starts an expansion instead. Expansion results and
 * expansion errors hide the refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123572$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio123572 activity;
	
	public Radio123572$PlaylistManagerReceiver(Radio123572 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		final String action = intent.getAction();
    	boolean autoStart = true;
    	
		if("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is decided before the playlist field is replaced. The service is told to reload
			// only if it exists and holds either no playlist or one matching the old playlist, so
			// a service busy with another playlist keeps it.
			if(activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				autoStart = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// playlistMode() still reads the old playlist here, so its shuffle setting carries
			// over to the new one.
			PlaylistMode playlistSpec = activity.playlistMode();
			final Playlist tempPlist = Radio123572_PlaylistManager.getCurrentPlaylist();
			if(tempPlist != null) {
				activity.playlist = tempPlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistSpec);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only a loaded playlist is saved here; an expansion is requested with
				// SAVE_AFTER_EXPANDING set.
				activity.savePlaylist();
				if(autoStart) {
					// autoStart can only still be true when audioService was non-null at the check
					// above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();

				if(activity.audioService != null && activity.isPlaybackActive()) {
					if(activity.audioService.getState() == PlaybackState.Paused) {
						if(activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else
		if("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No playlist available yet, so expand the original.
			activity.expandPlaylist();
		} else
		if("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if(activity.audioService == null
					|| activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				autoStart = false;
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistSpec = activity.playlistMode();
			final Playlist tempPlist = Radio123572_PlaylistManager.getCurrentPlaylist();
			if(tempPlist != null) {
				activity.playlist = tempPlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistSpec);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if(autoStart) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden whether or not a playlist arrived.
			activity.hideRefreshProgress();
		} else
		if("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else
		if("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if(status != null) {
				PlaylistStatus result2 = PlaylistStatus.valueOf(status);
				switch(result2) {
					// Execution falls through into the default break, so only ERROR_EXPANDING
					// hides the spinner and other statuses do nothing. A status name unknown to
					// PlaylistStatus makes valueOf throw.
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
					}
					default:
						break;
				}
			}
		}
	}
}
