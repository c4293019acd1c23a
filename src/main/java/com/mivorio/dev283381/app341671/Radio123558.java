/*
 * Runs the radio screen: a list of tracks built from resource arrays, play, pause and stop buttons
 * that send intents to a bound AudioService, and a context menu for ringtones, sharing, track info
 * and caching. onStart binds the playback and cache services and registers four receivers, which
 * read and write this activity's package-private fields and call its static helpers; onStop undoes
 * all of it. When the track arrays are expandable, the playlist comes from a
 * Radio123558_PlaylistManager service that loads, expands and saves a JSON file and reports back
 * by broadcast; otherwise onCreate builds it directly. Repeat and shuffle modes persist in a
 * shared preferences file, while list scroll position, player state and current track go to the
 * activity's own preferences. Dialog contents, spinner flags and status text survive recreation
 * through the instance state bundle.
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

public class Radio123558 extends SherlockListActivity implements View.OnClickListener {
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView artworkView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Holds the last text passed to setTrackTitle, even when the title view is missing. It is
	 * saved as StatusText, and the service receiver compares it with no_track before blanking the
	 * status.
	 */
	String statusText;
	/**
	 * True when the options menu should keep its refresh item. onCreate sets it from whether the
	 * track arrays are expandable, and it survives recreation as NeedRefreshAction.
	 */
	private boolean refreshPending;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists, so that
	 * onCreateOptionsMenu can start the spinner once the item is found; hideRefreshProgress clears
	 * it.
	 */
	private boolean progressPending;
	/**
	 * Holds the result of Playlist.isExpandable for the track arrays. It decides whether onCreate
	 * loads through the playlist manager, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	AudioCache pendingTask;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it is
	 * 0 and positions equal indices.
	 */
	private int playlistOffset;
	/**
	 * -1 means the theme has not been read yet; onCreate then fills it from
	 * ActionBarHelper.getThemeId.
	 */
	int themeColor = -1;
	private SourceType playbackSource = SourceType.STREAM;
	private Toast toast = null;
	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState;
	/**
	 * Holds the refresh item found in onCreateOptionsMenu, or null when the menu is not built or
	 * the item was removed; the refresh progress methods swap its action view.
	 */
	private MenuItem refreshMenuItem;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * The trackInfo fields hold what dialog 2 displays. onPrepareDialog hides every row whose text
	 * is null or empty, and all of them are saved and restored with the instance state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The metadata task started for dialog 3; onDestroy cancels it with interruption and clears
	 * the field.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The item whose info is being fetched. It is set before showDialog(3) because onPrepareDialog
	 * reads it to pick a task, and it is saved as GettingTrackInfo so onCreate can tell that a
	 * fetch was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * onStart binds the playback service only while both serviceBound and bindRequested are false,
	 * which keeps a second bind from starting while one is pending; onStop resets both after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioService audioService;
	/**
	 * Binding flag for the cache service: onStart binds AudioCacheService while it is false, and
	 * onStop unbinds only when it is true.
	 */
	boolean serviceReady;
	private Radio123558$AudioServiceReceiver audioServiceReceiver;
	private Radio123558$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio123558$SetRingtoneReceiver ringtoneReceiver;
	private Radio123558$AudioCacheServiceReceiver cacheReceiver;
	Playlist playlist;
	PlaylistLoaderTask playlistLoaderTask;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean showingTrackInfo;
	private View trackInfoView;
	boolean visibilityFlag = false;
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * When set, the next updateList with both a playlist and a service starts track 0 if the
	 * service is idle or paused on another playlist, and then clears the flag.
	 */
	boolean syncPending;
	private boolean retainingInstance;
	private static boolean enabled = true;
	private ServiceConnection playbackConnection = new Radio123558PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection2(this);
	AudioCacheService cacheService;
	ProgressTimer ticker = new ProgressTimer(new Radio123558ProgressCallback(this));
	/**
	 * updateNowPlaying posts this on the time label one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Radio123558ProgressUpdater(this);

	// Static helpers used by the receivers and callbacks outside this class.
	static String formatPosition(int position) {
		// Formats a seek position for the time label; the service receiver uses it for position
		// broadcasts.
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the listening_to share text for one item: the title, then whichever of artist, album
	 * and year are non-empty, in parentheses and separated by commas, then the URI when the item
	 * asks for it to be shared. For example, title Song, artist A, no album and year 1999 give
	 * Song (A, 1999). With no title the URI alone is used, or an empty name when there is no URI
	 * either.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String name;

		if (item != null) {
			name = item.getTitle();
			if ((name != null) && (name.length() > 0)) {
				boolean hasTitle;
				boolean hasAlbum;
				boolean hasArtist;
				// The local named title holds the item's artist and the one named artist holds its
				// year; album holds the album.
				String title = item.getArtist();
				String album = item.getAlbum();
				String artist = item.getYear();

				if ((title != null) && (title.length() > 0)) {
					hasTitle = true;
				} else {
					hasTitle = false;
				}
				if ((album != null) && (album.length() > 0)) {
					hasAlbum = true;
				} else {
					hasAlbum = false;
				}
				if ((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
				} else {
					hasArtist = false;
				}
				// The parentheses appear only when at least one of the three parts is non-empty,
				// so a bare title gets no empty pair.
				if (hasTitle || hasAlbum || hasArtist) {
					name = name + " (";
					if (hasTitle) {
						name = name + title;
						if (hasAlbum) {
							name = name + ", " + album;
						}
						if (hasArtist) {
							name = name + ", " + artist;
						}
					} else if (hasAlbum) {
						name = name + album;
						if (hasArtist) {
							name = name + ", " + artist;
						}
					} else if (hasArtist) {
						name = name + artist;
					}
					name = name + ")";
				}
				// The URI follows the whole title part after a single space, for example Song (A)
				// then a space and the URI.
				if (item.shouldShareUri()) {
					if (name.length() > 0) {
						name = name + " ";
					}
					name = name + item.getUri();
				}
			} else {
				name = item.getUri();
				if ((name == null) || (name.length() <= 0)) {
					name = "";
				} else {
					name = item.getUri();
				}
			}
		} else {
			name = "";
		}
		// Every path goes through the listening_to format string, with name possibly empty.
		return getString(R.string.listening_to, name);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream and, for TYPE_RINGTONE, that the device has telephony; each
	 * failure shows a long toast. On success it starts SetRingtoneService with the item, the
	 * playlist folder and the type, and the outcome comes back as a broadcast to the ringtone
	 * receiver.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// getRingtoneTypeName throws for anything but the three RingtoneManager
						// types, and onContextItemSelected passes only those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
	 * milliseconds. The outcome arrives at the playlist manager receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.action.LOAD", null,
				this, Radio123558_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123558_playlist.json");
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list: the first call creates the adapter and later calls
	 * swap the playlist into it. The scroll position written by savePreferences is then restored,
	 * and a pending sync may start playback.
	 */
	private void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123558));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop default to 0, so a first run shows the top of the list.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (syncPending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so an idle service always starts track 0, a paused one
				// only when it is on a different playlist, and a playing service is left alone.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared even when no track was started, so one request syncs at most once.
				syncPending = false;
			}
		}
	}

	static void showList(Radio123558 radio, ListView list) {
		radio.updateList(list);
	}

	/**
	 * Applies the mode to the activity playlist and to the service's playlist, which may be a
	 * different object, then stores its name as PLAYLIST_MODE. A null or empty message skips the
	 * toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Follows the same pattern for repeat: the service, the activity playlist, then REPEAT_MODE in
	 * the shared preferences file, which the repeat indicator in onClick reads to pick the next
	 * mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, created lazily with empty text, so each call replaces the message on
	 * screen; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Pause shows and play hides only when playing is true and the service is on this
		// playlist; otherwise play is shown. Both buttons are looked up once and cached.
		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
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

	static boolean isCached(Radio123558 radio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service maps it to.
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a track through the service: marks it current in the activity playlist, hands the
	 * playlist over with autoplay off, and sends the service's play action with TRACK_INDEX. It
	 * reads the item from the list adapter, so updateList must already have set one.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updateNowPlaying look it up again and
			// reload the now playing text.
			trackTitleView = null;
			// Without a bound service the same play intent is used to bind; otherwise the screen
			// is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	// Hands the given playlist to the service, keeping the track the service is currently on.
	static void syncServicePlaylist(Radio123558 radio, Playlist playlist) {
		// Without a service or a playlist nothing happens; a service that has no playlist yet gets
		// the given one directly.
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service's playlist differs from the activity's, the given playlist must
				// match the service's, or the method returns without handing anything over.
				if (!servicePlaylist.isSameAs(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service's index is kept only while it points at the item the service is
					// playing. Otherwise the playing item is looked up in the new playlist, first
					// as an item and then by URI, with -1 meaning not found. For example, service
					// index 4 holding a different item than the one playing, which sits at 2 in
					// the new playlist, gives 2.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
							radio.audioService.getCurrentItem())) {
						AudioItem trackItem = radio.audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = playlist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(trackItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is not valid for the new playlist leaves its current index
					// unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied whenever the service had a playlist, including when
				// it was already the activity's.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refreshPlaylist();
		}
	}

	static void showPlaying(Radio123558 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * Looks up the time label once and caches it; unlike the title view and seek bar, onStop keeps
	 * it.
	 */
	private void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTrackTitle(String text) {
		// statusText is set before the view check, so saved state and the receivers see the text
		// even when the view is not found.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static AudioItem clearPendingTrackItem(Radio123558 radio) {
		// These clear helpers set a field and return the value they stored (null, 0 or false), so
		// they can be used inside expressions.
		radio.pendingTrackItem = null;
		return null;
	}

	static int resetTrackInfoScroll(Radio123558 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		// Both playlist manager branches apply this to the playlist they receive, so a load or
		// expansion leaves the activity playlist with repeat off, whatever REPEAT_MODE holds.
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio123558 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	/**
	 * Starts a rebuild of the playlist from the track resource arrays. A new playlist with the
	 * current mode and repeat off becomes the manager's current playlist, the service gets the
	 * array ids and the flag to save afterwards, and the refresh spinner starts. The result comes
	 * back as PLAYLIST_EXPANDED or as an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio123558_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setName("Radio123558/radio_playlist_341671_283381_123558")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			Radio123558_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio123558_track_files);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio123558_track_titles);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio123558_track_descriptions);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio123558_track_types);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
					"Radio123558_playlist.json");
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder yields null, the old playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Prefers the activity playlist's mode, then the service's, then SEQUENTIAL. For example, with
	 * no playlist loaded yet and a service in SHUFFLE, the result is SHUFFLE.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and the pixel top of the first child, 0 when the list has no
	 * children, for updateList to restore. When there is a playlist, its player state name and
	 * current index are stored too.
	 */
	private void savePreferences() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showStatus(Radio123558 radio, String text) {
		// Static wrappers like this one let the receivers, which are separate classes, reach
		// private instance methods.
		radio.setTrackTitle(text);
	}

	static void showCurrentTime(Radio123558 radio, String time) {
		radio.setCurrentTime(time);
	}

	final boolean isPlayingThisPlaylist() {
		// Every service broadcast is gated on this, which is true only when both the service and
		// the activity playlist exist and name the same playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void restartTicker(Radio123558 radio) {
		// Acts only when both the ticker and the time label exist: it stops the ticker and makes
		// the time label visible.
		if (radio.ticker != null && radio.timeCurrentView != null) {
			radio.ticker.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the share text in order. While the service is active it uses the service's now playing
	 * text, skipped when empty or equal to no_track, plus the current URI if that item shares it.
	 * Otherwise it uses the activity playlist's current item through buildNowPlayingText. If the
	 * text is still empty, it falls back to listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshProgress() {
		// If the menu item is not built yet, the request is kept in progressPending and replayed
		// by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Radio123558 radio) {
		// Looks the seek bar up again when onStop has dropped it, then resets it and the time
		// label to 0:00.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing progressPending here keeps a later menu rebuild from restarting the spinner.
		progressPending = false;
	}

	final void updateNowPlaying() {
		// Refreshes the controls only when the service is on this playlist. While the service is
		// active, the title is reloaded only if the title view was dropped, the time shows the
		// service position or 0:00 for -1, and the progress updater is posted after 1000 ms if
		// playing. An inactive service shows 0:00.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.action.SAVE", null,
				this, Radio123558_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123558_playlist.json");
		// The activity playlist becomes the manager's current one before the save starts, since
		// the intent carries only the file name.
		Radio123558_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void pauseTicker(Radio123558 radio) {
		// Starts the ticker when one exists; the service receiver calls this when playback pauses.
		if (radio.ticker != null) {
			radio.ticker.start();
		}
	}

	static void playFirstTrack(Radio123558 radio) {
		radio.playTrack(0);
	}

	static boolean clearSyncPending(Radio123558 radio) {
		radio.syncPending = false;
		return false;
	}

	static AudioCache clearPendingTask(Radio123558 radio) {
		radio.pendingTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears about the back press before the activity handles it.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons and indicators by view id. Play, pause and stop go to the
	 * service as intents built from its own action names. Previous and next also go to the service
	 * when it is on this playlist; otherwise they only move the activity playlist's cursor and
	 * redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over first so the index sent below refers to it;
					// without a playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int pos;

					if (playlist != null) {
						pos = playlist.getCurrentIndex();
					} else {
						pos = 0;
					}
					serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", pos);
					serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL goes to SHUFFLE, and any other mode goes back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF using the saved
				// REPEAT_MODE rather than the playlist's mode. valueOf throws if the stored string
				// is not a RepeatMode name; setRepeatMode only ever writes mode.name().
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	}

	/**
	 * The item id is the list position and the group id picks the action; adding playlistOffset
	 * turns the position into a playlist index. Handled groups return true, unknown groups go to
	 * super, and an id of -1 skips the switch.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int menuItemId = item.getItemId();
		boolean result;

		if (menuItemId != -1) {
			int i = menuItemId + playlistOffset;

			switch (item.getGroupId()) {
				// Groups 1 to 3 set the ringtone, notification or alarm sound, each only while its
				// enabled flag is true.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(i, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						String text;
						Intent intent = null;

						// Shares the text of the chosen item rather than the playing one; the
						// intent is started only if it was built.
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(i);

							if (audioItem != null) {
								text = buildNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(i);

						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// pendingTrackItem must be set before showDialog(3), because
							// onPrepareDialog reads it to start the info task.
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(i);

						// Groups 11 and 12 download cacheable, non-live items with autoplay on and
						// off respectively. Without a bound cache service, the DOWNLOAD intent
						// carries the same autoplay choice.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(i);

						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent path here.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(i);

						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen index.
					playTrack(i);
					break;
				case 15:
					playTrack(i);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause and stop reach the service only when the chosen index is the
						// current track of the playlist the service is playing.
						boolean needToUpdateList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

						if (needToUpdateList) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean needToUpdateList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

						if (needToUpdateList) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean needToUpdateList;

						// Group 18 resets an item's cached progress to 0, releasing the player
						// first when the item is the service's current track. The list is redrawn
						// whenever something changed; a non-current item with no cache service
						// does nothing.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(i), 0);
							}
							needToUpdateList = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(i), 0);
							needToUpdateList = true;
						} else {
							needToUpdateList = false;
						}
						if (needToUpdateList) {
							BaseAdapter adapter = ((BaseAdapter) getListAdapter());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Group 19 deletes the cached copy, by direct call when the cache service is
					// bound and by a DELETE intent otherwise.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(i);

						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the screen and picks the playlist source. The radio controls are inflated into the
	 * stub, the buttons wired, the theme applied and any saved dialog and refresh state restored.
	 * If the manager is idle, an expandable playlist is loaded from its JSON file and any other
	 * playlist is built straight from the resource arrays. If the manager is already working, its
	 * result will arrive by broadcast, and only the spinner is restored here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showingDialog = false;

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView != null) {
				TextView textView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure is ignored, and the layout's own text color stays.
					try {
						int textColor = ColorParser.parse("#bebebe");
						textView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useLogo = false;
			ActionBarHelper.setHomeButton(actionBar, useLogo, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog counts as showing when an info fetch was pending or the info dialog was
			// open.
			if (pendingTrackItem != null) {
				showingDialog = true;
			} else {
				showingDialog = showingTrackInfo;
			}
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		syncPending = false;
		if (!Radio123558_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123558_track_types, R.array.Radio123558_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it drops to 0 when a track info
				// dialog is being restored.
				long maxAge = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || showingDialog) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// Non-expandable arrays become a playlist here, without the manager, and are shown
				// at once.
				playlist = new PlaylistBuilder(this)
						.setName("Radio123558/radio_playlist_341671_283381_123558")
						.addTracks(this, R.array.Radio123558_track_files, R.array.Radio123558_track_titles,
								R.array.Radio123558_track_descriptions, R.array.Radio123558_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateList(list);
			}
		} else {
			// With a saved bundle, the restored expandable and refresh flags are kept; without
			// one, they are computed again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123558_track_types, R.array.Radio123558_track_files);
				refreshPending = playlistExpandable;
			}
			if (Radio123558_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds entries only for a valid index: track info when the item exists, plus ringtone
		// (which also needs telephony), notification, alarm and share, each by its flag. Each
		// entry's id is the list position, which onContextItemSelected turns back into an index.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + this.playlistOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				AudioItem audioItem = playlist.getItem(pos);

				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, whose inflated
		// view is kept for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
		// progress dialog whose cancel goes to PendingCancelListener.
		switch (id) {
			case 0:
				return DialogFactory.create(this);
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio123558TrackInfoOkListener(this))
						.setOnCancelListener(new Radio123558TrackInfoCancelListener(this)).create();
			case 3:
				ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new PendingCancelListener(this));
				return progressDlg;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the radio menu, then the default one. When shown, the share provider gets an
		// intent built now, so it reflects the state at menu creation. The refresh item is kept
		// only when refreshPending is set, and a spinner requested earlier is started on it.
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the info task, forgets the pending item and the service reference, and detaches
		// the drawables from the artwork view before dropping it.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Tapping a row plays that track; negative indices are skipped.
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Repeat items act only when there is a playlist, and shuffle items always apply, without
		// a toast. goto_current_track always shows the no_current_track toast. Anything not marked
		// handled here goes to ActionBarHelper, then to super.
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(serviceIntent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so updateList can restore it when
				// the expanded playlist arrives.
				savePreferences();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
		}
		return result ||
				(ActionBarHelper.handleMenuItem(this, item)) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving preferences on every pause keeps the scroll position and current track for
		// updateList on the next start.
		savePreferences();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Fills dialog 2 from the trackInfo fields and, for dialog 3, starts the metadata task for
		// pendingTrackItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each optional row (artist, album, year, shoutcast and description) shows its
			// heading, divider and text together when its value is non-empty and hides all three
			// otherwise. The title falls back to track_has_no_title.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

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
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The runnable runs later on the UI thread, after this pass has
								// set the description text.
								sv.post(new ScrollToEndRunnable2(this, sv));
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
			}
		} else if (id == 3) {
			// The running task is stored in trackInfoTask so onDestroy can cancel it. Live streams
			// use RemoteTrackInfoTask on the URI, assets are opened under the playlist folder, and other
			// items are read from their URI.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getTrackType().isLiveStream()) {
					pendingTrackItem = trackItem;
					RingtoneCallback streamCallback = new RingtoneCallback(this, trackItem);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(streamCallback);
					trackInfoTask = task;
					task.execute(new String[]{trackItem.getUri()});
				} else {
					pendingTrackItem = trackItem;
					Radio123558TrackInfoCallback callback = new Radio123558TrackInfoCallback(this, trackItem);

					if (trackItem.isAsset()) {
						AssetDecodeTask task = new AssetDecodeTask(callback);
						trackInfoTask = task;
						String trackUri;
						try {
							String location = trackItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// An empty or missing folder opens the URI as it is; otherwise folder
							// music and URI a.mp3 open music/a.mp3 from the assets.
							if (folderName != null && !"".equals(folderName)) {
								trackUri = folderName + "/" + location;
							} else {
								trackUri = location;
							}
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(trackUri)});
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and the error is reported by a posted runnable rather than from
							// inside dialog preparation.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new IoErrorRunnable(this, trackItem));
							}
						}
					} else {
						FileDecodeTask task = new FileDecodeTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{trackItem.getUri()});
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, a posted runnable reports that there is no track.
					handler.post(new NoTrackRunnable(this));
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

		// Only expandable playlists are refreshed on restart: an EXPANDED status starts a new
		// expansion, SAVED starts a load with a one-day max age, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio123558_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume applies it to the list.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once in onResume and then cleared.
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
		// The keys written here are the ones onCreate and onRestoreInstanceState read back. The
		// info dialog's scroll offset is stored only while that dialog shows and its view exists,
		// and the list state is also kept in the field.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Connects the activity while it is visible. It binds the playback service with a START
		// intent, binds the cache service, and registers the four receivers, each only when not
		// already done, so repeated starts do not double up. onStop reverses each step, and
		// updateNowPlaying runs last.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		if ((!serviceBound) && (!bindRequested)) {
			bindRequested = true;

			Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123558$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123558$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");

			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through the field instead of a constructor.
			cacheReceiver = new Radio123558$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev283381.app341671.Radio123558.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123558$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless a save is already running, cancels the loader task,
		// unbinds both services and unregisters every receiver. It resets each flag and field so
		// that onStart can redo them.
		super.onStop();

		if (playlistExpandable) {
			if (!Radio123558_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (playlistLoaderTask != null) {
			playlistLoaderTask.cancel(true);
			playlistLoaderTask = null;
		}
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceReady) {
			unbindService(cacheConnection);
			serviceReady = false;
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached title view and seek bar makes the next updateNowPlaying reload the
		// title and resetSeekBar look the bar up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	private boolean hasTelephony() {
		// Consulted before offering or setting a ringtone; PHONE_TYPE_NONE means the device has no
		// telephony.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony.
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
}
