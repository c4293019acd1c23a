/*
 * Applies the results of Radio123546_PlaylistManager requests to a Radio123546 screen. A loaded or
 * expanded playlist is read from the manager's static current playlist, given repeat OFF and the
 * screen's playlist mode, pushed through applyPlaylist and refreshList, and handed to the audio
 * service when that service has no playlist or already holds the same one. A not-loaded result
 * falls back to expanding the playlist from resources. Both an expansion result and an
 * ERROR_EXPANDING error hide the refresh spinner.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123546$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio123546 radio;
	
    public Radio123546$PlaylistManagerReceiver(Radio123546 player) {
		super();
		radio = player;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev283381.app341671.Radio123546.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		    Playlist loadedPlaylist;
        
            // Computed before radioPlaylist is replaced, so it compares against the playlist the
            // screen showed before the load. It is false while the service is unbound.
            boolean play = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.radioPlaylist)));

            // A loaded playlist always starts with repeat OFF, whatever REPEAT_MODE is stored. The
            // shuffle mode carries over from getPlaylistMode, which reads the old radioPlaylist
            // first.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
    	    // The playlist comes through the manager's static field, not the intent. A null result
    	    // leaves the screen unchanged.
    	    loadedPlaylist = Radio123546_PlaylistManager.getCurrentPlaylist();
    	    if (loadedPlaylist != null) {
    	    	radio.radioPlaylist = loadedPlaylist;
	    		radio.radioPlaylist.setRepeatMode(repeatMode);
	    		radio.radioPlaylist.setPlaylistMode(playlistMode);
    	    	radio.applyPlaylist(radio.radioPlaylist);
    	    	radio.refreshList(radio.getListView());
    	    	radio.savePlaylist();
	    		if (play) {
	    	    	radio.audioService.setPlaylist(radio.radioPlaylist);
	    			radio.audioService.refreshPlaylist();
	    		}
        	    // updatePlayback runs even when play is false; it only changes the screen if the
        	    // service is on this playlist.
        	    radio.updatePlayback();
        	    
        	    // After a load, a service already paused on this playlist restarts the progress
        	    // timer, as a Paused broadcast would.
        	    if (radio.audioService != null) {
		    	   	if (radio.isPlayingThisPlaylist()) {
	                    if (radio.audioService.getState() == PlaybackState.Paused) {
		        		    radio.startBlinking();
                        }
        	    	}
        	    }
            }
        } else if ("com.mivorio.dev283381.app341671.Radio123546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    	    // No usable saved playlist, so rebuild it from the resource arrays; expandPlaylist
    	    // shows the spinner until an expanded or error broadcast hides it.
    	    radio.expandPlaylist();
            
        } else if ("com.mivorio.dev283381.app341671.Radio123546.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean play = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.radioPlaylist)));
    		Playlist expandedPlaylist;

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            expandedPlaylist = Radio123546_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
            	radio.radioPlaylist = expandedPlaylist;
        		radio.radioPlaylist.setRepeatMode(repeatMode);
        		radio.radioPlaylist.setPlaylistMode(playlistMode);
            	radio.applyPlaylist(radio.radioPlaylist);
        	    radio.refreshList(radio.getListView());
        	    if (play) {
        	    	radio.audioService.setPlaylist(radio.radioPlaylist);
        			radio.audioService.refreshPlaylist();
        		}
            }
    	    // The spinner is hidden even when the manager supplied no playlist.
    	    radio.hideProgress();
        } else if ("com.mivorio.dev283381.app341671.Radio123546.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a STATUS name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
            		    radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
