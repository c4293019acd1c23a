/*
 * Turns audio service broadcasts into updates of the Radio123555 screen, and acts only while the
 * service holds that activity's own playlist. State changes drive the play and pause buttons, the
 * seek bar, the elapsed time text and the blink ticker, and then redraw the list rows. Position
 * changes move the seek bar and time, and now-playing text and error broadcasts set the track
 * title. The receiver writes straight into the activity's package-visible fields, so it relies on
 * registerReceiver without a handler delivering on the main thread.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123555$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity that creates and registers this receiver in onStart; onStop unregisters it.
     */
    final Radio123555 radio;

    public Radio123555$AudioServiceReceiver(Radio123555 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive before the service is bound, or while it holds another playlist,
        // are dropped here, so this screen never shows another playlist's progress.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                // valueOf throws for an unknown name, and throws NullPointerException when the
                // STATE extra is missing, so the sender has to supply a PlaybackState name.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        // Playing refreshes the time and title from the service, shows the pause
                        // button and stops the paused-state blink.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.ticker != null && radio.timeCurrentView != null) {
                            radio.ticker.stop();
                            // This undoes any hidden phase left by the paused blink.
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.ticker != null) {
                            // Paused starts the blink of the elapsed time; the Playing, Stopped
                            // and Preparing branches stop it again.
                            radio.ticker.start();
                        }
                        break;
                    case Stopped:
                        // Looked up lazily because onStop clears the field; it stays null when the
                        // layout has no seek bar.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeCurrent("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.ticker != null && radio.timeCurrentView != null) {
                            radio.ticker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.statusText != null) {
                            // The title is cleared unless it is already the no-track text, so a
                            // stopped player keeps that placeholder but drops a stale track name.
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button at
                        // once, and resets the seek bar and time to the start before any position
                        // broadcast arrives.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.ticker != null && radio.timeCurrentView != null) {
                            radio.ticker.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeCurrent("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change, including unlisted ones, ends by redrawing the rows from the
                // playlist's new state; the cast expects the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is formatted into the time text even without a seek bar, so
                // controls that lack one still show the elapsed time.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    int position2 = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                    radio.setTimeCurrent(TimeFormatter.format(position2));
                }
            } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                String statusText2;
                // Missing or empty text shows the no-track string. Otherwise the text is used,
                // unless the service reports Stopped while a real title is on screen, in which
                // case the title is cleared. For example, "Song" arriving while Stopped with
                // "Other" shown gives "", and while Stopped with the no-track text shown it gives
                // "Song".
                if (statusText == null || statusText.length() == 0) {
                    statusText2 = radio.getString(R.string.no_track);
                } else if (radio.audioService == null || radio.audioService.getState() != PlaybackState.Stopped) {
                    statusText2 = statusText;
                } else if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
                    statusText2 = statusText;
                } else {
                    statusText2 = "";
                }
                radio.setTrackTitle(statusText2);
            } else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a missing message leaves the title
                // as it was.
                String statusText2 = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                if (statusText2 != null) {
                    radio.setTrackTitle(statusText2);
                }
            }
        }
    }
}
