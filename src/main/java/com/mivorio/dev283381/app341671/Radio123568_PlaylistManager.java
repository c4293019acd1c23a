/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. LOAD reads a
 * file through PlaylistStorage and keeps it only if its timestamp is within a maximum age. EXPAND
 * copies the current playlist into a PlaylistBuilder and appends tracks from four string-array
 * resources. SAVE writes the current playlist through PlaylistStorage. A successful load or expand
 * replaces the static currentPlaylist, which EXPAND and SAVE read, so a playlist must be loaded or
 * passed to setCurrentPlaylist first; statuses go both to a field and to private SharedPreferences
 * for polling, and outcomes are announced by broadcasts.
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
 * Background service that loads, expands and saves the current playlist and
 * reports the outcome through broadcasts and a persisted status.
 */
public class Radio123568_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.action.CANCEL";
	public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager.broadcast.ERROR";

	private static final String NOTIFICATION_MANAGER_PREFERENCES = "com.mivorio.dev283381.app341671.Radio123568.PlaylistManager";
	private static final String NOTIFICATION_MANAGER_KEY_STATUS = "STATUS";

	/**
	 * Shared by every instance of this service and by callers of the static accessors; it is
	 * replaced only after a successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null; // NB: static in order to persist across activity lifecycle events
	/**
	 * Written on the worker thread when a load or save starts and read on the main thread by
	 * onStartCommand and onDestroy to cancel it, hence volatile; it still points at the last
	 * storage task after that task ends.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Holds the builder of the most recent expand so a cancel on the main thread can reach it;
	 * LOAD also checks it, so an earlier cancelled expand on the same instance makes a later load
	 * report as cancelled.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Set only by a cancel request and never cleared here, so once set every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Last value passed to setStatus; broadcastError and the not-loaded broadcast read it, and
	 * onDestroy reads it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio123568_PlaylistManager() {
		super("Radio123568_PlaylistManager");
	}

	/**
	 * Returns null when the load is cancelled, fails, finds no file, hits an I/O error or finds
	 * the file stale. Cancel leaves the status unchanged; the other cases set
	 * NOT_FOUND, ERROR_LOADING or STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// Taken before the load starts, so the age below is measured from when the request
				// began, not from when reading finished.
				long now = System.currentTimeMillis();

				playlistStore.load(Radio123568_PlaylistManager.this, filename);
				if (playlistStore.isCancelled()) {
					// load operation cancelled, nothing to return
				} else if (playlistStore.isFailed()) {
					// load operation failed, nothing to return
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// A maxAgeMillis of zero or less disables the check. With the one-day default
					// of 86,400,000 ms, a file stamped 90,000,000 ms before now exceeds the limit
					// and gives STALE; a timestamp in the future gives a negative age and is STALE
					// too.
					long age = now - playlistStore.timestamp;
					if ((maxAgeMillis <= 0) || (age >= 0 && age <= maxAgeMillis)) {
						playlist = playlistStore.getPlaylist(Radio123568_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH); // NB: this indicates that the returned playlist is still good to use
					} else {
						setStatus(PlaylistStatus.STALE);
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

	/**
	 * Reads the status last persisted by any instance, so callers need only a context, not a
	 * running service; with no stored key it returns UNKNOWN.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context.getSharedPreferences(NOTIFICATION_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(NOTIFICATION_MANAGER_KEY_STATUS)) {
				// Enum.valueOf throws IllegalArgumentException if the stored text is not the name
				// of a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(preferences.getString(NOTIFICATION_MANAGER_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Only a non-null playlist and a non-empty filename are written; any other input, or an
	 * IOException from the write, ends in ERROR_SAVING plus an error broadcast, while success ends
	 * in SAVED plus a broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing playlistStore makes a cancel arriving now target this save, though
			// onDestroy leaves it alone while the status is SAVING.
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(Radio123568_PlaylistManager.this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);

					Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(savedIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set before persisting so a broadcast sent right after this call reports the new
	 * value; commit writes synchronously rather than in the background as apply would.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences preferences = getSharedPreferences(NOTIFICATION_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(NOTIFICATION_MANAGER_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers set the failure status first; the filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (loadStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, and isSaving counts it as saving too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// if we're still loading or expanding then cancel - unless we're saving
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			// Storage is cancelled by writing its state directly, whereas the builder below is
			// cancelled through its cancel method whatever the status.
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// request may contain one of the following actions:
		//
		// 1. LOAD (load from a specified file)
		// 2. EXPAND (expand the loaded playlist, optionally save to a file if EXTRA_SAVE_AFTER_EXPANDING = true)
		// 3. SAVE (output the current playlist to a file)
		if (intent != null) {
			final String action = intent.getAction();
			// Status then becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING inside loadPlaylist, or
			// CANCELLED_LOADING below.
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Callers may pass zero or a negative value to accept a file of any age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); // default: 1 day
				if (filename != null && !"".equals(filename)) {
					// load the playlist from the file specified
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// exit if cancelled either while loading or expanding
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// broadcast the loaded playlist
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast goes out, so a
							// receiver can fetch it through getCurrentPlaylist; the broadcast
							// itself carries only the filename.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is what loadPlaylist recorded, telling receivers whether the
						// file was missing, stale or unreadable.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					// the filename is bad
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Snapshot of the shared playlist; without one the request fails with
				// ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
				Playlist expandingPlaylist = currentPlaylist;
				if (expandingPlaylist != null) {
					String id = expandingPlaylist.getId();
					// Each missing resource-id extra defaults to 0; the four ids name the string
					// arrays handed to addTracks in this order.
					int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// exit if cancelled
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandingPlaylist.getId());
						return;
					} else if (expandingPlaylist != null) {
						// expand playlist
						Resources res = getResources();
						if (res != null) {
							// The builder is stored in the field before any work so that
							// onStartCommand or onDestroy can cancel it; it starts from the
							// current playlist's id and name.
							expander = new PlaylistBuilder(expandingPlaylist.getId(), expandingPlaylist.getName());
							if (expander != null) {
								String filesArray[] = res.getStringArray(filesArrayResId);
								String titlesArray[] = res.getStringArray(titlesArrayResId);
								String descriptionsArray[] = res.getStringArray(descriptionsArrayResId);
								String trackTypesArray[] = res.getStringArray(trackTypesArrayResId);
								// The result keeps the current description, type, image and
								// existing tracks, then appends tracks from the four arrays; a
								// null result leads to ERROR_EXPANDING.
								Playlist p = expander
										.setDescription(expandingPlaylist.getDescription())
										.setType(expandingPlaylist.getType())
										.setImage(expandingPlaylist.getImage())
										.setTracks(expandingPlaylist.getTracks())
										.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
								if (p != null) {
									playlist = p;
								}
							}
						}
					}
					// A cancel during building wins over a result, so a cancelled build is never
					// published even if build returned a playlist.
					if (expander != null && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// broadcast the expanded playlist
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// save the expanded playlist if requested
						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast, so status moves on to SAVED or
							// ERROR_SAVING and a second broadcast follows.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// savePlaylist sets SAVING again for valid input and saves whatever
				// currentPlaylist holds at this moment.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// handle a request to cancel the current operation
		if (intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {
			// Runs on the main thread as soon as the cancel intent arrives, instead of waiting
			// behind the worker's queue, so it can flag an operation already in progress.
			cancelRequested = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued; when its turn comes onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
