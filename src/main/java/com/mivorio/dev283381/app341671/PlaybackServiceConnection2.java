/*
 * On connecting to the playback service, stores it, marks the radio bound and refreshes
 * now-playing. It starts blinking when the service is paused on this radio's playlist. It then
 * reconciles playlists: an empty service takes the radio's list, and a matching one replaces the
 * radio's list and adapter with the service's instance.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio123560 radio;

    PlaybackServiceConnection2(Radio123560 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist current = this.radio.audioService.getPlaylist();
            if (current == null || current.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
            } else if (this.radio.playlist.isSamePlaylist(current)) {
                this.radio.playlist = current;
                this.radio.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(current);
                }
            }
            // When needsPlaylistSync is set, the list adapter is rebuilt and now-playing refreshed
            // again after the playlist swap.
            if (this.radio.needsPlaylistSync) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
