/*
 * Runs playlist loading, saving and expanding as queued IntentService work, one intent at a time,
 * and announces each result by broadcast. LOAD and EXPAND put their result into a static current
 * playlist, which SAVE and EXPAND then read, so those two need a successful LOAD or EXPAND first.
 * setStatus records every state in a field and in private SharedPreferences, which readStatus and
 * the is-helpers read from any Context. A CANCEL intent is handled in onStartCommand, where it
 * marks the running storage or builder cancelled and stops the service.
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
 * A completely background service responsible for handling playlist loading, expanding and saving.
 */
public class Radio123559_PlaylistManager extends IntentService
{
    /**
     * The playlist shared between the service and its clients.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the persisted status. The STATUS extras of the ERROR and PLAYLIST_NOT_LOADED
     * broadcasts are copied from it, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Held in fields so that cancellation from onStartCommand or onDestroy, off the worker thread,
     * can reach the current load, save or expansion. volatile makes the new objects visible to
     * those threads.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    /**
     * Set to true by CANCEL and never reset in this class. While this instance lives, a LOAD with
     * a filename reports CANCELLED_LOADING and an EXPAND with a current playlist returns before
     * building.
     */
    private volatile boolean cancelled;

    public Radio123559_PlaylistManager()
    {
        super("Radio123559_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only if the load was neither cancelled nor failed and the
     * file is no older than maxAgeMilliSecs. Otherwise it returns null and the status holds the
     * reason. The new storage is published in the field so a CANCEL can mark it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        Playlist result = null;
        storage = new PlaylistStorage();
        if (storage != null)
        {
            try
            {
                // The time is taken before the load so that the duration of the load is not
                // counted in the age.
                long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled load sets no status here. The caller's LOADING remains and null is
                // returned. A failed load sets ERROR_LOADING.
                if (!storage.isCancelled() && !storage.isFailed())
                {
                    long age = (currentTime - storage.timestamp);
                    // A non-positive limit disables the age test. For example, with a limit of
                    // 86,400,000 ms, a timestamp 100,000,000 ms old gives STALE, and a timestamp
                    // later than currentTime gives a negative age and is STALE too.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.isFailed())
                {
                    // A load that is both cancelled and failed also lands here as ERROR_LOADING,
                    // but onHandleIntent tests cancellation first and still reports
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e)
            {
                // NOT_FOUND needs this catch to precede the IOException catch, which would
                // otherwise swallow it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException p)
            {
                p.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Retrieves the last known status of the playlist manager.
     * 
     * @param associatedContext The context that owns this service
     * @return the last known status, UNKNOWN if never obtained
     */
    static PlaylistStatus readStatus(ContextWrapper associatedContext)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This name has to equal the one used in setStatus. valueOf accepts only an exact constant
        // name, which is what setStatus stores through name().
        SharedPreferences sp = associatedContext.getSharedPreferences(
                "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * @param playlist the playlist that is to become the current playlist
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED with the filename and returns. A null playlist, a
     * null or empty filename, or an IOException reach the shared tail, which sets ERROR_SAVING and
     * sends an ERROR broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.save(this, filename);
                // The status is committed before the broadcast, so receivers that query readStatus
                // see SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(
                        "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field and the preferences in one step. commit is synchronous, so the value is on
     * disk before any broadcast that follows.
     */
    private void setStatus(final PlaylistStatus s)
    {
        status = s;
        SharedPreferences sp = getSharedPreferences(
                "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null)
        {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null)
            {
                spe.putString("STATUS", s.name());
                spe.commit();
            }
        }
    }

    /**
     * Shared ERROR broadcast for every failed or cancelled action. The STATUS extra comes from the
     * field, so the caller must set the specific status first. Extras whose argument is null are
     * omitted; loads and saves pass a filename and expansions pass a playlist ID.
     */
    private void broadcastError(final String filename, final String playlistID)
    {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.ERROR");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            notLoadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null)
        {
            notLoadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(notLoadedIntent);
    }

    /**
     * Can be called by service clients to check if the service is still expanding, without having to bind to it.
     * @param associatedContext The context that owns this service
     * @return true if the service is currently expanding, false otherwise
     */
    static boolean isExpanding(final ContextWrapper associatedContext)
    {
        return readStatus(associatedContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * Can be called by service clients to check if the service is still loading, without having to bind to it.
     * @param associatedContext The context that owns this service
     * @return true if the service is currently loading or expanding, false otherwise
     */
    static boolean isLoading(final ContextWrapper associatedContext)
    {
        PlaylistStatus status = readStatus(associatedContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Can be called by service clients to check if the service is still saving, without having to bind to it.
     * 
     * Expanding counts as saving too, since an expanded playlist may be saved afterwards.
     *   
     * @param associatedContext The context that owns this service
     * @return true if the service is currently saving or expanding, false otherwise
     */
    static boolean isSaving(final ContextWrapper associatedContext)
    {
        PlaylistStatus status = readStatus(associatedContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * On stop, storage still pending or running is marked CANCELLED only if the status is not
     * SAVING, so an ongoing save is left to complete. A pending or running builder is always
     * cancelled.
     */
    @Override
    public void onDestroy()
    {
        /**
         * Make sure a promised saving completes.
         */
        if (status != PlaylistStatus.SAVING)
        {
            if (storage != null && (storage.isPending() || storage.isRunning()))
            {
                storage.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executes on the IntentService worker thread, one intent at a time. A null intent or an
     * unrecognised action is ignored. Every branch sets its in-progress status before working so
     * the static helpers can see it.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                // The default age limit, 1000*60*60*24, equals 86,400,000 ms and fits an int
                // before it is widened to long.
                final String filename = intent.getStringExtra(
                        "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
                /**
                 * Default to one day
                 */
                long maxAgeMilliSecs = intent.getLongExtra(
                        "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        1000 * 60 * 60 * 24);
                // A null or empty filename ends as ERROR_LOADING without touching storage. The
                // ERROR broadcast includes the filename only when it is not null.
                if (filename != null && !"".equals(filename))
                {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is tested before the result, so a playlist that loaded just
                    // before a CANCEL is discarded rather than made current. A builder cancelled
                    // earlier in this instance also makes the load report CANCELLED_LOADING.
                    if (cancelled || 
                            (storage != null && storage.isCancelled()) || 
                            (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null)
                    {
                        if (loadedPlaylist != null)
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(
                                    "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Setting the current playlist before the broadcast means receivers
                            // that call getCurrentPlaylist find the loaded one. loadPlaylist has
                            // already set FRESH.
                            setCurrentPlaylist(loadedPlaylist);
                            loadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        // This path is reached when the load was neither cancelled nor successful.
                        // STATUS then holds STALE, NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(
                                "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS",
                                status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVING is recorded before savePlaylist validates its inputs, so a missing
                // playlist or filename moves from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = getCurrentPlaylist();
                final String playlistID;
                boolean save = false;
                if (playlistToExpand != null)
                {
                    playlistID = playlistToExpand.getId();
                    Playlist expandedPlaylist = null;
                    // All four extras must carry string-array resource IDs. Their default 0 is not
                    // a valid resource ID.
                    int filesResID = intent.getIntExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so the flag alone makes
                    // save true. The later savePlaylist call then rejects the null and ends in
                    // ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(
                            "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    {
                        save = true;
                    }
                    // If a CANCEL came in already, the expansion ends here before a builder
                    // exists, and the return bypasses the outcome checks.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }
                    else if (playlistToExpand != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The builder copies the current playlist's tracks, name, description
                            // and image, then addTracks takes the four resource arrays. Keeping it
                            // in the field lets a CANCEL or onDestroy cancel it during build.
                            expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                expandedPlaylist = expander.setTracks(playlistToExpand.getTracks())
                                            .setName(playlistToExpand.getName())
                                            .setDescription(playlistToExpand.getDescription())
                                            .setImage(playlistToExpand.getImage())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                            }
                        }
                    }
                    // A cancelled builder wins over a returned playlist, so cancellation during
                    // build is reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    "com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist is made current before PLAYLIST_EXPANDED is
                            // sent. The optional save follows, so any PLAYLIST_SAVED or ERROR from
                            // it arrives after this broadcast.
                            setCurrentPlaylist(expandedPlaylist);
                            expandedIntent.putExtra(
                                    "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if (save)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else
                {
                    // Without a current playlist the expansion fails at once, and the ERROR
                    // broadcast has no filename or playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as intents arrive, before super adds them to the worker queue, so a
     * CANCEL acts on work that is still running. The queued CANCEL intent later reaches
     * onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev283381.app341671.Radio123559.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (storage != null)
                {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
