/*
 * Finishes binding to the player service for Radio123555. It stores the service, refreshes the
 * controls and starts the blink ticker when this playlist is paused, then lines up the playlists.
 * A service with no playlist takes the screen's. A service already on the same playlist keeps its
 * own object, which the screen and adapter adopt, so both share one instance. A pending reload
 * then redraws the list.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds AudioService to Radio123555 and hands the service this screen's playlist. */
final class Radio123555PlaybackConnection implements ServiceConnection {
    final Radio123555 radio;

    Radio123555PlaybackConnection(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused track of this playlist makes the time display blink.
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.ticker.start();
        }
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // needsReload makes the list redraw and the playback UI refresh again, now against the
            // adopted playlist.
            if (radio.needsReload) {
                radio.refreshList(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
