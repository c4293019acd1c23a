/*
 * Shows a radio playlist in a list with transport controls, and drives a separately running
 * AudioService and AudioCacheService through start intents and bound connections. The playlist is
 * either built at once from resource arrays or loaded and expanded by Radio123557_PlaylistManager.
 * Those results return as broadcasts to PlaylistManagerReceiver, which installs the playlist
 * through syncServicePlaylist and updateListAdapter. Playback news reaches AudioServiceReceiver,
 * which calls package-private helpers such as setTrackTitle, updatePlayPauseButtons and
 * start/stopBlinking. onStart binds both services and registers four receivers; onStop undoes each
 * and saves an expandable playlist. Most playback UI checks isServiceOnPlaylist, so the controls
 * mirror the service only while it plays this playlist.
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

public class Radio123557 extends SherlockListActivity implements View.OnClickListener {
    private static boolean initialized = true;
    /**
     * Resolves the home button drawable by resource name in onCreate.
     */
    private static ThemeHelper actionBarStyler = new ThemeHelper();
	/**
	 * -1 means no theme yet. onCreate fills it once from ActionBarHelper; onStart's action bar
	 * update and the share fallback text reuse it.
	 */
	int themeId = -1;
	private Radio123557$PlaylistManagerReceiver playlistReceiver;
	CacheSyncTaskAlt playlistTask;
	/**
	 * Content view of dialog 2, created in onCreateDialog. onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * These strings fill dialog 2, where a null or empty value hides the matching heading, line
	 * and text. They round-trip through the saved instance state under the TrackInfo* keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info dialog 3 is fetching. It is saved as "GettingTrackInfo", and when restored
	 * it makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
    /**
     * Whether the track resource arrays need the playlist manager. It gates saving in onStop,
     * reloading in onRestart and the max-age load in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter that finds a service starts track 0 if the service is
     * idle or on another playlist, then clears the flag.
     */
    boolean startupPending;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable savedListState;
	private MenuItem refreshMenuItem;
    /**
     * A spinner request made before the options menu existed; onCreateOptionsMenu replays it once
     * the refresh item is found.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
	boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    /**
     * Playlist this screen shows. The service may hold a different one, which isServiceOnPlaylist
     * detects.
     */
    Playlist playlist;
	AudioCache pendingTask;
	/**
	 * Both views are looked up lazily. onStop clears seekBar, so the next use finds it again.
	 */
	SeekBar seekBar;
	TextView elapsedTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, kept even when the title view is missing. The receivers
	 * compare it with the no_track text, and it is saved as "StatusText".
	 */
	String statusText;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private SourceType sourceType;
	private Toast statusToast;
    /**
     * Null until the service connects and again after onDestroy, so most uses check it first.
     */
    AudioService audioService;
    boolean serviceBound;
	/**
	 * True from a bindService call until onStop unbinds, so onStart and playTrack do not bind
	 * twice.
	 */
	private boolean bindRequested;
    private ServiceConnection playerConnection;
    private Radio123557$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private ServiceConnection cacheConnection;
    private Radio123557$SetRingtoneReceiver ringtoneReceiver;
    private Radio123557$AudioCacheServiceReceiver cacheReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean pendingStart;
	/**
	 * Created in the constructor. onPrepareDialog uses it to post track-info results so they run
	 * after the current call returns.
	 */
	private final Handler mainHandler;
	/**
	 * Rotation read from the default display in onCreate; it is -1 until then.
	 */
	private int displayRotation;
	/**
	 * startBlinking and stopBlinking start and stop this timer. positionUpdater is posted 1000 ms
	 * ahead by updateNowPlaying while the service plays.
	 */
	ProgressTimer positionTimer;
    Runnable positionUpdater;

	/**
	 * Sets up fields only; views do not exist before onCreate, so every view field starts null and
	 * is looked up later.
	 */
	public Radio123557() {
        sourceType = SourceType.STREAM;
        statusToast = null;
        cacheBound = false;
        serviceBound = false;
        bindRequested = false;
        startupPending = false;
        playerConnection = new AudioServiceConnection3(this);
        cacheConnection = new CacheServiceConnection7(this);
        pendingStart = false;
        mainHandler = new Handler();
        displayRotation = -1;
        positionTimer = new ProgressTimer(new BlinkRunnable4(this));
        positionUpdater = new ProgressUpdateRunnable5(this);
	}

    /**
     * Builds "title (album, artist, year)", dropping empty parts and adding the URI when the item
     * allows sharing it, then wraps the result in the listening_to string. An untitled item uses
     * its URI alone, and a null item yields the wrapped empty string. For example, title "Song",
     * no album, artist "Band" and year "1999" give "Song (Band, 1999)".
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = false;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasArtist = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                boolean hasYear = false;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        if (hasArtist) {
                            description += album + ", " + artist;
                            if (hasYear) {
                                description += ", " + year;
                            }
                        } else if (hasYear) {
                            description += album + ", " + year;
                        } else {
                            description += album;
                        }
                    } else if (hasArtist) {
                        if (!hasYear) {
                            description += artist;
                        } else {
                            description += artist + ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The URI is appended only on the titled path, since an untitled item already
                // shows it.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{description});
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and telephony is present for type 1 (TYPE_RINGTONE). Each failure
     * shows its own toast. On success, the item, the playlist folder and the type go to
     * SetRingtoneService, whose results arrive at SetRingtoneReceiver.
     */
    private void setRingtone(int trackIndex, int type) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(type)}), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                    	Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(type)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist, passing maxAge in milliseconds.
     * The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadPlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.action.LOAD", null, this, Radio123557_PlaylistManager.class);
        loadPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123557_playlist.json");
        loadPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylist);
    }

    /**
     * Does nothing for a null list view. The first call creates the PlaylistAdapter; later calls
     * swap its playlist, so the list keeps one adapter.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123557));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences(MODE_PRIVATE) is the same private activity file that savePlaybackPosition writes
            // listIndex and listTop to.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Puts row listIndex listTop pixels below the top. For example, 5 and -20 show row
                // 5 with 20 pixels scrolled out of view, as savePlaybackPosition recorded them.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (startupPending && playlist != null && audioService != null) {
                boolean onPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only when the service is idle or busy with another playlist, so a
                // track already playing from this playlist is not restarted. The flag is cleared
                // either way, so this runs once.
                if (audioService.isIdle() || (audioService.isActive() && !onPlaylist)) {
                    playTrack(0);
                }
                startupPending = false;
            }
        }
    }

    /**
     * The mode goes to both the activity's and the service's playlist objects, since these can
     * differ. It is stored as PLAYLIST_MODE in the shared "AudioActivity" preferences, not the
     * activity-private file. A null or empty msg skips the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service takes the mode directly. The REPEAT_MODE
     * stored here is what the repeat indicator reads back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * One Toast is created on first use and reused, so each message updates the same toast instead
     * of making a new one.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(msg);
                this.statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and the service is
     * on this playlist; for example, playing=true with the service on another playlist still shows
     * play. Buttons onCreate did not find are looked up again here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isServiceOnPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The list adapter must already be set, because the item is read from it at playIndex. The
     * service receives this playlist and then a play intent carrying TRACK_INDEX.
     */
    void playTrack(int playIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(playIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", playIndex);
            startService(serviceIntent);
            // updateNowPlaying writes the title only while this view is null, so clearing it lets
            // the new track's text through.
            trackTitleView = null;
            if (this.serviceBound) {
                updateNowPlaying();
            } else {
                // Binding with the same play intent; bindRequested stops onStart from binding
                // again while this is pending.
                this.bindRequested = true;
                bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /** Hands the freshly loaded playlist to the service, keeping the track it is on. */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service with no playlist yet
        // receives the new one directly, without the index and state carry-over.
        if (this.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = this.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                // Both callers in PlaylistManagerReceiver assign newPlaylist to this.playlist
                // first. If the service's playlist also fails isSamePlaylist with the new one, the
                // method returns and the service keeps its own playlist.
                if (!oldPlaylist.isSameAs(this.playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = oldPlaylist.getCurrentIndex();
                    // The old current index is kept when it still points at the service's current
                    // item. Otherwise the item is searched in the new playlist by indexOf, then by
                    // URI, giving -1 if absent. For example, old index 4 still matching gives 4; a
                    // track now at position 2 gives 2.
                    if (currentTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index out of range in the new playlist, -1 included, leaves the new
                    // playlist's current index untouched.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's playback state so the new playlist reports what the service
                // is doing.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up time_current on first use and skips the update if the layout lacks it.
     */
    void setElapsedTime(String elapsedTime) {
        if (this.elapsedTimeView == null) {
            this.elapsedTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.elapsedTimeView != null) {
            this.elapsedTimeView.setText(elapsedTime);
        }
    }

    /**
     * Only the ringtone, notification and alarm types are valid. Context menu group 3 (alarm) is
     * mapped to TYPE_ALARM before reaching here, so passing the group id 3 would throw.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is set before the view lookup, so it holds the title even when no view exists.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * The built playlist has no tracks of its own. The EXPAND request passes the four track
     * resource arrays and the JSON filename with SAVE_AFTER_EXPANDING. The manager answers with
     * PLAYLIST_EXPANDED or ERROR, and both handlers close the spinner opened here.
     */
    final void expandPlaylist() {
        Intent expandPlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123557_PlaylistManager.class);
        // Same id, source and owner as the non-expandable playlist built in onCreate, so isSamePlaylist()
        // can pair the two.
        final Playlist playlist = new PlaylistBuilder(this)
            .setName("Radio123557/radio_playlist_341671_283381_123557")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio123557_PlaylistManager.setCurrentPlaylist(playlist);
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123557_track_files);
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123557_track_titles);
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123557_track_descriptions);
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123557_track_types);
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123557_playlist.json");
            expandPlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylist);
            showRefreshProgress();
            return;
        }
        // If build returns null, the old playlist stays and the list is refreshed with it.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateListAdapter(getListView());
    }

    /**
     * Sources in order: the activity playlist, then the service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

	/**
	 * Stores the first visible row and its top offset in the activity-private preferences that
	 * updateListAdapter reads back. It also stores the player state and current index when a
	 * playlist exists. An empty list stores a top of 0.
	 */
	private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View listItem = getListView().getChildAt(0);
        if (listItem != null) {
            listTop = listItem.getTop();
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches the
     * service's playlist.
     */
    final boolean isServiceOnPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Needs both the timer and the label, so it does nothing before elapsedTimeView has been
     * found. The label is set VISIBLE after the timer stops.
     */
    void stopBlinking() {
        if (this.positionTimer != null && this.elapsedTimeView != null) {
            this.positionTimer.stop();
            this.elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return true;
        }
        return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: first the service's now-playing text (skipped when empty or equal to
     * no_track) plus the current item's URI when shareable. Next, the playlist's current item
     * through describeTrack. Last, the listening_to string with the action bar title. Returns a
     * plain-text ACTION_SEND intent without a chooser.
     */
    private Intent createShareIntent() {
        String shareMsg = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String metadata = this.audioService.getNowPlayingText();
            if (metadata != null && metadata.length() > 0 && !metadata.equals(getString(R.string.no_track))) {
                shareMsg = getString(R.string.listening_to, new Object[]{metadata});
            }
            AudioItem nextTrack = this.audioService.getCurrentItem();
            if (nextTrack != null && nextTrack.shouldShareUri()) {
                if (shareMsg.length() > 0) {
                    shareMsg = shareMsg + " ";
                }
                shareMsg = shareMsg + nextTrack.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareMsg = describeTrack(this.playlist.getCurrentItem());
        }
        if (shareMsg.length() == 0) {
            shareMsg = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, themeId)});
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        return shareIntent;
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is kept in
     * refreshInProgress for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
            return;
        }
        this.refreshInProgress = true;
    }

    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /**
     * Also drops any request still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is on this playlist. A service position of -1 shows "0:00".
     * positionUpdater is posted only when the label exists and the service is playing.
     */
    final void updateNowPlaying() {
        if (this.audioService != null) {
            boolean needUpdate = true;
            boolean onPlaylist = isServiceOnPlaylist();
            if (!onPlaylist) {
                needUpdate = false;
            }
            if (needUpdate) {
                if (this.audioService.hasCurrentTrack()) {
                    if (this.trackTitleView == null) {
                        // The title is written only when the view is null, as after playTrack or
                        // onStop cleared it.
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getPosition();
                    if (position != -1) {
                        setElapsedTime(TimeFormatter.format(position));
                    } else {
                        setElapsedTime("0:00");
                    }
                    if (this.audioService.isPlaying() && this.elapsedTimeView != null) {
                        this.elapsedTimeView.postDelayed(this.positionUpdater, 1000);
                    }
                } else {
                    setElapsedTime("0:00");
                }
                updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * The manager reads the playlist from its static current slot, so the slot is set before the
     * service starts.
     */
    final void savePlaylist() {
        Intent savePlaylist = new Intent("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.action.SAVE", null, this, Radio123557_PlaylistManager.class);
        savePlaylist.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123557_playlist.json");
        Radio123557_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(savePlaylist);
    }

    /**
     * Called by the receivers when playback pauses.
     */
    void startBlinking() {
        if (this.positionTimer != null) {
            this.positionTimer.start();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
        // The tracker is notified before super handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Handles the control buttons by sending the service start intents for its own actions. Pause
	 * and stop need a service; play first hands it this playlist and the current index, or 0
	 * without a playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 is the same value onStart sends when binding.
                    i.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    startService(i);
				}
			} else if (viewId == R.id.pause) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.prev) {
				// When the service is on this playlist it moves itself, and its broadcasts redraw
				// the list. Otherwise only the local playlist moves and the adapter is redrawn
				// here; without a playlist an error toast appears.
				boolean deliverUpdate = true;
                if (isServiceOnPlaylist()) {
					Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(i);
                	deliverUpdate = false;
				} else {
					if (this.playlist != null) {
						this.playlist.previous();
					} else {
						deliverUpdate = false;
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (deliverUpdate) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (viewId == R.id.next) {
				boolean deliverUpdate = true;
                if (isServiceOnPlaylist()) {
					Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(i);
                    deliverUpdate = false;
				} else {
					if (this.playlist != null) {
						this.playlist.next(AdvanceReason.MANUAL);
					} else {
						deliverUpdate = false;
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (deliverUpdate) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences preferences = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
				// Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF using the stored REPEAT_MODE, not
				// the playlist's mode. An unknown stored name makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
			}
		}
	}

	/**
	 * Item ids hold the list position, as onCreateContextMenu adds them, so listOffset is added to
	 * get the playlist index. The group id selects the action; id -1 and unlisted groups go to
	 * super.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id != -1) {
            id += this.listOffset;
            final int groupId = item.getGroupId();
			BaseAdapter adapter;
            Intent setDownloadPriority;
            AudioItem selectedTrack;
            switch (groupId) {
                // Groups 11 and 12 differ only in a flag: true for 11, false for 12. It is passed
                // as the third download argument when the cache service is bound, or as AUTOPLAY
                // in a DOWNLOAD start intent when it is not. Null, non-cacheable and live-stream
                // items are skipped.
                case 11:
                    if (this.playlist != null) {
                        selectedTrack = playlist.getItem(id);
                        if (selectedTrack == null || !selectedTrack.isCacheable() || selectedTrack.getTrackType().isLiveStream()) {
                            break;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.download(selectedTrack.getUri(), false, true);
                            break;
                        } else {
                            setDownloadPriority = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            setDownloadPriority.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedTrack.getUri());
                            setDownloadPriority.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                            startService(setDownloadPriority);
                            break;
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        selectedTrack = playlist.getItem(id);
                        if (selectedTrack == null || !selectedTrack.isCacheable() || selectedTrack.getTrackType().isLiveStream()) {
                            break;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.download(selectedTrack.getUri(), false, false);
                            break;
                        } else {
                            setDownloadPriority = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            setDownloadPriority.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedTrack.getUri());
                            setDownloadPriority.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                            startService(setDownloadPriority);
                            break;
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; this case has no start-intent
                    // fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        selectedTrack = playlist.getItem(id);
                        if (selectedTrack != null) {
                            this.audioCacheService.cancelDownload(selectedTrack.getUri());
                            break;
                        }
                    }
                    break;
                case 16:
                    // Pause and stop act only when the chosen row is the service's current track
                    // on this playlist.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        setDownloadPriority = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(setDownloadPriority);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        setDownloadPriority = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(setDownloadPriority);
                    }
                    break;
                case 18:
                    // For the current track the player is released, then its cache progress is
                    // reset to 0. Other rows only get the progress reset, which needs the cache
                    // service. The list is redrawn whenever either happened.
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(id), 0);
                            }
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(id), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        selectedTrack = playlist.getItem(id);
                        if (selectedTrack != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(selectedTrack.getUri());
                                break;
                            }
                            setDownloadPriority = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            setDownloadPriority.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedTrack.getUri());
                            startService(setDownloadPriority);
                        }
                    }
                    break;
                // Groups 1 and 2 pass their own numbers, which equal TYPE_RINGTONE and
                // TYPE_NOTIFICATION, while group 3 passes 4, TYPE_ALARM. Each is ignored unless
                // its enable flag is set.
                case 1:
                    if (this.ringtoneEnabled) {
                        setRingtone(id, 1);
                        break;
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        setRingtone(id, 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        setRingtone(id, 4);
                        break;
                    }
                    break;
                // Shares describeTrack's text for the chosen row. A missing playlist or item shows
                // a toast and starts nothing.
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem shareTrack = this.playlist.getItem(id);
                            if (shareTrack != null) {
                                String shareMsg = describeTrack(shareTrack);
                                if (shareMsg == null || shareMsg.length() == 0) {
                                    shareMsg = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, themeId)});
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                case 14:
                    playTrack(id);
                    break;
                case 15:
                    playTrack(id);
                    break;
                // Dialog 3's onPrepareDialog reads pendingTrackInfoItem to start the fetch, so the
                // item is set before showDialog.
                case 6:
                    if (this.playlist != null) {
                        selectedTrack = this.playlist.getItem(id);
                        if (selectedTrack != null) {
                            selectedTrack.getTrackType().isLiveStream();
                            this.pendingTrackInfoItem = selectedTrack;
                            showDialog(3);
                            break;
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the control bar into the stub, and hides the stub when inflation yields null.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
		    View inflated = stub.inflate();
		    if (inflated == null) {
		        stub.setVisibility(View.GONE);
		    } else {
		    	TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
		    	if (trackTitle != null) {
					try {
			    		// If parsing throws IllegalArgumentException, the title keeps its default
			    		// colour.
			    		trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException exception) {
					}
		    	}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		// playlistFound turns true only when a saved track-info item is restored. Together with
		// showingTrackInfo, it forces a load with max age 0 instead of 86400000 ms (24 hours).
		boolean playlistFound = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	        if (pendingTrackInfoItem != null) {
	        	playlistFound = true;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        startupPending = false;
        // When the manager is idle, an expandable playlist is loaded through it, and its broadcast
        // fills the list later. Otherwise the playlist is built at once from the four resource
        // arrays and shown. When the manager is busy, a fresh start only recomputes the flags, and
        // the spinner appears if an expansion is running.
        if (!Radio123557_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123557_track_types, R.array.Radio123557_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((showingTrackInfo || playlistFound) ? 0 : 86400000L);
			} else {
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlist = playlistBuilder.setName("Radio123557/radio_playlist_341671_283381_123557")
					.addTracks(this, R.array.Radio123557_track_files, R.array.Radio123557_track_titles,
                            R.array.Radio123557_track_descriptions, R.array.Radio123557_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
        } else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123557_track_types, R.array.Radio123557_track_files);
				needRefreshAction = playlistExpandable;
			}
        	if (Radio123557_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Items are added only for a valid index. Their ids are info.position rather than the offset
	 * index, and their group ids match the cases in onContextItemSelected. Track info needs a
	 * non-null item; the ringtone item also needs telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem selection = this.playlist.getItem(trackIndex);
            if (selection != null) {
                menu.setHeaderTitle(selection.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
	
    /**
     * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog. Dialog 3 is an
     * indeterminate progress dialog whose cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
	        case 0:
	        	dialog = DialogFactory.create(this);
	        	break;
	        case 2:
	            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	                    .setTitle(R.string.track_info_dialog_title)
	                    .setView(this.trackInfoView)
	                    .setPositiveButton(android.R.string.ok, new DialogOkListenerAlt(this))
	                    .setOnCancelListener(new DialogCancelListenerAlt(this))
	                    .create();
	            break;
	        case 3:
	            dialog = new ProgressDialog(this);
	            ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
	            ((ProgressDialog)dialog).setIndeterminate(true);
	            ((ProgressDialog)dialog).setOnCancelListener(new CancelLoadListenerAlt(this));
	            break;
	        default:
	        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is built. The refresh item stays only
     * when needRefreshAction is set, and a spinner request made earlier is replayed now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    protected void onDestroy() {
        // Cleanup runs after super; the track-info task is cancelled and the album art view drops
        // its drawables.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored, but super is still called.
        int trackIndex = position + this.listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(i);
                }
                break;
            case R.id.refresh:
                // Saving the list position first lets updateListAdapter restore it once the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // The shuffle cases change the mode but leave handled false, so the item also
                // reaches ActionBarHelper.handleMenuItem and super.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // The repeat cases report the item as unhandled only when there is no playlist.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
        // The position is saved on every pause, so the next updateListAdapter restores it.
        savePlaybackPosition();
        this.configChanging = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView titleText;
        View artistHeading;
        View artistLine;
        TextView artistText;
        View scrollView;
        // Dialog 2 shows the stored track-info fields; dialog 3 starts the fetch that fills them.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description share one rule. A null or empty
                // value hides heading, separator line and text together, and a value shows all
                // three.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll view is handed to a runnable posted to run after the current
                        // message, once the new text has been laid out.
                        scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnableAlt(this, (ScrollView) scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                // Live streams are queried remotely by URI; assets are decoded from an
                // AssetFileDescriptor; other items are decoded from their URI.
                if (item.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    StreamStatsCallback callback = new StreamStatsCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    this.trackInfoTask = remoteTask;
                    RemoteTrackInfoTask remoteTask2 = remoteTask;
                    remoteTask2.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrackInfoItem = item;
                    TrackMetadataCallbackAlt callback2 = new TrackMetadataCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetDecodeTask assetTask = new AssetDecodeTask(callback2);
                        this.trackInfoTask = assetTask;
                        AssetDecodeTask assetTask2 = assetTask;
                        try {
                            String fileName = item.getUri();
                            String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The folder is prefixed only when it is non-empty. For example,
                            // folder "audio" and URI "a.mp3" give "audio/a.mp3", while a null or
                            // empty folder leaves "a.mp3".
                            if (!(audioFolder == null || "".equals(audioFolder))) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            assetTask2.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new TrackInfoUpdateRunnableAlt(this, item));
                            }
                        }
                    } else {
                        FileDecodeTask fileTask = new FileDecodeTask(callback2);
                        this.trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.mainHandler != null) {
                // With no pending item, the error runnable is posted instead of starting a task.
                this.mainHandler.post(new TrackInfoErrorRunnableAlt(this));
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
        // Only expandable playlists refresh here. EXPANDED status re-expands, SAVED reloads with a
        // 24-hour max age, and other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123557_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list can apply it.
        this.savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (this.savedListState != null) {
            getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        ActivityTracker.onResume(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration restart; onPause resets the flag.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys mirror those onCreate reads back. The dialog scroll offset is written only
		// while dialog 2 is showing.
		super.onSaveInstanceState(savedInstanceState);
        this.savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.savedListState);
        if (this.pendingTrackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);
        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Each bind and registration is guarded. onStop unbinds and nulls the receiver fields,
        // which lets the next onStart register again without doubling up.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed, with the START action and
            // PLAYER_TYPE 3.
            bindService(startIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio123557$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio123557$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory("android.intent.category.DEFAULT");
            // This receiver takes no constructor argument, so its activity is assigned afterwards.
            this.cacheReceiver = new Radio123557$AudioCacheServiceReceiver();
            this.cacheReceiver.activity = this;
            registerReceiver(this.cacheReceiver, filter);
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123557.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio123557$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Does nothing while audioService is still null.
        updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Saving is skipped while the manager is saving or expanding; an expansion was already
        // asked to save afterwards.
        if (this.playlistExpandable && !Radio123557_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.playlistTask != null) {
            this.playlistTask.cancel(true);
            this.playlistTask = null;
        }
        if (this.serviceBound) {
            unbindService(playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.cacheReceiver != null) {
            unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clearing these makes the next use look the views up again and lets updateNowPlaying
        // rewrite the title. hideRefreshProgress also drops any spinner request still waiting for
        // the menu.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
	}

	@Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
