/*
 * Drives the list screen for one radio playlist: it builds or loads the playlist, shows it in a
 * list and controls playback through a bound AudioService, while AudioCacheService handles
 * downloads. onStart binds both services and registers four broadcast receivers that call back
 * into the package-private fields and methods here; onStop saves, unbinds and unregisters them, so
 * those callbacks arrive only between the two. An expandable playlist is loaded or rebuilt by a
 * playlist manager service that reports back by broadcast, while a static one is built in onCreate
 * from resource arrays. Shuffle and repeat choices are stored in shared preferences and applied to
 * both the activity's and the service's playlist.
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

/**
 * Radio playlist activity.
 *
 */
public class Radio123559 extends SherlockListActivity
                       implements View.OnClickListener {
    
    /**
     * Preferences file holding the mode names written by setPlaylistMode and setRepeatMode; the
     * list scroll position goes to the activity's own preferences instead.
     */
    private static final String PREF_FILENAME = "com.mivorio.dev283381.app341671.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    
    /**
     * Keys for the instance state bundle filled in onSaveInstanceState; the list state is read
     * back in onRestoreInstanceState, the rest in onCreate.
     */
    private static final String BUNDLE_LIST_STATE = "listState";
    private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
    private static final String BUNDLE_START_REFRESH = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    /**
     * Helper for theme-dependent resources.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Index the playlist reports when it has no current track or a lookup finds nothing.
     */
    private static final int INVALID_POSITION = -1;
    
    /**
     * Receivers are created and registered in onStart, then unregistered and set to null in
     * onStop; a null field is what tells onStart to register again.
     */
    private Radio123559$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio123559$AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Action bar style last applied to the sherlock ActionBar.
     */
    int actionBarStyle = -1;

    /**
     * The playlist associated with this activity.
     */
    Playlist playlist;

    /**
     * Whether the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string by the audio service receiver.
     */
    String statusText;
    
    /**
     * Scroll offset of the track info dialog, saved with the instance state and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * Track info values shown by dialog 2 in onPrepareDialog; a null or empty value hides that
     * field's row.
     */
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;

    String trackInfoDescription;
    
    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;

    boolean trackLoaded;

    /**
     * Replaced on every onStart with the default play mode from PodcastPreferences.
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Object for timing progress bar updates.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio123559ProgressTickListener(this));

    /**
     * Instance of runnable for updating current track time.
     */
    Runnable progressRunnable = new Radio123559TimeUpdateRunnable(this);

    /**
     * List state object for retaining list selection and scroll position when
     * switching orientations.
     */
    private Parcelable listState;

    /**
     * View object for track info dialog.
     */
    private View trackInfoView;

    /**
     * Task for getting track info.
     */
    TrackInfoTask trackInfoTask;
    
    /**
     * Item whose track info dialog 3 is fetching; kept in the instance state so the fetch can
     * start again after recreation.
     */
    AudioItem pendingTrackItem;

    AudioCache pendingTask;

    /**
     * Cached object for quick access to track title view.
     */
    private TextView trackTitleView;

    /**
     * Cached object for quick access to play button view.
     */
    private ImageButton playButton;

    /**
     * Cached object for quick access to pause button view.
     */
    private ImageButton pauseButton;

    /**
     * Cached object for quick access to stop button view.
     */
    private ImageButton stopButton;

    /**
     * Cached object for quick access to seek bar view.
     */
    SeekBar seekBar;

    /**
     * Cached object for quick access to time current view.
     */
    TextView timeCurrentView;

    /**
     * Released in onDestroy by clearing its drawables.
     */
    private ImageView frostingView;

    /**
     * The AudioService instance associated with this activity.
     */
    AudioService audioService;

    /**
     * Checked before binding and before unbinding the playback connection; onStop clears it after
     * unbinding.
     */
    boolean serviceConnected = false;
    
    /**
     * Stops onStart from calling bindService again while a bind started by onStart or playTrackAt
     * is pending; cleared in onStop.
     */
    private boolean bindingInProgress = false;
    
    /**
     * Feature switches for the context menu entries; as initialized, only sharing is offered in
     * the context menu and the share item is removed from the options menu.
     */
    private boolean ringtoneEnabled = false;
    
    private boolean notificationEnabled = false;
    
    private boolean alarmEnabled = false;
    
    private boolean shareEnabled = true;
    
    private boolean shareMenuEnabled = false;
    
    boolean debugEnabled = false;

    /**
     * Bound cache service, or null before its connection delivers it and after onStop; cache
     * actions fall back to starting the service with an intent when it is null.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    
    /**
     * Whether the track resources describe a playlist the playlist manager has to expand rather
     * than one built directly in onCreate.
     */
    private boolean playlistExpandable;
    
    /**
     * Set when a refresh starts before the options menu exists, so onCreateOptionsMenu shows the
     * spinner once it finds the refresh item.
     */
    private boolean refreshInProgress;
    
    /**
     * Refresh item of the current options menu, or null when the menu has not been built or has no
     * refresh item.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Reused by showToast so successive mode messages update a single toast.
     */
    private Toast toast = null;

    /**
     * Whether playback should start once the list adapter is updated.
     */
    boolean needsListRefresh;
    
    /**
     * Bound to the thread that creates the activity; used to post track info results from
     * onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /**
     * Last known rotation of the display in units of 90 degree clockwise
     * rotations from the device's default orientation. i.e. If the device's
     * normal orientation is in portrait mode, then a value of 1 represents the
     * display in landscape mode, 2 represents the display in upside-down
     * portrait mode, and 3 represents upside-down landscape mode.
     */
    private int lastRotation = -1;
    
    /**
     * Set by onRetainNonConfigurationInstance when the activity is kept across a configuration
     * change and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * One connection serves both the bind in onStart and the one in playTrackAt, and onStop
     * unbinds it.
     */
    private ServiceConnection playerConnection = new Radio123559PlaybackConnection(Radio123559.this);

    /**
     * Connection for AudioCacheService, bound in onStart whenever no cache service is held.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4(Radio123559.this);

    private Radio123559$AudioServiceReceiver audioServiceReceiver;

    private Radio123559$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Builds the "listening to" text for one item: the title, then the non-empty artist, album and
     * year in parentheses, then the URI when the item asks for it to be shared. For example, title
     * Song, artist A and year 1999 give "Song (A, 1999)". Without a title only the URI is used,
     * and a null item formats an empty string.
     */
    private String getTrackDescription(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                
                // If there is at least one other field besides the title ...
                if (hasArtist || hasAlbum || hasYear) {
                    // Start with the title ...
                    text = text + " (";
                    
                    // Then add info text separated by commas ...
                    if (hasArtist) {
                        // Each later field gets a leading comma only after an earlier one was
                        // written, so the parentheses never start with a comma.
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    
                    // End with ")"
                    text = text + ")";
                }
                
                // The URI follows the closing parenthesis, separated by a space.
                if (audioItem.shouldShareUri()) {
                    if (text.length() > 0) { text = text + " "; }
                    text = text + audioItem.getUri();
                }
            } else {
                // If no title, then include just the filename ...
                text = audioItem.getUri();
                // A null or empty URI becomes the empty string so the format call below gets no
                // null.
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = audioItem.getUri();
                }
            }
        }
        // The listening_to string resource takes the built text as its format argument.
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Checks each precondition in turn and toasts the first that fails: external storage mounted,
     * a playlist present, a valid item, not a live stream, and telephony available when the type
     * is a ringtone. Only when all pass does it start SetRingtoneService with the item, the
     * playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An index outside the playlist gives null here instead of calling getItem.
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast toast = Toast
                                .makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Sends an intent to the playlist manager to load the saved playlist, if it
     * is not older than the given age.
     * 
     * @param delayMillis
     *            maximum age of the saved playlist in milliseconds
     */
    private void requestPlaylistLoad(long delayMillis) {
        // The file name has to match the one savePlaylist and expandPlaylist use, so all three
        // work on the same saved playlist.
        Intent serviceIntent = new Intent("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.LOAD",     //
                                          null,                                         //
                                          this,                                         //
                                          Radio123559_PlaylistManager.class);           //
        serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",             //
                               "Radio123559_playlist.json");         //
        serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS",    //
                               delayMillis);                                           //
        startService(serviceIntent);
    }
    
    /**
     * Updates the list adapter, using the current playlist contents.
     * 
     * Also restores the saved list position and starts the first track when
     * playback is pending.
     * 
     * @param listView
     *            The list to update
     */
    void updateListAdapter(ListView listView) {
        
        // A null list view skips everything, including the pending playback start.
        if (listView != null) {
            // The adapter is created once and afterwards only given the new playlist; the cast
            // assumes a PlaylistAdapter is installed.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,                                    //
                                                   playlist,                                //
                                                   R.layout.audio_list_row_radio123559));                     //
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // The scroll position written by saveListPosition is reapplied on every update,
            // defaulting to row 0 at offset 0 when nothing is saved.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Start the first track if playback is pending and the player is
            // stopped, or paused on another playlist.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback of index 0 starts if the service is idle, or paused on a different
                // playlist; a player paused on this same playlist is left for the user to resume.
                if (audioService.isIdle() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrackAt(0);
                }
                // Cleared even when nothing started, so the request is consumed at most once per
                // set.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to whatever playlist the service holds, even
     * another one, then stores the mode name in the preferences file; a null or empty toastText
     * shows nothing.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        
        SharedPreferences preferences = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
                // commit writes synchronously, so the new mode is stored before the toast shows.
                editor.commit();
            }
        }
        
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Same pattern as setPlaylistMode for the repeat mode; the stored name is what the repeat
     * indicator cycles from in onClick.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences preferences = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Shows a toast with the given text message.
     * 
     * The same toast instance is reused between calls.
     * 
     * @param message
     *            the text message
     */
    private void showToast(String message) {
        // The toast is created lazily with empty text; null or empty messages are ignored.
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
    
    /**
     * Updates the Play and Pause button visibility based on whether the
     * player is playing and whether the player is playing the same
     * playlist as this activity.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The caller's flag only counts if the service is on this playlist, so playback of another
        // playlist shows Play here. When both buttons are found, exactly one of them is visible
        // afterwards.
        isPlaying = isPlaying && isPlayingThisPlaylist();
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

    /**
     * Starts a track through the audio service: the playlist's current index is set, the service
     * gets this playlist, and a play intent carrying the index goes out through startService. If
     * not yet bound, the same intent also binds; otherwise the progress display refreshes at once.
     * Without an item at the index or without a service only the current index moves.
     */
    private void playTrackAt(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Clearing the cached title view makes updateProgressDisplay look it up again and
            // reset the title from the service.
            trackTitleView = null;
            // bindingInProgress keeps onStart from issuing a second bind while this one is
            // pending.
            if (!serviceConnected) {
                bindingInProgress = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgressDisplay();
            }
        }
    }

    /**
     * Returns whether the audio at the given URI has a cached file.
     */
    boolean isCached(String uri) {
        // The cache service maps a URI to a file path and the audio counts as cached only if that
        // file exists; a missing service or an empty URI gives false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track and playback state when it plays the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist equals the activity's current one only the playback
                // state is copied; otherwise the new playlist has to be the same playlist as the
                // service's, or the method returns without touching the service.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it points at the item the service is
                    // actually playing; otherwise the current item is searched in the new
                    // playlist, first as an item and then by URI. For example, a service index of
                    // 2 whose item differs from the current item leads to a search, and a match at
                    // 5 makes 5 the new current index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == INVALID_POSITION
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == INVALID_POSITION) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = INVALID_POSITION;
                        }
                    }
                    // An index the new playlist rejects as invalid leaves its own current index as
                    // it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // With no service playlist at all the new playlist is handed over without adjustment.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The time view is looked up lazily and cached; with no such view in the layout the text is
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
     * Returns the user-facing name of a ringtone type
     * @param ringtoneType The ringtone type value
     * @return The name of the ringtone type
     * @throws IllegalArgumentException if the ringtone type is not recognized 
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }
    
    /**
     * statusText is recorded even when the title view is missing, so the text still survives
     * recreation through the bundle.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and save it
     * afterwards. A new playlist with this activity's name, playlist mode and repeat OFF is handed
     * over through the manager's static current playlist, and the refresh spinner stays on until
     * expansion ends. If the builder returns null a toast is shown and the list is rebound with
     * the playlist already held.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.EXPAND",       //
                                          null,                                             //
                                          getApplicationContext(),                              //
                                          Radio123559_PlaylistManager.class);                   //

        // Same name, source and owner as the static playlist built in onCreate.
        Playlist testPlaylist = new PlaylistBuilder(Radio123559.this) //
                .setName("Radio123559/radio_playlist_341671_283381_123559")   //
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (testPlaylist != null) {
            // Set before startService, because the intent only carries resource ids and the file
            // name.
            Radio123559_PlaylistManager.setCurrentPlaylist(testPlaylist);
            
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",         //
                                   R.array.Radio123559_track_files);
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",        //
                                   R.array.Radio123559_track_titles);
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",  //
                                   R.array.Radio123559_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",   //
                                   R.array.Radio123559_track_types);
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",             //
                                   "Radio123559_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", //
                                   true);
            
            startService(serviceIntent);
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Mode precedence: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset for updateListAdapter to restore, plus
     * the playlist's player state name and current index. An empty list has no child view, so the
     * offset stays 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View firstView = getListView().getChildAt(0);
        if (firstView != null) {
            listTop = firstView.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service and a playlist both exist and the service holds the same playlist;
     * whether anything is actually playing is not checked.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            return playlist.isSamePlaylist(audioServicePlaylist);
        }
        return false;
    }
    
    /**
     * A missing telephony manager counts as having telephony, so only a device reporting
     * PHONE_TYPE_NONE is treated as having no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephony == null ||
               telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Chooses the share text in order: the service's now-playing text unless it is the no-track
     * text, plus the item URI when it should be shared; else the description of this playlist's
     * current item; else "listening to" with the action bar title. The text goes out as plain text
     * with ACTION_SEND.
     */
    private Intent createShareIntent() {
        String intentText = "";
        
        // Any current track on the service is used, even one from another playlist.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                intentText = getString(R.string.listening_to, title);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (intentText.length() > 0) { intentText = intentText + " "; }
                intentText = intentText + audioItem.getUri();
            }
            
        } else if (playlist != null) {
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != INVALID_POSITION) {
                intentText = getTrackDescription(playlist.getCurrentItem());
            }
        }
        if (intentText.length() == 0) {
            // The last fallback uses the action bar title for the style chosen in onCreate.
            intentText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, intentText);
        
        return shareIntent;
    }
    
    /**
     * Puts an indeterminate progress view on the refresh item. Without the item the request is
     * kept in refreshInProgress, and onCreateOptionsMenu calls back here once it finds the item,
     * which clears the flag.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // Shown once the refresh action is available.
            refreshInProgress = true;
        }
    }
    
    /**
     * Also drops any pending request, so a menu built later does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Refreshes time text and play and pause buttons from the service, only when it holds this
     * playlist. A position of -1 shows 0:00, and no current track shows 0:00 as well.
     */
    final void updateProgressDisplay() {
        if (audioService != null && this.isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only when no title view is cached, as after
                // playTrackAt or onStop clears it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // While playing, the time update runnable is posted on the time view one second
                // later; without a time view nothing is posted.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The playlist is handed over through the manager's static current playlist before
     * startService, since the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.SAVE",         //
                                          null,                                         //
                                          this,                                         //
                                          Radio123559_PlaylistManager.class);           //
        serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",                 //
                               "Radio123559_playlist.json");             //
        Radio123559_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker hears of the back press before the default handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play always gives this
     * playlist to the service and asks it to play the playlist's current index, or 0 without a
     * playlist. Previous and next go through the service only when it holds this playlist;
     * otherwise they move the activity's own current index and redraw the list.
     */
    @Override
    public void onClick(View src) {
        if (src != null) {
            switch (src.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // The current index may be -1 when none is set; it is sent as it is.
                    int seekPosition = playlist != null ? playlist
                            .getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
                            seekPosition);
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
                break;
            case R.id.pause:
                // Pause and stop go to the service whatever playlist it is playing.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Without this playlist in the service, previous only moves the activity's own
                    // index, and the list is redrawn to reflect it.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
                
            case R.id.indicator_shuffle_box:
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
                
            case R.id.indicator_repeat_box:
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // the stored preference rather than the playlist's mode. A stored name that is not
                // a RepeatMode makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)
                        .getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()))) {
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
                break;
            default:
                break;
            }
        }
    }

    /**
     * Menu items carry the list row as item id and the action as group id, as onCreateContextMenu
     * adds them; listOffset turns the row into a playlist index. Groups 1 to 4 repeat the enable
     * checks made when the menu was built, the others act on the chosen item, and unknown groups
     * go to the superclass. An item id of -1 skips all of this.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        
        int selectedItem = item.getItemId();
        if (selectedItem != -1) {
            // For example, row 3 with an offset of 0 acts on playlist index 3.
            selectedItem += listOffset;

            switch (item.getGroupId()) {
            case 1: // Set as ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Set as notification sound
                if (notificationEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Set as alarm sound
                if (alarmEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4: // Share
                if (shareEnabled) {
                    Intent shareIntent = null;
                    
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedItem);
                        if (audioItem != null) {
                            String intentText = getTrackDescription(audioItem);
                            if (intentText.length() == 0) {
                                intentText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
                            }
                            
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, intentText);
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
                break;
                
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
                
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null && audioItem.isCacheable() &&
                        !audioItem.getTrackType().isLiveStream()) {
                        // A bound cache service gets the request directly; otherwise a DOWNLOAD
                        // intent starts the service, with AUTOPLAY true as the direct call's last
                        // argument is here.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",           //
                                                       null,                                   //
                                                       getApplicationContext(),                    //
                                                       AudioCacheService.class);                   //
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
                                            audioItem.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY",
                                            true);
                            startService(intent);
                        }
                    }
                }
                break;
                
            case 12: // Download to device
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null && audioItem.isCacheable() &&
                        !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",           //
                                                       null,                                   //
                                                       getApplicationContext(),                    //
                                                       AudioCacheService.class);                   //
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
                                            audioItem.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY",
                                            false);
                            startService(intent);
                        }
                    }
                }
                break;
                
            case 13: // Cancel the download of the selected audio
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            case 14: // Play selected audio
                // Groups 14 and 15 both start the chosen track.
                playTrackAt(selectedItem);
                break;

            case 15: // Play selected audio
                playTrackAt(selectedItem);
                break;
                
            case 16: // Pause selected audio
                if (audioService != null && playlist != null) {
                    // Pause only acts when the chosen row is the service's current track on this
                    // playlist; other rows are ignored.
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                    if (isCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
                
            case 17: // Stop selected audio
                if (audioService != null && playlist != null) {
                    // Stop follows the same rule as pause: only the service's current track on
                    // this playlist is stopped.
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                    if (isCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
                
            case 18: // Reset position of selected audio
                // Reset sets the stored playback position to 0 through the cache service; for the
                // current track the service also releases its player first. The list is redrawn
                // only when something changed, which needs the current track or a bound cache
                // service.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                    boolean trackStateChanged = false;
                    
                    if (isCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedItem), 0);
                        }
                        trackStateChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(selectedItem), 0);
                        trackStateChanged = true;
                    }
                    
                    if (trackStateChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            case 19: // Delete cached audio
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
                                                       null,
                                                       getApplicationContext(),
                                                       AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI",
                                            audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
                
            default:
                // Unknown groups return the superclass answer directly, without setting handled.
                return super.onContextItemSelected(item);
            }
            
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Called when the activity is first created. Sets up the controls and the
     * action bar, restores the saved instance state and loads or builds the
     * playlist.
     * 
     * @param savedInstanceState
     *            The saved instance state, or null if a new instance is being
     *            created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        // The control bar is inflated from a stub with the radio controls layout; if inflation
        // gives nothing the stub is hidden. NO_ID keeps the inflated view's own id.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int titleColor = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(titleColor);
                        
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // Only play, pause and stop get this activity as click listener here.
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        if (playButton != null) { playButton.setOnClickListener(this); }

        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setOnClickListener(this); }

        if (stopButton == null) { stopButton = (ImageButton) findViewById(R.id.stop); }
        if (stopButton != null) { stopButton.setOnClickListener(this); }

        // Styles the action bar.
        if (this.actionBarStyle == -1) {
            // The theme's style is read once; -1 marks it as not yet chosen.
            this.actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        
        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the oldest saved playlist
        // accepted on a first load.
        final long dayMillis = 24 * 60 * 60 * 1000;
        
        View dividerView = findViewById(R.id.background_frosting);
        if (dividerView != null) {
            dividerView.setBackgroundColor(0x7F333333);
        }

        // NOTE: Bundle for onCreate() will be null if this is the first time 
        //       the activity is running.
        if (savedInstanceState != null) {
            // Restores the track info dialog state and the refresh flags saved in
            // onSaveInstanceState; a saved title is put back on screen at once.
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
            pendingTrackItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(BUNDLE_START_REFRESH);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE);
        }
        
        // Reset on every creation, so no pending start carries over.
        needsListRefresh = false;
        
        // While the manager is not loading, the playlist is either requested from the manager or
        // built here; during a load nothing new is requested.
        if (!Radio123559_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,                                               //
                                            R.array.Radio123559_track_types,                      //
                                            R.array.Radio123559_track_files);                     //
            if (playlistExpandable) {
                needRefreshAction = true;
                
                // Accept a saved playlist up to a day old, unless track info
                // is being restored.
                requestPlaylistLoad(showingTrackInfo || pendingTrackItem != null ? 0 : dayMillis);
            } else {
                // Build the static playlist from the track resource arrays.
                playlist = new PlaylistBuilder(Radio123559.this)                                       //
                        .setName("Radio123559/radio_playlist_341671_283381_123559")                            //
                        .addTracks(this,                                                                //
                                        R.array.Radio123559_track_files,                             //
                                        R.array.Radio123559_track_titles,                            //
                                        R.array.Radio123559_track_descriptions,                      //
                                        R.array.Radio123559_track_types)                             //
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                
                // The static playlist is ready at once, so the adapter is set here instead of from
                // a manager broadcast.
                updateListAdapter(listView);
            }
        } else {
            // After recreation the expandable and refresh flags come from the bundle instead.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, //
                        R.array.Radio123559_track_types, //
                        R.array.Radio123559_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running gets its spinner shown right away or once the menu
            // exists.
            if (Radio123559_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The current display rotation is stored in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds a row's context menu with the row as item id and the action as group id, which
     * onContextItemSelected reads back. Rows outside the playlist get no entries; the track info
     * entry needs an item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;
        int item = listIndex + listOffset;

        // Do not support context menu for empty playlist.
        if (playlist != null && playlist.isValidIndex(item)) {
            AudioItem audioItem = playlist.getItem(item);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the status (0), track info (2) and track info loading (3) dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            return DialogFactory.create(this);
            
        case 2:
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can fill and read
            // it; inflated without a parent because the dialog hosts it.
            trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(Radio123559.this))
                .setOnCancelListener(new ProgressCancelListener3(Radio123559.this));

            return builder.create();
            
        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListener2(Radio123559.this));
            return progress;

        default:
            break;
        }
        
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menus are inflated into one: the radio menu, whose share item is removed unless
        // shareMenuEnabled, then the default menu with the refresh item. Refresh is kept only when
        // needRefreshAction is set, and a refresh started before the menu existed gets its spinner
        // now.
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        if (this.needRefreshAction) {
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
        // Cancels any running track info task and drops the pending item and the service
        // reference, then clears the frosting image's drawables.
        ActivityTracker.onDestroy(this);
        
        super.onDestroy();

        AudioService oldAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // Release the image.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Task that is cancelled when the activity stops.
     */
    CacheRefreshTask3 loadPlaylistTask;

    /**
     * Tapping a row plays the matching playlist index; an index below 0 after adding listOffset is
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Get the selected item number ...
        int index = position + listOffset;
        if (index >= 0) {
            // Start playback of the selected item ...
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so they also reach ActionBarHelper and the superclass;
     * repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
                
            case R.id.refresh:
                // The scroll position is saved before expansion replaces the list, so
                // updateListAdapter can restore it afterwards.
                saveListPosition();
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
                // This item shows the no-current-track toast in every case.
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;

            default:
                break;
        }

        // Unhandled items go to ActionBarHelper first, then to the superclass.
        return handled ||
               ActionBarHelper.handleMenuItem(this, item) ||
               super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position and playlist state are saved on every pause, and the retaining flag is
        // cleared.
        ActivityTracker.onPause(this);
        super.onPause();
        
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills dialog 2 from the stored track info values and starts the fetch for dialog 3. Each
        // optional field's heading, line and text are shown only when its value is non-empty.
        // Dialog 3 picks a task by item kind: a remote lookup for live streams, an asset decode
        // for bundled assets, and a file decode otherwise.
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView contentText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentText != null) {
                        contentText.setText(trackInfoArtist);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentText != null) contentText.setVisibility(View.GONE);
                }
                
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                contentText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentText != null) {
                        contentText.setText(trackInfoAlbum);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentText != null) contentText.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                contentText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentText != null) {
                        contentText.setText(trackInfoYear);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentText != null) contentText.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                contentText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentText != null) {
                        contentText.setText(trackInfoShoutcast);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentText != null) contentText.setVisibility(View.GONE);
                }
                
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                contentText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (contentText != null) {
                        contentText.setText(trackInfoDescription);
                        contentText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posting runs the scroll later on the UI thread, after the text set
                            // above has been applied.
                            scrollview.post(new ScrollToPositionRunnable5(Radio123559.this, scrollview));
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (contentText != null) contentText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem pendingItem = pendingTrackItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    pendingTrackItem = pendingItem;
                    
                    TrackInfoLoaderListener listener = new TrackInfoLoaderListener(
                            Radio123559.this,
                            pendingItem);
                    trackInfoTask = new RemoteTrackInfoTask(listener);
                    ((RemoteTrackInfoTask) trackInfoTask).execute(pendingItem.getUri());
                } else {
                    pendingTrackItem = pendingItem;
                    
                    TrackInfoCallback3 callback = new TrackInfoCallback3(
                            Radio123559.this,
                            pendingItem);
                    if (pendingItem.isAsset()) {
                        trackInfoTask = new AssetDecodeTask(callback);
                        try {
                            String song = pendingItem.getUri();
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder "music" and file "a.mp3" give "music/a.mp3". Without
                            // a playlist the file name is used as is.
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                song = baseFolder + "/" + song;
                            }
                            // openFd throws for a missing asset, and also for an asset stored
                            // compressed.
                            AssetFileDescriptor afd = getAssets().openFd(song);
                            ((AssetDecodeTask) trackInfoTask).execute(afd);
                        } catch (IOException e) {
                            // On failure the task and pending item are cleared and an updater is
                            // posted through the handler instead of decoding.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                TrackInfoUpdater updater = new TrackInfoUpdater(Radio123559.this, pendingItem);
                                handler.post(updater);
                            }
                        }
                    } else {
                        trackInfoTask = new FileDecodeTask(callback);
                        ((FileDecodeTask) trackInfoTask).execute(pendingItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item an error runnable is posted instead of starting a task.
                TrackInfoErrorRunnable3 update = new TrackInfoErrorRunnable3(Radio123559.this);
                handler.post(update);
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // For an expandable playlist the manager's stored status decides: EXPANDED rebuilds it,
        // SAVED reloads the file with the same one-day limit as onCreate (86400000 ms), and any
        // other status does nothing.
        super.onRestart();
        
        // Expand or reload an expandable playlist according to the playlist
        // manager's status.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio123559_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }            
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the list state is taken here; onResume applies it once and then clears it.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the selected item position.
        listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Restore the selected item position.
        if (listState != null) {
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
        // Writes every restorable field, including the list state and, while the track info dialog
        // shows, its current scroll offset; the pending item is stored only when present.
        super.onSaveInstanceState(outState);
        // Save the ListView state (= includes scroll position) as a Bundle.
        listState = getListView().onSaveInstanceState();
        // Put the list state in the Bundle for later retrieval.
        outState.putParcelable(BUNDLE_LIST_STATE, listState);
        
        if (pendingTrackItem != null) {
            outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                // The offset is read from the dialog's scroll view at save time, so scrolling done
                // since it opened is kept.
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, 
                                trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_START_REFRESH, refreshInProgress);
        outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_STATUS_TEXT, statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
        
        // Styles the action bar.
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
        
        // The default play mode is read again on every start.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Connect to playback service, if possible.
        if (!serviceConnected && !bindingInProgress) {
            // Set before bindService so a later onStart or playTrackAt does not bind again while
            // this bind is pending.
            bindingInProgress = true;
            Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START",       //
                                       null,                            //
                                       this,                            //
                                       AudioService.class);             //
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",             //
                            3);        //
            bindService(intent,                                         //
                        playerConnection,                               //
                        Context.BIND_AUTO_CREATE);                      //
        }
        // The cache service is bound whenever none is held; onStop unbinds only once the
        // connection has delivered one.
        if (audioCacheService == null) {
            bindService(new Intent(this, AudioCacheService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only while its field is null, which onStop restores, so a
        // start and stop pair does not register one twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Radio123559$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio123559$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor taking the activity, so its field is set right
            // after creation.
            cacheReceiver = new Radio123559$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio123559$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
            
        // Does nothing until audioService has been set.
        updateProgressDisplay();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving, cancels the load
        // task, unbinds both services and unregisters all four receivers, setting each field to
        // null so onStart sets it up again.
        super.onStop();
        
        if (playlistExpandable && !Radio123559_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (loadPlaylistTask != null) {
            loadPlaylistTask.cancel(true);
            loadPlaylistTask = null;
        }

        // Both binding flags are cleared so the next onStart binds again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindingInProgress = false;
        }

        if (audioCacheService != null) {
            unbindService(audioConnection);
            audioCacheService = null;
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

        // Reset the UI members.
        trackTitleView = null;
        // Dropping cached views makes the next lookup use the current layout, and makes
        // updateProgressDisplay reset the title.
        seekBar = null;
        
        // Hiding also clears refreshInProgress, so a refresh running while stopped is not shown
        // again by the next menu.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
