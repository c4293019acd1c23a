/*
 * Turns the audio service's broadcasts into updates of the activity's player controls, working
 * directly on the activity's package-private fields. Nothing happens unless isPlaybackActive()
 * reports that the service holds the activity's playlist. A state change drives the play/pause
 * buttons, progressTimer, seek bar and time text and then redraws the list. A position change
 * moves the seek bar and the time, and now-playing text and error broadcasts set the track title.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123572$AudioServiceReceiver extends BroadcastReceiver {

	final Radio123572 activity;
	
	public Radio123572$AudioServiceReceiver(Radio123572 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(final Context context, final Intent intent) {
		
		String action = intent.getAction();
		
		// Playback of another playlist, or a missing service or playlist, therefore never changes
		// these controls.
		if(activity.isPlaybackActive()) {
			if("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
				
				final String newState = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
				intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlaybackState constant: valueOf
				// throws IllegalArgumentException for an unknown name and NullPointerException
				// when the extra is missing.
				final PlaybackState state = PlaybackState.valueOf(newState);
				
				switch(state) {
		
					// Paused starts progressTimer, while Playing, Preparing and Stopped stop it
					// and make the time text visible again.
					case Paused: {
						activity.updatePlayPauseButtons(false);
						if(activity.progressTimer != null) {
							activity.progressTimer.start();
						}
						break;
					}
		
					case Playing: {
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if(activity.progressTimer != null && activity.timeText != null) {
							activity.progressTimer.stop();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						break;
					}
		
					// A new track is being prepared: the title comes from the service, and the
					// seek bar and time go back to the start.
					case Preparing: {
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if(activity.progressTimer != null && activity.timeText != null) {
							activity.progressTimer.stop();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
		
					case Stopped: {
						// onStop clears the cached seek bar, so it is looked up again here before
						// being reset.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if(activity.progressTimer != null && activity.timeText != null) {
							activity.progressTimer.stop();
							activity.timeText.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it shows something other than the
						// no-track message; a null statusText leaves it as it is.
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
				}
				// The list is redrawn after every state change so the rows can reflect the new
				// state.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}  else
			if("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
				// SEEK_POSITION defaults to 0 when missing, and the time text is updated even when
				// no seek bar is available.
				if(activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else
			if("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text shows the no-track message.
				String title = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
				if(title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else {
					// A non-empty text is also dropped while the service is stopped and the title
					// already shows something other than the no-track message, so a stopped player
					// does not show it.
					if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							title = "";
						} 
					}
				}
				activity.setTrackTitle(title);
			} else 
			if("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else 
			if("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
