/*
 * Shows a radio playlist with play, pause and stop controls, driving playback through a bound
 * AudioService and downloads through AudioCacheService. The playlist is either built directly from
 * resource arrays or loaded, expanded and saved by the Radio123566_PlaylistManager service, whose
 * broadcasts come back to PlaylistManagerReceiver; playback broadcasts go to AudioServiceReceiver,
 * and both call the package-level methods here to update the shared playlist, audioService and
 * view fields. Bindings and receivers are set up in onStart and released in onStop, so broadcasts
 * reach this activity only while it is started. Track details are fetched by background tasks
 * behind dialogs 2 and 3.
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

public class Radio123566 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean sEnableLogging = true;
	private static ThemeHelper sStyleHelper = new ThemeHelper();
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	CacheSyncTaskVariant pendingTask;
	private Radio123566$AudioServiceReceiver audioServiceReceiver;
	private Radio123566$SetRingtoneReceiver setRingtoneReceiver;
	private Radio123566$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio123566$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper,
	 * and onStart and the share text fallbacks reuse it.
	 */
	int themeId = -1;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Timer running BlinkRunnable6 against this activity; startTimeBlink starts it when playback
	 * pauses and stopTimeBlink stops it.
	 */
	ProgressTimer controlsHelper = new ProgressTimer(new BlinkRunnable6(this));
	/**
	 * Last text given to setTrackTitle, kept even when the title view is absent so it survives in
	 * the saved state and the receivers can compare it with the no-track string.
	 */
	String statusText;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh spinner requested before the menu item existed; onCreateOptionsMenu
	 * shows it once the item is created, and the flag is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from playlistExpandable
	 * and it is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable on the track arrays; when true the playlist comes through
	 * the manager service, and onRestart and onStop also talk to the manager.
	 */
	private boolean playlistExpandable;

	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
	 * so later resumes keep the current scroll.
	 */
	private Parcelable listState;
	private ImageView frostingView;

	/**
	 * These flags gate entries in the list's context menu and their handlers in
	 * onContextItemSelected; hasShareAction chooses between a share provider and removing the
	 * share menu item.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	private boolean hasShareAction = false;
	/**
	 * Checked in onStart before binding the cache service and cleared in onStop after unbinding.
	 */
	boolean cacheServiceBound = false;

	/**
	 * Checked in onStart and playTrack before binding and in onStop before unbinding the audio
	 * service.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a bind request for the audio service has been made, so onStart does not issue a
	 * second one; onStop clears it together with serviceBound.
	 */
	private boolean serviceBinding = false;

	AudioCacheService audioCacheService;

	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context-menu
	 * handlers; for example offset 2 and row 3 give track 5.
	 */
	int listOffset;
	Playlist playlist;
	/**
	 * When set, refreshList starts track 0 as soon as both the playlist and the service exist,
	 * then clears it; onCreate resets it to false.
	 */
	boolean pendingListSync;
	/**
	 * Saved and restored with the trackInfo fields below; when true, onPrepareDialog fills dialog
	 * 2 from them and onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose details dialog 3 is fetching; saved as GettingTrackInfo, and a non-null value on
	 * restore also forces the max-age-0 load.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Background lookup of track details, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Created with the activity, so it posts to the thread that constructed it; onPrepareDialog
	 * uses it to defer follow-up runnables until it has returned.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	/**
	 * Builds "Title (Artist, Album, Year)", leaving out empty parts, then appends the URI when the
	 * item asks for it to be shared; the result is always wrapped in the listening_to string. For
	 * title "Song", no artist, album "Live" and year "1999" the inner text is "Song (Live, 1999)";
	 * with no title the inner text is the URI alone, or empty when that is empty too, and a null
	 * item gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
					if (haveArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (haveAlbum) {
							nowPlayingText = nowPlayingText
									+ ", " + album;
						}
						if (haveYear) {
							nowPlayingText = nowPlayingText
									+ ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (haveYear) {
							nowPlayingText = nowPlayingText
									+ ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText = nowPlayingText + year;
					}
					nowPlayingText += ")";
				}
				// The URI is appended only in the titled branch; an untitled item already shows
				// its URI as the whole text.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	ImageButton playButton;
	SeekBar seekBar;
	private ServiceConnection audioConnection = new PlaylistServiceConnection2(this);
	AudioService audioService;

	private ServiceConnection secondaryConnection = new CacheServiceConnection9(this);

	private View trackInfoView;
	@SuppressWarnings("unused")
	private SourceType playerType = SourceType.STREAM;

	private Toast toast = null;
	TextView currentTimeView;

	private TextView trackTitleView;
	boolean suppressNextUpdate;

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid and names an item, that the item is not a live stream and, for the ringtone type,
	 * that isNotGsmPhone holds; the first failed check shows a toast and stops. Otherwise
	 * SetRingtoneService is started with the item, the playlist folder and the type, and the
	 * activity listens for its RINGTONE_SET and ERROR actions through SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		// Check that external storage is readable and writable.
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		} else {
			if (playlist != null) {
				final AudioItem audioItem = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(type)),
								Toast.LENGTH_LONG).show();

					} else if (!isNotGsmPhone()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);
						setRingtoneIntent.putExtra(
								"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra(
								"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra(
								"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist with maxAgeMillis as the age
	 * extra; callers pass 86400000 ms (24 hours) or 0. PlaylistManagerReceiver handles the LOADED
	 * and NOT_LOADED broadcasts, the latter by calling expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent(
				"com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.action.LOAD",
				null,
				this,
				Radio123566_PlaylistManager.class);
		i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123566_playlist.json");
		i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
	 * the playlist into the existing one, then restores the scroll position savePlaybackState
	 * stored under listIndex and listTop (both 0 when never saved). Does nothing when list is
	 * null.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio123566);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int firstVisible = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisible, top);
			}
			// The pending start is cleared only once both playlist and service exist, so a call
			// made before the service connects leaves it for a later call.
			if (pendingListSync) {
				if (playlist != null && audioService != null) {
					boolean isMyPlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					// Parsed as isIdle() || (isActive() && !isMyPlaylist): an idle service always
					// gets track 0, an active one only when it holds a different playlist.
					if (audioService.isIdle() || audioService.isActive()
							&& !isMyPlaylist) {
						playTrack(0);
					}
					pendingListSync = false;
				}
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to whichever playlist the service holds,
	 * stores its name under PLAYLIST_MODE in the shared AudioActivity preferences and shows the
	 * toast when its text is non-empty. getPlaylistMode reads the mode back from the playlists,
	 * not from the preference.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
		}
		Playlist serviceList = audioService != null ? audioService
				.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(newMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev283381.app341671." + "AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", newMode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for repeat: service, local playlist, then REPEAT_MODE in the
	 * preferences. onClick's repeat toggle reads that preference, not the playlist, to pick the
	 * next mode, so the stored value must stay a RepeatMode name.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev283381.app341671." + "AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Reuses one Toast, so repeated calls change the text of the same toast instead of creating a
	 * new one each time.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when updatePlaying is true and the service
	 * holds this playlist. The buttons are looked up lazily and skipped while findViewById finds
	 * none.
	 */
	void updatePlayPauseButtons(boolean updatePlaying) {
		boolean isPlaying = updatePlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache holds a file for the given URI.
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects position in the playlist, hands the whole playlist to the service and starts the
	 * service's play action with TRACK_INDEX. Beyond the selection nothing happens while the
	 * service is not connected or the adapter returns no item; the adapter must already be set,
	 * since getListAdapter() is dereferenced.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
						position);
				startService(i);
				// Dropping the cached title view makes the next updateNowPlaying write the new
				// track's title, because it only sets the title when this field is null.
				trackTitleView = null;
				// Binds with the same intent when not yet bound; serviceBinding keeps onStart from
				// issuing a second request.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the track it is playing selected.
	void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist old = audioService.getPlaylist();
			if (old != null) {
				// prepareComparison is called before isSameAs, which compares against the
				// activity's current playlist field rather than newList.
				Playlist.prepareComparison();
				// If the service already holds the activity's list, newList keeps its own
				// selection; otherwise newList must be the same playlist as the service's or it is
				// not handed over at all.
				if (!old.isSameAs(playlist)) {
					if (!old.isSamePlaylist(newList)) {
						return;
					}
					// The old index is kept only while it still points at the service's current
					// item; otherwise that item is searched in newList, first as an item and then
					// by URI, giving -1 when nothing matches or nothing is playing. An index that
					// is invalid in newList leaves its selection unchanged.
					int oldRawPosition = old.getCurrentIndex();
					if (oldRawPosition == -1 ||
							!AudioItem.isSame(
							old.getItem(oldRawPosition),
							audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							oldRawPosition = newList.indexOf(nowPlaying);
							if (oldRawPosition == -1) {
								oldRawPosition = newList.indexOfUri(nowPlaying.getUri());
							}
						} else {
							oldRawPosition = -1;
						}
					}
					if (newList.isValidIndex(oldRawPosition)) {
						newList.setCurrentIndex(oldRawPosition);
					}
				}
				// newList takes the service's playback state whenever the service had a playlist;
				// with none, newList is handed over untouched.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refreshPlaylist();
		}
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws for any other value; only
	 * the error toasts in setAsRingtone call it.
	 */
	private String getRingtoneTypeLabel(int type) {
		String label = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Stores the text in statusText even when the title view cannot be found, so the value still
	 * reaches the saved state.
	 */
	void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Builds an empty named playlist, makes it the manager's current playlist and sends the
	 * manager the four track resource arrays, the JSON file name and a save-after-expanding flag;
	 * PlaylistManagerReceiver reads the result back on PLAYLIST_EXPANDED. The refresh spinner
	 * stays until that broadcast or an ERROR_EXPANDING status hides it. If the builder returns
	 * null, a toast is shown and the existing playlist is redrawn instead.
	 */
	final void expandPlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio123566_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
					.setName("Radio123566/radio_playlist_341671_283381_123566")
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
		if (newList != null) {
			Radio123566_PlaylistManager.setCurrentPlaylist(newList);
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123566_track_files);
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123566_track_titles);
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123566_track_descriptions);
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123566_track_types);
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123566_playlist.json");
			i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshIndicator();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView list = getListView();
			refreshList(list);
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the list's first visible row and that row's pixel offset from the top (0 with no
	 * rows) for refreshList, plus the playlist's player state and current index when a playlist
	 * exists.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist
							.getPlayerState()
							.name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when the service holds a playlist that isSamePlaylist matches with the activity's;
	 * the controls and receivers use it to decide whether to command the service or act locally.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the time view has been looked up, so the timer keeps running until then;
	 * after stopping it, the time view is made visible.
	 */
	void stopTimeBlink() {
		if (controlsHelper != null && currentTimeView != null) {
			controlsHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when no TelephonyManager is available or the phone type is anything but
	 * PHONE_TYPE_NONE; for example a GSM or CDMA device gives true, a device reporting no phone
	 * gives false.
	 */
	private boolean isNotGsmPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text priority: the service's now-playing text in listening_to, unless empty or equal
	 * to the no-track string, plus the item's URI when it should be shared; otherwise the selected
	 * playlist item through buildNowPlayingText; and when still empty, listening_to with the
	 * action bar title. A service track whose text is the no-track string and has no shareable URI
	 * therefore falls through to the title.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return i;
	}

	/**
	 * When the refresh menu item does not exist yet, the request is remembered in
	 * refreshInProgress and replayed by onCreateOptionsMenu; once shown, the flag is cleared.
	 */
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Looks the seek bar up lazily because onStop drops the reference; the time text is reset even
	 * without one.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also clears a pending spinner request, so onCreateOptionsMenu will not show it later.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}


	/**
	 * Only acts while the service holds this playlist. The title is written only when the cached
	 * title view is null, as after playTrack or onStop; a position of -1 shows 0:00. While
	 * playing, positionUpdater is posted to run one second later, and the buttons follow the
	 * service's playing state.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(
							currentPosition));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Runnable posted by updateNowPlaying one second after an update made while playing.
	 */
	Runnable positionUpdater = new Radio123566ProgressUpdater(this);

	/**
	 * The save intent carries only the file name; the playlist to save is handed over by making it
	 * the manager's current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.action.SAVE",
				null,
				this,
				Radio123566_PlaylistManager.class);
		i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123566_playlist.json");
		Radio123566_PlaylistManager
			.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Called on pause broadcasts and after a reload that finds the service paused; stopTimeBlink
	 * ends it.
	 */
	void startTimeBlink() {
		if (controlsHelper != null) {
			controlsHelper.start();
		}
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
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play always pushes the activity's playlist into the service first, then starts
				// at its current index (0 without a playlist), so pressing play switches the
				// service to this list.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int currentTrack = playlist != null ? playlist
							.getCurrentIndex() : 0;
					i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", currentTrack);
					i.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// Previous and next drive the service only when it holds this playlist; otherwise
				// they only move this playlist's selection and redraw the rows, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter
							.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter
							.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode newMode;
				String toastText;
				// Toggles between SEQUENTIAL and SHUFFLE based on the mode getPlaylistMode
				// reports.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					newMode = PlaylistMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					newMode = PlaylistMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				setPlaylistMode(newMode, toastText);
			} else if (id == R.id.indicator_repeat_box) {
				// The next repeat mode comes from the stored REPEAT_MODE name (OFF when unset),
				// cycling OFF to ONE_TRACK to ALL_TRACKS and back; valueOf throws if the stored
				// name is not a RepeatMode.
				switch (RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev283381.app341671." + "AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu item ids are list positions set in onCreateContextMenu, and listOffset turns them into
	 * playlist indexes; the group id picks the action. Groups 1 to 4 and 6 match the entries
	 * onCreateContextMenu adds; an unknown group is passed to the superclass and its answer
	 * returned at once, and an item id of -1 also goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackIndex = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (canSetRingtone) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotificationSound) {
					setAsRingtone(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarmSound) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (canShare) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlayingText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The item is stored for onPrepareDialog, which starts the lookup when
						// dialog 3 is shown.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Groups 11 and 12 download only cacheable, non-live items and differ only
						// in the last download argument and the AUTOPLAY extra; without a bound
						// cache service the request goes out as an intent instead.
						if (audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, true);
							} else {
								Intent i = new Intent(
										"com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY",
										true);
								startService(i);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioItem.isCacheable()
								&& !audioItem.getTrackType()
										.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUri(), false, false);
							} else {
								Intent i = new Intent(
										"com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY",
										false);
								startService(i);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService
									.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				{
					if (audioService != null && playlist != null) {
						// Counts as the current track only when the service holds this playlist
						// and trackIndex is its current index; otherwise this group does nothing.
						boolean isCurrentTrack = playlist
								.isSamePlaylist(audioService.getPlaylist()) ?
								playlist
								.isCurrentIndex(trackIndex) : false;
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent restart = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(restart);
						}
					}
				}
				break;
			case 17:
				{
					if (audioService != null && playlist != null) {
						// Same current-track test as group 16, sending the stop action instead of
						// pause.
						boolean isCurrentTrack = playlist
								.isSamePlaylist(audioService.getPlaylist()) ?
								playlist
								.isCurrentIndex(trackIndex) : false;
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stop);
						}
					}
				}
				break;
			case 18:
				{
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist
								.isSamePlaylist(audioService.getPlaylist()) ?
								playlist
								.isCurrentIndex(trackIndex) : false;
						boolean changed;
						// For the current track the player is released before the cache progress
						// is reset to 0; for any other track only the progress is reset, and only
						// when the cache service is bound. Rows are redrawn only if one of these
						// ran.
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(trackIndex), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(trackIndex), 0);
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
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deletes the cached copy directly when bound, otherwise through a
							// DELETE intent to the cache service.
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent i = new Intent(
									"com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
									audioItem.getUri());
							startService(i);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The control bar is a ViewStub filled with radio_controls; NO_ID leaves the inflated
		// root's own id unchanged.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				// Something went wrong inflating the layout.
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) stubView
						.findViewById(R.id.track_title);
				if (title != null) {
					// An unparsable color string leaves the title's default color.
					try {
						int titleColor = ColorParser.parse("#bebebe");
						title.setTextColor(titleColor);
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeButton(bar, false, sStyleHelper
					.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		ListView lv = getListView();
		// Registering the list makes long presses on its rows call onCreateContextMenu with
		// AdapterContextMenuInfo.
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean needTrackInfo = false;
		// Restores the dialog fields, title and refresh flags written by onSaveInstanceState; a
		// pending track-info item means a lookup was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(
					"GettingTrackInfo");
			needTrackInfo = pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString(
					"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
					"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString(
					"TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString(
					"TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
					"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingListSync = false;
		// When the manager is idle the playlist is started fresh: an expandable playlist is loaded
		// through the manager with a max age of 0 while track info is shown or pending and
		// 86400000 ms (24 hours) otherwise, and any other playlist is built here straight from the
		// four resource arrays.
		if (!Radio123566_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Radio123566_track_types,
							R.array.Radio123566_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || needTrackInfo ? 0 : 86400000);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio123566/radio_playlist_341671_283381_123566")
						.addTracks(this,
								R.array.Radio123566_track_files,
								R.array.Radio123566_track_titles,
								R.array.Radio123566_track_descriptions,
								R.array.Radio123566_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// While the manager is loading or expanding, no request is sent and the playlist is
			// left to PlaylistManagerReceiver; expandability is recomputed only on a fresh start
			// because saved state already carries it, and the spinner is shown again if an
			// expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Radio123566_track_types,
								R.array.Radio123566_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio123566_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's group id selects the action in onContextItemSelected and its item id is the row
	 * position, to which listOffset is added there. The track-info entry needs a non-null item,
	 * the ringtone entry also needs isNotGsmPhone, and nothing is added for an invalid index. The
	 * cast relies on the menu coming from the list registered in onCreate.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && isNotGsmPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows the fetched track details in trackInfoView, which is kept for onPrepareDialog
	 * and onSaveInstanceState; dialog 3 is an indeterminate progress dialog whose cancel listener
	 * gets this activity. Unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickFlagListener(this))
					.setOnCancelListener(
							new CancelFlagListener(this))
					.create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			result = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener2(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects playback at the time
		// the menu is created.
		if (hasShareAction) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider sap = (ShareActionProvider) mi
						.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshIndicator();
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
		AudioService audio = audioService;
		// A running track-info lookup is cancelled and references to it, the pending item, the
		// service and the frosting view's drawables are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative playlist indexes, which a negative listOffset would produce, are ignored.
		int biggerPosition = listOffset + position;
		if (biggerPosition >= 0) {
			playTrack(biggerPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		boolean localHandled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			{
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			}
			localHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding so refreshList can restore it when the
			// expanded list arrives.
			savePlaybackState();
			expandPlaylist();
			localHandled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			localHandled = true;
			break;
		// Shuffle entries leave localHandled false, so the item is still passed to ActionBarHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat entries count as handled here only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				localHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				localHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				localHandled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audio = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			localHandled = true;
			break;
		default:
			break;
		}
		if (localHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves scroll position and playback state on every pause, so refreshList can restore the
		// scroll later.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Each optional section shows its heading, line view and text only when the stored
			// text is non-empty and hides all three otherwise; a missing title shows
			// track_has_no_title.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (title != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							title.setText(trackInfoTitle);
						} else {
							title.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)
									trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Runs later on the scroll view's message queue, after this method
								// has returned.
								scroller.post(new Radio123566ScrollRunnable(
										this, scroller));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case 3:
			{
				// Picks the lookup by item kind: live streams use RemoteTrackInfoTask on the URI,
				// assets AssetDecodeTask on a file descriptor, anything else FileDecodeTask on the
				// URI; the task is kept in trackInfoTask so onDestroy can cancel it.
				if (pendingTrackItem != null) {
					final AudioItem item = pendingTrackItem;
					if (item.getTrackType().isLiveStream()) {
						pendingTrackItem = item;
						RadioInfoCallback callback = new RadioInfoCallback(this, item);
						RemoteTrackInfoTask infoTask = new RemoteTrackInfoTask(callback);
						trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					} else {
						pendingTrackItem = item;
						final StationInfoCallback callback = new StationInfoCallback(this, item);
						if (item.isAsset()) {
							AssetDecodeTask infoTask = new AssetDecodeTask(callback);
							trackInfoTask = infoTask;
							try {
								String path = item.getUri();
								// Asset paths are relative to the playlist folder when one is set;
								// for example folder "audio" and URI "a.mp3" open "audio/a.mp3".
								String audioFolder = playlist != null ? playlist
										.getFolder() : null;
								if (audioFolder != null && !"".equals(audioFolder)) {
									path = audioFolder + "/" + path;
								}
								AssetFileDescriptor afd = getAssets().openFd(path);
								infoTask.execute(afd);
							} catch (IOException ex) {
								ex.printStackTrace();
								// If the asset cannot be opened, the lookup state is cleared and
								// ShowInfoRunnable3 is posted with the item to run after this
								// method returns.
								trackInfoTask = null;
								pendingTrackItem = null;
								if (uiHandler != null) {
									uiHandler.post(new ShowInfoRunnable3(this, item));
								}
							}
						} else {
							FileDecodeTask infoTask = new FileDecodeTask(callback);
							trackInfoTask = infoTask;
							infoTask.execute(item.getUri());
						}
					}
				} else {
					// With no item to look up, TrackInfoErrorRunnable4 is posted instead.
					if (uiHandler != null) {
						uiHandler.post(new TrackInfoErrorRunnable4(this));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an EXPANDED manager status re-runs
		// the expansion and a SAVED status reloads the file with a 24-hour maximum age; other
		// statuses change nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus s = Radio123566_PlaylistManager.readStatus(this);
			if (s == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (s == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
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
		// Applies the list state from onRestoreInstanceState once; clearing it keeps later resumes
		// from jumping back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate and onRestoreInstanceState read back; the dialog's
		// scroll offset is captured only while showingTrackInfo is set.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Requests the audio service binding only when none is bound or pending; serviceBinding is
		// cleared in onStop, and the START intent carries PLAYER_TYPE 3.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent(
					"com.mivorio.dev283381.app341671.audio.action.START",
					null,
					this,
					AudioService.class);
			i.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls all four, so a start after a stop registers them afresh.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123566$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio123566$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Unlike the others this receiver is built without an argument and gets the activity
			// through its field.
			cacheReceiver = new Radio123566$AudioCacheServiceReceiver();
			cacheReceiver.radio = this;
			registerReceiver(cacheReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123566.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123566$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Has no effect while audioService is still null.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Radio123566_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinding and unregistering here pair with the binding and registration in onStart.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(secondaryConnection);
			cacheServiceBound = false;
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
		// Dropping the cached views forces fresh lookups, and the null title view makes the next
		// updateNowPlaying rewrite the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshIndicator();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audio = audioService;
	}
}
