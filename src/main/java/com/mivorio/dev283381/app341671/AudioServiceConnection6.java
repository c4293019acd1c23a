package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
  * Audio service connection handler
  */
final class AudioServiceConnection6 implements ServiceConnection {
    Radio123571 radio;
	
	AudioServiceConnection6(Radio123571 radio) {
		this.radio = radio;
	};
	
	/**
	 * serviceBound is set before the views refresh, so code run afterwards sees the service as
	 * bound.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioService = (AudioService)((ServiceBinder)service).getService();

		radio.serviceBound = true;

		radio.updateNowPlaying();
		 
		/*
		 * If the service is paused on our playlist, show the paused state
		 */
		if ((radio.audioService != null) &&
				(radio.isServicePlayingPlaylist()) &&
				(radio.audioService.getState() == PlaybackState.Paused)) {
			radio.positionPoller.start();
		}
		 
		// Playlists are synchronized only when both the activity's playlist and the service exist.
		// A non-empty service playlist that is not compatible is left as it is, and the activity
		// keeps its own list.
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				/*
				 * Only take over the service playlist if it is compatible with ours
				 */
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
					// Adopting the service playlist means the activity and the adapter both point
					// at the service's instance from here on.
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();

					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				/*
				 * Service playlist is empty - set it to our activity list
				 */
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
			}
			// When a playlist is pending, the list position is restored before the playback state.
			// This only happens inside the synchronized branch.
			if (radio.playlistPending) {
				radio.bindListAdapter(radio.getListView());
				radio.updateNowPlaying();
			} 
		}
	};
	
	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		radio.serviceBound = false;
	}

}
