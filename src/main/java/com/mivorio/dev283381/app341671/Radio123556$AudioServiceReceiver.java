/*
 * Turns each AudioService broadcast into calls on Radio123556. State changes set the play and
 * pause buttons, blinking, seek bar and title, then redraw the list. Position updates move the bar
 * and the time text, now-playing text replaces the title, and error broadcasts put their message
 * in the title. Every change goes through the activity's setters, which look views up lazily, so a
 * broadcast that arrives before a view is found still updates whatever exists.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts into the activity's controls and list. It is registered only
 * between onStart and onStop.
 */
public class Radio123556$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Passed in at construction; onStart builds a new receiver for each registration.
     */
    final Radio123556 activity;

    public Radio123556$AudioServiceReceiver(Radio123556 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseAdapter adapter;
        // The action is compared with equals against each known action, so an unknown action falls
        // through every branch and does nothing.
        String action = intent.getAction();
        // Broadcasts are ignored unless the service is on this activity's playlist, so other
        // playback leaves these controls alone.
        if (!activity.isServiceOnPlaylist()) {
        } else if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
            // valueOf throws when the STATE extra is missing or names no PlaybackState.
            switch (PlaybackState.valueOf(stateName)) {
                // Preparing already shows pause and zeroes the progress before playback starts.
                case Preparing: {
                    if (activity.audioService != null) {
                        // Preparing takes its title straight from the service instead of waiting
                        // for a NOW_PLAYING_TEXT_CHANGED broadcast.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    // Passing true shows pause only while the service is on this playlist, as
                    // updatePlayPauseButtons checks again.
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setElapsedTime("0:00");
                    break;
                }
                // On stop the title is blanked unless it shows the "no track" placeholder.
                case Stopped: {
                    // resetSeekBar looks the bar up again if onStop dropped it, then writes 0:00
                    // to the time text.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    if (activity.statusText != null) {
                        // Example: when statusText equals the no_track string, the placeholder
                        // stays; any other text, including a track name, is replaced with an empty
                        // string.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    break;
                }
                case Playing: {
                    // updateNowPlaying refreshes the time, sets the title only when its view
                    // reference was cleared, and schedules the position update while playing.
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                }
                case Paused: {
                    // Paused shows the play button and starts the blink timer, which the other
                    // three states stop.
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                }
                default: {
                    break;
                }
            }
            // The list is redrawn after every state change.
            adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is cast to BaseAdapter so notifyDataSetChanged can redraw every visible
            // row with the new state.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // One value drives both the bar progress and the time text, so the bar's scale
                // must match the service's position units.
                int seconds = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                // Example: SEEK_POSITION 75 puts the bar at 75 and shows TimeFormatter.format(75)
                // as the time text.
                activity.seekBar.setProgress(seconds);
                activity.setElapsedTime(TimeFormatter.format(seconds));
            } else {
                // Without a bar only the text moves; a missing extra counts as position 0.
                activity.setElapsedTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0)));
            }
        } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
            // Null or empty text shows the "no track" placeholder.
            if (nowPlaying == null) {
                nowPlaying = activity.getString(R.string.no_track);
            } else if (nowPlaying.length() == 0) {
                nowPlaying = activity.getString(R.string.no_track);
            } else {
                // While stopped, new text is blanked unless the placeholder is showing, matching
                // the Stopped branch.
                if (activity.audioService != null) {
                    // Example: when the service is stopped and the title shows a track name, the
                    // new text becomes empty; while playing or paused, the new text is shown as it
                    // is.
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
            }
            // The title is written on every NOW_PLAYING_TEXT_CHANGED broadcast, even when the text
            // has not changed.
            activity.setTrackTitle(nowPlaying);
        } else {
            // TRACK_CHANGED is in the onStart filter but changes nothing here; title, time and
            // list follow the other actions instead.
            if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                // Error text replaces the title directly, so the next now-playing or Preparing
                // broadcast overwrites it.
                String errorMsg = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                // A null error message leaves the title unchanged.
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
