/*
 * Completes binding to the audio service: it stores the service, refreshes the playback UI,
 * resumes blinking when paused on this playlist, and reconciles the activity's playlist with the
 * service's. On disconnect only the bound flag is cleared; audioService keeps its reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio123565PlayerConnection implements ServiceConnection
{
	
	final Radio123565 radio;

	Radio123565PlayerConnection(Radio123565 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		// If the service is paused on this playlist, the elapsed time blinks again.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			// An empty service takes this playlist; a matching one replaces the activity's copy,
			// so the activity and adapter share the service's object. A different non-empty
			// playlist is left as it is.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				// No playlist, initialize service
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
			}
			else if (radio.playlist.isSamePlaylist(audioPlaylist))
			{
				radio.playlist = audioPlaylist;
				radio.audioService.refreshPlaylist();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(audioPlaylist);
				}
			}
			if (radio.needsPlaylistSync)
			{
				radio.refreshListAdapter(radio.getListView());
				radio.updatePlaybackUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
