package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: it installs loaded or expanded playlists,
 * expands when loading fails, and turns off the refresh progress.
 */
public class Radio123570$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio123570 radio;

    public Radio123570$PlaylistManagerReceiver(Radio123570 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean serviceHandling = false;
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only update the service if it has no playlist or plays this one
            serviceHandling = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // serviceHandling was computed above against the playlist being replaced. Load and
            // expand reset the repeat mode to OFF and keep the current playlist mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio123570_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // Keep the playing track when replacing the service playlist
                radio.replaceServicePlaylist(radio.playlist);

                // Show the list adapter
                radio.refreshListAdapter(radio.getListView());

                // Do not let playlist list fall behind
                radio.savePlaylist();

                // The service receives the playlist again when it had none or was already playing
                // this one.
                if (serviceHandling) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.updatePlaybackUi();

                // Method uses playlist so call it after playlist is set
                if (radio.audioService != null &&
                        radio.isPlayingCurrentPlaylist() &&
                        radio.audioService.getState() == PlaybackState.Paused) {
                    // A paused service gets the blinking time, because updatePlaybackUi does not
                    // start it.
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A missing or too-old file leads straight to a fresh expansion.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Only update the service if it has no playlist or plays this one
            serviceHandling = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Same handling as a load, except the expanded playlist is not saved again from here.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio123570_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // Keep the playing track when replacing the service playlist
                radio.replaceServicePlaylist(radio.playlist);

                // Show the list adapter
                radio.refreshListAdapter(radio.getListView());

                if (serviceHandling) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // Shut refresh button off after update
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extra = intent.getStringExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (extra != null) {
                // An unknown STATUS name makes Enum.valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Turn off progress indicators
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
