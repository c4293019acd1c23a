/*
 * Turns broadcasts from the audio playback service into updates of the radio screen's buttons,
 * title, time text, seek bar and list. Nothing is done unless the activity's playlist is the one
 * the service holds, as isPlayingThisPlaylist reports. A state change picks a set of button, timer
 * and seek bar updates by PlaybackState and then redraws the list. Position, now-playing text and
 * error broadcasts each change a single field. The receiver reads and writes the activity's
 * package-visible fields directly, so each update reflects whatever service and views the activity
 * holds at that moment.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123554$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views this receiver updates; set once by the constructor.
     */
    final Radio123554 radio;

    public Radio123554$AudioServiceReceiver(Radio123554 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts about another playlist, or arriving while audioService is null, are dropped,
        // so this screen never shows playback that belongs to another list.
        if(radio.isPlayingThisPlaylist()){
            if("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)){
                String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it is not a PlaybackState constant name, so the
                // sender must put an exact constant name in the extra.
                switch(PlaybackState.valueOf(state)){
                    case Preparing: {
                        if(radio.audioService != null){
                            // A new track is about to start, so its text is fetched from the
                            // service, and the seek bar and time go back to the start before any
                            // position broadcast arrives.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        if(radio.seekBar != null){
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi refreshes the time and title from the service and posts
                        // the progress runnable while the service is playing.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        break;
                    }
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        // Paused starts progressUpdater; each of the other handled states stops it
                        // and leaves the time view visible.
                        radio.startBlinking();
                        break;
                    }
                    case Stopped: {
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopBlinking();
                        // After a stop the title is cleared, unless it already shows the no-track
                        // text, in which case that message stays on screen.
                        if(radio.statusText != null){
                            if(radio.statusText.equals(
                                    radio.getString(R.string.no_track)))
                            {
                            }
                            else{
                                radio.setTrackTitle("");
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after every state broadcast, including states the switch
                // does not handle, so rows are rebuilt against the new state.
                BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                if(listAdapter != null){
                    listAdapter.notifyDataSetChanged();
                }
            }
            else{
                if("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)){
                    if(radio.seekBar != null){
                        // The position is shown both on the seek bar and as formatted text; when
                        // the seek bar has not been looked up yet, only the text changes.
                        int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setCurrentTime(TimeFormatter.format(position));
                    }
                    else{
                        int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                        radio.setCurrentTime(TimeFormatter.format(position));
                    }
                }
                else{
                    String message;
                    if("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
                        message = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                        // A null or empty text becomes the no-track string. A non-empty text is
                        // blanked when the service reports Stopped and the title is not already
                        // the no-track text, so a stopped service does not leave an old title in
                        // place.
                        if(message != null){
                            if(message.length() != 0){
                                if(radio.audioService != null){
                                    if(radio.audioService.getState() == PlaybackState.Stopped){
                                        if(radio.statusText != null){
                                            if(radio.statusText.equals(
                                                    radio.getString(R.string.no_track)))
                                            {
                                            }
                                            else{
                                                message = "";
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                message = radio.getString(R.string.no_track);
                            }
                        }
                        else{
                            message = radio.getString(R.string.no_track);
                        }
                        radio.setTrackTitle(message);
                    }
                    else{
                        if("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)){
                        }
                        else{
                            // An error replaces the title with the service's message; an error
                            // broadcast without a message leaves the title unchanged.
                            if("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)){
                                message = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                                if(message != null){
                                    radio.setTrackTitle(message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
