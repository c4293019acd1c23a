/*
 * Runs an Android Service that owns an AudioCache map and exposes it through the AudioCache
 * methods and a binder. It drives three helper services with start intents: FileDownloader fetches
 * audio files, AudioCacheSaver writes the map to a named file, and AudioCacheLoader reads one
 * back. Each helper reports through broadcasts caught by the three receivers registered in
 * onCreate. Those receivers update the shared fields loadingFile, loadedFile, savingFile,
 * pendingLoad and the map itself. Switching cache files goes through requestLoad, which saves the
 * loaded file first and loads the new one only when the saver receiver sees that save end.
 */
package com.mivorio.dev283381.app341671;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Every AudioCache method delegates to the inner map. When the map is null, as after onDestroy,
 * each returns an empty default instead: "", false, NONE or CacheItem.empty().
 */
public class AudioCacheService extends Service implements AudioCache {
    static final String ACTION_SAVE_CACHE = "com.mivorio.dev283381.app341671.AudioCache.action.SAVE_CACHE";
    static final String ACTION_LOAD_CACHE = "com.mivorio.dev283381.app341671.AudioCache.action.LOAD_CACHE";

    /** Cache file used when no file name is given */
    static final String CACHE_FILENAME = "com.mivorio.dev283381.app341671_cache.dat";
    
    /**
     * Sent to FileDownloader as its accept header; download also lists text/html as unacceptable.
     */
    private static final String ACCEPT_HEADER = "audio/*";
    private static final String ACTION_START = "com.mivorio.dev283381.app341671.AudioCache.action.START";
    private static final String ACTION_SET_ITEM = "com.mivorio.dev283381.app341671.AudioCache.action.SET_ITEM";
    private static final String ACTION_DOWNLOAD = "com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.mivorio.dev283381.app341671.AudioCache.action.DELETE";
    
    private static final String BROADCAST_DELETED = "com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED";
    private static final String BROADCAST_DOWNLOADING = "com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADING";
    private static final String BROADCAST_DOWNLOADED = "com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED";
    private static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev283381.app341671.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BROADCAST_ERROR = "com.mivorio.dev283381.app341671.AudioCache.broadcast.ERROR";
    private static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE";
    private static final String BROADCAST_SAVED = "com.mivorio.dev283381.app341671.AudioCache.broadcast.SAVED";
    private static final String BROADCAST_LOADED = "com.mivorio.dev283381.app341671.AudioCache.broadcast.LOADED";
    private static final String BROADCAST_CANCELLED = "com.mivorio.dev283381.app341671.AudioCache.broadcast.CANCELLED";
    
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev283381.app341671.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev283381.app341671.extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_TO_PATH = "com.mivorio.dev283381.app341671.extra.TO_PATH";
    static final String EXTRA_FROM_URI = "com.mivorio.dev283381.app341671.extra.FROM_URI";
    private static final String EXTRA_FILE = "com.mivorio.dev283381.app341671.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE";
    static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev283381.app341671.extra.AUDIO_CACHE";
    private static final String EXTRA_STATUS = "com.mivorio.dev283381.app341671.extra.STATUS";
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev283381.app341671.extra.OVERWRITE";
    static final String EXTRA_AUTOPLAY = "com.mivorio.dev283381.app341671.extra.AUTOPLAY";
	static final String EXTRA_FILENAME = "com.mivorio.dev283381.app341671.extra.FILENAME";
    /**
     * Actions the helper services broadcast back; the three receivers filter on these.
     */
    static final String SAVER_BROADCAST_SAVED = "com.mivorio.dev283381.app341671.AudioCacheSaver.broadcast.SAVED";
    static final String SAVER_BROADCAST_CANCELLED = "com.mivorio.dev283381.app341671.AudioCacheSaver.broadcast.CANCELLED";
    static final String SAVER_BROADCAST_ERROR = "com.mivorio.dev283381.app341671.AudioCacheSaver.broadcast.ERROR";
    static final String LOADER_BROADCAST_LOADED = "com.mivorio.dev283381.app341671.AudioCacheLoader.broadcast.LOADED";
    static final String LOADER_BROADCAST_CANCELLED = "com.mivorio.dev283381.app341671.AudioCacheLoader.broadcast.CANCELLED";
    static final String LOADER_BROADCAST_ERROR = "com.mivorio.dev283381.app341671.AudioCacheLoader.broadcast.ERROR";
    private static final String DOWNLOADER_ACTION_CANCEL = "com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL";
    static final String DOWNLOADER_BROADCAST_DOWNLOADED = "com.mivorio.dev283381.app341671.FileDownloader.broadcast.DOWNLOADED";
    static final String DOWNLOADER_BROADCAST_DOWNLOADING = "com.mivorio.dev283381.app341671.FileDownloader.broadcast.DOWNLOADING";
    static final String DOWNLOADER_BROADCAST_CANCELLED = "com.mivorio.dev283381.app341671.FileDownloader.broadcast.CANCELLED";
    static final String DOWNLOADER_BROADCAST_ERROR = "com.mivorio.dev283381.app341671.FileDownloader.broadcast.ERROR";
    
