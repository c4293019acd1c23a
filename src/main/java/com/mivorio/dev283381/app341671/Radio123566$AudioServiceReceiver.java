/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, play and
 * pause buttons, seek bar, time text and list rows, calling back into package-level methods of
 * Radio123566. Every broadcast is ignored unless isPlayingPlaylist holds, so a service that holds
 * another playlist never changes this screen.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123566$AudioServiceReceiver extends BroadcastReceiver {
	final Radio123566 radio;

	public Radio123566$AudioServiceReceiver(Radio123566 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra(
								"com.mivorio.dev283381.app341671.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
						0);
				// A missing or unrecognised state string makes valueOf throw, since enum valueOf
				// rejects null and unknown names.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTimeText("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();
					// The title is cleared on stop unless it is unset or already shows the
					// no-track string, which is then left in place.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(
							R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;
				case Playing:
					{
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlink();
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state broadcast, whichever case ran.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra feeds both the seek bar progress and TimeFormatter,
				// defaulting to 0 when absent; the time text is updated even when the seek bar has
				// not been looked up.
				if (radio.seekBar != null) {
					int currentPos = intent.getIntExtra(
							"com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(currentPos);
					String currentTime = TimeFormatter.format(currentPos);
					radio.setCurrentTimeText(currentTime);
				} else {
					int currentPos = intent.getIntExtra(
							"com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					String currentTime = TimeFormatter.format(currentPos);
					radio.setCurrentTimeText(currentTime);
				}
			} else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra(
						"com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string; a non-empty text is blanked
				// while the service is stopped, unless the title is unset or already shows the
				// no-track string.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					text = "";
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
				if (error != null) {
					radio.setTrackTitle(error);
				}
			}
		}
	}
}
