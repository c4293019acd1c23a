/*
 * Runs playlist jobs, one intent at a time, on the IntentService worker thread. LOAD reads a file
 * into the shared static playlist. EXPAND appends tracks from string-array resources to that
 * playlist and can then save it, and SAVE writes the playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in a private preferences file, so the static
 * getStatus helpers let any component poll progress. Results go out as broadcasts whose action
 * names the outcome, with the status, file name or playlist id as extras. A CANCEL intent is
 * handled in onStartCommand on the main thread, where it flags the running storage or builder job
 * so the worker reports a cancelled status.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread.
 */
public class Radio123570_PlaylistManager extends IntentService {
	/**
	 * Last status passed to setStatus; volatile because onDestroy reads it on the main thread
	 * while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Storage job of the latest load or save, replaced by each one; onStartCommand and onDestroy
	 * mark it CANCELLED from the main thread.
	 */
	private volatile PlaylistStorage store;
	/**
	 * Builder of the latest expand job, kept in a field so a CANCEL can reach it while it is
	 * building.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never cleared in this instance, so later LOAD jobs and EXPAND
	 * jobs with a current playlist handled by the same instance report a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * Playlist shared across the process: LOAD and EXPAND replace it before broadcasting, and
	 * EXPAND and SAVE take it as their input.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets a caller supply the playlist that a following EXPAND or SAVE intent works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the status last committed by setStatus from the preferences file, so it needs no
	 * running service instance. With no stored value it returns UNKNOWN; a stored name that
	 * matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String status_name = PlaylistStatus.UNKNOWN.name();
			if (prefs.contains("STATUS")) {
				status_name = prefs.getString("STATUS", status_name);
				status = PlaylistStatus.valueOf(status_name);
			}
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
	    // Returns whether playlist manager is busy loading or expanding
        PlaylistStatus status = Radio123570_PlaylistManager.getStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

	static boolean isSavingOrExpanding(ContextWrapper cw) {
	    // Returns whether playlist manager is busy saving or expanding
        PlaylistStatus status = Radio123570_PlaylistManager.getStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

	static boolean isExpanding(ContextWrapper cw) {
	    // Returns whether playlist manager is busy expanding now
        return (Radio123570_PlaylistManager.getStatus(cw) == PlaylistStatus.EXPANDING);
    }

	/**
	 * The name is given to the IntentService worker thread.
	 */
	public Radio123570_PlaylistManager() {
		super("Radio123570_PlaylistManager");
	}

