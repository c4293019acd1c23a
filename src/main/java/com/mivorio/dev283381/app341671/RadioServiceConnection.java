/*
 * When the audio service binds, stores it on Radio123552, refreshes the now-playing display, and
 * starts positionTimer if this playlist is paused. It then reconciles the activity's playlist with
 * the service's. If the service has no playlist or an empty one, it receives the activity's list.
 * If the service holds the same playlist, the activity adopts the service's instance so both refer
 * to one object.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
    final Radio123552 radio;

    RadioServiceConnection(Radio123552 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Of the playback states, only Paused starts positionTimer here, and only when the service
        // is playing this activity's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.positionTimer.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or zero-size service playlist means the service has nothing loaded, so the
            // activity's list is pushed to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                // The adapter gets the same instance as the activity, so the list rows and the
                // service see the same items.
                PlaylistAdapter adapter = ((PlaylistAdapter) radio.getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // updateNowPlaying runs a second time here because the first call came before the
            // playlist swap and the list refresh.
            if (radio.restoreSelection) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
