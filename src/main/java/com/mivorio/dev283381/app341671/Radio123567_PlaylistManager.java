/*
 * Handles load, expand and save requests for playlists one after another on an IntentService
 * worker thread, answering each with a broadcast under this class's own Radio123567 action strings
 * while using the same extra keys as Radio123566_PlaylistManager. Each stage writes a
 * PlaylistStatus to the status field and to a private preferences file, which the static helpers
 * read so callers can check progress without a reference to the service. A loaded or expanded
 * playlist is held in a static field that later expand and save requests use, so they depend on a
 * prior successful load or a setCurrentPlaylist call. A cancel is acted on in onStartCommand,
 * outside the worker queue, by flagging the task that is running.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//=====================================================================================
// Classe PlaylistManager
//=====================================================================================
public class Radio123567_PlaylistManager extends IntentService
{
	/**
	 * Request actions; an intent carrying none of them is passed over by onHandleIntent.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.action.CANCEL";

	/**
	 * Result actions; the ERROR and NOT_LOADED broadcasts also carry the status name under
	 * EXTRA_STATUS so receivers can tell causes apart.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager.broadcast.ERROR";

	/**
	 * Keys for extras on both requests and results; they do not include the Radio123567 part found
	 * in the actions.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Private preferences file holding the last status under PREF_STATUS; readStatus and setStatus
	 * must agree on both names.
	 */
	private static final String PREFS_SHOW_DIALOGS = "com.mivorio.dev283381.app341671.Radio123567.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	
	//-------------------------------------------------------------------------------------
	// Propriétés
	//-------------------------------------------------------------------------------------
	
	private static Playlist currentPlaylist;
	/**
	 * Written by the worker and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised by a cancel on the main thread and never reset here, so later loads and expands in
	 * this instance report as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Current load or save task, kept so onStartCommand or onDestroy can mark it CANCELLED.
	 */
	private volatile PlaylistStorage store;

	/**
	 * Current expand builder, kept for the same cancellation.
	 */
	private volatile PlaylistBuilder expander;

	
	//-------------------------------------------------------------------------------------
	// Méthodes statiques
	//-------------------------------------------------------------------------------------
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Falls back to UNKNOWN when no status has been stored; a stored name has to equal a
	 * PlaylistStatus constant for valueOf to map it.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SHOW_DIALOGS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			String sStatus = prefs.getString(PREF_STATUS, status.name());
			status = PlaylistStatus.valueOf(sStatus);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * These checks use the persisted status, not the instance field, so they answer from any
	 * component that has a context.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus s = readStatus(ctx);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus s = readStatus(ctx);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	//-------------------------------------------------------------------------------------
	// Constructeur
	//-------------------------------------------------------------------------------------
	
	public Radio123567_PlaylistManager()
	{
		super("Radio123567_PlaylistManager");
	}

	
	//-------------------------------------------------------------------------------------
	// Méthodes surchargées
	//-------------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Called on the main thread; a save in progress is allowed to complete, a load is marked
	 * cancelled, and a pending or running expand is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		// Une sauvegarde en cours n'est pas interrompue
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isPending() || store.isRunning())) store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Called on the worker thread for one queued intent at a time, in order, so a save queued
	 * behind a load works on what that load produced.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A value of 0 or less makes loadPlaylist accept a file of any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // default 24h

				if (filename != null && !"".equals(filename))
				{
					Playlist pl = loadPlaylist(filename, maxAge);
					// Checked before the null test because a cancelled load also yields null and
					// would otherwise be reported as PLAYLIST_NOT_LOADED.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (pl == null)
					{
						// Broadcast d'un échec de chargement de la playlist
						final Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is left by loadPlaylist. It is STALE, NOT_FOUND or
						// ERROR_LOADING.
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcastIntent);
					}
					else
					{
						if (pl != null)
						{
							final Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so that receivers of PLAYLIST_LOADED find the new
							// playlist through getCurrentPlaylist.
							currentPlaylist = pl;
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bcastIntent);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// With no current playlist the expand ends at once as ERROR_EXPANDING,
				// broadcasting neither filename nor id.
				Playlist pl = currentPlaylist;
				if (pl != null)
				{
					final String playlistId = pl.getId();

					// Each id names a string-array resource and is 0 when the extra is missing;
					// all four are read with no check.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after the expand needs the flag and a non-empty filename; a null
					// filename still passes here and savePlaylist reports it as ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expanded = null;
					// A cancel received before this point stops the expand before a builder
					// exists.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					}
					else
					{
						if (pl != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								// The builder is published in the field before building so that a
								// cancel during build can reach it.
								expander = new PlaylistBuilder(pl.getId(), pl.getName());
								if (expander != null)
								{
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The copy keeps the current playlist's description, type,
									// image and tracks, and adds the tracks taken from the four
									// arrays.
									expanded = expander.setDescription(pl.getDescription()).setType(pl.getType()).setImage(pl.getImage()).setTracks(pl.getTracks()).addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// Cancellation of the builder wins over a non-null result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expanded != null)
						{
							final Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist becomes the expanded one before
							// PLAYLIST_EXPANDED is sent.
							currentPlaylist = expanded;
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(bcastIntent);
						}
						// The save comes after the EXPANDED broadcast, so receivers see
						// PLAYLIST_EXPANDED followed by PLAYLIST_SAVED or an error.
						if (saveAfterExpanding) savePlaylist(expanded, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// The current playlist is saved as it stands; a null playlist or no filename
				// yields ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// traité dans onStartCommand()
			}
		}
	}

	/**
	 * Called on the main thread for every start, ahead of queueing, so a cancel is seen while an
	 * earlier intent is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				// These flags are read by the worker once the step it is in returns.
				cancelled = true;
			
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				
				// Stopping triggers onDestroy, which cancels whatever task is still pending or
				// running.
				stopSelf();
			}
		}
		
		// The superclass still queues the cancel intent, which onHandleIntent leaves unhandled.
		return super.onStartCommand(intent, flags, startId);
	}

	
	//-------------------------------------------------------------------------------------
	// Méthodes privées
	//-------------------------------------------------------------------------------------
	
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		// Fresh storage object for this load, reachable through the field for cancellation.
		store = new PlaylistStorage();
		
		if (store != null)
		{
			try
			{
				// Si l'âge de la playlist en cache n'est pas trop ancien, l'utiliser
				final long currentTime = System.currentTimeMillis();
				// Because currentTime was read first, the reading time is not counted in the
				// file's age.
				store.load(this, filename);
				// On cancel the status stays LOADING and null is returned; onHandleIntent then
				// records CANCELLED_LOADING.
				if (store.isCancelled())
				{
					// cancelled: the caller reports CANCELLED_LOADING
				}
				else if (store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Example: with the default 86,400,000 ms, a file written 30 min earlier has
					// fileAge 1,800,000 and is FRESH, one written 25 h earlier has 90,000,000 and
					// is STALE, and a future timestamp is STALE unless maxAge is 0 or less.
					final long fileAge = currentTime - store.timestamp;

					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge))
					{
						// Only a fresh file is converted; a STALE one returns null and leads to
						// PLAYLIST_NOT_LOADED.
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else setStatus(PlaylistStatus.STALE); // fichier trop ancien
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch has to precede the IOException one, since FileNotFoundException is a
				// subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// Repeated here for the expand-then-save path, which arrives with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			// The field now refers to the save task, which onDestroy leaves alone while the status
			// is SAVING.
			store = new PlaylistStorage(playlist);
			if (store != null)
			{
				try
				{
					store.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
// The final status is written before sending, so a receiver reading it gets SAVED.
Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit is synchronous, so the preferences value matches the field before any broadcast the
	 * caller sends next.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS_SHOW_DIALOGS, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString(PREF_STATUS, status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Sends the status the caller set just before, so each call must follow its setStatus; null
	 * filename or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast d'une erreur
		final Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) bcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(bcastIntent);
	}
}
