/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static slot, given repeat OFF and the current shuffle mode, matched to the audio
 * service's track by syncServicePlaylist and shown in the list. A not-loaded result starts an
 * expansion from resource arrays. The end of an expansion, or an ERROR_EXPANDING status, hides the
 * refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123565$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio123565 activity;

    public Radio123565$PlaylistManagerReceiver(Radio123565 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hadPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, hadPlaylist stays true only when the service
            // exists and its playlist is null or the same as the activity's old one. In that case
            // audioService is non-null below, and the service gets the new list again after
            // syncServicePlaylist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                hadPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // This is read before the playlist field is replaced, so the old playlist's mode (or
            // the service's, or SEQUENTIAL) carries over.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null slot leaves the activity's playlist, the list and the service unchanged.
            Playlist playlist = Radio123565_PlaylistManager.getLoadedPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Only the loaded case saves here. The expanded case doesn't, because
                // expandPlaylist sends SAVE_AFTER_EXPANDING with its request.
                this.activity.savePlaylist();
                if (hadPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updatePlaybackUi();
                // This restores the blinking time for a paused service on this playlist, since
                // updatePlaybackUi doesn't start the blinking.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy was loaded, so the playlist is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This has the same steps as the loaded case but without saving and without the pause
            // blink.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                hadPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio123565_PlaylistManager.getLoadedPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (hadPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // This runs whether or not a playlist came back, so the spinner started by
            // expandPlaylist stops in this branch.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here. PLAYLIST_SAVED fails the first test and takes no action.
            String strStatus = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (strStatus != null) {
                // valueOf throws IllegalArgumentException for a name that isn't a PlaylistStatus
                // constant. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
