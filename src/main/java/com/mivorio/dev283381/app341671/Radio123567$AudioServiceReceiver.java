/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's seek bar,
 * elapsed-time text, track title, play/pause buttons and list rows. The activity creates it with
 * itself in onStart, registers it for the state, position, now-playing-text, track and error
 * actions, and unregisters it in onStop. Broadcasts are acted on only while the bound service is
 * playing the activity's own playlist. Views come from the activity's fields, which may be null,
 * so each one is checked or looked up before use.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123567$AudioServiceReceiver extends BroadcastReceiver {

    final Radio123567 activity;

    public Radio123567$AudioServiceReceiver(Radio123567 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // False when no service is bound yet or the service holds a different playlist, which also
        // drops broadcasts that arrive before the service connection is set up.
        boolean isPlaying = activity.isServicePlayingPlaylist();

        // Ignore broadcasts from different audio services than the one you're listening to
        if (isPlaying) {
            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                // The state extra must hold the exact name of a PlaybackState constant; valueOf
                // throws for any other string, including a missing extra.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Stopped:
                        // Reset the seek bar
                        if (activity.seekBar == null) {
                            // The activity's onStop clears the seek bar field, so it is looked up
                            // again here; if the layout has no seek bar the reset is skipped.
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar
                                    .setProgress(0);
                        }
                        activity.setTimeText("0:00");

                        // Swap out the play and pause buttons
                        activity.updatePlayPauseButtons(false);

                        // Stopping the progress timer and showing the time view leaves the time
                        // displayed steadily; Playing and Preparing do the same, while Paused
                        // starts the timer instead.
                        if (activity.progressHandler != null && activity.timeCurrentView != null) {
                            activity.progressHandler.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Only set status text to blank if it is not "No track found"
                        if (activity.statusText != null && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                            activity.setTrackTitle("");
                        break;
                    case Paused:
                        // Swap out the play and pause buttons
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHandler != null)
                            activity.progressHandler.start();
                        break;
                    case Playing:
                        // updatePlaybackUi sets the buttons from audioService.isPlaying(), and the
                        // explicit call after it then shows pause regardless of that result.
                        activity.updatePlaybackUi();
                        // Swap out the play and pause buttons
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHandler != null && activity.timeCurrentView != null) {
                            activity.progressHandler.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // While preparing, the title comes straight from the service, and the seek
                        // bar and time are reset to zero before the new track has a position.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHandler != null && activity.timeCurrentView != null) {
                            activity.progressHandler.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");

                        break;
                }

                // Refresh the list so it shows the new state
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                // notifyDataSetChanged makes the list rebuild its rows for the new state; before
                // the activity has set an adapter, this refresh is skipped.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0; the same value sets the seek bar
                    // progress when the bar exists and is formatted for the time text in either
                    // case.
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    activity.seekBar
                            .setProgress(position);

                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no_track string, which the Stopped branch and
                // the check below compare against so that this message is not blanked out.
                if (text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else {
                    // Show blank track name if stopped, unless no track found
                    if (activity.audioService != null) {
                        // When the service is stopped, a real track title is replaced by blank
                        // text unless the current status is already the no_track message, matching
                        // the Stopped branch.
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Stopped) {
                            if (activity.statusText != null && !activity.statusText
                                    .equals(activity.getString(R.string.no_track)))
                                text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                // Error broadcasts without a message leave the title unchanged.
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
