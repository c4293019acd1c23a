/*
 * Mirrors playback-service broadcasts onto a Radio123546 screen. State changes switch the play and
 * pause buttons, start or stop the progress timer and reset the seek bar. Position updates move
 * the seek bar and time text. Now-playing and error text become the track title. Every broadcast
 * is ignored unless the service currently holds this activity's playlist. The activity creates and
 * registers the receiver in onStart and unregisters it in onStop, and the receiver reads and
 * writes the activity's package-visible fields directly.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123546$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and fields are updated; assigned once by the constructor.
	 */
	final Radio123546 radio;
	
    public Radio123546$AudioServiceReceiver(Radio123546 player) {
		super();
		radio = player;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Only events for the playlist this screen shows are applied; isPlayingThisPlaylist is
        // also false while audioService or radioPlaylist is null.
        if (radio.isPlayingThisPlaylist()) {
	        if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
	            String stateAlert = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
	            intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
	            // The STATE extra must name a PlaybackState constant: valueOf throws for an
	            // unknown name and for a missing extra, and nothing here catches it.
	            switch (PlaybackState.valueOf(stateAlert)) {
	                // Preparing already shows the pause button and rewinds the seek bar and time
	                // to 0:00 for the incoming track.
	                case Preparing:
	                    if (radio.audioService != null) {
	                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
	                    }
	                    radio.updatePlayButtons(true);
	                    radio.stopBlinking();
	                    if (radio.seekBar != null) {
	                    	radio.seekBar.setProgress(0);
	                    }
	                    radio.setTimeText("0:00");
	                    break;

	                // Stopped shows the play button and blanks the title, unless the title
	                // currently reads the no-track string, which is kept.
	                case Stopped:
	                    radio.resetSeekBar();
	                    radio.updatePlayButtons(false);
	                    radio.stopBlinking();
	                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	                        radio.setTrackTitle("");
	                    }
	                    break;

	                // Playing lets updatePlayback read the position from the service and schedule
	                // the next progressUpdater run.
	                case Playing: {
	                    radio.updatePlayback();
	                    radio.updatePlayButtons(true);
	                    radio.stopBlinking();
	                    break;
	                }
	
	                // Paused shows the play button and starts the progress timer through
	                // startBlinking.
	                case Paused: {
	                    radio.updatePlayButtons(false);
	                    radio.startBlinking();
	                    break;
	                }

	                default:
	                    break;
	            }
	            // Every state broadcast, including unlisted states, notifies the adapter so the
	            // rows are redrawn.
	            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
	            if (adapter != null) {
	                adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
	            // The seek bar is nulled in onStop, so its absence is expected; the time text is
	            // still updated from the same SEEK_POSITION extra, which defaults to 0.
	            if (radio.seekBar != null) {
	                int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
		            radio.seekBar.setProgress(position);
		            radio.setTimeText(TimeFormatter.format(position));
	            } else {
	            	int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
	            	radio.setTimeText(TimeFormatter.format(position));
	            }
	        } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
	            // Missing or empty text becomes the no-track string. While the service is stopped,
	            // new text is blanked, but only if the title does not already read no-track,
	            // matching the Stopped case.
	            if (statusText == null || statusText.length() == 0) {
	            	statusText = radio.getString(R.string.no_track);
	            } else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
	                if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	            		statusText = "";
	            	}
	            }
	    		radio.setTrackTitle(statusText);
            } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
	            String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
	    		// A broadcast without a message leaves the title unchanged.
	    		if (errorMessage != null) {
	    			radio.setTrackTitle(errorMessage);
	    		}
	        }
        }
    }
}
