/*
 * Handles playlist load, expand and save requests one at a time on a worker thread and announces
 * each result with a broadcast. The static current playlist is how requests share data: load and
 * expand set it, and expand and save consume it, so one of the first two must succeed beforehand.
 * Every transition updates a status field and a private preferences file, and the static helpers
 * let other components read that file. Cancellation bypasses the queue: onStartCommand runs on the
 * main thread, sets a flag, and stops the active storage or builder task.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio123555_PlaylistManager extends IntentService {
	
    /**
     * Storage task of the most recent load or save; it is volatile because onStartCommand and
     * onDestroy read it from the main thread while the worker replaces it.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    /**
     * broadcastError copies this field into its STATUS extra, so the failing status must be set
     * before it is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Raised by a CANCEL intent and tested by load and expand; no code here lowers it again.
     */
    private volatile boolean cancelled;
    
    /**
     * Kept in a static, so the playlist survives from one intent to the next: load and expand
     * write it, and expand and save read it.
     */
    private static Playlist currentPlaylist;
    
	public Radio123555_PlaylistManager() {
		super("Radio123555_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Returns the name that setStatus last stored, or UNKNOWN if none exists, so progress can be
	 * checked from any context without binding.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = ctx.getSharedPreferences("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager",
                Context.MODE_PRIVATE);
		if(pref != null && pref.contains("STATUS"))
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;		
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return (PlaylistStatus.EXPANDING == readStatus(ctx));
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	/**
	 * The filename and playlist id are attached only when they are present.
	 */
	private void broadcastError(String filename, String id) {
		Intent i = new Intent();
        i.setAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
        	i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
        if(id != null)
        	i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(i);
	}
	
	/**
	 * commit is synchronous, so a readStatus call right after this one already returns the new
	 * status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager",
				Context.MODE_PRIVATE);
		if(pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is never interrupted; other storage tasks that are still pending or
    	// running are marked CANCELLED.
    	if(status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
    		storage.state = TaskState.CANCELLED;    	
    	if(expander != null && (expander.isPending() || expander.isRunning()))
    		expander.cancel();
    	super.onDestroy();
    }
        
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.LOAD".equals(action))
				handleActionLoad(intent);
			else if("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.EXPAND".equals(action))
				handleActionExpand(intent);
			else if("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.SAVE".equals(action))
				handleActionSave(intent);
			else if("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.CANCEL".equals(action))
				handleActionCancel(intent);
		}
	}

	private void handleActionLoad(Intent intent) {
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
		// Defaults to one day; a value of zero or less disables the freshness check in
		// loadPlaylist.
		final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
		Playlist playlist = null;
		
		if(filename != null && !"".equals(filename)) {
			playlist = loadPlaylist(filename, maxAgeMillis);

			// Tested after the load, since a cancel can arrive from the main thread while it runs;
			// when set, the result is discarded and the current playlist keeps its old value.
			if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if(playlist != null) {
				if(playlist != null) {
					Intent i = new Intent();
					i.setAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before sending, so a receiver calling getCurrentPlaylist gets the new
					// playlist.
					setCurrentPlaylist(playlist);
					i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				}
			} else {
				// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				Intent i = new Intent();
				i.setAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
				i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Works on the current playlist; the four int extras must be string-array resource ids whose
	 * entries are appended as new tracks.
	 */
	private void handleActionExpand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist src = getCurrentPlaylist();
		Playlist tgt = null;
		
		if(src != null) {
			int filesId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descrId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int typesId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			final String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
			// "".equals(null) is false, so a null filename still sets shouldSave, and savePlaylist
			// later reports ERROR_SAVING.
			boolean shouldSave = 
					(!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
			final String id = src.getId();
			
			if(cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, src.getId());
				return;
			} else if(src != null) {
				Resources res = getResources();
				if(res != null) {
					expander = new PlaylistBuilder(src.getId(), src.getName());
					if(expander != null) {						
						String[] files = res.getStringArray(filesId);
						String[] titles = res.getStringArray(titlesId);
						String[] descriptions = res.getStringArray(descrId);
						String[] types = res.getStringArray(typesId);

						// The result keeps the source's id, name, tracks and type and
						// appends tracks built from the four arrays.
						tgt = expander.setDescription(src.getDescription()).setImage(src.getImage())
								.setTracks(src.getTracks()).setType(src.getType())
								.addTracks(files, titles, descriptions, types).build();
					}
				}
			}
			
			// A cancel raised while build ran outweighs a built playlist, which is not published.
			if(expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
			} else if(tgt != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				if(tgt != null) {
					Intent i = new Intent();
					i.setAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(tgt);
					i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", tgt.getId());
					sendBroadcast(i);
				}
			
				// The save follows the EXPANDED broadcast, so a listener sees EXPANDED before
				// SAVED or ERROR_SAVING.
				if(shouldSave) {
					savePlaylist(tgt, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
		}
	}
	
	private void handleActionSave(Intent intent) {
		setStatus(PlaylistStatus.SAVING);
		final String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
		Playlist playlist = getCurrentPlaylist();
		savePlaylist(playlist, filename);
	}
	
	private void handleActionCancel(Intent intent) {
		// Cancellation is handled in onStartCommand.
	}
	
	/**
	 * Returns early after PLAYLIST_SAVED; a missing playlist, a null or empty filename, or an
	 * IOException all lead to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if(storage == null)
				return;

			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
		        i.setAction("com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.broadcast.PLAYLIST_SAVED");
		        i.addCategory(Intent.CATEGORY_DEFAULT);
		        i.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
		        sendBroadcast(i);
				return;				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Non-null only for a fresh file; a cancelled storage task that did not fail keeps the status
	 * at LOADING, and handleActionLoad's cancel check then takes over.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if(storage == null)
			return null;
		
		try {
			// Captured before the load, so age is counted from the start of the request.
			final long timeNow = System.currentTimeMillis();
	        storage.load(this, filename);
	        if(!storage.isCancelled() && !storage.isFailed()) {
				final long diff = timeNow - storage.timestamp;
				// Stale only when the limit is positive and diff is negative or above the limit;
				// with a one-day limit of 86,400,000 ms, a file saved 30 hours ago gives a diff of
				// 108,000,000, so it is STALE.
				boolean isFresh = !(maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis));
				if(!isFresh) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if(storage.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent is delivered, ahead of the worker queue, so
        // a long load or build can be stopped mid-way.
        if(intent != null && "com.mivorio.dev283381.app341671.Radio123555.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        	cancelled = true;
        	if(storage != null)
        		storage.state = TaskState.CANCELLED;
        	if(expander != null)
        		expander.cancel();        
        	this.stopSelf();
        }
        
        // super enqueues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
