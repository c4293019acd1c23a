/*
 * Shows a radio playlist as a list activity with play, pause and stop controls, drives playback
 * through a bound AudioService and handles downloads through a bound AudioCacheService. The
 * playlist is built at once from resource arrays, or, when Playlist.isExpandable says so, loaded
 * or expanded by the Radio123569_PlaylistManager service, whose broadcasts PlaylistManagerReceiver
 * turns into a new playlist field that is then handed to the audio service. onStart binds both
 * services and registers four broadcast receivers, and onStop undoes each, so every receiver and
 * binding lives only between those two calls. Playback events arrive as broadcasts that
 * AudioServiceReceiver maps onto the title, seek bar, time label and buttons. Track details are
 * fetched by a task started when the progress dialog is prepared; the trackInfo fields are shown
 * in a second dialog and kept in the saved instance state.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity that also handles clicks for any view whose listener is this activity; onCreate
 * registers the play, pause and stop buttons, and onClick also dispatches the previous, next,
 * shuffle and repeat ids.
 */
public class Radio123569 extends SherlockListActivity implements View.OnClickListener {
	private static boolean useDefaultRingtone = true;
	/**
	 * File name sent to the playlist manager with every load, save and expand request, so all
	 * three refer to the same stored playlist.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Radio123569_playlist.json";
	/**
	 * Preferences file holding the PLAYLIST_MODE and REPEAT_MODE names; the list scroll position
	 * and player state go to getPreferences instead.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev283381.app341671.AudioActivity";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, sent as the maximum age of a saved playlist when
	 * loading.
	 */
	private static final long MILLISECS_PER_DAY = 86400000L;
	/**
	 * Ids for showDialog; onCreateDialog also handles id 0 through DialogFactory, so these two
	 * must stay apart from 0 and from each other.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Inflated in onCreateDialog, filled in onPrepareDialog and read in onSaveInstanceState for
	 * the description's scroll offset; null until the info dialog is first built.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's description; written to the bundle only while the dialog
	 * is showing, and read back as 0 when absent.
	 */
	int trackInfoScrollY;
	/**
	 * Track details for the info dialog; each is saved and restored with the instance state, and a
	 * null or empty value hides its row, except the title, which then shows the track_has_no_title
	 * text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; saved under GettingTrackInfo and restored in onCreate,
	 * and cleared in onDestroy and when an asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Task started in onPrepareDialog to read the details of pendingTrackItem; cancelled in
	 * onDestroy.
	 */
	TrackInfoTask trackLoadTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	CacheSyncTaskAlt2 trackInfoFetchTask;
	/**
	 * Each receiver is non-null exactly while registered: onStart registers one only when the
	 * field is null, and onStop unregisters it and nulls the field, so each start after a stop
	 * registers a fresh one.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * -1 means the theme id has not been looked up; onCreate looks it up once and later calls
	 * reuse it.
	 */
	int themeId = -1;
	/**
	 * Cleared in onStop after unbinding; while false, onStart binds the cache service again.
	 */
	boolean cacheServiceBound;
	/**
	 * Set before bindService so onStart does not issue a second bind while one is pending; cleared
	 * in onStop together with serviceConnected.
	 */
	private boolean bindingService = false;
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * When true, the next updateList may restart the service at track 0 and then clears it;
	 * onCreate resets it to false.
	 */
	boolean needsServiceSync;
	/**
	 * Restored from ShowingTrackInfo; onPrepareDialog fills the info dialog only while it is true.
	 */
	boolean showingTrackInfo;
    AudioService audioService;
	AudioCacheService audioCacheService;
    /**
     * Whether the playlist comes from the playlist manager rather than straight from resource
     * arrays; decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Set when a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once it finds the item. Saved as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item while it is in the menu, or null, in which case spinner requests are only
     * recorded in refreshInProgress.
     */
    private MenuItem refreshMenuItem;
    /**
     * List scroll state from onRestoreInstanceState, applied in onResume and then dropped so it
     * applies only once.
     */
    private Parcelable listState;
    /**
     * Cached views; whenever one is null it is looked up again with findViewById on its next use.
     */
    private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	String statusText;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Single Toast reused by showToast.
	 */
	private Toast toast = null;
	/**
	 * Set by onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * True while bound to AudioService; onStop unbinds only when it is set and then clears it
	 * together with bindingService.
	 */
	boolean serviceConnected = false;
	/**
	 * Context menu switches: each must be true for its entry to be added and is checked again when
	 * the entry is chosen. shareProviderEnabled decides whether the options menu keeps its share
	 * item with a ShareActionProvider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean bindingCacheService = false;
	boolean autoPlay;
	/**
	 * Added to adapter positions to get playlist indexes in list clicks and context menus.
	 */
	private int listOffset;

