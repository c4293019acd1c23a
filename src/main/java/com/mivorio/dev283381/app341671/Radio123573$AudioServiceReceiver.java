/*
 * Turns the audio service's broadcasts into updates of the activity's seek bar, time text, title
 * and play/pause buttons. The activity registers it in onStart for five actions and passes itself
 * in. Every action is ignored unless isServicePlayingPlaylist reports that the service holds the
 * activity's playlist, so broadcasts about another playlist never touch this screen. State changes
 * also redraw the list adapter afterwards.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio123573$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose package-private views and fields this receiver reads and writes directly.
     */
    final Radio123573 radio;

    public Radio123573$AudioServiceReceiver(Radio123573 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent)
    {             
        String action = receivedIntent.getAction();
        
        // Checked on each broadcast, because the service may have moved to another playlist since
        // the receiver was registered.
        if (radio.isServicePlayingPlaylist())
        {    
            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action))
            {
                String state = receivedIntent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                receivedIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                
                // The state name must match a PlaybackState constant: a missing extra gives null
                // and Enum.valueOf throws NullPointerException, while an unknown name throws
                // IllegalArgumentException.
                switch (PlaybackState.valueOf(state))
                {
                    case Stopped:
                    {       
                        // The seek bar may have been cleared by onStop, so it is looked up again
                        // before being reset to the start.
                        if (radio.seekBar == null)
                        {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }

                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        
                        radio.setCurrentTime("0:00");
                        
                        radio.updatePlayPauseButtons(false);
                        
                        // In Stopped, Playing and Preparing the timer is stopped and the time view
                        // forced visible, both only when the time view is already known; Paused is
                        // the only state that starts the timer.
                        if (radio.positionTimer != null)
                        {
                            if (radio.currentTimeView != null)
                            {
                                radio.positionTimer.stop();
                                
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        // The title is blanked only when something other than the no-track text is
                        // shown: a statusText of "Song (Artist)" becomes "", while the no-track
                        // text or a null statusText is left as it is.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        
                        break;
                    }
                    case Paused:
                    {
                        radio.updatePlayPauseButtons(false);
                        
                        if (radio.positionTimer != null)
                        {
                            radio.positionTimer.start();
                        }
                        
                        break;
                    }
                    case Playing:
                    {
                        // Refreshes title, time and buttons from the service; the buttons are then
                        // set again with playing=true.
                        radio.updateNowPlaying();
                        
                        radio.updatePlayPauseButtons(true);
                        
                        if (radio.positionTimer != null)
                        {
                            if (radio.currentTimeView != null)
                            {
                                radio.positionTimer.stop();
                                
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        break;
                    }
                    case Preparing:
                    {
                        // Shows the service's text at once and resets the time to 0:00, but unlike
                        // Stopped it does not look up a seek bar that is not yet known.
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        
                        radio.updatePlayPauseButtons(true);
                        
                        if (radio.positionTimer != null)
                        {
                            if (radio.currentTimeView != null)
                            {
                                radio.positionTimer.stop();
                                
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        
                        radio.setCurrentTime("0:00");
                        
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                // Runs after every STATE_CHANGED, unknown states included, so list rows redraw;
                // the cast requires the adapter to be a BaseAdapter subclass.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action))
            {               
                // Both branches show the position as text through TimeFormatter, and only a known
                // seek bar is moved; a missing extra reads as position 0.
                if (radio.seekBar != null)
                {
                    int position = receivedIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
    
                    radio.seekBar.setProgress(position);
                    
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    int position = receivedIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
    
                    radio.setCurrentTime(TimeFormatter.format(position));
                }                    
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = receivedIntent.getStringExtra(Radio123573.NOW_PLAYING_TEXT);
                        
            	// An empty or missing title becomes the no-track text. Otherwise, when the service
            	// is stopped and the screen already shows a real title, the new title is blanked:
            	// stopped, showing "A", incoming "B" gives "".
            	if (trackTitle == null || trackTitle.length() == 0)
            	{
            		trackTitle = radio.getString(R.string.no_track);
            	}
            	else if (radio.audioService != null)
            	{
            		if (radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
            		{		                    		    
            			trackTitle = "";
            		}
            	}
        	               	
            	radio.setTrackTitle(trackTitle);
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action))
            {
                // A null message leaves the current title in place.
                String message = receivedIntent.getStringExtra(Radio123573.ERROR_MESSAGE);
                
                if (message != null)
                {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
