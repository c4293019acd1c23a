/*
 * Installs playlists that the playlist manager delivers by broadcast into the activity and, where
 * it matches, into the audio service. The load and expand handlers share the same steps: they take
 * the manager's current playlist, force repeat off, apply the activity's playlist mode, sync the
 * service and refresh the list. A load also saves the playlist and restores the now-playing state.
 * A failed load starts an expansion, and both a finished expansion and an expansion error end the
 * refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123560$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Radio123560 activity;

	public Radio123560$PlaylistManagerReceiver(Radio123560 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Update the playlist, retaining the track position if possible
			final boolean syncService =  activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Repeat is forced off regardless of the stored preference. The mode comes from the
			// old playlist or the service, falling back to sequential.
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Radio123560_PlaylistManager.getCurrentPlaylist();
			// syncService was decided against the previous playlist before it is replaced here. A
			// null playlist from the manager changes nothing.
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Saving makes this playlist the manager's current one and has it written to the
				// JSON file.
				activity.savePlaylist();
				if (syncService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				// A paused service that holds this playlist resumes the blinking time display
				// after the reload.
				activity.updateNowPlaying();
				if (activity.audioService != null &&
					activity.isServicePlayingPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.startBlinking();
				}
			}
		}
		else if ("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Expand the Playlist
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Update the playlist, retaining the track position if possible
			final boolean syncService =  activity.audioService != null &&
				(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Radio123560_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (syncService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// This runs even when no playlist came back, so an expansion never leaves the spinner
			// behind.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do here
		}
		else if ("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Stop the refresh progress if expanding failed
			final String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect: it
				// stops the spinner.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
