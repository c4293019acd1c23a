package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

/**
 * This implements the ServiceConnection interface used to bind the player service.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Radio123549 radio; // Outer class reference

    PlayerServiceConnection(final Radio123549 r) { // Constructor
        radio = r; // Outer class reference
    }

    /**
     * This is executed when the service is connected.
     *
     * @param className The name of the component for which the service is connected
     * @param service A reference to the IBinder used to communicate with the service
     */
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService. Otherwise the casts
        // throw a ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)service).getService(); // Get the audio service object
        radio.audioServiceBound = true;
        // The views are refreshed before the playlist sync, so they reflect the
        // service as it was found.
        radio.updatePlayerViews();
        // Show the paused state if the player is paused
        if (radio.audioService != null) {
            if (radio.isPlayerShown()) {
                if (radio.audioService.getState() == PlaybackState.Paused) {
                    radio.showPausedPosition();
                }
            }
        }
        // Sync the playlist with the audio service
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A non-empty service playlist wins. The activity adopts it when isSamePlaylist reports
            // the same list, and the list adapter is pointed at it.
            if (p != null && p.size() != 0) {
                if (radio.playlist.isSamePlaylist(p)) {
                    radio.playlist = p;
                    radio.audioService.refreshPlaylist();
                    // Show the service's playlist
                    ListAdapter adapter = radio.getListAdapter();
                    if (adapter != null) {
                        PlaylistAdapter pa = (PlaylistAdapter)adapter;
                        pa.setPlaylist(p);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }
            // The pending selection and playback are restored only when both the playlist and the
            // service exist. This comes after the sync, so the restore applies to the playlist now
            // in use.
            if (radio.restorePending) {
                radio.refreshListView(radio.getListView());
                radio.updatePlayerViews();
            }
        }
    }

    /**
     * Called when the connection to the service is lost.
     *
     * @param className The component for which the service is disconnected
     */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the bound flag is cleared here. audioService keeps its reference, so null checks on
        // it still pass after a disconnect.
        radio.audioServiceBound = false;
    }
}
