package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE actions one after another on a worker thread. The status is persisted
 * in its own private preferences file so other components can query it through the static helpers.
 */
public class Radio123561_PlaylistManager extends IntentService {
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is shared with
	 * callers of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the main thread by onStartCommand and read by the worker thread. Once set it
	 * stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Creates the service; the class name is used to name the worker thread.
	 */
	public Radio123561_PlaylistManager() {
		super(Radio123561_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Returns the stored status of this playlist manager.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String firmStatusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// A stored name that matches no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException. A missing key gives UNKNOWN.
			result = PlaylistStatus.valueOf(firmStatusName);
		}
		
		return result;
	}

	/**
	 * Returns the playlist that is cached in memory.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the playlist that is cached in memory.
	 * 
	 * @param playlist The playlist to store.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio123561_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Checks if expanding is in progress.
	 * 
	 * @param context The context requesting to know.
	 * @return True if the expander is running, false otherwise.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks if loading or expanding is in progress.
	 * 
	 * @param context The context requesting to know.
	 * @return True if either of the loading or expanding operations are
	 * running, false otherwise.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if saving or expanding is in progress.
	 * 
	 * @param context The context requesting to know.
	 * @return True if either of the saving or expanding operations are
	 * running, false otherwise.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancellation is handled here on the main thread because IntentService runs queued
			// intents one at a time, so a CANCEL reaching onHandleIntent would only run after the
			// current action had finished.
			if ("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() takes no start id here, so the service stops even while other intents
				// are still queued.
				this.stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * When the service is destroyed, a save in progress is left running, while loads and
	 * expansions are cancelled.
	 */
	@Override
	public void onDestroy() {
		// cancel unfinished tasks
		if (status != PlaylistStatus.SAVING) {
			// if not saving, cancel a pending or running storage task
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.LOAD".equals(action)) {
				handleActionLoad(intent);
			} else if ("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.EXPAND".equals(action)) {
				handleActionExpand(intent);
			} else if ("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.SAVE".equals(action)) {
				handleActionSave(intent);
			} else if ("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do, cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Sets the status of the playlist manager.
	 * 
	 * @param newStatus The new value of the status.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		// The field is set before the status is persisted, so broadcastError, which reads it,
		// reports the new value.
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit() writes synchronously, so readStatus sees the new status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Loads a saved playlist.
	 *
	 * @param filename The file to load the playlist from.
	 * @param maxAgeMillis The maximum age of the saved playlist, or 0 for no limit.
	 * @return The loaded playlist, or null if it could not be loaded or is stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The time is taken before loading, so time spent reading the file is not counted
				// in the age.
				final long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled load leaves the status at LOADING and a failed one sets ERROR_LOADING;
				// both return null.
				if (storage.isCancelled()) {
					// nothing to do. We're not loading anything.
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long ageMillis = now - storage.timestamp;
					// A maxAgeMillis of 0 or less disables the check. A future timestamp gives a
					// negative age and is also stale. With the default of 86400000 (24 hours), a
					// playlist saved 25 hours ago has an age of 90000000 and is stale.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						// if it's too old, the playlist is stale and null is returned.
						setStatus(PlaylistStatus.STALE);
					} else {
						// if it's newer than max age, return the playlist
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// the file doesn't exist, return null.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// handle other possibilities of IO errors
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Handles a loading action.
	 *
	 * @param intent The intent invoked to handle this action.
	 */
	private void handleActionLoad(final Intent intent) {
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
		// 86400000 ms is 24 hours. Extra keys are shared with the Radio123560 manager, while
		// action names and the preferences file belong to this class only.
		final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		} else {
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation wins over a successfully loaded playlist. An expander left from an
			// earlier EXPAND on this instance also counts.
			if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				// send "playlist loaded" message
				if (playlist != null) {
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_LOADED");
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The cache is updated before the broadcast so receivers can read it through
					// getCurrentPlaylist.
					currentPlaylist = playlist;
					statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(statusIntent);
				}
			} else {
				// send "playlist not loaded" message
				Intent statusIntent = new Intent();
				statusIntent.setAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
				statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
				statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(statusIntent);
			}
		}
	}
	
	/**
	 * Handles an expanding action.
	 * 
	 * @param intent The intent that triggered the action.
	 */
	private void handleActionExpand(final Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist playlist;
		// Snapshot of the shared cache, so the whole expansion works on one playlist even if the
		// cache is replaced meanwhile.
		final Playlist sourcePlaylist = currentPlaylist;
		if (sourcePlaylist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
		} else {
			final String playlistId = sourcePlaylist.getId();
			// A missing extra yields 0, which is not a valid resource id, and getStringArray then
			// throws Resources.NotFoundException.
			final int filesResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 0);
			final int titlesResId = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int descRes = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int typesString = intent.getIntExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			// A null filename passes the empty check below, so a save is still attempted and
			// savePlaylist reports ERROR_SAVING.
			final String filename = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
			// don't save the playlist if the filename is empty.
			final boolean saveResult = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.getId());
				return;
			} else {
				if (sourcePlaylist == null) {
					playlist = null;
				} else {
					final Resources resources = getResources();
					if (resources == null) {
						playlist = null;
					} else {
						// Kept in a field so onStartCommand and onDestroy can cancel it while the
						// tracks are built.
						expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
						if (expander == null) {
							playlist = null;
						} else {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descRes);
							final String[] types = resources.getStringArray(typesString);
							// The source playlist's tracks come first, followed by the tracks from
							// the resource arrays.
							playlist = expander
									.setDescription(sourcePlaylist.getDescription())
									.setType(sourcePlaylist.getType())
									.setImage(sourcePlaylist.getImage())
									.setTracks(sourcePlaylist.getTracks())
									.addTracks(files, titles, descriptions, types)
									.build();
						}
					}
				}
			}
			
			// A cancel during the build wins over a non-null result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// send "playlist expanded" message
				if (playlist != null) {
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					sendBroadcast(statusIntent);
				}
				
				// if the save flag is true, save the expanded playlist.
				if (saveResult) {
					// Runs after the EXPANDED broadcast, so the status then moves on to SAVING and
					// SAVED or ERROR_SAVING.
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}		
	}
	
	private void handleActionSave(final Intent intent) {
		setStatus(PlaylistStatus.SAVING);
		// Saves whatever playlist is cached. A null cache or a missing filename ends in
		// ERROR_SAVING.
		savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME"));
	}
	
	
	/**
	 * Broadcasts an error.
	 * 
	 * @param filename The filename that caused the error, if any.
	 * @param playlistId The id of the playlist that caused the error, if any.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.ERROR");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before, so setStatus must be called first.
		statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(statusIntent);
	}

	/**
	 * Saves a playlist to a file.
	 *
	 * @param playlist The playlist to save.
	 * @param filename The file to save the playlist to.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so a CANCEL can mark it. onDestroy leaves it alone while the
			// status is SAVING.
			storage = new PlaylistStorage(playlist);
			if (storage == null) {
				// nothing to do.
			} else {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// send "playlist saved" message
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.mivorio.dev283381.app341671.Radio123561.PlaylistManager.broadcast.PLAYLIST_SAVED");
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					statusIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(statusIntent);
				} catch (IOException e) {
					// handle other possibilities of IO errors
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
}
