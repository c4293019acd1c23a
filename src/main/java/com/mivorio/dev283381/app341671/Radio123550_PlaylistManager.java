/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action. LOAD reads a stored playlist through PlaylistStorage and
 * keeps it only if its timestamp is within the allowed age. EXPAND builds a new playlist from the
 * static current playlist plus four string-array resources, and SAVE writes the current playlist
 * to a named file. Every step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, and each outcome is broadcast. A CANCEL intent is handled in onStartCommand
 * on the main thread, flagging tasks that the worker thread checks afterwards.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio123550_PlaylistManager extends IntentService
{
    /**
     * Action strings include this class's number, so requests meant for this manager are told
     * apart by action.
     */
    public final static String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.EXPAND";
    public final static String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.LOAD";
    public final static String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.action.CANCEL";

    /**
     * Name of the private SharedPreferences file that holds the last status under the key
     * "STATUS"; updateStatus writes it and readStatus reads it.
     */
    public static final String PREFERENCES_KEY = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager";

    /**
     * Unlike the action and broadcast strings, these extra keys contain no class number.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_PREFIX = "com.mivorio.dev283381.app341671.Radio123550.PlaylistManager.broadcast.";

    public static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";


    /**
     * Storage task of the latest load or save. It is volatile because onStartCommand and onDestroy
     * mark it cancelled from the main thread while the worker thread is using it.
     */
    private volatile PlaylistStorage cache;
    /**
     * Set only by a CANCEL intent and never cleared in this instance, so later LOAD and EXPAND
     * work in the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistBuilder expander;
    /**
     * Last status written by updateStatus. broadcastError sends it, and onDestroy checks it to
     * leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives a destroyed service instance and other classes can read or
     * replace it. EXPAND and SAVE use whatever is stored here when they start.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    public Radio123550_PlaylistManager() { super("Radio123550_PlaylistManager"); }

    /**
     * Returns the stored playlist only if the load finished, was not cancelled or failed, and is
     * young enough; otherwise it returns null and leaves the reason in the status. With maxAge
     * 86,400,000 and a timestamp 3,600,000 ms before now, age is 3,600,000 and the result is
     * FRESH. A timestamp later than now gives a negative age and STALE. A maxAge of 0 or less
     * accepts any age.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
    {
        Playlist result = null;
        this.cache = new PlaylistStorage();
        if (this.cache != null) {
            try {
                // The clock is read before the file, so the time spent reading is not added to the
                // measured age.
                long now = System.currentTimeMillis();
                this.cache.load(this, fileName);
                // A cancelled load sets no status here; onHandleIntent then sees the cancelled
                // cache and reports CANCELLED_LOADING.
                if (!this.cache.isCancelled()) {
                    if (!this.cache.isFailed()) {
                        long age = now - this.cache.timestamp;
                        if (maxAgeMillisecs <= 0 || (age >= 0 &&
                                age <= maxAgeMillisecs)) {
                            result = this.cache.getPlaylist(this);
                            this.updateStatus(PlaylistStatus.FRESH);
                        } else
                            this.updateStatus(PlaylistStatus.STALE);
                    } else
                        this.updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfx) {
                // A missing file gets its own NOT_FOUND status, separate from other read errors.
                this.updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                this.updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the persisted status, so other components can check progress without binding to the
     * service; with no "STATUS" entry the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Writes the playlist to fileName and broadcasts BROADCAST_SAVED on success. A null playlist,
     * a null or empty name, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast carrying fileName.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist != null) {
            if (fileName != null && !"".equals(fileName)) {
                // The status is SAVING before the write starts, which stops onDestroy from
                // cancelling this storage task.
                this.updateStatus(PlaylistStatus.SAVING);
                this.cache = new PlaylistStorage(playlist);
                if (this.cache != null) {
                    try {
                        this.cache.save(this, fileName);
                        this.updateStatus(PlaylistStatus.SAVED);
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_SAVED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_FILENAME, fileName);
                        this.sendBroadcast(intent);
                        // This early return keeps a successful save off the error path below.
                        return;
                    } catch (IOException iox) {
                        iox.printStackTrace();
                    }
                }
            }
        }
        this.updateStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Stores the status in the field for this instance and in SharedPreferences for readStatus.
     * commit writes synchronously, so a query made right after sees the new value.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = this
                .getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must call updateStatus first for the broadcast to
     * carry the right reason. A null filename or playlistId is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.sendBroadcast(intent);
    }

    /**
     * These three queries read only the persisted status. For example, once LOAD sets LOADING,
     * isLoadingOrExpanding stays true until the load records another status.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; other pending or running jobs are cancelled
        if (this.status != PlaylistStatus.SAVING) {
            if (this.cache != null) {
                if (this.cache.isPending() || this.cache.isRunning()) this.cache.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status, even while a save runs.
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles each queued intent in arrival order on one worker thread, so LOAD, EXPAND and SAVE
     * never overlap within an instance. A null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is one day: 24*60*60*1000 = 86,400,000 ms, which fits in
                // int arithmetic.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                Playlist result = null;
                if (filename != null && !"".equals(filename)) {
                    result = this.loadPlaylist(filename, maxAge);
                    // Cancellation takes priority over any result. The instance flag, a cancelled
                    // storage task or a builder left cancelled by an earlier EXPAND all turn this
                    // load into CANCELLED_LOADING.
                    if (this.cancelled || (this.cache != null && this.cache.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) {
                        this.updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else if (result != null) {
                        if (result != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast, so a receiver
                            // calling getCurrentPlaylist sees it.
                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, or FRESH if the storage returned no playlist.
                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        this.sendBroadcast(broadcast);
                    }
                } else {
                    // Reached for a null or empty filename; a null name is omitted from the error
                    // broadcast.
                    this.updateStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                this.updateStatus(PlaylistStatus.EXPANDING);
                // Read once, so a setCurrentPlaylist call during the build does not change which
                // playlist is expanded.
                Playlist playlist = currentPlaylist;
                Playlist result = null;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // All four resource ids must be supplied, because the default 0 names no
                    // resource for getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpand = false;
                    // A null filename passes this test, so the flag can still be set; savePlaylist
                    // then ends in ERROR_SAVING.
                    if (!"".equals(filename))
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (!this.cancelled) {
                        if (playlist != null) {
                            Resources resources = this.getResources();
                            if (resources != null) {
                                // The builder starts from the current playlist's id and name,
                                // copies its tracks, description, image and type, and then appends
                                // tracks built from the four arrays.
                                this.expander = new PlaylistBuilder(playlist.getId(),
                                        playlist.getName());
                                if (this.expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    result = this.expander
                                            .setTracks(playlist.getTracks())
                                            .setDescription(playlist.getDescription())
                                            .setImage(playlist.getImage())
                                            .setType(playlist.getType())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // The cancel arrived before building began, so this reports and returns
                        // without creating a builder.
                        this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        return;
                    }
                    // Catches a cancel that onStartCommand applied to the builder while build was
                    // running.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (result != null) {
                        this.updateStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast,
                            // and the optional save below writes this same result.
                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            this.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers hear EXPANDED
                        // before SAVED or the save error.
                        if (saveAfterExpand) this.savePlaylist(result, filename);
                    } else {
                        this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist means nothing to expand, so the error names neither a
                    // file nor a playlist.
                    this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is recorded before savePlaylist checks its inputs; a null current
                // playlist still ends in ERROR_SAVING.
                this.updateStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // All cancel work happens in onStartCommand, so this queued copy has nothing left
                // to do.
                ;
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the worker thread takes it. A CANCEL
     * therefore takes effect while an earlier request is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.cache != null)
                    this.cache.state = TaskState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();
                // stopSelf ends the service, and onDestroy then cancels any storage or builder
                // task still pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
