package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and makes both use one playlist instance.
 */
final class PlayerServiceConnection3 implements ServiceConnection {

	PlayerServiceConnection3(Radio123573 radio)
    {
        this.radio = radio;
    }

	@Override
	public final void onServiceConnected(ComponentName svcName, IBinder binder)
    {
        ServiceBinder typedBinder = (ServiceBinder)binder;
        radio.audioService = (AudioService)typedBinder.getService();
        radio.serviceConnected = true;
        Radio123573.access$3700();
        radio.updateNowPlaying();
        
        // Show the paused state if playback is paused.
        if ((radio.audioService != null) && (radio.isServicePlayingPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
        {
            Radio123573.access$6300(radio);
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
                radio.audioService.configure(Radio123573.access$4400());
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
                    radio.audioService.configure(Radio123573.access$4400());
                    Radio123573.access$4400();
                    
                    // Point the adapter at the service's playlist.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }
            
            Radio123573.access$4400();
            
            // access$6900 and access$7000 run only when pendingSync is set, and only after the
            // playlist choice above is settled.
            if (radio.pendingSync == true)
            {
                Radio123573.access$6900(radio);
                Radio123573.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName svcName)
    {
        // Only the flag is cleared; audioService keeps its last reference, so a null check on it
        // does not show disconnection.
        radio.serviceConnected = false;
    }
    
    final Radio123573 radio;
}
