/*
 * Passes audio service broadcasts on to the activity's player controls, but only while the service
 * plays the same playlist that the activity shows. A state change is turned through PlaybackState
 * into button visibility, the blinking ticker, the seek bar and the title, and then the list
 * adapter is told to redraw. A position change moves the seek bar when one is held and rewrites
 * the time text in either case. Now-playing text and error messages go to the title. The receiver
 * keeps the activity given to its constructor and reads and writes that activity's package-visible
 * fields directly.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123570$AudioServiceReceiver extends BroadcastReceiver {
    final Radio123570 radio;

    public Radio123570$AudioServiceReceiver(Radio123570 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped when isPlayingCurrentPlaylist is false, so a service playing
        // another playlist never changes this screen.
        if (radio.isPlayingCurrentPlaylist()) {
            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
                String extra = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf throws on any other value, null included.
                switch (PlaybackState.valueOf(extra)) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        // Update buttons
                        radio.updatePlayPauseButtons(true);

                        // Stop the blink and show the time
                        radio.stopBlinking();

                        // Update seek bar
                        if (radio.smallSeekBar != null) {
                            // Preparing sets both the seek bar and the time to zero, so a new
                            // track starts its display at 0:00. The seek bar is changed only if it
                            // is already held.
                            radio.smallSeekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // resetProgress finds the seek bar again by id if onStop set it to null,
                        // so Stopped resets the bar even when the Preparing branch would skip it.
                        radio.resetProgress();

                        // Update buttons
                        radio.updatePlayPauseButtons(false);

                        radio.stopBlinking();

                        // Clear the title unless it already shows no track
                        if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                            String title = "";
                            radio.setTrackTitle(title);
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi sets the buttons from isPlaying; the call that follows
                        // then forces the running look for this state.
                        radio.updatePlaybackUi();

                        // Update buttons
                        radio.updatePlayPauseButtons(true);

                        // Stop the blink and show the time
                        radio.stopBlinking();
                        break;
                    case Paused:
                        // Paused shows the play button and starts the ticker. Preparing, Playing
                        // and Stopped all call stopBlinking, which stops it again.
                        radio.updatePlayPauseButtons(false);
                        radio.startBlinking();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state name, including ones the switch ignores,
                // so the rows follow the service's new state.
                BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.smallSeekBar != null) {
                    // When onStop has set the seek bar to null, only the time text follows the
                    // position, through the else branch.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    radio.smallSeekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Show now playing text for streams if available
                String title = intent.getStringExtra(
                        "com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Real text is replaced by an empty title
                // when the service is stopped and the title does not already read no_track, which
                // matches how the Stopped state clears the title.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null &&
                            radio.audioService.getState() ==
                                    PlaybackState.Stopped &&
                            radio.statusText != null &&
                            ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                        title = "";
                    }
                }
                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String message = intent.getStringExtra(
                        "com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
