/*
 * Updates the activity's player screen from audio service broadcasts. State changes set the play
 * and pause buttons, the seek bar, the blinking elapsed time and the title. Position changes move
 * the seek bar and the time, and text changes and errors replace the title. The activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123565$AudioServiceReceiver extends BroadcastReceiver {
    final Radio123565 activity;

    public Radio123565$AudioServiceReceiver(Radio123565 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless audioService is set and holds the same playlist as the
        // activity, so playback of another playlist leaves this screen untouched.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing, and
                // IllegalArgumentException when it names no PlaybackState constant.
                switch (PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        // Preparing shows the service's text, the pause button, a steady time and
                        // a zeroed seek bar before any position broadcast arrives.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setElapsedTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopBlinking();
                        // The title is blanked on stop unless it already shows the no-track
                        // string, so that message survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused keeps the play button and starts the blink timer. The next
                        // Preparing, Stopped or Playing stops it.
                        this.activity.startBlinking();
                        break;
                    default:
                        break;
                }
                // The list redraws after every state broadcast, whatever the state. The other
                // actions don't redraw it.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, only the time text is updated. A missing SEEK_POSITION extra
                // counts as position 0.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                    return;
                }
                this.activity.setElapsedTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0)));
            } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text is blanked
                // while the service is stopped and the title isn't the no-track string, which
                // matches what the Stopped case leaves.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
                // TRACK_CHANGED is excluded above, so it takes no action. ERROR replaces the title
                // only when a message extra is present.
                if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                    if (error != null) {
                        this.activity.setTrackTitle(error);
                    }
                }
            }
        }
    }
}