    CacheListener listener;
	/**
	 * The map that every AudioCache call delegates to. The loader receiver replaces it whole on a
	 * completed load, and onDestroy sets it to null.
	 */
	AudioCache cache;

	/**
	 * Name of the file whose load is running, or empty. loadCache will not start a second load of
	 * this name, and the loader receiver accepts only results for it.
	 */
	String loadingFile;
	/**
	 * Name of the file the current map came from, empty until a load completes. onDestroy saves
	 * back under this name, so with no completed load nothing is saved.
	 */
	String loadedFile = "";
	/**
	 * Name of the file being saved, or empty. It plays the same role for saves that loadingFile
	 * plays for loads.
	 */
	String savingFile;
	/**
	 * A file requested through requestLoad that is waiting for the current save to end; empty when
	 * nothing is waiting.
	 */
	String pendingLoad = ""; 
	boolean loading;
	boolean saving;
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();
    
    /**
     * A map is created here so the AudioCache methods work before onCreate. onCreate keeps it
     * unless it is null or AudioCacheMap.EMPTY.
     */
    public AudioCacheService() {
	    cache = new AudioCacheMap();
	}
    
    /**
     * Saves the current cache
     */
    private void saveCache(String file) {
    	// A save needs a non-empty name and a live map. A request for the name already being saved
    	// is dropped, so repeated saves of one file while a save runs start only one job.
    	if (file != null && file.length() > 0) {
	    	if (cache != null) {
	    		if (!file.equals(savingFile)) {
		    		Intent intent = new Intent(this, AudioCacheSaver.class);
		    		// The cast holds for every map this class assigns, because the constructor,
		    		// onCreate and the loader receiver all supply AudioCacheMap instances.
		    		intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
		    		intent.putExtra(EXTRA_FILENAME, file);
		    		saving = true;
		    		// savingFile is set before startService so that the saver's result broadcast
		    		// can be matched against it.
		    		savingFile = file;
		    		startService(intent);
	    		}
	    	}
    	}
    }
    
