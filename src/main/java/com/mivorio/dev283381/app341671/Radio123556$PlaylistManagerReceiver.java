/*
 * Applies the playlist manager's broadcasts to Radio123556. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it reads the new playlist from the manager's static getter, resets repeat to
 * OFF while keeping the mode, and lets syncServicePlaylist carry the service's position over. It
 * then redraws the list and, when the service held no playlist or the old one, forces the new list
 * onto it. A load also saves the list back and restores the now-playing UI, while an expansion
 * hides the refresh spinner. A missing save starts an expansion, and an expansion error hides the
 * spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Radio123556$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Passed in at construction; onStart creates one receiver per registration.
     */
    final Radio123556 activity;

    public Radio123556$PlaylistManagerReceiver(Radio123556 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaylistMode mode;
        String statusName;
        // Starts true and can only be cleared, inside the load and expand branches, before the
        // playlist field is replaced.
        boolean matchOldAndNew = true;
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced. It is true when the service is bound and
            // holds either no playlist or one matching the old playlist; the new list is then
            // forced onto the service.
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                // Example: an unbound service, or one playing another list, gives false; a bound
                // service with no playlist, or one on the old list, keeps it true.
                matchOldAndNew = false;
            }
            // A new list always gets repeat OFF and keeps the current shuffle mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            mode = activity.getPlaylistMode();
            // The broadcast carries no playlist, so it is read from the manager's static getter; a
            // null result skips the whole update.
            Playlist newPlaylist = Radio123556_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // Because the field is replaced first, syncServicePlaylist's isSameAs test
                // compares the service's list with the new object.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                // syncServicePlaylist pushes the new list only when the service holds no list,
                // this object, or a matching list, carrying over the service's index and playback
                // state.
                activity.syncServicePlaylist(activity.playlist);
                // The adapter then shows the new list and restores the scroll position saved in
                // preferences.
                activity.updateListAdapter(activity.getListView());
                // A loaded playlist is saved straight back to the same file.
                activity.savePlaylist();
                if (matchOldAndNew) {
                    // matchOldAndNew can only be true with a bound service, so audioService is
                    // non-null here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // updateNowPlaying changes the UI only when the service is on the new list.
                activity.updateNowPlaying();
                // Blinking resumes if the service is paused on this playlist.
                if (activity.audioService != null && activity.isServiceOnPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist means it is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as for a load, made before the playlist field changes.
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                matchOldAndNew = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            mode = activity.getPlaylistMode();
            // A null result skips the update.
            Playlist newPlaylist = Radio123556_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                // Unlike a load, no savePlaylist follows, because expandPlaylist already asked the
                // manager to save after expanding.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (matchOldAndNew) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when no playlist was delivered.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.ERROR".equals(action)) {
            // An error without a STATUS extra has no effect.
            statusName = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes anything.
                switch (PlaylistStatus.valueOf(statusName)) {
                    // An expansion error hides the spinner, as a successful expansion does; other
                    // statuses leave the UI as it is.
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
