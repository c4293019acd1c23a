package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Loads, expands and saves playlists on a worker thread.
 * Work is requested by sending {@link Intent Intents} to this IntentService;
 * results are reported through broadcasts, and the current status is kept in SharedPreferences.
 */
public class Radio123556_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no Radio123556 part, unlike the action names and the preferences file.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences file is named after this class, so each manager class keeps its own status.
     */
    private static final String PLAYLIST_BUILDER_SHARED_PREFIS_NAME = "com.mivorio.dev283381.app341671.Radio123556.PlaylistManager";
    private static final String PLAYLIST_BUILDER_SHARED_PREFIS_NAME_STATUS = "STATUS";

    /** Default maximum age of a playlist file that is still loaded: 1 day. */
    private static final long MAX_FILE_AGE_MILLISECS = TimeUnit.DAYS.toMillis(1);

    /** The current playlist, shared by all instances of this service */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistBuilder playlistBuilder;
    private volatile boolean cancelRequested = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Enables client to retrieve the current playlist
     * @return {@link #currentPlaylist}
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Enables client to assign the current {@link Playlist}
     * @param pl The current Playlist will be assigned to this Playlist
     */
    static void setCurrentPlaylist(final Playlist pl) { currentPlaylist = pl; }


    /**
     * Determine the status of {@link Radio123556_PlaylistManager}.
     * @param ctx The Context of the Activity or {@link IntentService} that
     *            wishes to examine this class's status.
     * @return The {@link PlaylistStatus} of this class.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        // Stays UNKNOWN until updateStatus has written a value; the stored value keeps the last
        // status after the service stops.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Access the SharedPreferences associated with this class
        SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_BUILDER_SHARED_PREFIS_NAME, Context.MODE_PRIVATE);
        // The stored string always comes from status.name() in updateStatus, so valueOf maps it
        // back to a constant.
        if ((prefs != null) && prefs.contains(PLAYLIST_BUILDER_SHARED_PREFIS_NAME_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_BUILDER_SHARED_PREFIS_NAME_STATUS, PlaylistStatus.UNKNOWN.name() ));

        return status;
    }

    /**
     * Determine if a playlist is currently being expanded at the time of invocation.
     * @param ctx The Context of the Activity or {@link IntentService} that
     *            wishes to get information about currently-running tasks.
     * @return True if the stored status is {@link PlaylistStatus#EXPANDING}, or false otherwise.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determine whether a playlist is currently being loaded (loading a file)
     * or expanding (expanding a Collection of files into a playlist) at the time of invocation.
     * @param ctx The Context of the Activity or {@link IntentService} that
     *            wishes to get information about currently-running tasks.
     * @return True if the stored status is {@link PlaylistStatus#LOADING}
     *              or {@link PlaylistStatus#EXPANDING}, or false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determine whether a playlist is currently being expanded (expanding a Collection of files
     * into a playlist) or saved at the time of invocation.
     * @param ctx The Context of the Activity or {@link IntentService} that
     *            wishes to get information about currently-running tasks.
     * @return True if the stored status is {@link PlaylistStatus#SAVING}
     *              or {@link PlaylistStatus#EXPANDING}, or false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Creates an {@link android.app.IntentService}. Invoked by the OS when the service is first created.
     */
    public Radio123556_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Radio123556_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the file job is left to finish; otherwise a load or save still in
        // progress is flagged CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
            // A playlistFile has been created, meaning that an attempt to load or save a file might still be running.
            // Stop that background job (unless we are saving).
            if (playlistFile.isRunning())
                playlistFile.state = TaskState.CANCELLED;
        }

        // Only a pending or running builder is cancelled; a finished one keeps its state.
        if ((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            // A playlistBuilder has been created, meaning that an attempt to build a playlist might still be running.
            // Stop the background job of expanding a collection into a Playlist.
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles cancel requests at once, before any queued work reaches {@link #onHandleIntent}.
     */
    @Override
    public int onStartCommand(Intent i, int x, int y) {
        // Runs on the main thread, so a cancel acts at once instead of waiting behind intents
        // queued for onHandleIntent.
        if ( (i != null) && ACTION_CANCEL.equals(i.getAction())) {
            // Only the initializer sets this false, so it holds for all remaining work of this
            // instance.
            cancelRequested = true;

            // Stop the background job of either expanding a collection into a Playlist or
            // reading/writing the playlist file.
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (playlistBuilder != null)
                playlistBuilder.cancel();

            // Terminate the service.
            stopSelf();
        }

        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(i, x, y);
    }

    /**
     * Handler attached to this IntentService. Processes all incoming requests one-at-a time in a worker thread.
     * @param intent Tells this IntentService what to do (load, expand, save or cancel).
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on one worker thread, one intent at a time, so load, expand and
        // save never overlap.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                final String filename;
                final long maxFileAgeMillisecs; // maximum age in milliseconds of play list file that will still be loaded

                updateStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the 1-day default applies; a value of 0 or less accepts any
                // age.
                maxFileAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_FILE_AGE_MILLISECS );

                // A null or empty filename ends in ERROR_LOADING without touching the current
                // playlist.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist workingObj = loadPlaylist(filename, maxFileAgeMillisecs);

                    // A cancel, by flag or by job state, discards even a loaded playlist; the
                    // current playlist stays as it was.
                    if (!cancelRequested
                            && ((playlistFile == null) || !playlistFile.isCancelled())
                            && ((playlistBuilder == null) || !playlistBuilder.isCancelled())) {
                        if (workingObj != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before sending, so PLAYLIST_LOADED receivers read the new
                            // playlist from getCurrentPlaylist.
                            setCurrentPlaylist(workingObj);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        } // if loaded a playlist
                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                            // receivers can tell why nothing loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        } // else could not load a playlist
                    }
                    else {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } // if ACTION_LOAD

            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // Copied once into a local, so the expansion works on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    final String collectionID;
                    final int filesResID;
                    final int titlesResID;
                    final int descriptionsResID;
                    final int trackTypesResID;
                    final String filename;
                    final boolean saveParameterToUse;
                    Playlist workingObj = null;

                    // Kept in a local so the error broadcasts below still carry the id when the
                    // build fails.
                    collectionID = playlistToExpand.getId();
                    // Each id falls back to 0 when its extra is absent; getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve, such as 0.
                    filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0 );
                    titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0 );
                    descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename still requests saving; savePlaylist then reports the error.
                    saveParameterToUse = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }
                    else if (playlistToExpand != null) {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Stored in the field before building, so a cancel from onStartCommand
                            // can reach the running builder.
                            playlistBuilder = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName() );

                            if (playlistBuilder != null) {
                                // Build the expanded playlist from the current one and the given string-array resources
                                String[] filesResIDobj = resources.getStringArray(filesResID);
                                String[] titlesResIDobj = resources.getStringArray(titlesResID);
                                String[] descriptionsResIDobj = resources.getStringArray(descriptionsResID);
                                String[] trackTypesResIDobj = resources.getStringArray(trackTypesResID);
                                workingObj = playlistBuilder
                                        .setDescription(playlistToExpand.getDescription())
                                        .setType(playlistToExpand.getType())
                                        .setTracks(playlistToExpand.getTracks())
                                        .setImage(playlistToExpand.getImage())
                                        .addTracks(filesResIDobj, titlesResIDobj, descriptionsResIDobj, trackTypesResIDobj)
                                        .build();
                            } // if playlistBuilder created
                        } // if have valid resources
                    }

                    // Checked before the result, so a builder cancelled mid-build reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collectionID);
                    }
                    else if (workingObj != null)
                    {
                        updateStatus(PlaylistStatus.EXPANDED);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before sending, so PLAYLIST_EXPANDED receivers see the expanded
                        // playlist.
                        setCurrentPlaylist(workingObj);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, workingObj.getId());
                        sendBroadcast(broadcastIntent);

                        // Runs after the EXPANDED broadcast and reports through its own SAVED or
                        // ERROR broadcast.
                        if (saveParameterToUse) {
                            savePlaylist(workingObj, filename);
                        }
                    } // if expanded the playlist
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, collectionID);
                    }
                } // if currentPlaylist != null

                else
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } // if ACTION_EXPAND

            else if (ACTION_SAVE.equals(action))
            {
                // Set even though savePlaylist may reject its input at once; a null current
                // playlist or empty filename ends in ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } // if ACTION_SAVE

            else if (ACTION_CANCEL.equals(action))
            {
                // Processed in onStartCommand.
            }     // if ACTION_CANCEL

        }
    }

    // Loads the playlist file; files older than maxFileAgeMillisecs are rejected (a value <= 0 allows any age).
    private Playlist loadPlaylist(final String filename, final long maxFileAgeMillisecs)
    {
        Playlist workingObj = null;

        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            // FileNotFoundException must stay caught ahead of IOException, its superclass, so a
            // missing file reports NOT_FOUND, not ERROR_LOADING.
            try {
                // Now is read before loading, so time spent reading the file does not add to its
                // age.
                long fileCreationMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load returns null and leaves status at LOADING; a failed load sets ERROR_LOADING.
                if ( ! (playlistFile.isCancelled() || playlistFile.isFailed()) )
                {
                    // Check if the file is too old.
                    // maxFileAgeMillisecs <= 0 means allow file of any age
                    long ageMilliseconds = fileCreationMillisecs - playlistFile.timestamp;
                    // A future timestamp gives a negative age and also counts as stale. With the
                    // 1-day limit of 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE and
                    // one stamped 3,600,000 ms ago is FRESH.
                    if ((maxFileAgeMillisecs > 0) && ((ageMilliseconds < 0) || (ageMilliseconds > maxFileAgeMillisecs)))
                        updateStatus(PlaylistStatus.STALE);
                    else {
                        workingObj = playlistFile.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.isFailed())
                    updateStatus(PlaylistStatus.ERROR_LOADING);
            } // try
            catch (FileNotFoundException e){
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException io_ex){
                io_ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return workingObj;
    }


    /**
     * Needs a non-null playlist and a non-empty filename; otherwise, or on IOException, status
     * becomes ERROR_SAVING.
     */
    private void savePlaylist(Playlist workingObj, final String filename) {
        if ( (workingObj != null) && (filename != null) && (!"".equals(filename)) ) {

            updateStatus(PlaylistStatus.SAVING);

            // The field now holds the save job, which onDestroy leaves running while status is
            // SAVING.
            playlistFile = new PlaylistStorage(workingObj);
            if ( playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException io_ex) {
                io_ex.printStackTrace();
            }
        } // if data content received

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        // Save the status to SharedPreferences so any Activity can retrieve it.
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_BUILDER_SHARED_PREFIS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString(PLAYLIST_BUILDER_SHARED_PREFIS_NAME_STATUS, status.name());
                // commit writes synchronously, so getStatus from another component sees the new
                // value once this returns.
                e.commit();
            }
        }
    }

    /**
     * Reports the status field, so callers set status first; filename and playlist id are added
     * only when non-null.
     */
    private void broadcastError(final String filename, final String playlistID) {
        final String ACTION = ACTION_ERROR;
        final String ACTION_EXTRA_STATUS = EXTRA_STATUS;
        final String ACTION_EXTRA_FILENAME = EXTRA_FILENAME;
        final String ACTION_EXTRA_PLAYLIST_ID = EXTRA_PLAYLIST_ID;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(ACTION_EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(ACTION_EXTRA_FILENAME, filename);
        if (playlistID != null)
            broadcastIntent.putExtra(ACTION_EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(broadcastIntent);
    }

}
