/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a separate audio
 * service that does the playback. The playlist is either built at once from resource arrays or,
 * when it is expandable, loaded from a JSON file and expanded by a playlist manager service, whose
 * broadcasts come back through the receiver classes. onStart binds the audio and cache services
 * and registers four receivers, and onStop saves the playlist, unbinds the services and
 * unregisters the receivers. Context menu actions, track info dialogs and share intents all work
 * on positions in the activity's playlist.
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

public class Radio123555 extends SherlockListActivity implements View.OnClickListener {

    private static boolean isActive = true;
    /**
     * Shared by all instances; onCreate uses it to find the button_grid icon for the home button.
     */
    private static ThemeHelper styler = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it then themes
     * the action bar and supplies the fallback share title.
     */
    int themeStyle = -1;

    /**
     * Reset from PodcastPreferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;

    /**
     * Looked up lazily by the service receiver and cleared in onStop.
     */
    SeekBar seekBar;

    /**
     * The last text passed to setTrackTitle. The receiver compares it with the no-track string,
     * and it is saved across recreation.
     */
    String statusText;
    private TextView trackTitleView;
    TextView timeCurrentView;

    private Toast toast = null;

    private Radio123555$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound and bindPending together keep onStart and playTrack from calling bindService
     * twice before the connection reports back; onStop clears both.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    AudioService audioService;

    private Radio123555$SetRingtoneReceiver ringtoneReceiver;
    private Radio123555$PlaylistManagerReceiver playlistReceiver;
    private Radio123555$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Whether the cache service is bound; onStart binds only while this is false, and onStop
     * unbinds only while it is true.
     */
    boolean cacheAvailable;
    AudioCacheService audioCacheService;

    Playlist playlist;
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a bound service starts track 0 if the service is idle or
     * busy with another playlist; onCreate resets it.
     */
    boolean needsReload;

    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;

    boolean debugFlag = false;

    /**
     * Used to post work that must run after onPrepareDialog has returned.
     */
    private final Handler uiHandler = new Handler();

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * The display rotation read at the end of onCreate; it stays -1 when no display was returned.
     */
    private int rotation = -1;

    /**
     * The list scroll state, saved in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Track info dialog state. showingTrackInfo marks the result dialog as open, gettingTrackInfo
     * holds the item whose info is being fetched, and the strings and scroll offset are the
     * dialog's content; all of it is saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    AudioItem gettingTrackInfo;
    /**
     * The running track info task. onDestroy cancels it, and it is cleared when an asset cannot be
     * opened.
     */
    TrackInfoTask loadTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The refresh action item, which is null until onCreateOptionsMenu keeps it. progressWhenReady
     * remembers a spinner request that arrived while it was null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh action; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean progressWhenReady;

    /**
     * Added to list row positions to give playlist indexes, both when the context menu is built
     * and when a menu item or a row is chosen.
     */
    private int listOffset;

    private ServiceConnection audioConnection = new Radio123555PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Radio123555CacheConnection(this);

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Cancelled and cleared in onStop.
     */
    Radio123555CacheSyncTask trackInfoLoader;

    private ImageView backgroundFrosting;

