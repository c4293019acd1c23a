/*
 * Handles the connection to the audio playback service for a Radio123557 activity. On connect it
 * stores the service, marks it bound and refreshes now-playing, then starts blinking when
 * isServiceOnPlaylist holds and the service is Paused. It then reconciles the activity's playlist
 * with the service's. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
implements ServiceConnection
{

	AudioServiceConnection3(Radio123557 radio)
	{
		this.radio = radio;
	}
	
	final Radio123557 radio;

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if(radio.audioService != null 
				&& radio.isServiceOnPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.startBlinking();
		}
		if(radio.playlist != null 
			&& radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is filled from the activity's. A matching one is
			// adopted instead, so the activity, the service and the adapter all hold the same
			// object.
			if(servicePlaylist == null 
					|| servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				AudioService audioservice = radio.audioService;
			}
			else if(radio.playlist.isSameAs(servicePlaylist))
			{
				// Adopt the playlist the service is already playing
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				AudioService audioservice = radio.audioService;
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// With startup pending, the list adapter and now-playing display are rebuilt once the
			// playlist has been settled.
			if(radio.startupPending)
			{
				radio.updateListAdapter(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
