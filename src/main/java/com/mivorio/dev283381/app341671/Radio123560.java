/*
 * Runs a radio playlist screen. It builds or loads the playlist, lists it, and drives playback
 * through a bound audio service and a bound audio cache service. Commands go out as started
 * intents, and results come back as broadcasts to the four receivers that onStart registers and
 * onStop unregisters. The activity's playlist and the service's playlist are separate references:
 * syncServicePlaylist keeps them in step and isServicePlayingPlaylist compares them. Track info is
 * fetched by background tasks behind dialogs 2 and 3, and its text survives restarts through the
 * saved instance state.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio123560
	extends SherlockListActivity
	implements View.OnClickListener
{
	private static boolean defaultFlag = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Theme id for the action bar, where -1 means not yet resolved; onCreate resolves it only in
	 * that case.
	 */
	int actionBarTheme = -1;
	/**
	 * Playlist shown in the list. It can differ from the one the service holds, which
	 * isServicePlayingPlaylist checks.
	 */
	Playlist playlist;
	private SourceType playerType = SourceType.STREAM;
	/**
	 * List scroll state saved by onSaveInstanceState or read in onRestoreInstanceState; onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the toast instead of
	 * stacking a second one.
	 */
	private Toast toast = null;
	/**
	 * Bound audio service reference, set through the connection object and cleared in onDestroy;
	 * callers check it for null before use.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
	boolean serviceBound = false;
	/**
	 * Marks a bind in flight so that onStart and playTrack do not bind again before serviceBound
	 * turns true; onStop resets both flags.
	 */
	private boolean bindRequested = false;
	private Radio123560$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Context menu features: the ringtone, notification and alarm items are off, sharing is on,
	 * and the share action provider in the options menu is off.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
	 * and restored from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the refresh menu item existed, so that
	 * onCreateOptionsMenu can apply it later.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;
	private boolean retainingConfig;
	private Radio123560$SetRingtoneReceiver ringtoneReceiver;
	private Radio123560$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * True when the playlist comes from the manager by load or expansion rather than being built
	 * directly. It decides the paths taken in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, updateListAdapter starts track 0 if the service is idle or busy with another
	 * playlist. The flag is cleared after that single check.
	 */
	boolean needsPlaylistSync;
	/**
	 * Playlist task that onStop cancels if it is still held.
	 */
	CacheRefreshTaskAlt playlistTask;
	boolean pendingRestore = false;
	/**
	 * Posts track-info results to the main thread when a track cannot be fetched, so they run
	 * after onPrepareDialog returns.
	 */
	private final Handler mainHandler = new Handler();
	private Radio123560$PlaylistManagerReceiver playlistManagerReceiver;
	private int displayRotation = -1;
	/**
	 * Bound cache service. While it is null, cache actions go out as started intents instead of
	 * direct calls.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection playlistServiceConnection = new CacheServiceConnection8(this);
	private View trackInfoView;
	/**
	 * Added to list positions to turn them into playlist indices, in list clicks and in both
	 * context menu methods.
	 */
	private int playlistOffset;
	/**
	 * Item whose track info is being fetched. It is saved with the instance state so that a
	 * recreated activity knows a fetch was pending.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	String statusText;
	/**
	 * Blinks the current-time text while playback is paused; the audio service receiver starts and
	 * stops it.
	 */
	ProgressTimer progressIndicator = new ProgressTimer(new BlinkRunnable5(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable updateTimeRunnable = new ProgressUpdateRunnable6(this);
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * Contents of the track info dialog and its scroll offset, kept in fields so that
	 * onSaveInstanceState can carry the dialog across a restart.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Cache service binding flag: onStart binds when it is false, and onStop unbinds and clears it
	 * when it is true.
	 */
	boolean ready;

	/**
	 * Static so that the receiver can format seek positions. It gives the same result as the
	 * TimeFormatter call in updateNowPlaying.
	 */
	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the share line from the title plus a parenthesised, comma-joined list of whichever of
	 * album, artist and year are non-empty. An untitled item uses its URI alone. For example,
	 * title T with artist A and year Y gives "T (A, Y)". The result is always wrapped in the
	 * listening_to string, even for a null item.
	 */
	private String getListeningText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			if (text == null || text.length() == 0)
			{
				text = item.getUri();
				if (text == null || text.length() == 0)
				{
					text = "";
				}
				else
					text = item.getUri();
			}
			else
			{
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear)
				{
					text += " (";
					if (hasAlbum)
					{
						text += album;
						if (hasArtist)
							text += ", " + artist;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasYear)
					{
						text += year;
					}
					text += ")";
				}
				// The URI is appended only to titled items, since an untitled item already shows
				// its URI.
				if (item.shouldShareUri())
				{
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			}
		}

		final String out = getString(R.string.listening_to, text);
		return out;
	}

	/**
	 * Sends the item at index to the ringtone service together with its playlist folder and sound
	 * type. Each precondition that fails shows a long toast instead: no external storage, no
	 * playlist, a bad index, a live stream, or a ringtone on a device without telephony. The
	 * result arrives later as a ringtone service broadcast.
	 */
	private void setAsSound(int index, int soundType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						String typeName = getSoundTypeName(soundType);
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG);
						toast.show();
					}
					else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", soundType);
						this.startService(intent);
					}
				}
				else
				{
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			final String typeName = getSoundTypeName(soundType);
			final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist and passes maxAge in milliseconds.
	 * onCreate passes 0 when track info is pending and 86,400,000 (24 hours) otherwise. The result
	 * comes back as a LOADED or NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.action.LOAD", null, this, Radio123560_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123560_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and later just swaps in the current playlist, then
	 * restores the saved scroll position. A null list view makes the whole call a no-op.
	 */
	void updateListAdapter(ListView lv)
	{
		if (lv != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123560);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// saveListPosition writes both values; the defaults of 0 mean the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}
			// See if the track being played by the service is from this playlist.
			if (needsPlaylistSync && playlist != null && audioService != null)
			{
				// Starts from track 0 when the service is idle, or when it is active on a
				// different playlist. In any other state the service keeps what it is doing.
				boolean sync = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isActive() && !sync))
				{
					// Try playing from the start as a fall-back
					playTrack(0);
				}
				// Cleared only when both a playlist and the service exist, so a later call can
				// still do the check.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which can be
	 * different objects. It then stores the mode under PLAYLIST_MODE and toasts a non-empty
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);

		// The same preferences file holds REPEAT_MODE, which the repeat toggle in onClick reads
		// back.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets repeat through the service itself rather than its playlist, then on the activity
	 * playlist, and stores REPEAT_MODE for the repeat toggle to read.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Null or empty text is ignored. Otherwise the shared short toast is created once, given the
	 * new text and shown.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows only one of the play and pause buttons, looking each one up on first use and caching
	 * it.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Only show the pause button while the service plays this playlist
		playing = playing && isServicePlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for it. An unbound service gives false.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks position as current, hands the whole playlist to the service and starts the service's
	 * play action with that index. The title view is dropped so that updateNowPlaying sets the
	 * title from the service again. If the service is not yet bound, the same intent is used to
	 * bind; otherwise the now-playing views refresh at once.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		// The item comes from the adapter, which shows the same playlist. A null item or no
		// service reference leaves only the index change.
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent audio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audio.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", position);
			startService(audio);
			trackTitleView = null;		// Forces a reset
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(audio, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	// Matches the given playlist with the one the service is playing and hands it to the service.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepareComparison();
				// When the service holds an object other than the activity's playlist, the new
				// playlist has to match it, or the method returns without handing anything over.
				// On a match, the service's current track is carried across.
				if (!servicePlaylist.isSameAs(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service's index is kept while its item there is still the current item.
					// Otherwise the current item is looked up in the new playlist, first as an
					// item and then by URI, with -1 meaning not found.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						// Look for the service's current item in the new playlist
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							currentIndex = -1;
					}
					// A missing or out-of-range index leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes the service's playback state. A service that holds no
				// playlist simply receives the new one.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks up the time view on first use and caches it. A layout without that view makes the call
	 * a no-op.
	 */
	void setTimeCurrent(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		String typeName = null;
		switch (soundType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return typeName;
	}

	/**
	 * Stores the text in statusText even when the title view is missing. That field is saved
	 * across restarts and compared with the no-track string by the receivers.
	 */
	void setTrackTitle(String text)
	{
		this.statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Builds an automatic playlist without tracks, registers it as the manager's current one, and
	 * starts the manager's expand action with the track resource arrays and a request to save
	 * afterwards. The result arrives as a PLAYLIST_EXPANDED broadcast, whose handler reads the
	 * current playlist back from the manager. The refresh spinner shows until then.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123560_PlaylistManager.class);
		Playlist expanded = new PlaylistBuilder(this)
			.setName("Radio123560/radio_playlist_341671_283381_123560")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expanded != null)
		{
			// Set before the service starts, since the expand handler reads the manager's current
			// playlist.
			Radio123560_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123560_track_files);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123560_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123560_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123560_track_types);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123560_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// A null build shows a toast and still refreshes the list with whatever playlist the
			// activity holds.
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the activity playlist, then from the service, and finally falls back to
	 * SEQUENTIAL. The stored PLAYLIST_MODE preference is not read here.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter to restore. When a
	 * playlist exists it also stores the player state and the current index.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist that matches the activity's; it does not check
	 * whether anything is actually playing.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blink timer and makes the time text visible. Nothing happens until setTimeCurrent
	 * has cached the time view.
	 */
	void stopBlinking()
	{
		if (progressIndicator != null && timeCurrentView != null)
		{
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony service counts as having telephony, so only a device that reports
	 * PHONE_TYPE_NONE is refused ringtones.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds plain-text share content in this order: the service's current track if it has one,
	 * then the activity playlist's current item, then the action bar title. The service path skips
	 * the no-track placeholder and adds the URI only for items that allow sharing it.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, nowPlaying);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = getListeningText(playlist.getCurrentItem());
		}
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Puts a progress view on the refresh item. Before the options menu exists, it sets
	 * progressWhenReady instead, so that onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
			progressWhenReady = true;
	}

	/**
	 * Resets the seek bar, looking it up if needed, and sets the time text to 0:00.
	 */
	void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Also clears any pending request, so a later menu build shows no spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
	}

	/**
	 * Refreshes the title, time and buttons only while the service holds this playlist.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isServicePlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is taken from the service only when the view is not cached yet, which
				// is why playTrack and onStop clear trackTitleView.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (position != -1)
					setTimeCurrent(TimeFormatter.format(position));
				else
					setTimeCurrent("0:00");
				// While playing, the time update is scheduled one second ahead on the time view.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
			}
			else
				setTimeCurrent("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Makes the activity playlist the manager's current one and asks the manager to write
	 * Radio123560_playlist.json. Completion arrives as a PLAYLIST_SAVED broadcast, which the
	 * receiver ignores.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.action.SAVE", null, this, Radio123560_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123560_playlist.json");
		Radio123560_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking()
	{
		if (progressIndicator != null)
			progressIndicator.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports to ActivityTracker before the default back handling runs.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts it at the current index. Pause and stop
	 * send the service's own actions. Previous and next go to the service only when it holds this
	 * playlist; otherwise they move the activity playlist and redraw the list. The shuffle and
	 * repeat boxes toggle the modes and show a toast.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					final Intent audio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, play starts at index 0.
					final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					audio.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", trackIndex);
					audio.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
					startService(audio);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					// Send a PAUSE intent to the service
					final Intent audio = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(audio);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					// Send a STOP intent to the service
					final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
			}
			else if (id == R.id.prev)
			{
				if (isServicePlayingPlaylist())
				{
					final Intent stop = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(stop);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.next)
			{
				if (isServicePlayingPlaylist())
				{
					final Intent stop = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(stop);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles on the effective mode from getPlaylistMode, not on the stored
				// preference.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored REPEAT_MODE, which defaults to OFF. An unknown stored name makes valueOf
				// throw.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name())))
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position and the group id carries the action; playlistOffset
	 * turns the position into a playlist index. Groups 1 to 4 and 6 match the items that
	 * onCreateContextMenu adds, and the other groups play, pause, stop, reset, cache or delete
	 * tracks. Every listed group reports handled even when a feature flag or a null check skips
	 * the work, so only unknown groups or an id of -1 reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		final int rawPosition = (int)item.getItemId();
		if (rawPosition != -1)
		{
			final int position = playlistOffset + rawPosition;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmEnabled)
					{
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = null;
							selectedItem = playlist.getItem(position);
							if (selectedItem != null)
							{
								String text = getListeningText(selectedItem);
								if (text.length() == 0)
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (intent != null)
							startActivity(intent);
					}
					handled = true;
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						selectedItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = selectedItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog step starts the
						// fetch for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null)
				{
					final AudioItem selectedItem = playlist.getItem(position);
					// Groups 11 and 12 both download cacheable items that are not live streams,
					// and differ only in the last flag. That flag matches the AUTOPLAY extra sent
					// when the cache service is unbound.
					if (selectedItem != null && selectedItem.isCacheable())
					{
						if (!selectedItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(selectedItem.getUri(), false, true);
							else
							{
								// Enqueue the cache task
								Intent cache = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cache.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
								cache.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
								this.startService(cache);
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null)
				{
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable())
					{
						if (!selectedItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(selectedItem.getUri(), false, false);
							else
							{
								// Enqueue the cache task
								Intent cache = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								cache.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
								cache.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
								this.startService(cache);
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null)
				{
					// Cancelling needs the bound cache service; without it nothing is sent.
					if (audioCacheService != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(position);
				handled = true;
				break;
			case 15:
				playTrack(position);
				handled = true;
				break;
			case 16:
				// Pause and stop apply only when the chosen row is the current track of the
				// playlist the service holds.
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position))
				{
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
				handled = true;
				break;
			case 17:
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position))
				{
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
				handled = true;
				break;
			case 18:
				if (audioService != null &&
						playlist != null)
				{
					// For the service's current track, the service releases its player. For any
					// track, the cache progress resets to 0 when the cache service is bound. The
					// list redraws only if one of these happened.
					boolean invalidate = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						invalidate = true;
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						invalidate = true;
					}
					if (invalidate)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null)
				{
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						// Deleting falls back to a DELETE intent when the cache service is not
						// bound.
						if (audioCacheService != null)
							audioCacheService.deleteItem(selectedItem.getUri());
						else
						{
							// Enqueue the cache task
							Intent cache = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							cache.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
							this.startService(cache);
						}
					}
				}
				handled = true;
				break;
			}
			if (!handled)
				handled = super.onContextItemSelected(item);
		}
		else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Inflates the radio controls, wires the play, pause and stop buttons, themes the action bar
	 * and restores the saved track-info and title state. The playlist then comes one of three
	 * ways. If the manager is already loading or expanding, its broadcast delivers the playlist.
	 * If the track resources are expandable, a load is requested. Otherwise the playlist is built
	 * straight from the resource arrays and listed at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set the content view BEFORE getting the action bar!
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated layout keep its own id.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				// Colours the track title text; a parse failure keeps the layout's colour.
				TextView timeCurrentView = (TextView) inflated.findViewById(R.id.track_title);
				if (timeCurrentView != null)
				{
					try
					{
						timeCurrentView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// Resolved only while still at the -1 default.
		if (actionBarTheme == -1)
			actionBarTheme = ActionBarHelper.getThemeId(this);
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null)
		{
			ActionBarHelper.setHomeButton(mActionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, mActionBar, actionBarTheme);
		}
		final ListView list = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(2134061875);
		boolean pendingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// An unfinished fetch or an open info dialog counts as pending, and either one makes
			// the load below pass a max age of 0.
			pendingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				this.setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Sync starts off, so updateListAdapter will not start track 0 unless something sets the
		// flag later.
		needsPlaylistSync = false;
		// When a load or expansion is already running, its broadcast will deliver the playlist, so
		// no second request is made.
		if (!Radio123560_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio123560_track_types,
					R.array.Radio123560_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms.
				long age = showingTrackInfo || pendingTrackInfo
					? 0
					: 24 * 60 * 60 * 1000;	// 24 hours
				requestPlaylistLoad(age);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
					.setName("Radio123560/radio_playlist_341671_283381_123560")
					.addTracks(this,
						R.array.Radio123560_track_files,
						R.array.Radio123560_track_titles,
						R.array.Radio123560_track_descriptions,
						R.array.Radio123560_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(list);
			}
		}
		else
		{
			// After a restart the restored flags are kept; only a fresh start recomputes them from
			// the resources.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio123560_track_types,
					R.array.Radio123560_track_files);
			// The spinner comes back only for an expansion in progress, not for a plain load.
			if (Radio123560_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds items only for a valid playlist index, and the track-info item only when the item
	 * exists. Each item's id is the raw list position, which onContextItemSelected offsets again.
	 * The ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 shows track info in an inflated view kept in
	 * trackInfoView for onPrepareDialog to fill. Dialog 3 is an indeterminate progress dialog
	 * shown while the info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = null;
		switch (id)
		{
		case 0:
			d = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissClickListenerAlt(this))
			.setOnCancelListener(new ProgressCancelListenerAlt(this))
			.create();
			break;
		case 3:
			final ProgressDialog pd = new ProgressDialog(this);
			d = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TaskCancelListenerAlt(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	/**
	 * Keeps the share item only when shareMenuEnabled is set, giving its provider an intent built
	 * now. Keeps the refresh item only when needRefreshAction is set, and applies any spinner that
	 * was requested before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels a running track-info task and drops the service reference and the album art;
	 * unbinding is done in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}


	/**
	 * A tap plays the track at the offset position; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int trackPosition = position + playlistOffset;
		if (trackPosition >= 0)
			playTrack(trackPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				// Send a STOP intent to the service
				final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stop);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that updateListAdapter can restore it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, as do the repeat items without a playlist, so
		// those fall through to ActionBarHelper and then to the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			// This item only ever reports that there is no current track.
			toast.show();
			handled = true;
			break;
		}
		if (!handled)
			handled = ActionBarHelper.handleMenuItem(this, item);
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and the playback index on every pause, for updateListAdapter to
	 * restore.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills each info row from the track-info fields and hides the heading, line
	 * and text views of any empty field. For dialog 3 it starts the fetch that suits the pending
	 * item: a remote metadata task for live streams, an asset decoder for assets, or a file
	 * decoder otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog d)
	{
		super.onPrepareDialog(id, d);
		switch (id)
		{
		case 2:
			// Runs only once the info is marked as showing and the view has been inflated;
			// otherwise the dialog keeps its previous contents.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// A runnable posted on the scroll view runs after layout, once the
						// description text is in place.
						if (sv != null)
							sv.post(new ScrollToPositionRunnableAlt(this, sv));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			final AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				// Live streams use a remote metadata task with the URI; local tracks are decoded
				// instead.
				if (item.getTrackType().isLiveStream())
				{
					pendingTrackInfoItem = item;
					MetadataCallback2 callback = new MetadataCallback2(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				else
				{
					pendingTrackInfoItem = item;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
					if (item.isAsset())
					{
						AssetDecodeTask assetTask = new AssetDecodeTask(callback);
						trackInfoTask = assetTask;
						try
						{
							String from = item.getUri();
							String baseDir = playlist != null ? playlist.getFolder() : null;
							if (baseDir != null && !"".equals(baseDir))
								from = baseDir + "/" + from;
							// The asset path is the URI placed under the playlist folder when that
							// folder is non-empty. An open failure clears the task and the pending
							// item and posts the updater for the item.
							final AssetFileDescriptor afd = this.getAssets().openFd(from);
							assetTask.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null)
							{
								mainHandler.post(new TrackInfoUpdaterAlt(this, item));
							}
						}
					}
					else
					{
						FileDecodeTask fileTask = new FileDecodeTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item, the error runnable is posted so that it runs after the
				// dialog is prepared.
				if (mainHandler != null)
					mainHandler.post(new TrackInfoErrorRunnableAlt2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, reads the manager's last status. EXPANDED starts a new expansion,
	 * SAVED requests a load with a max age of 86,400,000 ms, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio123560_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				// Expand again
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Re-load only if more than 1 day old
				this.requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applies the saved list state once, then clears it so that later resumes keep the current
		// scroll.
		if (listState != null)
		{
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		final ListView list = getListView();
		// The field is set here too, so a resume without a restore reapplies this snapshot.
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing; otherwise onCreate
		// reads the default of 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, and binds the cache service
	 * unless ready is set. It then registers each receiver that onStop cleared and refreshes
	 * now-playing from any service reference it still holds.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBar mActionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(mActionBar, actionBarTheme);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			// Binds with the START action and PLAYER_TYPE 3, the same value the play button sends.
			Intent audio = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
			audio.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(audio, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!ready)
			bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, BIND_AUTO_CREATE);
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123560$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123560$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		if (cacheReceiver == null)
		{
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes no constructor argument, so its activity field is set right
			// after it is created.
			cacheReceiver = new Radio123560$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev283381.app341671.Radio123560.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123560$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		// onStop then unbinds both services and unregisters all four receivers.
		if (playlistExpandable && !Radio123560_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (playlistTask != null)
		{
			// A held playlist task is cancelled rather than left to finish after the stop.
			playlistTask.cancel(true);
			playlistTask = null;
		}
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (ready)
		{
			unbindService(playlistServiceConnection);
			ready = false;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping cached views makes the next start look them up again and has updateNowPlaying
		// set the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService audioService = this.audioService;
	}
}
