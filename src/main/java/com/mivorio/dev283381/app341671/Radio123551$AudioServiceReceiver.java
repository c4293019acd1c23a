/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls. The
 * activity registers it in onStart and unregisters it in onStop. Every broadcast is ignored unless
 * the service holds the same playlist the activity shows. State changes switch the play and pause
 * buttons, the progress timer, the seek bar and the time text, and then redraw the list rows.
 * Position changes update the seek bar and time text. Text changes and errors rewrite the track
 * title through setTrackTitle, which also updates the activity's statusText.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123551$AudioServiceReceiver extends BroadcastReceiver {

	final Radio123551 activity;
	
	public Radio123551$AudioServiceReceiver(Radio123551 audioActivity) {
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The service may be playing a different playlist from the one this screen shows; its
		// broadcasts must not change these controls.
		if (!activity.isServicePlayingPlaylist()) {
			return;
		}
		if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
			@SuppressWarnings("unused")
			int playerType = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
			// Enum valueOf throws IllegalArgumentException for a name that is not a PlaybackState
			// constant, and NullPointerException when the STATE extra is missing.
			PlaybackState playbackState = PlaybackState.valueOf(state);
			switch (playbackState) {
			case Playing:
				activity.refreshPlaybackUi();
				activity.updatePlayPauseButtons(true);
				if (activity.progressTimer != null && 
						activity.timeCurrentView != null) {
					// The progress timer runs only while paused, so playing stops it and leaves
					// the time label visible, in case the timer hid it.
					activity.progressTimer.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressTimer != null) {
					// Paused is the only state that starts the progress timer; Playing, Stopped
					// and Preparing all stop it.
					activity.progressTimer.start();
				}
				break;
			case Stopped:
				// The seek bar is looked up lazily because onStop drops the cached view.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressTimer != null && activity.timeCurrentView != null) {
					activity.progressTimer.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				// If the title already shows the no-track text, it is kept rather than blanked.
				if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle(""); // Clear out "now playing" if stopped
				}
				break; 
			case Preparing:
				// Preparing shows the pause button before audio starts, and resets position to
				// zero for the new track.
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.progressTimer != null && activity.timeCurrentView != null) {
					activity.progressTimer.stop();
					activity.timeCurrentView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				break;
			default:
				break;
			}
			
			// Rows are redrawn after every state change, so any per-row display of the playback
			// state stays current.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
			// Both branches format the same position; only the seek bar update depends on the view
			// being cached.
			if (activity.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeText(TimeFormatter.format(seekPosition));
			} else {
				int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(seekPosition));
			}
		} else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track string. Otherwise, while the
			// service is stopped and the title shows something other than that string, the title
			// is blanked, as the Stopped case does.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && 
					activity.audioService.getState() == PlaybackState.Stopped &&
					activity.statusText != null && 
					!activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no update here
		} else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage); 
			}
		}
	}
}
