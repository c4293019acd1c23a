/*
 * Reacts to playlist manager broadcasts by installing the loaded or expanded playlist in
 * Radio123555, passing it to the audio service and refreshing the list. A load that finds nothing
 * falls back to expansion, so the flow is a load request, then PLAYLIST_NOT_LOADED, then an expand
 * request, then PLAYLIST_EXPANDED. The playlist itself is read from the manager's static current
 * playlist, not from the intent. The refresh spinner is hidden when expansion finishes or reports
 * ERROR_EXPANDING.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123555$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio123555 radio;

    public Radio123555$PlaylistManagerReceiver(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean updateService = true;
            // && binds tighter than ||, so updateService turns false when no service is bound or
            // when the service holds a different playlist; a service holding no playlist is still
            // updated.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                updateService = false;
            }
            // Repeat is reset to OFF on every load. The play order is taken from getPlaylistOrder
            // before the playlist field is replaced, so it comes from the old playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = radio.getPlaylistOrder();
            Playlist loadedPlaylist = Radio123555_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(order);
                // syncServicePlaylist carries the service's current track over into the new
                // playlist before refreshList rebuilds the rows.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // A loaded playlist is saved straight back. The expanded branch skips this,
                // because expandPlaylist asks the manager to save after expanding.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();
                // Restarts the paused-state blink, which otherwise starts only when a Paused
                // broadcast arrives.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.ticker != null) {
                        radio.ticker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was loaded, so an expand request rebuilds the playlist from the
            // resource arrays.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (radio.audioService == null || radio.audioService.getPlaylist() != null
                    && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode order = radio.getPlaylistOrder();
            Playlist loadedPlaylist = Radio123555_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(order);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Hidden whether or not a playlist came back, so the spinner started by expandPlaylist
            // ends in both cases.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (message != null) {
                // Only ERROR_EXPANDING hides the spinner and other statuses are ignored; a status
                // name PlaylistStatus does not know throws from valueOf.
                switch (PlaylistStatus.valueOf(message)) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