	/**
	 * Builds the screen in this order: inflate the controls, wire the buttons, theme the action
	 * bar, register the list for context menus, restore saved fields, then obtain a playlist
	 * either straight from resources or through the playlist manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        boolean showTrackInfo = false;

		// The controls come from a ViewStub; NO_ID lets the inflated root keep its own id, and a
		// failed inflate hides the stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);

			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// The title text gets a fixed colour; a parse failure leaves the layout's colour
				// in place.
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					int color = 0;
					try {
						color = ColorParser.parse("#bebebe");
						textView.setTextColor(color);
					}
					catch(IllegalArgumentException ex) {
						// keep the default text color
					}
				}
			}
		}

		// Buttons are looked up only when not cached and may be absent from the layout, so each
		// listener is set behind a null check.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			// The resource id found by name through styleHelper goes to setHomeButton as its last
			// argument.
			int hidePrevNext = styleHelper.getResourceId(this, "button_grid");
			ActionBarHelper.setHomeButton(bar, false, hidePrevNext);
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView list = getListView();
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(list);

		View frostedLayer = findViewById(R.id.background_frosting);
		if (frostedLayer != null) {
			int frostingColor = 0x7F333333;
			frostedLayer.setBackgroundColor(frostingColor);
		}

    	if (savedInstanceState != null) {
    		// restoringState starts as the saved dialog flag and also becomes true when an info
    		// fetch was pending; it later only chooses the playlist load age.
    		boolean restoringState = savedInstanceState.getBoolean("ShowingTrackInfo");

    		showingTrackInfo = restoringState;
    		pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
    		if (pendingTrackItem != null) {
    			restoringState = true;
    		}
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		// Puts the last title text back on the title view.
    		if (statusText != null) {
        		setTrackTitle(statusText);
    		}

    		refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

    		showTrackInfo = restoringState;
    	}

    	needsServiceSync = false;

    	// When the manager is not loading, choose how to get the playlist. Expandable playlists
    	// are loaded by the manager with a maximum age of 0 if the info dialog was showing or a
    	// fetch was pending, else MILLISECS_PER_DAY; a fresh start with no saved state takes the
    	// one-day value.
    	if (!Radio123569_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123569_track_types, R.array.Radio123569_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
            	loadPlaylist((showingTrackInfo || showTrackInfo)? 0 : MILLISECS_PER_DAY);
            }
            else {
            	// Not expandable: the playlist is built in place from the four arrays and shown at
            	// once, and no manager request is made.
            	playlist = new PlaylistBuilder(this)
            			.setName("Radio123569/radio_playlist_341671_283381_123569")
            			.addTracks(this, R.array.Radio123569_track_files, R.array.Radio123569_track_titles, R.array.Radio123569_track_descriptions, R.array.Radio123569_track_types)
            			.setSource(PlaylistSource.AUTOMATIC)
            			.setPlaylistMode(getPlaylistMode())
            			.setRepeatMode(RepeatMode.OFF)
            			.setOwner(getClass().getName())
            			.build();
            	updateList(list);
            }

    	}
    	else {
    		// A load is already running; expandability is recomputed only without saved state,
    		// because otherwise the saved value was restored above, and the spinner is shown if an
    		// expansion is in progress.
    		if (savedInstanceState == null) {
	            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123569_track_types, R.array.Radio123569_track_files);
                needRefreshAction = playlistExpandable;
    		}

			if (Radio123569_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
    	}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		// Records the display rotation in displayRotation, which stays -1 when there is no default
		// display.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Reconnects what onStop released: reads the default play mode, binds the audio service with
	 * the START action unless connected or a bind is pending, binds the cache service unless
	 * bound, registers the four receivers, then refreshes the controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !bindingService) {
			bindingService = true;
	    	Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
	    	// The same player type value onClick sends with the play action.
	    	int audioPlayerType = 3;
	    	intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", audioPlayerType);
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receives the audio service's state, text, position, track and error broadcasts.
		if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Receives the ringtone service's success and error broadcasts.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// The cache receiver gets its activity through a field set after construction rather than
		// a constructor argument.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		// Receives the playlist manager's load, save, expand and error results.
		if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Has an effect only when audioService is set and plays this playlist.
		updatePlaybackUi();
	}

    /**
     * Only stores the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
    	super.onRestoreInstanceState(inState);
    	listState = inState.getParcelable("listState");
    }

	/**
	 * For expandable playlists only: status EXPANDED starts another expansion, SAVED reloads with
	 * a one-day maximum age, and any other status leaves the playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
	    	ActivityTracker.onRestart();

			PlaylistStatus status = Radio123569_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
		    	expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
		    	loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

    @Override
    protected void onResume() {
		super.onResume();

		// Applied once, then cleared so a later resume does not jump back to this position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

    	ActivityTracker.onResume(this);
	}

    /**
     * Saves the list position and the playlist's player state and index each time the activity
     * leaves the foreground, so updateList can restore the scroll position later.
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);

    	super.onPause();

    	savePlaybackState();

		retainingConfiguration = false;
    }

	/**
	 * Releases what onStart set up, after asking the manager to save an expandable playlist unless
	 * a save is already running.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio123569_PlaylistManager.isSaving(this)) {
	    	savePlaylist();
		}

		if (trackInfoFetchTask != null) {
			trackInfoFetchTask.cancel(true);
			trackInfoFetchTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindingService = false;
        }
		if (cacheServiceBound) {
			unbindService(cacheConnection);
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

		// Dropping the cached views makes the next use find them again, and makes updatePlaybackUi
		// rewrite the title because trackTitleView is null.
		trackTitleView = null;
		seekBar = null;

		// Removes any spinner from the menu item and clears the pending request.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * Cancels the info task, forgets the pending item, clears audioService and strips both
	 * drawables from the album art view before dropping it.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService localService = audioService;

		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		pendingTrackItem = null;

		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Builds share text for one item. With a title, non-empty album, artist and year are appended
	 * in brackets in that order, separated by commas; title Song, album A, no artist and year 1999
	 * give Song (A, 1999). Without a title the URI is used alone, with no brackets or shared path,
	 * and a null item or empty URI gives an empty string. Every path ends by passing the text
	 * through the listening_to format.
	 */
	private String describeTrack(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() == 0) {
				title = item.getUri();
				if (title == null || title.length() == 0) {
					title = "";
				} else {
                    title = item.getUri();
                }
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				// For items whose address is shared, the path is appended after a space.
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, title);
	}

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream and, for a ringtone only, isPhoneIdle; the first failed check
     * shows a toast and stops. On success SetRingtoneService gets the item, the playlist folder
     * and the type, and SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setSound(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getRingtoneTypeName throws IllegalArgumentException for any type other
						// than ringtone, notification or alarm, so only those three may reach this
						// method.
						String typeMsg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, typeMsg, Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneIdle() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							String errorMsg = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);

	                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
	                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

	                        startService(intent);
						}

					}
				} else {
					String errorMsg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
				}
			} else {
				String errorMsg = getString(R.string.error_no_playlist);
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeMsg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this,  typeMsg, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * The list's playlist; replaced as a whole by PlaylistManagerReceiver when a load or expansion
     * finishes, and shared with the service through setPlaylist.
     */
    Playlist playlist;

    /**
     * Asynchronous: the manager answers with PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long maxCacheAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.action.LOAD", null, this, Radio123569_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);

        startService(intent);
    }

	/**
	 * Does nothing for a null list view. Creates the adapter on first use and afterwards only
	 * swaps its playlist, then scrolls to the position saved by savePlaybackState, or to row 0 at
	 * offset 0 when nothing was saved.
	 */
	void updateList(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
	        	PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123569);
	        	setListAdapter(listAdapter);
        	}
        	else {
	        	PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
	        	if (listAdapter != null) {
	        		listAdapter.setPlaylist(playlist);
	        	}
        	}
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
        		int listPos = prefs.getInt("listIndex", 0);
                int listItemPos = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPos, listItemPos);
        	}

        	// Runs only when needsServiceSync is set. Track 0 is restarted if the service is
        	// active, or if it is paused on a different playlist; a service paused on this same
        	// playlist is left alone. The flag is cleared only when both playlist and service
        	// exist.
        	if (needsServiceSync && playlist != null && audioService != null) {
	        	boolean serviceIsPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
	        	if (audioService.isActive() || (audioService.isPaused() && !serviceIsPlayingPlaylist)) {
	                playTrack(0);
            	}

        		needsServiceSync = false;
        	}
        }
    }

	/**
	 * Applies the mode to the local playlist and to the service's playlist, then stores the enum
	 * name under PLAYLIST_MODE with a synchronous commit. A null or empty message shows no toast,
	 * which the menu handlers rely on.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
        	playlist.setPlaylistMode(playlistMode);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

    	SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
    		if (preferencesEditor != null) {
    			preferencesEditor.putString("PLAYLIST_MODE", playlistMode.name());
    			preferencesEditor.commit();
    		}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unlike the playlist mode, repeat is set on the service itself and on the local playlist. The
	 * stored REPEAT_MODE name is what the repeat indicator click reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
        	playlist.setRepeatMode(repeatMode);
		}

    	SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
    		if (preferencesEditor != null) {
    			preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
    			preferencesEditor.commit();
    		}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, changing its text before each show, so repeated toggles do not each build
	 * a new Toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

    /**
     * Exactly one of play and pause ends up visible when both exist. Pause shows only when
     * isPlaying is true and the service plays this playlist; a service playing some other playlist
     * leaves play visible even while audio runs.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
		boolean servicePlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (servicePlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (servicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

	// True when a local copy of the given item exists in the audio cache.
	boolean isCachedLocally(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise true only
		// if the path the cache service gives for the URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the loaded playlist to the service, keeping the service's current track.
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		// With no service playlist, the loaded one is handed over as it is. Otherwise, if the
		// service's playlist is not the activity's own list, the hand-over happens only when it
		// matches the loaded one; the loaded list's current index is then set to the service's own
		// index if that index's item is the service's current item, else to a lookup by item and
		// then by URI. The playback state is copied before the hand-over.
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.isSameAs(loadedPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							index = loadedPlaylist.indexOf(serviceItem);
							if (index == -1)
								index = loadedPlaylist.indexOfUri(serviceItem.getUri());
						}
						else {
							index = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(index))
						loadedPlaylist.setCurrentIndex(index);
				}
				loadedPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(loadedPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Stops the blink timer and leaves the time label visible; nothing happens unless both the
	 * timer and the label exist, so the label must have been found before.
	 */
	private void stopBlinking() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the seek bar to 0 and shows 0:00; the seek bar is looked up first if not cached.
	 */
	private void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Starts the blink timer, which the receivers use while the service is paused.
	 */
	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Looks up the time label on first use; with no label the text is dropped.
	 */
	void setCurrentTime(String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

    /**
     * Sets the playlist's current index, reads the item from the list adapter, hands the whole
     * playlist to the service with autoplay off and sends the play action with TRACK_INDEX. The
     * index is a playlist index, so the adapter must hold the same playlist for the lookup to
     * match. When audioService is null only the current index changes.
     */
    private void playTrack(int index) {
    	AudioItem item = null;

		if (playlist != null) {
        	playlist.setCurrentIndex(index);
		}

		item = (AudioItem)getListAdapter().getItem(index);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                Intent startPlaying = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startPlaying.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                startService(startPlaying);

				// Clearing the cached title view makes updatePlaybackUi rewrite the title from the
				// service's now-playing text.
				trackTitleView = null;

        		// When not connected, the play intent is also used to bind; otherwise the controls
        		// refresh now.
        		if (!serviceConnected) {
        			bindingService = true;
        	        bindService(startPlaying, audioServiceConnection, Context.BIND_AUTO_CREATE);
        		}
        		else {
        			updatePlaybackUi();
        		}
            }
        }
    }

    /**
     * statusText is kept even without a title view, so onSaveInstanceState can save it and
     * onCreate put it back.
     */
    private void setTrackTitle(String title) {
    	statusText = title;
    		if (trackTitleView == null)
    			trackTitleView = (TextView)findViewById(R.id.track_title);
    		if (trackTitleView != null) {
				trackTitleView.setText(title);
    		}
    }

    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String result;
        switch (ringtoneType) {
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
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * Publishes an empty playlist with this screen's name, playlist mode, repeat OFF and owner
     * through the manager's static setCurrentPlaylist, then sends the four resource array ids with
     * the file name and the SAVE_AFTER_EXPANDING flag. The spinner stays until PLAYLIST_EXPANDED
     * or an ERROR with ERROR_EXPANDING arrives. If the builder gives null, a toast is shown and
     * the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123569_PlaylistManager.class);

        Playlist initialPlaylist = new PlaylistBuilder(this)
                    .setName("Radio123569/radio_playlist_341671_283381_123569")
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                            .setOwner(getClass().getName()).build();

        if (initialPlaylist != null) {
        	Radio123569_PlaylistManager.setCurrentPlaylist(initialPlaylist);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123569_track_files);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123569_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123569_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123569_track_types);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	updateList(getListView());
        }
    }

    /**
     * Takes the mode from the local playlist, else from the service, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode playlistMode = null;
    	if (playlistMode == null) {
	    	if (playlist != null) {
	    		playlistMode = playlist.getPlaylistMode();
	    	}
	    	else if (audioService != null) {
	    		playlistMode = audioService.getPlaylistMode();
	    	}
    		else {
    			playlistMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return playlistMode;
    }

	/**
	 * listTop is the pixel offset of the first visible row, negative when that row is partly
	 * scrolled off; row 5 first with 12 px hidden saves listIndex 5 and listTop -12, which
	 * updateList passes to setSelectionFromTop. Player state and current index are added only when
	 * a playlist exists.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listItemTop = (listItem == null)? 0 : listItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listItemTop);

				if (playlist != null) {
					PlaybackState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());

					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}

				editor.commit();
			}
		}
	}

    /**
     * False when either the service or the playlist is absent; otherwise the result of the
     * playlist's isSameAs check against the service's playlist.
     */
    final boolean isServicePlayingPlaylist() {
    	boolean result = false;
    	if (audioService != null && playlist != null) {
	    	Playlist servicePlaylist = audioService.getPlaylist();
        	result = (playlist.isSameAs(servicePlaylist));
    	}
    	return result;
    }

	/**
	 * Returns true when there is no TelephonyManager, or when its phone type is anything other
	 * than PHONE_TYPE_NONE.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean isIdle = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

		return isIdle;
	}

	/**
	 * Lets ActivityTracker see the back press before the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The share text falls back in order: the service's track title, skipping the no_track
	 * placeholder and adding the shared path; then the local current item; then the screen's
	 * name.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		// The service branch is taken whenever it has a current track, even if its text is empty
		// and no URI is shared; the local item is then not consulted and the text falls to the
		// channel name. A placeholder title with a shared URI gives just the URI.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = describeTrack(playlist.getCurrentItem());
		}

		if (nowPlayingText.length() == 0) {
			String channelName = ActionBarHelper.getTitle(this, themeId);
			nowPlayingText = getString(R.string.listening_to, channelName);
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return sendIntent;
	}

    /**
     * With the menu item present, puts the indeterminate progress view on it and clears the
     * pending flag; without it, only records the request in refreshInProgress for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    			refreshInProgress = false;
    	}
    	else {
    		refreshInProgress = true;
    	}
    }

    /**
     * Clears the spinner if the item exists and clears the pending request in every case.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is set and plays this playlist. With a current track it
     * writes the title only when the title view is not cached, writes the position (-1 shows 0:00)
     * and, while playing, posts positionRunnable on the time label after 1000 ms; the buttons are
     * synced last.
     */
    final void updatePlaybackUi() {
        if (audioService != null) {
        	boolean servicePlaying = isServicePlayingPlaylist();
        	if (servicePlaying) {

	        	if (audioService.hasCurrentTrack()) {
	            	if (trackTitleView == null)
	            		setTrackTitle(audioService.getNowPlayingText());

	        		int position = audioService.getPosition();
	            	if (position != -1) {
	            		setCurrentTime(TimeFormatter.format(position));
	            	} else {
	            		setCurrentTime("0:00");
	            	}

	            	if (audioService.isPlaying() && timeCurrentView != null) {
						int POSITION_UPDATE_DELAY_MILLISECS = 1 * 1000;
		        		timeCurrentView.postDelayed(positionRunnable, POSITION_UPDATE_DELAY_MILLISECS);
	            	}
	        	} else {
            		setCurrentTime("0:00");
	        	}

        		updatePlayPauseButtons(audioService.isPlaying());
        	}
        }
    }

    /**
     * The intent carries only the file name; the playlist itself reaches the manager through
     * setCurrentPlaylist, which must be called before startService.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.action.SAVE", null, this, Radio123569_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
        Radio123569_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dispatches by view id. Previous and next go to the service only when it plays this playlist;
	 * otherwise they move the local playlist's cursor and redraw the rows, and with no playlist
	 * they show a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
	            // Play hands the playlist over first, so the service plays this list at the
	            // playlist's current index, or 0 when there is no playlist.
	            if (audioService != null) {
	            	audioService.setPlaylist(playlist);
	            	audioService.refreshPlaylist();
	                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                int index = 0;
	                if (playlist != null)
	                	index = playlist.getCurrentIndex();
	                intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
	                intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
			}
			else if (id == R.id.pause) {
	            if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
	            }
			}
			else if (id == R.id.stop) {
	            if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
	            }
			}
			else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
	                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	                startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					String errorMsg = getString(R.string.error_no_playlist);
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
	                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					String errorMsg = getString(R.string.error_no_playlist);
					Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the shuffle box
				// toggles between just the two.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored name, or from OFF when nothing was stored.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF :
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
	 * The item id carries the row's adapter position, as onCreateContextMenu adds entries that
	 * way, and the group id carries the action; listOffset is added once here. An id of -1 or an
	 * unknown group goes to the superclass, and every handled group returns true even when its
	 * guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int position = item.getItemId();
		if (position != -1) {
			int groupId = item.getGroupId();
			position += listOffset;
			switch(groupId) {
			case 1:
				// The switch is checked again on selection, not only when the menu was built.
				if (ringtoneEnabled) {
					setSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Builds the describeTrack text for the chosen row, or the channel-name text
					// if that is empty; with no playlist or no item a toast is shown and nothing
					// is started.
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlayingText = describeTrack(audioItem);
							if (nowPlayingText.length() == 0) {
								String channelName = ActionBarHelper.getTitle(this, themeId);
								nowPlayingText = getString(R.string.listening_to, channelName);
							}

							shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							String errorMsg = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						String errorMsg = getString(R.string.error_no_playlist);
						Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						// The fetch itself starts in onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO, which reads pendingTrackItem.
						pendingTrackItem = audioItem;
			        	showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case 11:
				// Download with autoplay, only for cacheable items that are not live streams; a
				// bound cache service is called directly, otherwise a DOWNLOAD intent with the URI
				// starts it.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							String action = "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD";
				            Intent downloadItem = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
				            downloadItem.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
				            downloadItem.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);

				            startService(downloadItem);
						}
					}
				}
				break;
			// Same as group 11, except the direct call and the intent pass false where group 11
			// passes true.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							String action = "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD";
				            Intent downloadItem = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
				            downloadItem.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
				            downloadItem.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);

				            startService(downloadItem);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen row.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
		        if (audioService != null) {
		        	// Pause and stop act only when the service plays this playlist and the
		        	// position is the current track. Autoplay is turned off before the command is sent.
		        	boolean isCurrentPlaylist = (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		        	if (isCurrentPlaylist) {
		        		audioService.refreshPlaylist();
		    			audioService.setAutoPlay(false);
		                Intent pauseTrack = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		                startService(pauseTrack);
		        	}
		        }
				break;
			case 17:
		        // Same guard as group 16, sending the stop action instead of pause.
		        if (audioService != null) {
		        	boolean isCurrentPlaylist = (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		        	if (isCurrentPlaylist) {
		        		audioService.refreshPlaylist();
		    			audioService.setAutoPlay(false);
		                Intent stopTrack = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		                startService(stopTrack);
		        	}
		        }
				break;
			case 18:
				// Resets the row's stored progress to 0. For the service's current track of this
				// playlist the player is released first and the progress is reset only if the
				// cache service is bound; for any other row it is reset only when bound. Rows are
				// redrawn whenever the player was released or progress was reset.
				if (audioService != null && playlist != null) {
		        	boolean isCurrentPlaylist = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		        	boolean updated = false;
		        	if (isCurrentPlaylist) {
		        		audioService.refreshPlaylist();
		    			audioService.setAutoPlay(false);
		    			audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
		                updated = true;
		        	}
					else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							updated = true;
						}
					}
	                if (updated) {
		                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                if (listAdapter != null) {
		                    listAdapter.notifyDataSetChanged();
		                }
	                }
				}
				break;
			case 19:
				// Deletes the cached copy, directly when the cache service is bound, otherwise
				// through a DELETE intent with the URI.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}
						else {
							String action = "com.mivorio.dev283381.app341671.AudioCache.action.DELETE";
				            Intent downloadItem = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
				            downloadItem.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());

				            startService(downloadItem);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * menuInfo comes from the list registered in onCreate. Entries use the unshifted adapter
	 * position as item id, so onContextItemSelected adds listOffset only once. An invalid position
	 * gives a menu with no header or entries; a null item gets the generic header and no info
	 * entry; the ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneIdle()) {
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

    /**
     * Blink timer for the time label, started while paused and stopped on the other states; its
     * runnable is built with this activity.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ToggleVisibilityRunnable2(this));

	/**
	 * Under the managed-dialog scheme this runs once per id, and onPrepareDialog runs before each
	 * showing, so per-showing work belongs there. The info dialog keeps its inflated view in
	 * trackInfoView for that later filling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case DIALOG_GETTING_TRACK_INFO:	{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = (ProgressDialog)progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by OnCancelStopTask, built with this
				// activity.
				progressDialog.setOnCancelListener(new OnCancelStopTask(this));
				}
				break;

			case DIALOG_TRACK_INFO:	{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				// OK and cancel each go to a listener built with this activity.
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OnClickClearFlag(this))
					.setOnCancelListener(new OnCancelClearFlag(this))
					.create();
				}
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu. The share provider gets an intent built
	 * now, so its text reflects the track at menu creation. The refresh item is kept only with
	 * needRefreshAction, and a spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		int radioListOptionsMenu = R.menu.radio_list_options_menu;
		inflater.inflate(radioListOptionsMenu, menu);

		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Items that leave result false fall through to ActionBarHelper.handleMenuItem and then the
     * superclass; the shuffle items do so even after setting the mode, and the repeat items do so
     * when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	boolean result = false;
    	switch (item.getItemId()) {
		case R.id.stop:
            if (audioService != null) {
                Intent stopTrack = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopTrack);
            }
            result = true;
			break;

		case R.id.refresh:
			// Saves the list position before expanding, so updateList can scroll back once the
			// expanded list arrives.
			savePlaybackState();
			expandPlaylist();
            result = true;
			break;

		case R.id.share:
			{
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
			}
            result = true;
			break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
        	break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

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

        case R.id.goto_current_track:
        {
        	if (playlist != null) {
        		AudioService localService = audioService;
        	}
			String errorMsg = getString(R.string.no_current_track);
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    		result = true;
        }
			break;
		}

		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

        return result;
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * For the info dialog, fills the title and then five optional rows, each a heading, separator
	 * line and text shown or hidden together. For the progress dialog, picks how to read details:
	 * a live stream goes to RemoteTrackInfoTask with its URI, an asset is opened from the app's
	 * assets under the playlist folder, and anything else goes to FileDecodeTask with its URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case DIALOG_TRACK_INFO:
			// Needs both showingTrackInfo and an inflated view; otherwise the dialog keeps its
			// earlier contents.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = null;
				int visibility;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						textView.setText(getString(R.string.track_has_no_title));
					}
					else {
						textView.setText(trackInfoTitle);
					}
				}

				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// An artist that is null or empty hides the heading, line and text together; the
				// same pattern repeats for the rows below.
				boolean hasArtist = (trackInfoArtist != null && trackInfoArtist.length() > 0);
				visibility = (hasArtist)? View.VISIBLE : View.GONE;
				if (headerView != null)
					headerView.setVisibility(visibility);
				if (lineView != null)
					lineView.setVisibility(visibility);
				if (textView != null) {
					if (hasArtist)
						textView.setText(trackInfoArtist);
					textView.setVisibility(visibility);
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				boolean hasAlbum = (trackInfoAlbum != null && trackInfoAlbum.length() > 0);
				visibility = (hasAlbum)? View.VISIBLE : View.GONE;
				if (headerView != null)
					headerView.setVisibility(visibility);
				if (lineView != null)
					lineView.setVisibility(visibility);
				if (textView != null) {
					if (hasAlbum)
						textView.setText(trackInfoAlbum);
					textView.setVisibility(visibility);
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				boolean hasYear = (trackInfoYear != null && trackInfoYear.length() > 0);
				visibility = (hasYear)? View.VISIBLE : View.GONE;
				if (headerView != null)
					headerView.setVisibility(visibility);
				if (lineView != null)
					lineView.setVisibility(visibility);
				if (textView != null) {
					if (hasYear)
						textView.setText(trackInfoYear);
					textView.setVisibility(visibility);
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				boolean hasShoutcast = (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
				visibility = (hasShoutcast)? View.VISIBLE : View.GONE;
				if (headerView != null)
					headerView.setVisibility(visibility);
				if (lineView != null)
					lineView.setVisibility(visibility);
				if (textView != null) {
					if (hasShoutcast)
						textView.setText(trackInfoShoutcast);
					textView.setVisibility(visibility);
				}

				headerView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				boolean hasDescription = (trackInfoDescription != null && trackInfoDescription.length() > 0);
				visibility = (hasDescription)? View.VISIBLE : View.GONE;
				if (headerView != null)
					headerView.setVisibility(visibility);
				if (lineView != null)
					lineView.setVisibility(visibility);
				if (textView != null) {
					if (hasDescription) {
						textView.setText(trackInfoDescription);
					}
					textView.setVisibility(visibility);

					if (hasDescription) {
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after this pass, once the
							// description text is in place.
							scrollView.post(new ScrollToLastPositionAlt(this, scrollView));
						}
					}
				}
			}
			break;

		case DIALOG_GETTING_TRACK_INFO: {
				AudioItem item = pendingTrackItem;
				boolean isStream = (item != null && item.getTrackType().isLiveStream());
				if (item != null) {
					if (isStream) {
						pendingTrackItem = item;
						TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
						RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(callback);
						trackLoadTask = remoteTrackInfoTask;
						remoteTrackInfoTask.execute(item.getUri());
					}
					else {
						pendingTrackItem = item;
						TrackInfoListener2 listener = new TrackInfoListener2(this, item);
						// Asset paths are joined to a non-empty playlist folder; folder music and
						// URI a.mp3 open music/a.mp3.
						if (item.isAsset()) {
							AssetDecodeTask assetDecodeTask = new AssetDecodeTask(listener);
							trackLoadTask = assetDecodeTask;
							try {
								String path = item.getUri();
								String folder = (playlist != null)? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder))
									path = folder + "/" + path;
								AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
								assetDecodeTask.execute(assetFileDescriptor);
							} catch (IOException e) {
								e.printStackTrace();

								trackLoadTask = null;
								pendingTrackItem = null;
								if (mainHandler != null) {
									mainHandler.post(new ResetTrackInfoRunnable(this, item));
								}
							}
						}
						else {
							FileDecodeTask fileDecodeTask = new FileDecodeTask(listener);
							trackLoadTask = fileDecodeTask;
							fileDecodeTask.execute(item.getUri());
						}
					}
				}
				else {
					// With no pending item, a runnable posted to mainHandler reports the failure
					// after this method returns.
					if (mainHandler != null) {
						mainHandler.post(new UnableToGetTrackInfoRunnable(this));
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Maps the row through listOffset and plays it; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

    /**
     * Writes the keys onCreate reads back; listState is kept in the field and in the bundle and
     * returns through onRestoreInstanceState. The scroll offset is written only while the info
     * dialog is showing, otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
			View scrollViewLayout = trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewLayout != null) {
				trackInfoScrollY = scrollViewLayout.getScrollY();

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
    public Object onRetainNonConfigurationInstance() {
    	retainingConfiguration = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
    /**
     * Replaced in onStart with the default play mode from PodcastPreferences.
     */
    private SourceType playbackType = SourceType.STREAM;
	/**
	 * Created during construction, so it posts to the thread that created the activity.
	 */
	private final Handler mainHandler = new Handler();

    /**
     * Registered in onStart for the cache's DOWNLOADED, DELETED and STATUS_CHANGE broadcasts; its
     * activity field is set right after construction.
     */
    private class AudioCacheServiceReceiver extends BroadcastReceiver {
    	Radio123569 activity;

    	@Override
    	public void onReceive(Context context, Intent intent) {
    	}
    }

    /**
     * Ignores every broadcast unless the service plays this playlist. STATE_CHANGED reads the
     * state name and sets the buttons, title, seek bar and blinking for that state, then redraws
     * the rows for any state.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
    	final Radio123569 activity;
    	public AudioServiceReceiver(Radio123569 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean servicePlaying = activity.isServicePlayingPlaylist();
            if (servicePlaying) {
				if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
					String stateExtra = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
					intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
					PlaybackState state = PlaybackState.valueOf(stateExtra);
					switch(state) {
					// Preparing shows pause ahead of playback, puts up the service's title and
					// resets the seek bar and time.
					case Preparing:
						if (activity.audioService != null) {
							String trackTitle = activity.audioService.getNowPlayingText();
				            activity.setTrackTitle(trackTitle);
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
		        		if (activity.seekBar != null) {
		        			activity.seekBar.setProgress(0);
		        		}
		        		activity.setCurrentTime("0:00");
						break;

					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;

					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
			            // Stopped clears the title except when it shows the no_track placeholder;
			            // a track name becomes empty while the placeholder stays.
			            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;

					// Paused shows play and makes the time label blink.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;

					default:
						break;
					}

					BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
					// The time label follows SEEK_POSITION in both branches, 0 without the extra;
					// the seek bar moves only when it has been found.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder; non-empty text is blanked when
					// the service is stopped and the title holds real text, so a stopped service
					// shows no track name.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
			            nowPlayingText = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
		            activity.setTrackTitle(nowPlayingText);
				}
				else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
					// An error message replaces the title; a broadcast without one changes
					// nothing.
					String errorMsg = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
					if (errorMsg != null) {
						activity.setTrackTitle(errorMsg);
					}
				}
			}
    	}
    }

    /**
     * Turns manager results into a new playlist. LOADED and EXPANDED both install the manager's
     * current playlist with repeat OFF and the previous playlist's mode, sync the service and
     * refresh the list; LOADED also saves and refreshes the controls, and EXPANDED hides the
     * spinner. NOT_LOADED falls back to an expansion, and an ERROR with ERROR_EXPANDING hides the
     * spinner.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
    	final Radio123569 activity;
    	public PlaylistManagerReceiver(Radio123569 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
    		if ("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Decided before activity.playlist is replaced, so the service is compared with
    			// the old playlist; a service with no playlist counts as playing it.
    			boolean serviceIsPlayingPlaylist = false;

    			if (activity.audioService != null) {
	            	Playlist servicePlaylist = activity.audioService.getPlaylist();
	            	serviceIsPlayingPlaylist = (servicePlaylist == null || servicePlaylist.isSameAs(activity.playlist));
    			}

    			RepeatMode advanceMode = RepeatMode.OFF;
    			// Read before the replacement below, so the new playlist inherits the old
    			// playlist's mode.
    			PlaylistMode playlistMode = activity.getPlaylistMode();

    			Playlist loadedPlaylist = Radio123569_PlaylistManager.getCurrentPlaylist();
    			if (loadedPlaylist != null) {
    				activity.playlist = loadedPlaylist;

    				activity.playlist.setRepeatMode(advanceMode);
    				activity.playlist.setPlaylistMode(playlistMode);

    				activity.syncServicePlaylist(activity.playlist);

	                activity.updateList(activity.getListView());

	                activity.savePlaylist();

	    			// Only true when audioService was non-null above, so the calls below have a
	    			// service.
	    			if (serviceIsPlayingPlaylist) {
	    				activity.audioService.setPlaylist(activity.playlist);

	    				activity.audioService.refreshPlaylist();
	    			}

	    			activity.updatePlaybackUi();

	    			// A paused service keeps its position, so its time blinks again after the
	    			// refresh above stopped the blink.
	    			if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
	            		activity.startBlinking();
	    			}
    			}
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			activity.expandPlaylist();
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			boolean serviceIsPlayingPlaylist = false;

    			if (activity.audioService != null) {
	            	Playlist servicePlaylist = activity.audioService.getPlaylist();
	            	serviceIsPlayingPlaylist = (servicePlaylist == null || servicePlaylist.isSameAs(activity.playlist));
    			}

    			RepeatMode advanceMode = RepeatMode.OFF;
    			PlaylistMode playlistMode = activity.getPlaylistMode();

    			Playlist loadedPlaylist = Radio123569_PlaylistManager.getCurrentPlaylist();
    			if (loadedPlaylist != null) {
    				activity.playlist = loadedPlaylist;

    				activity.playlist.setRepeatMode(advanceMode);
    				activity.playlist.setPlaylistMode(playlistMode);

    				activity.syncServicePlaylist(activity.playlist);

	                activity.updateList(activity.getListView());

	                if (serviceIsPlayingPlaylist) {
	    				activity.audioService.setPlaylist(activity.playlist);

	    				activity.audioService.refreshPlaylist();
	    			}
    			}

    			// Runs even when the manager had no playlist, so the spinner does not stay after
    			// PLAYLIST_EXPANDED.
    			activity.hideRefreshProgress();
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123569.PlaylistManager.broadcast.ERROR".equals(action)) {
    			String statusString = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
    			if (statusString != null) {
	    			// Only ERROR_EXPANDING has an effect; other statuses leave everything as it
	    			// is.
	    			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
	    			switch (playlistStatus) {
	    			case ERROR_EXPANDING:
        				activity.hideRefreshProgress();
	    				break;

	    			default:
	        			break;
	    			}
    			}
    		}
    	}
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    private class SetRingtoneReceiver extends BroadcastReceiver {
    	final Radio123569 activity;
    	public SetRingtoneReceiver(Radio123569 activity) {
    		this.activity = activity;
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
			}
    	}
    }

    /**
     * unbindService must get the same connection object that bindService got, so both connections
     * are kept in fields for the activity's lifetime.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

    /**
     * Posted by updatePlaybackUi on the time label one second after a refresh while the service is
     * playing.
     */
    Runnable positionRunnable = new ProgressUpdateRunnable8(this);

}
