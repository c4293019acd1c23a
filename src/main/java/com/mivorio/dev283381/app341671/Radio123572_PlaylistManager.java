/*
 * Runs playlist loading, track expansion and saving as queued background requests and reports each
 * outcome by broadcast. onHandleIntent handles LOAD, EXPAND and SAVE one at a time on the
 * IntentService worker thread. LOAD fills the static currentPlaylist from a file. EXPAND rebuilds
 * that playlist with tracks from four string-array resources and can then save it. SAVE writes
 * currentPlaylist to a file. Every step goes through setStatus, which keeps the status in a field
 * and in private preferences so readStatus and the isLoading, isSaving and isExpanding helpers can
 * see it. CANCEL is acted on in onStartCommand on the main thread, which is why the task fields
 * are volatile.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio123572_PlaylistManager extends IntentService {

	private static final String PLAYLIST_MANAGER_PREFS_ID = "com.mivorio.dev283381.app341671.Radio123572.PlaylistManager";
	private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.action.";
	/**
	 * Extra keys use a prefix without the per-class segment that the actions, broadcasts and
	 * preferences name carry.
	 */
	public static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.mivorio.dev283381.app341671.PlaylistManager.extra.";

	public static final String PLAYLIST_MANAGER_BROADCAST_PREFIX = "com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.";

	public static final String PLAYLIST_MANAGER_ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
	public static final String PLAYLIST_MANAGER_ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";
	public static final String PLAYLIST_MANAGER_ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
	public static final String PLAYLIST_MANAGER_ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";

	public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String PLAYLIST_MANAGER_BROADCAST_ERROR = PLAYLIST_MANAGER_BROADCAST_PREFIX + "ERROR";

	public static final String PLAYLIST_MANAGER_EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME";
	public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * String-array resource ids that EXPAND reads and hands to addTracks together; each defaults
	 * to 0 when absent from the intent.
	 */
	private static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILES_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Only read when the FILENAME extra is not an empty string.
	 */
	private static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Carries the status name on NOT_LOADED and ERROR broadcasts.
	 */
	private static final String PLAYLIST_MANAGER_EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS";

	/**
	 * Preference key under which setStatus stores the status name and readStatus reads it back.
	 */
	public static final String PLAYLIST_MANAGER_PREF_STATUS = "STATUS";

	/**
	 * Static, so it outlives a single service run; LOAD and a successful EXPAND replace it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the worker thread but also touched from onStartCommand and onDestroy on the main
	 * thread, hence volatile.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	/**
	 * Raised by CANCEL in onStartCommand; checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last value passed to setStatus, used in broadcasts and by onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio123572_PlaylistManager() {
		super("Radio123572_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is stale, missing, failed or cancelled, leaving the reason in
	 * status; a cancelled load that did not fail changes no status, so onHandleIntent reports it
	 * instead.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		store = new PlaylistStorage();
		if (store == null) {
			return loadedPlaylist;
		}
		try {
			// Age is measured from the time before load starts. Example: with maxAgeMillisecs
			// 86,400,000 and a stored timestamp 90,000,000 ms before startTime, the age exceeds
			// the limit, status becomes STALE and no playlist is returned. A timestamp later than
			// startTime gives a negative age, also STALE. A maxAgeMillisecs of 0 or less skips the
			// check.
			long startTime = System.currentTimeMillis();
			store.load(this, filename);
			if (!store.isCancelled() && !store.isFailed()) {
				long fileAgeMillisecs = startTime - store.timestamp;
				if (maxAgeMillisecs > 0L
						&& (fileAgeMillisecs < 0L || fileAgeMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (store.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; the stored text has to be a
	 * PlaylistStatus constant name, because valueOf throws IllegalArgumentException for any other
	 * string.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_ID, MODE_PRIVATE);
		if (prefs == null) {
			return result;
		}
		if (prefs.contains(PLAYLIST_MANAGER_PREF_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(
					PLAYLIST_MANAGER_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The SAVING status set here is what onDestroy checks, so a write in progress is not cancelled
	 * when the service stops; the outcome is either a SAVED broadcast with the filename or
	 * ERROR_SAVING with an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		store = new PlaylistStorage(playlist);
		if (store == null) {
			return;
		}
		try {
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is updated first so a following broadcast carries the new name; commit blocks
	 * until the preferences are written, which here runs on the worker thread.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_ID, MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (prefsEditor == null) {
			return;
		}
		prefsEditor.putString(PLAYLIST_MANAGER_PREF_STATUS, status.name());
		prefsEditor.commit();
	}

	/**
	 * The status extra tells receivers which step failed, such as CANCELLED_LOADING or
	 * ERROR_SAVING; filename and playlist id are added only when non-null, so receivers must allow
	 * them to be absent.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while EXPANDING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while EXPANDING, since an expansion may end with a save.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless the status is SAVING; a pending or
		// running expander is always cancelled.
		if (status != PlaylistStatus.SAVING
				&& store != null
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();

		// LOAD defaults the maximum age to one day; a missing or empty filename fails at once with
		// ERROR_LOADING.
		if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
			long maxAgeMillisecs = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation through the flag, the store or the expander overrides whatever
			// loadPlaylist returned and is reported as CANCELLED_LOADING.
			if (cancelled
					|| (store != null && store.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null result is broadcast with the status loadPlaylist left, for example STALE or
			// NOT_FOUND.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
			} else {
				if (playlist != null) {
					Intent loadedBroadcastIntent = new Intent();
					loadedBroadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
					loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Published before the broadcast so receivers calling getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					loadedBroadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
					sendBroadcast(loadedBroadcastIntent);
				}
			}
		} else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
			// EXPAND needs a playlist already in currentPlaylist, from a LOAD or
			// setCurrentPlaylist; without one it ends in ERROR_EXPANDING and an ERROR broadcast
			// with neither filename nor id.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;

			Playlist pl = currentPlaylist;
			if (pl == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistID = pl.getId();
			int filesResID = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
			int titlesResID = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
			int descriptionsResID = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResID = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
			String destinationFileToSave = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
			// A save follows the expansion only when the filename extra is non-empty and
			// SAVE_AFTER_EXPANDING is true.
			boolean saveAfterExpanding = false;
			if (!"".equals(destinationFileToSave)) {
				saveAfterExpanding = intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);
			}

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, pl.getId());
				return;
			} else if (pl != null) {
				Resources r = getResources();
				if (r != null) {
					// The new playlist keeps the current one's id, name, description, image, owner
					// and type, and takes its tracks from the four string arrays.
					expander = new PlaylistBuilder(pl.getId(), pl.getName());
					if (expander != null) {
						String[] files = r.getStringArray(filesResID);
						String[] titles = r.getStringArray(titlesResID);
						String[] descriptions = r.getStringArray(descriptionsResID);
						String[] trackTypes = r.getStringArray(trackTypesResID);
						playlist = expander
								.setDescription(pl.getDescription())
								.setImage(pl.getImage())
								.setOwner(pl.owner)
								.setType(pl.getType())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// The expander can be cancelled from onStartCommand or onDestroy while build runs;
			// that outcome wins over any built playlist.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
			}

			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				if (playlist != null) {
					Intent expandedBroadcastIntent = new Intent();
					expandedBroadcastIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
					expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before broadcasting so receivers see the expanded playlist; a
					// requested save then sends its own SAVED or ERROR broadcast.
					currentPlaylist = playlist;
					expandedBroadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.getId());
					sendBroadcast(expandedBroadcastIntent);
				}
				if (saveAfterExpanding) {
					savePlaylist(playlist, destinationFileToSave);
				}
			}
		} else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again after its checks; no current playlist or no filename
			// ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			String destinationFile = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
			savePlaylist(currentPlaylist, destinationFile);
		} else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL can reach a store or expander the
	 * worker is already running. It raises the flag, marks both tasks cancelled and stops the
	 * service, then still passes the intent to the superclass.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && PLAYLIST_MANAGER_ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
