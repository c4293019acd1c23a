/*
 * A list screen that shows a radio playlist, drives playback through a bound AudioService and
 * manages downloads through a bound AudioCacheService. The playlist is either built at once from
 * string-array resources or, when those arrays need expanding, loaded from or expanded into a JSON
 * file by Radio123570_PlaylistManager, whose broadcasts come back through the playlist manager
 * receiver. onStart binds the services and registers four receivers, and onStop saves the
 * playlist, cancels the load task and releases those bindings and registrations. Many fields are
 * package-visible because the receiver classes and helper objects read and write them directly.
 * Play, pause, stop, previous and next requests reach the service as intents sent with
 * startService, while playlists and modes are set on it by direct calls.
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

public class Radio123570 extends SherlockListActivity implements View.OnClickListener {
    // Dialog IDs
    private static final int DIALOG_PROGRESS = 0;
    /**
     * IDs passed to showDialog and switched on in onCreateDialog and onPrepareDialog. When
     * DIALOG_GETTING_TRACK_INFO is prepared, it starts the task that fetches the info.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Helper for coordinating grid / theme elements
    private static ThemeHelper gridHelper = new ThemeHelper();

    // Context menu groups
    private static final int CONTEXT_MENU_RINGTONE = 1;
    /**
     * Group ids for context menu items. Each item's own id is the row position, and
     * onContextItemSelected adds listOffset to that position to get the playlist index.
     */
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_TRACK_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_TRACK_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_TRACK_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_TRACK_PLAY = 14;
    private static final int CONTEXT_MENU_TRACK_PLAY_DOWNLOADED = 15;
    private static final int CONTEXT_MENU_TRACK_PAUSE = 16;
    private static final int CONTEXT_MENU_TRACK_STOP = 17;
    private static final int CONTEXT_MENU_TRACK_RESET_LISTEN_POSITION = 18;
    private static final int CONTEXT_MENU_TRACK_DELETE_DOWNLOAD = 19;

    /**
     * Created on first use by showToast and then reused, with only its text changed before each
     * show.
     */
    private Toast toast = null;

    // Audio info related
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set to null in onStop. resetProgress looks it up again by id, while the receiver's other
     * seek bar updates skip it when it is null.
     */
    SeekBar smallSeekBar;
    private ImageView coverImage;
    /**
     * The last text passed to setTrackTitle. It is saved under StatusText and compared with the
     * no_track string to decide whether a stop or a now-playing change should clear the title.
     */
    String statusText;
    private static boolean autoStartEnabled = true;

    // Used when restoring state
    private Parcelable listState;
    /**
     * Set to true in onRetainNonConfigurationInstance and set back to false at the end of onPause.
     */
    private boolean retainingInstance;

    // Action bar related
    int themeId = -1;
    /**
     * Non-null only while the options menu keeps the refresh item. When it is null,
     * showRefreshProgress falls back to setting progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that arrived before the menu existed.
     * onCreateOptionsMenu acts on it once the item is found, and it survives recreation under
     * StartProgressWhenActionReady.
     */
    private boolean progressPending;

    // Audio service related
    AudioService audioService;
    /**
     * onStart binds only when both serviceBound and serviceBinding are false. serviceBinding is
     * set just before each bindService call, and onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The playlist the list shows. isSamePlaylist against the service's playlist decides whether
     * service broadcasts and the prev and next buttons act on it.
     */
    Playlist playlist;

    // Allow setting ringtone, notification or alarm
    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled above, these flags start false, so onCreateContextMenu adds
     * none of the sound entries and onContextItemSelected ignores their groups.
     */
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    // Allow sharing current track
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of giving it a
     * ShareActionProvider.
     */
    private boolean shareAvailable = false;
    /**
     * True when Playlist.isExpandable reports that the resource arrays must be expanded by the
     * playlist manager. It switches onCreate to loading from file and makes onRestart reload or
     * re-expand and onStop save.
     */
    private boolean playlistIsExpandable;

    // Source for playback
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Cancelled and cleared in onStop.
     */
    CacheRefreshTask4 loadTask;
    /**
     * onStart creates and registers each receiver only while its field is null, and onStop
     * unregisters it and sets it to null, so each start after a stop registers fresh instances.
     */
    private Radio123570$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio123570$AudioServiceReceiver audioServiceReceiver;
    private Radio123570$SetRingtoneReceiver setRingtoneReceiver;
    private Radio123570$AudioCacheServiceReceiver cacheReceiver;

    // UI elements for track/status info
    TextView timeCurrentView;
    /**
     * Looked up lazily by setTrackTitle. onStop and playTrack set it to null to force a new
     * lookup, and updatePlaybackUi rewrites the title only while it is null.
     */
    private TextView trackTitleView;

    /**
     * While set, onStart does not bind the cache service, and onStop unbinds the cache connection
     * and clears the flag.
     */
    boolean pendingFlag = false;
    /**
     * Cleared in each onCreate. While it is set, refreshListAdapter may start track 0 and then
     * clears it.
     */
    boolean pendingListRestore = false;

    // Handler for posting to the UI thread
    private final Handler handler = new Handler();

    // Display rotation at creation time
    private int displayRotation = -1;

    // Updates the playback position
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable7(this));
    /**
     * updatePlaybackUi posts this on the time view to run one second later, but only while the
     * service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater4(this);

    // Current track info
    AudioItem trackInfoItem;
    /**
     * Whether the track info dialog is up. It is saved and restored with the trackInfo strings so
     * onPrepareDialog can refill the dialog after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, taken from the live view in
     * onSaveInstanceState.
     */
    int trackInfoScrollY;
    /**
     * The running decode task or remote lookup. onDestroy cancels it, and a failed asset open
     * clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated in onCreateDialog and searched by onPrepareDialog and onSaveInstanceState for the
     * info fields.
     */
    private View trackInfoView;

    /**
     * Added to list positions to turn them into playlist indices in item clicks, context menu
     * creation and context item handling. With an offset of 0, the fourth row, position 3, is
     * index 3.
     */
    private int listOffset;
    boolean hasExtraControls;

    /**
     * Null until the cache connection supplies it. Downloads and deletes then fall back to
     * starting AudioCacheService with an intent, cancel and progress reset are skipped, and
     * isCached answers false.
     */
    AudioCacheService audioCacheService;
    /**
     * These connections get this activity. onStart binds both of them, playTrack may bind the
     * audio one, and onStop unbinds them.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Keep track of activity visibility
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Turns a context menu choice into a playlist action. The item id is the row position, which
     * listOffset shifts into a playlist index, and the group id picks the action. An item id of -1
     * goes to the superclass, unknown groups return the superclass result, and every known group
     * counts as handled even when its guard skipped the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // Like createShareIntent, this falls back to naming the action bar
                                // title when the prompt comes out empty.
                                String sharePrompt = getListeningToText(audioItem);
                                if (sharePrompt.length() == 0) {
                                    sharePrompt = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharePrompt);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is stored for onPrepareDialog, which picks the lookup that
                            // fits this item when the waiting dialog is shown.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded; any other
                        // item is ignored without a message.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            // With the cache service bound, the download is requested directly.
                            // Otherwise AudioCacheService is started with a DOWNLOAD intent. This
                            // case passes true both as the third download argument and in the
                            // AUTOPLAY extra, and the plain download case below passes false in
                            // both places.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; it has no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_PLAY:
                    // Playing a downloaded copy and playing the track both call playTrack with the
                    // same index.
                    playTrack(index);
                    break;
                case CONTEXT_MENU_TRACK_PLAY_DOWNLOADED:
                    playTrack(index);
                    break;
                case CONTEXT_MENU_TRACK_PAUSE:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds. The service's autoplay is turned off before the intent is
                    // sent.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_MENU_TRACK_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_MENU_TRACK_RESET_LISTEN_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean positionReset;
                        // For the service's current track, the service's player is released before
                        // the stored progress is set to 0. For any other track, only the cache's
                        // stored progress is reset. Without the cache service nothing is reset and
                        // the list is not redrawn.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            positionReset = true;
                        } else {
                            positionReset = false;
                        }
                        // The list is redrawn only when a progress value was actually reset, so
                        // the rows show the new position.
                        if (positionReset) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // When the cache service is not bound, deletion falls back to a DELETE
                            // intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and never reach handled
                    // = true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the layout and controls, applies the theme and restores track info and title state
     * from the bundle. It then gets the playlist in one of three ways: wait for a manager that is
     * already loading or expanding, load the saved JSON file when the arrays are expandable, or
     * build the playlist from the arrays and show it at once. On a fresh creation neither playlist
     * nor audioService is set yet, so getPlaylistMode gives SEQUENTIAL for the built playlist.
     * Services and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Set content for inflated ViewStub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // Without the stub the activity runs without the radio controls, and every control lookup
        // below accepts null.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated layout keeps the id it declares.
            stub.setInflatedId(View.NO_ID);
            View view = null;

            // Inflate the view
            view = stub.inflate();

            // Fall back gracefully if we cannot inflate the associated view
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If ColorParser.parse throws IllegalArgumentException, the title keeps the
                    // colour from its layout.
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }

        // Buttons are looked up only while still null, and updatePlayPauseButtons repeats the same
        // lazy lookup. Each found button sends its clicks to onClick.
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

        // Deal with themes
        if (themeId == -1) {
            // themeId starts at -1, so the theme id is read only once per instance; onStart
            // applies it to the action bar again.
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Remember to set display options on start as well
            ActionBarHelper.setHomeButton(actionBar, false, gridHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Ready to show any context menus
        registerForContextMenu(listView);

        View frostingView = (View) findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Restore track info state
        boolean waitingForTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // waitingForTrackInfo marks a lookup that was still running when the state was saved.
            // Together with showingTrackInfo, it makes the playlist load below accept a saved file
            // of any age.
            waitingForTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also writes the value back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Build or load the playlist unless the manager is already working on it
        pendingListRestore = false;
        // While the manager is busy, no load or build is started here, and its later broadcast
        // delivers the playlist to the receiver.
        if (! Radio123570_PlaylistManager.isLoadingOrExpanding(this)) {
            // See if playlist needs expanding
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio123570_track_types,
                    R.array.Radio123570_track_files);

            // Prepare playlist
            if (playlistIsExpandable) {
                // Mark expanding for addition to options menu
                refreshActionNeeded = true;

                // Load the saved playlist; accept any age while track info is involved
                loadPlaylistFromFile((showingTrackInfo || waitingForTrackInfo)? 0 : 3600 * 24 * 1000);
            } else {
                // Arrays that need no expanding are turned into the playlist at once and shown,
                // with repeat off.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio123570/radio_playlist_341671_283381_123570")
                        .addTracks(this,
                                R.array.Radio123570_track_files,
                                R.array.Radio123570_track_titles,
                                R.array.Radio123570_track_descriptions,
                                R.array.Radio123570_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        } else {
            // Keep showing the progress meter if reopened, don't expand file again
            if (savedInstanceState == null) {
                // On a fresh creation while the manager is busy, the expandable flag is worked out
                // again. After recreation, the flags restored from the bundle are kept.
                playlistIsExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio123570_track_types,
                        R.array.Radio123570_track_files);
                refreshActionNeeded = playlistIsExpandable;
            }
            if (Radio123570_PlaylistManager.isExpanding(this)) {
                // A running expansion shows the refresh spinner, or, before the menu exists, marks
                // it pending.
                showRefreshProgress();
            }
        }

        // Set volume control to audio control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Keep track of activity visibility
        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        // Get current orientation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row. Each item's id is the row position, not the playlist
     * index, so onContextItemSelected adds listOffset again. A row outside the playlist gets no
     * header and no items. The ringtone entry also needs a device that reports a phone type.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo item) {
        super.onCreateContextMenu(menu, view, item);
        // onCreate registers the list view for context menus, and a list view supplies an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item;
        int index = info.position + listOffset;

        // Add menu items only if index is valid
        if (playlist != null && playlist.isValidIndex(index)) {
            // Choose an appropriate header that depends on index
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row resolves to an item, because the lookup
                // in onPrepareDialog needs one.
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtones only make sense on devices that can take calls
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created here once per id, and the content for each showing is filled in
     * onPrepareDialog. The inflated info view is kept in trackInfoView so that onPrepareDialog and
     * onSaveInstanceState can find its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater;
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok, new DialogClickListener3(this))
                        .setOnCancelListener(new DialogCancelListener3(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate because decoding reports no progress. Cancelling goes to
                // LoadCancelListener4.
                ProgressDialog tempDialog = new ProgressDialog(this);
                dialog = tempDialog;
                String msg = getString(R.string.getting_track_info);
                tempDialog.setMessage(msg);
                tempDialog.setIndeterminate(true);
                tempDialog.setOnCancelListener(new LoadCancelListener4(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates two menu resources into one menu and removes the share and refresh items when they
     * are not wanted. The refresh item is kept so showRefreshProgress can put its spinner there,
     * and a spinner that was requested earlier through progressPending is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            // Configure the share menu item
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null) {
                    // History file essentially doesn't exist, but setting it is important
                    // or default intent does not work by itself
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshActionNeeded) {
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

    /**
     * Cancels the track info task and drops the service, item and cover image references.
     * Unbinding has already happened in onStop when the service was bound.
     */
    @Override
    protected void onDestroy() {
        // Keep track of activity visibility
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        AudioService pendingService = audioService;

        // Kill worker threads as needed
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Dereference heavy pictures
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position is negative for header views; ignore clicks there
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles player and playlist actions from the options menu. An item still unhandled goes to
     * ActionBarHelper and then to the superclass. The shuffle items leave handled false, so after
     * the mode change they reach those handlers too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                // Stop playback
                if (audioService != null) {
                    // Post stop intent to service
                    Intent i = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(i);
                }

                handled = true;
                break;
            case R.id.refresh:
                // Save the list position and expand the playlist again
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // A repeat item counts as handled only when a playlist exists. Without one it falls
            // through to ActionBarHelper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        handled = handled || ActionBarHelper.handleMenuItem(this, item);
        return handled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state each time the activity leaves the foreground, and
     * clears retainingInstance.
     */
    @Override
    protected void onPause() {
        // Keep track of activity visibility
        ActivityTracker.onPause(this);

        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * Fills the managed dialogs each time they are shown. For the info dialog, each optional
     * field's heading, line and text view are shown together when its string is non-empty and
     * hidden with GONE otherwise, so an empty section leaves no gap. For the waiting dialog, it
     * starts the lookup that fits the stored item: a remote task for live streams, an asset decode
     * for packaged items and a file decode for the rest. Results come back through callback
     * objects that are given this activity.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
            // whatever it showed last.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows track_has_no_title instead of being hidden,
                    // so the title row is always filled.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        titleView.setText(noTitle);
                    }
                }

                // Hide any un-needed fields entirely
                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                // Hide any un-needed fields entirely
                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // post runs the runnable from the UI thread's queue after the current
                            // work, so it runs after the description text set above.
                            scrollView.post(new ScrollRunnable4(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The context menu stored this item before calling showDialog. It is null after a
            // failed asset open or after onDestroy.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // trackInfoItem stays set while the task runs, so onSaveInstanceState saves it and
                // a recreated activity treats the lookup as still waiting.
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    TrackInfoCallbackAlt2 infoCallback = new TrackInfoCallbackAlt2(this, audioItem);
                    RemoteTrackInfoTask infoTask = new RemoteTrackInfoTask(infoCallback);
                    trackInfoTask = infoTask;
                    // The task is kept in trackInfoTask so onDestroy can cancel it.
                    infoTask.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback5 infoCallback = new TrackInfoCallback5(this, audioItem);

                    // An asset path is taken relative to the playlist folder when one is set. For
                    // example, folder "radio" and uri "a.mp3" open "radio/a.mp3".
                    if (audioItem.isAsset()) {
                        String filename = null;
                        AssetDecodeTask infoTask = new AssetDecodeTask(infoCallback);
                        trackInfoTask = infoTask;
                        try {
                            filename = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            // openFd throws an IOException when the asset is missing or stored
                            // compressed. The catch then clears the task and the item and reports
                            // the item through TrackInfoRunnable on the UI thread.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            infoTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                // Report the failure on the UI thread
                                Runnable callbackRunnable = new TrackInfoRunnable(this, audioItem);
                                handler.post(callbackRunnable);
                            }
                        }
                    } else {
                        FileDecodeTask infoTask = new FileDecodeTask(infoCallback);
                        trackInfoTask = infoTask;
                        // Items that are neither live streams nor assets go to FileDecodeTask by
                        // their uri.
                        infoTask.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // Report the missing item on the UI thread
                Runnable callbackRunnable = new ErrorToastRunnable(this);
                handler.post(callbackRunnable);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. An EXPANDED status from the manager starts a new
     * expansion, and a SAVED status reloads the file with a maximum age of 3600 * 24 * 1000 =
     * 86,400,000 ms, one day, the same limit onCreate uses. Any other status leaves the playlist
     * as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123570_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist unless it is a day or more old
                loadPlaylistFromFile(3600 * 24 * 1000);
            }
        }
    }

    /**
     * The list state is only stored here. onResume, which runs after this callback, applies it to
     * the list view and clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check for saved scrolling position
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        // Keep track of activity visibility
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Remember that the activity is being recreated
        retainingInstance = true;
        // retainingInstance is set only on this path, and onPause clears it again.
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The list state is kept
     * in listState as well as in the bundle. The dialog's scroll offset is read from the live view
     * only while the info dialog is showing; otherwise TrackInfoScrollY is not written and
     * onCreate reads its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Keep the list position
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        savedState.putParcelable("listState", listState);

        // GettingTrackInfo is written only while a lookup holds an item, and onCreate takes its
        // presence as a lookup still waiting.
        if (trackInfoItem != null) {
            savedState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Explicitly save our scrolling position to guarantee it
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        savedState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Applies the theme and the default play mode, binds the audio service with a START intent and
     * the cache service, registers the receivers for audio, ringtone, cache and playlist manager
     * broadcasts, and finally redraws the player. Each step is guarded so that a second onStart
     * without an onStop does not bind or register twice. The closing updatePlaybackUi does nothing
     * while audioService is null; after a stop and restart it uses the reference kept from before,
     * since only onDestroy clears it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Keep track of activity visibility
        ActivityTracker.onStart(this);

        // Update theme elements
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Get default play behavior from preferences
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService so that a later onStart does not bind again
            // while this connection is still pending.
            serviceBinding = true;
            Intent i = new Intent(
                    "com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!pendingFlag) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Listen for state changes
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            // IntentFilter.match fails only when an intent carries a category the filter lacks, so
            // broadcasts with no category still match these filters.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123570$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio123570$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor argument, so its radio field is set right after it
            // is created.
            cacheReceiver = new Radio123570$AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio123570$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Update current playback state
        updatePlaybackUi();
    }

    /**
     * Saves the playlist when it is expandable and the manager is neither saving nor expanding. It
     * then cancels loadTask, unbinds whatever is bound and unregisters all four receivers. Finally
     * it sets the cached title view and seek bar to null so they are looked up again after the
     * next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Playlist might need to be saved if it's not saved already,
        // and an expand is not in progress
        if (playlistIsExpandable && ! Radio123570_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from the audio service
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            // serviceBinding is cleared too, so the next onStart binds again.
            serviceBinding = false;
        }
        if (pendingFlag) {
            unbindService(cacheServiceConnection);
            pendingFlag = false;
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
        // While smallSeekBar is null, position broadcasts update only the time text, until
        // resetProgress finds the bar again.
        trackTitleView = null;
        smallSeekBar = null;
        // hideRefreshProgress also clears progressPending, so a spinner requested before the menu
        // existed is dropped when the activity stops.
        hideRefreshProgress();

        // Keep track of activity visibility
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    /**
     * Stores the title in statusText even when the view cannot be found, so the text still reaches
     * saved state and the no_track comparisons.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up the time view once and keeps it; if the layout has no such view, the text is
     * dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Turns a RingtoneManager type into its label for toasts. Any other type throws
     * IllegalArgumentException; setAsRingtone is called only with the ringtone, notification and
     * alarm constants.
     */
    private String getTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not a live stream and, for the ringtone type only, that the device
     * reports a phone type. Each failed check shows its own toast. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type, and its reply
     * comes back to the ringtone receiver.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // Get the item and begin set ringtone task
                AudioItem audioItem =
                        playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                // isValidIndex guards getItem, so an out-of-range index arrives here as null and
                // gets the could-not-get-item toast.
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                        getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                        Toast.LENGTH_LONG).show();
                    } else {
                        // A device without a phone type can still set notification and alarm
                        // sounds; only the ringtone type is refused.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                            this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Let the service set the sound
                            Intent setIntent = new Intent(
                                    this, SetRingtoneService.class);
                            setIntent.putExtra(
                                    "com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setIntent.putExtra(
                                    "com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setIntent.putExtra(
                                    "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // No external storage available
            Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_no_external_storage,
                                    getTypeLabel(type)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds "title (album, artist, year)", leaving out empty parts and the parentheses when
     * all are empty. For example, title "Song", album "A" and year "C" give "Song (A, C)". The
     * uri is appended when the item allows sharing it. Without a title, the uri alone is used, or
     * "" when it is empty.
     */
    private String getListeningToText(AudioItem audioItem) {
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String composer = audioItem.getYear();
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeArtist = artist != null && artist.length() > 0;
                boolean includeComposer = composer != null && composer.length() > 0;
                if (includeAlbum || includeArtist || includeComposer) {
                    label = label + " (";
                    if (includeAlbum) {
                        label = label + album;
                        if (includeArtist) {
                            label += ", " + artist;
                        }
                        if (includeComposer) {
                            label += ", " + composer;
                        }
                    } else if (includeArtist) {
                        label = label + artist;
                        if (includeComposer) {
                            label += ", " + composer;
                        }
                    } else if (includeComposer) {
                        label = label + composer;
                    }
                    label = label + ")";
                }
                // The uri follows the bracketed details after one space, for example "Song (A, C)
                // " then the uri.
                if (audioItem.shouldShareUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label += audioItem.getUri();
                }
            } else {
                String filename = audioItem.getUri();
                label = filename != null && filename.length() > 0 ?
                        audioItem.getUri() : "";
            }
        }
        // Every path is wrapped in the listening_to string; a null item passes an empty label.
        return getString(R.string.listening_to, label);
    }

    /**
     * Starts an EXPAND request to the playlist manager with the resource arrays and the JSON file
     * name, and asks it to save after expanding. A playlist built without tracks, holding only the
     * name, source, modes and owner, is handed over first through setCurrentPlaylist. The
     * manager's PLAYLIST_EXPANDED broadcast then lets the receiver take the manager's current
     * playlist. The refresh spinner stays until that broadcast or an ERROR_EXPANDING status hides
     * it.
     */
    final void expandPlaylist() {
        Intent i = new Intent(
                "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio123570_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio123570/radio_playlist_341671_283381_123570")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // The local playlist hides the field here, so the else branch redraws the list with the
        // field, the playlist already shown.
        if (playlist != null) {
            Radio123570_PlaylistManager.setCurrentPlaylist(playlist);
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123570_track_files);
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123570_track_titles);
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123570_track_descriptions);
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123570_track_types);
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123570_playlist.json");
            i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Takes the mode from the shown playlist first, then from the service's playlist, and uses
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                // Use default mode if nothing is available
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * The gate used by the audio receiver, the play and pause buttons, updatePlaybackUi and prev
     * and next. It is true only when both playlists exist and isSamePlaylist matches them.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Asks the playlist manager to load the JSON file, with maxAge in milliseconds. The answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and for the latter the receiver calls
     * expandPlaylist.
     */
    private void loadPlaylistFromFile(long maxAge) {
        // Call loading service now, it should be fast
        Intent i = new Intent(
                "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.LOAD",
                null,
                this,
                Radio123570_PlaylistManager.class);
        i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123570_playlist.json");
        i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Saves the first visible row and its pixel offset from the top of the list, so
     * refreshListAdapter can restore the exact scroll with setSelectionFromTop. For example, row 5
     * scrolled up by 20 pixels stores listIndex 5 and listTop -20, and an empty list stores top 0.
     * The player state and current index are stored only when a playlist exists.
     */
    private void savePlaybackState() {
        ListView listView = getListView();

        int listIndex = listView.getFirstVisiblePosition();
        int listTop = listView.getChildAt(0) == null ? 0 : listView.getChildAt(0).getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Save position
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Save player state
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Before the menu exists it only
     * sets progressPending, which onCreateOptionsMenu and the saved state carry forward.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Builds the plain text share intent. While the service has a current track, its now-playing
     * text is used unless it is empty or equal to no_track, followed by the uri when the item
     * allows sharing it. Otherwise the playlist's current item goes through getListeningToText. If
     * the prompt is still empty, it names the action bar title.
     */
    private Intent createShareIntent() {
        String sharePrompt = "";
        if (audioService != null &&
                audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    ! title.equals(getString(R.string.no_track))) {
                sharePrompt = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (sharePrompt.length() > 0) {
                    sharePrompt = sharePrompt + " ";
                }
                sharePrompt += item.getUri();
            }
        } else if (playlist != null &&
                playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            sharePrompt = getListeningToText(item);
        }
        if (sharePrompt.length() == 0) {
            sharePrompt =
                    getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharePrompt);
        return sendIntent;
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is treated as unable to take calls.
     */
    private boolean hasTelephony() {
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when running is true and the service
     * plays this playlist, and play shows in every other case, so passing true while another
     * playlist plays still shows play.
     */
    void updatePlayPauseButtons(boolean running) {
        boolean isRunning = running && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isRunning) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isRunning) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and the cache's file path
     * for it exists. An unbound service or an empty uri gives false without checking the file
     * system.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping the playing track selected
    void replaceServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // When the service's playlist isSameAs the playlist field, no index is remapped.
                // Otherwise a list that is not the same playlist by isSamePlaylist stays in the
                // service, and the method returns without handing anything over.
                if (! current.isSameAs(playlist)) {
                    if (! current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Track down matching song in new list
                    int index = current.getCurrentIndex();
                    if (index == -1 ||
                            ! AudioItem.isSame(current.getItem(index),
                                    audioService.getCurrentItem())) {
                        // Look for track by item or by uri
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that was not found (-1) leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new playlist before the swap.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // This point is also reached when the service holds no playlist, so in that case the
            // new playlist is handed over without any comparison.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void stopBlinking() {
        // Needs the time view. The ticker is not stopped after onStop has nulled the seek bar
        // but before the time view has been looked up.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Unlike the receiver's other seek bar updates, this finds the seek bar again after onStop set
     * it to null, then shows 0:00.
     */
    void resetProgress() {
        if (smallSeekBar == null) {
            smallSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (smallSeekBar != null) {
            smallSeekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Redraws the time, title and buttons from the service, but only while the service plays this
     * playlist; otherwise nothing changes. The title is set only while trackTitleView has not been
     * looked up, which happens after onStop or playTrack set it to null. A position of -1 shows
     * 0:00.
     */
    final void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingCurrentPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    // Update title view
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    // The updater is posted on the time view, so nothing is scheduled when that
                    // view has not been found yet.
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Hands the shown playlist to the manager through setCurrentPlaylist and asks it to write the
     * JSON file. The manager answers with PLAYLIST_SAVED, which the receiver does not act on.
     */
    final void savePlaylist() {
        Intent i = new Intent(
                "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.SAVE",
                null,
                this,
                Radio123570_PlaylistManager.class);
        i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123570_playlist.json");
        Radio123570_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    // Click handler for certain onscreen controls
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play the current track
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // Post start intent to service
                    Intent i = new Intent(
                            audioService.getPlayAction(), null,
                                    this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                // Pause playback
                if (audioService != null) {
                    // Post pause intent to service
                    Intent i = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                // Stop playback
                if (audioService != null) {
                    // Post stop intent to service
                    Intent i = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // Previous track
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        // Update selected item
                        playlist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next track
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        // Update selected item
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode is read back from the preference that setRepeatMode
                // writes, with OFF as the default, so the cycle continues across restarts. A
                // stored name that is not a RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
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
     * Selects index in the shown playlist. Then, if the adapter has an item at that index and the
     * service exists, it hands the playlist to the service, turns autoplay off and starts playback
     * of that index by intent. The title view is set to null so updatePlaybackUi writes the new
     * title. When the service is already bound, the UI is redrawn at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            // Post start intent to service
            Intent i = new Intent(
                    audioService.getPlayAction(), null,
                            this, audioService.getClass());
            i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
            startService(i);
            trackTitleView = null;

            // Start receiving updates
            if (! serviceBound) {
                serviceBinding = true;
                // The play intent itself is used to bind, and serviceBinding is set so that
                // onStart does not bind a second time.
                bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Whether the options menu keeps the refresh item. onCreate sets it for expandable playlists,
     * and it is saved as NeedRefreshAction.
     */
    private boolean refreshActionNeeded;

    /**
     * Creates the PlaylistAdapter on the first call and afterwards swaps in the playlist field, so
     * the list always shows this.playlist. It then restores the scroll position saved by
     * savePlaybackState, defaulting to the top. While pendingListRestore is set, it starts track 0
     * when the service is idle or active on another playlist, and then clears the flag.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio123570));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restore the saved list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }

            if (pendingListRestore && playlist != null && audioService != null) {
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && ! playingCurrentPlaylist)) {
                    playTrack(0);
                }
                pendingListRestore = false;
            }
        }
    }

    /**
     * Applies the mode to the shown playlist and to the service's playlist, stores its name under
     * PLAYLIST_MODE and shows the prompt when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String prompt) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist current = audioService != null ? audioService.getPlaylist() : null;
        if (current != null) {
            current.setPlaylistMode(mode);
        }

        // Save playlist mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Sets repeat on the service and the shown playlist and stores it under REPEAT_MODE, which
     * onClick reads to pick the next mode in the cycle.
     */
    private void setRepeatMode(RepeatMode mode, String prompt) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save repeat mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    /**
     * Reuses one toast, created on first use, and changes only its text; a null or empty prompt
     * shows nothing.
     */
    private void showToast(String prompt) {
        if (prompt != null && prompt.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(prompt);
                toast.show();
            }
        }
    }
}
