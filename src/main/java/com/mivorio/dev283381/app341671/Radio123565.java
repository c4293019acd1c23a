/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback through
 * AudioService and AudioCacheService. onCreate either builds the playlist from resource arrays or,
 * when those tracks are expandable, asks Radio123565_PlaylistManager to load a saved JSON copy.
 * Manager replies arrive through the playlist receiver, which installs the result and hands it to
 * the service. onStart binds both services and registers four broadcast receivers, and onStop
 * saves, unbinds and unregisters them. Commands reach the service as started intents, and its
 * broadcasts update the controls.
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

public class Radio123565 extends SherlockListActivity implements View.OnClickListener {
    private Radio123565$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop when set.
     */
    CacheSyncTask3 loadTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while the
     * dialog shows, and onCreate restores it into this field.
     */
    int trackInfoScrollY;
    /**
     * Text fields of the track info dialog. For each one that is null or empty, onPrepareDialog
     * hides its heading, divider and text. All are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. The context menu sets it before showDialog(3), it is
     * saved as GettingTrackInfo, and it is cleared on an asset read failure or in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Chooses between loading through the manager and building the playlist in place. It also
     * gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter call that has a playlist and a service starts track 0
     * and clears the flag.
     */
    boolean needsPlaylistSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * The list state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was requested before the refresh menu item existed, so that
     * onCreateOptionsMenu shows it. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions in the click and context-menu handlers to get playlist indexes.
     */
    private int listOffset;
    /**
     * The playlist shown in the list. isPlayingPlaylist compares it with the service's playlist.
     */
    Playlist playlist;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text given to setTrackTitle. It is saved as StatusText and compared with the
     * no-track string by the audio receiver.
     */
    String statusText;
    AudioService audioService;
    private Radio123565$AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache binding: onStart binds while it is false, and onStop unbinds and clears it
     * while it is true.
     */
    boolean playerReady;
    AudioCacheService audioCacheService;
    private Radio123565$SetRingtoneReceiver ringtoneReceiver;
    private Radio123565$AudioCacheServiceReceiver cacheReceiver;
    int themeId;
    private SourceType playerType;
    private Toast statusToast;
    boolean serviceBound = false;
    /**
     * Stops onStart from binding a second time while serviceBound is still false. onStop resets it
     * together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * With these values the context menu offers only info and share entries, and the options menu
     * drops its share item.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean pendingFlag = false;
    /**
     * Posts the track info error and reset tasks from onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = null;
    private ServiceConnection cacheConnection = null;
    /**
     * Wraps the blink task. startBlinking and stopBlinking drive it.
     */
    ProgressTimer progressController = null;
    /**
     * Posted on the time view 1000 ms after updatePlaybackUi finds the service playing.
     */
    Runnable positionUpdater = null;
    private static boolean isFirstLaunch = true;
    /**
     * Shared across instances. In onCreate it resolves the home button resource by name.
     */
    private static ThemeHelper gridStyler = new ThemeHelper();

    /**
     * A themeId of -1 marks the theme as unresolved until onCreate asks ActionBarHelper. The
     * connections and tasks are created once per instance, so binding in onStart and playTrack and
     * unbinding in onStop use the same connection objects.
     */
    public Radio123565() {
        this.themeId = -1;
        this.playerType = SourceType.STREAM;
        this.statusToast = null;
        this.playerConnection = new Radio123565PlayerConnection(this);
        this.cacheConnection = new Radio123565CacheConnection(this);
        this.progressController = new ProgressTimer(new Radio123565BlinkTask(this));
        this.positionUpdater = new Radio123565ProgressTask(this);
    }