    @Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
	public void onDestroy() {
		// Cancel any pending or running job, unless saving
		if ((this.status != PlaylistStatus.SAVING) && (this.store != null)) {
			// Skipping the store while the status is SAVING lets a write in progress finish; only
			// a pending or running job is switched to CANCELLED, so a finished job keeps its
			// state.
			if (this.store.isPending() || this.store.isRunning()) {
				this.store.state = TaskState.CANCELLED;
			}
		}
		if ((this.expander != null)) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

    /**
     * Called on the worker thread for each queued intent in turn, so load, expand and save jobs
     * never overlap; the CANCEL branch is empty because onStartCommand has already acted on it.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Radio123570_PlaylistManager.ACTION_LOAD.equals(action)) {
				// Load playlist file
				Playlist playlist = null;

				// LOADING is committed first, so isLoadingOrExpanding reports true for the whole
				// read.
				this.setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(Radio123570_PlaylistManager.EXTRA_FILENAME);
				// The age limit defaults to one day; zero or a negative value turns the age check
				// off in loadPlaylist.
				long max_age_millis = intent.getLongExtra(Radio123570_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						Radio123570_PlaylistManager.MILLISECS_PER_DAY);
				// A missing or empty name fails at once with ERROR_LOADING, before any storage job
				// is created.
				if ((filename == null) || ("".equals(filename))) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					// loadPlaylist leaves the status as FRESH, STALE, NOT_FOUND or ERROR_LOADING.
					// A null result is reported below as PLAYLIST_NOT_LOADED with that status. If
					// the file opens but is marked failed, the status is ERROR_LOADING.
					playlist = this.loadPlaylist(filename, max_age_millis);

					// Cancelled during loading?
					if (this.cancelled || ((this.store != null) && this.store.isCancelled())
							|| ((this.expander != null) && this.expander.isCancelled())) {
						// The cancel test runs before the result is used, so a playlist read just
						// as CANCEL arrived is dropped and currentPlaylist is left unchanged.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent new_intent = new Intent();
							new_intent.setAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_LOADED");
							new_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast so a receiver
							// calling getCurrentPlaylist sees the new one; the status stays FRESH,
							// as loadPlaylist set it.
							Radio123570_PlaylistManager.currentPlaylist = playlist;
							new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_FILENAME, filename);
							this.sendBroadcast(new_intent);
						}
					} else {
						Intent new_intent = new Intent();
						new_intent.setAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						new_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing loaded, for example STALE for a
						// file older than the limit or NOT_FOUND for a missing one.
						new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_STATUS, this.status.name());
						new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_FILENAME, filename);
						this.sendBroadcast(new_intent);
					}
				}
			} else if (Radio123570_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// Expand playlist file
				this.setStatus(PlaylistStatus.EXPANDING);

				// Input is whatever the last LOAD, EXPAND or setCurrentPlaylist left; without it
				// the job ends with ERROR_EXPANDING and no id in the error broadcast.
				final Playlist playlist_in = Radio123570_PlaylistManager.currentPlaylist;

				if (playlist_in != null) {
					String my_id = playlist_in.getId();
					int files_res_id = intent.getIntExtra(Radio123570_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(Radio123570_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(Radio123570_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(Radio123570_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(Radio123570_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist later reports ERROR_SAVING after the EXPANDED broadcast.
					boolean flag_save = (!"".equals(filename)) &&
							intent.getBooleanExtra(Radio123570_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					// Read track resources
					Playlist playlist = null;

					Resources resources =  null;

					// A CANCEL that arrived before this job started ends it here, with no build
					// and no change to currentPlaylist.
					if (this.cancelled) {
						// Cancelled - do nothing!
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist_in.getId());
						return;
					} else if ((playlist_in != null) && ((resources = this.getResources()) != null)) {
						// The builder goes into the field before building so a CANCEL arriving
						// during addTracks or build can cancel it.
						this.expander = new PlaylistBuilder(playlist_in.getId(), playlist_in.getName());
						if (this.expander != null) {
							// The four arrays are read with the ids from the intent and passed
							// together to addTracks, after the builder takes the input's id, name,
							// type, tracks, description and image.
							final String[] files = resources.getStringArray(files_res_id);
							final String[] titles = resources.getStringArray(titles_res_id);
							final String[] descriptions = resources.getStringArray(descriptions_res_id);
							final String[] types = resources.getStringArray(track_types_res_id);

							// Build playlist
							playlist = this.expander.setType(playlist_in.getType())
									.setTracks(playlist_in.getTracks())
									.setDescription(playlist_in.getDescription())
									.setImage(playlist_in.getImage())
									.addTracks(files, titles, descriptions, types)
									.build();
						}
					}

					// Cancelled during expanding?
					if ((this.expander != null) && this.expander.isCancelled()) {
						// A cancelled build discards any result and keeps the previous playlist as
						// current.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, my_id);
					} else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent new_intent = new Intent();
							new_intent.setAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							new_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist through getCurrentPlaylist.
							Radio123570_PlaylistManager.currentPlaylist = playlist;
							new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							this.sendBroadcast(new_intent);
						}

						// Save expanded playlist
						if (flag_save) {
							// Runs after EXPANDED is broadcast, so the status then moves to SAVING
							// and on to SAVED or ERROR_SAVING, with a second broadcast.
							this.savePlaylist(playlist, filename);
						}
					} else {
						// Reached when build returned null or getResources returned null.
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, my_id);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (Radio123570_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Save to playlist file
				this.setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(Radio123570_PlaylistManager.EXTRA_FILENAME);
				// Saves the shared playlist; a null playlist or a missing name ends in
				// ERROR_SAVING.
				this.savePlaylist(Radio123570_PlaylistManager.currentPlaylist, filename);
			} else if (Radio123570_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Cancel the current loading or expansion job - do nothing here!
			}
		}
	}

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
     * takes effect while a job is still running on the worker. The intent is still passed to
     * super, so it is also queued and later reaches the empty CANCEL branch.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check for any action that might cancel the current job
		if (intent != null) {
			if (Radio123570_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
				this.cancelled = true;
				if (this.store != null) {
					this.store.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Asks for the whole service to stop, not only the current job.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Updates the field and commits to the preferences file synchronously, so a getStatus call
	 * made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the ERROR action with the current status name, so setStatus must run first; filename
	 * and id are attached only when non-null, so receivers must allow either to be missing.
	 */
	private void broadcastError(String filename, String id) {
		Intent new_intent = new Intent();
		new_intent.setAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.ERROR");
		new_intent.addCategory(Intent.CATEGORY_DEFAULT);
		new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_STATUS, this.status.name());
		if (filename != null) {
			new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (id != null) {
			new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_PLAYLIST_ID, id);
		}
		this.sendBroadcast(new_intent);
	}

