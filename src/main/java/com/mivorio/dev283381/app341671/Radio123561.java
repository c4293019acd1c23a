/*
 * Shows the radio playlist in a list and drives a bound AudioService by sending it start-service
 * intents. It mirrors the service's broadcasts onto play and pause buttons, time text, seek bar
 * and title. The playlist is either built at once from four array resources or, when expandable,
 * loaded or expanded by Radio123561_PlaylistManager. Those results return through
 * PlaylistManagerReceiver via the manager's static current playlist. onStart binds the audio and
 * cache services and registers four receivers, and onStop saves, unbinds and unregisters them.
 * Context-menu groups and option items map to sound setting, sharing, track info dialogs, cache
 * operations and playback commands.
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

public class Radio123561 extends SherlockListActivity implements View.OnClickListener {
    private static boolean DEBUG = true;
    /**
     * Created by the static initializer. onCreate asks it for the "button_grid" resource id and
     * passes that to ActionBarHelper.setHomeButton.
     */
    private static ThemeHelper sResourceHelper;
    /**
     * Added to adapter positions to form playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected. Nothing in this class assigns it, so it stays 0.
     */
    private int listOffset;
    /**
     * Looked up lazily by setTimeText. stopTimeBlink and the delayed position update in
     * updateNowPlaying act only once it has been found.
     */
    TextView timeCurrentView;
    private ImageView frostingImage;
    /**
     * Read and moved by the service receiver. onStop clears it, and only resetProgress looks it up
     * again.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cached title view. playTrack and onStop null it, and updateNowPlaying writes the title only
     * while it is null, so the next update after those calls takes the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Non-null only while the options menu holds a refresh item; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId, and it is then
     * passed to the action bar helpers and used for the share fallback title.
     */
    int themeStyle;
    /**
     * Connections are created once in the constructor, so the same instance is passed to
     * bindService and later to unbindService. playlistConnection is the one used to bind
     * AudioCacheService.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection playlistConnection;
    /**
     * Each receiver field is null while unregistered. onStart registers only the null ones, and
     * onStop unregisters them and nulls them again.
     */
    private Radio123561$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio123561$AudioServiceReceiver audioServiceReceiver;
    private Radio123561$SetRingtoneReceiver setRingtoneReceiver;
    private Radio123561$AudioCacheServiceReceiver cacheReceiver;
    boolean showingTrackInfo;
    private Parcelable listState;
    /**
     * Text for the track info dialog (id 2). onPrepareDialog shows each non-empty value, and all
     * of them survive recreation through onSaveInstanceState and onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
     * the dialog is showing and restored with default 0.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The service
     * receiver compares it with the no-track string, and it is saved and restored with instance
     * state.
     */
    String statusText;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. onCreate sets it true for an
     * expandable playlist, and it is saved with instance state.
     */
    private boolean needRefreshAction;
    /**
     * Records a refresh-progress request made before the menu item existed, so onCreateOptionsMenu
     * can show it later; hideRefreshProgress clears it.
     */
    private boolean startProgressWhenReady;
    private SourceType playbackSource;
    private Toast statusToast;
    /**
     * The activity's playlist. The playlist-manager receiver replaces it with the loaded or
     * expanded playlist, and onCreate builds it directly when the resources are not expandable.
     */
    Playlist playlist;
    /**
     * Item whose info dialog 3 fetches. It is saved with instance state, and its presence makes
     * onCreate load the playlist with a zero maximum age.
     */
    AudioItem gettingTrackInfo;
    TrackInfoTask trackInfoTask;
    /**
     * When set, refreshList plays track 0 on an idle service and then clears it; onCreate sets it
     * false.
     */
    boolean needsPlaylistSync;
    private boolean playlistExpandable;
    /**
     * Read throughout and cleared by onDestroy; most uses check it for null first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * bindRequested stops onStart from binding again while a bind from onStart or playTrack is
     * pending. onStop resets both flags after unbinding a connected service.
     */
    boolean serviceConnected;
    private boolean bindRequested;
    /**
     * Fixed by the constructor. They gate which context-menu entries onCreateContextMenu adds and
     * which groups onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareProviderEnabled;
    boolean trackInfoPending;
    /**
     * Started by startTimeBlink when playback pauses, and stopped by stopTimeBlink, which also
     * forces the time view visible.
     */
    ProgressTimer progressUpdater;
    /**
     * Posted on the time view one second after updateNowPlaying sees the service playing.
     */
    Runnable positionUpdater;
    /**
     * Set true by onRetainNonConfigurationInstance and false by onPause.
     */
    private boolean retainingConfig;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    Radio123561CacheRefreshTask cacheRefreshTask;
    /**
     * Created in the constructor; onPrepareDialog posts the track-info error and reset runnables
     * through it so they run after the current callback.
     */
    private final Handler uiHandler;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int lastRotation;

    /**
     * Sets defaults: theme unresolved, stream source, nothing bound, and only sharing enabled. The
     * connections and progress helpers are built here once because each takes this activity.
     */
    public Radio123561() {
        super();
        this.themeStyle = -1;
        this.playbackSource = SourceType.STREAM;
        this.statusToast = null;
        this.serviceConnected = false;
        this.bindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.shareEnabled = true;
        this.shareProviderEnabled = false;
        this.trackInfoPending = false;
        this.uiHandler = new Handler();
        this.lastRotation = -1;
        this.audioConnection = new Radio123561ServiceConnection(this);
        this.playlistConnection = new Radio123561CacheServiceConnection(this);
        this.progressUpdater = new ProgressTimer(new VisibilityToggler(this));
        this.positionUpdater = new ProgressUpdater3(this);
    }

    static {
        sResourceHelper = new ThemeHelper();
    }

    /**
     * Builds the share text for one item and wraps it in the listening_to string. With a title,
     * any non-empty album, artist and year follow in parentheses in that order, comma-separated,
     * and the URI is appended when the item asks to share it. Without a title the URI alone is
     * used. Example: title "Song", no album, artist "Band" and year "1999" give "Song (Band,
     * 1999)". A null item formats an empty string.
     */
    private String describeTrack(final AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one of the three is non-empty, so a bare
                // title gets none.
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {
                // With no title, the URI is used whether or not shouldShareUri allows it.
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { text });
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the item is not a live stream and, for ringtones, that the device has telephony. Each
     * failure shows its own toast. When all pass it starts SetRingtoneService with the item,
     * playlist folder and type, and the result arrives as a broadcast to SetRingtoneReceiver.
     * ringtoneType must be 1, 2 or 4, because ringtoneTypeName throws for other values and feeds
     * two of the toasts.
     */
    private void setItemAsSound(final int position, final int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the JSON playlist file; the outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAge is passed as given. onCreate uses 0 while
     * restoring track info and 86400000 ms (24 hours) otherwise, and onRestart uses 24 hours.
     */
    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.LOAD", null, this, Radio123561_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123561_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Binds this.playlist to the list. It creates the adapter the first time and otherwise swaps
     * its playlist, then restores the scroll position that savePlaybackState stored. A null
     * listView leaves everything unchanged.
     */
    final void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio123561));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // With nothing saved, both values default to 0, which scrolls to the top.
                final int index = preferences.getInt("listIndex", 0);
                final int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // The sync step happens once: the flag is cleared whether or not track 0 was played.
            if (this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
                final boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isIdle() && !isServicePlaylist)) {
                    this.playTrack(0);
                }
                this.needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * different objects. It stores the mode's name under PLAYLIST_MODE in the AudioActivity
     * preferences. currentPlaylistMode reads the playlists, not that preference. A toast shows
     * only for a non-empty message; menu items pass null.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        // A separate preferences file from the getPreferences file that holds the list position;
        // commit writes synchronously.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets the mode on the service and the playlist and stores its name under REPEAT_MODE, which
     * the repeat indicator in onClick reads to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it;
     * null or empty messages show nothing.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * When both views exist, exactly one of play and pause is visible. Pause shows only when
     * playing is true and the service holds this playlist, so playback of another playlist leaves
     * the play button showing.
     */
    final void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isServicePlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for it.
     */
    final boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes position current and hands the playlist to the service with auto-play off. It then
     * sends the play action with the track index. If the service is not yet connected it binds
     * with that same intent; otherwise it refreshes the now-playing display right away. The list
     * adapter must already be set, since its item at position is checked first.
     */
    final void playTrack(final int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        if (this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying write the service's
            // now-playing text.
            this.trackTitleView = null;
            if (!this.serviceConnected) {
                // Marking the bind as requested stops onStart from issuing a second bind before
                // the connection arrives.
                this.bindRequested = true;
                // The bind reuses the play intent.
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }

    // Keeps the current track and playback state when the service switches to the given playlist.
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // With no service or no new playlist, nothing changes. If the service holds no playlist,
        // the new one is handed over with no index or state copied.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before isSameAs is used.
                Playlist.prepareComparison();
                if (!servicePlaylist.isSameAs(this.playlist)) {
                    // The service is on an unrelated playlist, so it is left untouched, including
                    // its playlist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Trace: a service index of 2 whose item matches the service's current item
                    // stays 2. If they differ, or the index is -1, the current item is searched in
                    // newPlaylist first by indexOf and then by URI. The result is -1 when neither
                    // finds it or the service has no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves newPlaylist's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // State is copied whenever the service has a playlist, including the isSameAs case
                // that skips the index search.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the view up once and caches it; with no such view in the layout the call does nothing.
     */
    final void setTimeText(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Any type other than RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM
     * throws. The alarm menu group (3) maps to TYPE_ALARM.
     */
    private String ringtoneTypeName(final int i) {
        // Feeds toast text in setItemAsSound, whose callers pass 1, 2 or 4.
        String name = null;
        switch (i) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + i);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return name;
    }

    /**
     * Stores the text before touching the view, so instance state and the service receiver see it
     * even when the view is not found.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Starts an expansion. It builds an empty named playlist with the current mode, repeat OFF and
     * this class as owner, and publishes it as the manager's current playlist. It then asks the
     * manager to fill it from the four array resources and save it to the JSON file. The filled
     * playlist returns through PLAYLIST_EXPANDED, and the refresh spinner stays up until that
     * broadcast or an ERROR_EXPANDING one.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio123561_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio123561/radio_playlist_341671_283381_123561").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            // Must come before startService, since the intent carries resource ids and a file name
            // but no playlist.
            Radio123561_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123561_track_files);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123561_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123561_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123561_track_types);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123561_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            // When the builder yields nothing, the existing playlist stays and the list is
            // redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * Takes the activity playlist's mode first, then the service's, and SEQUENTIAL when neither
     * exists. The stored PLAYLIST_MODE preference is not consulted.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the list position as the first visible row and the pixel offset of its top. For
     * example, row 5 scrolled 30 px above the top stores listIndex 5 and listTop -30, which
     * refreshList restores with setSelectionFromTop(5, -30). An empty list stores top 0. With a
     * playlist, its player state name and current index are written too.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both service and playlist exist and the service's playlist is the same one.
     * Receivers and controls use it to decide whether service state applies to this screen.
     */
    final boolean isServicePlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Acts only once the time view has been found; it then stops the timer and forces the view
     * visible.
     */
    final void stopTimeBlink() {
        if (this.progressUpdater != null && this.timeCurrentView != null) {
            this.progressUpdater.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing manager is treated as having telephony.
     */
    private boolean hasTelephony() {
        // "phone" is Context.TELEPHONY_SERVICE; a device whose phone type is PHONE_TYPE_NONE
        // reports false.
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order. First is the service's now-playing text, if present and not
     * the no-track string, plus the current item's URI when that item allows sharing it.
     * Otherwise, with no current service track, it uses the playlist's current item through
     * describeTrack. Failing both, it uses listening_to with the action bar title. The result is a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (s.length() > 0) {
                    s += " ";
                }
                s += item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.describeTrack(this.playlist.getCurrentItem());
        }
        // Also reached when the service has a track but neither its text nor its URI qualified.
        if (s.length() == 0) {
            s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeStyle) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Before the menu exists, the request is only recorded in the flag, which onCreateOptionsMenu
     * replays. The flag is saved in instance state, so a pending spinner survives recreation.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Unlike the service receiver, it looks up an uncached seek bar before zeroing it and the time
     * text.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Also clears the deferred flag, so a later menu rebuild does not bring back a finished
     * spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Refreshes from the service only when the service holds this playlist. A position of -1 shows
     * "0:00". While playing, positionUpdater is posted one second later. The buttons are updated
     * last from isPlaying.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isServicePlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    // After the first write the view is cached, so later calls leave the title to
                    // the receiver's broadcasts.
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes this.playlist as the manager's current playlist, since the SAVE intent carries
     * only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.SAVE", null, this, Radio123561_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123561_playlist.json");
        Radio123561_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Called when the service pauses on this playlist; stopTimeBlink undoes it on other states.
     */
    final void startTimeBlink() {
        if (this.progressUpdater != null) {
            this.progressUpdater.start();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ActivityTracker is told before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop need a connected service. Prev and next go to the service only while it
     * holds this playlist; otherwise they only move the local current index and redraw the list,
     * without playing. The shuffle and repeat indicators toggle modes with a toast.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play hands over this playlist first, so pressing it switches the service
                    // from whatever playlist it held.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    // 0 is used only without a playlist; otherwise the playlist's current index is
                    // sent, which may be -1.
                    int index = 0;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                    // The same player type value onStart sends when binding.
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isServicePlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles from the stored REPEAT_MODE, default OFF: OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF. valueOf throws on a stored value that is not a RepeatMode name;
                // setRepeatMode stores name(), so its own writes parse.
                final RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the row position set in onCreateContextMenu, and the group id selects the
     * action; an id of -1 goes to super. Groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6
     * track info, 11 and 12 download with and without autoplay, 13 cancel download, 14 and 15
     * play, 16 pause, 17 stop, 18 reset cached progress, 19 delete cached file. Any other group
     * also goes to super.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean handled = false;
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            handled = true;
            // Example: row 3 with listOffset 0 gives playlist index 3.
            final int position = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setItemAsSound(position, 1);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationSoundEnabled) {
                        this.setItemAsSound(position, 2);
                        break;
                    }
                    break;
                }
                // Group 3 maps to type 4, RingtoneManager.TYPE_ALARM.
                case 3: {
                    if (this.alarmSoundEnabled) {
                        this.setItemAsSound(position, 4);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(position);
                            if (item != null) {
                                final String description = this.describeTrack(item);
                                // describeTrack always formats listening_to, so the title fallback
                                // applies only if that yields an empty string.
                                final String text = description.length() == 0 ? this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeStyle) }) : description;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            this.gettingTrackInfo = item;
                            // onPrepareDialog for id 3 reads gettingTrackInfo to start the fetch,
                            // so it must be set before showDialog.
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        // Only cacheable, non-live items download. A bound cache service is called
                        // directly; otherwise a DOWNLOAD intent starts the service with AUTOPLAY
                        // true.
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                            this.startService(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        // Same as group 11 but with autoplay off.
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                            this.startService(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                // Pause and stop act only when the row is the current item of the playlist the
                // service holds; otherwise nothing happens.
                case 16: {
                    boolean isCurrent = false;
                    if (this.audioService != null && this.playlist != null) {
                        isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    }
                    if (isCurrent) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 17: {
                    boolean isCurrent = false;
                    if (this.audioService != null && this.playlist != null) {
                        isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    }
                    if (isCurrent) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 18: {
                    // When the row is the service's current track, the player is also released.
                    // Either way its cached progress is set to 0 if the cache service is bound.
                    // The list redraws only if one of those happened.
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Delete goes to the bound cache service, or through a DELETE intent when unbound.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                default: {
                    // Returns super's result directly instead of setting handled.
                    return super.onContextItemSelected(menuItem);
                }
            }
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the UI and restores saved fields, then obtains the playlist. If the manager is idle,
     * expandable resources are loaded from the saved JSON, while other playlists are built in
     * memory and shown at once. If the manager is busy, its broadcasts will deliver the playlist,
     * and only the expandability and the spinner are set here.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The stub becomes the radio controls layout; if inflation yields nothing, the stub is
        // hidden.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A parse error is ignored and the default text color stays.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener((android.view.View.OnClickListener)this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener((android.view.View.OnClickListener)this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener((android.view.View.OnClickListener)this);
        }
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setHomeButton(supportActionBar, false, Radio123561.sResourceHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeStyle);
        }
        final ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.gettingTrackInfo = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog both count as restoring track info.
            if (this.gettingTrackInfo != null) {
                restoringTrackInfo = true;
            }
            else {
                restoringTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                // Restores the title before any service broadcast arrives.
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.needsPlaylistSync = false;
        if (!Radio123561_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123561_track_types, R.array.Radio123561_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = 0L;
                // maxAge is 0 while restoring track info, otherwise 86400000 ms (24 hours).
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // Not expandable: the four arrays build the whole playlist here, with repeat OFF
                // and the current mode.
                this.playlist = new PlaylistBuilder(this).setName("Radio123561/radio_playlist_341671_283381_123561").addTracks(this, R.array.Radio123561_track_files, R.array.Radio123561_track_titles, R.array.Radio123561_track_descriptions, R.array.Radio123561_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            if (bundle == null) {
                // On a fresh start while the manager is busy, expandability is recomputed; after
                // recreation the restored values are kept.
                this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123561_track_types, R.array.Radio123561_track_files));
            }
            if (Radio123561_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // The volume keys adjust media playback.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        // "window" is Context.WINDOW_SERVICE.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Item ids hold the raw row position; onContextItemSelected adds listOffset. Entries appear
     * only for valid indices, track info only when the item exists, and the ringtone entry also
     * requires telephony. The cast expects a menu raised from the list view.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = menuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasTelephony()) {
                contextMenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                contextMenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                contextMenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory. Id 2 is the track info AlertDialog, whose inflated view is
     * kept in trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate progress dialog
     * for the fetch, with a CancelTaskOnCancel listener. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this)).setOnCancelListener(new ClearFlagOnCancel(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track at menu creation. The
     * refresh item is kept only when needRefreshAction is set, and a deferred spinner is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch with interruption and drops the service reference and the
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;
        this.audioService = null;
        if (this.frostingImage != null) {
            this.frostingImage.setImageDrawable(null);
            this.frostingImage.setBackgroundDrawable(null);
            this.frostingImage = null;
        }
    }

    /**
     * A negative index is skipped, but super is still called.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle entries leave handled false, so after setting the mode the item is also offered to
     * ActionBarHelper and super. Repeat entries report unhandled when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean available = true;
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    handled = true;
                    break;
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saves the scroll position first, so refreshList restores it when the expanded
                // playlist arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    available = false;
                }
                handled = available;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    available = false;
                }
                handled = available;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    available = false;
                }
                handled = available;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the list position and player state on every pause for refreshList to restore.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * Runs each time a dialog is shown: dialog 2 fills its fields, and dialog 3 starts a new
     * fetch, replacing trackInfoTask.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        // A missing title shows a placeholder, while the other fields are hidden
                        // when empty.
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Each optional field hides or shows its heading, divider line and text together,
                // based on whether its value is null or empty.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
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
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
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
                else {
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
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
                else {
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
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
                else {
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the current callback, once the new
                            // text is in place.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                }
                else {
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
        else if (id == 3) {
            // Live streams are queried by URI with RemoteTrackInfoTask. Assets are opened from the
            // app's assets and decoded, and anything else is decoded from its URI as a file.
            final AudioItem gettingTrackInfo = this.gettingTrackInfo;
            if (gettingTrackInfo != null) {
                if (gettingTrackInfo.getTrackType().isLiveStream()) {
                    this.gettingTrackInfo = gettingTrackInfo;
                    final RadioStatusListener streamListener = new RadioStatusListener(this, gettingTrackInfo);
                    final RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(streamListener);
                    this.trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { gettingTrackInfo.getUri() });
                }
                else {
                    this.gettingTrackInfo = gettingTrackInfo;
                    final RadioInfoListener infoListener = new RadioInfoListener(this, gettingTrackInfo);
                    if (gettingTrackInfo.isAsset()) {
                        final AssetDecodeTask assetFileTask = new AssetDecodeTask(infoListener);
                        this.trackInfoTask = assetFileTask;
                        try {
                            final String uri = gettingTrackInfo.getUri();
                            // Folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null or empty
                            // folder uses the uri alone.
                            String path = this.playlist != null ? this.playlist.getFolder() : null;
                            if (path != null && !"".equals(path)) {
                                path = path + "/" + uri;
                            }
                            else {
                                path = uri;
                            }
                            final AssetFileDescriptor openFd = this.getAssets().openFd(path);
                            final AssetFileDescriptor[] array = { null };
                            array[0] = openFd;
                            assetFileTask.execute(array);
                        }
                        catch (IOException ex) {
                            // On an open failure the task and item are cleared and
                            // ResetAndShowRunnable is posted with the item, so it runs after this
                            // callback.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.gettingTrackInfo = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ResetAndShowRunnable(this, gettingTrackInfo));
                            }
                        }
                    }
                    else {
                        final FileDecodeTask fileTrackInfoTask = new FileDecodeTask(infoListener);
                        this.trackInfoTask = fileTrackInfoTask;
                        fileTrackInfoTask.execute(new String[] { gettingTrackInfo.getUri() });
                    }
                }
            }
            else if (this.uiHandler != null) {
                // With no item to fetch, the error runnable is posted instead.
                this.uiHandler.post(new Radio123561TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. An EXPANDED status rebuilds through expandPlaylist,
     * SAVED reloads with a 24-hour maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio123561_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is held until onResume, which applies it once the adapter is set.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match the ones onCreate reads; the list state is also kept in listState.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.gettingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is written only while the dialog is open; otherwise the key is absent
        // and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds once. Receivers are registered only when null; onStop
     * unregisters them and sets them back to null, keeping registration paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeStyle);
        // Re-read from preferences on every start.
        this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        // bindRequested also covers a bind that playTrack has already issued.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            // START action with the same player type value that the play button sends.
            final Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on each start while cacheServiceBound is false; onStop clears it after unbinding.
        if (!this.cacheServiceBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.playlistConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio123561$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio123561$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.cacheReceiver == null) {
            final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            // Built with the no-arg constructor, so radio is assigned before registration.
            this.cacheReceiver = new Radio123561$AudioCacheServiceReceiver();
            this.cacheReceiver.radio = this;
            this.registerReceiver(this.cacheReceiver, cacheFilter);
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio123561$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        // Refreshes from the service if it is already connected, and does nothing while
        // audioService is null.
        this.updateNowPlaying();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        super.onStop();
        if (this.playlistExpandable && !Radio123561_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        // Only a confirmed connection is unbound, and both bind flags reset so onStart binds
        // again.
        if (this.serviceConnected) {
            this.unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.playlistConnection);
            this.cacheServiceBound = false;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached views are dropped; setTrackTitle refetches its view, while the seek bar comes
        // back only through resetProgress.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears the deferred spinner flag.
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
