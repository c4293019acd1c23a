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
 * <p>
 * An {@link IntentService} subclass for handling asynchronous playlist task requests in
 * a service on a separate handler thread.
 * </p>
 * <p>
 * A PLAYLIST MANAGER is a component that performs asynchronous tasks associated with playlist management.
 * </p>
 * The jobs performed by a playlist manager are:
 * <ol>
 * <li>Load a playlist file from local storage
 * <li>Save a playlist to local storage
 * <li>Build a complete playlist from loaded track information
 * <li>Keep the last loaded (or built) playlist in memory
 * </ol>
 * Results are reported by broadcast.
 */
public class Radio123565_PlaylistManager extends IntentService
{
	/**
	 * Intent action used to load a playlist file.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.LOAD";
	/**
	 * Intent action used to cancel the running operation.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.CANCEL";
	/**
	 * Intent action used to expand the loaded playlist with track information.<br />
	 * Handled by {@link PlaylistBuilder}.
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.EXPAND";
	/**
	 * Intent action used to save the loaded playlist.
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.action.SAVE";

	/**
	 * Broadcast action used to report an error.
	 */
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.ERROR";
	/**
	 * Broadcast action used to report that a playlist file has been saved.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast action used to report that a playlist file has been loaded.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast action used to report that a playlist has been expanded.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast action used to report that a playlist file has not been loaded.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Extra keys carry no manager name, unlike the actions and the preferences file name, so every
	 * manager class uses the same extra names.
	 */
	private static final String EXTRA_PACKAGE = "com.mivorio.dev283381.app341671";

	/**
	 * Intent extra parameter name used to identify the name of the playlist file.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";
	/**
	 * Intent extra parameter used to identify the maximum age the loaded playlist file can be
	 * before it is considered stale.
	 */
	private static final String EXTRA_MAX_AGE = EXTRA_PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource ids of the string arrays read by ACTION_EXPAND. All four must be supplied: a
	 * missing one reads as 0, and Resources.getStringArray(0) throws Resources.NotFoundException.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * An empty EXTRA_FILENAME turns this off.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Intent extra parameter used to indicate the status of a playlist manager operation.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Each manager has its own preferences file, so each manager's status is stored separately.
	 */
	private static final String STATUS_PREFS_NAME = "com.mivorio.dev283381.app341671.Radio123565.PlaylistManager";
	private static final String STATUS_PREF_STATUS = "STATUS";

