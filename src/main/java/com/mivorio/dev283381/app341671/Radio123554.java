/*
 * Runs a list screen for a fixed radio playlist defined by resource arrays, with play, pause,
 * stop, previous and next controls driven by a bound audio service. onCreate either builds the
 * playlist directly or, when the arrays need expanding, asks a playlist manager service to load a
 * saved copy or expand them, and the receivers registered in onStart carry results and playback
 * events back into fields such as playlist, audioService and statusText. Commands reach the
 * service as intents, while shuffle and repeat choices go to shared preferences and to both the
 * activity's and the service's lists. onStart binds the audio and cache services and registers
 * receivers; onStop unbinds, unregisters and drops cached views.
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

public class Radio123554 extends SherlockListActivity
        implements View.OnClickListener {

    private ImageButton stopButton;

    private static boolean ringtoneMenuEnabled = true;
    private Radio123554$AudioServiceReceiver audioServiceReceiver;
    private Radio123554$SetRingtoneReceiver ringtoneReceiver;
    private Radio123554$PlaylistManagerReceiver playlistReceiver;
    private Radio123554$AudioCacheServiceReceiver cacheReceiver;
    /**
     * View inflated for dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, written to the bundle only while that dialog shows
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track info strings below feed dialog 2, where each null or empty one hides its heading,
     * divider and text; all of them round-trip through the instance state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info dialog 3 is fetching; saved under GettingTrackInfo, and a non-null value
     * makes onCreate pass a max age of 0 to loadPlaylist.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info lookup, replaced each time dialog 3 is prepared and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The list this screen shows; replaced by load and expand results and compared with the
     * service's list by isSameAs to decide whether controls act on the service or only on this
     * list.
     */
    Playlist playlist;
    /**
     * When set, the next refreshList with both playlist and service present may start track 0 and
     * then clears it; onCreate resets it to false.
     */
    boolean pendingSync;
    /**
     * True when the resource arrays must go through the playlist manager; gates loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    private boolean configurationChanging;
    /**
     * List view state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    PlaylistLoadTask3 loadTask;
    /**
     * Refresh menu item, null until onCreateOptionsMenu finds it and null again when refresh is
     * not offered.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made while refreshItem was null, so onCreateOptionsMenu can show
     * the spinner once the item exists.
     */
    private boolean refreshSpinning;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Bound playback service; null before the connection supplies it and set back to null in
     * onDestroy, so callers check it before use.
     */
    AudioService audioService;
    /**
     * True while the track info dialog is open; saved in the bundle and checked by
     * onPrepareDialog.
     */
    boolean showingTrackInfo;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Added to list positions to turn them into playlist indexes in item clicks and the context
     * menu.
     */
    private int listOffset;
    /**
     * -1 until onCreate asks ActionBarHelper for the theme; onStart and the share fallbacks reuse
     * it.
     */
    int themeId;
    /**
     * Last text passed to setTrackTitle; compared with the no-track string by the receiver and
     * saved under StatusText.
     */
    String statusText;
    private static ThemeHelper buttonStyles;
    AudioCacheService cacheService;
    boolean cacheBound;

    private SourceType playerType;
    /**
     * Single toast reused by showMessage, created on first use.
     */
    private Toast toast;
    /**
     * serviceConnected and serviceBinding guard binding: onStart binds only when neither is set,
     * and onStop clears both after unbinding.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    /**
     * These flags gate the context menu entries and their handlers; only shareAllowed starts true.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * Whether the action bar keeps the share item with a share provider.
     */
    private boolean shareEnabled;
    boolean pendingRestore;
    /**
     * Handler on the thread that created the activity, used to post info dialog errors and results
     * from onPrepareDialog.
     */
    private final Handler mainHandler;
    private int rotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * progressUpdater is started and stopped by startBlinking and stopBlinking; progressRunnable
     * is posted one second ahead from updatePlaybackUi while the service plays.
     */
    ProgressTimer progressUpdater;
    Runnable progressRunnable;

    static {
        // Shared by every instance; onCreate uses it to resolve the home button resource.
        buttonStyles = new ThemeHelper();
    }

    /**
     * Sets defaults before onCreate runs; the two connections and the progress helpers are built
     * with a reference back to this activity.
     */
    public Radio123554(){
        super();
        themeId = -1;
        playerType = SourceType.STREAM;
        toast = null;
        serviceConnected = false;
        serviceBinding = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareEnabled = false;
        pendingRestore = false;
        mainHandler = new Handler();
        rotation = -1;
        audioConnection = new PlaybackConnection(this);
        cacheConnection = new CacheConnection(this);
        progressUpdater = new ProgressTimer(new ProgressListener(this));
        progressRunnable = new ProgressRunnable(this);
    }

    /**
     * Builds share text as the listening_to string around a track description. With a title, any
     * of album, artist and year are added in that order inside parentheses, e.g. title Song, album
     * Live and artist Band give Song (Live, Band); a track whose shouldShareUri is true gets its
     * URI appended after a space. Without a title the URI alone is used, and a null track, or one
     * with neither title nor URI, gives an empty description that is still wrapped in
     * listening_to.
     */
    private String buildTrackTitle(AudioItem track){
        String trackTitle;
        if(track == null){
            trackTitle = "";
        }
        else{
            String title = track.getTitle();
            if(title == null || title.length() <= 0){
                title = track.getUri();
                if(title == null || title.length() <= 0){
                    trackTitle = "";
                }
                else{
                    trackTitle = track.getUri();
                }
            }
            else{
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean hasAlbum;
                if(album != null && album.length() > 0){
                    hasAlbum = true;
                }
                else{
                    hasAlbum = false;
                }

                boolean hasArtist;
                if(artist != null && artist.length() > 0){
                    hasArtist = true;
                }
                else{
                    hasArtist = false;
                }

                boolean hasYear;
                if(year != null && year.length() > 0){
                    hasYear = true;
                }
                else{
                    hasYear = false;
                }

                // Commas go only between parts that exist, so a year alone gives Song (Y) with no
                // leading comma.
                if(hasAlbum || hasArtist || hasYear){
                    String titleToUse = title + " (";
                    if(hasAlbum){
                        titleToUse += album;
                        if(hasArtist){
                            titleToUse += ", " + artist;
                        }
                        if(hasYear){
                            titleToUse += ", " + year;
                        }
                    }
                    else{
                        if(hasArtist){
                            titleToUse += artist;
                            if(hasYear){
                                titleToUse += ", " + year;
                            }
                        }
                        else{
                            if(hasYear){
                                titleToUse += year;
                            }
                        }
                    }
                    title = titleToUse + ")";
                }

                if(track.shouldShareUri()){
                    if(title.length() > 0){
                        title += " ";
                    }
                    title += track.getUri();
                }

                trackTitle = title;
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
     * first checks that external storage is mounted, that a playlist exists, that the index gives
     * an item and that the item is not a live stream; each failed check shows a long toast naming
     * the problem instead. ringtoneTypeName throws for any type other than the three
     * RingtoneManager types.
     */
    private void setAsRingtone(
            int index,
            int type){
        AudioItem item;
        // mounted is the value Environment.MEDIA_MOUNTED stands for.
        if("mounted".equals(Environment.getExternalStorageState())){
            if(playlist != null){
                if(playlist.isValidIndex(index)){
                    item = playlist.getItem(index);
                }
                else{
                    item = null;
                }
                if(item == null){
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
                else{
                    if(item.getTrackType().isLiveStream()){
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else{
                        // A plain ringtone, type 1 or RingtoneManager.TYPE_RINGTONE, also needs
                        // isPhoneIdle to return true; notification and alarm types skip that
                        // check.
                        if(isPhoneIdle() || type != 1){
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else{
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else{
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy of this screen's list, passing maxAge
     * in milliseconds; the playlist receiver handles the LOADED or NOT_LOADED broadcast that
     * follows.
     */
    private void loadPlaylist(long maxAge){
        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.action.LOAD",
                null,
                this,
                Radio123554_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                "Radio123554_playlist.json");
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Points the list adapter at the current playlist, creating the adapter on first use, then
     * restores the scroll position that savePlaybackState stored. Nothing happens without a list
     * view.
     */
    void refreshList(ListView listView){
        PlaylistAdapter adapter;

        if(listView != null){
            if(getListAdapter() == null){
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio123554));
            }
            else{
                adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null){
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null){
                int restoreIndex = prefs.getInt("listIndex", 0);
                int restoreTop = prefs.getInt("listTop", 0);
                // On a first run both preferences default to 0, which scrolls to the top of the
                // first row.
                getListView().setSelectionFromTop(restoreIndex, restoreTop);
            }
            // pendingSync is cleared only once both playlist and service exist, so an earlier call
            // keeps the request for a later refresh.
            if(pendingSync){
                if(playlist != null && audioService != null){
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                    // && binds tighter than ||, so this reads isActive() || (isIdle() &&
                    // !isPlaying).
                    if(audioService.isActive() || audioService.isIdle() && !isPlaying){
                        // For example, an idle service holding another screen's list leads here,
                        // while an idle service already on this list does not.
                        playTrack(0);
                    }
                    pendingSync = false;
                }
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist){
        // Without a service or a new list nothing changes; with a service, the new list is always
        // handed over at the end unless the early return below fires.
        if(audioService != null && newPlaylist != null){
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null){
                Playlist.prepareComparison();
                // When the service's list is the activity's current one, no index mapping is
                // needed. Otherwise the new list must be isSameAs the service's list, or the
                // method returns without handing it over.
                if(!servicePlaylist.isSamePlaylist(playlist)){
                    if(!servicePlaylist.isSameAs(newPlaylist)){
                        return;
                    }
                    // The service's own index is kept only if its item is the item the service
                    // reports as current. Otherwise the current item is looked up in the new list,
                    // first with indexOf and then by URI. Example: service index 3 points at a
                    // different item than getCurrentItem, and that item sits at 5 in the new list,
                    // so index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())){
                        AudioItem current = audioService.getCurrentItem();
                        if(current != null){
                            index = newPlaylist.indexOf(current);
                            if(index == -1){
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else{
                            index = -1;
                        }
                    }
                    // A result of -1 or outside the list leaves the new list's own current index.
                    if(newPlaylist.isValidIndex(index)){
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied even when the lists already matched, so the new
                // list reflects the current playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only for a non-empty URI whose cached file already exists on disk; false while the
     * cache service is not bound.
     */
    boolean isCached(String uri){
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies a shuffle mode to both the activity's and the service's playlists, stores its name
     * under PLAYLIST_MODE in the shared AudioActivity preferences, and shows the message when it
     * is non-empty. getPlaylistMode later reads the mode back from the playlist, not from the
     * preference.
     */
    private void setPlaylistMode(
            PlaylistMode mode,
            String message){
        SharedPreferences prefs;
        Playlist currentPlaylist;

        if(playlist != null){
            playlist.setPlaylistMode(mode);
        }
        if(audioService != null){
            currentPlaylist = audioService.getPlaylist();
        }
        else{
            currentPlaylist = null;
        }
        if(currentPlaylist != null){
            currentPlaylist.setPlaylistMode(mode);
        }
        prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a read straight after sees the new value.
                editor.commit();
            }
        }
        if(message != null && message.length() > 0){
            showMessage(message);
        }
    }

    /**
     * Sets repeat mode on the service itself and on the activity's list, then stores its name
     * under REPEAT_MODE. The repeat indicator's click handler reads that preference back to choose
     * the next mode, so skipping the write would stall the cycle.
     */
    private void setRepeatMode(
            RepeatMode mode,
            String message){
        SharedPreferences prefs;

        if(audioService != null){
            audioService.setRepeatMode(mode);
        }
        if(playlist != null){
            playlist.setRepeatMode(mode);
        }
        prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0){
            showMessage(message);
        }
    }

    /**
     * One toast is created on first use and reused, so a second message replaces the first text
     * rather than queuing another toast.
     */
    private void showMessage(String message){
        if(message != null && message.length() > 0){
            if(toast == null){
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null){
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only when playing is true and the
     * service holds this screen's list. Both buttons are looked up on first use and skipped when
     * the layout lacks them.
     */
    void updatePlayPauseButtons(boolean playing){
        boolean showPauseButton;

        if(!playing || !isPlayingThisPlaylist()){
            showPauseButton = false;
        }
        else{
            showPauseButton = true;
        }
        if(playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null){
            if(!showPauseButton){
                playButton.setVisibility(View.VISIBLE);
            }
            else{
                playButton.setVisibility(View.GONE);
            }
        }
        if(pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null){
            if(showPauseButton){
                pauseButton.setVisibility(View.VISIBLE);
            }
            else{
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index current, hands the playlist to the service and starts its play action with that
     * index. The track is read through the list adapter, so the adapter must already exist; with a
     * null item or no service only the playlist's current index moves.
     */
    void playTrack(int index){
        AudioItem track;

        if(playlist != null){
            playlist.setCurrentIndex(index);
        }
        track = (AudioItem)getListAdapter().getItem(index);
        if(track != null){
            if(audioService != null){
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes the next updatePlaybackUi fetch the now
                // playing text again.
                trackTitleView = null;
                // If not connected yet, binds with the same intent and marks the bind as pending
                // so onStart does not bind again; otherwise the UI is refreshed at once.
                if(!serviceConnected){
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else{
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Sets the elapsed time text, looking the view up on first use; stopBlinking acts only after
     * this lookup has happened.
     */
    void setCurrentTime(String displayTime){
        if(currentTimeView == null){
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null){
            currentTimeView.setText(displayTime);
        }
    }

    /**
     * Maps the ringtone, notification and alarm types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type){
        switch(type){
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * statusText is updated before the view, so the text is kept for comparison and saving even
     * when the view is absent.
     */
    void setTrackTitle(String title){
        statusText = title;
        if(trackTitleView == null){
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null){
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a named playlist with no tracks added, stores it as the manager's current playlist
     * and asks the manager to fill it from the four resource arrays and then save it to the JSON
     * file. The spinner stays on until the receiver gets PLAYLIST_EXPANDED or an expansion error.
     * If the builder returns null, a toast is shown and the list is redrawn from the existing
     * playlist.
     */
    final void expandPlaylist(){
        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio123554_PlaylistManager.class);
        Playlist playlist2 = (new PlaylistBuilder(this)).setName(
                "Radio123554/radio_playlist_341671_283381_123554"
        ).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(playlist2 != null){
            Radio123554_PlaylistManager.setCurrentPlaylist(playlist2);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio123554_track_files);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio123554_track_titles);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio123554_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio123554_track_types);
            intent.putExtra(
                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                    "Radio123554_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        }
        else{
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode(){
        PlaylistMode mode = null;
        if(mode == null){
            if(playlist != null){
                mode = playlist.getPlaylistMode();
            }
            else{
                if(audioService != null){
                    mode = audioService.getPlaylistMode();
                }
                else{
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the scroll,
     * plus the player state and current track when a playlist exists. Example: row 4 is first and
     * its top is 12 pixels above the list, giving listIndex 4 and listTop -12.
     */
    private void savePlaybackState(){
        View upperView = getListView().getChildAt(0);
        int top;
        if(upperView == null){
            top = 0;
        }
        else{
            top = upperView.getTop();
        }
        int index = getListView().getFirstVisiblePosition();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null){
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise isSameAs against the
     * service's list decides.
     */
    final boolean isPlayingThisPlaylist(){
        boolean playing;
        if(audioService != null && playlist != null){
            playing = playlist.isSameAs(audioService.getPlaylist());
        }
        else{
            playing = false;
        }
        return playing;
    }

    /**
     * Stops only after currentTimeView has been found. Only setCurrentTime looks that view up, so
     * it must have run at least once.
     */
    void stopBlinking(){
        if(progressUpdater != null && currentTimeView != null){
            progressUpdater.stop();
            // The time view is made visible whatever state the timer left it in.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when there is no TelephonyManager or the device reports any phone type other
     * than PHONE_TYPE_NONE, so only a device without a phone radio gets false.
     */
    private boolean isPhoneIdle(){
        boolean isPhoneIdle;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(manager == null){
            isPhoneIdle = true;
        }
        else{
            if(manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
                isPhoneIdle = true;
            }
            else{
                isPhoneIdle = false;
            }
        }
        return isPhoneIdle;
    }

    /**
     * Builds a plain-text send intent. With a current service track it uses the now playing text,
     * unless that is empty or the no-track string, plus the URI when the item allows sharing it;
     * otherwise it describes the playlist's current item with buildTrackTitle. Any empty result
     * falls back to listening_to around the action bar title.
     */
    private Intent createShareIntent(){
        String trackTitle;
        String title;
        Intent i;
        if(audioService != null && audioService.hasCurrentTrack()){
            title = audioService.getNowPlayingText();
            boolean validTitle;
            if(title != null && title.length() > 0){
                if(!title.equals(getString(R.string.no_track))){
                    validTitle = true;
                }
                else{
                    validTitle = false;
                }
            }
            else{
                validTitle = false;
            }

            if(validTitle){
                trackTitle = getString(R.string.listening_to, title);
            }
            else{
                trackTitle = "";
            }
            AudioItem current = audioService.getCurrentItem();
            if(current != null && current.shouldShareUri()){
                if(trackTitle.length() > 0){
                    trackTitle += " ";
                }
                trackTitle += current.getUri();
            }
        }
        else{
            if(playlist != null && playlist.getCurrentIndex() != -1){
                trackTitle = buildTrackTitle(playlist.getCurrentItem());
            }
            else{
                trackTitle = "";
            }
        }
        if(trackTitle.length() == 0){
            title = ActionBarHelper.getTitle(this, themeId);
            trackTitle = getString(R.string.listening_to, title);
        }
        i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, trackTitle);
        return i;
    }

    /**
     * With the menu item present the spinner view is set at once; otherwise refreshSpinning
     * records the request and onCreateOptionsMenu calls back here once refreshItem is found.
     */
    private void showRefreshSpinner(){
        if(refreshItem != null){
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        }
        else{
            refreshSpinning = true;
        }
    }

    /**
     * Puts the seek bar and time text back to the start, looking the bar up first since onStop
     * clears it.
     */
    void resetSeekBar(){
        if(seekBar == null){
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null){
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears a pending request, so a later menu build shows no spinner.
     */
    final void hideRefreshSpinner(){
        if(refreshItem != null){
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * Refreshes time, title and buttons from the service only when it holds this screen's list. A
     * position of -1 shows 0:00, and while playing a progress runnable is posted one second later
     * on the time view. The title is fetched only when trackTitleView is null, which happens after
     * playTrack or onStop cleared it.
     */
    final void updatePlaybackUi(){
        int position;

        if(audioService != null && isPlayingThisPlaylist()){
            if(!audioService.hasCurrentTrack()){
                setCurrentTime("0:00");
            }
            else{
                if(trackTitleView == null){
                    setTrackTitle(audioService.getNowPlayingText());
                }
                position = audioService.getPosition();
                if(position != -1){
                    setCurrentTime(TimeFormatter.format(position));
                }
                else{
                    setCurrentTime("0:00");
                }
                if(audioService.isPlaying()){
                    if(currentTimeView != null){
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the list to save from its static current playlist, so that is set right
     * before the SAVE intent is sent.
     */
    final void savePlaylist(){
        Intent intent = new Intent(
                "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.action.SAVE",
                null,
                this,
                Radio123554_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                "Radio123554_playlist.json");
        Radio123554_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking(){
        if(progressUpdater != null){
            progressUpdater.start();
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play always hands the activity's playlist to the service first,
     * so pressing play switches the service to this screen's list at its current index, or 0
     * without a playlist. Previous and next talk to the service only when it already plays this
     * list; otherwise they move the activity's own current index and redraw the list.
     */
    @Override
    public void onClick(View view){
        if(view != null){
            RepeatMode repeatMode;

            int id = view.getId();
            if(id == R.id.play){
                if(audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    if(playlist != null){
                        intent.putExtra(
                                "com.mivorio.dev283381.app341671.extra.TRACK_INDEX",
                                playlist.getCurrentIndex());
                    }
                    else{
                        intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", 0);
                    }
                    // Player type 3 matches the value onStart sends when binding.
                    intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            }
            else{
                if(id == R.id.pause){
                    if(audioService != null){
                        startService(
                                new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    }
                }
                else{
                    if(id == R.id.stop){
                        if(audioService != null){
                            startService(
                                    new Intent(
                                            audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                        }
                    }
                    else{
                        if(id == R.id.prev){
                            if(isPlayingThisPlaylist()){
                                startService(
                                        new Intent(
                                                audioService.getPreviousAction(),
                                                null,
                                                this,
                                                audioService.getClass()));
                            }
                            else{
                                if(playlist != null){
                                    playlist.previous();
                                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                                    if(listAdapter != null){
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                                else{
                                    Toast.makeText(
                                            this,
                                            R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else{
                            if(id == R.id.next){
                                if(isPlayingThisPlaylist()){
                                    startService(
                                            new Intent(
                                                    audioService.getNextAction(),
                                                    null,
                                                    this,
                                                    audioService.getClass()));
                                }
                                else{
                                    if(playlist != null){
                                        playlist.next(AdvanceReason.MANUAL);
                                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                                        if(listAdapter != null){
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    else{
                                        Toast.makeText(
                                                this,
                                                R.string.error_no_playlist,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            else{
                                if(id == R.id.indicator_shuffle_box){
                                    // Any mode other than SEQUENTIAL is switched to SEQUENTIAL, so
                                    // the toggle always has two outcomes.
                                    if(getPlaylistMode() == PlaylistMode.SEQUENTIAL){
                                        setPlaylistMode(
                                                PlaylistMode.SHUFFLE,
                                                getString(R.string.audio_shuffle_is_on));
                                    }
                                    else{
                                        setPlaylistMode(
                                                PlaylistMode.SEQUENTIAL,
                                                getString(R.string.audio_shuffle_is_off));
                                    }
                                }
                                else{
                                    if(id == R.id.indicator_repeat_box){
                                        // The current repeat mode comes from the preference,
                                        // defaulting to OFF, and valueOf throws if a stored name
                                        // is not a RepeatMode constant. The cycle is OFF,
                                        // ONE_TRACK, ALL_TRACKS, then OFF again.
                                        repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                                        switch(repeatMode){
                                            case OFF: {
                                                setRepeatMode(
                                                        RepeatMode.ONE_TRACK,
                                                        getString(R.string.repeating_current_song));
                                                break;
                                            }
                                            case ONE_TRACK: {
                                                setRepeatMode(
                                                        RepeatMode.ALL_TRACKS,
                                                        getString(R.string.repeating_all_songs));
                                                break;
                                            }
                                            case ALL_TRACKS: {
                                                setRepeatMode(
                                                        RepeatMode.OFF,
                                                        getString(R.string.repeat_is_off));
                                                break;
                                            }
                                            default: {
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
    }

    /**
     * Item ids carry the list position that onCreateContextMenu stored, so listOffset is added
     * back to get the playlist index, and group ids pick the action. Id -1 goes to the superclass,
     * as does any group the switch does not list, returning straight from inside the switch.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item){
        boolean isHandled;
        int id = item.getItemId();
        if(id == -1){
            isHandled = super.onContextItemSelected(item);
        }
        else{
            isHandled = true;
            int index = listOffset + id;
            Intent intent;
            AudioItem track;
            switch(item.getGroupId()){
                case 1: {
                    if(ringtoneAllowed){
                        setAsRingtone(index, 1);
                    }
                    break;
                }
                case 2: {
                    if(notificationAllowed){
                        setAsRingtone(index, 2);
                    }
                    break;
                }
                case 3: {
                    if(alarmAllowed){
                        // Alarm passes type 4, RingtoneManager.TYPE_ALARM, while groups 1 and 2
                        // pass types 1 and 2.
                        setAsRingtone(index, 4);
                    }
                    break;
                }
                case 4: {
                    if(shareAllowed){
                        if(playlist != null){
                            track = playlist.getItem(index);
                            if(track != null){
                                String title = buildTrackTitle(track);
                                // The fallback names the screen's action bar title when the track
                                // yields no text.
                                if(title.length() == 0){
                                    title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else{
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else{
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if(intent != null){
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if(playlist != null){
                        track = playlist.getItem(index);
                        if(track != null){
                            track.getTrackType().isLiveStream();
                            pendingTrackItem = track;
                            // Dialog 3 is the progress dialog, and onPrepareDialog starts the info
                            // lookup for pendingTrackItem.
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if(playlist != null){
                        track = playlist.getItem(index);
                        if(track != null){
                            // Only cacheable, non-live tracks are downloaded. Groups 11 and 12
                            // differ only in the last download flag, which matches the AUTOPLAY
                            // extra sent when the cache service is not bound.
                            if(track.isCacheable()){
                                if(!track.getTrackType().isLiveStream()){
                                    if(cacheService != null){
                                        cacheService.download(track.getUri(), false, true);
                                    }
                                    else{
                                        intent = new Intent(
                                                "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev283381.app341671.extra.FROM_URI",
                                                track.getUri());
                                        intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if(playlist != null){
                        track = playlist.getItem(index);
                        if(track != null){
                            if(track.isCacheable()){
                                if(!track.getTrackType().isLiveStream()){
                                    if(cacheService != null){
                                        cacheService.download(track.getUri(), false, false);
                                    }
                                    else{
                                        intent = new Intent(
                                                "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev283381.app341671.extra.FROM_URI",
                                                track.getUri());
                                        intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if(playlist != null){
                        // Cancelling needs the bound cache service; unlike download and delete
                        // there is no intent path.
                        if(cacheService != null){
                            track = playlist.getItem(index);
                            if(track != null){
                                cacheService.cancelDownload(track.getUri());
                            }
                        }
                    }
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both start playback at the chosen index.
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                case 16: {
                    if(audioService != null){
                        if(playlist != null){
                            // Pause acts only on the row the service is currently playing from
                            // this list; any other row is ignored.
                            if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(
                                        new Intent(
                                                audioService.getPauseAction(),
                                                null,
                                                this,
                                                audioService.getClass()));
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if(audioService != null){
                        if(playlist != null){
                            // Stop follows the same rule as pause: only the row currently playing
                            // from this list.
                            if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                startService(
                                        new Intent(
                                                audioService.getStopAction(),
                                                null,
                                                this,
                                                audioService.getClass()));
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    if(audioService != null){
                        if(playlist != null){
                            boolean changed;
                            // For the playing row the player is released and, if the cache service
                            // is bound, the row's cache progress is reset to 0; for another row
                            // only the progress is reset, which needs the cache service. The list
                            // is redrawn only when something changed.
                            if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.releasePlayer();
                                if(cacheService != null){
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }
                                changed = true;
                            }
                            else{
                                if(cacheService != null){
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                    changed = true;
                                }
                                else{
                                    changed = false;
                                }
                            }
                            if(changed){
                                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                                if(listAdapter != null){
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if(playlist != null){
                        track = playlist.getItem(index);
                        if(track != null){
                            if(cacheService != null){
                                // Without a bound cache service the delete goes to
                                // AudioCacheService as an intent instead.
                                cacheService.deleteItem(track.getUri());
                            }
                            else{
                                intent = new Intent(
                                        "com.mivorio.dev283381.app341671.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev283381.app341671.extra.FROM_URI",
                                        track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        }

        return isHandled;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons, applies the theme and restores
     * track info and menu state from the bundle before getting a playlist. When the manager is
     * idle, expandable arrays trigger a load and other arrays build the playlist directly. When
     * the manager is busy, its broadcast supplies the list later and only the spinner is restored
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        ViewStub audioControlsStub;
        View audioControls;
        TextView titleView;
        boolean trackInfoPending;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        audioControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if(audioControlsStub != null){
            audioControlsStub.setLayoutResource(R.layout.radio_controls);
            audioControlsStub.setInflatedId(View.NO_ID);
            audioControls = audioControlsStub.inflate();
            if(audioControls == null){
                audioControlsStub.setVisibility(View.GONE);
            }
            else{
                titleView = (TextView)audioControls.findViewById(R.id.track_title);
                if(titleView != null){
                    try{
                        // If parsing throws, the title keeps its layout colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException exc){
                    }
                }
            }
        }
        if(playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null){
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null){
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null){
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null){
            stopButton.setOnClickListener(this);
        }
        if(themeId == -1){
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ActionBarHelper.setHomeButton(ab, false, buttonStyles.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null){
            frosting.setBackgroundColor(0x7f333333);
        }
        if(savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending or open info dialog changes the max age passed to loadPlaylist below to 0.
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null){
                setTrackTitle(statusText);
            }
            // Restoring refreshSpinning lets onCreateOptionsMenu show the spinner again once the
            // menu exists.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else{
            trackInfoPending = false;
        }
        pendingSync = false;
        // A load or expansion already in progress is left alone; the playlist receiver handles its
        // result.
        if(!Radio123554_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio123554_track_types,
                    R.array.Radio123554_track_files);
            if(playlistExpandable){
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, one day.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L);
            }
            else{
                playlist = (new PlaylistBuilder(this)).setName(
                        "Radio123554/radio_playlist_341671_283381_123554"
                ).addTracks(
                        this,
                        R.array.Radio123554_track_files,
                        R.array.Radio123554_track_titles,
                        R.array.Radio123554_track_descriptions,
                        R.array.Radio123554_track_types
                ).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(
                        getPlaylistMode()
                ).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        }
        else{
            if(savedInstanceState == null){
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio123554_track_types,
                        R.array.Radio123554_track_files);
                // Without a bundle these flags are computed here; with one they came from the
                // bundle above.
                needRefreshAction = playlistExpandable;
            }
            if(Radio123554_PlaylistManager.isExpanding(this)){
                showRefreshSpinner();
            }
        }
        // The hardware volume keys change music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null){
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries for the long-pressed row, using the row position as item id and the action as
     * group id, which onContextItemSelected decodes. Only a row with a valid playlist index gets
     * entries; the info entry needs a non-null track and the ringtone entry also needs
     * isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo){
        AdapterView.AdapterContextMenuInfo info;
        int index;
        AudioItem track;

        super.onCreateContextMenu(menu, v, menuInfo);
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        index = info.position + listOffset;
        if(playlist != null){
            if(playlist.isValidIndex(index)){
                track = playlist.getItem(index);
                if(track != null){
                    menu.setHeaderTitle(track.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else{
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if(ringtoneAllowed){
                    if(isPhoneIdle()){
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if(notificationAllowed){
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if(alarmAllowed){
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if(shareAllowed){
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track info alert whose view onPrepareDialog
     * fills, and 3 is an indeterminate progress dialog with a cancel listener, shown while info is
     * fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog result;
        ProgressDialog progressDialog;

        switch(id){
            case 0: {
                result = DialogFactory.create(this);
                break;
            }
            case 2: {
                trackInfoView = LayoutInflater.from(
                        this
                ).inflate(
                        R.layout.audio_track_info,
                        null
                );
                result = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkListener2(this)).setOnCancelListener(new CancelListener2(this)).create();
                break;
            }
            case 3: {
                progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
                break;
            }
            default: {
                result = super.onCreateDialog(id);
                break;
            }
        }

        return result;
    }

    /**
     * Share is kept only when shareEnabled, and its provider gets a fresh share intent. Refresh is
     * kept only when needRefreshAction, and a spinner requested earlier is shown once refreshItem
     * is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareEnabled){
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null){
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if(provider != null){
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else{
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction){
            refreshItem = menu.findItem(R.id.refresh);
            if(refreshSpinning){
                showRefreshSpinner();
            }
        }
        else{
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup and drops the pending item, the service reference and the
     * frosting drawables.
     */
    @Override
    protected void onDestroy(){
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if(trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;

        if(frostingView != null){
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Negative indexes are ignored; any other click plays that row.
     */
    @Override
    protected void onListItemClick(
            ListView l,
            View v,
            int position,
            long id){
        int index = listOffset + position;
        if(index >= 0){
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so after the mode is set they also pass to
     * ActionBarHelper and then the superclass. Repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = false;
        switch(item.getItemId()){
            case R.id.stop: {
                if(audioService != null){
                    startService(
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt, so refreshList can
                // restore it afterwards.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if(playlist != null){
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(playlist != null){
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if(playlist != null){
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if(playlist != null){
                    AudioService service = audioService;
                }
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if(!handled){
            if(ActionBarHelper.handleMenuItem(this, item)){
                handled = true;
            }
            else{
                if(super.onOptionsItemSelected(item)){
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Scroll position and player state are saved each time the screen leaves the foreground.
     */
    @Override
    protected void onPause(){
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        configurationChanging = false;
    }

    /**
     * Dialog 2 fills the info view only while showingTrackInfo: each of artist, album, year,
     * stream and description shows its heading, divider and text when non-empty and hides all
     * three otherwise. Dialog 3 starts the info lookup for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(
            int id,
            Dialog dialog){
        super.onPrepareDialog(id, dialog);
        switch(id){
            case 2: {
                if(showingTrackInfo){
                    if(trackInfoView != null){
                        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if(titleView != null){
                            if(trackInfoTitle != null && trackInfoTitle.length() > 0){
                                titleView.setText(trackInfoTitle);
                            }
                            else{
                                // A missing title shows a placeholder instead of hiding, so the
                                // dialog always has a title line.
                                titleView.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if(trackInfoArtist != null && trackInfoArtist.length() > 0){
                            if(heading != null){
                                heading.setVisibility(View.VISIBLE);
                            }
                            if(line != null){
                                line.setVisibility(View.VISIBLE);
                            }
                            if(textView != null){
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(heading != null){
                                heading.setVisibility(View.GONE);
                            }
                            if(line != null){
                                line.setVisibility(View.GONE);
                            }
                            if(textView != null){
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0){
                            if(heading != null){
                                heading.setVisibility(View.VISIBLE);
                            }
                            if(line != null){
                                line.setVisibility(View.VISIBLE);
                            }
                            if(textView != null){
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(heading != null){
                                heading.setVisibility(View.GONE);
                            }
                            if(line != null){
                                line.setVisibility(View.GONE);
                            }
                            if(textView != null){
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if(trackInfoYear != null && trackInfoYear.length() > 0){
                            if(heading != null){
                                heading.setVisibility(View.VISIBLE);
                            }
                            if(line != null){
                                line.setVisibility(View.VISIBLE);
                            }
                            if(textView != null){
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(heading != null){
                                heading.setVisibility(View.GONE);
                            }
                            if(line != null){
                                line.setVisibility(View.GONE);
                            }
                            if(textView != null){
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
                            if(heading != null){
                                heading.setVisibility(View.VISIBLE);
                            }
                            if(line != null){
                                line.setVisibility(View.VISIBLE);
                            }
                            if(textView != null){
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(heading != null){
                                heading.setVisibility(View.GONE);
                            }
                            if(line != null){
                                line.setVisibility(View.GONE);
                            }
                            if(textView != null){
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if(trackInfoDescription != null && trackInfoDescription.length() > 0){
                            if(heading != null){
                                heading.setVisibility(View.VISIBLE);
                            }
                            if(line != null){
                                line.setVisibility(View.VISIBLE);
                            }
                            if(textView != null){
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if(scrollView != null){
                                    // ScrollRunnable3 is posted, so it runs on the UI thread after
                                    // this method returns rather than inline.
                                    scrollView.post(new ScrollRunnable3(this, scrollView));
                                }
                            }
                        }
                        else{
                            if(heading != null){
                                heading.setVisibility(View.GONE);
                            }
                            if(line != null){
                                line.setVisibility(View.GONE);
                            }
                            if(textView != null){
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                AudioItem item = pendingTrackItem;
                // With no item, the error is posted to the handler rather than handled inline.
                if(item == null){
                    if(mainHandler != null){
                        mainHandler.post(new PostNoTrackError2(this));
                    }
                }
                else{
                    // Live streams are queried remotely by URI; other tracks are decoded from an
                    // asset descriptor or a file path. Each task reports to a callback that holds
                    // the item.
                    if(item.getTrackType().isLiveStream()){
                        pendingTrackItem = item;
                        StreamMetadataListener callback = new StreamMetadataListener(this, item);
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                    else{
                        pendingTrackItem = item;
                        TrackCallback callback = new TrackCallback(this, item);
                        if(item.isAsset()){
                            AssetDecodeTask assetTask = new AssetDecodeTask(callback);
                            trackInfoTask = assetTask;
                            try{
                                String uri = item.getUri();
                                String folderName = playlist != null ? playlist.getFolder() : null;
                                // Assets are opened under the playlist's folder when it has one,
                                // e.g. folder radio and URI a.mp3 give radio/a.mp3.
                                if(folderName != null && !"".equals(folderName)){
                                    uri = folderName + "/" + uri;
                                }
                                assetTask.execute(getAssets().openFd(uri));
                            }
                            catch(IOException exc){
                                // If the asset cannot be opened, the lookup state is cleared and
                                // PostTrackInfo is posted with the item instead.
                                exc.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if(mainHandler != null){
                                    mainHandler.post(new PostTrackInfo(this, item));
                                }
                            }
                        }
                        else{
                            FileDecodeTask fileTask = new FileDecodeTask(callback);
                            trackInfoTask = fileTask;
                            fileTask.execute(item.getUri());
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status picks the refresh: EXPANDED runs the
     * expansion again, SAVED reloads the stored copy with a one-day max age, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart(){
        PlaylistStatus status;

        super.onRestart();
        if(playlistExpandable){
            ActivityTracker.onRestart();
            status = Radio123554_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            }
            else{
                if(status == PlaylistStatus.SAVED){
                    loadPlaylist(24 * 60 * 60 * 1000L);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(listState != null){
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        // Sets configurationChanging; onPause resets it to false.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list state, track info dialog data, menu flags and the status text under the keys
     * onCreate reads back. The info scroll offset is written only while the dialog shows and its
     * scroll view is found.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        View infoScrollView;

        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if(pendingTrackItem != null){
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo){
            if(trackInfoView != null){
                infoScrollView = trackInfoView.findViewById(R.id.scrollview);
                if(infoScrollView != null){
                    trackInfoScrollY = infoScrollView.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a connection exists or is pending, binds the cache service,
     * registers each receiver that onStop removed, then refreshes playback UI from whatever
     * service is already known.
     */
    @Override
    protected void onStart(){
        IntentFilter audioServiceFilter;

        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if(!serviceConnected && !serviceBinding){
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev283381.app341671.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheBound){
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when null, and onStop nulls it after
        // unregistering, so each onStart registration is undone by the next onStop.
        if(audioServiceReceiver == null){
            audioServiceFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.dev283381.app341671.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123554$AudioServiceReceiver(this);

            if(audioServiceReceiver != null){
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if(ringtoneReceiver == null){
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio123554$SetRingtoneReceiver(this);

            if(ringtoneReceiver != null){
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if(cacheReceiver == null){
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio123554$AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if(playlistReceiver == null){
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.mivorio.dev283381.app341671.Radio123554.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio123554$PlaylistManagerReceiver(this);

            if(playlistReceiver != null){
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels a
     * load task, unbinds and unregisters what onStart set up, and drops cached views.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(playlistExpandable){
            if(!Radio123554_PlaylistManager.isSavingOrExpanding(this)){
                savePlaylist();
            }
        }
        if(loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }
        if(serviceConnected){
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if(cacheBound){
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if(cacheReceiver != null){
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null){
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null){
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Nulling these makes setTrackTitle, resetSeekBar and updatePlaybackUi look the views up
        // again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint(){
        AudioService service = this.audioService;
    }
}
