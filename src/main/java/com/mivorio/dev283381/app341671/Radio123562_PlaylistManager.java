/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. Each step records a PlaylistStatus both in the
 * volatile status field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is* helpers. A loaded or expanded playlist is kept in the static
 * currentPlaylist. A later expand or save request reads it, so a load (or setCurrentPlaylist) has
 * to come first. Cancel requests are caught in onStartCommand on the main thread, which sets flags
 * and states that the worker checks after each long step.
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

public class Radio123562_PlaylistManager extends IntentService {
	/**
	 * Broadcast actions, each sent with CATEGORY_DEFAULT. ERROR and NOT_LOADED also carry the
	 * status name under EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Name of the private preferences file that setStatus writes and readStatus reads. It holds
	 * one entry under PREFS_STATUS.
	 */
	private static final String PREFERENCES = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";

	private static final String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123562.PlaylistManager.action.CANCEL";

	/**
	 * Static, so it outlives a single service instance. A playlist loaded by one start of the
	 * service is still there for an expand or save after the service has stopped and started again
	 * in the same process.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand writes cancelled and touches storage and
	 * expander on the main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // shadow of this service's status
	private volatile boolean cancelled = false;
	private volatile PlaylistStorage storage = null;
	private volatile PlaylistBuilder expander = null;
	
	/**
	 * Returns UNKNOWN when no status was ever stored. Otherwise it maps the stored enum name back
	 * with valueOf, which throws IllegalArgumentException for a name that matches no constant. It
	 * reads the preferences rather than the field, so callers outside the service see the worker's
	 * latest status.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS)) {
				String name = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
				s = PlaylistStatus.valueOf(name);
			}
		}
		
		return s;
	}
	
	/**
	 * Each helper reads the stored status once, so two helper calls in a row may see different
	 * states.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING; 
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * Updates the in-memory copy used by broadcasts and persists the name with commit. Because
	 * commit writes synchronously, a readStatus call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;

		SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFS_STATUS, s.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Reports whatever status is current, so setStatus must run before this to describe the
	 * failure. The filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);		
	}
	
	/**
	 * Returns a playlist only when it loaded and is fresh, and null otherwise. Status becomes
	 * STALE, NOT_FOUND or ERROR_LOADING, and stays unchanged when storage reports cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();

				storage.load(this, filename);
				if (storage.isCancelled())
					;
				else if (storage.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				else {
					// Age in ms, measured from the time read before load. With the default maxAge
					// of 86,400,000 ms, a timestamp 90,000,000 ms old gives STALE and one
					// 3,600,000 ms old gives FRESH. A timestamp in the future (age < 0) also
					// counts as stale, and a maxAge of 0 or less turns the age check off.
					long age = now - storage.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	private void savePlaylist(Playlist p, String filename) {
		// With no playlist, or a null or empty filename, saving fails at once with ERROR_SAVING.
		// The error broadcast includes the filename only when it is non-null.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistStorage(p);
		if (storage == null) {
			// status already set!
		} else {
			try {
				// On success the method returns right after the SAVED broadcast. Only an
				// IOException falls through to the ERROR_SAVING report below.
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
		        Intent intent = new Intent();
		        intent.setAction(BROADCAST_PLAYLIST_SAVED);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        intent.putExtra(EXTRA_FILENAME, filename);
		        sendBroadcast(intent);
		        return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	public Radio123562_PlaylistManager() {
		super("Radio123562_PlaylistManager");
	}

	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread before the intent is queued, so a cancel acts at once instead of
    	// waiting behind the work in onHandleIntent. It marks the storage task CANCELLED, cancels
    	// the builder and stops the service. The cancel intent is still passed to super and
    	// queued, but onHandleIntent does nothing with it.
    	if (intent != null) {
    	    final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (storage != null)
            		storage.state = TaskState.CANCELLED;
            	if (expander != null)
            		expander.cancel();
            	stopSelf();
            }
    	}
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
    public void onDestroy() {
		// While status is SAVING the storage task is left alone. Otherwise a pending or running
		// storage task is marked CANCELLED. A pending or running builder is cancelled either way.
		if (status != PlaylistStatus.SAVING)
			if (storage != null && (storage.isPending() || storage.isRunning()))
				storage.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
	    final String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
	    	// LOADING is stored first, so isLoadingOrExpanding returns true while the file is
	    	// read.
	    	setStatus(PlaylistStatus.LOADING);
	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// The default maximum age is one day: 1*24*60*60*1000 = 86,400,000 ms, which fits in
        	// an int before it is widened to long.
        	final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 24 * 60 * 60 * 1000);
	    	if (filename == null || "".equals(filename)) {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
	    		return;
	    	}
	        final Playlist playlist = loadPlaylist(filename, maxage);
	        // This is checked after loading because a cancel can arrive while load runs. A builder
	        // cancelled earlier in this service instance also turns this load into
	        // CANCELLED_LOADING.
	        if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())){
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else {
		        // A null playlist here means loadPlaylist left STALE, NOT_FOUND or ERROR_LOADING,
		        // and that status is sent in EXTRA_STATUS. On success, currentPlaylist is set
		        // before LOADED is sent, so receivers can read it through getCurrentPlaylist.
		        if (playlist == null) {
		            Intent i = new Intent();
		            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		            i.addCategory(Intent.CATEGORY_DEFAULT);
		        	i.putExtra(EXTRA_STATUS, status.name());
			        i.putExtra(EXTRA_FILENAME, filename);
		        	sendBroadcast(i);
		        } else if (playlist != null) {
		            Intent i = new Intent();
		            i.setAction(BROADCAST_PLAYLIST_LOADED);
		            i.addCategory(Intent.CATEGORY_DEFAULT);
		            currentPlaylist = playlist;
			        i.putExtra(EXTRA_FILENAME, filename);
		        	sendBroadcast(i);
		        }
			}
        } else if (ACTION_EXPAND.equals(action)) {
	    	setStatus(PlaylistStatus.EXPANDING);
	        Playlist newPlaylist = null;
	        // Expanding works on the shared current playlist. Without one, the request ends as
	        // ERROR_EXPANDING with an error broadcast that has no filename or id.
	        Playlist playlist = currentPlaylist;
	        if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
	        }
	        String playlistId = playlist.getId();
	    	// The four ids name string-array resources read with getStringArray. A missing extra
	    	// defaults to 0, which names no resource.
	    	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// Saving after expanding needs the boolean extra and a filename that is not empty. A
	    	// null filename still passes this test, and savePlaylist then rejects it with
	    	// ERROR_SAVING.
	    	final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.getId());
				return;
	        } else {
		    	Resources res = getResources();
		    	if (res != null) {
			        // The builder starts from the current playlist's id, name, description, image,
			        // tracks and type. It is then given the four resource arrays through
			        // addTracks, and build yields the expanded playlist.
			        expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
			        if (expander != null) {
			        	String[] files = res.getStringArray(filesResId);
			        	String[] titles = res.getStringArray(titlesResId);
			        	String[] descriptions = res.getStringArray(descriptionsResId);
			        	String[] types = res.getStringArray(trackTypesResId);
		        	
			        	newPlaylist = expander
			        		.setDescription(playlist.getDescription())
			        		.setImage(playlist.getImage())
			        		.setTracks(playlist.getTracks())
			        		.setType(playlist.getType())
			        		.addTracks(files, titles, descriptions, types)
			        		.build();
			        }
		    	}
	        }
	        
	        // A cancelled builder overrides its result. A playlist built before the cancel is
	        // dropped, and currentPlaylist keeps the unexpanded one.
	        if (expander != null && expander.isCancelled()){
	        	// expander indicates that the expander was cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else {
		        if (newPlaylist == null) {
		        	// expander indicates that expansion failed
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
		        } else {
		        	// expander indicates that expansion succeeded
					setStatus(PlaylistStatus.EXPANDED);
					
			    	// EXPANDED is broadcast and currentPlaylist replaced before any save.
			    	// Listeners therefore get EXPANDED first, then SAVED or ERROR from
			    	// savePlaylist.
			    	if (newPlaylist != null) {
			            Intent i = new Intent();
			            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			            i.addCategory(Intent.CATEGORY_DEFAULT);
			            currentPlaylist = newPlaylist;
				        i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
			        	sendBroadcast(i);
			    	}

			    	if (saveAfterExpanding) {
			    		savePlaylist(newPlaylist, filename);
			    	}
		        }
			}
        } else if (ACTION_SAVE.equals(action)) {
        	// Saves whatever currentPlaylist holds at this moment. If nothing has been loaded or
        	// set, savePlaylist reports ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	Playlist playlist = currentPlaylist;
	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
        	// cancelling is handled in onStartCommand
        }
	}
}
