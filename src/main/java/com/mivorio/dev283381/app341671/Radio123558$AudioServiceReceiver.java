/*
 * Keeps the activity's playback controls in step with broadcasts from the audio service. The
 * activity registers it in onStart for the state, now playing text, position, track and error
 * actions, and unregisters it in onStop. Every broadcast is ignored unless the service is on the
 * activity's own playlist. Each handled action is turned into calls to the activity's static
 * helpers, which update the status text, the play and pause buttons, the ticker, the seek bar and
 * the time label.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123558$AudioServiceReceiver extends BroadcastReceiver {
	final Radio123558 activity;

	public Radio123558$AudioServiceReceiver(final Radio123558 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// This gate is the activity's playlist check, so broadcasts about a playlist started from
		// another screen leave this one untouched.
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
				// The sender must include a valid state name, because PlaybackState.valueOf throws
				// NullPointerException for a missing extra and IllegalArgumentException for an
				// unknown name.
				switch (PlaybackState.valueOf(state)) {
					// Preparing shows the service's now playing text and puts the seek bar and
					// time label back to zero before the new track reports any position.
					case Preparing: {
						if (this.activity.audioService != null) {
							Radio123558.showStatus(this.activity, this.activity.audioService.getNowPlayingText());
						}
						Radio123558.showPlaying(this.activity, true);
						Radio123558.restartTicker(this.activity);
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						Radio123558.showCurrentTime(this.activity, "0:00");
						break;
					}
					case Playing: {
						this.activity.updateNowPlaying();
						Radio123558.showPlaying(this.activity, true);
						Radio123558.restartTicker(this.activity);
						break;
					}
					case Paused: {
						Radio123558.showPlaying(this.activity, false);
						Radio123558.pauseTicker(this.activity);
						break;
					}
					// Stopping blanks the status only when it holds something other than no_track,
					// so a "no track" message stays on screen.
					case Stopped: {
						Radio123558.resetSeekBar(this.activity);
						Radio123558.showPlaying(this.activity, false);
						Radio123558.restartTicker(this.activity);
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							Radio123558.showStatus(this.activity, "");
						}
						break;
					}
					default:
						break;
				}
				// The list is redrawn after every state change so the row indicators follow the
				// service.
				final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
				// The time label is updated even when the seek bar is missing, which is the case
				// after onStop drops it.
				if (this.activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					Radio123558.showCurrentTime(this.activity, Radio123558.formatPosition(seekPosition));
				}
				else {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					Radio123558.showCurrentTime(this.activity, Radio123558.formatPosition(seekPosition));
				}
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. Otherwise the text is blanked while
				// the service is stopped and the status shows something other than no_track; for
				// example, a title arriving after a stop leaves the status empty.
				if (s == null || s.length() == 0) {
					s = this.activity.getString(R.string.no_track);
				}
				else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					s = "";
				}
				Radio123558.showStatus(this.activity, s);
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {}
			else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
				// A broadcast without an error message leaves the current status text unchanged.
				if (errorMessage != null) {
					Radio123558.showStatus(this.activity, errorMessage);
				}
			}
		}
	}
}
