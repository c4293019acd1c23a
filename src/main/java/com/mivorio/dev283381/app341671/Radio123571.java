/*
 * Drives a list screen for one radio playlist: it shows the tracks in a ListView, mirrors a bound
 * audio service in the play, pause, title and elapsed-time controls, and offers per-track context
 * actions such as ringtone, share, track info and cache downloads. The playlist is either built
 * straight from string-array resources or, when expandable, obtained from a playlist manager
 * service that loads a saved JSON file or expands the resources and reports back by broadcast,
 * with the list object passed through a static slot on the manager class. onStart binds the audio
 * and cache services and registers the receivers, and onStop saves, unbinds and unregisters them,
 * so broadcasts are only handled between those two calls. Shuffle and repeat choices go to the
 * local playlist, the service and shared preferences together, while the list's scroll position is
 * kept in activity preferences across pauses.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate, and onClick
 * also handles the previous, next, shuffle and repeat ids; list rows reach playTrack through
 * onListItemClick and per-track actions through the context menu.
 */
public class Radio123571 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the shared-preferences file that holds the playlist mode and repeat mode; onClick
     * reads the repeat mode back from it to choose the next mode in the cycle. It is separate from
     * getPreferences(), which holds the scroll position.
     */
    private static final String PREFS_NAME = "com.mivorio.dev283381.app341671.AudioActivity";

    /**
     * Keys in the activity's own preferences, written by saveListState. LIST_INDEX_KEY and
     * LIST_TOP_KEY are read back in bindListAdapter to return the list to the same row and pixel
     * offset; the other two record the playlist's player-state name and current index.
     */
    private static final String STATUS_PENDING_PLAYLIST_KEY = "playerState";
    private static final String TRACK_INDEX_KEY = "currentTrack";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Intent extra for the player type. The play button and onStart send the value 3 under it, and
     * AudioServiceReceiver reads it from state broadcasts with 0 as the default.
     */
    static final String PLAYER_TYPE_KEY = "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE";
    /**
     * Keys inside the PREFS_NAME file; each holds an enum name() string, so reading one back with
     * valueOf needs the exact constant name.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    // Menu items
    private static final int CONTEXT_MENU_ID_RINGTONE = Menu.FIRST;
    /**
     * Each constant serves as the group id of a context-menu entry, while the entry's item id
     * carries the list row position; onContextItemSelected switches on the group id and turns the
     * item id back into a playlist index.
     */
    private static final int CONTEXT_MENU_ID_NOTIFICATION = Menu.FIRST + 1;
    private static final int CONTEXT_MENU_ID_ALARM = Menu.FIRST + 2;
    private static final int CONTEXT_MENU_ID_SHARE = Menu.FIRST + 3;
    private static final int CONTEXT_MENU_ID_TRACK_INFO = Menu.FIRST + 5;
    private static final int CONTEXT_MENU_ID_PLAY_TRACK = Menu.FIRST + 13;
    private static final int CONTEXT_MENU_ID_PAUSE_TRACK = Menu.FIRST + 15;
    private static final int CONTEXT_MENU_ID_STOP_TRACK = Menu.FIRST + 16;
    private static final int CONTEXT_MENU_ID_RESUME_TRACK = Menu.FIRST + 14;
    private static final int CONTEXT_MENU_ID_DOWNLOAD = Menu.FIRST + 10;
    private static final int CONTEXT_MENU_ID_PRECACHE = Menu.FIRST + 11;
    private static final int CONTEXT_MENU_ID_CANCEL_DOWNLOAD = Menu.FIRST + 12;
    private static final int CONTEXT_MENU_ID_CLEAR_CURRENT = Menu.FIRST + 17;
    private static final int CONTEXT_MENU_ID_DELETE_CACHED = Menu.FIRST + 18;

    // Dialogs
    static final int MY_NO_EXTERNAL_SDCARD_DIALOG = 0;
    /**
     * Ids passed to showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
     * fills it on each showing. Showing the progress dialog starts the metadata lookup, and the
     * info dialog displays its result.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    
    /**
     * Shared by all instances; onCreate uses it only to look up the "button_grid" resource for the
     * action bar home button.
     */
    private static ThemeHelper buttonGridStyler = new ThemeHelper();
    
    private static boolean listenerEnabled = true;
    
    
    
    
    // Member variables
    
    // The stream type
	private SourceType streamType = SourceType.STREAM;
    

	// A toast that the activity can display if need be.
    private Toast toast = null;
    
    /**
     * Added to list row positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected. With an offset of 0, row 5 is playlist item
     * 5.
     */
    private int positionOffset;
    
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the value is then
     * reused to theme the action bar, to update it in onStart and for the fallback share text.
     */
    int themeId = -1;
    
    /**
     * This activity's playlist.
     */
    Playlist playlist;
    
    /**
     * When set, bindListAdapter starts track 0 once the adapter, playlist and service are all
     * present and the service is idle, then clears it. onCreate resets it to false.
     */
    boolean playlistPending;
    
    /**
     * These flags gate the ringtone, notification, alarm and share entries in the context menu and
     * their handlers; with these initial values only share is offered. The ringtone entry also
     * needs telephony.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action and primes a ShareActionProvider;
     * it is independent of shareAllowed, which governs the context menu.
     */
    private boolean shareEnabled = false;
    
    boolean autoPlayPending = false;
    
    /**
     * List scroll state from the saved bundle; onRestoreInstanceState stores it and onResume
     * applies it to the ListView and clears it.
     */
    private Parcelable listState;

    /**
     * True when the playlist resources describe a list that the playlist manager must load or
     * expand; then loading, saving and the refresh action go through the manager instead of
     * building the playlist in place.
     */
    private boolean playlistExpandable;
    /**
     * Set true by onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * bindRequested is set before each bindService call so that onStart and playTrack do not bind
     * a second time while a connection is pending; serviceBound is tested before unbinding, and
     * onStop resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Null until a connection supplies the bound service and again after onDestroy; uses below
     * check for null first, either directly or through isServicePlayingPlaylist.
     */
    AudioService audioService;
    
    


    /**
     * Bound cache service, or null; context actions that need it fall back to sending the
     * equivalent intent to AudioCacheService when it is not bound.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Checked in onStart to avoid binding again and in onStop before unbinding cacheConnection.
     */
    boolean cacheServiceBound;

    // The receiver that listens for broadcasts from the audio service
    private AudioServiceReceiver audioServiceReceiver;

    
    

    /**
     * Receivers are created and registered in onStart and unregistered and set back to null in
     * onStop, so a null field means the receiver is not registered.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Both connections are built once per activity with this activity passed in; audioConnection
     * is bound by onStart and playTrack, cacheConnection by onStart, and both are unbound in
     * onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

    /**
     * Posts the track-info fallback and error runnables from onPrepareDialog so they run after the
     * current dialog preparation returns.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * refreshMenuItem stays null until onCreateOptionsMenu keeps the refresh action.
     * refreshInProgress records a spinner request made before that item existed so the menu can
     * show it later, and needRefreshAction decides whether the refresh action is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    LoadTask loadTask;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    
    /**
     * Scroll offset of the track info dialog, written to the bundle in onSaveInstanceState while
     * the dialog shows and read back in onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * State of the track info dialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Track whose metadata is being fetched: set by the track-info context action, read by
     * onPrepareDialog for the progress dialog, parcelled in onSaveInstanceState, and cleared when
     * an asset cannot be opened and in onDestroy.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Restored from the bundle in onCreate; while set, onPrepareDialog fills the info dialog,
     * onSaveInstanceState records its scroll offset, and onCreate loads the saved playlist with a
     * maximum age of 0.
     */
    boolean showingTrackInfo;
    
    
    
    
    
    
    
    /*
     * For support of the ProgressTimer
     */
    Runnable progressRunnable = new ProgressUpdater22(this);
    /**
     * Runs the blink runnable while the service is paused: started by the receivers on a Paused
     * state and stopped when playback is preparing, playing or stopped.
     */
    ProgressTimer positionPoller = new ProgressTimer(new BlinkRunnable22(this));
    boolean syncPending;
    /**
     * Both views are looked up lazily from the layout; onStop sets seekBar back to null so it is
     * found again after a restart.
     */
    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title passed to setTrackTitle; saved in the instance bundle and compared with the
     * no_track text when the service stops.
     */
    String statusText; 
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Generate the "listening to..." text from a song's title and artist.
     * 
     * @param audioItem The song
     * @return The text that will be used in sharing and displayed when the
     * context menu is used.
     */
    private String describeTrack(AudioItem audioItem) {
        // Builds "title (a, b, c)" from the title and whichever of artist, album and the value
        // read from getYear() are non-empty, appends the URI when the item allows sharing it, and
        // falls back to the URI when there is no title. Example: title "Song", artist "A", empty
        // album and getYear() "1999" give "Song (A, 1999)". The result is always wrapped in the
        // listening_to string, so a null item still yields that string around an empty value.
        String retval = "";

        if (audioItem != null) {
            retval = audioItem.getTitle();

            if (retval != null && retval.length() > 0) {
                String artistName = audioItem.getArtist();
                String albumName = audioItem.getAlbum();
                String albumArtist = audioItem.getYear();

                boolean haveArtistName = artistName != null && artistName.length() > 0;
                boolean haveAlbumName = albumName != null && albumName.length() > 0;
                boolean haveAlbumArtist = albumArtist != null && albumArtist.length() > 0;

                // Parentheses appear only when at least one detail exists, and commas go only
                // between present details, so no leading or doubled comma is produced.
                if (haveArtistName || haveAlbumName || haveAlbumArtist) {
                    retval += " (";
                    if (haveArtistName) {
                        retval += artistName;

                        if (haveAlbumName) {
                            retval += ", " + albumName;
                        }

                        if (haveAlbumArtist) {
                            retval += ", " + albumArtist;
                        }

                    } else if (haveAlbumName) {
                        retval += albumName;

                        if (haveAlbumArtist) {
                            retval += ", " + albumArtist;
                        }
                    } else if (haveAlbumArtist) {
                        retval += albumArtist;
                    }

                    retval += ")";
                }

                // A separating space is added only when some text precedes the URI.
                if (audioItem.shouldShareUri()) {
                    if (retval.length() > 0) {
                        retval += " ";
                    }

                    retval += audioItem.getUri(); 
                }

            } else {

                // With no title, the URI stands in alone; a null or empty URI leaves the text
                // empty.
                String titleText = audioItem.getUri();
                if (titleText != null && titleText.length() > 0) {
                    retval = audioItem.getUri();
                } else {
                    retval = "";
                }
            }
        }

        return getString(R.string.listening_to, retval);
    }

    /**
     * Set the specified track as a ringtone.
     * 
     * @param nRingtoneType The type of ringtone to set the track as -
     *        RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
     *        or RingtoneManager.TYPE_ALARM. Exactly one of these values must be
     *        set.
     */
    private void setAsRingtone(int position, int nRingtoneType) {
        // Check whether the SD card is available
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            // We have access to the SD card, so we can copy the track there
            // and ask the device to set our copy as the ringtone
            if (playlist != null) {
                // Checks run in order: external storage, playlist, item, live stream, then
                // telephony; the first failure shows its toast and nothing is sent. An
                // out-of-range position yields a null item here rather than an exception, which
                // leads to the could-not-get-item toast.
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                
                
                if (audioItem != null) {
                    
                    // We can't set a streaming station or podcast as a
                    // ringtone
                    if (audioItem.getTrackType().isLiveStream()) {
                        
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(nRingtoneType)),
                                Toast.LENGTH_LONG).show();
                    
                        
                    // If they don't have telephony, they can't set a ringtone.
                    } else if (!hasTelephony() && nRingtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // The telephony check applies only to TYPE_RINGTONE, so notification and
                        // alarm sounds can still be set on a device without a phone.
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                    
                        // Create an intent for the SetRingtoneService, and put the data
                        // from this track in it so the service knows what to do
                        Intent service = new Intent(
                                this,
                                SetRingtoneService.class);
                        // The service receives the item, the playlist's folder and the type; its
                        // outcome comes back as RINGTONE_SET or ERROR broadcasts to
                        // SetRingtoneReceiver.
                        service.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
                        service.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", nRingtoneType);
                        
                        
            
                        // Tell the service to copy the file to the SD card and set it as a ringtone
                        startService(service);
                    }
                
                } else {
                    
                    // The selected item could not be found in the playlist.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }

            } else {

                // This resource is a generic error message we can display to
                // the user if they try to do something before the list of
                // songs has been loaded.
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }

        } else {

            // We can't set a ringtone when there is no SD card, so provide a
            // message to the user.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(nRingtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than
     * maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the latter makes PlaylistManagerReceiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent service = new Intent("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.action.LOAD", null, Radio123571.this,
        		Radio123571_PlaylistManager.class);
        service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", 
                "Radio123571_playlist.json");
        service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(service);
    }
    
    /*
     * Adapter maintenance
     */
    void bindListAdapter(ListView list) {
        // Installs a PlaylistAdapter on the first call and afterwards only points the existing
        // adapter at the current playlist, so one adapter instance survives playlist reloads. It
        // then restores the scroll position saved by saveListState; with no saved values the list
        // goes to row 0 at offset 0.
        if (list != null) { 
            if (getListAdapter() == null) {
                
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123571));
            } else {
                
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                	adapter.setPlaylist(playlist);
                }
            }

            // Now set the view to wherever it was when the tracklist was last
            // in the foreground
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listPosition = state.getInt(LIST_INDEX_KEY, 0);
                int listPositionY = state.getInt(LIST_TOP_KEY, 0);

                getListView().setSelectionFromTop(listPosition, listPositionY);
            }

            // A pending autoplay is handled only once both the playlist and the service are
            // present; the flag is cleared at that point even if the service was busy and nothing
            // was started.
            if (playlistPending && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist()); 
            		
                // Track 0 is started only when the service reports idle.
                if (audioService.isIdle() || (audioService.isIdle() && !playlistMatches)) {
                    playTrack(0);
                }

                playlistPending = false;
            }
        }
    }
    
    /**
     * Hand the given playlist to the audio service, keeping the track the
     * service is on if the service is already playing the same playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist. If the service holds
        // no playlist yet, the new one is handed over directly without any index matching.
        if (audioService != null && newPlaylist != null) {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null) {
                Playlist.prepareComparison();
                // When the service's list matches the activity's playlist field, the index search
                // is skipped and only the playback state is copied. When it is a different
                // playlist from newPlaylist altogether, the method returns early and the service
                // keeps its own list.
                if (!svcList.isSameAs(playlist)) {
                    if (!svcList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Finds the service's track in the new list: the service list's own current
                    // index is used when that slot still holds the item being played; otherwise
                    // the item is searched by equality, then by URI. Example: the service is at
                    // index 4 on an older copy of the same list and the track sits at 4 in the new
                    // list, so the new list's current index becomes 4. A -1 result leaves the new
                    // list's index untouched.
                    int trackIndex = svcList.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(svcList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes over the service's playback state before it replaces the
                // service's list.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Every setPlaylist call in this class is followed by refreshPlaylist; keep the two
            // together.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    /**
     * Whether the audio cache holds a file for the given URI.
     */
    boolean isTrackCached(String uri) {
        // Short-circuits to false when the cache service is unbound or the URI is null or empty,
        // so getFilePath is only asked about real URIs; otherwise it tests whether a file exists
        // at the cache's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Set the playlist mode to the given value.
     * 
     * @param playlistMode The mode (SEQUENTIAL or SHUFFLE)
     * @param toastText The text to show to the user, or null to be silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        // Applies the mode to the activity's playlist and separately to whatever playlist object
        // the service holds, then stores the mode name under PLAYLIST_MODE_KEY with a synchronous
        // commit.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        
        Playlist svcList = audioService != null ? audioService.getPlaylist() : null;

        if (svcList != null) {
            svcList.setPlaylistMode(playlistMode);
        }

        SharedPreferences state = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY,
                        playlistMode.name());
                editor.commit();
            }
        }

        // A null or empty text keeps the change silent, which is how the options-menu entries call
        // it.
        if (!(toastText == null || toastText.length() <= 0)) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service receives the mode directly rather than
     * through its playlist. The stored REPEAT_MODE_KEY value is what the repeat toggle in onClick
     * reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences state = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode
                        .name());
                editor.commit();
            }
        }

        // Give a notification to the user
        if (!(toastText == null || toastText.length() <= 0)) {
            showToast(toastText);
        }
    }
    
    /**
     * A generic routine to show a toast - reuse the current one if there is
     * one, otherwise create a new one. This is simply a convenience - it's
     * used so often, especially when switching the shuffle or repeat modes.
     * 
     * @param text
     *        The text to display.
     */
    private void showToast(String text) {
        // One Toast is created lazily and its text replaced on each call, so rapid mode changes
        // update a single toast instead of creating new ones. Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);

                toast.show();
            }
        }
    }
    
    /**
     * Update the buttons
     */
    private void updatePlayPauseButtons(boolean serviceIsPlayingPodcast) {
        // A true argument shows the pause button only when the service is on this activity's
        // playlist; otherwise the play button is shown, so playback of another playlist looks
        // stopped here. Buttons are looked up lazily and skipped when absent from the layout.
        serviceIsPlayingPodcast = serviceIsPlayingPodcast && isServicePlayingPlaylist();
        
        /*
         * Setup the play button
         */
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (serviceIsPlayingPodcast) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        /*
         * Setup the pause button
         */
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (serviceIsPlayingPodcast) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Tell the audio service to play the given track from this activity's playlist.
     * 
     * @param itemIndex The position in the current playlist of the track to play.
     */
    private void playTrack(int itemIndex) {
        // The playlist cursor moves first, so the service receives a list already pointing at
        // itemIndex.
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
        
        // The item is read through the list adapter, so bindListAdapter must have installed one
        // before this runs; without an item or a bound service nothing is sent and only the cursor
        // has moved.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(itemIndex);
        if (audioItem != null && audioService != null) {  
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Autoplay is turned off here; the explicit play intent carrying TRACK_INDEX is what
            // starts playback.
            audioService.setAutoPlay(false);
        	
        	// Create our intent and set the action we're going to use.  We use the intent
        	// for both starting and binding.
        	Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio123571.this, audioService.getClass());
        	serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", itemIndex);
        	
        	// Start up the service if not already.
        	startService(serviceIntent);
        	
	        // Clearing the cached title view makes the next updateNowPlaying look it up again and
	        // write the title, since updateNowPlaying only sets the title while this field is
	        // null.
	        trackTitleView = null;
	        
	        // If we don't have a connection, bind.  Otherwise, update the UI.
	        if (!serviceBound) {
	            // bindRequested stops onStart from issuing a second bind before the connection
	            // arrives; when already bound the controls are refreshed at once.
	            bindRequested = true;
	            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
	        } else {
	            // Set up the UI initially for what to display on the player
	            updateNowPlaying();
	        }
	        
        }
    }

    /**
     * Set the elapsed text
     */
    void setElapsedText(String elapsedText) {
        // The view is looked up once and kept; when the layout lacks it, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(elapsedText);
        }
    }
    
    /**
     * Given a ringtone type, returns the string of the type that can be used in
     * user messages.
     * 
     * @param ringtoneType
     *        The ringtone type, which must be one of: RingtoneManager.TYPE_RINGTONE,
     *        RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM.
     * 
     * @return The ringtype name, which must be one of: "ringtone", 
     * "notification sound", or "alarm sound"
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String retval = null;

        // Maps the three RingtoneManager types to user-facing strings; any other value throws
        // IllegalArgumentException, so callers must pass one of those constants.
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            retval = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            retval = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            retval = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return retval;
    }
    
    /**
     * Set the title at the top of the audio activity.
     * 
     * @param title
     *        The title.
     */
    private void setTrackTitle(String title) {
    	// statusText is updated even when the view is missing, because it is the value saved
    	// across recreation and compared when the service stops.
    	statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    
    /**
     * Ask the playlist manager to expand the playlist from the resources and
     * save it to a file, so that later the playlist can be loaded quickly.
     */
    final void expandPlaylist() {  
    	// Starts an expansion of the playlist from the string-array resources. The intent carries
    	// only the resource ids, the file name and the save request; the playlist object itself,
    	// holding only name, source, mode, repeat OFF and owner, travels through the manager's
    	// static slot. The manager answers with PLAYLIST_EXPANDED, or an ERROR broadcast with
    	// status ERROR_EXPANDING, and both handlers hide the spinner shown below.
    	Intent service = new Intent("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Radio123571_PlaylistManager.class);
    	
        // The mode comes from getPlaylistMode, so the current shuffle choice carries into the
        // refreshed list, while repeat is reset to OFF.
        Playlist pl = new PlaylistBuilder(this)
                .setName("Radio123571/radio_playlist_341671_283381_123571")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        
        if (pl != null) {
        	
        	// Put the playlist in a static property that can be accessed from
        	// the Playlist Manager Service
        	
        	Radio123571_PlaylistManager.setCurrentPlaylist(pl);
           
        	
        	service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123571_track_files);
            service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123571_track_titles);
            service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123571_track_descriptions);
            service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123571_track_types);
            service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123571_playlist.json");
            // The expanded list is written to the same JSON file that loadPlaylist and
            // savePlaylist use; unlike the LOADED handler, the EXPANDED handler does not call
            // savePlaylist itself.
            service.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(service);
            
            // The spinner shows now if the refresh item exists, otherwise it waits for
            // onCreateOptionsMenu.
            showRefreshProgress();
            
        } else {
            // When the builder returns null, the adapter is rebound to whatever playlist is
            // already held so the list still shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            bindListAdapter(getListView());
        }
    }
    
    /**
     * Get the playlist mode to use for a new playlist.
     * 
     * @return The playlist mode to use.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode retval = null;

        // Try to use the setting from the current list
        if (retval == null) {
            // Prefers the activity's playlist, then the service's mode, then SEQUENTIAL when
            // neither exists. The stored PLAYLIST_MODE_KEY value is not consulted here.
            if (playlist != null) {
                retval = playlist.getPlaylistMode();
            } else if (audioService != null) {
                retval = audioService.getPlaylistMode();
            } else {
                retval = PlaylistMode.SEQUENTIAL;
            }
        }

        return retval;
    }

    private void saveListState() {
        // Records the first visible row and its top pixel offset, which bindListAdapter passes to
        // setSelectionFromTop. Example: row 12 scrolled 30 px above the list top is stored as
        // index 12 and offset -30. An empty list has no child view, so the offset stays 0.
        int firstRow = getListView().getFirstVisiblePosition();
        int firstRowY = 0;
        View topRow = getListView().getChildAt(0);

        if (topRow != null) {
            firstRowY = topRow.getTop();
        }

        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor stateEditor = state.edit();
            if (stateEditor != null) {
                stateEditor.putInt(LIST_INDEX_KEY, firstRow);
                stateEditor.putInt(LIST_TOP_KEY, firstRowY);

                if (playlist != null) {
                    // Player state and current index are written only when a playlist exists;
                    // otherwise earlier stored values remain.
                    stateEditor.putString(STATUS_PENDING_PLAYLIST_KEY, playlist.getPlayerState().name());
                    stateEditor.putInt(TRACK_INDEX_KEY, playlist.getCurrentIndex());
                }

                // commit() writes synchronously before returning.
                stateEditor.commit();
            }
        }
    }

    /**
     * Determine whether the service is playing this activity's playlist. This
     * will return false if the service isn't available or if its playlist
     * doesn't match this one.
     * 
     * @return true iff the service is playing this playlist.
     */
    final boolean isServicePlayingPlaylist() {
        boolean retval = false;

        // True only when both the service and this activity's playlist exist and isSamePlaylist
        // matches them; the player receiver, updateNowPlaying and the previous and next buttons
        // rely on it to decide whether the service is acting on this list.
        Playlist svcList = audioService != null ? audioService
                .getPlaylist() : null;

        if (audioService != null && playlist != null
                && playlist.isSamePlaylist(svcList)) {
            retval = true;
        }

        return retval;
    }
    
    private boolean hasTelephony() {
        boolean retval = false;
        
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
        // returns false, which blocks setting ringtones and hides the ringtone context entry.
        if (manager == null || !(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            retval = true;
        }

        return retval;
    }
    
    /**
     * Build the intent used to share what is being listened to.
     */
    private Intent buildShareIntent() {
        String messageText = "";  // The message we will send as a share

        // The service's now-playing text wins when it has a current track, unless it equals the
        // no_track placeholder; the item's URI is appended after a space when the item allows
        // sharing it.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                messageText = getString(R.string.listening_to, title);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (messageText.length() > 0) {
                    messageText += " ";
                }
                
                String titleText = audioItem.getUri();
                
                messageText += titleText; 
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {

            // Set up the sharing text first.
            AudioItem audioItem = playlist.getCurrentItem();
            
            // Without a service track, the playlist's current item is described instead, which
            // requires a current index other than -1.
            messageText = describeTrack(audioItem);
        }

        // Be sure we have some kind of text to send. If the text is empty, then
        // we're probably not playing anything, so just use the app name.
        if (messageText.length() == 0) {
            // The last fallback uses the app title from ActionBarHelper, so the shared text is
            // never empty.
            messageText = getString(R.string.listening_to, ActionBarHelper
                    .getTitle(this, themeId));
        }
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);

        return sendIntent;
    }
    
    private void showRefreshProgress() {
        // If the refresh item does not exist yet, the request is stored in refreshInProgress;
        // onCreateOptionsMenu calls this again once the item exists, and the flag is then cleared
        // because the spinner is visible.
        if (refreshMenuItem != null) {   
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
   
    /**
     * Clears the spinner and any deferred request, so a later onCreateOptionsMenu will not show
     * it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        
        refreshInProgress = false;
    }
    
    final void updateNowPlaying() {
        // Does nothing unless the service is playing this activity's playlist, so the controls
        // never show another list's track.
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                
                // The title is written only when the view reference is null, as after playTrack or
                // onStop cleared it; otherwise the NOW_PLAYING_TEXT_CHANGED broadcasts keep the
                // title current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                
                // Set the timer
                int startingPosition = audioService.getPosition();
                // A position of -1 from the service is shown as 0:00.
                if (startingPosition != -1) {
                    String currentTime = TimeFormatter.format(startingPosition);
                    setElapsedText(currentTime);
                } else {
                    setElapsedText("0:00");
                }
                
               
                // Set the ProgressTimer in motion
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // While playing, progressRunnable is posted to the time view to run in one
                    // second; it is not posted when the view is missing.
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }

            } else {
                setElapsedText("0:00");                
            }
            
            // Buttons follow isPlaying, which updatePlayPauseButtons further restricts to this
            // playlist.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Like expandPlaylist, passes the playlist to the manager through its static slot rather than
     * in the intent, then asks it to write the JSON file.
     */
    final void savePlaylist() {
    	Intent saveIntent = new Intent("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.action.SAVE", null,
        		this, Radio123571_PlaylistManager.class);
    	saveIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123571_playlist.json");
    	
        Radio123571_PlaylistManager.setCurrentPlaylist(playlist);
    	
    	startService(saveIntent);
    }
    
    /*
     * Inner classes
     */

	public class PlaylistManagerReceiver extends
			BroadcastReceiver {
	
	    /**
	     * Adopts a loaded or expanded playlist, falls back to expansion when loading fails, and
	     * hides the spinner when expansion fails.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	
	        if ("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_LOADED"
	                .equals(action)) {
	        	// Computed before the playlist field is replaced, so it compares the service's
	        	// list with the old activity playlist: false with no service, true when the
	        	// service has no playlist, otherwise whether the service was already on this
	        	// activity's list.
	        	boolean needsTrackSelect = audioService == null ? false
	                    : audioService.getPlaylist() == null ? true : audioService
	                            .getPlaylist().isSamePlaylist(playlist);
                
                RepeatMode repeatMode = RepeatMode.OFF;
                // Also read before replacement, so the new playlist keeps the shuffle mode of the
                // one it replaces; repeat is always reset to OFF.
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist pl = Radio123571_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
    
                    // Order matters: the service is synced first so the new list picks up the
                    // service's current index and state, then the adapter is rebound to that list,
                    // and then the list is saved back to the file.
                    syncServicePlaylist(playlist);
                                               
                    bindListAdapter(getListView());
    
                    savePlaylist();
    
                    // When the service was on this list or had none, it is given the new object
                    // again even if syncServicePlaylist returned early.
                    if (needsTrackSelect) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
    
                    // We can't just wait for a broadcast for this. We may
                    // have been in the foreground all along.
                    updateNowPlaying();
                    
                    // A paused service sends no position updates, so the poller is started here to
                    // blink the elapsed time.
                    if (audioService != null && isServicePlayingPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        if (positionPoller != null) {
                            positionPoller.start();
                        }
                    }
                }
	        } else if ("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
	                .equals(action)) {
	        	
	        	// The playlist could not be loaded, so expand it instead.
	            expandPlaylist();
	           
	
	        } else if ("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
	                .equals(action)) {
	        	// Same adoption as the loaded case, without savePlaylist or the now-playing
	        	// refresh; the spinner is hidden whether or not a playlist was available.
	        	boolean needsTrackSelect = audioService == null ? false
	                    : audioService.getPlaylist() == null ? true : audioService
	                            .getPlaylist().isSamePlaylist(playlist);
                
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist pl = Radio123571_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
    
                    syncServicePlaylist(playlist);
                                               
                    bindListAdapter(getListView());
    
                    if (needsTrackSelect) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.ERROR".equals(action)) {
            	// Only the ERROR_EXPANDING status needs handling here; a missing status extra is
            	// ignored, and valueOf throws IllegalArgumentException for a name that
            	// PlaylistStatus lacks.
            	String statusString = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
            	if (statusString != null) {
            		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            		switch (status) {
            		case ERROR_EXPANDING:
            			hideRefreshProgress();
            			break;
            		default:
            			break;
            		}
            	}
            }
	    }
	}

	/**
	 * Registered for the ringtone service's success and error broadcasts; both are received
	 * without further action.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	
	        if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
	            // No action needed.
	            
	        } else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
	            // No action needed.
	        }
	    }
	}

	/**
	 * Receiver for broadcasts from the audio service, used to keep the player
	 * controls in step with the service.
	 */
	 public class AudioServiceReceiver extends BroadcastReceiver {
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        
	        // Every broadcast is ignored while the service is unbound or on another playlist, so a
	        // different list's playback never changes these controls.
	        if (isServicePlayingPlaylist()) {
	            if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
	                String stateString = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
	                
	                int playerType = intent.getIntExtra(PLAYER_TYPE_KEY, 0);
	                // The state extra must be a PlaybackState constant name; valueOf rejects
	                // anything else.
	                PlaybackState state = PlaybackState.valueOf(stateString);
	                
	                switch (state) {
	                // Preparing: the title is taken from the service, the pause button shown, the
	                // blink poller stopped with the time made visible again, and the seek bar and
	                // elapsed time reset to zero.
	                case Preparing:
	                    if (audioService != null) {
	                        setTrackTitle(audioService.getNowPlayingText());
	                    }
	                    
	                    updatePlayPauseButtons(true);
	                    
	                    if (positionPoller != null && timeCurrentView != null) {
	                        positionPoller.stop();
	                        timeCurrentView.setVisibility(View.VISIBLE);
	                    }

	                    if (seekBar != null) {
	                        seekBar.setProgress(0);
	                    }
	                    
	                    setElapsedText("0:00");
	                    break;

	                // Playing: updateNowPlaying refreshes the time and may post the progress
	                // runnable; the poller is stopped and the time left visible.
	                case Playing:
	                    updateNowPlaying();

	                    updatePlayPauseButtons(true);

	                    if (positionPoller != null && timeCurrentView != null) {
	                        positionPoller.stop();
	                        timeCurrentView.setVisibility(View.VISIBLE);
	                    }
	                    break;
	                    
	                // Paused: the play button returns and the poller starts.
	                case Paused:
	                    updatePlayPauseButtons(false);
	                    
	                    if (positionPoller != null) {
	                        positionPoller.start();
	                    }
	                    break;
	                    
	                // Stopped: resets seek bar and time, shows the play button, stops the poller,
	                // and blanks the title unless it already shows the no_track text. The seek bar
	                // is looked up here if not yet cached.
	                case Stopped:
	                    if (seekBar == null) {
	                        seekBar = (SeekBar)findViewById(R.id.seekbar);
	                    }
	                    if (seekBar != null) {
	                        seekBar.setProgress(0);
	                    }
	                    
	                    setElapsedText("0:00");
	                    
	                    updatePlayPauseButtons(false);
	                    
	                    if (positionPoller != null && timeCurrentView != null) {
	                        positionPoller.stop();
	                        
	                        timeCurrentView.setVisibility(View.VISIBLE);
	                    }
	                    
	                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
	                        setTrackTitle("");
	                    }
	                    break;
	                    
	                default:
	                    break;
	                }

	                // After any state change the list is redrawn so rows can reflect the new
	                // state.
	                BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
	                
	            } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
	                // The seek position extra defaults to 0; the bar moves only when it has been
	                // looked up, but the elapsed text is updated either way.
	                if (seekBar != null) {
	                    int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
	                    
	                    seekBar.setProgress(seekPosition);
	                    
	                    String currentTime = TimeFormatter.format(seekPosition);
	                    
	                    setElapsedText(currentTime);

	                } else {
	                    
	                    int seekPosition = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
	                    
	                    String currentTime = TimeFormatter.format(seekPosition);
	                    
	                    setElapsedText(currentTime);
	                }

	            } else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                String titleText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
	                // An empty title becomes the no_track text. A non-empty title is replaced by
	                // an empty one while the service is stopped, unless the title currently shown
	                // is the no_track text, in which case the new text is shown.
	                if (titleText == null || titleText.length() == 0) {
	                    titleText = getString(R.string.no_track);
	                } else if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
	                    // The service is stopped, so clear the title instead of showing
	                    // the text it still reports
	                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
	                        titleText = "";
	                    }
	                }
	                
	                setTrackTitle(titleText);
	                
	            }else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
                    
	            } else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
	                // Display the error from the service
	                String errorText = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
	                
	                // Error text replaces the title; a broadcast without a message is ignored.
	                if (errorText != null) {
	                    setTrackTitle(errorText);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Registered in onStart for the cache's DOWNLOADED, DELETED and STATUS_CHANGE broadcasts; it
	 * receives its activity reference at registration and takes no action on receipt.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
	    Radio123571 activity;
	
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Nothing to do.
	    }
	}
    
    

    /*
     * Overrides of the Activity interface
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// ActivityTracker is told before the default back handling runs.
    	ActivityTracker.onBackPressed(this);
    	
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View target) {
        if (target != null) {
            int targetId = target.getId();
            if (targetId == R.id.play) {
                // Play hands the current playlist to the service and asks it to play the
                // playlist's current index, or 0 when there is no playlist; nothing happens
                // without a bound service.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    
                	Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio123571.this, audioService.getClass());
                	serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra(PLAYER_TYPE_KEY, 3);
                	
                	startService(serviceIntent);
                }
                
            } else if (targetId == R.id.pause) {
                
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                
            } else if (targetId == R.id.stop) {
                // Stop the currently playing track.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                
            } else if (targetId == R.id.prev) {
                
                // For previous and next: when the service is on this list it moves and plays;
                // otherwise only the local cursor moves and the list is redrawn to show the new
                // current row, with a toast when no playlist is loaded yet.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                
                } else if (playlist != null) {
                    playlist.previous();
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                
                    // This resource is a generic error message we can display to the
                    // user if they try to do something before the list of songs has
                    // been loaded.
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    
                }

            } else if (targetId == R.id.next) {
                
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                
                } else if (playlist != null) {
                
                    playlist.next(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                
                    // This resource is a generic error message we can display to the
                    // user if they try to do something before the list of songs has
                    // been loaded.
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    
                }
                

            } else if (targetId == R.id.indicator_shuffle_box) {
                // If we are in SEQUENTIAL mode, switch to SHUFFLE mode and give the
                // user a notification. Otherwise, switch to SEQUENTIAL and give the
                // user a different notification.
                PlaylistMode mode = getPlaylistMode();
                // Only SEQUENTIAL switches to SHUFFLE; any other mode returns to SEQUENTIAL. The
                // current mode comes from getPlaylistMode.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (targetId == R.id.indicator_repeat_box) {
                // The REPEAT icon tapping loops through the three possible repeat
                // modes:
                // From OFF goes to ONE_TRACK.
                // From ONE_TRACK goes to ALL_TRACKS.
                // From ALL_TRACKS goes to OFF.
                // Each time the repeat mode is set, a message is given to the
                // user.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                        .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
                // The current mode comes from the PREFS_NAME preference, OFF when unset, not from
                // the playlist or service. Example: a stored ONE_TRACK leads to ALL_TRACKS and the
                // repeating_all_songs toast.
                switch (repeatMode) {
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
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = false;

        // The item id carries the list row position set in onCreateContextMenu; -1 means no row
        // and the item goes to the superclass.
        int index = item.getItemId();

        if (index != -1) {

            // Row position plus positionOffset gives the playlist index used by every case below.
            index += positionOffset;

            // The group id picks the action; an unknown group returns the superclass result
            // directly without reaching retval.
            switch (item.getGroupId()) {

            case CONTEXT_MENU_ID_RINGTONE:
                // Set the item as a ringtone, if allowed.
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                break;
            case CONTEXT_MENU_ID_NOTIFICATION:
                if (notificationAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_ID_ALARM:
                if (alarmAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_MENU_ID_SHARE:
                if (shareAllowed) {
                    Intent sendIntent = null;
                    
                    if (playlist != null) {
                        // A null item shows the could-not-get-item toast and no share activity
                        // starts.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String messageText = describeTrack(audioItem);

                            // Be sure we have some kind of text to send. If the text is empty, 
                            // just use the app name.
                            if (messageText.length() == 0) {
                                messageText = getString(R.string.listening_to, ActionBarHelper
                                        .getTitle(this, themeId));
                            }

                            sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                            
                            
                        } else {

                            // The selected item could not be found in the playlist.
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                                                        
                        }
                    } else {
                        // This resource is a generic error message we can display to the
                        // user if they try to do something before the list of songs has
                        // been loaded.
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        
                    }
                    
                    if (sendIntent != null) {
                        // Launch the intent, if we have one.
                        startActivity(sendIntent);
                    }
                }
                break;
            case CONTEXT_MENU_ID_TRACK_INFO:
                if (playlist != null) {
                    
                    AudioItem audioItem = playlist.getItem(index);
                    
                    if (audioItem != null) {
                        
                        audioItem.getTrackType().isLiveStream();
                        
                        // Only records the track and opens the progress dialog; onPrepareDialog
                        // then starts the metadata task for pendingTrack.
                        pendingTrack = audioItem;
                        
                        showDialog(TRACK_INFO_PROGRESS_DIALOG);
                    }
                }
                break;
                
            case CONTEXT_MENU_ID_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Cancelling needs the bound cache service; without it the action does
                        // nothing.
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            
            case CONTEXT_MENU_ID_DELETE_CACHED:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletes through the bound cache service when available, otherwise sends
                        // a DELETE intent carrying the URI to AudioCacheService.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent service = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                            startService(service);
                        }
                    }
                }
                break;
                
            case CONTEXT_MENU_ID_PLAY_TRACK:
                playTrack(index); 
                
                break;
    
            case CONTEXT_MENU_ID_PAUSE_TRACK:
                // Pause and stop apply only to the service's current track on this playlist; any
                // other row is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                        
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                
                break;
            // Resume replays the row through playTrack, the same path as the play entry.
            case CONTEXT_MENU_ID_RESUME_TRACK:
                playTrack(index); 
                
                break;
    
            case CONTEXT_MENU_ID_STOP_TRACK:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                
                break;
            case CONTEXT_MENU_ID_CLEAR_CURRENT:
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    
                    // The player is released only for the service's current track, while the cache
                    // progress for the row is reset to 0 whenever the cache service is bound; the
                    // list is redrawn if either happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                            
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        
                        audioService.releasePlayer();
                        handled = true;
                    }
                    
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        handled = true;
                    }
                    
                    if (handled) {
                        // Refresh the list to redraw it
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                                
                break;
            case CONTEXT_MENU_ID_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Only cacheable, non-live items are downloaded. DOWNLOAD and PRECACHE
                        // differ only in the last flag passed to download(), which matches the
                        // AUTOPLAY extra sent in the intent fallback: true here, false for
                        // precache.
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent service = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                startService(service);
                            }
                        }
                    }
                }
                
                break;
            case CONTEXT_MENU_ID_PRECACHE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent service = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                }
                
                break;
            default:
                return super.onContextItemSelected(item);
            }

            // Every handled group reports true, even when its checks prevented any action.
            retval = true;
        } else {
            retval = super.onContextItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Inflates the radio controls into the music_controls stub; when inflation yields nothing
        // the stub is hidden.
        setContentView(R.layout.audio_list);
        
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            
            controlsView.setLayoutResource(R.layout.radio_controls);  // Set the controls layout
            // With NO_ID the inflated controls take no id and keep the ids of their own
            // children.
            controlsView.setInflatedId(View.NO_ID);
            View inflatedView = controlsView.inflate(); // Do the actual inflation
            
            if (inflatedView == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                
                TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // ColorParser may reject the value with IllegalArgumentException, in which
                        // case the layout's own color stays.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));        
                    } catch (IllegalArgumentException ex) {
                        // Just use the uncolored default
                    }
                }
            }
        }
        
        // The control buttons are wired here; play and pause visibility is later switched by
        // updatePlayPauseButtons.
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
        
        // themeId is resolved once and reused for the action bar theme here and in onStart.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setHomeButton(ab, false, buttonGridStyler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
                
        // Set the context menu for the list
        ListView list = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        // Tint the background
        View frosting = findViewById(R.id.background_frosting);
        
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        
        // Restore the state variables
        long maxPlaylistAge = 86400000;
        // Set when the bundle holds a track whose info was being fetched; with showingTrackInfo it
        // selects a maximum age of 0 for loadPlaylist below.
        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
            
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        
            if (pendingTrack != null) {
                hasTrackInfo = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
           
            // Restoring statusText also writes it to the title view, so the title survives
            // recreation before the service reports again.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            // Restores a spinner request that was waiting for the options menu;
            // onCreateOptionsMenu acts on it.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        playlistPending = false;

        // If the manager is not already loading or expanding, this activity starts the work
        // itself; otherwise the result arrives by broadcast to the receiver registered in onStart.
        if (!Radio123571_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable lists go through the manager and get a refresh action; others are built
            // at once from the four string arrays and bound to the list.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123571_track_types, R.array.Radio123571_track_files);
                    
            if (playlistExpandable) {
                needRefreshAction = true;
                
                // Load the saved playlist; while track info is involved, accept any age.
                loadPlaylist(showingTrackInfo || hasTrackInfo ? 0 : maxPlaylistAge);
                
            } else {
                
                // Build the playlist directly from the resources.
                playlist = new PlaylistBuilder(this)
                .setName("Radio123571/radio_playlist_341671_283381_123571")
                .addTracks(this, R.array.Radio123571_track_files, R.array.Radio123571_track_titles, R.array.Radio123571_track_descriptions, R.array.Radio123571_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
            
                bindListAdapter(list);
            }
        } else {
            
            // On a fresh start the bundle supplied nothing, so expandability is computed here;
            // after recreation the restored values are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio123571_track_types, R.array.Radio123571_track_files);
            }
            
            // An expansion already under way gets its spinner back.
            if (Radio123571_PlaylistManager.isExpanding(this)) {
                
                showRefreshProgress();
            }
        }
        
        // Set the volume control for the audio activity
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
        ServiceHelper.init(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Each entry is added with its action as group id and the row position as item id, which
        // onContextItemSelected reverses.
        int index = info.position + positionOffset;

        // No entries are added for a row outside the playlist or before a playlist exists.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                
                // Track info is offered only when the item is present; the header falls back to a
                // generic title otherwise.
                menu.add(CONTEXT_MENU_ID_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone needs both the flag and telephony, matching the check in setAsRingtone.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(CONTEXT_MENU_ID_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_ID_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ID_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_ID_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case Radio123571.MY_NO_EXTERNAL_SDCARD_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            case Radio123571.TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog d = new ProgressDialog(this);
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog goes to LoadCancelListener22, which receives this
                // activity.
                d.setOnCancelListener(new LoadCancelListener22(this));
                dialog = d;
                break;
            case Radio123571.TRACK_INFO_DIALOG:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it on
                // each showing.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener22(this))
                        .setOnCancelListener(new DialogCancelListener22(this)).create();
                break;
            default:
                // Unknown ids go to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // The share entry keeps a ShareActionProvider primed with buildShareIntent only when
        // shareEnabled is set; otherwise it is removed from the menu.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                	actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }        
        
        // A second menu resource is inflated into the same menu after the radio options.
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // before the menu existed is shown now through showRefreshProgress.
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

    @Override
    protected void onDestroy() {
    	
    	ActivityTracker.onDestroy(this);
    	
        super.onDestroy();
            
        AudioService svc = audioService;
        
        // Cancels the metadata task, then drops the pending track, the service reference and the
        // album art drawables.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        pendingTrack = null;
        
        audioService = null;
        
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            
            albumArtView = null;
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; any other row starts playback through playTrack.
        int trackIndex = position + positionOffset;
        
        if (trackIndex >= 0) {
            
            playTrack(trackIndex);
            
        }

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        boolean itemSelected = false;
        
        switch (item.getItemId()) {
            case R.id.refresh:
               // Refresh saves the scroll position before re-expanding so bindListAdapter can
               // restore it when the new playlist arrives.
               saveListState();
                
               expandPlaylist();
               
               itemSelected = true;
               break;
            
            case R.id.share:
                
                startActivity(buildShareIntent());
                
                itemSelected = true;
                break;

            // Shuffle entries leave itemSelected false, so after changing the mode the item is
            // also offered to ActionBarHelper.handleMenuItem and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            
            case R.id.repeat_mode_off:
                // Repeat entries act only when a playlist exists; otherwise they fall through to
                // the other handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemSelected = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemSelected = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemSelected = true;
                }
                break;
                
            case R.id.goto_current_track:
                
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                
                // goto_current_track ends in the no_current_track toast in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemSelected = true;
                
                break;
                
            case R.id.stop:
                if (audioService != null) {
                    // Stop the currently playing track.
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                
                itemSelected = true;
                break;
            }
        

        // Items not handled here are tried with ActionBarHelper and then the superclass.
        return itemSelected || ActionBarHelper
                .handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
    	
    	ActivityTracker.onPause(this);
    	
        
        super.onPause();
        
        // The scroll position is saved on every pause so bindListAdapter can restore it.
        saveListState();
       
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Fills the info dialog only while showingTrackInfo is set and the view exists. Each of
        // the five detail sections follows one rule: a non-empty value sets the text and shows
        // heading, line and text; a null or empty value hides all three.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // The title is never hidden; a missing title shows the track_has_no_title
                        // text.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
    
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                        
                    }
                    
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                    
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                        
                    }
     
                    
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                    
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                        
                    }
                
                    
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                        
                    }
                    
                    
                    
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                    
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            
                            // Scrolling is restored only when a description is shown; the runnable
                            // is posted so it runs after the current preparation finishes.
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                            
                                Runnable scrollRunner = new ScrollRunnable22(this, scroller);
                                
                                scroller.post(scrollRunner);
                            }
                        }
                    
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                        
                    }
                    
                }
                
            }
            
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            
            // We will be loading the audio item named in the member variable.
            AudioItem audioItem = pendingTrack;
            // Starts the metadata fetch for pendingTrack; the task chosen depends on the track
            // type, and infoTask keeps it for onDestroy to cancel.
            if (audioItem != null) {
                
                // Live streams get a RemoteTrackInfoTask on the stream URI; other tracks are
                // decoded from an asset or from a file.
                if (audioItem.getTrackType().isLiveStream()) {
                    
                    pendingTrack = audioItem;
                    
                    MetadataCallback3 callback = new MetadataCallback3(this, audioItem);
                    RemoteTrackInfoTask task =  new RemoteTrackInfoTask(callback);
                    
                    infoTask = task;
                    task.execute(audioItem.getUri());
                    
                } else {
                 
                    pendingTrack = audioItem;
                    
                    TrackInfoCallback22 callback = new TrackInfoCallback22(this, audioItem);
                    
                    if (audioItem.isAsset()) {
                        AssetDecodeTask task = new AssetDecodeTask(callback);
                        infoTask = task;
                        
                        try {
                            String fileName = audioItem.getUri();
                            
                            // Resolve the file against the playlist folder
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            
                            
                            // Assets are opened relative to the playlist folder when one is set.
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null
                            // or empty folder opens the URI as given.
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                fileName = playlistFolder + "/" + fileName;
                            }
                            
                            task.execute(getAssets().openFd(fileName));
                            
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // When the asset cannot be opened, the task and pending track are
                            // cleared and TrackInfoRunnable2 is posted with the item.
                            infoTask = null;
                            pendingTrack = null;
                            
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable2(this, audioItem));
                            }
                        }
                    } else {
                        FileDecodeTask task = new FileDecodeTask(callback);
                    
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    } 
                }
            
                
                
            } else {

                // Without a pending track, an error toast runnable is posted instead of a task.
                if (uiHandler != null) {
                    uiHandler.post(new ErrorToastRunnable2(Radio123571.this));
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
        
        // Only expandable playlists are refreshed here: an EXPANDED manager status triggers
        // another expansion, SAVED reloads the file with a maximum age of 86400000 ms, and other
        // statuses do nothing. ActivityTracker.onRestart is called only in this case.
        if (playlistExpandable) {
            
            ActivityTracker.onRestart();
            
            PlaylistStatus status = Radio123571_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        
        // Keep the list state until onResume() restores it.
        listState = inState.getParcelable("listState");

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after use so a later resume does not reapply an old position.
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        /*
         * Remember that the configuration is being retained.
         */
        retainingConfig = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        /*
         * This saves the list state and the track info dialog state.
         */
        listState = getListView().onSaveInstanceState();
        // The keys written here are the ones onCreate and onRestoreInstanceState read; both sides
        // must change together.
        outBundle.putParcelable("listState", listState);
        
        // pendingTrack is stored only when set, and onCreate treats its presence as a track-info
        // request and loads the playlist with a maximum age of 0.
        if (pendingTrack != null) {
            outBundle.putParcelable("GettingTrackInfo", pendingTrack);
        }
        
        outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is taken from the live view only while the dialog shows;
        // otherwise no offset is written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        
        outBundle.putString("TrackInfoTitle", trackInfoTitle);
        outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
        outBundle.putString("TrackInfoArtist", trackInfoArtist);
        outBundle.putString("TrackInfoYear", trackInfoYear);
        outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outBundle.putString("TrackInfoDescription", trackInfoDescription);
        
        // refreshInProgress is saved under StartProgressWhenActionReady, so a spinner request that
        // had not yet reached the menu survives recreation.
        outBundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        
        outBundle.putBoolean("NeedRefreshAction", needRefreshAction);
        
        outBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outBundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        
        
        super.onStart();
       
        ActivityTracker.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
        // The default play mode is re-read on every start.
        streamType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds the audio service with the START action and player type 3 unless a connection
        // exists or a bind is already pending, such as one started by playTrack.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            
            // Create our intent and set the action we're going to use.
            Intent serviceIntent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, Radio123571.this, AudioService.class);
            serviceIntent.putExtra(PLAYER_TYPE_KEY, 3);
            
            
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start until cacheServiceBound reports a connection.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only while its field is null; onStop unregisters and nulls
        // them, so each start registers one of each.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            // The cache receiver gets its activity reference before registration.
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, intentFilter);
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123571.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        // Refreshes the controls in case the service is already connected and playing this
        // playlist.
        updateNowPlaying();
        
    }

    @Override
    protected void onStop() {
    	
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio123571_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();            
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinding resets bindRequested too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        // All four receivers are unregistered and nulled, matching the null checks in onStart.
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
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
       
        // Drops cached views; a null trackTitleView also makes the next updateNowPlaying write the
        // title again.
        trackTitleView = null;
      
        seekBar = null;
        
        // Any spinner or deferred spinner request is dropped when the activity stops.
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	    AudioService svc = audioService;
	}

}
