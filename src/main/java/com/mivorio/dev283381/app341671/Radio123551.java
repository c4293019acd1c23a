/*
 * Runs a radio playlist screen. It lists the tracks, controls the bound AudioService through start
 * intents, and mirrors the service's state in the play controls. The playlist is built directly
 * from resource arrays, or, when expandable, loaded or expanded by Radio123551_PlaylistManager,
 * which answers by broadcast. onStart binds the audio and cache services and registers four
 * receivers; onStop saves the playlist, unbinds and unregisters them. activePlaylist,
 * audioService, cacheService, statusText and lazily found views are shared with those receivers.
 * Context menus and dialogs fetch track info, start downloads, set ringtones and share text.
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

public class Radio123551 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sEnabled = true;

	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	private SourceType sourceType = SourceType.STREAM;

	static private ThemeHelper themeHelper = new ThemeHelper();

	private Toast toast = null;

	/**
	 * Guards the cache service bind in onStart and its unbind in onStop; onStop resets it to false
	 * after unbinding.
	 */
	boolean audioBound;
	/**
	 * Null before the service connects and after onDestroy, so most methods check it before use.
	 */
	AudioService audioService;
	boolean serviceConnected = false;
	/**
	 * Set when a bind to the audio service is issued, so onStart does not bind a second time while
	 * the connection is still pending. onStop clears it only when serviceConnected was true.
	 */
	private boolean bindRequested = false;
	private Radio123551$AudioServiceReceiver audioServiceReceiver;
	private Radio123551$SetRingtoneReceiver setRingtoneReceiver;
	private Radio123551$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio123551$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it whenever a load or
	 * expansion finishes.
	 */
	Playlist activePlaylist;

	/**
	 * The ringtone, notification and alarm context menu entries, and their handlers, run only
	 * while the matching flag is true. Nothing in this class sets these flags after
	 * initialisation.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareInMenu = false;
	AudioCacheService cacheService;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;

	boolean extraFlag = false;
	private ImageView frostingView;

	private MenuItem refreshItem;

	/**
	 * Keeps the refresh item in the options menu. It is true when the playlist can be expanded
	 * from its resources.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;
	boolean pendingAutoPlay;
	/**
	 * The item whose track info dialog 3 fetches. It is saved across configuration changes so the
	 * fetch can resume.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;


	/**
	 * Mirrors the text last given to setTrackTitle, even when the view is missing. Receivers
	 * compare it with the no-track string, and onSaveInstanceState stores it.
	 */
	String statusText;
	StreamCacheRefreshTask streamCacheRefreshTask;

	final private Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshPending;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;

	private boolean retainingInstance;
	private boolean playlistExpandable;

	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/**
	 * The receivers start this timer on pause and stop it on play, stop or prepare.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
	Runnable progressRunnable = new ProgressUpdateRunnable3(this);

	/**
	 * Builds the "listening to" text for an item. With a title, present details follow in
	 * parentheses: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". Then
	 * the URI is appended after a space when shouldShareUri is true. Without a title, the URI is
	 * used, or an empty string. The result always passes through the listening_to format string.
	 */
	private String describeItem(AudioItem item) {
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
				// Append the available details in parentheses, separated by commas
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
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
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
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and a phone radio for the ringtone type. The first failing check shows its
	 * toast and stops. Only after all pass is SetRingtoneService started; its outcome comes back
	 * as a broadcast to the ringtone receiver.
	 */
	private void setAsRingtone(int listPosition, int type) {
		String state = Environment.getExternalStorageState();
	    if (!Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can't write to external storage.
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (activePlaylist == null) {
			Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		AudioItem item = activePlaylist.isValidIndex(listPosition) ? activePlaylist.getItem(listPosition) : null;
		if (item == null) {
			Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (item.getTrackType().isLiveStream()) {
			String message = getString(R.string.unable_to_set_live_stream, getTypeName(type));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
			String message = getString(R.string.unable_to_set_ringtone_on_wifi);
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		Intent startGetter = new Intent(this, SetRingtoneService.class);
		startGetter.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
		startGetter.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", activePlaylist.getFolder());
		startGetter.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
		startService(startGetter);
	}

	/**
	 * maxAge is in milliseconds. The manager replies with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED,
	 * which makes the receiver start an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent startPlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.action.LOAD",
				null, this, Radio123551_PlaylistManager.class);
		startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123551_playlist.json");
		startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startPlaylist);
	}

	/**
	 * The first call creates the adapter; later calls give the existing adapter the current
	 * playlist.
	 */
	void updateList(final ListView lv) {
		if (lv == null) {
			return;
		}
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, activePlaylist, R.layout.audio_list_row_radio123551));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(activePlaylist);
			}
		}
		// Restores the scroll position written by saveListPosition: the row index and that row's
		// pixel offset from the top.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// For a pending auto-play, an idle service starts the first track. A paused service starts
		// it only if it holds a different playlist. A playing service is left alone. The flag is
		// cleared in every case.
		if (pendingAutoPlay && activePlaylist != null && audioService != null) {
			boolean playlistQueued = activePlaylist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle()) {
				playTrack(0);
			} else if (audioService.isPaused()) {
				if (!playlistQueued) {
					playTrack(0);
				}
			}
			pendingAutoPlay = false;
		}
	}

	private int listOffset;

	/**
	 * Applies the mode to both the activity's and the service's playlist, so the next track choice
	 * follows it whichever one is in use. It is persisted under PLAYLIST_MODE, but getPlaylistMode
	 * reads the mode from the playlists, not from this preference.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(newMode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
		}
		SharedPreferences sharedPrefs =
				getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", newMode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * REPEAT_MODE persisted here is what the repeat toggle in onClick reads to choose the next
	 * mode.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (activePlaylist != null) {
			activePlaylist.setRepeatMode(newMode);
		}
		SharedPreferences sharedPrefs =
				getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses a single Toast and only changes its text, so quick successive messages replace each
	 * other instead of queueing.
	 */
	private void showToast(String message) {

		if (message == null || message.length() <= 0) {
			return;
		}

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause appears only when the caller reports playing
	 * and the service is playing this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		boolean servicePlaying = isPlaying ? isServicePlayingPlaylist() : false;

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (servicePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (servicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the path it maps the URI to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	void playTrack(int position) {
		if (activePlaylist != null) {
			// The current index is set before the service receives the playlist, so the service
			// starts from the tapped row.
			activePlaylist.setCurrentIndex(position);
		}
		AudioItem clickedItem = (AudioItem)getListAdapter().getItem(position);
		if (clickedItem == null) {
			return;
		}
		if (audioService != null) {
			audioService.setPlaylist(activePlaylist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			// The play intent carries the track index. If the service is not connected yet, it is
			// also bound with the same intent, and the connection updates the UI later.
			Intent startPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startPlay.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", position);
			startService(startPlay);
			// Clearing the cached view makes refreshPlaybackUi rewrite the title, since it sets
			// the title only when this view is null.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(startPlay, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the service. If the service holds a playlist that matches
	 * neither activePlaylist nor this playlist, the method returns without touching the service.
	 * When the service holds this playlist in another instance, its current track is carried over.
	 * For example, if the service's index 3 no longer matches its current item, the item is
	 * searched in the new playlist, first as an item and then by URI. The service's playback state
	 * is copied too.
	 */
	void syncServicePlaylist(Playlist playlist) {
		if (audioService == null || playlist == null) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			Playlist.prepareComparison();
			if (!servicePlaylist.isSameAs(activePlaylist)) {
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					return;
				}
				int trackIndex = servicePlaylist.getCurrentIndex();
				if (trackIndex == -1 ||
						!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
					// Find the service's current track by item, then by its URI
					AudioItem trackInfo = audioService.getCurrentItem();
					if (trackInfo != null) {
						trackIndex = playlist.indexOf(trackInfo);
						if (trackIndex == -1) {
							trackIndex = playlist.indexOfUri(trackInfo.getUri());
						}
					} else {
						trackIndex = -1;
					}
				}
				// A track not found leaves index -1, which is invalid, so the playlist keeps its
				// own current index.
				if (playlist.isValidIndex(trackIndex)) {
					playlist.setCurrentIndex(trackIndex);
				}
			}
			playlist.setPlaybackState(audioService.getState());
		}
		audioService.setPlaylist(playlist);
		audioService.refreshPlaylist();
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	private String getTypeName(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the text still survives a save
	 * and restore of instance state.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Publishes an empty named playlist through the manager's static setter, then asks the manager
	 * to fill it from four resource arrays and save it. The result arrives as PLAYLIST_EXPANDED or
	 * as an ERROR broadcast, and either one hides the spinner shown here. If the builder returns
	 * null, the existing list is refreshed instead.
	 */
	final void expandPlaylist() {
		Intent startPlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio123551_PlaylistManager.class);
		Playlist loadingPlaylist =
				new PlaylistBuilder(this).setName("Radio123551/radio_playlist_341671_283381_123551")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (loadingPlaylist == null) {
			Toast t = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			t.show();
			updateList(getListView());
		} else {
			Radio123551_PlaylistManager.setCurrentPlaylist(loadingPlaylist);
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123551_track_files);
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123551_track_titles);
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123551_track_descriptions);
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123551_track_types);
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
					"Radio123551_playlist.json");
			startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startPlaylist);
			showRefreshSpinner();
		}
	}

	/**
	 * Priority is the active playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (activePlaylist != null) {
				result = activePlaylist.getPlaylistMode();
			} else {
				result = audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its top offset. For example, row 5 scrolled 12 px above the
	 * list top is saved as listIndex 5 and listTop -12. The playlist's player state and current
	 * track are stored with it.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (activePlaylist != null) {
					ed.putString("playerState", activePlaylist.getPlayerState().name());
					ed.putInt("currentTrack", activePlaylist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True when the service holds the same playlist as this screen, whether or not audio is
	 * playing. Receivers and controls use this to decide whether service state applies here.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && activePlaylist != null && activePlaylist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * @return true if the device reports a phone radio, or if the telephony service is unavailable
	 */
	private boolean isPhone() {

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ||
				tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text is the service's now-playing text, unless it is the no-track string, plus the
	 * URI when the item allows sharing it. With no active service, it describes the playlist's
	 * current item. When both give nothing, it says "listening to" the action bar title.
	 */
	private Intent createShareIntent() {
		String descriptionSrc = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				descriptionSrc = getString(R.string.listening_to, trackTitle);
			}
			AudioItem trackInfo = audioService.getCurrentItem();
			if (trackInfo != null && trackInfo.shouldShareUri()) {
				if (descriptionSrc.length() > 0) {
					descriptionSrc += " ";
				}
				descriptionSrc += trackInfo.getUri();
			}
		} else if (activePlaylist != null) {
			if (activePlaylist.getCurrentIndex() != -1) {
				descriptionSrc = describeItem(activePlaylist.getCurrentItem());
			}
		}

		if (descriptionSrc.length() == 0) {
			descriptionSrc = ActionBarHelper.getTitle(this, themeId);
			descriptionSrc = getString(R.string.listening_to, descriptionSrc);
		}
		Intent resultIntent = new Intent(Intent.ACTION_SEND);
		resultIntent.setType("text/plain");
		resultIntent.putExtra(Intent.EXTRA_TEXT, descriptionSrc);
		return resultIntent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is remembered in
	 * refreshPending.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Does nothing unless the service plays this screen's playlist. A position of -1 shows "0:00".
	 * While playing, progressRunnable is posted for one second later to keep the time moving. The
	 * title is set only when the cached view was dropped, as playTrack and onStop do.
	 */
	final void refreshPlaybackUi() {
		if (audioService == null) {
			return;
		}
		if (!isServicePlayingPlaylist()) {
			return;
		}
		if (audioService.isActive()) {
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int durationMilliseconds = audioService.getPosition();
			if (durationMilliseconds != -1) {
				setTimeText(TimeFormatter.format(durationMilliseconds));
			} else {
				setTimeText("0:00");
			}
			if (audioService.isPlaying() &&
					timeCurrentView != null) {
				timeCurrentView.postDelayed(progressRunnable, 1000);
			}
		} else {
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * The manager reads the playlist from its static holder, so the playlist must be set before
	 * the SAVE intent starts. The PLAYLIST_SAVED reply triggers nothing.
	 */
	final void savePlaylistToFile() {
		Intent startPlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.action.SAVE",
				null, this, Radio123551_PlaylistManager.class);
		startPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123551_playlist.json");
		Radio123551_PlaylistManager.setCurrentPlaylist(activePlaylist);
		startService(startPlaylist);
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
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			// The service gets this playlist before playing, and starts from its current index, or
			// 0 when there is no playlist.
			if (audioService != null) {
				audioService.setPlaylist(activePlaylist);
				audioService.refreshPlaylist();
				Intent startPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startPlay.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
						activePlaylist != null ? activePlaylist.getCurrentIndex() : 0);
				startPlay.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
				startService(startPlay);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service holds this playlist, previous and next go to the service. Otherwise
			// only the selection in the activity's playlist moves and the rows are redrawn.
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (activePlaylist != null) {
				activePlaylist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isServicePlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (activePlaylist != null) {
				activePlaylist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			SharedPreferences repeatPrefs =
					getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant. The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
			RepeatMode currentMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (currentMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// onCreateContextMenu uses the list row as the item id and the action as the group;
		// listOffset turns the row back into a playlist index.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		position += listOffset;
		switch (item.getGroupId()) {
		case 1:
			if (ringtoneAllowed) {
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			}
			return true;
		case 2:
			if (notificationAllowed) {
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			return true;
		case 3:
			if (alarmAllowed) {
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			}
			return true;
		case 4:
			if (shareAllowed) {
				Intent shareIntent = null;
				if (activePlaylist != null) {
					AudioItem selectedItem = activePlaylist.getItem(position);
					if (selectedItem != null) {
						String musicTitle = describeItem(selectedItem);
						if (musicTitle.length() == 0) {
							musicTitle = ActionBarHelper.getTitle(this, themeId);
							musicTitle = getString(R.string.listening_to, musicTitle);
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, musicTitle);
					} else {
						Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			return true;
		// Stores the item and opens dialog 3, whose onPrepareDialog starts the track info task for
		// pendingItem.
		case 6:
			if (activePlaylist != null) {
				AudioItem selectedItem = activePlaylist.getItem(position);
				if (selectedItem != null) {
					boolean isStream = selectedItem.getTrackType().isLiveStream();
					if (isStream) {
						pendingItem = selectedItem;
						showDialog(3);
					} else {
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
			}
			return true;
		// Groups 11 and 12 differ only in the auto-play flag passed on. Without a bound cache
		// service, the download is requested through a start intent instead. Live streams and
		// items that cannot be cached are skipped.
		case 11:
			if (activePlaylist != null) {
				AudioItem selectedItem = activePlaylist.getItem(position);
				if (selectedItem != null &&
						selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(selectedItem.getUri(), false, true);
					} else {
						final Intent startDownload = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						startDownload.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
						startDownload.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true /*autoPlay*/);
						startService(startDownload);
					}
				}
			}
			return true;
		case 12:
			if (activePlaylist != null) {
				AudioItem selectedItem = activePlaylist.getItem(position);
				if (selectedItem != null &&
						selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(selectedItem.getUri(), false, false);
					} else {
						final Intent startDownload = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						startDownload.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
						startDownload.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false /*autoPlay*/);
						startService(startDownload);
					}
				}
			}
			return true;
		// Cancelling works only through a bound cache service; there is no intent fallback.
		case 13:
			if (activePlaylist != null && cacheService != null) {
				AudioItem selectedItem = activePlaylist.getItem(position);
				if (selectedItem != null) {
					cacheService.cancelDownload(selectedItem.getUri());
				}
			}
			return true;
		case 14:
			playTrack(position);
			return true;
		case 15:
			playTrack(position);
			return true;
		// Pause (16) and stop (17) act only when the row is the current track of the playlist the
		// service holds.
		case 16:
			if (audioService != null && activePlaylist != null) {
				boolean serviceCurrentPlaylist =
						activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(position);
				if (serviceCurrentPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent startPlay = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startPlay);
				}
			}
			return true;
		case 17:
			if (audioService != null && activePlaylist != null) {
				boolean serviceCurrentPlaylist =
						activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(position);
				if (serviceCurrentPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent startPlay = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startPlay);
				}
			}
			return true;
		// For the service's current track, the player is released as well. In both branches the
		// cached progress for the URI is reset to 0 when the cache service is bound, and the rows
		// are redrawn only if something changed.
		case 18:
			if (audioService != null && activePlaylist != null) {
				boolean updated = false;
				boolean serviceCurrentPlaylist =
						activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(position);
				if (serviceCurrentPlaylist) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					audioService.releasePlayer();
					if (cacheService != null) {
						cacheService.setProgress(activePlaylist.getUri(position), 0);
					}
					updated = true;
				} else {
					if (cacheService != null) {
						cacheService.setProgress(activePlaylist.getUri(position), 0);
						updated = true;
					}
				}
				if (updated) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			return true;
		case 19:
			if (activePlaylist != null) {
				AudioItem selectedItem = activePlaylist.getItem(position);
				if (selectedItem != null) {
					if (cacheService != null) {
						cacheService.deleteItem(selectedItem.getUri());
					} else {
						final Intent startDownload = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						startDownload.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
						startService(startDownload);
					}
				}
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// The controls layout is inflated into the stub's place. If inflation yields no view,
			// the stub is hidden.
			musicControls.setInflatedId(AdapterView.INVALID_POSITION);
			View inflatedView = musicControls.inflate();
			if (inflatedView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If ColorParser rejects the string with IllegalArgumentException, the
						// title keeps the layout's colour.
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// no-op
					}
				}

			}
		}

		// Initialize UI widgets
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = (ListView)getListView();
		registerForContextMenu(lv);

		View logoKeylineView = findViewById(R.id.background_frosting);
		if (logoKeylineView != null) {
			// ARGB value: alpha 0x7F, about half opaque, over dark grey 0x333333.
			logoKeylineView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item or an open info dialog means track info must be shown again.
			// The playlist then loads with a max age of 0.
			trackInfoPending = (pendingItem != null) || showingTrackInfo;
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
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		pendingAutoPlay = false;
		// While the manager is idle, an expandable playlist is loaded: with 0 ms max age when
		// track info is pending, else 86,400,000 ms (24 h). A fixed playlist is built from the
		// resource arrays and shown at once.
		if (!Radio123551_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio123551_track_types, R.array.Radio123551_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload right away while track info is involved, otherwise accept a playlist up to a day old
				loadPlaylist(showingTrackInfo || trackInfoPending ? 0 : 1000 * 60 * 60 * 24);
			} else {
				activePlaylist = new PlaylistBuilder(this).setName("Radio123551/radio_playlist_341671_283381_123551")
						.addTracks(this, R.array.Radio123551_track_files, R.array.Radio123551_track_titles,
								R.array.Radio123551_track_descriptions, R.array.Radio123551_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateList(lv);
			}
		} else {
			// The manager is already busy and its broadcast will deliver the playlist.
			// Expandability is computed only on a fresh start, because a restore brought it back
			// from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(this, 
								R.array.Radio123551_track_types, R.array.Radio123551_track_files);
			}
			if (Radio123551_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Makes the volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The list row is translated with listOffset for the playlist lookup. Menu items still
		// carry the raw row, which onContextItemSelected offsets again.
		int position = adapterInfo.position + listOffset;
		if (activePlaylist != null && activePlaylist.isValidIndex(position)) {
			AudioItem item = activePlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				// The ringtone entry is added only on devices that report a phone radio, matching
				// the check in setAsRingtone.
				if (isPhone()) {
					menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Dialog ids: 0 comes from DialogFactory, 2 shows the fetched track info, and 3 is the
			// progress shown while it is fetched.
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// Track info
			LayoutInflater factory = LayoutInflater.from(this);
			// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok, new StreamLoadingDismissListener(this))
					.setOnCancelListener(new StreamLoadingCancelListener(this))
					.create();
			break;
		case 3:
			// Progress while the track info is being read
			ProgressDialog loading = new ProgressDialog(this);
			dialog = loading;
			loading.setMessage(getString(R.string.getting_track_info));
			loading.setIndeterminate(true);
			loading.setOnCancelListener(new StreamLoadingCancelTaskListener(this));
			break;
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
		// The share intent is built once here, so the provider shares the state that existed when
		// the menu was created.
		if (shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}	
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is applied now. Otherwise refreshItem stays null, so spinner calls are
		// only recorded.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		// A running track info task is cancelled so it does not deliver results to a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playlistPosition = position + listOffset;

		// A negative playlist index, possible if listOffset shifts a row below zero, is ignored.
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean executed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent startStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startStop);
			}
			executed = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			executed = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			executed = true;
			break;
		// The shuffle items leave executed false, so they also fall through to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists; otherwise they fall through
		// as well.
		case R.id.repeat_mode_off:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				executed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				executed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				executed = true;
			}
			break;
		case R.id.goto_current_track:
			// This entry always ends with the no-current-track toast, whatever the playlist state.
			if (activePlaylist != null) {
				AudioService audioService = this.audioService;
			}
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			executed = true;
			break;
		} 
		// Handled items return true. Otherwise ActionBarHelper gets the item, and the superclass
		// only if the helper declines it.
		return executed ? true : ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause lets updateList restore the scroll position when the screen
		// returns.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each of the artist, album, year, shoutcast and description fields shows its heading,
			// line and text only when non-empty, and hides all three otherwise. A missing title
			// shows the no-title string instead.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView theScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (theScrollView != null) {
								// The scroll is posted so it runs after the dialog has laid out
								// its text, when the saved trackInfoScrollY can be reached.
								theScrollView.post(new StreamScrollToPositionRunnable(this, theScrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// The task depends on the item: live streams are read remotely by URI, assets are
				// decoded from an asset descriptor, and anything else is decoded from its URI as a
				// file.
				if (item.getTrackType().isLiveStream()) {
					pendingItem = item;
					StreamInfoResultHandler resultHandler =
							new StreamInfoResultHandler(this, item);
					RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(resultHandler);
					trackInfoTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					pendingItem = item;
					StreamTrackInfoResultHandler resultHandler =
							new StreamTrackInfoResultHandler(this, item);
					if (item.isAsset()) {
						AssetDecodeTask decodeTask =
								new AssetDecodeTask(resultHandler);
						trackInfoTask = decodeTask;
						try {
							String assetUri = item.getUri();
							String audioFolder = activePlaylist != null ? activePlaylist.getFolder() : null;
							// An asset sits under the playlist folder when one is set: folder
							// "audio" and URI "a.mp3" open "audio/a.mp3".
							String assetPath = audioFolder != null && !"".equals(audioFolder) ?
									audioFolder + "/" + assetUri : assetUri;
							AssetFileDescriptor resourceFd = getAssets().openFd(assetPath);
							decodeTask.execute(resourceFd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and StreamPlainTrackInfoRunnable is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new StreamPlainTrackInfoRunnable(this, item));
							}
						}
					} else {
						FileDecodeTask decodeTask =
								new FileDecodeTask(resultHandler);
						trackInfoTask = decodeTask;
						decodeTask.execute(item.getUri());
					}
				}
			} else {
				// Dialog 3 opened without an item posts the error runnable instead of starting a
				// task.
				if (handler != null) {
					handler.post(new StreamTrackInfoErrorRunnable(this));
				}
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

		// Re-reads the manager's saved status on return. EXPANDED expands again, and SAVED reloads
		// with a 24 h max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio123551_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// The list state is applied here, after the superclass resume, and then cleared so it
			// is used only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the info dialog is open. Otherwise the
		// earlier trackInfoScrollY value is not saved.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is bound only once per start, with the START action and player type 3.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startPlay = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this,
					AudioService.class);
			startPlay.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(startPlay, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field. Repeated onStart calls therefore never register
		// twice.
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Radio123551$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123551$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123551$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123551.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123551$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// If audioService was already connected, refresh player UI now
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is not saved while the manager is still saving or expanding, because its
		// own result will be saved.
		if (playlistExpandable && 
				!Radio123551_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}
		if (streamCacheRefreshTask != null) {
			streamCacheRefreshTask.cancel(true);
			streamCacheRefreshTask = null;
		}
		// Both flags are reset so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioBound) {
			unbindService(cacheConnection);
			audioBound = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again after the screen returns, and the
		// spinner is cleared because its menu item may be rebuilt.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
