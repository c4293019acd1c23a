/*
 * On connecting to the playback service it stores the service, refreshes the activity's playback
 * UI and starts blinking when this playlist is paused. It then reconciles the activity's playlist
 * with the service's playlist. Disconnection only clears serviceConnected and leaves audioService
 * set.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Radio123554 activity;

    PlaybackConnection(Radio123554 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is assigned first, since updatePlaybackUi and the checks below read
        // activity.audioService.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackUi();
        if (activity.audioService != null
                && activity.isPlayingThisPlaylist()
                && activity.audioService.getState() == PlaybackState.Paused) {
            activity.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist selected = activity.audioService.getPlaylist();
            // A service with no playlist or an empty one takes the activity's playlist. A matching
            // playlist replaces the activity's and the adapter's copy, so all three share the
            // service instance. A different playlist is left untouched.
            if (selected == null || selected.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else if (activity.playlist.isSamePlaylist(selected)) {
                activity.playlist = selected;
                activity.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(selected);
                }
            }
            // A pending sync redraws the list and the playback UI only after the playlists are
            // reconciled.
            if (activity.pendingSync) {
                activity.refreshList(activity.getListView());
                activity.updatePlaybackUi();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
