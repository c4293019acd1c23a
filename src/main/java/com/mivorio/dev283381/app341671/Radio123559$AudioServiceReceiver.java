/*
 * Turns the audio service's broadcasts into updates of the owning activity's play and pause
 * buttons, seek bar, time text and track title. The activity passes itself in, registers this
 * receiver in onStart for the five actions handled here, and unregisters it in onStop. Every
 * action is dropped unless the service's playlist is the same playlist as the activity's. The
 * activity caches its views in fields that may be null, so each view access is null-checked or
 * preceded by a lookup.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver for audio service messages.
 *
 */
public class Radio123559$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views every branch reads and writes; fixed at construction.
     */
    final Radio123559 activity;

    public Radio123559$AudioServiceReceiver(Radio123559 activity) {
        this.activity = activity;
    }
    
    /**
     * Called when an intent is broadcast by the audio service. Responds to the
     * message and updates the activity display.
     * 
     * @param context
     *            The context under which the activity is running.
     * @param intent
     *            The intent that was broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // This check comes first, so every action, not only state changes, is ignored while the
        // service plays another playlist or either the service or the activity's playlist is
        // missing.
        if (!activity.isPlayingThisPlaylist()) {
            // Updates for other playlists are ignored.
        } else if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
            intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
            
            // Enum valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the STATE extra is absent, so the sender has to include a
            // valid PlaybackState name.
            PlaybackState playbackState = PlaybackState.valueOf(stateString);
    
            switch (playbackState) {
            default:
                break;
                
            // Stopped resets the display to the start: the seek bar is looked up if not cached,
            // its progress goes to 0, the time reads 0:00 and the Play button is shown.
            case Stopped:
                if (activity.seekBar == null) { activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar); }
                if (activity.seekBar != null) { activity.seekBar.setProgress(0); }
                activity.setTimeText("0:00");
                activity.updatePlayPauseButtons(false);

                // The progress timer runs only while paused; stopping it and setting the time view
                // visible returns that view to its normal shown state.
                if (activity.progressTimer != null && activity.timeCurrentView != null) {
                    activity.progressTimer.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                
                // The title is cleared unless it already shows the no-track text, so that message
                // survives a stop; a null title is left alone.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                
                break;

            // Paused shows the Play button and starts the progress timer; the seek bar and time
            // keep their last values.
            case Paused:
                activity.updatePlayPauseButtons(false);
                
                if (activity.progressTimer != null) {
                    activity.progressTimer.start();
                }
                
                break;

            // Preparing shows the service's now-playing text and the Pause button before audio
            // starts, then resets the progress display to 0:00 for the new track.
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                
                activity.updatePlayPauseButtons(true);

                if (activity.progressTimer != null && activity.timeCurrentView != null) {
                    activity.progressTimer.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                
                // Unlike Stopped, the seek bar is not looked up here, so it is reset only if
                // already cached.
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                
                activity.setTimeText("0:00");
                break;

            // Playing rereads position and title through updateProgressDisplay, which also posts
            // the time update runnable one second later while the service is playing.
            case Playing:
                activity.updateProgressDisplay();
                activity.updatePlayPauseButtons(true);

                if (activity.progressTimer != null && activity.timeCurrentView != null) {
                    activity.progressTimer.stop();
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                
                break;

            }
            
            // The list is redrawn after every state change so rows that depend on playback state
            // follow the service.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            
        } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
            // The same seek position feeds both the seek bar and the formatted time text; without
            // a cached seek bar only the time text changes.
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
            // Non-empty text is shown, except that it is blanked while the service is stopped and
            // the title is not the no-track text; null or empty text shows the no-track string
            // instead.
            if (nowPlayingText != null && nowPlayingText.length() != 0) {
                if (activity.audioService != null && 
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
            } else {
                nowPlayingText = activity.getString(R.string.no_track);
            }
            
            activity.setTrackTitle(nowPlayingText);
        } else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
            // Do nothing.
        } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
            // Only a non-null error message replaces the title; a missing extra leaves the display
            // as it was.
            String broadcastError = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
            if (broadcastError != null) {
                activity.setTrackTitle(broadcastError);
            }
        }
    }
}