    /**
     * Runs the blink of the elapsed time while playback is paused; the receivers start and stop it
     * on state changes.
     */
    ProgressTimer ticker = new ProgressTimer(new Radio123555BlinkRunnable(this));
    boolean blinkVisible;

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
     * allowed age; PlaylistManagerReceiver handles the loaded and not-loaded results.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadRequest = new Intent(
                "com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.LOAD",
                null,
                this,
                Radio123555_PlaylistManager.class);
        loadRequest.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                "Radio123555_playlist.json");
        loadRequest.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadRequest);
    }

    /**
     * Share text for one item. A title is followed by the non-empty album, artist and year in
     * parentheses, joined by ", ". For example, "Song (Album, Artist, 1999)", or "Song (Artist)"
     * with only an artist. The URI is appended after a space only if shouldShareUri(). Without
     * a title the URI alone is used, and a null item gives empty text before formatting.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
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
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        // The text, even when empty, is still wrapped in the listening_to string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the position
     * holds an item, that the item is not a live stream and, for ringtones, that the device is a
     * phone. The first failed check shows a toast. When every check passes, the item, the playlist
     * folder and the type go to SetRingtoneService.
     */
    private void setAsRingtone(int position, int type) {
        boolean okToContinue = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            okToContinue = true;
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }

        if (okToContinue) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    okToContinue = true;
                    if (item.getTrackType().isLiveStream()) {
                        okToContinue = false;
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    if (okToContinue) {
                        // Notification and alarm sounds are allowed on a device without telephony;
                        // only the ringtone type is refused there.
                        if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            okToContinue = false;
                        }
                    }
                    if (okToContinue) {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtone);
                    }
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
        }
    }

    /**
     * Builds a base playlist with no tracks added and publishes it as the manager's current
     * playlist. It then asks the manager to fill the playlist from the four track resource arrays
     * and to save it to the JSON file, and PlaylistManagerReceiver handles the result. If the
     * builder returns null, the user is told and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandRequest = new Intent(
                "com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio123555_PlaylistManager.class);
        Playlist basePlaylist = new PlaylistBuilder(this)
                .setName("Radio123555/radio_playlist_341671_283381_123555")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (basePlaylist != null) {
            Radio123555_PlaylistManager.setCurrentPlaylist(basePlaylist);
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123555_track_files);
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123555_track_titles);
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123555_track_descriptions);
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123555_track_types);
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                    "Radio123555_playlist.json");
            expandRequest.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandRequest);
            // The spinner stays until the receiver calls hideRefreshProgress on PLAYLIST_EXPANDED
            // or ERROR_EXPANDING.
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The order comes from the activity's playlist, then from the service, then defaults to
     * SEQUENTIAL; the PLAYLIST_MODE preference written by setPlaylistOrder is not read here.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Maps a RingtoneManager type to the display name used in toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the exact
     * scroll. For example, index 5 and top -12 come back through setSelectionFromTop(5, -12). With
     * no rows on screen the offset is 0. When a playlist exists, its player state and current
     * track are stored too.
     */
    private void saveListPosition() {
        final ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View itemView = list.getChildAt(0);
        int top = itemView == null ? 0 : itemView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes before it returns, so the values are stored by the time onPause
                // finishes.
                editor.commit();
            }
        }
    }

    /**
     * The share text comes from the service's current track when it has one, and otherwise from
     * the playlist's current item. If that leaves the text empty, the action bar title is used.
     * For example, a service title equal to no_track on an item that does not share its URI leaves
     * the text empty; the playlist branch is skipped because any is true, and the title fallback
     * applies.
     */
    private Intent createShareIntent() {
        String text = "";
        boolean any = false;
        if (audioService != null && audioService.hasCurrentTrack()) {
            any = true;
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as if it were a song title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += currentItem.getUri();
                }
            }
        }
        if (!any) {
            if (playlist != null) {
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    text = buildListeningText(playlist.getCurrentItem());
                }
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Shows the indeterminate spinner on the refresh item. If the options menu does not exist yet,
     * it sets progressWhenReady so that onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request; onStop and the playlist receiver call it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * True only when a service is bound, a playlist exists and the service holds the same
     * playlist; the receivers use it to ignore other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The device counts as a phone unless a TelephonyManager reports PHONE_TYPE_NONE; without a
     * TelephonyManager the answer stays true.
     */
    private boolean isCellularPhone() {
        boolean is = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            is = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return is;
    }

    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                // The first call creates the adapter; later calls only swap the playlist into the
                // existing adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123555));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the position that saveListPosition stored, defaulting to the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsReload && playlist != null && audioService != null) {
                boolean serviceBelongsHere = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts the first track only when the service is idle, or is active with another
                // playlist; a service already on this playlist keeps playing. needsReload is
                // cleared only when this check runs, so a missing service or playlist leaves it
                // pending.
                if (audioService.isIdle() || (audioService.isActive() && !serviceBelongsHere)) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no bound service or no new playlist nothing happens. A service that holds no
        // playlist receives the new one directly.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When isSameAs matches the service's playlist to the activity's current one, the
                // index search is skipped and only the playback state is copied. A service holding
                // an unrelated playlist is returned from untouched.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise the item is searched for in the new playlist, first with
                    // indexOf and then by URI, giving -1 when neither finds it.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new playlist, such as -1, leaves the new
                    // playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state, so both report the same
                // state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, and stores the
     * order's name under PLAYLIST_MODE in the AudioActivity preferences. A non-empty notification
     * is shown as a toast; options-menu changes pass null and stay silent.
     */
    private void setPlaylistOrder(PlaylistMode order, String notification) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(order);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev283381.app341671.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, and records it under
     * REPEAT_MODE, the value the repeat indicator reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String notification) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev283381.app341671.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * The request carries only the file name. The playlist itself is handed over through the
     * manager's static current playlist, which is set just before the service is started.
     */
    final void savePlaylist() {
        Intent saveRequest = new Intent(
            "com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.SAVE",
            null,
            this,
            Radio123555_PlaylistManager.class);
        saveRequest.putExtra(
            "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
            "Radio123555_playlist.json");
        Radio123555_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveRequest);
    }

    /**
     * Reuses one short Toast and replaces its text on each call; null or empty text is ignored.
     */
    private void showToast(String text) {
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
     * The pause button shows only while playback is running on this activity's playlist, and the
     * play button shows otherwise; for example, playing=true for another playlist still shows
     * play. Both buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean hideNativeButtons = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hideNativeButtons) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hideNativeButtons) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the service holds this playlist. The title is set only when
     * trackTitleView is null, which playTrack and onStop arrange, so a new track or a restart
     * rewrites it. A position of -1 shows 0:00, and progressRunnable is posted after 1000 ms only
     * while the service is playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            boolean playing = audioService.hasCurrentTrack();
            if (playing) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeCurrent(TimeFormatter.format(position));
                } else {
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeCurrent("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Posted by updatePlaybackUi one second after it finds the service playing.
     */
    Runnable progressRunnable = new Radio123555ProgressUpdater(this);

    /**
     * Looks up the time view on first use; when the layout has no such view, the text is dropped.
     */
    void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the layout has no title view, so the receivers and the saved
     * state still see the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Moves the playlist to the index, reads the item at that index from the list adapter, and
     * asks the service to play it with auto-play off. getListAdapter() must not be null here;
     * refreshList is what sets the adapter.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the view reference makes the next updatePlaybackUi set the title from
                // the service again.
                trackTitleView = null;
                // If the service is not bound yet, binding starts here and the UI is not updated;
                // bindPending keeps onStart from binding a second time.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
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
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    // Play gives the service this playlist and starts from the playlist's current
                    // index, or from 0 when there is no playlist.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it holds this playlist.
                // Otherwise only the local playlist cursor moves and the rows are redrawn, and no
                // playback starts.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, starting from what
                // getPlaylistOrder reports.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
                // from the stored REPEAT_MODE, which defaults to OFF; a stored name RepeatMode
                // does not know throws from valueOf.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // The item id holds the list row set in onCreateContextMenu, and the group id picks the
        // action; listOffset turns the row into a playlist index. An id of -1 goes to super.
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // The ringtone, notification and alarm actions check again the allow flags
                    // that were checked when the menu was built.
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                        if (notificationAllowed) {
                            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Sharing one item uses its own text from buildListeningText; a missing
                    // playlist or item shows a toast instead of starting an intent.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String text = buildListeningText(item2);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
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
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            // Remembers the item and opens dialog 3, whose onPrepareDialog starts
                            // the info task for that item.
                            gettingTrackInfo = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Groups 11 and 12 download cacheable, non-live items and differ only
                            // in the auto-play flag. Without a bound cache service, the request
                            // goes to AudioCacheService as a DOWNLOAD intent.
                            if (item2.isCacheable()) {
                                if (!item2.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item2.getUri(), false, true);
                                    } else {
                                        Intent download = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        download.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                                        download.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (item2.isCacheable()) {
                                if (!item2.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item2.getUri(), false, false);
                                    } else {
                                        Intent download = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        download.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                                        download.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                        startService(download);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; without it nothing is sent.
                        if (audioCacheService != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                audioCacheService.cancelDownload(item2.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = false;
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service holds; other rows are ignored.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlaying = true;
                            }
                        }
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlaying = true;
                            }
                        }
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changes = false;
                        boolean isPlaying = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlaying = true;
                            }
                        }
                        // For the playing track the player is released before its cached file is
                        // deleted. The rows are redrawn only when something changed, and for a
                        // track that is not playing, changes stays false when no cache service is
                        // bound.
                        if (isPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            changes = true;
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(playlist.getUri(position));
                                changes = true;
                            }
                        } else {
                            if (audioCacheService != null) {
                                changes = true;
                                audioCacheService.deleteItem(playlist.getUri(position));
                            }
                        }
                        if (changes) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Deletion goes through the bound cache service, or through a DELETE
                            // intent when that service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result directly and skip handled = true.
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
        // The controls stub is switched to the radio layout and inflated. setInflatedId(NO_ID)
        // keeps the inflated view's own id, and a null result hides the stub.
        ViewStub contentStub = (ViewStub)findViewById(R.id.music_controls);
        if (contentStub != null) {
            contentStub.setLayoutResource(R.layout.radio_controls);
            contentStub.setInflatedId(View.NO_ID);
            View controls = contentStub.inflate();
            if (controls == null) {
                contentStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A color that ColorParser rejects leaves the layout's default text color in
                    // place.
                    try {
                        String color = "#bebebe";
                        int textColor = ColorParser.parse(color);
                        titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The buttons found here are kept in fields, which updatePlayPauseButtons reuses.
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

        // Resolved only once, so a value that is already set is kept.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        // Theme the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean invertUpImmediate = false;
            int icon = styler.getResourceId(this, "button_grid");
            ActionBarHelper.setHomeButton(actionBar, invertUpImmediate, icon);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        // Set up context menu
        ListView list = getListView();
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean trackInfoOnScreen;

        // Restores what onSaveInstanceState stored. trackInfoOnScreen is true when a track info
        // request was in progress or its dialog was open.
        if (savedInstanceState != null) {
            // Restore UI to saved state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoOnScreen = gettingTrackInfo != null || showingTrackInfo;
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

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoOnScreen = false;
        }

        needsReload = false;

        // A playlist is started only when the manager is neither loading nor expanding; otherwise
        // the pending result is left to the playlist receiver.
        if (!Radio123555_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio123555_track_types,
                    R.array.Radio123555_track_files);

            // An expandable playlist is loaded from the saved JSON file and keeps the refresh
            // action; the list fills when the receiver gets PLAYLIST_LOADED.
            if (playlistExpandable) {
                needRefreshAction = true;

                // The allowed age of the saved playlist depends on whether track info is on screen.
                long maxAgeMillis = !showingTrackInfo && !trackInfoOnScreen ? 86400000L : 0L;
                // For example, restoring with a pending info request makes trackInfoOnScreen true
                // and passes a maximum age of 0.
                startPlaylistLoad(maxAgeMillis);
            } else {
                // A fixed playlist is built straight from the four resource arrays and shown at
                // once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio123555/radio_playlist_341671_283381_123555")
                        .addTracks(
                            this,
                            R.array.Radio123555_track_files,
                            R.array.Radio123555_track_titles,
                            R.array.Radio123555_track_descriptions,
                            R.array.Radio123555_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        } else {
            // On a fresh start during a running load the flags are computed again; after
            // recreation the saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio123555_track_types,
                        R.array.Radio123555_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion gets its spinner back, which is deferred until the menu exists.
            if (Radio123555_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;

        boolean isOnPlaylist = false;

        AudioItem item = null;

        // A row maps to playlist index info.position + listOffset; rows outside the playlist get
        // no menu items.
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                isOnPlaylist = true;
            }
        }

        if (isOnPlaylist) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Items carry the row, not the playlist index, as their id, and
                // onContextItemSelected adds listOffset again.
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // With the flag values this class holds, only the track info and share entries are
            // added; the ringtone entry would also need a phone.
            if (ringtoneAllowed) {
                if (isCellularPhone()) {
                    menu.add(
                            1,
                            info.position,
                            0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 3 is the indeterminate wait shown while track info loads; cancelling it goes
            // to Radio123555TaskCancelListener.
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(
                        new Radio123555TaskCancelListener(this));
                dialog = pd;
                break;
            // Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog can fill the
            // fields each time the dialog is shown.
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                            android.R.string.ok,
                            new Radio123555DialogClickListener(this))
                    .setOnCancelListener(
                            new Radio123555DialogCancelListener(this))
                    .create();
                break;
            // Dialog 0 is built by DialogFactory.
            case 0:
                dialog = DialogFactory.create(this);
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

        // When the provider is enabled, the share intent is built from the current track at the
        // time the menu is created.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    share.setShareIntent(shareIntent);
                }
            }
        } else {
            // Share provider not enabled
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the share step, so only the radio menu's share item
        // can be removed above.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        AudioService myService = audioService;
        // A running track info task is cancelled, and the service, the pending item and the
        // background drawables are released with the activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int itemIndex, long id) {
        // Tapping a row plays it; the row index is shifted by listOffset, and negative results are
        // ignored.
        int position = itemIndex + listOffset;
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(list, view, itemIndex, id);
    }

    /**
     * Items not handled here go to ActionBarHelper and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList restores it when the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // The share intent is rebuilt from the current track each time.
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices count as handled only when a playlist exists; otherwise the item
                // goes on to ActionBarHelper.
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
       }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        // Returning true indicates that we handled the event and nothing else should process it.
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position for refreshList and ends the retained-instance window opened
        // by onRetainNonConfigurationInstance.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 falls back to the track_has_no_title text for an empty title. Artist, album,
        // year, shoutcast and description each show their heading, divider and text when
        // non-empty, and hide all three otherwise.
        if (id == 2) {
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
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastMessage = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastMessage != null) {
                            shoutcastMessage.setText(trackInfoShoutcast);
                            shoutcastMessage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastMessage != null) {
                            shoutcastMessage.setVisibility(View.GONE);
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
                            View view = trackInfoView.findViewById(R.id.scrollview);
                            if (view != null) {
                                ScrollView scrollView = (ScrollView)view;
                                // The scroll runnable is posted only when a description is shown.
                                scrollView.post(new Radio123555ScrollRunnable(this, scrollView));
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
            // Dialog 3 starts the task that fetches info for gettingTrackInfo: a live stream uses
            // RemoteTrackInfoTask on its URI, an asset is decoded from the opened asset file, and
            // any other item is decoded from its URI. The task is kept in loadTask so onDestroy
            // can cancel it.
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    gettingTrackInfo = item;
                    StreamMetadataListener2 callback = new StreamMetadataListener2(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    loadTask = task;
                    task.execute(item.getUri());
                } else {
                    gettingTrackInfo = item;
                    Radio123555TrackInfoCallback callback = new Radio123555TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetDecodeTask task = new AssetDecodeTask(callback);
                        loadTask = task;
                        try {
                            String assetPath = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            // Assets sit under the playlist folder. For example, folder "music"
                            // and URI "a.mp3" open "music/a.mp3", while a null or empty folder
                            // uses the URI as it is.
                            if (path != null && !"".equals(path)) {
                                assetPath = path + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            task.execute(afd);
                        } catch (IOException e) {
                            // Posted so that it runs after onPrepareDialog() has returned.
                            e.printStackTrace();
                            // When the asset cannot be opened, the request state is dropped and
                            // the track info runnable is posted for the item.
                            loadTask = null;
                            gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(
                                        new Radio123555ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileDecodeTask task = new FileDecodeTask(callback);
                        loadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    // Posted so that it runs after onPrepareDialog() has returned.
                    uiHandler.post(
                            new Radio123555UnableToGetInfoRunnable(this));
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
        // For expandable playlists, the manager's stored status decides the refresh: EXPANDED
        // repeats the expansion, SAVED reloads the file, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123555_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as retained; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the state in the field as well means a later onResume applies it even when the
        // activity was not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read and written only while the result dialog is open.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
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

        // These keys match the ones onCreate reads back.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding starts only when neither bound nor pending. bindPending covers the gap until the
        // connection reports back, and onStop resets both flags.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startAudioService = new Intent(
                    "com.mivorio.dev283381.app341671.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            startAudioService.putExtra(
                    "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE",
                    3);
            bindService(startAudioService, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start while cacheAvailable is false.
        if (!cacheAvailable) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is unregistered and nulled in onStop, and these null checks keep a second
        // onStart from registering it twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123555$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123555$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor that takes the activity, so the reference is
            // assigned to its field after creation.
            cacheReceiver = new Radio123555$AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123555$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date when the service already holds this playlist; otherwise
        // this returns without change.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio123555_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        // The flags are cleared together with the unbind, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheAvailable) {
            unbindService(cacheConnection);
            cacheAvailable = false;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The views are dropped so that setTrackTitle and the receivers look them up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        // Also clears a deferred spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = audioService;
    }

}
