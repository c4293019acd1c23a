/*
 * Connects the activity to the audio service once it binds: it stores the service, sets the
 * connected flag and redraws playback state, then reconciles playlists. A missing or empty service
 * playlist is replaced by the activity's. A matching one replaces the activity's copy and the
 * adapter's, so both sides share one object. Disconnect only clears the flag.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
	AudioServiceConnection5(Radio123568 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Throws ClassCastException if the binder is not a ServiceBinder.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioService = (AudioService)binder.getService();
		radio.serviceConnected = true;
		radio.updatePlaybackDisplay();
		if (radio.audioService != null)
		{
			if (radio.isPlayingThisPlaylist() &&
					radio.audioService.getState() == PlaybackState.Paused) {
				radio.blinkTimeIndicator();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
			} else {
				// A playlist that does not match leaves both sides unchanged.
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			// The list is refreshed before the playback display.
			if (radio.startupSyncPending) {
				radio.refreshListView(radio.getListView());
				radio.updatePlaybackDisplay();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
	
	final Radio123568 radio;
}
