/*
 * Drives a list screen that shows a radio playlist and offers per-row context actions for
 * ringtones, sharing, track info and the audio cache, alongside play, pause, stop and step
 * controls. onCreate either builds a fixed list from resource arrays or asks
 * Radio123547_PlaylistManager to load or expand one, and the results come back by broadcast.
 * onStart binds the playback and cache services and registers four receivers, and onStop undoes
 * all of it, so the service and receiver fields are only usable between those calls. Playback
 * commands go to AudioService as started intents, while shuffle and repeat changes go to both
 * playlists and a shared preferences file. Scroll position, track-info dialog contents and
 * progress flags survive recreation through preferences and saved instance state.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * List screen for a radio playlist. It binds AudioService and listens to service, ringtone and
 * playlist broadcasts between onStart and onStop. Expandable lists are loaded or built through
 * Radio123547_PlaylistManager.
 */
public class Radio123547 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static and shared by every instance; here it only looks up the home button resource by name
     * in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Non-null only between onStart and onStop; the null check in onStart keeps it from being
     * registered twice.
     */
    private Radio123547$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop; this class itself never assigns it.
     */
    PlaylistCacheSyncTask runningTask;
    /**
     * Inflated once in onCreateDialog for dialog 2, and null until then, so onPrepareDialog and
     * onSaveInstanceState check it before use.
     */
    private View trackInfoView;
    /**
     * Captured in onSaveInstanceState only while the info dialog shows; otherwise the value
     * restored in onCreate, or 0, stays.
     */
    int trackInfoScrollY;
    /**
     * These five strings are written only by onCreate's restore in this class; onPrepareDialog
     * hides each dialog section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * It holds the description text: it is saved under TrackInfoDescription and shown in
     * description_text.
     */
    String trackInfoUrl;
    /**
     * Item whose info is being fetched; non-null means a fetch is pending, and it is saved as
     * GettingTrackInfo so onCreate can tell a fetch was under way.
     */
    AudioItem trackItem;
    /**
     * Holds whichever of the three info tasks onPrepareDialog started, so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True when the resource arrays describe a list the manager must expand; it gates loading in
     * onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * One-shot request consumed by refreshList, which clears it only once both the playlist and
     * the service are present.
     */
    boolean refreshPending;
    /**
     * ListView state held between onRestoreInstanceState and onResume.
     */
    private Parcelable listState;
    /**
     * Menu item that carries the spinner; null before the menu exists and for non-expandable
     * lists.
     */
    private MenuItem refreshItem;
    /**
     * Deferred spinner request, replayed by onCreateOptionsMenu and saved as
     * StartProgressWhenActionReady.
     */
    private boolean showProgress;
    /**
     * Decides whether the options menu keeps the refresh item; set true only for expandable
     * playlists.
     */
    private boolean needsRefresh;
    /**
     * Saved under ShowingTrackInfo; onPrepareDialog fills dialog 2 only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to map them to playlist indices in the click and context-menu
     * handlers; at its default of 0 the two are equal.
     */
    private int headerOffset;
    /**
     * The list shown by this screen; it can differ from the service's list, which
     * isPlayingThisPlaylist compares it against.
     */
    Playlist playlist;
    /**
     * Looked up lazily and cached; onStop drops it so the next lookup finds the current view.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    /**
     * Null-checked at every use; onDestroy clears it, while onStop only unbinds.
     */
    AudioService audioService;
    private Radio123547$AudioServiceReceiver audioServiceReceiver;
    /**
     * Checked before binding in onStart and before unbinding in onStop, which resets it.
     */
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Radio123547$SetRingtoneReceiver ringtoneReceiver;
    private Radio123547$AudioCacheServiceReceiver cacheReceiver;
    boolean blinkVisible;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case.
     */
    int actionBarTheme = -1;
    private Toast toast = null;
    /**
     * Checked before binding in onStart and playTrack and before unbinding in onStop, which resets
     * it together with binding.
     */
    boolean serviceConnected = false;
    /**
     * Set when a bind request is issued; onStop resets it only when serviceConnected was true.
     */
    private boolean binding = false;
    /**
     * The three flags gate the ringtone, notification and alarm entries; each is checked both when
     * the context menu is built and when an entry is chosen.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * Starts true, so the Share entry is offered for every valid row.
     */
    private boolean canShare = true;
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean showShareAction = false;
    /**
     * Created on the thread that constructs the activity, so the error runnables posted from
     * onPrepareDialog run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Both connections are created once per activity and reused for every bind and unbind, since
     * unbindService needs the same object that was bound.
     */
    private ServiceConnection playbackConnection = new SecondPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);
    /**
     * Started by startBlinking and stopped by stopBlinking.
     */
    ProgressTimer progressTimer = new ProgressTimer(new SecondBlinkRunnable(this));
    /**
     * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new SecondProgressUpdater(this);

    /**
     * Builds "Title (Artist, Album, Year)", leaving out empty parts. Example: no artist, album
     * "A", year "1999" gives "Title (A, 1999)". With no title the URI is used, and null gives an
     * empty description.
     */
    private String describeItem(AudioItem item) {
        // Three branches: a titled item, an untitled item that falls back to its URI, and a null
        // item.
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);

                // Parts are joined with ", " only between present ones. Example: artist "B", empty
                // album, year "2001" gives "Title (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    description = description + " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum) {
                            description = description + ", " + album;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasAlbum) {
                        description = description + album;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }
                    description = description + ")";
                }

                // The URI is appended after a space only for items flagged to display it.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                // An untitled item uses its URI alone; a null URI becomes an empty string, so the
                // format argument is never null.
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        } else {
            description = "";
        }
        // The description is always wrapped in the listening_to string, so the result is formatted
        // even when the description is empty.
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and phone service for ringtones. SetRingtoneService does the work.
     */
    private void setAsRingtone(int listIndex, int type) {
        // Storage is checked first, so its message wins even with no playlist. getRingtoneTypeName
        // throws for any type other than the three RingtoneManager ones, so callers pass only
        // those.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item;
            if (playlist != null) {
                // An invalid index yields null and the could-not-get-selected-item message instead
                // of an exception.
                if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams are refused for all three types, while the phone check below
                    // applies only to TYPE_RINGTONE, so notification and alarm sounds can still be
                    // set without phone service.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Item, folder and type travel as extras; onStart registers
                        // SetRingtoneReceiver for this service's RINGTONE_SET and ERROR actions.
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Example: 86400000 ms is 24 ×
     * 60 × 60 × 1000, one day.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent serviceIntent;
        // Giving both the LOAD action and the manager class makes the intent explicit, so only
        // Radio123547_PlaylistManager receives it.
        serviceIntent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.LOAD",
                null,
                this,
                Radio123547_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123547_playlist.json");
        // The age limit is passed on as given: onCreate passes 0 while track info is being
        // restored, and onRestart passes one day.
        serviceIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on first use and afterwards swaps in the current playlist, so one
     * adapter is reused across loads and expansions.
     */
    void refreshList(ListView list) {
        // A byte used as a yes/no flag; nonzero means track 0 should start.
        byte shouldSort = 0;
        if (list != null) {
            // First call: the adapter is built around the current playlist, which may still be
            // null.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio123547);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // getPreferences is this activity's own file, separate from the AudioActivity file
            // that holds the playlist and repeat modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int selectedItem = prefs.getInt("listIndex", 0);
                final int listY = prefs.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset written by saveListState;
                // defaults 0, 0 put the list at the top.
                getListView().setSelectionFromTop(selectedItem, listY);
            }
            // A pending selection starts track 0 when the service is active, or when it is idle on
            // a different list. It is cleared only once both the playlist and the service are
            // present.
            if (refreshPending && playlist != null && audioService != null) {
                // sameList is consulted only in the idle branch; an active service starts track 0
                // whatever list it holds.
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isActive()) {
                    shouldSort = 1;
                } else if (audioService.isIdle() && !sameList) {
                    shouldSort = 1;
                }
                if (shouldSort != 0) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Applies the mode to the local list and to the service's list, since they may be different
     * objects, then persists it under PLAYLIST_MODE.
     */
    private void setPlaylistMode(
            PlaylistMode mode,
            String alertText
    ) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
        }

        // Shared with setRepeatMode and the repeat toggle in onClick. The enum name is stored, so
        // renaming a constant makes later valueOf reads of old values throw.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously on the UI thread.
                editor.commit();
            }
        }
        // A null or empty alert, as the options-menu paths pass, changes the mode silently.
        if (alertText != null && alertText.length() > 0) {
            showMessage(alertText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, persisted under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(
            RepeatMode repeatMode,
            String alertText
    ) {

        // Here the service is updated before the local list, the reverse of setPlaylistMode; each
        // side is skipped when null.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // onClick reads this value back to pick the next mode in its OFF, ONE_TRACK,
                // ALL_TRACKS cycle.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (alertText != null && alertText.length() > 0) {
            showMessage(alertText);
        }
    }

    /**
     * One Toast is reused, so quick repeated toggles replace its text instead of queuing several
     * toasts.
     */
    private void showMessage(String alertText) {
        if (alertText != null && alertText.length() > 0) {
            if (toast == null) {
                // Created once with empty text and LENGTH_SHORT; the real text is set just before
                // each show.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(alertText);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible; pause shows only while this activity's playlist is
     * the one playing.
     */
    void updatePlayButtons(boolean isPlaying) {
        // Example: the service is playing another playlist and isPlaying is true, so playing stays
        // false, play shows and pause hides. The stop button is never changed here.
        boolean playing = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            playing = true;
        }
        // The buttons live in the controls inflated from a ViewStub, so they are looked up lazily
        // and may be missing.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given track has already been downloaded to the audio cache.
    boolean isCached(String uri) {
        // The short-circuit order matters: getFilePath is called only after the cache service and
        // a non-empty URI are confirmed.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the local cursor, hands the playlist to the service and starts trackIndex with a
     * started intent, binding first if needed. Nothing is sent when the adapter gives no item or
     * the service field is null.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            // The local index moves even when nothing is played.
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item;
        // Needs the list adapter to be set, as refreshList does; the index is the playlist
        // position with headerOffset already applied.
        item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            // Action and class both come from the service object, so the intent targets that
            // service's own class.
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
            );
            intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached view makes updatePlaybackUi refetch the title view and rewrite the
            // title, because it only sets the title while this field is null.
            trackTitleView = null;

            // When not bound, the service connection refreshes the UI once it binds. When already
            // bound, the controls are refreshed right away.
            if (!serviceConnected) {
                binding = true;
                // The play intent is reused as the bind intent.
                bindService(
                        intent,
                        playbackConnection,
                        Context.BIND_AUTO_CREATE
                );
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded list to the service. It carries over the current track
     * and playback state when the service is already playing a matching list.
     */
    void applyPlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // Runs right before the comparisons below.
                Playlist.prepareComparison();
                // If the service holds a different list object that does not match the new one,
                // the method returns before anything reaches the service, so that playback keeps
                // its own list.
                if (!serviceList.isSameAs(this.playlist)) {
                    if (!serviceList.isSamePlaylist(list)) {
                        return;
                    }
                    int currentTrack = serviceList.getCurrentIndex();
                    // The service index is kept only while it still points at the service's
                    // current item. Example: index 3 now holds another track, so the item is
                    // searched by identity, then by URI, and -1 means not found.
                    if (currentTrack == -1 || !AudioItem.isSame(serviceList.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = list.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = list.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (list.isValidIndex(currentTrack)) {
                        list.setCurrentIndex(currentTrack);
                    }
                }
                // State is copied whenever the service already holds a list, including when that
                // list is the same object as this.playlist.
                list.setPlaybackState(audioService.getState());
            }
            // Also reached when the service has no list yet, in which case the list is handed over
            // without index or state reconciliation.
            audioService.setPlaylist(list);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Lazily finds the time view; if the controls were not inflated, the text is dropped.
     */
    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * statusText is kept even when the view is missing, so the title survives through the
     * StatusText key in saved state.
     */
    void setTrackTitle(String displayText) {
        statusText = displayText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(displayText);
        }
    }

    /**
     * Asks the playlist manager to fill a new list from the four track resource arrays and save it
     * to the JSON file. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast.
     */
    final void expandPlaylist() {
        Intent intent;
        // Unlike loadPlaylist and savePlaylist, this intent uses the application context.
        intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio123547_PlaylistManager.class);
        // The key must equal the one used to build the list in onCreate, so both paths produce the
        // same playlist identity.
        Playlist expandingList = new PlaylistBuilder(this)
                .setName("Radio123547/radio_playlist_341671_283381_123547")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If build returns null, the user is told and the list is redrawn with the current
        // playlist.
        if (expandingList != null) {
            // The list is handed over through a static field before startService, so it is in
            // place when the manager handles the EXPAND intent.
            Radio123547_PlaylistManager.setCurrentPlaylist(expandingList);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123547_track_files);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123547_track_titles);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123547_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123547_track_types);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                    "Radio123547_playlist.json");
            // Saving after expansion lets the next loadPlaylist call read the list from the cache
            // instead of expanding again.
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // Called after startService; if the menu is not built yet, it only records the flag.
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Takes the mode from the local playlist, then the service, then SEQUENTIAL. The initial null
     * check always passes, so the first available source wins.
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
     * Saves the scroll position as first visible row plus its top offset, which is negative when
     * partly scrolled off. Example: row 5 at -12 restores as setSelectionFromTop(5, -12).
     */
    private void saveListState() {
        final int listIndex = getListView().getFirstVisiblePosition();
        View firstV = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        final int listY = (firstV == null) ? 0 : firstV.getTop();

        // getPreferences is the per-activity file that refreshList reads listIndex and listTop
        // from.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listY);
                if (playlist != null) {
                    // Player state and current track are written only when a playlist exists; the
                    // previous values stay otherwise.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    // Stored as the playlist's own index, which is -1 when it has no current item.
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False while the service is unbound or the list is not loaded; receivers and buttons use this
     * as their gate.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Has no effect until currentTimeView has been looked up by setTimeText or updatePlaybackUi.
     */
    void stopBlinking() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            // The time view is left visible whatever state the timer stopped in.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service, so ringtone options are not
     * withheld in that case.
     */
    private boolean hasPhoneService() {
        boolean hasService;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            hasService = true;
        } else {
            // PHONE_TYPE_NONE, as on devices without telephony, counts as no phone service.
            hasService = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasService;
    }

    /**
     * Share text comes from the service's current track first, then the local playlist's current
     * item, then the theme name wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String moreInfo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is not worth sharing, so it is skipped like an empty title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                moreInfo = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (moreInfo.length() > 0) {
                    moreInfo = moreInfo + " ";
                }
                moreInfo = moreInfo + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // describeItem already wraps its text in listening_to, so this path needs no second
            // wrap.
            moreInfo = describeItem(playlist.getCurrentItem());
        }
        if (moreInfo.length() == 0) {
            // The fallback uses the action bar title for the resolved theme.
            moreInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, moreInfo);
        return intent;
    }

    /**
     * The refresh menu item does not exist until onCreateOptionsMenu runs. Until then the request
     * is kept in the flag, which that method replays and onSaveInstanceState preserves.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Returns the bar to 0 and the time text to "0:00", looking the bar up lazily.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clearing the flag as well stops a later menu rebuild from showing the spinner again.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Does nothing unless the service is playing this playlist. A position of -1 shows "0:00", and
     * a progress update is posted one second ahead while playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only after the cached title view was cleared by playTrack
                // or onStop.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int trackOffset = audioService.getPosition();
                if (trackOffset != -1) {
                    setTimeText(TimeFormatter.format(trackOffset));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // A missing time view skips scheduling the next position update.
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Uses the same static handoff and JSON filename as load and expand.
     */
    final void savePlaylist() {
        Intent intent;
        intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.SAVE",
                null,
                this,
                Radio123547_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123547_playlist.json");
        // The handoff is set before startService, so the manager finds this playlist, which may be
        // null, when it handles SAVE.
        Radio123547_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the control buttons and the shuffle and repeat indicators by view id; a null
        // view is ignored.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this screen's playlist to the service first, so tapping play
                    // switches the service to this list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    // Starts at the playlist's current index, or 0 without a playlist; the player
                    // type matches the bind intent in onStart.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop need only the service; they do not check which list it is
                    // playing.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When this list is not the one playing, prev and next only move the local cursor
                // and redraw rows, without starting playback.
                if (isPlayingThisPlaylist()) {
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
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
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
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle reads the stored preference rather than the playlist, so it follows
                // what setRepeatMode last saved; a stored name that is not a RepeatMode constant
                // makes valueOf throw.
                RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentMode) {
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
        // Routes by group id: 1 to 3 ringtone types, 4 share, 6 track info, 11 and 12 download, 13
        // cancel, 14 and 15 play, 16 pause, 17 stop, 18 release and delete, 19 delete.
        int itemId = item.getItemId();
        boolean handled;
        // An id of -1 does not come from this list's context menu, so the superclass handles it.
        if (itemId != -1) {
            // Menu item ids are list positions set in onCreateContextMenu; adding headerOffset
            // gives the playlist index.
            int trackIndex = headerOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (canSetRingtone) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (canSetNotification) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (canSetAlarm) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (canShare) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(trackIndex);
                            if (selected != null) {
                                // If the text is empty, it falls back to the action bar title, as
                                // createShareIntent does.
                                String shareText = describeItem(selected);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            trackItem = selected;
                            // Dialog 3 is the progress dialog; onPrepareDialog starts the info
                            // fetch for trackItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        // Only cacheable, non-stream items are downloaded. Without a bound cache
                        // service, a DOWNLOAD intent goes instead; group 11 autoplays and group 12
                        // does not.
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument is true here, like the fallback's AUTOPLAY
                                // extra; group 12 passes false to both.
                                audioCacheService.download(selected.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback as for
                    // download and delete.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both just play the row.
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 16:
                    // Pause and stop act only when the chosen row is the current track of the list
                    // the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // The current track's playback is stopped before its cached file is
                        // deleted. Other rows are deleted only when the cache service is bound.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                // Even here, the file is deleted only when the cache service is
                                // bound, but changed is still set, so the rows redraw after the
                                // player is released.
                                audioCacheService.deleteItem(playlist.getUri(trackIndex));
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.deleteItem(playlist.getUri(trackIndex));
                            changed = true;
                        } else {
                            // Without a cache service, group 18 has no intent fallback, unlike
                            // group 19.
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selected.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and skip the handled
                    // flag.
                    return super.onContextItemSelected(item);
            }
            // Every known group reports handled, even when a gate such as canSetRingtone skipped
            // the action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controls are inflated from the ViewStub before any button lookup, since the buttons
        // live in the stub's layout.
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so lookups such
            // as R.id.play still find them.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorUtil.parseColor rejects the string, the layout's own title color
                    // stays.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        // Each button found is wired to this activity's onClick; a missing one is skipped.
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
        // Resolved only when still -1, so an already known theme is kept.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }
        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value: alpha 0x7F makes the grey about half transparent over the background.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        // Reads back the track-info fields, title and progress flags that onSaveInstanceState
        // wrote under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackItem means a track info fetch was under way; it and an open info dialog
            // both count as restoring.
            restoringTrackInfo = trackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoUrl = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Cleared on every create, so a pending start is never carried into a new instance.
        refreshPending = false;
        // While the manager is not running, an expandable list is loaded from its cached JSON. A
        // fixed list is built here from resources and shown at once.
        if (!Radio123547_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio123547_track_types,
                    R.array.Radio123547_track_files);
            if (playlistIsExpandable) {
                needsRefresh = true;
                // load a cached playlist up to a day old unless track info is being shown
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A fixed list is built at once from all four resource arrays, so this path needs
                // no manager broadcast.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio123547/radio_playlist_341671_283381_123547")
                        .addTracks(this, R.array.Radio123547_track_files,
                                R.array.Radio123547_track_titles,
                                R.array.Radio123547_track_descriptions,
                                R.array.Radio123547_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // The chained assignment gives both flags the same value. On recreation, both come
                // from the saved state instead.
                needsRefresh = playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio123547_track_types,
                        R.array.Radio123547_track_files);
            }
            // An expansion still in progress gets its spinner back; the result arrives through
            // PlaylistManagerReceiver.
            if (Radio123547_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the registered list view, whose menuInfo is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the raw list position; onContextItemSelected adds headerOffset
        // again.
        int trackIndex = info.position + headerOffset;
        // With no playlist or an invalid index, no entries are added here.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item, and the id is the raw
                // position.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone service, matching the check in setAsRingtone.
            if (canSetRingtone && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 shows track info and 3 shows fetch progress. The
     * activity caches each dialog, so contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The view is kept so onPrepareDialog and onSaveInstanceState can read its fields
                // and scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new LoadDismissClickListener(this))
                        .setOnCancelListener(new LoadCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadOnDismissListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The radio list menu is inflated first and the default menu second; the refresh lookup
        // below runs after both.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is removed unless showShareAction is set; otherwise its provider gets the
        // current share intent.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The intent is built once, when the menu is created, so it reflects the track
                    // at that moment.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Only expandable playlists keep the refresh item. Otherwise refreshItem stays null, so
        // showProgress just records the flag.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The pending info task is cancelled and held views are cleared when the activity is
        // destroyed.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackItem = null;
        // The service reference is cleared only here; onStop unbinds but keeps it.
        audioService = null;
    }

    /**
     * Headers shift positions by headerOffset, and a negative index is never played.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = headerOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Stop ignores whether this list is the one playing.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it after expansion
                // finishes.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Shuffle changes return false, so ActionBarHelper and the superclass still see
                // the item.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries need a local playlist; without one they fall through to
                // ActionBarHelper and then the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // This entry only shows a no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // ActionBarHelper is asked only when the switch did not handle the item, and the
        // superclass only when neither did.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is saved on every pause so refreshList can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
    }

    /**
     * For dialog 2, each heading, divider and text group is hidden when its value is empty. For
     * dialog 3, a stream, asset or remote info task is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Without showingTrackInfo, the dialog keeps the contents from its last preparation.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // The title section always shows, falling back to track_has_no_title.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // The sections that follow share one pattern: heading, divider line and text are
                // shown together or hidden together.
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
                if (trackInfoUrl != null && trackInfoUrl.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoUrl);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it is applied after layout, using trackInfoScrollY
                            // restored from saved state.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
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
        } else if (id == 3) {
            // The item was chosen in onContextItemSelected or restored from saved state.
            AudioItem item = trackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackItem = item;
                    // Live streams go to the remote task by URI; other items are decoded from an
                    // asset descriptor or from their URI.
                    StreamInfoCallback streamCallback = new StreamInfoCallback(this, item);
                    RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(streamCallback);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    trackItem = item;
                    MetadataResultListener callback = new MetadataResultListener(this, item);
                    if (item.isAsset()) {
                        AssetDecodeTask assetTask = new AssetDecodeTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String uri = item.getUri();
                            // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; an empty
                            // folder opens "a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset path;
                            // without a playlist the URI is used as is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            // openFd throws IOException for an asset that cannot be opened as a
                            // file descriptor, such as a missing one.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // On failure the task and item are cleared, and the error is reported
                            // from a posted runnable after this method returns.
                            trackInfoTask = null;
                            trackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable2(this, item));
                            }
                        }
                    } else {
                        FileDecodeTask remoteTask = new FileDecodeTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to query, a posted runnable reports that no info is available.
                handler.post(new ShowTrackErrorRunnable(this));
            }
        }
    }

    /**
     * Only expandable lists reload. EXPANDED re-expands, SAVED reloads a cache up to a day old,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            // The tracker is notified only for expandable lists.
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123547_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restored here rather than in onRestoreInstanceState so the list has its adapter first;
        // cleared so it is applied once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so if this instance resumes again, onResume reapplies it once.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // GettingTrackInfo is written only during a fetch, so onCreate restores null otherwise.
        if (trackItem != null) {
            outState.putParcelable("GettingTrackInfo", trackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putString("TrackInfoDescription", trackInfoUrl);
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);
        // The binding flag blocks a second bind while the first connection is still pending.
        if (!serviceConnected && !binding) {
            binding = true;
            // The PLAYER_TYPE extra matches the one the play button sends.
            Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters and nulls
        // them, so every start registers them exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123547$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123547$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Unlike the others, this receiver has a no-argument constructor and gets the activity
            // through its radio field.
            cacheReceiver = new Radio123547$AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123547$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls at once if the service is already bound from an earlier start.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already busy with it.
        if (playlistIsExpandable && !Radio123547_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // The running task is cancelled before the services are unbound.
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
        if (serviceConnected) {
            // Only an established connection is unbound; both flags reset together so the next
            // onStart binds again.
            unbindService(playbackConnection);
            serviceConnected = false;
            binding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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
        // Dropping cached views forces fresh lookups, and makes the next updatePlaybackUi rewrite
        // the title.
        trackTitleView = null;
        seekBar = null;
        // Clearing the spinner also drops any deferred request, so a new menu after restart shows
        // no spinner unless one is requested again.
        hideProgress();
        ActivityTracker.onStop(this);
    }
}
