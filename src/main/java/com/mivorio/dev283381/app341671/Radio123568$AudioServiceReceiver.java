package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives refreshing updates from the audio service for the UI.
 */
public class Radio123568$AudioServiceReceiver extends BroadcastReceiver {
	final Radio123568 host;

	public Radio123568$AudioServiceReceiver(
			Radio123568 host) {
		this.host = host;
	}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored while the service plays another playlist, so that
			// playback never changes this screen.
			if (host.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
					// Get new state name.
					String stateName = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
					// Get player type.
					int playerType =
							intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);

					// valueOf throws if the STATE extra is missing or names no PlaybackState
					// constant.
					PlaybackState state =
							PlaybackState.valueOf(stateName);
					switch (state) {
						// Preparing already counts as playing for the buttons, so Pause appears
						// before audio starts.
						case Preparing:
							// Display the track title again.
							if (host.audioService != null) {
								host.setTrackTitle(host.audioService.getNowPlayingText());
							}

							// Show the pause button and hide the play button.
							host.updatePlayPauseButtons(true);

							host.showTimeIndicator();

							// Reset the seek bar and play time.
							if (host.seekBar != null) {
								host.seekBar.setProgress(0);
							}
							host.setTimeText("0:00");
							break;

						case Stopped:
							// Reset the seek bar and play time.
							host.resetSeekBar();

							// Show the play button and hide the pause button.
							host.updatePlayPauseButtons(false);

							host.showTimeIndicator();

							// Clear the status text unless it is already the no-track text.
							if (host.statusText != null &&
									!host.statusText.equals(host.getString(
											R.string.no_track))) {
								host.setTrackTitle("");
							}
							break;

						case Playing:
							// Update the play/pause buttons and time indicator.
							host.updatePlaybackDisplay();
							host.updatePlayPauseButtons(true);

							host.showTimeIndicator();
							break;

						// While paused the time blinks instead of being shown steadily.
						case Paused:
							// Use the play button instead of pause.
							host.updatePlayPauseButtons(false);

							host.blinkTimeIndicator();
							break;

						default:
							break;
					}

					// Update the list in case of rotation.
					BaseAdapter adapter =
							(BaseAdapter) host.getListAdapter();
					// The list is redrawn after every state broadcast, including states the switch
					// ignores.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
					// Update the current position.
					if (host.seekBar != null) {
						// The seek position still updates the time text when the layout has no
						// seek bar.
						int seekPosition = intent.getIntExtra(
								"com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
						host.seekBar.setProgress(seekPosition);
						host.setTimeText(
								TimeFormatter.format(seekPosition));
					} else {
						int seekPosition = intent.getIntExtra(
								"com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
						host.setTimeText(
								TimeFormatter.format(seekPosition));
					}
				} else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String message = intent.getStringExtra(
							"com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
					// An empty now-playing text becomes no_track. While the service is stopped,
					// any other text is blanked unless no_track is already shown.
					if (message == null || message.length() == 0) {
						message = host.getString(R.string.no_track);
					} else if (host.audioService != null) {
						if (host.audioService.getState() == PlaybackState.Stopped &&
								host.statusText != null &&
								!host.statusText.equals(host.getString(
										R.string.no_track))) {
							message = "";
						}
					}
					host.setTrackTitle(message);
				} else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
					// Do nothing.
				} else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
					String message =
							intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
					// Error text replaces the title; a missing message leaves the title as it is.
					if (message != null) {
						host.setTrackTitle(message);
					}
				}
			}
		}
	}
