/*
 * Applies results from the playlist manager service to the owning activity. When a playlist is
 * loaded or expanded, it takes the manager's current playlist, keeps the activity's playlist mode,
 * resets repeat to OFF, syncs the bound service and refreshes the list. A failed load falls back
 * to expanding, while an expansion result or an ERROR_EXPANDING status hides the refresh spinner.
 * The playlist comes through the manager's static getter, so the manager must have set it before
 * broadcasting.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123567$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio123567 activity;

    public Radio123567$PlaylistManagerReceiver(Radio123567 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to a service that plays this activity's playlist
            boolean isPlaying = true;
            // && binds tighter than ||, so isPlaying ends false when no service is bound or when
            // the service holds a different playlist, and stays true when the service has no
            // playlist at all.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                isPlaying = false;

            RepeatMode oldRepeatMode = RepeatMode.OFF;

            // Read before the field is replaced, so the mode of the playlist being shown, or else
            // the service's, or SEQUENTIAL, carries over to the loaded one.
            PlaylistMode oldMode = activity.getPlaylistMode();

            // A null result leaves the activity's playlist and UI untouched.
            Playlist myPlaylist = Radio123567_PlaylistManager.getCurrentPlaylist();
            if (myPlaylist != null) {
                activity.playlist = myPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldMode);

                // Make sure the service syncs up with the playlist
                activity.syncServicePlaylist(activity.playlist);

                // Refresh the adapter
                activity.refreshListAdapter(activity.getListView());

                // Now save to the persistent playlist
                activity.savePlaylist();

                // isPlaying was computed against the old playlist, so the service gets the new one
                // here only if it was playing this activity's playlist or had none.
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Now go to the current track
                activity.updatePlaybackUi();

                // Finally, if paused, blink the time display
                if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    // The timer starts only when the service is paused on this playlist, as in the
                    // Paused branch of the audio service receiver.
                    if (activity.progressHandler != null)
                        activity.progressHandler.start();
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist instead
            activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Only hand the new playlist to a service that plays this activity's playlist
            boolean isPlaying = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                isPlaying = false;

            // Repeat is reset to OFF here as in the loaded case, rather than taken from the stored
            // preference.
            RepeatMode oldRepeatMode = RepeatMode.OFF;

            PlaylistMode oldMode = activity.getPlaylistMode();

            Playlist myPlaylist = Radio123567_PlaylistManager.getCurrentPlaylist();
            if (myPlaylist != null) {
                activity.playlist = myPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldMode);

                // Make sure the service syncs up with the playlist
                activity.syncServicePlaylist(activity.playlist);

                // Refresh the adapter
                activity.refreshListAdapter(activity.getListView());

                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The status extra must be a PlaylistStatus constant name; only ERROR_EXPANDING
                // has an action, other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
