/*
 * Turns audio service broadcasts into updates of the activity's title, play and pause buttons,
 * seek bar, time text and list. Each broadcast is ignored unless the activity's playlist matches
 * the one the service holds, so playback of another playlist leaves this screen alone. State
 * changes pick the buttons and the blinking, then redraw the list. Position, now-playing text and
 * error broadcasts each update a single view.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio123560$AudioServiceReceiver
		extends BroadcastReceiver
{

	/**
	 * The activity whose views and fields every handler writes; it is set once by the constructor
	 * that onStart calls.
	 */
	final Radio123560 activity;

	public Radio123560$AudioServiceReceiver(Radio123560 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action))
			{
				final String typeText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so the sender has to supply a valid
				// STATE extra.
				final PlaybackState pState = PlaybackState.valueOf(typeText);
				switch (pState)
				{
					// Preparing counts as playing for the buttons, so pause shows while the track
					// loads, and the position resets to zero.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// After a stop the title is cleared unless it already shows the no-track
						// text, which keeps that placeholder visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					// Only the paused state blinks the time text; the other states stop the
					// blinking.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					default:
						break;
				}
				// Rows depend on playback state, so the list is redrawn after each state change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action))
			{
				// The time text updates even when the seek bar was never looked up, because
				// setTimeCurrent finds its own view.
				if (activity.seekBar != null)
				{
					final int pos = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeCurrent(Radio123560.formatTime(pos));
				}
				else
				{
					final int pos = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
					activity.setTimeCurrent(Radio123560.formatTime(pos));
				}
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
				// Non-empty text is blanked while the service is stopped, unless the title already
				// shows the no-track text. Empty or missing text shows no-track instead.
				if (text != null && text.length() != 0)
				{
					if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track)))
						text = "";
				}
				else
				{
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do here
			}
			else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action))
			{
				final String text = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
				if (text != null)
					activity.setTrackTitle(text);
			}
		}
	}
}