	/**
	 * Static, so all instances of this class in the process share it. EXPAND starts from it and
	 * SAVE writes it.
	 */
	private static Playlist loadedPlaylist = null;
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist; 
	}
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist; 
	}

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;

	/**
	 * Returns null when the file is missing, stale, cancelled, failed or unreadable, and the
	 * status tells these apart. A failed load that throws nothing sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null)
		{
			try 
			{
				// Taken before the load, so the time spent loading does not add to the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!(playlistFile.isCancelled() || playlistFile.isFailed()))
				{
					long fileAge = now - playlistFile.timestamp;  
					// A maxAge of 0 or less turns the age check off. A modification time in the
					// future counts as stale. With the one-day default, a file written 25 hours
					// ago has fileAge 90,000,000 > 86,400,000, so the status becomes STALE and no
					// playlist is returned.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch(FileNotFoundException fnf)
			{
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
	/**
	 * The stored value must be a PlaylistStatus constant name. If a constant is renamed, a value
	 * stored under the old name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * A null or empty filename, a null playlist, or an IOException all end in ERROR_SAVING and an
	 * error broadcast. Only a successful save sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist newPlaylist, String filename)
	{
		if(newPlaylist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(newPlaylist);
			if(playlistFile == null)
			{
				return;
			}
			try
			{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
		    	broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcast.putExtra(EXTRA_FILENAME, filename);
		        sendBroadcast(broadcast);
		        return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Invalid arguments or a failed save are both reported as an error.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * The field is set first because broadcastError reads it, so callers must call setStatus
	 * before broadcastError. commit() writes synchronously, so readStatus sees the new value as
	 * soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATUS_PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	private void broadcastError(String attemptedFilename, String attemptedPlaylistId)
	{
		Intent broadcast = new Intent();
    	broadcast.setAction(BROADCAST_ACTION_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	// Status of this manager's operation, not of the playlist.
    	broadcast.putExtra(EXTRA_STATUS, status.name());
    	if(attemptedFilename != null)
    	{
        	broadcast.putExtra(EXTRA_FILENAME, attemptedFilename);
    	}
    	if(attemptedPlaylistId != null)
    	{
    		broadcast.putExtra(EXTRA_PLAYLIST_ID, attemptedPlaylistId);
    	}
        sendBroadcast(broadcast);
	}

	// Convenience methods
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// These read the persisted status, so they answer without a running service. A status
		// written by an earlier process stays in place until the next setStatus.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}
	
	    public Radio123565_PlaylistManager() 
	    {
	        // Names the IntentService worker thread.
	        super("Radio123565_PlaylistManager");
	    }
	 
	    @Override
	    public void onCreate() 
	    {
	        super.onCreate();
	    }
	    @Override
	    public void onDestroy()
	    {
	        // A storage task is not cancelled while the status is SAVING. Load tasks and the
	        // expander are cancelled if they are pending or running.
	        if (status != PlaylistStatus.SAVING && playlistFile != null)
			{
				if (playlistFile.isPending() || playlistFile.isRunning())
				{
					playlistFile.state = TaskState.CANCELLED;
				}
			}
			if (expander != null)
			{
				if (expander.isPending() || expander.isRunning())
				{
					expander.cancel();
				}
			}
			super.onDestroy();
		}
		/**
		 * The IntentService calls this method from the default worker thread with
		 * the intent that started the service. When this method returns, IntentService
		 * stops the service, as appropriate.
		 */
	    @Override
	    protected void onHandleIntent(Intent intent) 
	    {
	    	if (intent != null)
	    	{
	            final String action = intent.getAction();
	            if (ACTION_LOAD.equals(action))
	            {
	            	setStatus(PlaylistStatus.LOADING);
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an
	                // int.
	                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 1000 * 60 * 60 * 24);
	                if (filename != null && !"".equals(filename))
	                {
	                	Playlist loaded = loadPlaylist(filename, maxAge);
	                	// Cancellation takes priority over a loaded result, and a playlist loaded
	                	// after a cancel is discarded. An expander cancelled earlier in this
	                	// instance also makes the load report as cancelled.
	                	if (cancelled)
	                	{
	                		setStatus(PlaylistStatus.CANCELLED_LOADING);
	                		broadcastError(filename, null);
	                	}
	                	else if (playlistFile != null && playlistFile.isCancelled())
	                	{
		                	setStatus(PlaylistStatus.CANCELLED_LOADING);
		                	broadcastError(filename, null);
	                	}
	                	else if (expander != null && expander.isCancelled())
	                	{
		                	setStatus(PlaylistStatus.CANCELLED_LOADING);
		                	broadcastError(filename, null);
	                	}
	                	else if (loaded != null)
	                	{
			    			if (loaded != null)
			    			{
			    		    	Intent broadcast = new Intent();
			    		    	broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			    		    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    		    	// The shared playlist is set before the broadcast, so receivers
			    		    	// calling getLoadedPlaylist see the new one.
			    		    	setLoadedPlaylist(loaded); // makes loaded playlist static (meaning: shared across multiple instances of the class)
			    		    	broadcast.putExtra(EXTRA_FILENAME, filename);
			    		        sendBroadcast(broadcast);
			    			}
	                	}
	                	else
	                	{
		                	// EXTRA_STATUS tells why nothing was loaded, for example STALE,
		                	// NOT_FOUND or ERROR_LOADING.
		                	Intent broadcast = new Intent();
		                	broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		                	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                	// Status of this operation, not of the playlist.
		                	broadcast.putExtra(EXTRA_STATUS, status.name());
		                	broadcast.putExtra(EXTRA_FILENAME, filename);
		                	sendBroadcast(broadcast);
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
					Playlist shell = Radio123565_PlaylistManager.getLoadedPlaylist(); // getLoadedPlaylist returns a static object (one object for multiple instances of this class).
					if (shell != null)
					{
						// The id is captured here so that cancel and error broadcasts can name the
						// shell even when no expanded playlist exists.
						String shellId = shell.getId();
						int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						int namesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
						String filename = intent.getStringExtra(EXTRA_FILENAME);
						// A null filename still leaves this true, and savePlaylist then reports
						// ERROR_SAVING.
						boolean saveAfterExpanding = 
								!"".equals(filename) &&
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
						Playlist expanded = null;
						
						if (cancelled)
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                		broadcastError(null, shell.getId());
							return;
						}
						else if (shell != null)
						{
							/*
							 * Loaded track information fills an existing playlist shell.
							 */
							Resources res = getResources();
							if (res != null)
							{
								// The expanded playlist keeps the shell's id and name. Type,
								// description, image and tracks are copied from the shell
								// below.
								expander = new PlaylistBuilder(shell.getId(), shell.getName());
								if(expander != null) 
								{
									// Load tracks
									String[] files =        res.getStringArray(filesResId);
									String[] titles =       res.getStringArray(namesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes =   res.getStringArray(trackTypesResId);
									expanded = expander
											.setType(shell.getType())
											.setDescription(shell.getDescription())
											.setImage(shell.getImage())
											.setTracks(shell.getTracks())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
	
						if(expander != null && expander.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                		broadcastError(null, shellId);
						}
						else if(expanded != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
						    if(expanded != null)
						    {
							   	Intent broadcast = new Intent();
							   	broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							   	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							   	// The expanded playlist replaces the shell before receivers are
							   	// told.
							   	setLoadedPlaylist(expanded); // makes expanded playlist static (meaning: shared across multiple instances of the class)
							   	broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							    sendBroadcast(broadcast);
						    }
			            	// Save
							if (saveAfterExpanding)
							{
								// This overwrites EXPANDED with SAVED or ERROR_SAVING.
								savePlaylist(expanded, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
	                		broadcastError(null, shellId);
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
					// Set before savePlaylist checks its arguments, so a rejected save still goes
					// from SAVING to ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);
					Playlist playlist = loadedPlaylist;
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                savePlaylist(playlist, filename);
				}
				else if (ACTION_CANCEL.equals(action))
				{
					// Cancellation is handled in onStartCommand().
				}
	    	}
	    }
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
	    	if (intent != null)
	    	{
	            final String action = intent.getAction();
	            if (ACTION_CANCEL.equals(action))
	            {
					// onStartCommand runs on the main thread while onHandleIntent may be busy on
					// the worker thread, so a cancel takes effect here rather than waiting in the
					// queue.
					cancelled = true;
					if(playlistFile != null)
					{
						playlistFile.state = TaskState.CANCELLED;
					}
					if(expander != null)
					{
						expander.cancel();
					}
					stopSelf();
	            }
	        }
	        // The cancel intent is still queued, and onHandleIntent ignores it.
	        return super.onStartCommand(intent, flags, startId);
	    }
}
