package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A class to handle connection to the audio service within the main UI thread.
 */
final class SecondAudioServiceConnection implements ServiceConnection {

    /***************************** Member Variables *****************************/

    final Radio123563 radio;
     
    /**************************** Package Methods *****************************/
    
    SecondAudioServiceConnection (Radio123563 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceConnected = true;
        
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            // The time blinks here only when isServicePlayingPlaylist() holds and the service is
            // paused.
            if (radio.isServicePlayingPlaylist() == true) {
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlink();
                }
            }
        }

        // --- Update the cached play list ---
        if (radio.playlist != null && radio.audioService != null) {
            Playlist service_playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist wins when it matches. A null or empty one is replaced
            // by the client's list.
            if (service_playlist != null && service_playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(service_playlist) == true) {
                    
                    // --- Use the play list from the service ---
                    radio.playlist = service_playlist;
                    
                    // --- Refresh the service's play list ---
                    radio.audioService.refreshPlaylist();
                    
                    // --- Refresh the play list ---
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
                
                // --- Refresh the service's play list ---
                radio.audioService.refreshPlaylist();
            }

            // --- Check if sync is required ---
            if (radio.needsPlaylistSync == true) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        // Only the flag drops. audioService keeps its reference, so a non-null value does not mean
        // connected.
        radio.serviceConnected = false;
    }
}
