/*
 * Handles binding of the audio service for a Radio123567 activity: stores the service, marks it
 * connected, refreshes the playback display, may start the progress handler, and reconciles the
 * activity's playlist with the service's. Disconnection only clears the connected flag and keeps
 * the service reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnectionVariant implements ServiceConnection {

	PlaylistServiceConnectionVariant(Radio123567 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder)binder;
		radio.audioService = (AudioService)sb.getService();
		radio.serviceConnected = true;
		
		radio.updatePlaybackUi();
		
		// The time blink starts only when the service is paused on this activity's playlist.
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressHandler.start();
		}
		
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist that is the same playlist replaces the activity's
			// instance and is set on the adapter; a different non-empty one is not touched.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// When the service has no playlist or an empty one, it receives the activity's
				// playlist and is refreshed.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
			}
			
			// With needsPlaylistSync set, the list adapter and playback display are refreshed once
			// more after reconciling.
			if (radio.needsPlaylistSync) {
				radio.refreshListAdapter(radio.getListView());
				radio.updatePlaybackUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		radio.serviceConnected = false;
	}

	private final Radio123567 radio;
}