	/**
	 * Gets a cache item
	 */
	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null) {
			return cache.getItem(uri);
		}
		// With no map, a lookup returns an empty item rather than null.
		return CacheItem.empty();
	}
	
	@Override
	public final String getCacheDirPath() {
	    if (cache != null) {
	        return cache.getCacheDirPath();
	    } else {
	        return "";
	    }
	}
    
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}
	
	/**
	 * Sets status and progress
	 */
	@Override
	public final void setStatusProgress(String uri, int progress, CacheState state) {
	    if (cache != null) {
	        cache.setStatusProgress(uri, progress, state);
	    }
	}

	@Override
	public final void setStatus(String uri, CacheState status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if (cache != null) {
			cache.setPath(uri, path);
		}
	}
	
	/**
	 * Broadcasts that a download has finished
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	@Override
	public final void setAvailable(String uri, boolean available) {
		if (cache != null) {
			cache.setAvailable(uri, available);
		}
	}
	
	/**
	 * Downloads the file
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		
		if (cache != null) {
			
			if (uri != null && uri.length() > 0) {
				
				// Unless overwrite is set, an entry the map reports as cached is reused, but only
				// if its file still exists on disk. A missing file falls through to a fresh
				// download.
				if (!overwrite && cache.isCached(uri)) {
					// Is cached. Check for file.
					String filePath = cache.getFilePath(uri);
					File file = new File(filePath);
					if (file.exists()) {
						// The status is reset to READY, and ALREADY_IN_CACHE carries the same
						// three extras as broadcastDownloaded.
						cache.setStatus(uri, CacheState.READY);
						Intent intent = new Intent();
						intent.setAction(BROADCAST_ALREADY_IN_CACHE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(EXTRA_FROM_URI, uri);
						intent.putExtra(EXTRA_TO_PATH, filePath);
						intent.putExtra(EXTRA_AUTOPLAY, autoplay);
						sendBroadcast(intent);
						return true;
					}
				}
				
				// With no network the method returns false and leaves the status unchanged, so an
				// uncached URI gets no broadcast at all.
				if (NetworkPrefs.isAvailable()) {
				
					// QUEUED is set before the downloader starts. FileDownloaderReceiver later
					// moves it to DOWNLOADING and then to DOWNLOADED, CANCELLED or ERROR.
					cache.setStatus(uri, CacheState.QUEUED);
				
					// Make sure the directory structure exists
					new File(cache.getCacheDirPath()).mkdirs();
					// Get a path for the file
					String toPath = cache.createFilePath(uri);
			        // The path from createFilePath is stored on the entry and read back through
			        // getFilePath for the intent, so the downloader writes to the path the map
			        // records.
			        cache.setPath(uri, toPath);
					
					Intent downloadIntent = new Intent(this, FileDownloader.class);
					downloadIntent.putExtra(EXTRA_FROM_URI, uri);
					downloadIntent.putExtra(EXTRA_TO_PATH, cache.getFilePath(uri));
					downloadIntent.putExtra(EXTRA_ACCEPT_HEADER, ACCEPT_HEADER);
					downloadIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
					// EXTRA_OVERWRITE is sent as false in every case. The overwrite argument only
					// decides whether the cached-file shortcut above is tried.
					downloadIntent.putExtra(EXTRA_OVERWRITE, false);
					ArrayList<String> bad = new ArrayList<String>();
					bad.add("text/html");
					downloadIntent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, bad);
					startService(downloadIntent);
					return true;
				}
			}
		}
		return false;
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// An empty EXTRA_FILE is sent, so a reader of that extra gets "" rather than null.
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}
	/**
	 * Broadcasts a change in cache status
	 */
	final void broadcastStatusChange(String uri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name string, for example "DOWNLOADING".
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}
	/**
	 * Broadcasts that a download is in progress
	 */
	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean contains(String uri) {
		if (cache != null) {
			return cache.contains(uri);
		}
		return false;
	}
	/**
	 * Broadcasts that a cached file was deleted
	 */
	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	@Override
	public final boolean isCached(String uri) {
		if (cache != null) {
			return cache.isCached(uri);
		}
		return false;
	}

	@Override
	public final CacheState getStatus(String uri) {
		if (cache != null) {
			return cache.getStatus(uri);
		}
		return CacheState.NONE;
	}
	/**
	 * Broadcasts the error message
	 */
	final void broadcastErrorMessage(String uri, String msg) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, msg);
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}

	@Override
	public final String getFilePath(String uri) {
		if (cache != null) {
			return cache.getFilePath(uri);
		}
		return "";
	}

	@Override
	public final String getTempPath(String uri) {
		if (cache != null) {
			return cache.getTempPath(uri);
		}
		return "";
	}

	@Override
	public final String createFilePath(String uri) {
		if (cache != null) {
			return cache.createFilePath(uri);
		}
		return "";
	}
	
	/**
	 * Loads the current cache
	 */
	final void loadCache(String file) {
	    if (file != null && file.length() > 0) {
	    	if (cache != null) {
	    		// A second request for the file already loading is ignored. Clearing pendingLoad
	    		// when it names this file stops the saver receiver from starting the same load
	    		// again.
	    		if (!file.equals(loadingFile)) {
		    		Intent intent = new Intent(this, AudioCacheLoader.class);
		    		intent.putExtra(EXTRA_FILENAME, file);
		    		loading = true;
		    		loadingFile = file;
		    		startService(intent);
		    		if (file.equals(pendingLoad))
		    			pendingLoad = "";
	    		}
	    	}
	    }
	}

    /**
     * Handles three cases. With nothing loaded yet, the file is loaded at once. For a different
     * file, loadedFile is saved first and the new name waits in pendingLoad until
     * AudioCacheSaverReceiver sees the save end. For the file already loaded, only a stale pending
     * request is cleared. Example: with a.dat loaded, requestLoad("b.dat") saves a.dat and then
     * loads b.dat. If a.dat is already being saved, saveCache ignores the call, but pendingLoad is
     * still set, so the running save's result starts the load.
     */
    public final void requestLoad(String file) {
    	if (file != null && file.length() > 0) {
    		if (loadedFile == null || loadedFile.length() == 0) {
    			loadCache(file);
    		} else if (!file.equals(loadedFile)) {
    			pendingLoad = file;
    			saveCache(loadedFile);
    		} else {
    			// No need to load the already loaded file
    			pendingLoad = "";
    		}
    	}
    }
    
    public final void cancelDownload(String uri) {
    	if (cache != null) {
    		if (uri != null && uri.length() > 0) {
		    	CacheState status = cache.getStatus(uri);
	    		// Only an entry in DOWNLOADING gets a cancel request. A QUEUED entry that has not
	    		// yet reported DOWNLOADING is left alone.
	    		if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
		            // The cancel goes to FileDownloader as an explicit intent with its CANCEL
		            // action, and the outcome returns as a CANCELLED broadcast to the downloader
		            // receiver.
		            final Intent intent = new Intent(DOWNLOADER_ACTION_CANCEL, null,
		                    getApplicationContext(), FileDownloader.class);
		            intent.putExtra(EXTRA_FROM_URI, uri);
		            startService(intent);
	    		}
    		}
    	}
    }
    
    public final boolean deleteItem(String uri) {
    	if (cache != null) {
    		if (uri != null && uri.length() > 0) {
    			// Like download, deletion needs network availability. The method returns true for
    			// any cached entry when the network is available, whether or not a file was found.
    			if (NetworkPrefs.isAvailable()) {
			    	if (cache.isCached(uri)) {
			    		String finalPath = cache.getFilePath(uri);
				    	if (finalPath != null && finalPath.length() > 0) {
				    		File file = new File(finalPath);
				    		if (file.exists()) {
					            // An existing file is passed to FileCheckTask, with a
					            // CachedFileCallback holding this service, the URI and the path.
					            new FileCheckTask(
					            				new CachedFileCallback(this, uri, finalPath)
					            				).execute(finalPath);
				    		} else {
				    			// Set as unavailable
				    			cache.setAvailable(uri, false);
                                // If the file is already gone, the entry is kept but marked
                                // unavailable with status READY, and no broadcast is sent.
                                cache.setStatus(uri, CacheState.READY);
				    		}
				    	}
				    	return true;
			    	}
    			}
    		}
    	}
    	return false;
    }
    
	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorFile(String file) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 (TIRAMISU) the receivers are registered as not exported, so other apps
		// cannot send to them; older versions use plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onCreate() {
	
		//
		// Initialize cache
		//
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // A map that is null or is the shared AudioCacheMap.EMPTY is replaced with a new one;
            // otherwise the map made in the constructor is kept.
            cache = new AudioCacheMap();
        }
		
		//
		// Set the listener for when the cache changes
		//
		cache.setListener(new CacheChangeListener(this));
		
		//
		// Register receivers for FileDownloader broadcasts
		//
		if (downloaderReceiver == null) {
			
			IntentFilter filter = new IntentFilter(DOWNLOADER_BROADCAST_DOWNLOADED);
			filter.addAction(DOWNLOADER_BROADCAST_DOWNLOADING);
			filter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
			filter.addAction(DOWNLOADER_BROADCAST_ERROR);
			// The filter includes the default category so that broadcasts carrying it, as the
			// helpers' broadcasts here do, still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		
		//
		// Register receivers for AudioCacheSaver broadcasts
		//
		if (saverReceiver == null) {
			
			IntentFilter filter = new IntentFilter(SAVER_BROADCAST_SAVED);
			filter.addAction(SAVER_BROADCAST_CANCELLED);
			filter.addAction(SAVER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				// Registering the saver receiver also resets the saving state, so savingFile
				// starts as "" rather than null.
				saving = false;
				savingFile = "";
			}
		}
		
		//
		// Register receivers for AudioCacheLoader broadcasts
		//
		if (loaderReceiver == null) {
			
			IntentFilter filter = new IntentFilter(LOADER_BROADCAST_LOADED);
			filter.addAction(LOADER_BROADCAST_CANCELLED);
			filter.addAction(LOADER_BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}

	}
	
	@Override
	public void onDestroy() {
	    
		// The receivers are unregistered before the final save below, so this service never
		// handles that save's result.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		// Save the cache
		saveCache(loadedFile);
		
		// Release the listener
		if (cache != null) {
			// The final save of loadedFile has already put the map into its intent. The map is
			// then released, and every later AudioCache call on this service returns its empty
			// default.
			cache.setListener((CacheListener)null);
		}
		cache = null;
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        // ACTION_START and ACTION_SET_ITEM do nothing beyond making sure the service is running.
        if (action.equals(ACTION_START)) {
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            // A missing or empty file name falls back to CACHE_FILENAME, for both save and load.
            String file = intent.getStringExtra(EXTRA_FILENAME);
            if (file == null || file.length() == 0)
            	file = CACHE_FILENAME;
            saveCache(file);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
        	String file = intent.getStringExtra(EXTRA_FILENAME);
            if (file == null || file.length() == 0)
            	file = CACHE_FILENAME;
            loadCache(file);
        } else if (action.equals(ACTION_SET_ITEM)) {
        } else if (action.equals(ACTION_DOWNLOAD)) {
            final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals(ACTION_DELETE)) {
            final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(fromUri);
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until a new start request arrives.
        return START_NOT_STICKY;
    }
}
