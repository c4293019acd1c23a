/*
 * Connects the radio screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the now-playing display, and restarts the time blink when this playlist is
 * paused. It then reconciles the playlists: a non-empty service playlist judged the same as the
 * local one replaces it, so screen, service and list adapter share one instance, while an empty or
 * null one receives the local playlist. On disconnect only the bound flag is cleared, and
 * radio.audioService keeps its last reference.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Radio123548 radio;

	AudioServiceConnection(Radio123548 parentRadio)
    {
        radio = parentRadio;
    }

	@Override
	public final void onServiceConnected(ComponentName component, IBinder service)
    {
    	// The cast expects a ServiceBinder; any other binder type throws ClassCastException.
    	radio.audioService = (AudioService)((ServiceBinder)service).getService();
    	radio.serviceBound = true;

        radio.refreshNowPlaying();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
	    		radio.audioService.getState() == PlaybackState.Paused) {
    		radio.startTimeBlink();
	    }

        if (radio.playlist != null && radio.audioService != null)
        {
        	Playlist loadedPlaylist = radio.audioService.getPlaylist();
        	// A non-empty service playlist that is not the same as the local one is left in place,
        	// and the local playlist is not handed over.
        	if (loadedPlaylist != null && loadedPlaylist.size() != 0)
        	{
        		// Take over the playlist the service already holds
        		if (radio.playlist.isSamePlaylist(loadedPlaylist))
        		{
        			radio.playlist = loadedPlaylist;
        			radio.audioService.refreshPlaylist();

        	        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        	    	if (adapter != null) adapter.setPlaylist(loadedPlaylist);
        		}
        	}
        	else
        	{
        		// Hand the local playlist to the service
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.refreshPlaylist();
        	}

        	// With needsResync set, the list and now-playing info are redrawn after the playlist
        	// exchange.
        	if (radio.needsResync) {
        		radio.refreshListView(radio.getListView());
        		radio.refreshNowPlaying();
        	}
        }
    }

	@Override
	public final void onServiceDisconnected(ComponentName component) {
    	radio.serviceBound = false;
    }
}
