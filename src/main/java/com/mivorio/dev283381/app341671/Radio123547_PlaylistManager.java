/*
 * Processes queued playlist requests on a background thread: LOAD reads a playlist file, EXPAND
 * rebuilds the loaded playlist with tracks taken from string-array resources and can save it, and
 * SAVE writes the current playlist to a file. Results go out as broadcasts under this class's own
 * action prefix, and each step also stores a status string in this class's own private preferences
 * file. The static current playlist links the actions, since EXPAND and SAVE act on whatever LOAD
 * or an earlier EXPAND left there. A CANCEL request is seen in onStartCommand on the main thread
 * and raises flags that the worker checks between steps.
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

public class Radio123547_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance of this class and readable through getCurrentPlaylist when the
	 * service is not running; it changes only on a successful LOAD or EXPAND, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the value last persisted by setStatus; volatile since the worker thread writes it
	 * and onDestroy reads it on the main thread. Error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load or save so that a cancel from the main thread can set its state to
	 * CANCELLED.
	 */
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Only a CANCEL intent sets this, and nothing resets it, so LOAD or EXPAND intents still
	 * queued on this instance end as cancelled.
	 */
	private volatile boolean cancelled;

	public Radio123547_PlaylistManager() {
		// The name given to IntentService labels its worker thread.
		super("Radio123547_PlaylistManager");
	}

	static boolean isLoading(ContextWrapper context) {
		// Works from the persisted status, not the field, so any component with a context can ask;
		// EXPANDING counts both as loading here and as saving in isSaving.
		PlaylistStatus currentStatus = getStatus(context);
		return currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager",
				Context.MODE_PRIVATE);
		// An absent STATUS key leaves UNKNOWN; otherwise the string is mapped back by enum
		// constant name, so it has to be a name setStatus stored.
		if ((sharedPrefs != null) && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Loads the playlist from a file.
	 * 
	 * @param filename
	 *            the filepath and/or name of the playlist file to open.
	 * @param maxAgeMillis
	 *            the maximum age of the file; zero or less accepts any age.
	 * @return the playlist or <code>null</code> if the file was not found, is too old or there
	 *         was a problem reading the file.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// Age is measured from the moment before loading; with a limit of 86,400,000 ms, a
				// file stamped 100,000,000 ms earlier is STALE and the method returns null.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load leaves the status for the caller; a failed one sets ERROR_LOADING. Both return null.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long fileAge = currentTime - playlistStore.timestamp;
					// A timestamp ahead of currentTime gives a negative fileAge, treated as stale
					// unless maxAgeMillis is zero or less.
					if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// The narrower FileNotFoundException comes before IOException so a missing file is
				// reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Rejected input, meaning a null playlist or a null or empty filename, falls straight
		// through to ERROR_SAVING and an error broadcast.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(
						"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(broadcastIntent);
				// The early return keeps a successful save away from the error handling below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for rejected input and for an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		// commit is synchronous, so a getStatus call right after this sees the new value; status
		// must be set before broadcastError, which sends this field.
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Builds an ERROR broadcast with the current status name and adds filename and playlist id
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread ahead of the queue, so a CANCEL reaches a job already
		// running in onHandleIntent; the intent is still queued afterwards and ignored there.
		if ((intent != null)
				&& "com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.CANCEL"
						.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled; any other pending or running storage task,
		// and the builder, are stopped.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
				long oneDay = 86400000L; // milliseconds in one day
				// The default limit is one day; zero or less lets loadPlaylist accept any file
				// age.
				long maxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", oneDay);

				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any of the three cancellation signals turns the result into
					// CANCELLED_LOADING, overriding the status loadPlaylist set.
					if (!cancelled
							&& ((playlistStore == null) || !playlistStore
									.isCancelled())
							&& ((playlistExpander == null) || !playlistExpander.isCancelled())) {

						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
										"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing currentPlaylist before sending lets receivers read the
								// new playlist at once.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(
										"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// With no cancellation, a null playlist sends the status loadPlaylist
							// left, such as NOT_FOUND, STALE or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(
											"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS",
									status.name());
							broadcastIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails the request before any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a current playlist the branch below ends in ERROR_EXPANDING and the
				// error broadcast carries no playlist id.
				Playlist sourcePlaylist = currentPlaylist;
				Playlist resultingPlaylist = null;
				Resources resources = null;
				String currentPlaylistId = null;
				if (sourcePlaylist != null) {
					currentPlaylistId = sourcePlaylist.getId();
					int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String expandedFilename = intent
							.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename with the flag set still
					// triggers savePlaylist, which answers with ERROR_SAVING.
					boolean saveAfterExpand = (!"".equals(expandedFilename) && intent
							.getBooleanExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));
					// A CANCEL seen here ends the request before a builder is created or resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if ((sourcePlaylist != null)
							&& ((resources = getResources()) != null)) {
						playlistExpander = new PlaylistBuilder(
								sourcePlaylist.getId(), sourcePlaylist.getName());
						if (playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The id, name, description, type, image and existing tracks are
							// copied from the source before addTracks receives the four resource
							// arrays.
							resultingPlaylist = playlistExpander.setDescription(sourcePlaylist.getDescription())
									.setType(sourcePlaylist.getType())
									.setImage(sourcePlaylist.getImage())
									.setTracks(sourcePlaylist.getTracks())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
					// Checking cancellation before the result means a builder cancelled mid-build
					// reports CANCELLED_EXPANDING even when build returned a playlist.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (resultingPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (resultingPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so a
							// later SAVE writes it.
							currentPlaylist = resultingPlaylist;
							broadcastIntent.putExtra(
									"com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID",
									resultingPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving starts only after PLAYLIST_EXPANDED is sent, taking the status
						// through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(resultingPlaylist, expandedFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.SAVE".equals(action)) {
				// Setting SAVING first means rejected input also shows SAVING before ERROR_SAVING;
				// accepted input gets SAVING again inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);

			} else if ("com.mivorio.dev283381.app341671.Radio123547.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}
}
