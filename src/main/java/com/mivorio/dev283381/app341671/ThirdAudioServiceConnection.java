package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A class to handle connection to the audio service within the main UI thread.
 */
final class ThirdAudioServiceConnection implements ServiceConnection {

    /***************************** Member Variables *****************************/

    final Radio123564 radio;
     
    /**************************** Package Methods *****************************/
    
    ThirdAudioServiceConnection (Radio123564 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceBound = true;
        
        radio.refreshPlaybackUi();
        if (radio.audioService != null) {
            // The progress timer is started here only when isPlayingThisPlaylist() holds and the
            // service is paused.
            if (radio.isPlayingThisPlaylist() == true) {
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startProgressTimer();
                }
            }
        }

        // --- Update the cached play list ---
        if (radio.playlist != null && radio.audioService != null) {
            Playlist service_playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist wins when it is the same playlist. A null or empty one
            // is replaced by the client's list.
            if (service_playlist != null && service_playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(service_playlist) == true) {
                    
                    // --- Use the play list from the service ---
                    radio.playlist = service_playlist;
                    
                    // --- Refresh the play list ---
                    radio.audioService.refreshPlaylist();
                    
                    // The adapter gets the same list object, so the rows match what the service
                    // plays.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            } else {
                
                // --- Use the play list from the client ---
                radio.audioService.setPlaylist(radio.playlist);
                
                // --- Refresh the play list ---
                radio.audioService.refreshPlaylist();
            }

            // --- Check if sync is required ---
            if (radio.scrollPending == true) {
                // A pending sync runs only once the lists agree, with bindListAdapter before
                // refreshPlaybackUi.
                radio.bindListAdapter(radio.getListView());
                radio.refreshPlaybackUi();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        // Only the flag drops. audioService keeps its reference, so a non-null value does not mean
        // connected.
        radio.serviceBound = false;
    }
}
