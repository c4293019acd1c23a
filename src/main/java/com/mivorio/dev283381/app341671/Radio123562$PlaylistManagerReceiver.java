/*
 * Turns playlist-manager broadcasts into state on Radio123562. LOADED and EXPANDED both take the
 * manager's static current playlist, reset its repeat mode, keep the activity's playlist mode,
 * sync it into the service and redraw the list; LOADED also saves it back and refreshes the
 * now-playing display. NOT_LOADED starts an expansion, whose result comes back here as EXPANDED or
 * ERROR, and one of those two hides the spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's load, expand and error results to the activity.
 */
public class Radio123562$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio123562 radio;

	public Radio123562$PlaylistManagerReceiver(Radio123562 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Starts true and is cleared per branch. Example: a bound service whose playlist is null
		// keeps it true and receives the new playlist; a service holding another playlist sets it
		// false.
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// updateService is false while unbound, or when the service holds a different
			// playlist, so that playlist is left in place.
			if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))
				updateService = false;
			// The repeat mode resets to OFF, while the playlist mode is carried over from the
			// activity.
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the playlist is replaced, so the mode comes from the old playlist, else
			// the service, else SEQUENTIAL.
			PlaylistMode playlistMode = this.radio.currentPlaylistMode();
			// Reads the playlist the manager published statically; a null result leaves the
			// activity unchanged.
			Playlist loadedPlaylist = Radio123562_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				this.radio.playlist = loadedPlaylist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				// Runs before the explicit setPlaylist below, carrying the service's current index
				// and state into the new playlist when the service holds a matching one.
				this.radio.syncServicePlaylist(this.radio.playlist);
				this.radio.refreshList(this.radio.getListView());
				// The loaded playlist is saved straight back through the manager.
				this.radio.savePlaylist();
				// updateService was computed before radio.playlist was replaced, so its comparison
				// used the old playlist.
				if (updateService)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
				}
				this.radio.updateNowPlaying();
				// The blink is restarted only when the service is paused on this playlist.
				if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused)
					this.radio.startTimeBlink();
			}
		}
		else if ("com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no saved playlist, the activity falls back to expanding from resources.
			this.radio.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = this.radio.currentPlaylistMode();
			Playlist expandedPlaylist = Radio123562_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				// Same steps as LOADED but without savePlaylist, since expandPlaylist already asks
				// the manager to save after expanding; the now-playing display is not refreshed
				// here.
				this.radio.playlist = expandedPlaylist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				this.radio.syncServicePlaylist(this.radio.playlist);
				this.radio.refreshList(this.radio.getListView());
				if (updateService)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no expanded playlist was published.
			this.radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The status is a PlaylistStatus name; a missing extra does nothing. PLAYLIST_SAVED is
			// also in the filter but reaches no branch.
			String status = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// Only ERROR_EXPANDING has an effect, by hiding the spinner. An unknown status
				// string throws.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
				case ERROR_EXPANDING:
					this.radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
