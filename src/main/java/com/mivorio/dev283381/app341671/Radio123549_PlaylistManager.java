/*
 * Runs playlist loading, expansion and saving as queued background requests, keeping a
 * PlaylistStatus both in a field and in private shared preferences and reporting each outcome by
 * broadcast. onHandleIntent handles LOAD, EXPAND and SAVE actions one at a time on the worker
 * thread. LOAD reads a stored playlist through PlaylistStorage, EXPAND appends tracks from
 * string-array resources through PlaylistBuilder, and SAVE writes through PlaylistStorage. These
 * requests share the static currentPlaylist: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it. CANCEL is acted on in onStartCommand on the main thread, which flags the service and the
 * live storage or builder task before stopping. Static helpers let other components query the
 * persisted status without binding.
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

public class Radio123549_PlaylistManager extends IntentService {
    /**
     * Holds the last value given to setStatus. It is volatile because onHandleIntent writes it on
     * the worker thread while onDestroy reads it on the main thread. Broadcasts take their STATUS
     * extra from it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so every instance within the process shares one playlist and it outlives each
     * service instance. LOAD and EXPAND replace it just before broadcasting, so receivers that
     * call getCurrentPlaylist see the new one.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Replaced by each load and each save, so onDestroy and a cancel only reach the most recent
     * storage task.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Null until the first EXPAND in this instance; every use checks it for null first.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Set by a CANCEL in onStartCommand and never cleared here, so later LOAD and EXPAND requests
     * in this instance report cancellation (EXPAND only when a current playlist exists); SAVE does
     * not consult it. It is volatile because the main thread writes it and the worker thread reads
     * it.
     */
    private volatile boolean cancelled;

    public Radio123549_PlaylistManager() {
        super("Radio123549_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, stale, unreadable, cancelled or failed. Status tells
     * which, except for cancelled, where it stays as the caller left it.
     */
    private Playlist loadPlaylist(String filename, long refreshIntervalMillisecs) {
        Playlist playlist = null;
        long age = 0;

        playlistStore = new PlaylistStorage();
        if(playlistStore == null)
            return playlist;

        try {
            // The time is taken before load, so age counts up to the start of the read, not its
            // end.
            long currentTimeMillis = System.currentTimeMillis();
            // A missing file surfaces as FileNotFoundException and becomes NOT_FOUND; that catch
            // must stay ahead of the IOException catch, its superclass.
            playlistStore.load(this, filename);
            if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                // Example with the default interval of 86,400,000 ms: a timestamp 90,000,000 ms
                // old gives age greater than the interval and STALE. A timestamp ahead of the
                // clock gives a negative age and is also STALE. An age of 3,600,000 returns the
                // playlist as FRESH.
                age = currentTimeMillis - playlistStore.timestamp;
                // A non-positive interval means the stored playlist never goes stale
                if(refreshIntervalMillisecs > 0 && (age < 0 || age > refreshIntervalMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // The playlist is only fetched for a fresh file, so a stale one returns null
                    // while the status says why.
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if(playlistStore.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so any context in the app can query it even when no
     * instance is running. Returns UNKNOWN when nothing is stored. The stored string must be a
     * PlaylistStatus constant name, since valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        SharedPreferences statusPrefs = context.getSharedPreferences("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager", Context.MODE_PRIVATE);
        if(statusPrefs != null && statusPrefs.contains("STATUS"))
            ret = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return ret;
    }

    /**
     * Lets callers set the playlist that EXPAND extends and SAVE writes without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename, then reports SAVED with a PLAYLIST_SAVED broadcast carrying
     * the filename, or ERROR_SAVING with an error broadcast. A null playlist, or a null or empty
     * filename, fails before storage is touched. For example, an EXPAND with SAVE_AFTER_EXPANDING
     * set but no FILENAME extra arrives here with null and ends as ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            // The status is set before broadcastError because that method reads the status field
            // for its STATUS extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // A new storage wrapping the playlist replaces any loader, so onDestroy sees the save, and
        // it leaves the save running while the status is SAVING.
        playlistStore = new PlaylistStorage(playlist);
        if(playlistStore == null) {
            return;
        }

        try {
            playlistStore.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver calling readStatus already sees
            // it.
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously on the calling thread, so the stored value is in place before
     * the next step runs, usually a broadcast, and readStatus elsewhere agrees with the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager", Context.MODE_PRIVATE);
        if(statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR broadcast whose STATUS extra is the current status field, so callers set the
     * status first. FILENAME and PLAYLIST_ID are added only when non-null: load and save failures
     * carry a filename, and expansion failures carry the playlist id, which is absent when there
     * was no playlist to expand.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as true here and in isSaving, so a caller checking either one sees an
     * expansion as busy.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is marked cancelled unless the status is SAVING, so a load is
        // stopped but a save in progress is not flagged.
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        // The builder is cancelled only while pending or running; a finished builder is left
        // alone.
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD needs a FILENAME extra. MAX_AGE_MILLISECS defaults to 24 hours (86,400,000 ms),
            // and a value of 0 or less turns the staleness check off.
            if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
                long refreshIntervalMillisecs = intent.getLongExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 /*hours*/ * 60 * 60 * 1000L);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, refreshIntervalMillisecs);
                    // Cancellation wins over any result. Even a playlist that loaded successfully
                    // is dropped and CANCELLED_LOADING is reported, because only the success
                    // branch below updates currentPlaylist.
                    if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(playlist == null) {
                        Intent brdcst = new Intent();
                        brdcst.setAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        brdcst.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries NOT_FOUND, STALE or ERROR_LOADING, so receivers can
                        // tell why nothing was loaded.
                        brdcst.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
                        brdcst.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(brdcst);
                    } else if(playlist != null) {
                        Intent brdcst = new Intent();
                        brdcst.setAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        brdcst.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before sendBroadcast so receivers get this playlist from
                        // getCurrentPlaylist. The status stays FRESH from loadPlaylist.
                        currentPlaylist = playlist;
                        brdcst.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(brdcst);
                    }
                }
            } else if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND extends currentPlaylist with tracks from four string-array resources.
                // With no current playlist it fails at once with ERROR_EXPANDING and an error
                // broadcast that has neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist != null) {
                    // Captured while the playlist is known to be non-null, so the error broadcasts
                    // below still carry the id after the variable becomes null.
                    String playlistId = playlist.getId();
                    // All four ids default to 0, which names no resource, so callers must pass
                    // each of them.
                    int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off, but a missing one does not; savePlaylist
                    // then reports ERROR_SAVING after the expansion succeeds.
                    boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Checked before any resource is read, so an earlier cancel skips the work;
                    // the return also skips the result checks below.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        Resources resources = getResources();
                        if(resources != null) {
                            // Stored in the field before building so that a CANCEL arriving
                            // mid-build can reach it through onStartCommand.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The result keeps the id, name, description, image, type and existing
                            // tracks, then adds tracks built from the four arrays.
                            playlist = playlistExpander.setDescription(playlist.getDescription()).setImage(playlist.getImage())
                                    .setType(playlist.getType()).setTracks(playlist.getTracks())
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancel during the build takes precedence over the built playlist, which is
                    // then not stored in currentPlaylist.
                    if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(playlist != null) {
                        // EXPANDED is stored and currentPlaylist is replaced before the broadcast.
                        // The optional save follows, so its SAVING, SAVED or ERROR_SAVING status
                        // overwrites EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent brdcst;
                        if(playlist != null) {
                            brdcst = new Intent();
                            brdcst.setAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            brdcst.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            brdcst.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(brdcst);
                        }
                        // Saves the expanded playlist, not the one held before expansion.
                        if(saveAfterExpand)
                            savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist ends as ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread because onHandleIntent runs requests one
            // at a time, so it would only see a CANCEL after the work that CANCEL should stop.
            if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag and task states are set before stopSelf, so the worker thread sees them
                // at its next check.
                cancelled = true;
                if(playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // The super call still queues every intent for onHandleIntent, CANCEL included, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
