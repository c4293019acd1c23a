/*
 * Runs playlist loading, expanding and saving as queued jobs of an IntentService, each picked by
 * the intent action and answered with a broadcast carrying a filename, playlist id or status name.
 * onHandleIntent sends each action to loadPlaylist, the builder-based expand step or savePlaylist.
 * The resulting playlist lives in a static field shared through getPlaylist and setPlaylist, so
 * expand and save only work once a load or an outside setPlaylist call has filled it. Every step
 * records progress through setStatus, which updates the field and commits its name to private
 * shared preferences, where the static is* helpers read it. A cancel request is caught in
 * onStartCommand before queuing and flags the current storage or builder task.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123553_PlaylistManager extends IntentService {
    /**
     * Preference file and key where setStatus persists the status name and getStoredStatus reads
     * it back; both sides must use the same pair for the static queries to see updates.
     */
    private static final String SHARED_PREFERENCES_FILE_NAME = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * LOAD, EXPAND, SAVE and CANCEL are requests this service reads; LOADED, NOT_LOADED, EXPANDED,
     * SAVED and ERROR are the actions of the broadcasts it sends back, each with CATEGORY_DEFAULT.
     */
    public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.action.LOAD";
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.action.EXPAND";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.action.SAVE";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_CANCEL_ALL_LOADING_AND_EXPANDING = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.action.CANCEL";
    public static final String ACTION_ERROR = "com.mivorio.dev283381.app341671.Radio123553.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used on incoming requests (filename, max age, the four string-array resource ids,
     * save flag) and on outgoing broadcasts (filename, playlist id, status name).
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Current builder and storage tasks are written by the worker thread in onHandleIntent and
     * read on the main thread by onStartCommand and onDestroy, hence volatile so a cancel reaches
     * the latest task.
     */
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStorage storage;
    /**
     * Last status given to setStatus; broadcastError and the not-loaded broadcast send its name,
     * so it must be updated before they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and reset nowhere in this class, so later load or expand requests
     * handled by the same instance take their cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives a service instance and is shared by load, expand and save
     * requests and by other classes in the package.
     */
    private static Playlist cachedPlaylist;

    public Radio123553_PlaylistManager() {
        // The name is given to IntentService for its worker thread.
        super("Radio123553_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Returns the stored playlist only when the load completes, is neither cancelled nor failed
     * and passes the age check; every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                long now = System.currentTimeMillis();
                // now is read before load, so the time the load itself takes is not added to the
                // measured age.
                storage.load(this, filename);
                // On cancel nothing is set here (the caller reports it); a failure sets ERROR_LOADING.
                if (!storage.isCancelled() &&
                        !storage.isFailed()) {
                    // For example, now 10000 and timestamp 4000 give age 6000, which with a max of
                    // 5000 is STALE; a timestamp later than now gives a negative age and is STALE
                    // too.
                    long age = now - storage.timestamp;
                    // a non-positive max age accepts a playlist of any age
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file becomes NOT_FOUND rather than a loading error; this catch has to
                // stay before the IOException one because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last committed by setStatus and returns UNKNOWN when none was ever stored;
     * any ContextWrapper works, so callers need no service instance.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Replaces the shared playlist that expand and save requests read; load and expand call it
     * only on success.
     */
    static void setPlaylist(Playlist value) {
        cachedPlaylist = value;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast;
     * otherwise a fresh PlaylistStorage writes it and PLAYLIST_SAVED carries the filename, while
     * an IOException gives ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the write because onDestroy checks it to leave this storage
            // task uncancelled.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the storage field, so a cancel during the save flags this task and not an
            // earlier load.
            storage = new PlaylistStorage(playlistToSave);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the field first, then commits synchronously so getStoredStatus sees the new value as
     * soon as this returns; a missing prefs or editor only skips the persisted copy.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(KEY_STATUS, value.name());
        editor.commit();
    }

    /**
     * Sends ACTION_ERROR with the current status name; filename and playlist id are added only
     * when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(ACTION_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastError);
    }

    /**
     * These helpers read the persisted status, not the field, so they reflect the last step
     * committed by any instance, e.g. LOADING stays visible until the load settles on another
     * status.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running storage task unless a save is under way, and a pending or
     * running builder, before handing over to IntentService.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                storage != null &&
                (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() ||
                        expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a save
     * queued after a load sees the playlist that load cached.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the max age defaults to 86400000 ms.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING through an
                // error broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after the load: the flag from onStartCommand, a cancelled storage
                    // task, or a builder left cancelled by an earlier expand each turn the outcome
                    // into CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastLoaded = new Intent();
                                broadcastLoaded.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is cached before the broadcast goes out, so
                                // receivers calling getPlaylist find it.
                                setPlaylist(playlist);
                                broadcastLoaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastLoaded);
                            }
                        } else {
                            Intent broadcastNotLoaded = new Intent();
                            broadcastNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            broadcastNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastNotLoaded);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the cached playlist; with none cached it ends in
                // ERROR_EXPANDING with an error broadcast carrying neither filename nor id.
                Playlist playlistToExpand = getPlaylist();
                if (playlistToExpand != null) {
                    Playlist playlist = null;
                    String playlistId = playlistToExpand.getId();
                    // Each resource id is 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a filename other than the empty string;
                    // a null filename passes this test and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this point stops the request here, before any
                    // builder is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder keeps the source id and name, copies description, type,
                            // image and existing tracks, then appends tracks from the four string
                            // arrays; holding it in expander lets a cancel reach it during build.
                            expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(playlistToExpand.getDescription()).setType(playlistToExpand.getType())
                                        .setImage(playlistToExpand.getImage()).setTracks(playlistToExpand.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder wins over any result, so a playlist built as the cancel
                    // arrived is dropped and reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Cached before broadcasting, as in the load path, and before the
                            // optional save, which writes this same playlist.
                            setPlaylist(playlist);
                            broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Set here so isSavingOrExpanding is true from the start of the request;
                // savePlaylist sets SAVING again or switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves the cached playlist, so this succeeds only after a load, expand or
                // setPlaylist has filled it.
                Playlist playlistToSave = getPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL_ALL_LOADING_AND_EXPANDING.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel reaches a
     * running job instead of waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL_ALL_LOADING_AND_EXPANDING.equals(intent.getAction())) {
            this.cancelled = true;
            if (storage != null) {
                // Flags whichever storage task is current, including one that is saving.
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the service to stop, which leads to onDestroy; the cancel intent still
            // goes to the base class, and onHandleIntent does nothing with it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
