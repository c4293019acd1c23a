/*
 * Runs a list screen for a built-in radio playlist: it builds or loads the playlist, shows it
 * through a PlaylistAdapter, and drives a bound AudioService with play, pause, stop, previous and
 * next intents. onStart binds the audio and cache services and registers four broadcast receivers
 * that call back into the package-private members here; onStop saves, unbinds and unregisters
 * them. Expandable playlists are built by the Radio123567_PlaylistManager service, which exchanges
 * the playlist through a static slot and reports by broadcast. Shuffle and repeat persist in
 * shared preferences, list scroll in the activity's own preferences.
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
 * Implements OnClickListener for the control buttons; its package-private fields and methods are
 * used by the receivers and helper objects that are given this activity.
 */
public class Radio123567 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean sAllowRingtone = true;
    /**
     * Shared by all instances; onCreate uses it to look up the button_grid resource for the action
     * bar home button.
     */
    private static ThemeHelper sButtonGrid = new ThemeHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it is still -1.
     */
    int currentIndex = -1;
    private SourceType streamType = SourceType.STREAM;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the current toast
     * instead of queueing another.
     */
    private Toast toast = null;

    // Controls

    private TextView trackTitleView;
    private ImageView frostingView;

    /**
     * Looked up lazily from the inflated controls and reused; onCreate attaches this activity as
     * their click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Created once in the constructor so bindService and unbindService receive the same connection
     * object, which unbindService requires.
     */
    private ServiceConnection audioServiceConnection;
    /**
     * onStart binds only when neither this nor bindRequested is set, playTrack binds whenever this
     * is false, and onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    // State variables

    // Context menu items to offer
    private boolean showRingtoneItem = false;
    /**
     * Each flag gates both adding a context menu item and acting on it when chosen; the ringtone,
     * notification and alarm flags start false and share starts true.
     */
    private boolean showNotificationItem = false;
    private boolean showAlarmItem = false;
    private boolean showShareItem = true;

    // Offset added to list positions to get playlist positions
    private int listOffset;

    // Saved state
    private Parcelable listState;

    boolean pendingSave = false;

    /**
     * Playlist shown in the list; onCreate and the playlist manager receiver replace it, and
     * isServicePlayingPlaylist compares the service's playlist against it.
     */
    Playlist playlist;
    /**
     * Bound audio service or null; onDestroy sets it to null, and uses here check for null first
     * or follow isServicePlayingPlaylist, which does.
     */
    AudioService audioService;

    /**
     * Posts the follow-up runnables from onPrepareDialog when a track info lookup cannot start.
     */
    private final Handler handler = new Handler();

    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it, and
     * it is saved across recreation.
     */
    private boolean showRefreshAction;

    // Info callback handling
    AudioItem pendingTrackInfoItem;
    /**
     * The running track info task, cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    private View trackInfoView;
    /**
     * Whether the track info dialog is open; saved with instance state, and when true at creation
     * the playlist is loaded with a zero max age.
     */
    boolean showingTrackInfo;
    /**
     * Set from the track resource arrays in onCreate or restored from saved state; onRestart and
     * onStop reload or save the playlist only while it is true.
     */
    private boolean playlistExpandable;
    private Radio123567$AudioServiceReceiver audioServiceReceiver;
    private Radio123567$SetRingtoneReceiver setRingtoneReceiver;
    private Radio123567$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio123567$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Cleared in onCreate; while set, refreshListAdapter starts track 0 once both playlist and
     * service exist, then clears it.
     */
    boolean needsPlaylistSync;

    private ServiceConnection cacheServiceConnection;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Cancelled and cleared in onStop.
     */
    CacheSyncTask4 trackInfoTask;
    /**
     * False here, so onCreateOptionsMenu removes the share action item instead of wiring a share
     * provider.
     */
    private boolean showShareProvider = false;
    CacheSyncTask4 pendingTask;

    /**
     * Screen rotation at creation time, -1 until onCreate reads the default display.
     */
    private int displayRotation = -1;

    public Radio123567()
    {
        audioServiceConnection = new PlaylistServiceConnectionVariant(this);
        cacheServiceConnection = new CacheServiceConnectionVariant(this);
    }

    /**
     * Builds the share text for one item. Without a title it uses the URI, or an empty string when
     * that is missing too, and adds nothing else. With a title, the non-empty artist, album and
     * year (read into composer, performer and author) follow in parentheses in that order, joined
     * by commas, and items that want their URI shared get it appended after a space. For title
     * Song, artist Ann, no album and year 1999 this gives Song (Ann, 1999). A null item gives an
     * empty description; the result always goes through the listening_to format string.
     */
    private String describeNowPlaying(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() == 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    description = item.getUri();
                else
                    description = "";
            }
            else {
                String composer = item.getArtist();
                String performer = item.getAlbum();
                String author = item.getYear();
                boolean haveComposer = false;
                if (composer != null && composer.length() > 0)
                    haveComposer = true;
                boolean havePerformer = false;
                if (performer != null && performer.length() > 0)
                    havePerformer = true;
                boolean haveAuthor = false;
                if (author != null && author.length() > 0)
                    haveAuthor = true;
                if (haveComposer || havePerformer || haveAuthor) {
                    description += " (";
                    if (haveComposer) {
                        description += composer;
                        if (havePerformer)
                            description += ", " + performer;
                        if (haveAuthor)
                            description += ", " + author;
                    }
                    else if (havePerformer) {
                        description += performer;
                        if (haveAuthor)
                            description += ", " + author;
                    }
                    else if (haveAuthor) {
                        description += author;
                    }
                    description += ")";
                }
                // Append the URI if the item wants it shared
                if (item.shouldShareUri())
                    description = description + " " + item.getUri();
            }
        }

        return getString(R.string.listening_to, description);
    }

    private void setAsRingtone(int adapterPosition, int ringtoneType) {

        // Check to see if external storage is available for writing
        String state = Environment.getExternalStorageState();
        // Checks run in order: mounted storage, a loaded playlist, a valid index with an item, a
        // non-stream track, then phone support; the first failure shows its own toast and nothing
        // is sent.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(adapterPosition))
                    item = playlist.getItem(adapterPosition);
                if (item != null) {

                    // Make sure that selected item is not an Internet stream
                    if (!item.getTrackType().isLiveStream()) {

                        // Without a phone, a ringtone cannot be set
                        if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // Notification and alarm sounds are allowed on devices without a
                            // phone; only TYPE_RINGTONE needs one. The item, playlist folder and
                            // type go as extras to SetRingtoneService, whose result comes back as
                            // a broadcast to SetRingtoneReceiver.
                            Intent svc = new Intent(this, SetRingtoneService.class);
                            svc.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                            svc.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            svc.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(svc);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // Internet stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing how old a saved copy may
     * be; callers pass 86400000 ms, which is 24 h, or 0. The manager reports back through the
     * broadcasts handled by Radio123567$PlaylistManagerReceiver.
     */
    private void loadPlaylistAsync(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.LOAD",
                null, this, Radio123567_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                        "Radio123567_playlist.json");
        intent.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position and, if a sync is
     * pending, starts playback. The adapter is created on first use and afterwards only given the
     * new playlist, so the list keeps one adapter across playlist reloads.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // Create or update the list adapter
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio123567);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    // Replace it with current playlist
                    adapter.setPlaylist(playlist);
                }
            }

            // Load the last scroll position, if any
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // listIndex and listTop are written by savePlaybackPosition; with no saved values the
            // list scrolls to the first row at offset 0.
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                // Scroll to position
                getListView().setSelectionFromTop(index, top);
            }

            if (needsPlaylistSync) {
                if (playlist != null && audioService != null)
                {
                    boolean serviceHasThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Track 0 starts when the service is idle, or is active on some other
                    // playlist. needsPlaylistSync is cleared only once playlist and service both
                    // exist, so a call made before the service connects leaves the request pending
                    // for a later call.
                    if (audioService.isIdle() || (audioService.isActive() && !serviceHasThisPlaylist))
                        playTrack(0);
                    needsPlaylistSync = false;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which are
     * separate references, then stores its name under PLAYLIST_MODE in the shared AudioActivity
     * preferences; commit writes synchronously. A null or empty message skips the toast, as the
     * options menu items do.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {

        if (playlist != null)
            playlist.setPlaylistMode(newMode);
        Playlist serviceList = null;
        if (audioService != null)
            serviceList = audioService.getPlaylist();
        if (serviceList != null)
            serviceList.setPlaylistMode(newMode);
        // Save for next time
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev283381.app341671.AudioActivity",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Display pop-up message
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Sets repeat on the service and on the activity's playlist and stores the mode name under
     * REPEAT_MODE; onClick reads that stored value back to choose the next mode in the cycle, so
     * it must stay a RepeatMode constant name.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        // Also change the mode for the currently loaded playlist
        if (playlist != null)
            playlist.setRepeatMode(newMode);
        // Save for next time
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev283381.app341671.AudioActivity",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        // Display pop-up message
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Empty or null text shows nothing. The Toast is created once with empty text and afterwards
     * only has its text swapped, so rapid calls update one toast.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service is
     * playing this activity's playlist, play in every other case. Buttons missing from the layout
     * are skipped.
     */
    void updatePlayPauseButtons(final boolean playing) {
        boolean serviceStarted = false;
        if (playing && isServicePlayingPlaylist())
            serviceStarted = true;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            // Either play or pause should be visible, but not both
            if (serviceStarted)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            // Either play or pause should be visible, but not both
            if (serviceStarted)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file already exists at
     * the cache path for it.
     */
    final boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Selects index in the playlist and asks the service to play it, even if it is already the
     * playing track. The item is read from the list adapter, so an adapter must be set before this
     * is called; a null item at that position does nothing further. The service gets the playlist
     * and the index before the play intent is sent.
     */
    void playTrack(int index) {

        if (playlist != null) {
            // Set the position
            playlist.setCurrentIndex(index);
        }

        // Index 0 comes from refreshListAdapter's sync and list clicks pass their adapter
        // position, so index must be within the adapter's range.
        AudioItem newTrack = (AudioItem)getListAdapter().getItem(index);
        if (newTrack != null) {
            // Start playback (even if this same track is already playing)
            if (audioService != null) {

                // Make sure it knows about the new playlist
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);

                // Start the service
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                startService(intent);

                // Dropping the cached title view makes updatePlaybackUi, which sets the title only
                // when this field is null, take the title from the service again.
                trackTitleView = null;

                // We get player service start/pause/stop information directly
                // from the Service, via a Service binding
                if (!serviceConnected) {
                    // Without a live binding the play intent also serves to bind; updatePlaybackUi
                    // runs here only when already connected.
                    bindRequested = true;
                    bindService(intent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                }
                else
                    // Now either start or restore progress bar and buttons
                    updatePlaybackUi();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. If the service's
     * playlist is neither the same as the activity's nor the same playlist as newPlaylist, the
     * method returns without handing anything over. Otherwise the service's index is kept when it
     * still points at the service's current item, else that item is looked up in newPlaylist by
     * identity and then by URI. A valid index is applied, the service's playback state is copied,
     * and only then does the service receive the playlist. With no playlist on the service it is
     * handed over directly.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                if (!current.isSameAs(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist))
                        return;
                    int newIndex = current.getCurrentIndex();
                    // Example: the service is at index 4 but its current item sits at index 2 in
                    // the reloaded list; the check fails, indexOf finds 2, and 2 becomes current.
                    // If neither lookup finds the item, -1 fails isValidIndex and the index is
                    // left alone.
                    if (newIndex == -1 || !AudioItem.isSame(current.getItem(newIndex), audioService.getCurrentItem())) {
                        // Find the service's current track in the new playlist
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newIndex = newPlaylist.indexOf(item);
                            if (newIndex == -1)
                                newIndex = newPlaylist.indexOfUri(item.getUri());
                        }
                        else
                            newIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(newIndex))
                        newPlaylist.setCurrentIndex(newIndex);
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Writes to the elapsed-time view, looking it up first if the field is empty; a layout without
     * it makes this a no-op.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value.
     */
    @SuppressWarnings("deprecation")
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Last text given to setTrackTitle; the audio service receiver compares it against no_track,
     * and it is saved and restored with instance state.
     */
    String statusText;

    /**
     * Records the text even when no title view is found, so statusText stays current while the
     * controls are missing.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Starts an asynchronous rebuild of the playlist from the track resource arrays. An empty
     * playlist carrying the name, current playlist mode, repeat OFF and owner class goes into the
     * manager's static slot first; then the intent names the four resource arrays and the JSON
     * file and asks for a save after expanding. The spinner shows until a PLAYLIST_EXPANDED
     * broadcast or an ERROR_EXPANDING status hides it. If the builder returns null, a toast
     * appears and the list is refreshed with the current playlist instead.
     */
    final void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio123567_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio123567/radio_playlist_341671_283381_123567")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                // Add this parameter in order to differentiate
                // different playlist classes used by different activities
                .setOwner(getClass().getName()).build();

        if (playlist != null) {
            // Hand the playlist to the manager statically
            Radio123567_PlaylistManager.setCurrentPlaylist(playlist);

            // Call Radio123567_PlaylistManager to do the work of expanding
            // and saving the playlist
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123567_track_files);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123567_track_titles);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123567_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123567_track_types);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                    "Radio123567_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            // Show progress
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // Then just refresh the list adapter
            refreshListAdapter(getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist, then from the service, then falls back to
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    TextView timeCurrentView;
    /**
     * Cleared in onStop; only the Stopped branch of the audio service receiver looks it up again,
     * other users skip it while null.
     */
    SeekBar seekBar;

    /**
     * Started when the service is paused on this playlist and stopped on the Stopped, Playing and
     * Preparing broadcasts; its runnable is given this activity.
     */
    ProgressTimer progressHandler = new ProgressTimer(new BlinkRunnableVariant(this));

    /**
     * Posted on the time view one second after updatePlaybackUi runs while the service is playing.
     */
    Runnable timeUpdater = new ProgressUpdaterVariant(this);

    /**
     * Saves the scroll position as the first visible adapter row plus the top offset of the first
     * child view, 0 when the list has no children, so refreshListAdapter can restore it with
     * setSelectionFromTop. The playlist's player state name and current index are saved alongside
     * when a playlist exists. Example: with row 7 first and scrolled 12 px up, this stores
     * listIndex 7 and listTop -12.
     */
    private void savePlaybackPosition() {
        // Save the current scroll position
        int firstVisAdapter = getListView().getFirstVisiblePosition();
        View firstVisView = getListView().getChildAt(0);
        int topY = firstVisView == null ? 0 : firstVisView.getTop();

        // Also save playlist state
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisAdapter);
                editor.putInt("listTop", topY);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    // Also save currently selected index
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both are present and isSamePlaylist judges the service's playlist to be the
     * activity's.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone being available; only PHONE_TYPE_NONE reports
     * no phone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds share text from the first available source: the service's current track (its
     * now-playing text unless that is the no_track message, plus the URI when the item allows
     * sharing it), else the playlist's current item through describeNowPlaying, else the action
     * bar title. A candidate that yields an empty string falls through to the title fallback.
     */
    private Intent createShareIntent() {
        // Create the "share" item's Intent so we can share the URI of the
        // current track
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            // Get the current track title
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, title);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0)
                    shareText = shareText + " ";
                shareText = shareText + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Get current playlist track
            AudioItem item = playlist.getCurrentItem();
            shareText = describeNowPlaying(item);
        }

        // If no text set, then use the activity title
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, currentIndex));

        // Create share Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Before the menu exists, the request is stored in showRefreshAction and onCreateOptionsMenu
     * calls back here once the refresh item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // Show the SherlockActionBar version of an indeterminate progress
            // "wheel"
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshAction = false;
        }
        else {
            // Delay until the menu has been created
            showRefreshAction = true;
        }
    }

    /**
     * Also drops any deferred request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshAction = false;
    }

    /**
     * Refreshes title, time and buttons only when the bound service is playing this activity's
     * playlist. The value in duration comes from getPosition; -1 shows 0:00, as does having no
     * current track. The title is filled from the service only when no title view is cached, which
     * playTrack and onStop arrange by clearing it.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isServicePlayingPlaylist()) {
            // We only update the display if this is the Service we're using
            if (audioService.hasCurrentTrack()) {
                // Only update title if not explicitly set
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying())
                    if (timeCurrentView != null)
                        timeCurrentView.postDelayed(timeUpdater, 1000);
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Places the playlist in the manager's static slot before starting the save, since the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.SAVE",
                null, this, Radio123567_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                "Radio123567_playlist.json");

        // Hand the playlist to the manager statically
        Radio123567_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before the default back handling can finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches control buttons by view id. Play hands the current playlist to the service and
     * starts it at the playlist's current index, or 0 with no playlist. Pause and stop send the
     * service's own actions. Previous and next go to the service when it is playing this playlist;
     * otherwise they only move the playlist's selection and redraw the list, or toast when no
     * playlist is loaded. The shuffle and repeat boxes toggle or cycle the modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            // Clicked on a media button
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Make sure it knows about the current playlist
                    audioService.setPlaylist(playlist);
                    // The playlist is handed over and refreshed before the play intent, so the
                    // index sent refers to this playlist.
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = 0;
                    if (playlist != null)
                        index = playlist.getCurrentIndex();
                    intent.putExtra(
                            "com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
                            index);
                    intent.putExtra(
                            "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            }
            else {
                if (viewId == R.id.pause) {
                    if (audioService != null)
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                }
                else {
                    if (viewId == R.id.stop) {
                        if (audioService != null)
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                    }
                    else {
                        if (viewId == R.id.prev) {
                            if (isServicePlayingPlaylist()) {
                                Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                            else {
                                // Just set the new currently-selected playlist
                                // item
                                if (playlist != null) {
                                    // Move to previous item
                                    playlist.previous();
                                    BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                                    if (baseAdapter != null)
                                        baseAdapter.notifyDataSetChanged();
                                }
                                else {
                                    Toast.makeText(this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else {
                            if (viewId == R.id.next) {
                                if (isServicePlayingPlaylist()) {
                                    Intent intent = new Intent(audioService.getNextAction(), null,
                                        this, audioService.getClass());
                                    startService(intent);
                                }
                                else {
                                    if (playlist != null) {
                                        playlist.next(AdvanceReason.MANUAL);
                                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                                        if (baseAdapter != null)
                                            baseAdapter.notifyDataSetChanged();
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_no_playlist,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            else {
                                if (viewId == R.id.indicator_shuffle_box) {
                                    // Any mode other than SEQUENTIAL counts as on, so the toggle
                                    // moves from it to SEQUENTIAL.
                                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                                getString(R.string.audio_shuffle_is_on));
                                    }
                                    else {
                                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                                getString(R.string.audio_shuffle_is_off));
                                    }
                                }
                                else {
                                    if (viewId == R.id.indicator_repeat_box) {
                                        // The current repeat mode is read from preferences,
                                        // defaulting to OFF, not from the playlist; the cycle is
                                        // OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
                                        // step storing the new mode.
                                        RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                                                "com.mivorio.dev283381.app341671.AudioActivity",
                                                Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                                        switch (repeatMode) {
                                            case ONE_TRACK:
                                                repeatMode = RepeatMode.ALL_TRACKS;
                                                setRepeatMode(repeatMode,
                                                        getString(R.string.repeating_all_songs));
                                                break;
                                            case OFF:
                                                repeatMode = RepeatMode.ONE_TRACK;
                                                setRepeatMode(repeatMode,
                                                        getString(R.string.repeating_current_song));
                                                break;
                                            case ALL_TRACKS:
                                                repeatMode = RepeatMode.OFF;
                                                setRepeatMode(repeatMode,
                                                        getString(R.string.repeat_is_off));
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the action for a context menu choice. The group id selects the action and the item id
     * carries the list position, which listOffset (0 unless assigned) turns into a playlist
     * position. Item id -1 and unknown groups go to the superclass; every handled group returns
     * true even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {

        boolean handled = false;
        // Check to see if this Intent was targeted for the currently
        // selected list item
        int selectedIndex = menuItem.getItemId();
        if (selectedIndex != -1) {

            // Treat as absolute position
            int selectedPosition = listOffset + selectedIndex;

            // Groups 1 to 3 run only while their flag is set, the same flags onCreateContextMenu
            // checks before adding these items.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (showRingtoneItem)
                        setAsRingtone(selectedPosition,
                                RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (showNotificationItem)
                        setAsRingtone(selectedPosition,
                                RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (showAlarmItem)
                        setAsRingtone(selectedPosition,
                                RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Sharing one row builds its text with describeNowPlaying, falling back to the
                    // action bar title when that is empty; a missing playlist or item shows a
                    // toast and nothing is shared.
                    if (showShareItem) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(selectedPosition);
                            if (item != null) {
                                String title = describeNowPlaying(item);
                                if (title.length() == 0)
                                    title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, currentIndex));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the lookup when
                            // dialog 3 is shown.
                            pendingTrackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    // Download and autoplay
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null && item.isCacheable() &&
                                !item.getTrackType().isLiveStream())
                        {
                            // Enqueue it
                            if (audioCacheService != null) {
                                // Live streams and non-cacheable items are skipped. With the cache
                                // service bound the download is requested directly; otherwise a
                                // DOWNLOAD intent starts the service with the same URI and
                                // autoplay flag, true here and false for group 12.
                                audioCacheService.download(item.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                {
                    // Download only
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null && item.isCacheable() &&
                                !item.getTrackType().isLiveStream())
                        {
                            // Enqueue it
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        // Cancelling needs the bound cache service; with no binding nothing
                        // happens.
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both start the chosen track at once through playTrack.
                case 14:
                    // Play track
                    playTrack(selectedPosition);
                    break;
                case 15:
                    // Play next
                    playTrack(selectedPosition);
                    break;
                case 16:
                    // Pause track
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and the
                        // chosen row is the playlist's current index; auto-play is switched off
                        // before the action is sent.
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist) {
                            // See if this is the currently-selected track
                            boolean isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
                            if (isCurrentTrack) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    // Stop track
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist) {
                            // See if this is the currently-selected track
                            boolean isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
                            if (isCurrentTrack) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18:
                {
                    // Stop the track if it is the current one, then delete it
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentPlaylist) {
                            // See if this is the currently-selected track
                            boolean isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
                            if (isCurrentTrack) {
                                // For the current track the player is released before its cached
                                // file is deleted; other tracks are deleted directly. The list is
                                // redrawn only when a delete was requested.
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                // Now actually stop playing
                                audioService.releasePlayer();
                                // Delete it (now it is ok to delete)
                                if (audioCacheService != null) {
                                    audioCacheService.deleteItem(playlist.getUri(selectedPosition));
                                }
                                changed = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.deleteItem(playlist.getUri(selectedPosition));
                                changed = true;
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.deleteItem(playlist.getUri(selectedPosition));
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                            if (baseAdapter != null)
                                baseAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19:
                {
                    // Delete local track file
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            // As with downloads, deletion uses the bound cache service or falls
                            // back to a DELETE intent for AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown ItemId, so just use base class result
                    return super.onContextItemSelected(menuItem);
            }

            handled = true;

        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Sets up the view, controls and action bar, restores saved state, then gets the playlist. If
     * the playlist manager is idle, an expandable playlist is loaded asynchronously and a plain
     * one is built at once from the resource arrays; if the manager is busy, its result arrives by
     * broadcast and only the spinner is shown for an expansion. Receivers and service bindings are
     * set up later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView tv = (TextView)inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    // An unparsable color string leaves the layout's default text color.
                    try {
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                        // Use the defaults
                    }
                }
            }
        }

        // Controls
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (currentIndex == -1) {
            currentIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeButton(bar, false, sButtonGrid.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, currentIndex);
        }

        ListView listView = getListView();

        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Set alpha-blended background
        View frostingView = findViewById(R.id.background_frosting);
        // 0x7F333333 is ARGB: alpha 0x7F, just under half opaque, over dark grey 0x333333.
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7F333333);

        boolean hadSavedState = false;

        // Restores track info, title text and menu flags saved by onSaveInstanceState under the
        // same keys; hadSavedState becomes true only when a track info lookup was still pending.
        if (savedInstanceState != null) {
            // Get resource info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) // null if track info loading complete
                hadSavedState = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown again at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            showRefreshAction = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;

        // When the manager is not loading or expanding, the playlist is fetched here; otherwise
        // its pending result reaches the receiver registered in onStart.
        if (!Radio123567_PlaylistManager.isLoadingOrExpanding(this)) {

            // Are we a playlist that can be expanded?
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123567_track_types, R.array.Radio123567_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
            }

            // An expandable playlist is loaded with max age 0 when track info was showing or
            // pending, and 86400000 ms (one day) otherwise. A non-expandable one is built
            // synchronously from the four resource arrays with the current mode and repeat OFF,
            // and bound to the list right away.
            if (playlistExpandable) {
                // Load the playlist asynchronously; the manager broadcasts the result
                loadPlaylistAsync(
                        showingTrackInfo || hadSavedState ?
                                0 : 86400000L);
            }
            else {
                // Construct and load the playlist, filling in the URIs from app resource
                // definitions
                playlist = new PlaylistBuilder(this)
                        .setName("Radio123567/radio_playlist_341671_283381_123567")
                        .addTracks(this,
                                R.array.Radio123567_track_files,
                                R.array.Radio123567_track_titles,
                                R.array.Radio123567_track_descriptions,
                                R.array.Radio123567_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        // Add this parameter in order to differentiate
                        // different playlist classes used by different activities
                        .setOwner(getClass().getName()).build();

                refreshListAdapter(listView);
            }
        }
        else {
            // The playlist manager is already loading or expanding the playlist
            if (savedInstanceState == null) {
                // On a fresh start expandability is recomputed from resources; after recreation
                // the restored flags are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio123567_track_types, R.array.Radio123567_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio123567_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        // Set the starting rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is recorded once here; a null display leaves it at -1.
        if (display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Which item did user click on?
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Position does not count heading views, so it should be "absolute"
        // position
        int adapterPosition = info.position + listOffset;
        // The item id is the list position, not the playlist position, so onContextItemSelected
        // adds listOffset again. Items are offered only for valid playlist positions; track info
        // needs a non-null item, and the ringtone choice also needs a phone.
        if (playlist != null && playlist.isValidIndex(adapterPosition)) {

            AudioItem item = playlist.getItem(adapterPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is only supported when phone is available
            if (showRingtoneItem && isPhoneAvailable())
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (showNotificationItem)
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (showAlarmItem)
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (showShareItem)
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates dialogs by id: 0 from DialogFactory, 3 a progress dialog shown while track info
     * loads, 2 the track info view with OK and cancel handlers. The inflated view is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can fill and read it each time
     * dialog 2 is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        LayoutInflater factory;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener3(this));
                break;

            case 2:
                factory = LayoutInflater.from(this);
                // Set data into the view
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new CancelDismissListener(this))
                        .create();
                break;

            default:
                // Just use SherlockActivity's dialog
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;

    /**
     * Builds the menu from two resources. The share item either gets a share provider or is
     * removed, and the refresh item is kept only when the playlist can be refreshed; a spinner
     * requested earlier is applied once that item is found.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        // Set text on share provider
        if (showShareProvider) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Get the ActionProvider
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    // The provider keeps its history in a fixed file and gets an intent built from
                    // the current track at menu creation time.
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // Set the share Intent to the current track
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);

        // Remove the refresh action, if applicable
        if (needRefreshAction) {
            // Find the "refresh" menu item
            refreshMenuItem = menu.findItem(R.id.refresh);

            // showRefreshAction here is the deferred request from showRefreshProgress or from
            // restored state.
            if (showRefreshAction)
                showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService currentService = audioService;

        // Cancels any running track info task and drops the pending item and service reference
        // before the activity is gone.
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
    protected void onListItemClick(ListView listView, View v, int index,
                                   long id) {
        // Convert to the "absolute" adapter index
        int position = listOffset + index;
        // listOffset turns the list position into a playlist position; negative results are not
        // played.
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(listView, v, index, id);
    }

    /**
     * Handles menu items here first, then lets ActionBarHelper and finally the superclass try any
     * item this switch leaves unhandled. Shuffle items leave handled false, so they reach those
     * handlers as well, and repeat items count as handled only when a playlist exists.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before the expansion replaces the playlist, so the
                // refreshed list can return to it.
                savePlaybackPosition();

                // Asynchronously expand the current playlist
                expandPlaylist();

                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // Set useShuffle option
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                // Set off playlist mode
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saved on every pause so refreshListAdapter can restore the scroll position next time.
        savePlaybackPosition();
        // Cleared here and set in onRetainNonConfigurationInstance.
        retainingInstance = false;

    }

    /**
     * Track info fields rendered by dialog 2 and carried through onSaveInstanceState and onCreate;
     * trackInfoScrollY is the dialog's scroll offset.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Fills or starts dialogs each time they are shown. For id 2, each optional field shows its
     * heading, line and text when non-empty and hides all three otherwise; an empty title shows
     * track_has_no_title. For id 3, a background task is chosen to read track info for
     * pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dynamically load the title
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The same show-or-hide pattern repeats for artist, album, year, shoutcast and
                // description, so a new field needs its heading, line and text ids handled the
                // same way.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.VISIBLE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.GONE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.VISIBLE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.GONE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.GONE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the saved scroll offset is applied after the dialog has laid
                        // out the description.
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
                    }
                }
                else {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.GONE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else {
            if (id == 3) {
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    boolean isRemoteAsset;
                        // Live streams are queried remotely by URI, local files are decoded from
                        // their path, and assets are opened from the app's assets with the
                        // playlist folder prefixed when it is non-empty.
                        if ((isRemoteAsset = item.getTrackType().isLiveStream())) {
                            pendingTrackInfoItem = item;
                            RadioInfoCallbackVariant rp = new RadioInfoCallbackVariant(
                                    this, item);
                            // The running task is kept in trackInfoLoader so onDestroy can cancel
                            // it.
                            RemoteTrackInfoTask getInfoTask = new RemoteTrackInfoTask(rp);
                            trackInfoLoader = getInfoTask;
                            getInfoTask.execute(item.getUri());
                        } else {
                            pendingTrackInfoItem = item;
                            // Get the file link and then call the info downloader
                            TrackLoadCallback tlc = new TrackLoadCallback(this, item);
                            if (!item.isAsset()) {
                                FileDecodeTask fileTask = new FileDecodeTask(tlc);
                                trackInfoLoader = fileTask;
                                fileTask.execute(item.getUri());
                            }
                            else {
                                AssetDecodeTask assetTask = new AssetDecodeTask(tlc);
                                trackInfoLoader = assetTask;
                                try {
                                    // Example: folder radio and URI a.mp3 open radio/a.mp3; a null
                                    // or empty folder opens a.mp3 as is.
                                    String fullPath = item.getUri();
                                    String assetFolder = playlist != null ? playlist.getFolder() : null;
                                    if (assetFolder != null && !"".equals(assetFolder))
                                        fullPath = assetFolder + "/" + fullPath;
                                    assetTask.execute(getAssets().openFd(fullPath));
                                } catch (IOException ex) {
                                    // If the asset cannot be opened, the pending lookup is cleared
                                    // and PlayTrackRunnable is posted for the item instead of
                                    // showing info.
                                    ex.printStackTrace();
                                    trackInfoLoader = null;
                                    pendingTrackInfoItem = null;
                                    if (handler != null)
                                        handler.post(new PlayTrackRunnable(this, item));
                                }
                            }
                    }
                }
                else {
                    // With no pending item, TrackInfoErrorRunnable5 is posted instead of starting
                    // a task.
                    if (handler != null)
                        handler.post(new TrackInfoErrorRunnable5(this));
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retVal = super.onPrepareOptionsMenu(menu);

        return retVal;
    }

    /**
     * On return, an expandable playlist is rebuilt when the manager's saved status is EXPANDED and
     * reloaded with a one-day max age when it is SAVED; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio123567_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistAsync(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Restore selection
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore selection
        if (listState != null) {
            // The saved list state is applied once and cleared, so later resumes keep the current
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    private boolean retainingInstance;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves under the keys onCreate reads back. The dialog's scroll offset is written only while
     * the info dialog is showing; otherwise no offset is written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selection
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only while a lookup is pending, so onCreate's hadSavedState marks an unfinished
        // lookup.
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo &&
                trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", showRefreshAction);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services if needed, creates and registers each receiver that
     * onStop cleared, then refreshes the playback display. Receivers are created only while their
     * fields are null, so each start registers each at most once.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), currentIndex);

        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the Service
        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            // The bind intent carries the START action and player type 3, as the play button's
            // intent does.
            Intent svc = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            svc.putExtra(
                    "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
                    3);
            bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheServiceBound is reset in onStop after unbinding.
        if (!cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter filter;

        if (audioServiceReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio123567$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio123567$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (cacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver takes no constructor argument, so its activity field is set before
            // registration.
            cacheReceiver = new Radio123567$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio123567$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * the info task, unbinds both services, unregisters all four receivers and clears cached views
     * and the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist on exit, but only if the PlaylistManager is not
        // already saving or expanding it
        if (playlistExpandable && !Radio123567_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            // bindRequested is reset only together with the unbind, so onStart can bind again next
            // time.
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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

        // Cleared so the next start looks the title view and seek bar up again from the current
        // layout.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
