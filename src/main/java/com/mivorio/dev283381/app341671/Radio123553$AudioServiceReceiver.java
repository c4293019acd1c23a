/*
 * Mirrors broadcasts from the audio service onto a Radio123553 screen by writing its
 * package-visible fields and calling its helpers. Every broadcast is dropped unless the service is
 * playing the activity's own playlist. The rest are split by action into state, position,
 * now-playing text and error handling. A state change adjusts the play and pause buttons, the seek
 * bar, the time text and positionTimer, then redraws the list rows so they show the new state.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123553$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and fields this receiver updates; the activity registers the receiver
	 * in its onStart and unregisters it in its onStop.
	 */
	final Radio123553 radio;
	
    
	public Radio123553$AudioServiceReceiver(Radio123553 radio) {
		super();
		
		this.radio = radio;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter;
		
	    String action = intent.getAction();
	    
	    // This check runs before any action test, so nothing below touches the screen while the
	    // service is unbound or is playing another playlist.
	    if (!radio.isPlayingThisPlaylist())
	    	return;
	    
	    if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
	    	String playerState = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
	    	intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
	    	
	    	// valueOf needs a valid PlaybackState name in the STATE extra; a missing or unknown
	    	// name throws instead of reaching the default branch.
	    	switch(PlaybackState.valueOf(playerState)) {
	    	case Paused:
	    		radio.updatePlayPauseButtons(false);
	    		// Paused is the only state here that starts positionTimer; Preparing, Stopped and
	    		// Playing stop it, when the time view exists, and make the time view visible
	    		// again.
	    		if (radio.positionTimer != null) {
	    			radio.positionTimer.start();
	    		}
	    		break;
	  
	    	case Preparing:
	    		if (radio.audioService != null)
		    		radio.setTrackTitle(radio.audioService.getNowPlayingText());
	    		radio.updatePlayPauseButtons(true);
	    		if ((radio.positionTimer != null) && (radio.currentTimeView != null)) {
	    			radio.positionTimer.stop();
	    			radio.currentTimeView.setVisibility(View.VISIBLE);
	    		}
	    		if (radio.seekBar != null) {
	    			radio.seekBar.setProgress(0);
	    		}
	    		radio.setTimeText("0:00");
	    		break;
	    		
	    	case Stopped:
	    		String noTrackString;
	    		
	    		// onStop clears seekBar, so it is looked up again here before being reset to zero.
	    		if (radio.seekBar == null) {
	    			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
	    		}
	    		if (radio.seekBar != null) {
	    			radio.seekBar.setProgress(0);
	    		}
	    		radio.setTimeText("0:00");

	    		radio.updatePlayPauseButtons(false);
	    		if ((radio.positionTimer != null) && (radio.currentTimeView != null)) {
	    			radio.positionTimer.stop();
	    			radio.currentTimeView.setVisibility(View.VISIBLE);
	    		}
	    		noTrackString = "";
	    		// The title is blanked only when it does not already show the no-track text, so
	    		// that text survives a stop.
	    		if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	    			radio.setTrackTitle(noTrackString);
	    		}
	    		break;
	    		
	    	case Playing:
	    		radio.updateNowPlaying();
	    		radio.updatePlayPauseButtons(true);
	    		if ((radio.positionTimer != null) && (radio.currentTimeView != null)) {
	    			radio.positionTimer.stop();
	    			radio.currentTimeView.setVisibility(View.VISIBLE);
	    		}
	    		break;
	    		
	    	default:
	    		break;
	    	}
	    	
	    	adapter = (BaseAdapter)radio.getListAdapter();
	    	if (adapter != null)
	    		adapter.notifyDataSetChanged();
	    } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
	    	if (radio.seekBar != null) {
		    	// Both branches format the same SEEK_POSITION value, default 0; only the seek bar
		    	// update depends on the bar being present.
		    	int time = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
		    	radio.seekBar.setProgress(time);
		    	radio.setTimeText(TimeFormatter.format(time));
	    	} else {
		    	int time = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
		    	radio.setTimeText(TimeFormatter.format(time));
	    	}
	    } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	String trackName = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
	    	String noTrackString;
	    	// A null or empty name becomes the no-track text; a real name arriving while the
	    	// service is stopped blanks the title instead, unless the no-track text is already
	    	// shown.
	    	if ((trackName == null) || (trackName.length() == 0)) {
	    		trackName = radio.getString(R.string.no_track);
	    	} else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)) {
	    		noTrackString = "";
	    		if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	        		trackName = noTrackString;
	    		}
	    	}
	    	radio.setTrackTitle(trackName);
	    } else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
	    } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
	    	String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				radio.setTrackTitle(errorMessage);
			}
	    }
    }

}