	private Playlist loadPlaylist(String filename, long max_age_millis) {
		// Read a playlist from file
		Playlist playlist = null;

		this.store = new PlaylistStorage();
		if (this.store != null) {
			// FileNotFoundException is caught before IOException, its superclass, so a missing
			// file is reported as NOT_FOUND rather than ERROR_LOADING.
			try {
				// Taken before the read, so the time spent reading does not count toward the age.
				long now = System.currentTimeMillis();
				this.store.load(this, filename);
				// When the job was cancelled no status is set here; LOADING remains until the
				// caller sets CANCELLED_LOADING.
				if (!this.store.isCancelled()) {
					if (!this.store.isFailed()) {
						long age_millis = now - this.store.timestamp;
						// With the one-day default, a timestamp two hours old gives 7200000 ms,
						// within 86400000, so the playlist is read and the status is FRESH; a
						// 25-hour-old file gives STALE and a null result. A timestamp later than
						// now gives a negative age, which counts as STALE unless the check is off.
						if ((max_age_millis <= 0) || ((age_millis >= 0) && (age_millis <= max_age_millis))) {
							playlist = this.store.getPlaylist(this);
							this.setStatus(PlaylistStatus.FRESH);
						} else {
							this.setStatus(PlaylistStatus.STALE);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException x) {
				// Not found
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException x) {
				// Other error
				x.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Write a new playlist to file
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			// Input errors are broadcast directly; a successful write sends PLAYLIST_SAVED with
			// the file name.
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// The new storage job replaces any earlier load job in the field; onDestroy leaves it
			// alone while the status is SAVING.
			this.store = new PlaylistStorage(playlist);
			if (this.store != null) {
				try {
					this.store.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);

					Intent new_intent = new Intent();
					new_intent.setAction("com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.broadcast.PLAYLIST_SAVED");
					new_intent.addCategory(Intent.CATEGORY_DEFAULT);
					new_intent.putExtra(Radio123570_PlaylistManager.EXTRA_FILENAME, filename);
					this.sendBroadcast(new_intent);
				} catch (IOException x) {
					x.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Action strings carry this class's prefix, so its requests and its broadcasts are told apart
	 * from the other manager service's by action.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123570.PlaylistManager.action.CANCEL";

	/**
	 * The extra keys are the same strings in both manager services; only the action strings
	 * differ.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";

	/**
	 * Default age limit for LOAD: 24 × 60 × 60 × 1000 = 86400000 ms.
	 */
	private static final long MILLISECS_PER_DAY = 86400000;
}
