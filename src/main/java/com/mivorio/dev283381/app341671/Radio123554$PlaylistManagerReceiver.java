/*
 * Handles the playlist manager's broadcasts for the radio screen. A load or expand result is read
 * from Radio123554_PlaylistManager.getCurrentPlaylist rather than from the intent, given repeat
 * off and the screen's shuffle mode, handed to the service and shown in the list. A failed load
 * starts an expansion from the resource arrays, and an expansion result or an expansion error
 * hides the refresh spinner. Whether the service plays this screen's list is worked out before the
 * activity's playlist is replaced, because the replacement changes what that comparison would
 * return.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123554$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, service and spinner this receiver updates; set once by the
     * constructor.
     */
    final Radio123554 radio;

    public Radio123554$PlaylistManagerReceiver(Radio123554 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            boolean playingThis;
            // The service counts as playing this list when it exists and holds either no playlist
            // or one isSameAs the activity's; a null service counts as not playing. This must run
            // before radio.playlist is replaced below.
            if(radio.audioService == null ||
                    radio.audioService.getPlaylist() != null &&
                    !radio.audioService.getPlaylist().isSameAs(radio.playlist))
            {
                playingThis = false;
            }
            else{
                playingThis = true;
            }
            // A loaded list always starts with repeat off while keeping the screen's current
            // shuffle mode.
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist loaded = Radio123554_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the current list and every view untouched.
            if(loaded != null){
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                // The new list reaches the service before the list view refresh, keeping the
                // service's current track selected where it can be matched.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Writes the loaded list back out through the manager's SAVE action.
                radio.savePlaylist();
                if(playingThis){
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();
                if(radio.audioService != null){
                    // updatePlaybackUi does not start progressUpdater, so a service that is paused
                    // on this list gets it started here.
                    if(radio.isPlayingThisPlaylist()){
                        if(radio.audioService.getState() == PlaybackState.Paused){
                            radio.startBlinking();
                        }
                    }
                }
            }
        }
        else{
            if("com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
                // No stored list could be loaded, so the list is rebuilt from the resource arrays;
                // the PLAYLIST_EXPANDED branch below takes the result.
                radio.expandPlaylist();
            }
            else{
                if("com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
                    boolean playingThis;
                    if(radio.audioService == null ||
                            radio.audioService.getPlaylist() != null &&
                            !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                    {
                        playingThis = false;
                    }
                    else{
                        playingThis = true;
                    }
                    RepeatMode repeat = RepeatMode.OFF;
                    PlaylistMode mode = radio.getPlaylistMode();
                    Playlist expanded = Radio123554_PlaylistManager.getCurrentPlaylist();
                    if(expanded != null){
                        // Unlike a load, an expanded list is not saved here, because
                        // expandPlaylist already asked the manager to save after expanding.
                        radio.playlist = expanded;
                        radio.playlist.setRepeatMode(repeat);
                        radio.playlist.setPlaylistMode(mode);
                        radio.syncServicePlaylist(radio.playlist);
                        radio.refreshList(radio.getListView());
                        if(playingThis){
                            radio.audioService.setPlaylist(radio.playlist);
                            radio.audioService.refreshPlaylist();
                        }
                    }
                    // The spinner is hidden even when the manager returned no list.
                    radio.hideRefreshSpinner();
                }
                else{
                    if("com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
                    {
                    }
                    else{
                        if("com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.ERROR".equals(action)){
                            String status = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
                            if(status != null){
                                // valueOf throws on a status name that is not a PlaylistStatus
                                // constant. Only ERROR_EXPANDING changes the screen, by stopping
                                // the spinner that expandPlaylist showed.
                                PlaylistStatus stat = PlaylistStatus.valueOf(status);
                                switch(stat){
                                    case ERROR_EXPANDING: {
                                        radio.hideRefreshSpinner();
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
