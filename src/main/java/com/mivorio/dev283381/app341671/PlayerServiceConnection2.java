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
        Radio123572.access$3700();
        radio.updateNowPlaying();
        
        // Show the paused state if playback is paused.
        if ((radio.audioService != null) && (radio.isPlaybackActive()) && (radio.audioService.getState() == PlaybackState.Paused))
        {
            Radio123572.access$6300(radio);
        }
                
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            // Acquire the service playlist instance.
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours, then the service is refreshed
            // and configured.
            if ((svcPlaylist == null) || (svcPlaylist.size() == 0))
            {
                // The service does not have a playlist, so give it ours.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio123572.access$4400());
            }
            else
            {
                // An incompatible service playlist is left alone and ours is kept, so the two
                // lists stay separate.
                if ((radio.playlist.isCompatibleWith(svcPlaylist)) == true)
                {
                    // Use the service's playlist instance.
                    radio.playlist = svcPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio123572.access$4400());
                    Radio123572.access$4400();
                    
                    // Point the adapter at the service's playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }
            
            Radio123572.access$4400();
            
            // access$6900 and access$7000 run only when needsListRefresh is set, and only after
            // the playlist choice above is settled.
            if (radio.needsListRefresh == true)
            {
                Radio123572.access$6900(radio);
                Radio123572.access$7000(radio);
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
