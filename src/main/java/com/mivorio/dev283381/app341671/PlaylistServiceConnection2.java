package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the audio service and reconciles its playlist with the activity's.
 */
final class PlaylistServiceConnection2 implements ServiceConnection {

	PlaylistServiceConnection2(Radio123566 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		ServiceBinder sb = (ServiceBinder)binder;
		radio.audioService = (AudioService)sb.getService();
		radio.serviceBound = true;
		
		Radio123566.access$3700();
		radio.updateNowPlaying();
		
		// access$6300 runs only when the service is paused on this activity's playlist.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlaybackState.Paused) {
			Radio123566.access$6300(radio);
		}
		
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist wins when needsUpdate says so. The activity then adopts
			// it and repoints the adapter.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.needsUpdate(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.reloadPlaylist();
					radio.audioService.applyPreference(Radio123566.access$4400());
					Radio123566.access$4400();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// A null or empty service playlist is replaced by the activity's own.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reloadPlaylist();
				radio.audioService.applyPreference(Radio123566.access$4400());
			}
			
			Radio123566.access$4400();
			// Deferred list sync runs only once both a playlist and the service exist.
			if (radio.pendingListSync) {
				Radio123566.access$6900(radio);
				Radio123566.access$7000(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared; the audioService reference stays.
		radio.serviceBound = false;
	}

	private final Radio123566 radio;
}
