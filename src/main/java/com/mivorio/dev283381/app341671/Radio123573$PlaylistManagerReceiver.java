/*
 * Applies the playlist manager service's results to the activity. Loaded and expanded playlists
 * are taken from Radio123573_PlaylistManager.getCurrentPlaylist, set to repeat off with the
 * activity's playlist mode, handed to the service and shown in the list. A failed load triggers an
 * expansion, and an expansion result or an ERROR_EXPANDING status hides the refresh spinner. Only
 * the load path saves the playlist again.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123573$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio123573 radio;

    public Radio123573$PlaylistManagerReceiver(Radio123573 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before radio.playlist is replaced, so it asks whether the service held no
            // playlist or the activity's previous one; a service on some other playlist is not
            // handed the new list here.
            boolean syncService = radio.audioService != null ? (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) : false;
            
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // Null means no playlist came back; the activity's playlist and the service are then
            // left unchanged.
            Playlist loadedPlaylist = Radio123573_PlaylistManager.getCurrentPlaylist();
            
            if (loadedPlaylist != null)
            {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                // Keeps the service's current track selected in the new list when the service is
                // on an equivalent playlist.
                radio.syncServicePlaylist(radio.playlist);
                
                radio.updateListView(radio.getListView());

	            // The expansion path below has no such call; expandPlaylist sets
	            // SAVE_AFTER_EXPANDING on its request instead.
	            radio.savePlaylist();
                
                if (syncService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
	                
	                radio.audioService.refreshPlaylist();
                }

                radio.updateNowPlaying();

                // If the service was left paused on this playlist, the position timer is started
                // again, as a Paused state broadcast would do.
                if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                {
                    if (radio.positionTimer != null)
                    {
                        radio.positionTimer.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Unable to load playlist; try to expand
            
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	// Same capture before replacement as in the load path, so it reflects the playlist the
        	// activity held before expansion.
        	boolean syncService = radio.audioService != null ? (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) : false;
        	
            RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
	
			Playlist loadedPlaylist = Radio123573_PlaylistManager.getCurrentPlaylist();		    
	        
	        if (loadedPlaylist != null)
		    {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                radio.syncServicePlaylist(radio.playlist);
                
                radio.updateListView(radio.getListView());
                
                if (syncService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
	                
	                radio.audioService.refreshPlaylist();
                }
	        }
	                
	        // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
	        // here in every case.
	        radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Only ERROR_EXPANDING has an effect. A missing extra is ignored, while a name that is
            // no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            String errorName = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            
            if (errorName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(errorName);
                
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }            
    }
}
