/*
 * Runs a radio track list screen. It builds or loads a playlist, shows it through a
 * PlaylistAdapter, and passes play, pause, stop, skip and cache requests to the bound AudioService
 * and AudioCacheService, mostly by starting them with action intents. The playlist is either built
 * directly from the track resource arrays or produced by the playlist manager service, whose
 * broadcasts reach receiver classes that call back into this activity's package-private methods
 * and fields. Receivers are registered and services bound in onStart, and released in onStop, so
 * service broadcasts reach the screen only while it is started. Shuffle and repeat choices are
 * kept in a shared preferences file and pushed to both the activity's playlist and the service.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio123568 extends SherlockListActivity implements View.OnClickListener {

	private static boolean autoStartEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it for the resource id named "button_grid" and uses
	 * that as the action bar's home button image.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();

	/**
	 * Builds the "listening to" text for a track.
	 *
	 * @param item track to describe
	 * @return text describing the track
	 */
	private String describeTrack(AudioItem item) {
		// Builds "title (details)" from only the non-empty artist, album and year, joined by ", ".
		// For example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesis is opened only when at least one detail exists, so a bare title
				// never gets an empty "()".
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				// The address is appended, after a space, only in the titled branch; an untitled
				// item uses the address alone in the branch below.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				// Without a title the address stands in, and an empty description results when the
				// address is missing too.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		// Every path, including a null item, wraps the description in the listening_to format
		// string.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Sets a track as the current ringtone, notification or alarm sound.
	 *
	 * @param position index of the track
	 * @param type ringtone type
	 */
	private void setAsRingtone(int position, int type) {
		// External storage must be mounted before any lookup; otherwise the toast names the
		// requested sound type through getRingtoneTypeName.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			AudioItem item = null;

			// Get selected track.
			if (playlist != null) {
				// An out-of-range position leaves item null, which ends in the could-not-get-item
				// toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				return;
			}

			// Set the track as the ringtone.
			if (item != null) {
				// The checks run in order: live streams are refused for every type, then a
				// ringtone (but not a notification or alarm sound) is refused on a device without
				// telephony.
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this,
							getString(
									R.string.unable_to_set_live_stream,
									getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
				} else if (!isTelephonyAvailable() &&
						type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// SetRingtoneService does the work from the item, the playlist folder and the
					// type; its result broadcasts go to the ringtone receiver registered in
					// onStart.
					Intent intent = new Intent(this,
							SetRingtoneService.class);
					intent.putExtra(
							"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM",
							item);
					intent.putExtra(
							"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra(
							"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE",
							type);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist file.
	 *
	 * @param maxAge the maximum age in milliseconds
	 */
	private void loadPlaylistFile(long maxAge) {
		// Asks the playlist manager service to load the saved JSON playlist; its outcome returns
		// as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver answers the
		// latter by calling expandPlaylist. onCreate passes 0 while track info is being restored
		// and one day otherwise.
		Intent intent = new Intent(
				"com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.LOAD",
				null,
				this,
				Radio123568_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
				"Radio123568_playlist.json");
		intent.putExtra(
				"com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Gets the list items and adds them to the activity's list.
	 */
	void refreshListView(ListView list) {
		// A null list skips everything, including the one-time autoplay check.
		if (list != null) {
			// Set the adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist,
						// Pass the row layout.
						R.layout.audio_list_row_radio123568);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list position.
			SharedPreferences savedState = getPreferences(MODE_PRIVATE);
			// Restores the position written by savePositionState; with nothing saved, both keys
			// default to 0 and the list is shown from the top.
			if (savedState != null) {
				int listIndex = savedState.getInt(
						"listIndex",
						0);
				int listTop = savedState.getInt(
						"listTop",
						0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Check for autoplay.
			if (startupSyncPending && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isActive() ||
						(audioService.isIdle() && !isPlayingThisPlaylist)) {
					playTrackAt(0);
				}
				startupSyncPending = false;
			}
		}
	}

	/**
	 * Sets shuffle mode.
	 *
	 * @param mode shuffle mode
	 */
	private void applyShuffleMode(PlaylistMode mode, String message) {
		// Apply change to playlist.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Apply change to audio player.
		Playlist servicePlaylist = audioService != null ?
				audioService.getPlaylist() :
				null;
		// The service's playlist is updated on its own because it need not be the same object as
		// the activity's; with no service bound this step is skipped.
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		// Save setting.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev283381.app341671.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// Save player state.
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored by enum name in the same preferences file the repeat toggle reads;
				// getPlaybackMode reads the mode back from the playlist or the service, not from
				// here.
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// Show the new setting.
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Sets repeat mode.
	 *
	 * @param mode repeat mode
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		// Apply change to player.
		if (audioService != null) {
			// Unlike shuffle, repeat is set on the service itself instead of on the service's
			// playlist.
			audioService.setRepeatMode(mode);
		}

		// Apply change to playlist.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save setting.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// Save player state.
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// onClick reads this key back with valueOf to choose the next repeat mode, so the
				// stored value must stay the enum's name.
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		// Show the new setting.
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Shows a message in a quick toast.
	 *
	 * @param message message
	 */
	private void showMessage(String message) {
		if (message != null) {
			if (message.length() > 0) {
				// One toast is created lazily and reused, so each new message replaces the text of
				// the same toast.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Toggles the visibility of the player's play and pause buttons.
	 *
	 * @param playing whether or not playback is playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Get the visibility of the buttons.
		boolean showPause = playing && isPlayingThisPlaylist();

		// Update the play button.
		if (playButton == null) {
			// The buttons are looked up lazily and cached in their fields.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// Pause is shown only while playing and while the service holds this playlist;
			// otherwise play is shown, so one of the two is visible once both are found.
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Update the pause button.
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether a track has a cached file.
	 *
	 * @param uri address of the track
	 * @return true if the cached file exists
	 */
	boolean isTrackCached(String uri) {
		// True only with a bound cache service, a non-empty address and a file already present at
		// the path the cache service gives for that address.
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Brings the service's playlist in line with a newly loaded playlist.
	 *
	 * @param newPlaylist the loaded playlist
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing unless both the service and the new playlist exist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// This call comes before isSameAs and isSamePlaylist below; keep it ahead of them
				// if the checks are reordered.
				Playlist.prepareComparison();
				// Sync up the playlists if it is necessary.
				if (!servicePlaylist.isSameAs(playlist)) {
					// A service playlist that is a different playlist altogether is left alone:
					// the method returns before newPlaylist is given to the service.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only if it points at the item the
					// service is actually on. Otherwise the current item is looked up in
					// newPlaylist, first as an item and then by its address, and a null current
					// item gives -1.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1 ||
							!AudioItem.isSame(
									servicePlaylist.getItem(newIndex),
									audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							newIndex = newPlaylist.indexOf(track);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							newIndex = -1;
						}
					}

					// An index of -1, or one outside newPlaylist, leaves newPlaylist's current
					// index as loaded.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}

				// newPlaylist takes on the service's current playback state before it replaces the
				// service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Reached when the service has no playlist or after the sync above; in both cases the
			// service switches to newPlaylist and refreshes it.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the player's current playback time.
	 *
	 * @param timeText current playback time
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(
					R.id.time_current);
		}
		// Ignored when the layout has no time_current view.
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Stops the time indicator timer and shows the playback time.
	 */
	void showTimeIndicator() {
		// Needs timeCurrentView to be cached already, which happens in setTimeText; until then the
		// timer is left running.
		if (playbackTimer != null && timeCurrentView != null) {
			playbackTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the time indicator timer.
	 */
	void blinkTimeIndicator() {
		// Used while paused; showTimeIndicator stops the same timer when playback is preparing,
		// playing or stopped.
		if (playbackTimer != null) {
			playbackTimer.start();
		}
	}

	/**
	 * Resets the seek bar and the playback time.
	 */
	void resetSeekBar() {
		// Looks the seek bar up if needed, so the reset applies even when no earlier call has
		// cached it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Plays a track in the current playlist.
	 *
	 * @param index index of the track to be played
	 */
	void playTrackAt(int index) {
		// Sync up our playlist with the one in the service.
		if (playlist != null) {
			// The index is set on the playlist before the playlist goes to the service, and the
			// same index is also sent in the intent's TRACK_INDEX extra.
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(
				index);
		// Nothing is sent when the adapter gives no item for the index or no service is bound.
		if (item != null && audioService != null) {
			// Set the playlist.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Autoplay is switched off before the explicit play request is started.
			audioService.setAutoPlay(false);

			// Start playing the selected item.
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			// Pass which track to play with an index.
			intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
			startService(intent);

			// Update the display.
			trackTitleView = null;
			// Clearing trackTitleView above makes the next updatePlaybackDisplay find the view
			// again and set the title. When not connected, the play intent is reused to bind, and
			// serviceBindRequested stops onStart from binding a second time.
			if (!serviceConnected) {
				// Show the controls once connected to the service.
				serviceBindRequested = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackDisplay();
			}
		}
	}

	/**
	 * Sets the text of the track title.
	 *
	 * @param title track title text
	 */
	void setTrackTitle(String title) {
		// statusText is kept even when no title view exists, so onSaveInstanceState can save it
		// and the receivers can compare it with the no-track text.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(
					R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Returns the name of a ringtone type.
	 *
	 * @param ringtoneType ringtone type
	 * @return ringtone type name
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			default:
				// Only the three RingtoneManager types are accepted; any other value throws,
				// including when setAsRingtone builds its storage and live-stream toasts.
				throw new IllegalArgumentException(
						"Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Expands the playlist shown on the activity.
	 */
	final void expandPlaylist() {
		// Builds the playlist with no tracks added here, hands it to the manager through its
		// static current-playlist slot, and lets the manager expand it from the four resource
		// arrays. The manager is asked to save it to the JSON file afterwards, and the result
		// comes back as PLAYLIST_EXPANDED or an ERROR broadcast.
		Intent intent = new Intent(
				"com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio123568_PlaylistManager.class);
		Playlist expandablePlaylist = new PlaylistBuilder(
				this).setName(
						"Radio123568/radio_playlist_341671_283381_123568")
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaybackMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
		// If the builder returns null, the list is refreshed with whatever playlist the activity
		// already holds.
		if (expandablePlaylist != null) {
			// Hand the playlist to the playlist manager.
			Radio123568_PlaylistManager.setCurrentPlaylist(expandablePlaylist);

			// Start the service that expands the playlist.
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123568_track_files);
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123568_track_titles);
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123568_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123568_track_types);
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
					"Radio123568_playlist.json");
			intent.putExtra(
					"com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			// The spinner stays up until the receiver handles PLAYLIST_EXPANDED or an ERROR
			// broadcast with status ERROR_EXPANDING.
			startService(intent);

			// Start the waiting refresh.
			showRefreshSpinner();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Gets the playback mode to use for the playlist.
	 *
	 * @return playback mode
	 */
	final PlaylistMode getPlaybackMode() {
		// The mode comes from the activity's playlist first, then from the service, then falls
		// back to SEQUENTIAL when neither exists.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode =
						PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the current state of the list.
	 */
	private void savePositionState() {
		// Get ListView position.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		// The first child's top keeps the partial scroll offset; an empty list saves 0.
		View firstView = getListView().getChildAt(0);
		int listTop = firstView == null ? 0 : firstView.getTop();

		// Save position.
		SharedPreferences savedState = getPreferences(
				MODE_PRIVATE);
		if (savedState != null) {
			SharedPreferences.Editor editor =
					savedState.edit();
			if (editor != null) {
				// Save position in ListView.
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", listTop);

				// Save playlist state.
				if (playlist != null) {
					// The player state and current index are saved next to the list position in
					// the activity's private preferences.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// Commit all the saved data.
				editor.commit();
			}
		}
	}

	/**
	 * Checks if the service is already playing this playlist.
	 *
	 * @return true if the playlist is already playing
	 */
	final boolean isPlayingThisPlaylist() {
		// False whenever the service or the playlist is missing; the audio service receiver
		// ignores every broadcast while this is false.
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Checks if telephony is available on this device.
	 *
	 * @return true if telephony is available
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(
						Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as telephony being available; only a reported phone
		// type of NONE counts as unavailable.
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates a share intent.
	 *
	 * @return intent to start a share activity
	 */
	private Intent createShareIntent() {
		// With a current track in the service, its now-playing text is used unless it is empty or
		// the no-track text, plus the address when the item allows it. Otherwise the playlist's
		// current track is described, and as a last resort the screen title fills the text.
		String shareText = "";
		if (audioService != null &&
				audioService.hasCurrentTrack()) {
			// Use the current status text.
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0 &&
					!statusText.equals(getString(R.string.no_track))) {
				// Use the current track title in the service.
				shareText = getString(R.string.listening_to, statusText);
			}

			// Add the track's address if it should be shared.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Show the current track specified by the playlist.
			shareText = describeTrack(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		// Create the share intent.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Shows indeterminate progress in the action bar.
	 */
	private void showRefreshSpinner() {
		// Before the refresh item exists, the request is only remembered in refreshInProgress and
		// replayed by onCreateOptionsMenu; once the spinner is shown, the flag is cleared.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Hides the refresh spinner in the action bar.
	 */
	final void hideRefreshSpinner() {
		// Also clears any deferred request, so a spinner asked for before the menu existed is
		// dropped.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void updatePlaybackDisplay() {
		// Does nothing unless the service is bound and holds this playlist.
		if (audioService != null &&
				isPlayingThisPlaylist()) {
			// Update the display text.
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the view is not cached, which is the case after
				// playTrackAt or onStop clear it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				// A position of -1 is shown as 0:00, the same as having no current track.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// The position ticker is scheduled one second later only while playing and
					// only once the time view has been found.
					timeCurrentView.postDelayed(positionTicker, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			// Update the playback buttons.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot, not the intent,
	 * so it is set before the service is started; the receiver ignores the resulting
	 * PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent(
				"com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.SAVE",
				null,
				this,
				Radio123568_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
				"Radio123568_playlist.json");
		Radio123568_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands the activity's playlist to the service, then resumes from
					// the playlist's current index, or 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 3 is the same value onStart sends with its bind intent.
					intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, prev and next only move this playlist's
				// current index and redraw the list; playback is not affected.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles against getPlaybackMode, so any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity",
						Context.MODE_PRIVATE);
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// value applyRepeatMode saved and from OFF when nothing is saved.
				RepeatMode repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are the list row positions set by onCreateContextMenu; an id of -1 is passed to
		// the superclass.
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		// Adding listOffset turns the row into a playlist index, the same sum onCreateContextMenu
		// uses.
		int position = listOffset + itemId;
		// The group id picks the action and the item id the track; an unknown group goes to the
		// superclass, and each handled group returns true even when its guard skips the work.
		switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String description = describeTrack(track);
							// Falls back to the screen title when describeTrack returns an empty
							// string.
							String shareText = description.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId))
									: description;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						// The track is stored before dialog 3 is shown, because onPrepareDialog
						// reads it to start the info lookup.
						pendingTrackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					// Only cacheable, non-stream tracks are downloaded. The bound cache service is
					// called directly; without it, an intent starts the service with AUTOPLAY
					// true, matching the third download argument.
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					// Same as the group above, but with autoplay false in both the direct call and
					// the intent.
					if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", track.getUri());
							intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; this group has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both start playback at the chosen index.
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				// Pause and stop apply only when the service holds this playlist and the row is
				// its current track.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the track now playing, the player is released before its cached file is
					// deleted; other rows only delete the cache entry. The list is redrawn only
					// when a delete was issued.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.deleteItem(playlist.getUri(position));
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.deleteItem(playlist.getUri(position));
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Deleting uses the bound cache service when there is one, and otherwise starts
				// the service with a DELETE intent for the track's address.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the player controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The controls stub is filled from radio_controls, and NO_ID lets the inflated view
			// keep the id from its own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			// When inflation yields nothing, the stub is hidden instead of leaving an empty area.
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		// The play, pause and stop buttons get this activity as their click listener, which routes
		// them to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// themeId starts at -1, so the theme is looked up once and then reused by onStart and the
		// share text fallback.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restore the track info state.
		boolean restoringTrackInfo;
		// Reads back what onSaveInstanceState wrote under the same keys; restoringTrackInfo
		// records that an info lookup was pending or the info dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// A spinner request that was pending at save time is carried over and replayed when
			// the options menu is created.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Cleared here; refreshListView runs its autoplay check only while this is true.
		startupSyncPending = false;
		// When the manager is already loading, no new load or build is started here, and the flags
		// are recomputed only on a fresh start because a restored state already carries them.
		if (!Radio123568_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123568_track_types,
					R.array.Radio123568_track_files);
			// An expandable playlist is loaded from the saved file with a one-day limit (86400000
			// ms = 24 × 60 × 60 × 1000), or 0 while track info is being restored. Otherwise the
			// playlist is built from the resource arrays and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Allow a saved playlist up to one day old unless track info is being restored.
				loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio123568/radio_playlist_341671_283381_123568")
						.addTracks(this, R.array.Radio123568_track_files,
								R.array.Radio123568_track_titles,
								R.array.Radio123568_track_descriptions,
								R.array.Radio123568_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaybackMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio123568_track_types, R.array.Radio123568_track_files);
			}
			if (Radio123568_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Uses the same listOffset sum as onContextItemSelected. The row position, not the
		// playlist index, becomes each item id, and rows outside the playlist get no menu.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				// The track info entry is offered only for a non-null item.
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog ids: 0 comes from DialogFactory, 2 shows the track info view and 3 is a
			// progress dialog while info loads. onPrepareDialog fills 2 and starts the lookup for
			// 3.
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can find its
				// child views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new StreamClickDismissListener(this))
						.setOnCancelListener(new StreamCancelDismissListener(this))
						.create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new StreamLoadCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track current when
		// the menu was created.
		if (shareActionAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when the refresh action is wanted, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Cancels any running info lookup and drops the references to the service and the frosting
		// images.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = listOffset + position;
		// Only a non-negative playlist index starts playback.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				handled = true;
				break;
			// The list position is saved before expanding so the refreshed list can return to it.
			case R.id.refresh:
				savePositionState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// Shuffle items leave handled false, so after the mode is applied the item still goes
			// to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				applyShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				// This item always shows the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// ActionBarHelper and the superclass are asked only for items not handled above.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The position is saved on every pause so refreshListView can restore it on the next load.
		savePositionState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section below is shown only for a non-empty value, and its heading, line and
			// text are hidden otherwise, so a reused dialog does not keep an earlier track's
			// fields.
			if (showingTrackInfo && trackInfoView != null) {
				// Title.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing title shows the no-title text instead of hiding the row.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Album.
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				// Year.
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Shoutcast.
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				// Description.
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToLastPosition(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams are queried by address; other tracks are decoded, from the assets
				// when the item is an asset and from the file otherwise. Each task is kept in
				// trackInfoLoader so onDestroy can cancel it.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoLoader = task;
					task.execute(new String[]{item.getUri()});
				} else {
					pendingTrackInfoItem = item;
					StreamInfoCallback3 callback = new StreamInfoCallback3(this, item);
					if (item.isAsset()) {
						AssetDecodeTask task = new AssetDecodeTask(callback);
						trackInfoLoader = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is "folder/file" when the playlist has a non-empty
							// folder and just the file name otherwise; for example, folder "radio"
							// and "a.mp3" give "radio/a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlayStreamRunnable(this, item));
							}
						}
					} else {
						FileDecodeTask task = new FileDecodeTask(callback);
						trackInfoLoader = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, StreamInfoErrorRunnable is posted instead of starting a
				// lookup.
				uiHandler.post(new StreamInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed: after an expansion it is expanded again, and
		// after a save it is reloaded with the one-day limit; other statuses leave it as it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio123568_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held in listState until onResume applies it and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The pending item is written only when present, so onCreate reads null otherwise.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is saved only while the info dialog is showing; otherwise
				// onCreate falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		// The default play mode is read from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever audioCacheBound is false.
		if (!audioCacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls it, so registrations stay paired with start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123568$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123568$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its host through the field instead of a constructor.
			cacheReceiver = new Radio123568$AudioCacheServiceReceiver();
			cacheReceiver.host = this;
			registerReceiver(cacheReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio123568$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes the buttons and time from the service; this has an effect only once the
		// service is bound and holds this playlist.
		updatePlaybackDisplay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio123568_PlaylistManager.isSaving(this)) {
			savePlaylistFile();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceConnected) {
			// Both flags are reset after unbinding so the next onStart binds again.
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again, and hiding the spinner also clears
		// any deferred request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The current theme id.
	 */
	int themeId = -1;

	/**
	 * The current playlist the activity is displaying.
	 */
	Playlist playlist;

	/**
	 * The current player type used in playback.
	 */
	private SourceType playerType =
			SourceType.STREAM;

	/**
	 * Reusable toast to show messages to the user.
	 */
	private Toast toast = null;

	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);

	/**
	 * Reusable service connection.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

	/**
	 * Whether or not the service is connected.
	 */
	boolean serviceConnected = false;

	/**
	 * Whether or not binding to the service was requested.
	 */
	private boolean serviceBindRequested = false;

	/**
	 * Whether or not ringtones can be set.
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * Whether or not notification sounds can be set.
	 */
	private boolean notificationSoundEnabled = false;

	/**
	 * Whether or not alarm sounds can be set.
	 */
	private boolean alarmSoundEnabled = false;

	/**
	 * Whether or not tracks can be shared from the context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether or not the share action is shown in the options menu.
	 */
	private boolean shareActionAvailable = false;

	boolean keepScreenOn;

	boolean playbackRequested = false;

	/**
	 * Handle to the audio service.
	 */
	AudioService audioService;

	/**
	 * Handle to the audio cache service.
	 */
	AudioCacheService audioCacheService;

	/**
	 * onStart checks it before binding the cache service, and onStop clears it after unbinding.
	 */
	boolean audioCacheBound;

	/**
	 * Registered in onStart, then unregistered and nulled in onStop.
	 */
	private Radio123568$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Status text shown as the track title.
	 */
	String statusText;

	/**
	 * Receives updates from the audio service.
	 */
	private Radio123568$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Receives updates from the SetRingtoneService.
	 */
	private Radio123568$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Receives updates from the playlist manager service.
	 */
	private Radio123568$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Handler for updating the UI.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Timer for the playback time indicator.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(
			new ButtonBlinkRunnable2(this));

	/**
	 * Runnable to update the progress.
	 */
	Runnable positionTicker = new ProgressUpdateRunnable7(this);

	/**
	 * Seek bar showing the playback position.
	 */
	SeekBar seekBar;

	/**
	 * Text showing the current playback time.
	 */
	TextView timeCurrentView;

	/**
	 * Text showing the current track title.
	 */
	private TextView trackTitleView;

	/**
	 * Image view cleared when the activity is destroyed.
	 */
	private ImageView frostingView;

	/**
	 * ImageButton used to control playback.
	 */
	private ImageButton playButton;

	/**
	 * ImageButton used to control playback.
	 */
	private ImageButton pauseButton;

	/**
	 * ImageButton used to control playback.
	 */
	private ImageButton stopButton;

	/**
	 * List view state to be restored.
	 */
	private Parcelable listState;

	/**
	 * Whether or not the activity is being kept for a configuration change.
	 */
	private boolean retainingConfig;

	/**
	 * Option menu item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether or not to display indefinite progress. Waiting for layout to
	 * inflate.
	 */
	private boolean refreshInProgress;

	/**
	 * Whether or not the options menu needs the refresh action.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether or not the playlist can be expanded.
	 */
	private boolean playlistExpandable;

	// Display rotation when the activity was created.
	private int rotation = -1;

	// Whether or not to check for autoplay once the list is shown.
	boolean startupSyncPending;

	/**
	 * View for track info.
	 */
	private View trackInfoView;

	/**
	 * Whether or not the track info dialog is showing.
	 */
	boolean showingTrackInfo;

	/**
	 * Audio item to show info for.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Task loading the track info.
	 */
	TrackInfoTask trackInfoLoader;

	/**
	 * Saved current scroll position.
	 */
	int trackInfoScrollY;

	/**
	 * Saved track info title.
	 */
	String trackInfoTitle;

	/**
	 * Saved track info album.
	 */
	String trackInfoAlbum;

	/**
	 * Saved track info artist.
	 */
	String trackInfoArtist;

	/**
	 * Saved track info year.
	 */
	String trackInfoYear;

	/**
	 * Saved track info shoutcast.
	 */
	String trackInfoShoutcast;

	/**
	 * Saved track info description.
	 */
	String trackInfoDescription;

	/**
	 * Offset of the first visible item in the list.
	 */
	private int listOffset;

	/**
	 * Background task cancelled when the activity stops.
	 */
	CacheSyncTask5 trackInfoTask;

}