    /**
     * Builds the title, then the non-empty album, artist and year in parentheses joined by ", ",
     * then the URI when the item asks to share it, and wraps the result in listening_to. For
     * example, title "Song", empty album, artist "Band" and year "1999" give "Song (Band, 1999)".
     * With no title only the URI is used and nothing is added. A null item, or an item with no
     * title and no URI, formats an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String format = "";
        if (item != null) {
            String content = item.getTitle();
            if (content != null && content.length() > 0) {
                format = content;
                content = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = content != null && content.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    format = format + " (";
                    if (hasAlbum) {
                        format = format + content;
                        if (hasArtist) {
                            format = format + ", " + artist;
                        }
                        if (hasYear) {
                            format = format + ", " + year;
                        }
                    } else if (hasArtist) {
                        format = format + artist;
                        if (hasYear) {
                            format = format + ", " + year;
                        }
                    } else if (hasYear) {
                        format = format + year;
                    }
                    format = format + ")";
                }
                if (item.shouldShareUri()) {
                    if (format.length() > 0) {
                        format = format + " ";
                    }
                    format = format + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    format = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{format});
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index with an item, a
     * non-live track, and, for the ringtone type only, a phone radio. The first failed check shows
     * a toast and stops. type must be a RingtoneManager TYPE_ constant, or getTypeLabel throws on
     * the storage and live-stream paths.
     */
    private void setAsRingtone(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    boolean isLiveStream = item.getTrackType().isLiveStream();
                    if (isLiveStream) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(type)}), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // When every check passes, SetRingtoneService gets the item, the playlist
                        // folder and the type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(type)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the same JSON file that savePlaylist writes. The playlist receiver
     * listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies. Callers pass a maximum age
     * of 86400000 ms (24 hours) or 0.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.LOAD", null, this, Radio123565_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123565_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing for a null list. The adapter is created on first use, and later calls only swap
     * its playlist.
     */
    void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123565));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll that savePlaybackState wrote: the first visible row and its
            // pixel offset from the top, both defaulting to 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
            }
            // A pending sync starts track 0 when the service is active, or when it is idle on a
            // different playlist. The flag is cleared once this check runs, so the sync fires at
            // most once.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isActive()) {
                    playTrack(0);
                } else if (audioService.isIdle() && !samePlaylist) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist. It then commits the
     * enum name under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty
     * toastText shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist musicList = audioService != null ? audioService.getPlaylist() : null;
        if (musicList != null) {
            musicList.setPlaylistMode(mode);
        }
        SharedPreferences.Editor edit;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the mode on the service and the activity's playlist and stores its name under
     * REPEAT_MODE. onClick reads that name back with valueOf to choose the next mode, so the
     * stored value must remain an enum name.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences.Editor edit;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, created with empty text on first use, and replaces its text on each call.
     * Null or empty text is ignored.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this activity's
     * playlist. In every other case play shows and pause hides. Each button is looked up on first
     * use, and a missing view is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayerPlaying = false;
        if (isPlaying && isPlayingPlaylist()) {
            isPlayerPlaying = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayerPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayerPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is set, the URI is non-empty and a file exists at the cache
     * service's path for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The index is used both as the playlist's current index and as the adapter position, so the
     * two must line up. A null adapter throws here.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The playlist is handed over and refreshed before the play intent so the service starts
            // from this list, not a stale one.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
            startService(intent);
            // updatePlaybackUi sets the title only when this view is null, so clearing it makes
            // the new track's text show.
            trackTitleView = null;
            // When the service isn't bound yet, the play intent itself is used to bind, and
            // bindRequested keeps onStart from binding again.
            if (serviceBound) {
                updatePlaybackUi();
            } else {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist isSameAs the activity's current one, the new
                // playlist keeps its own index. Otherwise the new playlist must be the same
                // playlist as the service's, or the method returns without handing it over.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise the item is searched in the new list, first as an item and
                    // then by URI. For example, a service at index 3 whose item now sits at 5 in
                    // the reloaded list yields 5. There is no match, giving -1, when the item is
                    // absent or the service has no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // This runs after either comparison outcome, but only when the service already had
                // a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service with no playlist gets the new one without any index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The time view is looked up once and kept. Unlike the title view and seek bar, onStop doesn't
     * clear it.
     */
    void setElapsedTime(String elapsed) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsed);
        }
    }

    /**
     * Only the RingtoneManager ringtone, notification and alarm types are valid. Any other value
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int soundType) {
        String typeLabel;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeLabel;
    }

    /**
     * statusText changes even when the view isn't found, so the text still reaches
     * onSaveInstanceState and the receiver's no-track checks.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The manager reads the playlist to expand from a static slot, so setLoadedPlaylist must come before
     * startService. The id must match the one built in onCreate so isSamePlaylist treats them as
     * one playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123565_PlaylistManager.class);
        // Unlike the builder in onCreate, this one adds no tracks. The four resource array ids
        // travel in the intent instead.
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio123565/radio_playlist_341671_283381_123565").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio123565_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123565_track_files);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123565_track_titles);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123565_track_descriptions);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123565_track_types);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123565_playlist.json");
            // Because the manager is asked to save after expanding, the PLAYLIST_EXPANDED handler
            // doesn't call savePlaylist itself.
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner lasts until the playlist receiver handles PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status, or until onStop.
            showRefreshProgress();
        } else {
            // A null build shows a toast and redisplays the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Uses the activity's playlist first, then the service's mode, and SEQUENTIAL when neither
     * exists.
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
     * Records the first visible row and its top offset so refreshListAdapter can restore the exact
     * scroll. An empty list has no child 0 and stores offset 0. The player state name and current
     * index are added when a playlist exists.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisible = getListView().getChildAt(0);
        int top = firstVisible == null ? 0 : firstVisible.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when audioService is set and holds the same playlist as the activity. This gates
     * the audio receiver, updatePlaybackUi and the prev/next routing in onClick.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing until the time view has been looked up. After that, it stops the timer and
     * makes the time view visible.
     */
    void stopBlinking() {
        if (progressController != null && currentTimeView != null) {
            progressController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when TelephonyManager is unavailable. Only PHONE_TYPE_NONE counts as no phone.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager telManager = (TelephonyManager) getSystemService("phone");
        if (telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * With no current service track, it formats the playlist's current item through
     * buildNowPlayingText. With one, it wraps the service's text in listening_to unless that text
     * is empty or the no-track string, then appends the item's URI when it should be shared. If
     * the text is still empty, it shares listening_to with the action bar title.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";
        if (audioService == null || !audioService.hasCurrentTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                trackTitle = buildNowPlayingText(playlist.getCurrentItem());
            }
        } else {
            trackTitle = audioService.getNowPlayingText();
            if (trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(R.string.no_track))) {
                trackTitle = "";
            } else {
                trackTitle = getString(R.string.listening_to, new Object[]{trackTitle});
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackTitle.length() > 0) {
                    trackTitle = trackTitle + " ";
                }
                trackTitle = trackTitle + item.getUri();
            }
        }
        if (trackTitle.length() == 0) {
            trackTitle = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
        }
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", trackTitle);
        return sendIntent;
    }

    /**
     * Puts the indeterminate spinner in the refresh item when the menu exists. Otherwise it sets
     * refreshInProgress so that onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            return;
        }
        refreshInProgress = true;
    }

    /**
     * Looks the seek bar up again, since onStop clears it, then zeroes it and resets the time to
     * 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /**
     * Also clears a pending request, so a spinner that never reached the menu is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Does nothing unless the service is set and holds this activity's playlist. A position of -1
     * shows 0:00. While the service plays, positionUpdater is posted after 1000 ms if the layout
     * has a time view.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static slot, which must be filled before
     * startService. A null playlist goes into the slot unchanged.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.SAVE", null, this, Radio123565_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123565_playlist.json");
        Radio123565_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if (progressController != null) {
            progressController.start();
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
            int buttonId = v.getId();
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    // Hands the activity's playlist to the service first, then plays from its
                    // current index, or from 0 without a playlist.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.prev) {
                // When the service isn't on this playlist, prev and next only move the activity's
                // selection and redraw the list. Nothing plays.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, and shows a
                // toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // Reads the stored REPEAT_MODE, defaulting to OFF, and cycles OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. valueOf throws if the stored string isn't a constant
                // name.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids carry the list position. An id of -1 goes to super, and listOffset is added to
     * get the playlist index. Groups 1 to 3 call setAsRingtone with RingtoneManager types 1, 2 and
     * 4, each only when its menu flag is set. Every listed group returns true even when a guard
     * stops it, and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = true;
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        index += listOffset;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneMenuEnabled) {
                    setAsRingtone(index, 1);
                    break;
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    setAsRingtone(index, 2);
                    break;
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    setAsRingtone(index, 4);
                    break;
                }
                break;
            case 4:
                if (shareMenuEnabled) {
                    String trackTitle;
                    Intent shareIntent = null;
                    // Shares the chosen row, not the current track. An empty text falls back to
                    // listening_to with the action bar title.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            trackTitle = buildNowPlayingText(audioItem);
                            if (trackTitle.length() == 0) {
                                trackTitle = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", trackTitle);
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
            case 6:
                // Remembers the item and shows dialog 3, whose onPrepareDialog starts the fetch.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        item2.getTrackType().isLiveStream();
                        trackInfoItem = item2;
                        showDialog(3);
                        break;
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    // Skips non-cacheable items and live streams. A bound cache service downloads
                    // directly, and otherwise a DOWNLOAD intent starts the service. Group 11 asks
                    // for autoplay and group 12 doesn't.
                    if (!(downloadItem == null || !downloadItem.isCacheable() || downloadItem.getTrackType().isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.download(downloadItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", downloadItem.getUri());
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                        startService(intent);
                        break;
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (!(downloadItem == null || !downloadItem.isCacheable() || downloadItem.getTrackType().isLiveStream())) {
                        if (audioCacheService != null) {
                            audioCacheService.download(downloadItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", downloadItem.getUri());
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                        startService(intent);
                        break;
                    }
                }
                break;
            case 13:
                // Cancelling needs the cache service to be set. There is no intent fallback.
                if (!(playlist == null || audioCacheService == null)) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null) {
                        audioCacheService.cancelDownload(downloadItem.getUri());
                        break;
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the chosen row.
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean isCurrent;
                    // Pause and stop act only when the chosen row is the service's current track.
                    // The playlist is refreshed and autoplay cleared first.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (isCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrent;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (isCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    // On the service's current track, the player is released and cached progress
                    // is reset to 0. On any other track only the progress is reset, which needs
                    // the cache service. The list redraws when either change happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null) {
                        // Deletes through the bound cache service, or through a DELETE intent when
                        // it isn't bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(downloadItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", downloadItem.getUri());
                        startService(intent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub takes the radio controls layout. Inflated id NO_ID lets the inflated
        // root keep its own id.
        ViewStub listControls = (ViewStub) findViewById(R.id.music_controls);
        if (listControls != null) {
            listControls.setLayoutResource(R.layout.radio_controls);
            listControls.setInflatedId(View.NO_ID);
            View controls = listControls.inflate();
            if (controls == null) {
                listControls.setVisibility(View.GONE);
            } else {
                TextView trackTitleLabel = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitleLabel != null) {
                    // If ColorParser throws IllegalArgumentException, the title keeps its layout
                    // color.
                    try {
                        trackTitleLabel.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        // -1 from the constructor means the theme is unresolved, so ActionBarHelper supplies it.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, gridStyler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingInfo = false;
        // Restores the track info state. gettingInfo is true when an info fetch or the info dialog
        // was active, which later forces a load with max age 0.
        if (savedInstanceState != null) {
            boolean z;
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                z = true;
            } else {
                z = this.showingTrackInfo;
            }
            gettingInfo = z;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Shows the saved title at once, before any service broadcast.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is loaded through it and the refresh
        // item is enabled. Otherwise the playlist is built here from the four resource arrays and
        // shown at once.
        if (!Radio123565_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123565_track_types, R.array.Radio123565_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Uses a max age of 0 when track info was in progress, otherwise 86400000 ms (24
                // hours).
                startPlaylistLoad((this.showingTrackInfo || gettingInfo) ? 0 : 86400000);
            } else {
                this.playlist = new PlaylistBuilder(this).setName("Radio123565/radio_playlist_341671_283381_123565").addTracks(this, R.array.Radio123565_track_files, R.array.Radio123565_track_titles, R.array.Radio123565_track_descriptions, R.array.Radio123565_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // A load or expansion that is already running isn't restarted. A fresh instance
            // recomputes expandability, and a running expansion shows the spinner.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio123565_track_types, R.array.Radio123565_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio123565_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys adjust playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * The menu item ids are raw list positions, and onContextItemSelected adds listOffset again.
     * Info needs a non-null item, and ringtone also needs a phone radio. The notification, alarm
     * and share entries follow their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item2 = playlist.getItem(index);
            if (item2 != null) {
                menu.setHeaderTitle(item2.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, whose view is kept for
     * onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog shown
     * during the info fetch. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio123565OkListener(this)).setOnCancelListener(new Radio123565CancelListener(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio123565DownloadCancelListener(this));
                break;
        }
        if (dialog == null) {
            return super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track at the time the menu
     * is created. The refresh item is kept only when needRefreshAction is set, and a spinner that
     * refreshInProgress requested earlier appears now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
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

    /**
     * Cancels a running info task and drops the service, the item and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService srv = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A negative index after adding the offset is ignored.
        int index = position + this.listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Going to the current track shows the no-current-track toast in every case.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService srv = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle items report false, so the chain below still passes them to
            // ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            // The repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                // The scroll is saved first so that refreshListAdapter can restore it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Short-circuit order: this method first, then ActionBarHelper, then super.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll and playback state are written on every pause.
        savePlaybackState();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View div;
        // Dialog 2 is filled only while showingTrackInfo is set and its view is inflated. The
        // title falls back to track_has_no_title, and every other field hides its heading, divider
        // and text together when null or empty.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                View header = this.trackInfoView.findViewById(R.id.artist_heading);
                div = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (div != null) {
                        div.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.album_heading);
                div = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (div != null) {
                        div.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.year_heading);
                div = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (div != null) {
                        div.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                div = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (div != null) {
                        div.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.description_heading);
                div = this.trackInfoView.findViewById(R.id.description_line);
                TextView descTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                    if (descTextView != null) {
                        descTextView.setVisibility(View.GONE);
                    }
                    return;
                }
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }
                if (div != null) {
                    div.setVisibility(View.VISIBLE);
                }
                if (descTextView != null) {
                    descTextView.setText(this.trackInfoDescription);
                    descTextView.setVisibility(View.VISIBLE);
                    // The scroll task is posted to run on the UI thread after this method returns.
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Radio123565ScrollTask(this, scrollView));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Dialog 3 fetches info for trackInfoItem and stores the task in infoTask. Live streams
        // are queried by URI, assets are decoded from an asset descriptor, and other items from
        // their URI. A null item posts the error task.
        if (id == 3) {
            AudioItem item = this.trackInfoItem;
            if (item == null) {
                if (this.uiHandler != null) {
                    this.uiHandler.post(new Radio123565TrackInfoErrorTask(this));
                }
            } else if (item.getTrackType().isLiveStream()) {
                this.trackInfoItem = item;
                Radio123565StreamInfoCallback callback = new Radio123565StreamInfoCallback(this, item);
                RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                this.infoTask = remoteTask;
                remoteTask.execute(new String[]{item.getUri()});
            } else {
                this.trackInfoItem = item;
                Radio123565MetadataCallback callback2 = new Radio123565MetadataCallback(this, item);
                if (item.isAsset()) {
                    AssetDecodeTask assetDecoder = new AssetDecodeTask(callback2);
                    this.infoTask = assetDecoder;
                    try {
                        String assetPath = item.getUri();
                        // A non-empty playlist folder prefixes the asset path, so folder "radio"
                        // and URI "a.mp3" open "radio/a.mp3".
                        String folder = this.playlist != null ? this.playlist.getFolder() : null;
                        if (!(folder == null || "".equals(folder))) {
                            assetPath = folder + "/" + assetPath;
                        }
                        assetDecoder.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException err) {
                        // A failed asset open clears the task and the item and posts the reset
                        // task for that item.
                        err.printStackTrace();
                        this.infoTask = null;
                        this.trackInfoItem = null;
                        if (this.uiHandler != null) {
                            this.uiHandler.post(new Radio123565ResetTask(this, item));
                            return;
                        }
                        return;
                    }
                }
                FileDecodeTask fileDecoder = new FileDecodeTask(callback2);
                this.infoTask = fileDecoder;
                fileDecoder.execute(new String[]{item.getUri()});
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status decides what happens: EXPANDED reruns the
     * expansion, SAVED reloads the file with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123565_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This flag stays true until the next onPause clears it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match the ones onCreate reads. The dialog's scroll offset is written only while the
     * info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        this.listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", this.trackInfoTitle);
        state.putString("TrackInfoAlbum", this.trackInfoAlbum);
        state.putString("TrackInfoArtist", this.trackInfoArtist);
        state.putString("TrackInfoYear", this.trackInfoYear);
        state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        state.putString("TrackInfoDescription", this.trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        state.putBoolean("NeedRefreshAction", this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, this.themeId);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service once. bindRequested covers the time before serviceBound becomes
        // true.
        if (!(this.serviceBound || this.bindRequested)) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Binds the cache service whenever playerReady is false.
        if (!this.playerReady) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // each one and nulls its field, so every start registers them once.
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio123565$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio123565$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.cacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory("android.intent.category.DEFAULT");
            // This receiver has no constructor that takes the activity, so the field is set
            // directly.
            this.cacheReceiver = new Radio123565$AudioCacheServiceReceiver();
            this.cacheReceiver.activity = this;
            registerReceiver(this.cacheReceiver, filter);
        }
        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio123565$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Does nothing while audioService is null.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (this.playlistExpandable && !Radio123565_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds and clears both flags so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.playerReady) {
            unbindService(this.cacheConnection);
            this.playerReady = false;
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
        // updatePlaybackUi sets the title when it finds this view null, and the seek bar is looked
        // up again on next use.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also drops any pending spinner request.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService srv = this.audioService;
    }
}
