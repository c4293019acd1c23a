package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and makes both use one playlist instance.
 */
final class PlayerServiceConnection2 implements ServiceConnection {

	PlayerServiceConnection2(Radio123572 radio)
    {
        this.radio = radio;
    }

	@Override
	public final void onServiceConnected(ComponentName svcName, IBinder binder)
    {
        ServiceBinder typedBinder = (ServiceBinder)binder;
        radio.audioService = (AudioService)typedBinder.getService();
        radio.isBound = true;
        radio.updateNowPlaying();
        
        // Show the paused state if playback is paused.
        if ((radio.audioService != null) && (radio.isPlaybackActive()) && (radio.audioService.getState() == PlaybackState.Paused))
        {
            radio.progressTimer.start();
        }
                
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            // Acquire the service playlist instance.
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours, then the service is refreshed.
            if ((svcPlaylist == null) || (svcPlaylist.size() == 0))
            {
                // The service does not have a playlist, so give it ours.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }
            else
            {
                // An incompatible service playlist is left alone and ours is kept, so the two
                // lists stay separate.
                if ((radio.playlist.isSamePlaylist(svcPlaylist)) == true)
                {
                    // Use the service's playlist instance.
                    radio.playlist = svcPlaylist;
                    radio.audioService.refreshPlaylist();
                    
                    // Point the adapter at the service's playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }
            
            
            // The list and now-playing refresh run only when needsListRefresh is set, and only after
            // the playlist choice above is settled.
            if (radio.needsListRefresh == true)
            {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName svcName)
    {
        // Only the flag is cleared; audioService keeps its last reference, so a null check on it
        // does not show disconnection.
        radio.isBound = false;
    }
    
    final Radio123572 radio;
}
