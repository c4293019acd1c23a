/*
 * Applies playlist manager broadcasts to one Radio123552 activity by writing its fields and
 * calling its helpers directly. A loaded or expanded list replaces the activity's list, takes the
 * current playlist mode and is handed to the audio service, and the rows are redrawn. Only the
 * loaded path also saves the list and refreshes the now-playing display. The activity registers
 * this receiver in onStart and unregisters it in onStop, so broadcasts reach it only while the
 * activity is started.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. A loaded or expanded playlist replaces the activity's list;
 * "not loaded" starts an expansion.
 */
public class Radio123552$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * The only state; every branch reads and changes this activity's fields.
	 */
	final Radio123552 radio;
	
	public Radio123552$PlaylistManagerReceiver(Radio123552 radio) {
		super();
		
		this.radio = radio;
	}

	/**
	 * Registered without a handler, so it runs on the main thread and may touch the activity's
	 * views.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
	    // A null action matches none of the branches, since each test calls equals on the
	    // constant.
	    String action = intent.getAction();
	    
	    if ("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		    // Computed before radio.playlist is replaced, so it compares against the old list. A
		    // service without a playlist counts as a match.
		    boolean isPlayingPlaylist = 
		    	(radio.audioService != null) &&
		    	((radio.audioService.getPlaylist() == null) ||
		    	radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
		    RepeatMode repeatMode = RepeatMode.OFF;
		    // Read before the list is replaced, so the mode of the old list or the service carries
		    // over to the new one.
		    PlaylistMode playlistMode = radio.getPlaylistMode();
		    
		    // Update the activity's playlist and related info
		    Playlist loadedPlaylist = Radio123552_PlaylistManager.getPlaylist();

	    	if (loadedPlaylist != null)
	    	{
	    		radio.playlist = loadedPlaylist;
	    		// Repeat is reset to OFF, and the mode comes from getPlaylistMode.
	    		radio.playlist.setRepeatMode(repeatMode);
	    		radio.playlist.setPlaylistMode(playlistMode);
	    		radio.syncServicePlaylist(radio.playlist);
			    
				radio.refreshList(radio.getListView());
				// Written back through the manager so the stored file holds the modes just
				// applied.
				radio.savePlaylist();
			
				if (isPlayingPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				
				// Refreshes the title and time, and posts the position updater while the service
				// plays this list.
				radio.updateNowPlaying();
				// Starts the timer for a paused track, since updateNowPlaying does not start
				// it.
				if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && radio.audioService.getState() == PlaybackState.Paused) {
		    		if (radio.positionTimer != null)
		    			radio.positionTimer.start();
				}
	    	}
	    } else if ("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// Start expanding
	    	radio.expandPlaylist();
	    } else if ("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	boolean isPlayingPlaylist = 
		    	(radio.audioService != null) &&
		    	((radio.audioService.getPlaylist() == null) ||
		    	radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	    	RepeatMode repeatMode = RepeatMode.OFF;
	    	PlaylistMode playlistMode = radio.getPlaylistMode();
	    	
	    	// Update the activity's playlist and related info
	    	Playlist expandedPlaylist = Radio123552_PlaylistManager.getPlaylist();

	    	if (expandedPlaylist != null)
	    	{
	    		radio.playlist = expandedPlaylist;
	    		radio.playlist.setRepeatMode(repeatMode);
	    		radio.playlist.setPlaylistMode(playlistMode);
	    		radio.syncServicePlaylist(radio.playlist);
	    		
				// No save here, because expandPlaylist already asks the manager to save after
				// expanding.
				radio.refreshList(radio.getListView());
				
				if (isPlayingPlaylist)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
	    	}
    		
    		// The progress indicator is hidden even when no playlist came back.
    		radio.hideRefreshProgress();
	    } else if ("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    } else if ("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
			// An error broadcast without a status extra is ignored.
			if (statusStr != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				// Only an expansion error hides the progress; any other status leaves the screen
				// unchanged.
				switch (status) {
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
