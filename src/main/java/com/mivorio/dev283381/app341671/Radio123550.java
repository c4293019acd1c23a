/*
 * Shows a radio playlist in a list and controls playback through a bound audio service, with a
 * cache service used for downloads and stored progress. onStart binds both services and registers
 * four broadcast receivers, and onStop unbinds and unregisters them. The service fields can
 * therefore be null at any moment, and most uses check them first. When the playlist is
 * expandable, a playlist manager service loads or expands it in the background and broadcasts the
 * result. PlaylistManagerReceiver then replaces the playlist, syncs it into the audio service and
 * refreshes the adapter. Playback commands go out as startService intents, and state changes come
 * back as broadcasts that update the buttons, seek bar, elapsed time and title.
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

public class Radio123550 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    /**
     * Shared by all instances. onCreate uses it to look up the home button drawable by its
     * resource name.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /** True if the playlist can be expanded and is managed by the playlist manager. */
    private boolean playlistExpandable;
    boolean pendingTrack;
    /** Receiver for AudioService broadcasts. */
    private AudioServiceReceiver audioReceiver;
    /** Receiver for SetRingtoneService broadcasts. */
    private SetRingtoneReceiver ringtoneReceiver;
    /** Receiver for PlaylistManager broadcasts. */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Registered in onStart and unregistered in onStop. A null value means it is not registered,
     * and onStart uses that null to decide whether to register it again.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * onStart binds the cache service while this is false. onStop unbinds cacheConnection and
     * resets this only while it is true.
     */
    boolean serviceReady = false;
    /** The bound audio service, or null. */
    AudioService audioService;
    /** The bound cache service, or null. */
    AudioCacheService cacheService;
    /** The playlist shown in the list. */
    Playlist playlist;
    /** Whether the audio service is bound. */
    boolean bound = false;
    /** Set to true while binding to the audio service. */
    private boolean binding = false;
    /** Shows the title of the current track. */
    private TextView trackTitleView;
    /** The text shown in the track title view. */
    String statusText;
    /** Displays the elapsed time of the current track in the format "0:00". */
    TextView timeCurrent;
    /**
     * Looked up lazily by the receiver's Stopped case and nulled in onStop, so a view reference
     * never outlives a stop/start cycle. Every use checks it for null.
     */
    SeekBar seekBar;
    /** Blinks the elapsed time while paused. */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableB(this));
    /** Updates the elapsed time every second. */
    Runnable progressRunnable = new ProgressUpdateRunnableB(this);
    /**
     * Created on the activity's thread. onPrepareDialog uses it to post the track info fallback
     * and error runnables instead of running them inline.
     */
    private final Handler handler = new Handler();
    /** The display rotation, or -1 if not known yet. */
    private int rotation = -1;
    /** The id of the theme being used, or -1 if it hasn't been obtained yet. */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /** Task getting the track info of an item. */
    TrackInfoTask trackInfoTask = null;
    /** Set to true while the track info dialog is being shown. */
    boolean showingTrackInfo = false;
    /** Track info dialog title. */
    String trackTitle;
    /** Track info dialog album. */
    String trackAlbum;
    /** Track info dialog artist. */
    String trackArtist;
    /** Track info dialog year. */
    String trackYear;
    /** Track info dialog station. */
    String trackShoutcast;
    /** Track info dialog description. */
    String trackDescription;
    /** The item whose track info is being obtained. */
    AudioItem trackInfoItem;
    /** The track info UI. */
    private View trackInfoView;
    /** For restoring the scroll position of the track info dialog. */
    int trackInfoScrollY;
    /** The Toast being shown, to avoid queuing up toasts. */
    private Toast toast = null;
    /** True if the context menu includes the "ringtone" item, false if not. */
    private boolean ringtoneEnabled = false;
    /** True if the context menu includes the "notification" item, false if not. */
    private boolean notificationEnabled = false;
    /** True if the context menu includes the "alarm" item, false if not. */
    private boolean alarmEnabled = false;
    /** True if the context menu includes the "share" item, false if not. */
    private boolean shareEnabled = true;
    /** True if the options menu includes the "share" item, false if not. */
    private boolean shareMenuEnabled = false;

    /**
     * The same instance must be passed to unbindService as was passed to bindService. For that
     * reason both playTrack and onStart bind through this field.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionB(this);
    /**
     * Bound in onStart when serviceReady is false and unbound in onStop when it is true.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
    /** Set while the activity is restored and playback may have to be resumed. */
    boolean restorePending;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    CacheRefreshTask refreshTask;
    /** Offset added to list positions to get playlist indices. */
    private int listOffset;
    /**
     * Buttons are found lazily with findViewById and cached. updatePlayButtons and onCreate both
     * look them up again while they are still null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Its drawables are cleared and the reference dropped in onDestroy.
     */
    private ImageView backgroundView;

    /**
     * Saves the scroll position so it can be restored.
     */
    private void saveListState() {
        // The first visible row and its child's top offset are stored so that updateList can
        // restore the exact scroll position with setSelectionFromTop.
        ListView lv = getListView();
        int listIndex = lv.getFirstVisiblePosition();
        View child = lv.getChildAt(0);
        // An empty list has no child views, so the offset falls back to 0. Example: row 5 scrolled
        // 12 pixels past the top stores listIndex 5 and listTop -12.
        int listTop = child == null ? 0 : child.getTop(); // Distance from top
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists.
                // listIndex and listTop are always written.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause or the
                // refresh path continues.
                editor.commit();
            }
        }
    }

    /** Returns true if the audio service uses this playlist. */
    final boolean isServicePlaylist() {
        // Both objects must exist. The result gates most UI updates and the receiver's handling,
        // so broadcasts about a different playlist playing in the service are ignored.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /** Returns true if this is a phone, false if not. */
    private boolean hasTelephony() {
        // Starts as true, so a device whose TelephonyManager is unavailable is treated as a phone.
        // Only an explicit PHONE_TYPE_NONE makes it false.
        boolean isphone = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            isphone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return isphone;
    }

    /**
     * Gets the description of the item based on its title and artist/album/year
     * (optional).
     * 
     * @param item
     *            The item to describe.
     * @return The "listening to" text for the item.
     */
    private String describeItem(AudioItem item) {
        // Builds "title (details)" plus an optional URI, then wraps the whole text in the
        // listening_to format resource.
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are joined with ", " after whichever part comes first. Example: title
                // "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". With only a
                // year it gives "Song (1999)", and with no details there are no parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // Items marked for URI sharing get a space and their URI appended after the
                // details.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        // The format resource is applied even to an empty description.
        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Sets the item at the given position as the specified type of sound.
     * 
     * @param position
     *            The item in the playlist.
     * @param type
     *            RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
     *            or RingtoneManager.TYPE_ALARM.
     */
    private void setAsRingtone(int position, final int type) {
        // Checks run in this order: external storage mounted, playlist present, valid item, not a
        // live stream, and telephony for the ringtone type only. Each failure shows its own long
        // toast. SetRingtoneService is started with the item, folder and type only when every
        // check passes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which produces the could-not-get-item
                // toast instead of an exception.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // Notification and alarm sounds skip the telephony check. Only
                        // TYPE_RINGTONE requires a phone.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(Radio123550.this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(Radio123550.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                                Radio123550.this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio123550.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Radio123550.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the playlist mode.
     * @param mode The playlist mode (e.g., sequential, shuffle, etc.).
     * @param message The toast message, or null or empty to not display one.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Both the activity's playlist and the service's playlist are updated, because they can be
        // separate objects. Either can be null, and each update is skipped independently.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist service;
        if (audioService != null) {
            service = audioService.getPlaylist();
        } else {
            service = null;
        }
        if (service != null) {
            service.setPlaylistMode(mode);
        }
        // Persist the new playlist mode.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // The enum name is stored, so renaming a PlaylistMode constant would leave older
                // stored values unreadable by valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Optionally display a toast saying whether shuffle is on or off
        if (message != null && message.length() > 0) {
            // A null or empty message suppresses the toast, which is how the options-menu paths
            // change the mode silently.
            showToast(message);
        }
    }
    
    /**
     * Sets the repeat mode.
     * @param mode The repeat mode (e.g., repeat off, one song, or all songs).
     * @param message The toast message, or null or empty to not display one.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service is updated before the playlist. The value stored under REPEAT_MODE is what
        // onClick reads back to choose the next mode in the cycle, not the playlist's own value.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Persist the new repeat mode.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Optionally display a toast saying whether repeat is on or off
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Toasts the specified message, reusing the same Toast.
     * @param message The text to display.
     */
    private void showToast(String message) {
        // One Toast is reused, so rapid taps replace the visible text instead of queuing one toast
        // per tap. An empty or null message does nothing.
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

    /** Returns true if the cached file for the given URI exists. */
    boolean isCached(String uri) {
        // The checks short-circuit, so getFilePath is never called while the cache service is
        // unbound or the URI is empty. It only tests whether a file exists at the path the service
        // reports.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /** Transfers the state of the service's playlist to the given playlist and hands it to the service. */
    private void syncPlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and newPlaylist are present. If the service has no
        // playlist, newPlaylist is handed over directly, and no index or state is carried across.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist matches the activity's current playlist under
                // isSameAs, the index transfer is skipped and only the playback state is copied.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // The service is playing an unrelated playlist, so it keeps that playlist
                        // and is neither given newPlaylist nor refreshed.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise the current item is searched in newPlaylist, first as an
                    // item and then by URI. Example: index 2 now holds another item, but the
                    // playing item sits at 4 in newPlaylist, so 4 is used.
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
                    // A result that fails isValidIndex, such as the -1 from a failed search,
                    // leaves newPlaylist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied in both the matching and the transferred
                // case, so row rendering reflects what the service is doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // When this point is reached, the service always receives newPlaylist and is then
            // refreshed.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /** Receiver for messages from the audio service. */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        /** The Activity reference. */
        final Radio123550 radio;

        /**
         * Keeps a strong reference to the activity. onStart registers the receiver and onStop
         * unregisters it, which keeps the receiver's lifetime within the started period.
         */
        public AudioServiceReceiver(Radio123550 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action is dropped unless the service is playing this activity's playlist. This
            // keeps another playlist's playback from changing this screen.
            if (this.radio.isServicePlaylist()) {
                if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                    // A missing or unrecognised STATE extra makes valueOf throw, so the service
                    // must send a PlaybackState constant name.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    switch (playbackState) {
                    // While preparing, the title comes from the service and the pause button is
                    // shown. The blink timer is stopped, and the time view is forced visible
                    // because blinking may have left it hidden. The seek bar and time then restart
                    // at zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrent != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrent != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused, the play button returns and the blink timer starts toggling
                    // the elapsed time. The Playing and Stopped cases stop it again.
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if (radio.progressTimer != null && radio.timeCurrent != null) {
                            radio.progressTimer.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // Keep the "no track" text, otherwise clear the title.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
                    // The adapter is redrawn after any state change so that rows can show the new
                    // playback state. The cast assumes the list adapter extends BaseAdapter.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
                    // Both branches update the time text from the same position extra, which
                    // defaults to 0. Only the seek bar update depends on the bar being available.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                }
                else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
                    // Example: an empty extra shows no_track. A non-empty text arriving while the
                    // service is stopped becomes empty, unless the title already shows no_track.
                    if (text == null || text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null &&
                            radio.audioService.getState() == PlaybackState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        // Keep the "no track" text, otherwise clear the title when stopped.
                        text = "";
                    }
                    radio.setTrackTitle(text);
                }
                else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                    // A null error message leaves the current title in place.
                    if (text != null) {
                        radio.setTrackTitle(text);
                    }
                }
            }
        }
    }

    /** Receiver for messages from the ringtone service. */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        /** The Activity reference. */
        final Radio123550 radio;

        public SetRingtoneReceiver(Radio123550 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Results of setting a sound are not shown to the user.
        }
    }
    
    /** Receiver for messages from the playlist manager. */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        /** The Activity reference. */
        final Radio123550 radio;

        public PlaylistManagerReceiver(Radio123550 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before radio.playlist is replaced, so it compares the service against
                // the old playlist. It is true when the service has no playlist or holds the same
                // one.
                boolean isSelected = radio.audioService != null && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
                // A loaded playlist always gets repeat OFF. The playlist mode is carried over from
                // the current playlist, then the service, then SEQUENTIAL.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.getPlaylistMode();
                // The manager hands over the result through this static accessor, not the intent.
                // A null result leaves everything unchanged.
                Playlist loadedPlaylist = Radio123550_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    radio.playlist = loadedPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    // syncPlaylist transfers index and state only when the service already plays
                    // this playlist. The isSelected branch below also hands it over when the
                    // service had no playlist.
                    radio.syncPlaylist(radio.playlist);
                    ListView lv = radio.getListView();
                    radio.updateList(lv);
                    // Writing the playlist back also resets the manager's static current playlist
                    // to this instance.
                    radio.savePlaylist();
                    if (isSelected) {
                        // isSelected can only be true when audioService was non-null when it was
                        // computed.
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                    radio.updateNowPlaying();
                    // If the service is paused on this playlist, the elapsed-time blinking
                    // restarts, because the new playlist was installed without a state broadcast.
                    if (radio.audioService != null && radio.isServicePlaylist()
                            && radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the playlist from resources, which also
                // shows the refresh progress.
                radio.expandPlaylist();
            }
            else if ("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Also evaluated before the replacement, with the same meaning as on the load
                // path. The expanded playlist is not saved here, because expandPlaylist asked the
                // manager to save after expanding.
                boolean transferToService = radio.audioService != null && (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio123550_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);
                    radio.syncPlaylist(radio.playlist);
                    ListView lv = radio.getListView();
                    radio.updateList(lv);
                    if (transferToService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                // Progress is hidden even when the manager returned no playlist, so the spinner
                // never stays stuck after an expansion ends.
                this.radio.hideRefreshProgress();
            } 
            else if ("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
                    // progress, and other statuses are ignored.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch(status) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /** Receiver for messages from the cache service. */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        /** The Activity reference. */
        Radio123550 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /** Returns the name of the given type of sound. */
    private String ringtoneTypeName(int type) {
        // Maps the three RingtoneManager types to display strings used in the failure toasts. Any
        // other value throws IllegalArgumentException.
        String itemName;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            itemName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            itemName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            itemName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return itemName;
    }

    /**
     * Updates the play buttons depending on whether or not the track is currently
     * playing in the audio service.
     * 
     * @param isPlaying
     *            If true set play buttons to playing, otherwise they will be
     *            set to not playing.
     */
    private void updatePlayButtons(boolean isPlaying) {
        // A true argument is honoured only when the service plays this playlist, so another
        // playlist's playback never shows pause here. Play and pause always have opposite
        // visibility.
        boolean playing = isPlaying && isServicePlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Starts playing the selected track.
     * 
     * @param index
     *            The index of the track in the playlist.
     */
    private void playTrack(int index) {
        // The current index is set before the service receives the playlist, so the service starts
        // from the chosen entry.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem nextItem = (AudioItem)getListAdapter().getItem(index);
        // Nothing is sent unless the adapter returns an item at this index and the service is
        // bound.
        if (nextItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            // The action and service class come from the bound service instance. The TRACK_INDEX
            // extra tells the service which entry to play.
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the view makes updateNowPlaying set the title again, because it only sets
            // the title while trackTitleView is null.
            trackTitleView = null;
            // When unbound, the same play intent is used to bind, and the title refresh is left
            // for later. When bound, the screen is refreshed immediately.
            if (!bound) {
                binding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Passes the current playlist to the list adapter, or creates the adapter
     * if there is none, and restores the scroll position.
     */
    void updateList(ListView lv) {
        // The adapter is created once with the row layout. Later calls only swap the playlist into
        // the existing adapter.
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio123550);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Reads the values written by saveListState. With nothing stored, it scrolls to
                // row 0 at offset 0.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Start the first track if the service is waiting for one.
            if (restorePending && playlist != null && audioService != null) {
                boolean running = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as isIdle() || (isPaused() && !running). An idle service always plays
                // track 0. A paused one plays it only when the service is not already on this
                // playlist.
                if (audioService.isIdle() || audioService.isPaused() && !running) {
                    playTrack(0);
                }
                // Cleared after one check, so the automatic start of track 0 happens at most once
                // per restore.
                restorePending = false;
            }
        }
    }

    /** Loads the playlist from the file asynchronously. */
    private void startPlaylistLoad(long maxAgeMs) {
        // The manager decides whether the saved playlist file is young enough by using maxAgeMs.
        // onCreate passes 86400000 ms, one day, or 0 while restoring track info. The result is
        // handled by PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.LOAD",
                null, this,
                Radio123550_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123550_playlist.json");
        loadIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        this.startService(loadIntent);
    }

    /** Expands the playlist. */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), //Not "this" because the activity can exit before expanding finishes
                Radio123550_PlaylistManager.class);
        // An empty playlist carrying only the name, mode and owner is built. The manager fills it
        // from the resource arrays passed as extras.
        Playlist expand = new PlaylistBuilder(this)
                .setName("Radio123550/radio_playlist_341671_283381_123550")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expand != null) {
            // The manager receives the playlist through the static setter. The intent carries only
            // resource ids and the file name.
            Radio123550_PlaylistManager.setCurrentPlaylist(expand);
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123550_track_files);
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123550_track_titles);
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123550_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123550_track_types);
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123550_playlist.json");
            // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED
            // handling does not call savePlaylist.
            expandIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            // The spinner appears now, or once the menu exists, and is hidden when the EXPANDED or
            // ERROR_EXPANDING broadcast arrives.
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is still refreshed with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /** Returns the playlist mode to use. */
    final PlaylistMode getPlaylistMode() {
        // Priority: the activity's playlist, then the bound service, then SEQUENTIAL. So before
        // any playlist exists, the service's mode is kept.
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

    /** Sets the text of the elapsed time view. */
    void setTimeText(String text) {
        // Looked up lazily. If the layout has no such view, the text is silently dropped.
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /** Sets the text of the track title view. */
    private void setTrackTitle(String text) {
        // statusText is stored even when the view is missing. It is saved across recreation and
        // compared with no_track by the receiver.
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /** Creates the intent for sharing the current track. */
    private Intent createShareIntent() {
        // Priority: the service's now-playing text, plus the URI when the item shares it. Next
        // comes the current playlist item's description. Last comes listening_to with the screen
        // title.
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no_track placeholder is not shared. Example: an empty now-playing text with a
            // shareable item gives only the URI.
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }
        // Falls back to the title text only when every source produced an empty string.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /** Shows the progress indicator on the refresh item, or remembers to do so once it exists. */
    private void showRefreshProgress() {
        // Before the menu creates refreshItem, only a flag is set. onCreateOptionsMenu reads the
        // flag and calls this again.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        } else {
            refreshProgress = true;
        }
    }

    /** Removes the progress indicator from the refresh item. */
    final void hideRefreshProgress() {
        // Also clears the pending flag, so a menu created later will not bring the spinner back.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgress = false;
    }

    /** Updates the title, elapsed time and play buttons from the audio service. */
    final void updateNowPlaying() {
        // Does nothing unless the service plays this playlist.
        if (audioService != null && isServicePlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only set while the view reference is null, which happens after
                // playTrack, after onStop, or before the first lookup.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known and shows "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    // timeCurrent was just found by setTimeText. The runnable is posted one second
                    // ahead only while playing and keeps the elapsed time moving.
                    timeCurrent.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /** Saves the playlist. */
    final void savePlaylist() {
        // The playlist travels through the manager's static setter before the service starts,
        // because the intent carries only the file name.
        Intent saveIntent = new Intent("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.SAVE",
                null, this, Radio123550_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123550_playlist.json");
        Radio123550_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(saveIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, since super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /** Responds to pressing the play, pause, stop, next, or previous buttons. */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Every branch except prev and next does nothing while the
        // service is unbound.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before play, so pressing play always
                    // plays this screen's list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist. The player type
                    // value matches the one sent by onStart's bind intent.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays another playlist, only the local cursor moves and the
                // rows redraw. Nothing starts playing.
                if (isServicePlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent); // Previous track
                } else {
                    // Move back in the playlist without playing.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isServicePlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent); // Next track
                } else {
                    // Move forward in the playlist without playing.
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                PlaylistMode shuffleMode = getPlaylistMode();
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The mode is read from the stored preference, defaulting to OFF, and cycles OFF,
                // ONE_TRACK, ALL_TRACKS, OFF. An unknown stored name makes valueOf throw.
                RepeatMode playlistRepeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (playlistRepeat) {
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
        // onCreateContextMenu uses the list row position as the item id and the action as the
        // group id, and listOffset turns the row into a playlist index. Example: offset 0 and row
        // 4 target index 4.
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int playlistPosition = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                // Set as ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Set as notification sound
                if (notificationEnabled) {
                    setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Set as alarm sound
                if (alarmEnabled) {
                    setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: {
                // Share the description of the item with apps supporting ACTION_SEND.
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistPosition);
                        if (selectedItem != null) {
                            String selectedItemDescription = describeItem(selectedItem);
                            // An empty description is replaced by listening_to with the screen
                            // title.
                            if (selectedItemDescription.length() == 0) {
                                selectedItemDescription = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, selectedItemDescription);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
            }
                break;
            case 6:
                // Display the album, artist, title, etc. if any
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(playlistPosition);
                    if (item2 != null) {
                        item2.getTrackType().isLiveStream();
                        // onPrepareDialog for id 3 reads trackInfoItem to start the lookup, so it
                        // must be set before showDialog.
                        trackInfoItem = item2;
                        showDialog(3); // Track info progress dialog
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(playlistPosition);
                    // Only cacheable items that are not live streams are downloaded. A bound cache
                    // service is called directly, and otherwise an intent goes to the application
                    // context. The third argument matches the AUTOPLAY extra: true for
                    // download-and-play, false for download-only.
                    if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item2.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                            downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                            this.startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12:
                // Download only
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(playlistPosition);
                    if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item2.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                            downloadIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Stop download
                if (playlist != null && cacheService != null) {
                    AudioItem item2 = playlist.getItem(playlistPosition);
                    if (item2 != null) {
                        cacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
            case 14:
                // Play
                playTrack(playlistPosition);
                break;
            case 15:
                // Resume
                playTrack(playlistPosition);
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop only act when the chosen row is the current entry of the
                    // playlist the service is playing. Any other row is ignored.
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrent && playlist.isCurrentIndex(playlistPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrent && playlist.isCurrentIndex(playlistPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // Erase progress
                if (audioService != null && playlist != null) {
                    boolean changed;
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                    // For the current track the player is released before its stored progress is
                    // reset to 0. For any other row only the progress is reset, and that needs the
                    // cache service.
                    if (isCurrent && playlist.isCurrentIndex(playlistPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(playlistPosition), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(playlistPosition), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    // Rows are redrawn only when a reset was actually requested.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete cached file
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(playlistPosition);
                    if (item2 != null) {
                        // Without a bound cache service, the delete goes out as an intent to the
                        // cache service.
                        if (cacheService != null) {
                            cacheService.deleteItem(item2.getUri());
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item2.getUri());
                            this.startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            // Every matched group counts as handled, even when its checks skipped the action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the layout, wires the buttons and action bar, restores saved track info state,
        // then gets the playlist either synchronously from resources or through the playlist
        // manager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so findViewById
            // on the control ids keeps working.
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls != null) {
                TextView textView = (TextView)musicControls.findViewById(R.id.track_title);
                if (textView != null) {
                    // ColorParser can throw IllegalArgumentException, in which case the title
                    // keeps its layout color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            } else {
                // Hides the stub when inflation returned nothing.
                musicControlsStub.setVisibility(View.GONE);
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
        // The theme id is obtained once and reused by onStart and the share fallbacks.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
 
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }        
        ListView lv = getListView();
        // Long presses on rows then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(lv);
        View background_frosting = findViewById(R.id.background_frosting);
        if (background_frosting != null) {
            background_frosting.setBackgroundColor(0x7f333333);
        }
        // Restore the track info state if the activity is recreated.
        boolean restoringTrackInfo = false;
        // A pending lookup item or a visible dialog means track info is being restored. That
        // choice forces the playlist load below to use a max age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The spinner flag and refresh-action flag are restored before the options menu is
            // created, so the menu can show the correct state.
            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Reset on every create, so updateList does not start track 0 on its own.
        restorePending = false;
        // If the manager is idle, the activity picks a path now. An expandable playlist shows the
        // refresh action and starts a load. Otherwise the playlist is built from the resource
        // arrays and shown at once.
        if (!Radio123550_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio123550_track_types, R.array.Radio123550_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old, unless track info is being restored.
                startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Built synchronously with every track from the four parallel resource arrays. No
                // manager broadcast is involved.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio123550/radio_playlist_341671_283381_123550")
                        .addTracks(this,
                            R.array.Radio123550_track_files,
                            R.array.Radio123550_track_titles,
                            R.array.Radio123550_track_descriptions,
                            R.array.Radio123550_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(lv);
            }
        } else {
            if (savedInstanceState == null) {
                // While the manager is busy, its broadcast will supply the playlist. A fresh
                // create computes the expandable flag and uses it for the refresh action too,
                // while a recreate keeps the restored values.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio123550_track_types, R.array.Radio123550_track_files);
            }
            // Brings the spinner back for an expansion still running from before recreation.
            if (Radio123550_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        // The window service cast assumes it is always available. The rotation stays -1 when there
        // is no display.
        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menuInfo cast assumes the menu comes from the registered ListView. Items are added
        // only for a valid playlist index.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // Track info is offered only when the item exists. The ringtone item also requires
                // telephony.
                menu.setHeaderTitle(item.getTitle());
                // The row position, not the playlist index, becomes the item id.
                // onContextItemSelected adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id's dialog is created once and reused. onPrepareDialog fills in or starts the work
        // each time it is shown.
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2: // Track info
            LayoutInflater infoInflater = LayoutInflater.from(this);
            // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can find the
            // section views and the scroll view.
            trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new LoadingDismissListener(this))
                    .setOnCancelListener(new LoadingCancelListener(this))
                    .create();
            break;
        case 3: // Track info progress
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the progress dialog is handled by a listener that is given the activity.
            progress.setOnCancelListener(new LoadingCancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /** The action bar refresh item, or null if not yet obtained. */
    private MenuItem refreshItem;

    /** Set to true if the refresh progress should be shown once the refresh item exists. */
    private boolean refreshProgress;

    /** Set to true if a "Refresh playlist" option should be displayed in the action bar menu. */
    private boolean needRefreshAction;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item stays only when shareMenuEnabled is set, which defaults to false. The
        // refresh item stays only for expandable playlists.
        boolean createdMenu = false;
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // A spinner requested before the menu existed is applied now.
            this.refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgress) {
                showRefreshProgress();
            }
        }
        else {
            // Nulling refreshItem makes show and hide only change the flag for a menu that has no
            // refresh item.
            this.refreshItem = null;
            // Remove, for non-updateable playlists
            menu.removeItem(R.id.refresh);
        }
        createdMenu = super.onCreateOptionsMenu(menu);
        return createdMenu;
    }

    @Override
    protected void onDestroy() {
        // Cancels any track info task with interruption and drops the service reference. Unbinding
        // was already done in onStop.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioServiceLocal = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;

        if (backgroundView != null) {
            // Drops both drawables so the background image can be released along with the view.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position , long id) {
        // A negative playlist index is not played, but super still receives the click.
        int playlistPosition = listOffset + position;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only stop, refresh, share, repeat and go-to-current mark the item processed. The shuffle
        // items and unmatched ids also reach ActionBarHelper and super.
        boolean processed = false;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            processed = true;
        } else if (itemId == R.id.refresh) {
            // Save the current scroll position so it can be restored after refreshing.
            saveListState();
            // Rebuilds the playlist through the manager. The scroll position saved just before is
            // restored when the expanded list arrives.
            expandPlaylist();
            processed = true;
        }  else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            processed = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // The repeat items act only when a playlist exists. Otherwise they are left to the
            // shared handler.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = this.audioService;
            }
            // This choice always ends with the no-current-track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            processed = true;
        } 
        // Give the shared menu items a chance to run if nothing else did.
        return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position and player state on every pause so updateList can restore
        // them.
        saveListState();
        // Reset here and set again by onRetainNonConfigurationInstance when the activity is
        // recreated for a configuration change.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills the track info sections. Dialog 3 starts the lookup task that produces
        // those values.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Sections are filled only while showingTrackInfo is set. Otherwise the views keep
            // what they last showed.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    
                    // Title is always shown.
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Show the artist section if not empty.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // The heading, divider and text of a section are shown or hidden together.
                    // Example: an empty artist hides all three artist views.
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    // Show the album section if not empty.
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    // Show the year section if not empty.
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    // Show the station section if not empty.
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    // Show the description section if not empty.
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView descriptionScroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (descriptionScroll != null) {
                                // Scrolling is posted so it runs after layout, when the saved
                                // scroll offset can take effect.
                                descriptionScroll.post(new ScrollToPositionRunnable3(this, descriptionScroll));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are looked up remotely by URI. Assets are decoded from an asset
                // file descriptor, and other items are decoded from their URI. Each task is kept
                // in trackInfoTask so onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    MetadataLookupListenerB listener =
                        new MetadataLookupListenerB(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, item);
                    if (item.isAsset()) {
                        AssetDecodeTask assetTask =
                                new AssetDecodeTask(resultHandler);
                        trackInfoTask = assetTask;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder is prefixed when present. Example: folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and a
                            // plain-info runnable for the item is posted instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlainTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileDecodeTask fileTask =
                                new FileDecodeTask(resultHandler);
                        trackInfoTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to look up, an error runnable is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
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
        // Only expandable playlists react. The status the manager saved decides whether to
        // re-expand or reload.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio123550_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // A playlist left expanded but not saved is expanded again.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist if it is at least one day old.
                startPlaylistLoad(86400000L);
            }
        }
    }

    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is kept until onResume, which applies it to the list view.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and cleared, so a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change. onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /** Set to true while the Activity is being recreated for a configuration change. */
    private boolean retainingConfig;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate. The list state is also kept in the field
        // for onResume.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            // Track info is being obtained for this item.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while it is shown and its scroll view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        // Saves whether the spinner is still waiting for the menu, so it can reappear after
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds both services and registers the receivers that onStop removed, then refreshes the
        // screen from the service if it is already bound.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // The binding flag stops a second bind while one is pending. onStop clears both flags
        // after unbinding.
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is rebound whenever serviceReady is false.
        if (!serviceReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, which pairs with the
        // unregister-and-null in onStop.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor taking the activity, so the reference is assigned
            // afterwards.
            cacheReceiver = new AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, intentFilter);
        }
        if (playlistReceiver == null) {
            // PLAYLIST_SAVED is included in the filter and reaches the receiver, which only acts
            // on loaded, not-loaded, expanded and error.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Fills the title, time and buttons at once if the service connection is already
        // available.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio123550_PlaylistManager.isSavingOrExpanding(this)) {
                // Start saving the playlist if it isn't saving yet.
                savePlaylist();
            }
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // The audio service is unbound only when bound, and both flags are cleared so the next
        // onStart binds again.
        if (bound) {
            unbindService(playerConnection);
            bound = false;
            binding = false;
        }
        if (serviceReady) {
            unbindService(cacheConnection);
            serviceReady = false;
        }
        // Every receiver is unregistered and nulled so onStart registers a fresh one.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again. The title is set again
        // by updateNowPlaying.
        trackTitleView = null;
        seekBar = null;
        // Removes the spinner and its pending flag.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
}
