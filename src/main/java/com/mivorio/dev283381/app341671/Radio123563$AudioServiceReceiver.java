/*
 * Turns AudioService broadcasts into calls on the owning Radio123563. STATE_CHANGED drives the
 * play and pause buttons, the blink timer, the progress and the title, and then redraws the list.
 * POSITION_CHANGED moves the seek bar and the time, while NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. It reads and writes the activity's package-private fields directly, so it has to cope
 * with the views that onStop sets to null. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's controls from AudioService broadcasts. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Radio123563$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once by the constructor. onStart passes the activity that registers this receiver.
	 */
	final Radio123563 radio;

	public Radio123563$AudioServiceReceiver(Radio123563 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The gate runs before any action is tested. While the service is unbound or holding
		// another playlist, even ERROR broadcasts are dropped.
		if (!this.radio.isServicePlayingPlaylist())
			return;
		// The constant comes first in each comparison, so a null action matches no branch.
		if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
			intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws on a missing or unknown state string.
			switch (PlaybackState.valueOf(state))
			{
				// Shows pause and zeroes the progress before audio starts.
				case Preparing:
					if (this.radio.audioService != null)
						this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
					// Passing true shows Pause while the track prepares, because the gate above
					// has already confirmed the playlist.
					this.radio.updatePlayPauseButtons(true);
					this.radio.stopTimeBlink();
					if (this.radio.seekBar != null)
						this.radio.seekBar.setProgress(0);
					this.radio.setTimeText("0:00");
					break;
				case Stopped:
					// resetProgress looks the seek bar up again if onStop cleared it. The
					// Preparing branch instead skips a null seek bar.
					this.radio.resetProgress();
					this.radio.updatePlayPauseButtons(false);
					this.radio.stopTimeBlink();
					// The title is cleared only when it does not already show the no_track
					// placeholder.
					if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
						this.radio.setTrackTitle("");
					break;
				case Playing:
					// updateNowPlaying also re-posts the one-second position poll when the service
					// is playing.
					this.radio.updateNowPlaying();
					this.radio.updatePlayPauseButtons(true);
					this.radio.stopTimeBlink();
					break;
				case Paused:
					this.radio.updatePlayPauseButtons(false);
					// While paused, the time display blinks.
					this.radio.startTimeBlink();
					break;
				default:
					break;
			}
			// The list is redrawn so the rows follow the new playback state.
			BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action))
		{
			// The seek bar is null after onStop until it is looked up again, but the time is still
			// updated.
			if (this.radio.seekBar != null)
			{
				// SEEK_POSITION defaults to 0 when the extra is missing, so the time shows
				// TimeFormatter's text for 0.
				int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
				this.radio.seekBar.setProgress(position);
				this.radio.setTimeText(TimeFormatter.format(position));
			}
			else
			{
				int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
				this.radio.setTimeText(TimeFormatter.format(position));
			}
		}
		else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
			// Empty text becomes the no_track placeholder. Non-empty text is blanked while the
			// service is stopped, unless the title already shows that placeholder.
			if (statusText != null && statusText.length() != 0)
			{
				// Example: "Song" arrives while the service is Stopped and the title shows older
				// text, so the title becomes empty. If the title already shows the no_track
				// placeholder, "Song" is shown instead.
				if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped && this.radio.statusText != null
						&& !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
					statusText = "";
			}
			else
			{
				statusText = this.radio.getString(R.string.no_track);
			}
			this.radio.setTrackTitle(statusText);
		}
		else if (!"com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action))
		{
			// TRACK_CHANGED matches no branch that acts. A null ERROR_MESSAGE leaves the title as
			// it was.
			String status = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
			if (status != null)
				this.radio.setTrackTitle(status);
		}
	}
}
