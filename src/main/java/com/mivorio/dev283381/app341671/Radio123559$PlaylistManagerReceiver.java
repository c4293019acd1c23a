/*
 * Reacts to the playlist manager's broadcasts by installing the playlist it loaded or expanded
 * into the activity and the audio service. The result is read from the manager's static current
 * playlist, not from the intent, and gets repeat mode OFF and the activity's current playlist mode
 * before being synced to the service and shown in the list. When no saved playlist was loaded it
 * asks for an expansion, whose result arrives later as another broadcast on this receiver.
 * Expansion completion and expansion errors both hide the refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123559$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service and views are updated; fixed at construction.
     */
    final Radio123559 activity;

    public Radio123559$PlaylistManagerReceiver(Radio123559 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when an intent is broadcast by the playlist manager. Responds to the
     * message and updates the activity display.
     * 
     * @param context
     *            The context under which the activity is running.
     * @param intent
     *            The intent that was broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, since afterwards it would
            // compare against the new object; a service with no playlist counts as playing this
            // one.
            boolean wasCurrentPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still held, so the playlist mode the user had carries
            // over to the loaded one.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio123559_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the old playlist and the display untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist keeps the service's current track index when the new
                // playlist matches the service's; the list adapter is then rebound and the
                // playlist written back through the manager.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.savePlaylist();
                
                // If the service was playing this playlist, hand it the loaded
                // playlist.
                if (wasCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                
                // After the display is refreshed from the service, a paused player on this
                // playlist restarts the progress timer, as the Paused state broadcast does.
                activity.updateProgressDisplay();
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused && activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced no playlist falls back to rebuilding it; expandPlaylist shows
            // the refresh spinner until expansion ends.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same order as the load branch: compare with the old playlist first, then replace it.
            // Unlike loading, nothing is saved here, because expandPlaylist already asks the
            // manager to save after expanding.
            boolean wasCurrentPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio123559_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());

                // If the service was playing this playlist, hand it the
                // expanded playlist.
                if (wasCurrentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            
            // Runs even when no playlist came back, so the spinner does not stay on after an
            // expansion ends.
            activity.hideRefreshProgress();
            
        } else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing.
        } else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.ERROR".equals(action)) {
            String broadcastStatus = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (broadcastStatus != null) {
                // valueOf throws for a status name the enum does not define; only ERROR_EXPANDING
                // needs handling, since it ends an expansion that showed the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(broadcastStatus);
                
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                    
                default:
                    break;
                }
            }
        }
    }
}
