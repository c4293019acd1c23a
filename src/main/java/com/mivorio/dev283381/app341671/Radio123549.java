/*
 * Shows a radio track list with play, pause, stop, previous and next controls, and keeps it in
 * step with a bound audio service. The playlist is either built at once from resource arrays or,
 * when those arrays make it expandable, loaded, expanded and saved by a background playlist
 * manager service. That service's broadcasts install the result through PlaylistManagerReceiver.
 * onStart binds the audio and cache services and registers the receivers, and onStop saves,
 * unbinds and unregisters them, so every callback runs inside that window. The playlist and
 * audioService fields are shared by every path, and isPlayerShown compares them to decide whether
 * service broadcasts and player actions apply to this screen. Track info lookups run behind a
 * progress dialog, and their results are kept in fields that survive recreation through the saved
 * state.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Radio playlist screen. It shows the track list and player controls, and keeps them in step with
 * the audio service through binding and broadcasts.
 */
public class Radio123549 extends SherlockListActivity implements View.OnClickListener {

	///////////////////////////////////////////////////////////////////
    // Static fields.
    
    // Use a resource helper to load resources by name.
    private static ThemeHelper sResourceHelper = new ThemeHelper();

    // Index of the current theme.
    int themeIndex = -1;

    ///////////////////////////////////////////////////////////////////
    // Instance fields.
	
	// Toast reference so we can recycle.
	private Toast toast = null;
	
    // Playlist
    Playlist playlist;

	/**
	 * Added to list row positions to get playlist indexes.
	 */
	private int playlistOffset;

	// Connection to the audio service.
	AudioService audioService;
	/**
	 * Checked by onStart and playTrack before binding. onStop clears it together with
	 * serviceBinding after unbinding.
	 */
	boolean audioServiceBound = false;
	/**
	 * True from the bind request until the connection reports back or onStop unbinds.
	 */
	private boolean serviceBinding = false;

	// Current time view.
	TextView positionView;
	
	// Expandable playlist?
	private boolean playlistExpandable;

	// Handler for delayed messages.
	private final Handler handler = new Handler();

	// Show options we support for context menu on the track list.
	private boolean ringtoneEnabled = false;
	/**
	 * This flag and the alarm flag below each gate both the context menu entry and the matching
	 * action in onContextItemSelected. An entry that is added but disabled does nothing when
	 * picked.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Share is the only context action whose flag starts out true.
	 */
	private boolean shareEnabled = true;
	
	// Show the share action on the action bar?
	private boolean showShareAction = false;

	boolean blinkVisible = false;
	
	// We need to remember the list view state after an orientation change.
	private Parcelable listState;	
	
    // When set, the list is synced with the audio service once it has been refreshed.
    boolean restorePending;


    ///////////////////////////////////////////////////////////////////
    // Action bar stuff.
    
	// Refresh action item.
	private MenuItem refreshMenuItem;
	/**
	 * Saved and restored under StartProgressWhenActionReady, so a spinner request survives
	 * recreation and is replayed by onCreateOptionsMenu.
	 */
	private boolean showProgress;	// If set, progress is shown once the refresh action is available.
	/**
	 * When set, the options menu keeps the refresh action; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
    
    ///////////////////////////////////////////////////////////////////
    // Broadcast receivers.
    public class AudioServiceReceiver extends BroadcastReceiver {

    	/**
    	 * The owning activity. Title text is read and set through this reference, while seekBar,
    	 * audioService and the helper calls use the enclosing instance directly.
    	 */
    	final Radio123549 radio;
    	
    	public AudioServiceReceiver(Radio123549 radio) {
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(Context context, Intent inIntent) {
    		// The action picks one branch below. TRACK_CHANGED is registered but falls through
    		// every branch without effect.
    		String action = inIntent.getAction();
    		
    		// Every service broadcast is dropped unless the service is playing this activity's
    		// playlist, so another screen's playback never touches these controls.
    		if (radio.isPlayerShown()) {
    			// STATE_CHANGED carries the new PlaybackState by enum name, and each state sets
    			// the title, time, seek bar and buttons.
    			if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {
    				String stateName = inIntent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");
    				inIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
    				// Enum.valueOf throws NullPointerException if the STATE extra is missing, and
    				// IllegalArgumentException if its name is unknown.
    				PlaybackState state = PlaybackState.valueOf(stateName);
    				switch (state) {
    					// Preparing shows the service's now-playing text and the playing buttons,
    					// and resets the seek bar and time to 0:00 before any position arrives.
    					case Preparing:
    						{
    							if (audioService != null) {
    								setTrackTitle(audioService.getNowPlayingText());
    							}
    							// Passing true still shows the pause button only if isPlayerShown
    							// holds, which the outer check has already ensured here.
    							updatePlayButtons(true);
    							stopTimeBlink();
    							if (seekBar != null)
    								seekBar.setProgress(0);
    							setPositionText("0:00");
    						}
    						break;
    					// Stopped resets the seek bar and time to zero and shows the play button.
    					case Stopped:
    						resetPosition();
    						updatePlayButtons(false);
    						stopTimeBlink();
    						// The "no track" message is kept on stop; any other title is cleared.
    						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    							radio.setTrackTitle("");
    						}
    						break;
    					// Playing refreshes the title and time through updatePlayerViews, which
    					// may also post the progress runnable.
    					case Playing:
    						radio.updatePlayerViews();
    						radio.updatePlayButtons(true);
    						stopTimeBlink();
    						break;
    					// Paused keeps the current time and starts progressHelper instead of
    					// resetting the position.
    					case Paused: 
    						updatePlayButtons(false);
    						showPausedPosition();
    						break;
    					default:
    						break;
    				}
    				
    				// Redraws every row after any state change so each row's play state matches
    				// the service.
    				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			}
    			else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
    				// seekBar is found only by resetPosition and is cleared in onStop, so until a
    				// stop or reset after each start only the time text follows position updates.
    				if (seekBar != null) {
    					int seekPosition = inIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0); 
    					seekBar.setProgress(seekPosition);
    					// The same SEEK_POSITION value drives both the bar and the text, with 0
    					// used when the extra is missing.
    					setPositionText(TimeFormatter.format(seekPosition));
    				}
    				else {
    					int seekPosition = inIntent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0); 
    					setPositionText(TimeFormatter.format(seekPosition));
    				}
    			}
    			else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    				// Updates the title whenever the service's now-playing text changes.
    				String text = inIntent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT"); 
    				// Missing or empty text becomes the "no track" message. Real text that arrives
    				// while the service is stopped is blanked, unless the label currently shows
    				// "no track".
    				if (text == null || text.length() == 0) {
    					text = getString(R.string.no_track);
    				}
    				else if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
    					// If the status text is something other than "no track", 
    					// don't change it if we're not actually playing. 
    					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    						text = "";
    					}
    				}
    				// This also stores the text in statusText, which later Stopped and text
    				// broadcasts compare against the "no track" string.
    				radio.setTrackTitle(text);
    			}
    			else if (!"com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)
    					&& "com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
    				// An ERROR broadcast without an ERROR_MESSAGE extra leaves the title
    				// unchanged.
    				String text = inIntent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
    				if (text != null) {
    	                radio.setTrackTitle(text);
    				}
    			}
    		}			
    	}
    }
    /**
     * Non-null exactly while registered. onStart creates and registers it, and onStop unregisters
     * it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Registered in onStart for the DOWNLOADED, DELETED and STATUS_CHANGE cache broadcasts. Its
     * radio field is set after construction rather than through a constructor.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

    	Radio123549 radio;
    	
    	@Override
    	public void onReceive(Context inContext, Intent inIntent) {
    	}
    }
    /**
     * Follows the same create-in-onStart and clear-in-onStop pattern as the other receiver fields.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Listens for the RINGTONE_SET and ERROR results of the service that setAsRingtone starts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

    	final Radio123549 radio;
    	
    	public SetRingtoneReceiver(Radio123549 radio) {
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(Context inContext, Intent inIntent) {
    		String action = inIntent.getAction();
    		
    		if (!"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
    			"com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action);
    		}
    	}
    }
    
    /**
     * Registered in onStart and unregistered in onStop, like the other receivers.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Receives the playlist manager's results for the load, save and expand requests that
     * loadPlaylist, savePlaylist and expandPlaylist send.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

    	final Radio123549 radio;
    	
    	public PlaylistManagerReceiver(Radio123549 radio) {
    		this.radio = radio;
    	}

    	@Override
    	public void onReceive(Context inContext, Intent inIntent) {
    		String action = inIntent.getAction();
    		
    		// updateAudioService is evaluated against the old playlist field, before pl replaces
    		// it. The service is therefore handed the new list when it held no playlist or one
    		// matching the list this screen was showing.
    		if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Playlist manager finished loading and creating a playlist.
    			boolean updateAudioService = audioService != null && (audioService.getPlaylist() == null || 
    					audioService.getPlaylist().isSamePlaylist(playlist));
    			// The loaded list's playlist mode comes from getPlaylistMode, which still reads
    			// the old playlist field at this point, so the previous mode carries over to the
    			// new list.
    			RepeatMode repeatMode = RepeatMode.OFF;
    			PlaylistMode playlistMode = radio.getPlaylistMode();
    			// The loaded list always gets repeat OFF and the current playlist mode, whatever
    			// was stored with it. A null result leaves the list, service and buttons
    			// untouched.
    			Playlist pl = Radio123549_PlaylistManager.getCurrentPlaylist();
    			if (pl != null) {
    				playlist = pl;
    				playlist.setRepeatMode(repeatMode);
    				playlist.setPlaylistMode(playlistMode);
    				// The service is synced first so that the new list takes over the service's
    				// current track index before the adapter redraws from it.
    				syncAudioService(playlist);
    				// refreshListView also restores the saved scroll position from preferences.
    				refreshListView(radio.getListView());
    				// Saved again only after a load. After an expansion the manager has already
    				// saved it, because expandPlaylist passes SAVE_AFTER_EXPANDING.
    				radio.savePlaylist();
    				// The service is handed the list again only when updateAudioService held
    				// before the swap.
    				if (updateAudioService) {
    					audioService.setPlaylist(playlist);
    					audioService.refreshPlaylist();
    				}
    				
    				// Update the play buttons for the currently playing track.
					radio.updatePlayerViews();
					// A paused service on this playlist gets its paused display restarted, since
					// updatePlayerViews only handles the buttons and time.
					if (audioService != null && isPlayerShown() && audioService.getState() == PlaybackState.Paused) {
						showPausedPosition();
					}
    			}
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			// Playlist expandable but not loaded.  Expand it.
    			expandPlaylist();
    		}
    		else if ("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			// Service just expanded the playlist and saved it.
    			boolean updateAudioService = audioService != null && (audioService.getPlaylist() == null || 
    					audioService.getPlaylist().isSamePlaylist(playlist));
    			// Same steps as the LOADED branch, except that the playlist is not saved again
    			// here.
    			RepeatMode repeatMode = RepeatMode.OFF;
    			PlaylistMode playlistMode = radio.getPlaylistMode();
    			Playlist pl = Radio123549_PlaylistManager.getCurrentPlaylist();
    			if (pl != null) {
    				playlist = pl;
    				playlist.setRepeatMode(repeatMode);
    				playlist.setPlaylistMode(playlistMode);
    				syncAudioService(playlist);
    				// The list is redrawn with the expanded playlist before the spinner is hidden
    				// below.
    				refreshListView(radio.getListView());
    				if (updateAudioService) {
    					audioService.setPlaylist(playlist);
    					audioService.refreshPlaylist();
    				}
    			}
				// Progress is hidden even when the manager returned no playlist, so the refresh
				// spinner never stays on after an expansion attempt.
				hideProgress();
    		}
    		else if (!"com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
    				&& "com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.ERROR".equals(action)) {
    			// This status extra uses the PlaylistManager.extra prefix, not the prefix of the
    			// activity's broadcast actions.
    			String stateName = inIntent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
    			if (stateName != null) {
    				// Enum.valueOf throws IllegalArgumentException for a name that is not a
    				// PlaylistStatus constant. Only ERROR_EXPANDING changes the UI; other errors
    				// are ignored here.
    				PlaylistStatus state = PlaylistStatus.valueOf(stateName);
    				// Only an expansion error needs the spinner hidden. A load or save error
    				// leaves the UI unchanged.
    				switch (state) {
    					case ERROR_EXPANDING:
    						hideProgress();
    						break;
    					default:
    						break;
    				}
    			}
    		}
    	}
    }
    /**
     * Registered in onStart and unregistered in onStop, so playlist results that arrive while
     * stopped are not received by this screen.
     */
    private PlaylistManagerReceiver playlistReceiver;
    
    ///////////////////////////////////////////////////////////////////
    // Service connections.
    
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	    
	/**
	 * Used by the cache service bind in onStart and the unbind in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    
    /**
     * Scroll offset of the track info dialog's scroll view. It is captured in onSaveInstanceState
     * while the dialog is showing and restored in onCreate.
     */
    int infoScrollY;
    /**
     * onPrepareDialog fills the track info view only while this is true. It is saved under
     * ShowingTrackInfo, and on restore it also decides the playlist load age in onCreate.
     */
    boolean infoDialogShown;
    /**
     * Null until the cache connection supplies it. The cache actions in the context menu then fall
     * back to starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    /**
     * The item whose track info is being looked up. It is set by the context menu, read by
     * onPrepareDialog, cleared on failure and in onDestroy, and saved under GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * This field and the four below hold the track info shown by onPrepareDialog. All five go
     * through the saved state, and a null or empty value hides its row.
     */
    String infoText;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String infoSubtitle;
    /**
     * The running track info lookup. onPrepareDialog replaces it with each new lookup, and
     * onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * Cancelled and cleared in onStop.
     */
    RefreshCacheTaskB pendingTask;
    /**
     * The play, pause and stop buttons are looked up lazily and kept. Play and pause are shown and
     * hidden by updatePlayButtons.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Package-visible and nullable. It is found only by resetPosition and cleared in onStop, so
     * every use checks for null.
     */
    SeekBar seekBar;
    /**
     * Cached title view. Setting it to null makes updatePlayerViews fetch the now-playing text
     * again through setTrackTitle.
     */
    private TextView trackTitleView;
    /**
     * Shown under the shoutcast heading of the track info dialog.
     */
    String streamDetails;
    /**
     * Checked in onStart and onStop around the cache service bind and unbind.
     */
    boolean cacheServiceBound;
	/**
	 * The inflated track info layout. onCreateDialog creates it, and onPrepareDialog and
	 * onSaveInstanceState read views from it.
	 */
	private View trackInfoView;

    /**
     * Builds the share text for one item. A titled item gives its title with optional details and,
     * for remote items, the URI. An untitled item gives its URI alone.
     */
    private String describeItem(AudioItem inItem) {
    	StringBuilder sb = new StringBuilder();
    	if (inItem != null) {
    		String title = inItem.getTitle();
    		if (title != null && title.length() > 0) {
    			sb.append(title);
				String artist = inItem.getArtist();
				String album = inItem.getAlbum();
				String year = inItem.getYear();
				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotAlbum = album != null && album.length() > 0;
				boolean gotYear = year != null && year.length() > 0;
	    		// Builds "title (artist, album, year)", leaving out empty parts and commas. For
	    		// example, title "Song", artist "Band", no album, year "1999" gives "Song (Band,
	    		// 1999)".
	    		if (gotArtist || gotAlbum || gotYear) {
	    			// The brackets are added only when at least one detail exists, so a bare title
	    			// never gets empty brackets.
	    			sb.append(" (");
	    			if (gotArtist) {
	    				sb.append(artist);
	    				if (gotAlbum) {
	    					sb.append(", ").append(album);
	    				}
	    				if (gotYear) {
	    					sb.append(", ").append(year);
	    				}
	    			}
	    			else if (gotAlbum) {
						sb.append(album);
	    				if (gotYear) {
	    					sb.append(", ").append(year);
	    				}
	    			}
	    			else if (gotYear) {
	    				sb.append(year);
	    			}
	    			sb.append(")");
	    		}
	    		// Remote items append their URI after a space. That only happens when a title
	    		// exists; otherwise the URI stands alone.
	    		if (inItem.shouldShareUri()) {
	    			// For example, "Song (Band)" followed by a shared URI becomes "Song (Band) "
	    			// plus the URI.
	    			if (sb.length() > 0)
	    				sb.append(" ");
	    			sb.append(inItem.getUri());
	    		}
    		}
    		else {
    			// An untitled item falls back to its URI. shouldShareUri is not consulted on this
    			// path.
    			String uri = inItem.getUri();
    			if (uri != null && uri.length() > 0) {
    				sb.append(inItem.getUri());
    			}
    		}
    	}
    	// A null item, or one with neither title nor URI, still produces the "listening to" string
    	// with an empty argument.
    	return getString(R.string.listening_to, sb.toString());
    }
    
    /**
     * Attempts to set the selected track as the ringtone specified.
     * Runs a background service to set the ringtone.
     * 
     * @param inPosition The index of the item on the playlist.
     * @param inType The ringtone type.
     */
    private void setAsRingtone(int inPosition, int inType) {
        
    	// Check for external storage.
    	String state = Environment.getExternalStorageState();
    	// The track is later saved to external storage, so an unmounted card stops the request
    	// with a message that names the ringtone type.
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(
            		this, 
            		getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(inType)),
            		Toast.LENGTH_LONG)
            		.show();
            return;
    	}
    	
    	// Get the audio item.
    	AudioItem item = null;
    	// A missing playlist and an invalid index each produce their own toast, and neither starts
    	// the service.
    	if (playlist != null) {
    		if (playlist.isValidIndex(inPosition)) {
    			item = playlist.getItem(inPosition);
    		}
        	if (item == null) {
        		Toast.makeText(
        			this, 
        			R.string.error_could_not_get_selected_item,
        			Toast.LENGTH_LONG)
        			.show();            		
        		return;
        	}
    	}
    	else {
    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// getLocation() must be non-null for every playlist item, since it is dereferenced without
    	// a check.
    	if (item.getTrackType().isLiveStream()) {
			// Live streams have no file to copy, so they are refused for every ringtone type.
			Toast.makeText(
					this, 
					getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(inType)),
					Toast.LENGTH_LONG)
					.show();
			return;
    	}
    	
    	//-- Ringtone available? --//
    	if (!canSetRingtone() && inType == RingtoneManager.TYPE_RINGTONE) {
			// Only the phone ringtone type is blocked when canSetRingtone fails. Notification and
			// alarm sounds are still allowed.
			Toast.makeText(
					this, 
					R.string.unable_to_set_ringtone_on_wifi, 
					Toast.LENGTH_LONG)
					.show();
			return;
    	}
    	    	
    	// The item, the playlist folder and the type go to SetRingtoneService, which reports back
    	// through the RINGTONE_SET or ERROR broadcasts.
    	Intent serviceIntent = new Intent(this, SetRingtoneService.class);
    	serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", item);
    	serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    	serviceIntent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", inType);
    	startService(serviceIntent);
    }   
    
    /**
     * Asks the playlist manager to load the saved playlist file. inMaxAge is in milliseconds, so
     * 86400000 is 24 × 60 × 60 × 1000, one day. The result arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long inMaxAge) {
    	// Load in background.
    	Intent managerIntent = new Intent("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.LOAD", null, this, Radio123549_PlaylistManager.class);
    	// The file name must match the name used by savePlaylist and expandPlaylist, or loads will
    	// not find what they saved.
    	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123549_playlist.json");
    	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", inMaxAge);
    	startService(managerIntent);
    }
	
	/**
	 * Refreshes the list view using the current playlist, if any.
	 * 
	 * @param listView The list view to use.
	 */
	void refreshListView(ListView listView) {
        // A null list view skips everything, including the pending restore.
        if (listView != null) {
            // The first call creates the adapter for the current playlist, which may be null.
            // Later calls only repoint the existing adapter.
            if (getListAdapter() == null) {
            	setListAdapter(
            		new PlaylistAdapter(
	            		this, 
	            		playlist,
	            		R.layout.audio_list_row_radio123549));
        	}
        	else {
        		// Switch adapter to new playlist.
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        	// Restores the scroll position saved by savePlaybackPosition. The keys must stay in
        	// step with it, and both default to 0 (top of the list).
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
        		int index = prefs.getInt("listIndex", 0);
        		int offs = prefs.getInt("listTop", 0);
        		// This overrides whatever position the list view restored on its own from
        		// listState.
        		getListView().setSelectionFromTop(index, offs);
        	}
        	
            // This step runs only when restorePending is set, the playlist exists and the service
            // is bound. Otherwise the flag stays set for a later call.
            if (restorePending && playlist != null && audioService != null) {
            	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	// By Java precedence this reads "stopped, or (paused and on another playlist)". A
            	// paused service on this same playlist is left alone. The flag is cleared after
            	// one attempt whether or not a track was started.
            	if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
            		playTrack(0);
            	}
            	restorePending = false;
            }
        }		
	}

	/**
	 * Set the playlist mode and inform the user with a toast message.
	 * @param inMode
	 * @param inMessage The message to show.  If null or empty no message will be displayed.
	 */
	private void setPlaylistMode(PlaylistMode inMode, String inMessage) {
		// The local playlist may be null before a load completes. The mode is still stored and
		// shown.
		if (playlist != null) {
			playlist.setPlaylistMode(inMode);
		}
		// The mode is set on both the local playlist and the service's playlist, since they may be
		// different objects.
		Playlist usePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (usePlaylist != null) {
			usePlaylist.setPlaylistMode(inMode);
		}
		// Persisted under PLAYLIST_MODE in a file shared with setRepeatMode. commit writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// Stored by enum name. onClick reads REPEAT_MODE back with valueOf, so renaming an
				// enum constant breaks values that were already saved.
				edit.putString("PLAYLIST_MODE", inMode.name());
				edit.commit();
			}
		}
		// The menu callers pass null, so only the toggle buttons show a toast.
		if (inMessage != null && inMessage.length() > 0) {
			showToast(inMessage);
		}
	}
	
	/**
	 * Sets the repeat mode and optionally informs the user via a toast.
	 * 
	 * @param inMode The repeat mode to use.
	 * @param inMessage The toast message.  If null or empty, toast is not shown.
	 */
	private void setRepeatMode(RepeatMode inMode, String inMessage) {
		// The service is set first, so a track already playing follows the new mode even when the
		// local playlist is null.
		if (audioService != null) {
			audioService.setRepeatMode(inMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(inMode);
		}
		// Persisted under REPEAT_MODE in the same preferences file as the playlist mode.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// This key is what the repeat toggle in onClick reads to pick the next mode.
				edit.putString("REPEAT_MODE", inMode.name());
				edit.commit();
			}
		}
		if (inMessage != null && inMessage.length() > 0) {
			showToast(inMessage);
		}
	}
	
	/**
	 * Show a toast using a reference to the toast for reuse.
	 * @param inMessage
	 */
	private void showToast(String inMessage) {
		// A null or empty message does nothing and does not create the toast.
		if (inMessage != null && inMessage.length() > 0) {
			// One Toast is reused, so a new message replaces the visible one instead of queueing
			// behind it.
			if (toast == null) {
				// The text is empty here and is replaced by setText just below.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(inMessage);
				toast.show();
			}
		}
	}
	
    /**
     * The layout is expected to hold both buttons. Either lookup may still fail, and a missing
     * button is skipped.
     */
    private void updatePlayButtons(boolean inPlaying) {
    	// Buttons show "playing" only when the service is playing this activity's playlist. Play
    	// and pause are always opposite: exactly one is visible.
    	boolean playing = inPlaying && isPlayerShown();
		// Found once and kept, since onStop does not clear the buttons.
		if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI.
     */
    boolean isInSomePlaylist(String inUri) {
    	return cacheService != null && inUri != null && inUri.length() > 0
    			&& new File(cacheService.getFilePath(inUri)).exists();
    }
    
    /**
     * Plays the playlist's track at the given index through the audio service. If the service is
     * not bound yet, it is bound too.
     */
    private void playTrack(int inTrackIndex) {
    	if (playlist != null) {
    		// The local current index moves even when the service is not bound and nothing plays.
    		playlist.setCurrentIndex(inTrackIndex);
    	}
    	// The list adapter must already be set; getListAdapter() is dereferenced without a check.
    	// An index with no adapter item does nothing, though the playlist's current index was
    	// already moved above.
    	AudioItem item1 = (AudioItem)getListAdapter().getItem(inTrackIndex);
    	// With no service bound yet, the request is dropped and the user has to pick the track
    	// again.
    	if (item1 != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Auto-continue is turned off before the explicit play request is sent.
			audioService.setAutoPlay(false);
	        // The play action and the class both come from the bound service, and the track index
	        // goes in the extra.
	        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", inTrackIndex);
	        startService(serviceIntent);
			// Clearing the cached title view makes updatePlayerViews re-read the now-playing text.
			trackTitleView = null;
			if (!audioServiceBound) {
				// Marks the bind as pending so onStart does not bind a second time before the
				// connection reports back.
				serviceBinding = true;
				// The play intent doubles as the bind intent, so the same extras reach the
				// service.
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// When already bound, the title and time are refreshed at once for the new track.
				updatePlayerViews();
			}
	    }
    }

    /**
     * Hands the given playlist to the audio service, keeping the track the
     * service is on when it plays the same playlist.
     */
    private void syncAudioService(Playlist inPlaylist) {
    	// Nothing happens when the service is not bound or the given playlist is null.
    	if (audioService != null && inPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			// Comparison state is reset before each isSameAs call.
    			Playlist.prepareComparison();
    			// If the service already holds a different object, carry its position over to the
    			// new list. If the service plays some other playlist entirely, return without
    			// handing it over, so that playlist keeps playing.
    			if (!servicePlaylist.isSameAs(playlist)) {
    				if (!servicePlaylist.isSamePlaylist(inPlaylist)) {
    					return;
    				}
    				// For example, if the service stores index 3 but its current item is now at
    				// index 5 of the new list, index becomes 5 through indexOf, or through
    				// indexOfUri if the items differ only by object.
    				int index = servicePlaylist.getCurrentIndex();
    				// The service's stored index is trusted only while it still points at the item
    				// the service is playing. Otherwise that item is looked up in the new list,
    				// first as an item and then by URI, and the index becomes -1 if nothing is
    				// playing.
    				if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						index = inPlaylist.indexOf(item);
    						if (index == -1) {
    							index = inPlaylist.indexOfUri(item.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				// An index of -1, or one past the new list's end, leaves the new list's
    				// current index unchanged.
    				if (inPlaylist.isValidIndex(index)) {
    					// A valid index moves the new list to the track the service is on, so the
    					// highlighted row matches playback.
    					inPlaylist.setCurrentIndex(index);
    				}
    			}
    			// Initialize the state to match the audio service.
    			inPlaylist.setPlaybackState(audioService.getState());
    		}
    		// Reached for a fresh service with no playlist, for a matching playlist, or when
    		// servicePlaylist is the same object as playlist.
    		audioService.setPlaylist(inPlaylist);
    		audioService.refreshPlaylist();
    	}
    }
    
    /**
     * Compares by isSamePlaylist, not by identity, so a reloaded copy of the same playlist still
     * counts as shown.
     */
    final boolean isPlayerShown() {
    	// False whenever the service is not bound or there is no playlist.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void stopTimeBlink() {
    	// Stopping the blink only happens once the time view has been found, and it always leaves
    	// that view visible.
    	if (progressHelper != null && positionView != null) {
    		progressHelper.stop();
    		positionView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Starts progressHelper, which wraps BlinkRunnable2. stopTimeBlink stops it and makes the time
     * visible again.
     */
    void showPausedPosition() {
    	if (progressHelper != null) {
    		progressHelper.start();
    	}
    }

    /**
     * This is the only place the seek bar is looked up, so seekBar stays null until the first stop
     * or reset after each start.
     */
    private void resetPosition() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setPositionText("0:00");
    }
    
    /**
     * The time view is cached. Unlike seekBar, it is not cleared in onStop.
     */
    void setPositionText(String inString) {
    	if (positionView == null) {
        	positionView = (TextView)findViewById(R.id.time_current);
    	}
    	if (positionView != null) {
    		positionView.setText(inString);
    	}
    }
    
    /**
     * Maps a RingtoneManager type to its display name for error toasts.
     */
    private String getRingtoneTypeName(int inType) {
    	String name = null;
    	switch (inType) {
    		case RingtoneManager.TYPE_RINGTONE:
    			name = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			name = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			name = getString(R.string.alarm_sound);
    			break;
    		default:
    			// Only the three RingtoneManager types have names. Any other type throws, even
    			// while only building an error toast.
    			throw new IllegalArgumentException("Invalid type: " + inType);
    	}
    	return name;
    }

    /**
     * The system service is looked up on every call, which happens at menu build time and in
     * setAsRingtone.
     */
    private boolean canSetRingtone() {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// A device that reports PHONE_TYPE_NONE cannot take a ringtone. If no TelephonyManager is
    	// returned, setting one is still allowed.
    	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Created with the activity, so it exists before onCreate and is never null in the shown code.
     */
    ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable2(this));
    
    /**
     * Sends the current playlist to the manager for saving. The static setCurrentPlaylist call
     * must come before startService, since the intent carries only the file name. The playlist
     * field may be null here.
     */
    final void savePlaylist() {
   		// Save the playlist.
       	Intent mangerIntent = new Intent("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.SAVE", null, this, Radio123549_PlaylistManager.class);
       	mangerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123549_playlist.json");
       	// Send the playlist in the message.
       	Radio123549_PlaylistManager.setCurrentPlaylist(playlist);
       	startService(mangerIntent);    	
    }
    
    /**
     * Starts playlist expansion and saves the expanded playlist to disk.
     * Displays progress to the user while the playlist manager works.
     */
    final void expandPlaylist() {
        // Built with the application context, unlike loadPlaylist and savePlaylist, which pass the
        // activity.
        Intent managerIntent = new Intent("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123549_PlaylistManager.class);
        // Builds an empty playlist shell with this activity's name and modes. The manager fills it
        // from the resource arrays passed below and saves the result.
        Playlist staticListPlaylist = new PlaylistBuilder(this)
        	.setName("Radio123549/radio_playlist_341671_283381_123549")
        	.setSource(PlaylistSource.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
        	.setRepeatMode(RepeatMode.OFF)
        	.setOwner(this.getClass().getName())
        	.build();
        // The shell is handed over through the same static slot that savePlaylist uses, so this
        // overwrites any playlist still waiting there.
        if (staticListPlaylist != null) {
            Radio123549_PlaylistManager.setCurrentPlaylist(staticListPlaylist);
        	// The four arrays are parallel per track and are the same arrays onCreate uses for the
        	// static list and the expandable check.
        	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123549_track_files);
        	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123549_track_titles);
        	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123549_track_descriptions);
        	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123549_track_types);
	        managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123549_playlist.json");
        	// The manager saves after expanding, which is why the EXPANDED receiver branch does
        	// not save again.
        	managerIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(managerIntent);
        	// The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status,
        	// or until onStop hides it.
        	showProgress();
        }
        else {
            // If no shell could be built, the current list is shown as is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // The list is refreshed with whatever playlist is already present.
            refreshListView(getListView());
        }    	
    }
    
    /**
     * Order of precedence: the local playlist's mode, then the service's mode when there is no
     * local playlist, and SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getPlaylistMode();
	    	}
	    	else if (audioService != null) {
	    		mode = audioService.getPlaylistMode();
	    	}
	    	else
	    		mode = PlaylistMode.SEQUENTIAL;
    	}
		return mode;
    }

    /**
     * Saves the list position and the playlist state.
     */
    private void savePlaybackPosition() {
    	// Saves the first visible row and its pixel offset, so the list can be restored to the
    	// exact scroll point. An empty list stores offset 0.
    	int listIndex = getListView().getFirstVisiblePosition();
    	// The first child is the top visible row, and its top is its pixel offset. It is negative
    	// when the row is partly scrolled off.
    	View topView = getListView().getChildAt(0);
    	int top = topView == null ? 0 : topView.getTop();
        // Activity-private preferences under the keys that refreshListView reads back.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
            	prefsEditor.putInt("listIndex", listIndex);
            	prefsEditor.putInt("listTop", top);
            	// Playback state is saved only when a playlist exists. The scroll keys are always
            	// written.
            	if (playlist != null) {
                	prefsEditor.putString("playerState", playlist.getPlayerState().name());
                	// The current track may be -1 when nothing is selected.
                	prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
            	}
            	// commit writes synchronously, so the values are on disk before onPause returns.
            	prefsEditor.commit();
            }
        }
    }
    
    /**
     * Any earlier pending request is consumed as soon as the item exists.
     */
    private void showProgress() {
    	// If the action bar menu is not built yet, the request is remembered and
    	// onCreateOptionsMenu replays it once the refresh item exists.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		showProgress = false;
    	}
    	else
    		showProgress = true;
    }
    
    /**
     * Clears the pending flag too, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideProgress() {
    	if (refreshMenuItem != null) 
    		refreshMenuItem.setActionView(null);
    	showProgress = false;
    }
        
    /**
     * Updates the track title, time and play buttons when the audio
     * service is playing this playlist.
     */
    final void updatePlayerViews() {    	
		// Does nothing unless the service is bound and playing this activity's playlist.
		if (audioService != null && isPlayerShown()) {
			// An inactive service always shows 0:00 here.
			if (audioService.isActive()) {
				if (trackTitleView == null) {
			    	setTrackTitle(audioService.getNowPlayingText());
				}
				
				// The service's position goes through TimeFormatter, the same formatter used for
				// the broadcast SEEK_POSITION.
				int position = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1) {
					setPositionText(TimeFormatter.format(position));	
				}
				else
					setPositionText("0:00");
				// Every call while playing posts the runnable again, so a caller that runs often
				// also posts often.
				if (audioService.isPlaying() && positionView != null) {
					// Posts the progress updater one second (1000 ms) out, only while playing and
					// only once the time view has been found.
					positionView.postDelayed(progressRunnable, 1000);
				}
			}
			else {
				setPositionText("0:00");
			}
			// Play and pause buttons follow the service's real playing state, not the broadcast
			// that triggered the refresh.
			updatePlayButtons(audioService.isPlaying());
		}
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent for the share menu and the share action provider.
     */
    private Intent buildShareIntent() {
		String string = "";
		// Share text precedence: the service's now-playing text plus the stream URI for remote
		// items, then a description of the playlist's current item, then the activity title. The
		// "no track" message is never shared.
		if (audioService != null && audioService.isActive()) {
			//------ Audio service is playing. ------//
			String msg = audioService.getNowPlayingText();
			if (msg != null && msg.length() > 0 && !msg.equals(getString(R.string.no_track))) {
				string = getString(R.string.listening_to, msg); 
			}
			// The URI is appended even when the now-playing text was empty or "no track", so the
			// share may be the URI alone.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (string.length() > 0)
					string += " ";
				string += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			//------ Audio service is not playing. ------//
			string = describeItem(playlist.getCurrentItem());
		}
		// The fallback covers an idle service with no current track, and an item whose description
		// came out empty.
		if (string.length() == 0) {
			string = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio123549.this, themeIndex));
		}
		// Any share target that accepts text/plain can receive this intent.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, string);
		return intent;
    }
    
	///////////////////////////////////////////////////////////////////
    // Overrides.
    
	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the control buttons. Play, pause and stop go straight to the service, while previous
	 * and next only go there when the service is on this playlist.
	 */
	@Override
	public void onClick(View inView) {
		
        if (inView != null) {
        	switch (inView.getId()) {
        		// Play first hands this playlist to the service, so it replaces whatever the
        		// service was playing.
        		case R.id.play:
        			if (audioService != null) {
            			audioService.setPlaylist(playlist);
            			audioService.refreshPlaylist();
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Plays the current index, or 0 when there is no playlist.
                        serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
        			}
        			break;
        			
        		// Pause and stop act on the service whatever playlist it is playing.
        		case R.id.pause:
        			if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
        			}
        			break;
        			
        		case R.id.stop:
        			if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
        			}
        			break;
        			
        		// When the service is on another playlist, only the local current index moves. The
        		// list redraws and nothing starts playing.
        		case R.id.prev:
        			if (isPlayerShown()) {
                        Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
        			}
        			else if (playlist != null) {
            			playlist.previous();
            			BaseAdapter adapter = (BaseAdapter)getListAdapter();
            			if (adapter != null)
            				adapter.notifyDataSetChanged();
        			}
        			else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        			break;
        			
        		// Next mirrors previous. Locally the move is tagged AdvanceReason.MANUAL.
        		case R.id.next:
        			if (isPlayerShown()) {
                        Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
        			}
        			else if (playlist != null) {
    					playlist.next(AdvanceReason.MANUAL);
    					BaseAdapter adapter = (BaseAdapter)getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
        			}
        			else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        			break;
        			
        		// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL, and a message is
        		// always shown.
        		case R.id.indicator_shuffle_box:
        			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        			}
        			else {
        				// Turn shuffle off.
        				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        			}
        			break;
        			
        		// Reads the stored repeat mode, not the playlist's, and cycles OFF, ONE_TRACK,
        		// ALL_TRACKS, then OFF. A missing key counts as OFF, and a stored name that is no
        		// longer a constant makes valueOf throw.
        		case R.id.indicator_repeat_box:
        			switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
        				case OFF:
        					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        					break;
        					
        				case ONE_TRACK:
        					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        					break;
        					
        				case ALL_TRACKS:
        					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        					break;

        				default:
        					break;
        			}        			
        			break;
        	}
        }
	}

	/**
	 * Runs the context action chosen for one row. The menu group picks the action, and the row
	 * gives the track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem inItem) {
    	
    	// Stays true for every handled group, even when its flag or a null check skips the work.
    	boolean used = true;
    	int id = inItem.getItemId();
    	// An id of -1 is left to the superclass.
    	if (id != -1) {

    		// The group id picks the action, and the item id is the list row position given to
    		// menu.add in onCreateContextMenu. The playlist index is that row plus playlistOffset.
    		int menuRegionId = inItem.getGroupId();
    		// Play index is offset by the array index (id) of the track selection.
    		int playIndex = playlistOffset + id;

    		// Groups 1 to 4 and 6 match the entries added in onCreateContextMenu.
    		switch (menuRegionId) {
    			// The ringtone, notification and alarm groups share setAsRingtone and differ only
    			// in the RingtoneManager type.
    			case 1:
    				if (ringtoneEnabled)
    					setAsRingtone(playIndex, RingtoneManager.TYPE_RINGTONE);
    				break;

    			case 2:
    				if (notificationEnabled)
    					setAsRingtone(playIndex, RingtoneManager.TYPE_NOTIFICATION);
    				break;

    			case 3:
    				if (alarmEnabled)
    					setAsRingtone(playIndex, RingtoneManager.TYPE_ALARM);
    				break;

    			// Shares one row's description rather than the now-playing text that
    			// buildShareIntent uses.
    			case 4:
    				// Share.
    				if (shareEnabled) {
    					Intent shareIntent = null;
    					if (playlist != null) {
    						// A null item or playlist gives a toast and no share.
    						AudioItem item = playlist.getItem(playIndex);
    						if (item != null) {
    							String share = describeItem(item);
    							// Falls back to the activity title for an empty description.
    							if (share.length() == 0) {
    								share = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio123549.this, themeIndex));
    							}
    							shareIntent = new Intent(Intent.ACTION_SEND);
    							shareIntent.setType("text/plain");
    							shareIntent.putExtra(Intent.EXTRA_TEXT, share);    						
    						}
    						else {
    							Toast.makeText(
    									this, 
    									R.string.error_could_not_get_selected_item,
    									Toast.LENGTH_LONG)
    									.show();        		        		        		
    						}
    					}
    					else {
    						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					}
    					if (shareIntent != null) {
    						startActivity(shareIntent);
    					}
    				}
    				break;

    			// The lookup does not start here. showDialog leads to onPrepareDialog, which reads
    			// pendingItem and starts the task.
    			case 6:
    				// Track info dialog.
    				if (playlist != null) {
    					AudioItem item = playlist.getItem(playIndex);
    					if (item != null) {
    						item.getTrackType().isLiveStream();
    						pendingItem = item;
    						showDialog(TRACK_INFO_PROGRESS_DIALOG);
    					}
    				}
    				break;

    			// Only cacheable, non-live items are downloaded. The last argument of download
    			// matches the AUTOPLAY extra sent when the service is not bound.
    			case 11:
    				// Add to cache and play.
    		        if (playlist != null) {
    		        	AudioItem item = playlist.getItem(playIndex);
    		        	if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
    		            	if (cacheService != null) {
    		            		cacheService.download(item.getUri(), false, true);
    		            	}
    		            	else {
    			                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
    			                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
    			                startService(intent);    	            		
    		            	}
    		        	}
    		        }
    				break;

    			// Same as the previous group, but with autoplay off in both paths.
    			case 12:
    				// Add to cache and don't play.
    		        if (playlist != null) {
    		        	AudioItem item = playlist.getItem(playIndex);
    		        	if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
    		            	if (cacheService != null) {
    		            		cacheService.download(item.getUri(), false, false);
    		            	}
    		            	else {
    			                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			                intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
    			                intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
    			                startService(intent);    	            		
    		            	}
    		        	}
    		        }
    				break;

    			// Cancelling needs the bound cache service. There is no intent fallback here.
    			case 13:
    				// Cancel the download.
    		        if (playlist != null && cacheService != null) {
    					AudioItem item = playlist.getItem(playIndex);
    					if (item != null) {
    						cacheService.cancelDownload(item.getUri());
    					}
    		        }
    				break;
    				
    			// This group and the next both just play the row's track.
    			case 14:
    				// Play.
    				playTrack(playIndex);
    				break;
    				
    			case 15:
    				playTrack(playIndex);
    				break;
    				
    			// Pauses only when the row is the current track of the playlist the service is
    			// playing. Any other row does nothing.
    			case 16:
    				// Pause.
    				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex)) {
    					audioService.refreshPlaylist();
    					audioService.setAutoPlay(false);
            			Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            			startService(serviceIntent);
    				}
    				break;

    			case 17:
    				// Stop.
    				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex)) {
    					audioService.refreshPlaylist();
    					audioService.setAutoPlay(false);
            			Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            			startService(serviceIntent);
    				}
    				break;

    			// If the row is the service's current track, the player is released before its
    			// saved progress is set to 0. Any other row only has its progress reset, and only
    			// when the cache service is bound.
    			case 18:
    				// Erase progress.
    				if (audioService != null && playlist != null) {
    					boolean stopService = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex);
    					if (stopService) {
    						audioService.refreshPlaylist();
    						audioService.setAutoPlay(false);
    						audioService.releasePlayer();
    						if (cacheService != null) {
    							cacheService.setProgress(playlist.getUri(playIndex), 0);
    						}
    					}
    					else if (cacheService != null) {
    						cacheService.setProgress(playlist.getUri(playIndex), 0);
    					}
    					// Redraws only when something was changed above.
    					if (stopService || cacheService != null) {
    						BaseAdapter adapter = (BaseAdapter)getListAdapter();
    						if (adapter != null)
    							adapter.notifyDataSetChanged();
    					}
    				}
    				break;

    			// Deletes the cached clip directly, or through a DELETE intent when the cache
    			// service is not bound.
    			case 19:
    				// Delete clip.
    				if (playlist != null) {
						AudioItem item = playlist.getItem(playIndex);
						if (item != null) {
			                if (cacheService != null) {
			                	cacheService.deleteItem(item.getUri());
			                }
			                else {
			                	Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                	intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", item.getUri());
			                	startService(intent);
			                }
						}    					
    				}
    				break;

    			// Unknown groups go to the superclass, and its result is returned.
    			default:
    				used = super.onContextItemSelected(inItem);
    				break;
    		}
    	}
    	else
    		used = super.onContextItemSelected(inItem);
    	
        return used;
        
	}
	
	/**
	 * Dialog id for the track info view, shown after a lookup finishes.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Dialog ids used with showDialog and removeDialog; 0 is handled separately in onCreateDialog.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	/**
	 * Order: inflate the controls, wire the buttons, apply the theme, restore saved fields, then
	 * build the playlist or ask the manager to load it. Binding and receivers wait until onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The layout must hold the music_controls stub, the list and the background frosting view.
        setContentView(R.layout.audio_list);

        // Inflate the radio controls.
        ViewStub musicControlsView = (ViewStub)findViewById(R.id.music_controls);
        // Without the stub the controls are skipped, and the lazy button lookups later find
        // nothing.
        if (musicControlsView != null) {
        	musicControlsView.setLayoutResource(R.layout.radio_controls);
        	// With NO_ID the inflated controls keep the id from their own layout.
        	musicControlsView.setInflatedId(View.NO_ID);
        	// inflate replaces the stub with the radio controls layout and returns its root.
        	View v = musicControlsView.inflate();
        	if (v == null) {
        		musicControlsView.setVisibility(View.GONE);
        	}
        	else { 	
        		//-- Set the text color of the track title to grey. --//
        		TextView textView = (TextView)v.findViewById(R.id.track_title);
        		if (textView != null) {
        			try {
        				// A parse failure is ignored, so the title keeps its default color.
        				int color = ColorParser.parse("#bebebe");
        				textView.setTextColor(color);
        			}
        			catch (IllegalArgumentException e) {
        				
        			}
        		}
        	}
        }
		// Only play, pause and stop get this activity as listener. Previous, next and the
		// indicator boxes must get onClick wired another way for their cases to run.
		if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);				
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}        
		if (stopButton != null)
			stopButton.setOnClickListener(this);				
        
        // Use the theme from the settings.
    	if (themeIndex == -1)
    		themeIndex = ActionBarHelper.getThemeId(this);
        
    	// The support action bar may be null, in which case the home button and theme are not
    	// applied.
    	ActionBar ab = getSupportActionBar();
    	if (ab != null) {
        	// The home button icon is looked up by its resource name through the resource helper.
        	ActionBarHelper.setHomeButton(ab, false, sResourceHelper.getResourceId(this, "button_grid"));
        	
        	// Set the theme.
        	ActionBarHelper.applyTheme(this, ab, themeIndex);
    	}
    	
    	// Long presses on list rows then reach onCreateContextMenu.
    	ListView listView = getListView();
    	registerForContextMenu(listView);
    	
		// The frosting view is optional in the layout.
		View backFrostView = findViewById(R.id.background_frosting);
		if (backFrostView != null) {
			// ARGB color whose alpha is 0x7F out of 0xFF, so it is about half transparent.
			backFrostView.setBackgroundColor(0x7F333333);
		}        
    	
		boolean gettingTrackInfo;
    	// A non-null bundle means recreation, so the dialog state, title and progress flags come
    	// back from it.
    	if (savedInstanceState != null) {
			infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is in progress if an item was saved mid-lookup or the dialog was showing.
			gettingTrackInfo = pendingItem != null ? true : infoDialogShown;
			// These keys must match the ones onSaveInstanceState writes.
			infoText = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			streamDetails = savedInstanceState.getString("TrackInfoShoutcast");
			infoSubtitle = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// The title is restored before the playlist exists, so the label keeps its text across
			// rotation.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Restored before the menu exists, so onCreateOptionsMenu can replay it.
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	else {
    		gettingTrackInfo = false;
    	}
    	
        // Starts cleared, so a restart does not play track 0 unless a later step sets it.
        restorePending = false;
        // While the manager is already loading, no second load is started. The running load's
        // broadcast installs the playlist.
        if (!Radio123549_PlaylistManager.isLoading(this)) {
        	//-- 1. Check if the playlist is expandable. --//
            playlistExpandable = Playlist.isExpandable(this,
            		R.array.Radio123549_track_types, 
            		R.array.Radio123549_track_files);
            
            // An expandable playlist is loaded with a one-day limit, or 0 while track info was
            // being shown or fetched.
            if (playlistExpandable) {
            	needRefreshAction = true;
        		// Load playlist in the background.
            	loadPlaylist(!infoDialogShown && !gettingTrackInfo ? 86400000L : 0L);
            }
            else {
            	//-- 2. Create static list from arrays. --//
            	playlist = new PlaylistBuilder(this)
            		.setName("Radio123549/radio_playlist_341671_283381_123549")
            		.addTracks(Radio123549.this, 
	            		R.array.Radio123549_track_files, 
	            		R.array.Radio123549_track_titles,
	            		R.array.Radio123549_track_descriptions,
	            		R.array.Radio123549_track_types)
	            		.setSource(PlaylistSource.AUTOMATIC)
	        			.setPlaylistMode(getPlaylistMode())
	        			.setRepeatMode(RepeatMode.OFF)
	        			.setOwner(this.getClass().getName())
        			.build();
            	// A static list is ready at once and needs no manager, broadcast or spinner.
            	refreshListView(listView);
            }
        }
        else {
        	// After recreation these flags come from the saved state, so they are recomputed only
        	// on a fresh start while the manager is already running.
        	if (savedInstanceState == null) {
	        	//- 3. The playlist manager has already been started. --//
	        	playlistExpandable = Playlist.isExpandable(this,
	            		R.array.Radio123549_track_types, 
	            		R.array.Radio123549_track_files);
	        	// The refresh action is kept only for expandable playlists.
	        	needRefreshAction = playlistExpandable;	
        	}
        	
        	// Only an expansion shows the spinner. A plain load in progress does not.
        	boolean isWorking = Radio123549_PlaylistManager.isExpanding(this);
        	// Picks up a load or expansion that was already running before this instance was
        	// created.
        	if (isWorking) {
        		showProgress();
        	}
        }
        
        // We want the volume controls to apply to the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The tracker and the service helper are set up last, after the content view and playlist.
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
	}

	/**
	 * Builds the long-press menu. Each entry's item id is the row position, and its group id is
	 * the action that onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu, 
		View v,
		ContextMenu.ContextMenuInfo menuInfo) {
    	
    	// The superclass adds its entries first.
    	super.onCreateContextMenu(menu, v, menuInfo);

        // Get the context menu information.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // Rows map to playlist indexes through playlistOffset, the same mapping
	    // onContextItemSelected uses.
	    int idx = info.position + playlistOffset;
	    
	    // Have the playlist, add menu items for available operations on a single track.
        if (playlist != null && playlist.isValidIndex(idx)) {
    		// Rows past the end of the playlist get no menu at all.
    		AudioItem item = playlist.getItem(idx);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			// Track info is offered only when the row's item exists.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
        	
            // The ringtone entry is offered only where canSetRingtone allows it. Notification and
            // alarm entries depend only on their flags.
            if (ringtoneEnabled && canSetRingtone())
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            // The notification and alarm entries are added even though canSetRingtone is not
            // checked for them.
            if (notificationEnabled)
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);              	
        }
    }
        
	/**
	 * Creates a dialog once per id. Later showDialog calls reuse it, and onPrepareDialog refills
	 * it each time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;

		switch (id) {
			// Id 0 uses the shared factory dialog.
			case 0:
				dialog = DialogFactory.create(this);
				break;
					
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields.
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
				break;
				
			// Indeterminate spinner shown while the track info task runs. Cancelling it calls
			// CancelTaskOnCancelListener.
			case TRACK_INFO_PROGRESS_DIALOG:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
				
			// Other ids go to the superclass, which may return null.
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * Builds the options menu, and keeps or removes the share and refresh items based on the
	 * flags.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu inMenu) {
		
		MenuInflater menuInflater = getSupportMenuInflater();

		//-- Add content. --//
		menuInflater.inflate(R.menu.radio_list_options_menu, inMenu);
		// The share intent is built when the menu is created, so it reflects the track at that
		// moment.
		if (showShareAction) {
			//-- Show the share action item. --//
			MenuItem item = inMenu.findItem(R.id.share);		
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					// Share history is kept in this file name.
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			//-- Hide the share action item. --//
			inMenu.removeItem(R.id.share);
		}
		
		//-- Add items from default menu. --//
		menuInflater.inflate(R.menu.default_options_menu, inMenu);
		
    	// Refresh action.
        if (needRefreshAction) {
        	// Get the refresh menu item.
        	refreshMenuItem = inMenu.findItem(R.id.refresh);

    		// Replays a progress request made before the menu existed, or one restored from saved
    		// state.
    		if (showProgress) {
    			// Now that refreshMenuItem is set, this call shows the spinner and clears the
    			// flag.
    			showProgress();
    		}
        }    		
        else {
        	// Nulling the item makes showProgress only remember later requests.
        	refreshMenuItem = null;
        	// Remove the refresh action image.
        	inMenu.removeItem(R.id.refresh);
        }

		// The superclass result decides whether the menu is shown.
		return super.onCreateOptionsMenu(inMenu);			
	}
	
	/**
	 * The tracker is told before super runs.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// The lookup is cancelled so that its callback does not work on a destroyed activity.
		if (infoTask != null) {
			// cancel(true) may interrupt a running lookup.
			infoTask.cancel(true);
			infoTask = null;
		}
		// The pending item is cleared so that nothing leaks past destruction.
		pendingItem = null;
		// Drops the service reference; this method does not unbind.
		audioService = null;
	}
	
	/**
	 * A tap plays the tapped track. The row maps to the playlist by the same offset the context
	 * menu uses.
	 */
	@Override
	protected void onListItemClick(ListView inView, View selectedView, int inPosition, long inId) {
		int selectionIndex = playlistOffset + inPosition;
		// Negative indexes are skipped; the superclass is still notified.
		if (selectionIndex >= 0) {
			playTrack(selectionIndex);
		}
		
		super.onListItemClick(inView, selectedView, inPosition, inId);
	}
	
	/**
	 * Handles action bar and menu items. An unhandled item goes to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		boolean eaten = false;
		switch (inItem.getItemId()) {
			
			// Always shows the "no current track" toast, whatever the service is doing.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				eaten = true;
				break;
				
			// Stop is marked handled even when the service is not bound.
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				eaten = true;
				break;

			// Builds a fresh share intent at tap time.
			case R.id.share:
				startActivity(buildShareIntent());
				eaten = true;
				break;
				
			// The shuffle items are not marked eaten, so ActionBarHelper and the superclass also
			// see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			// The repeat items are ignored until a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					eaten = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					eaten = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					eaten = true;
				}
				break;
				
			// The scroll position is saved before the re-expansion, so refreshListView can restore
			// it when the new list arrives.
			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				eaten = true;
				break;

			default:
				break;
		}
		// Short-circuit order: a handled item skips both ActionBarHelper and the superclass.
		return eaten || ActionBarHelper.handleMenuItem(this, inItem) || super.onOptionsItemSelected(inItem);
	}
	
	/**
	 * The scroll position and playback state are saved after super returns.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
        savePlaybackPosition();
	}
	
	/**
	 * Runs on every showDialog. For the info dialog it fills the views, and for the progress
	 * dialog it starts the lookup.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The info view is filled only while infoDialogShown is true.
		if (id == TRACK_INFO_DIALOG) {
			if (infoDialogShown) {
				if (trackInfoView != null) {
					// Each field's heading, separator line and text are hidden together when the
					// value is null or empty.
					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					// The title row always stays visible and falls back to a "no title" string.
					if (title != null) {
						if (infoText != null && infoText.length() > 0)
							title.setText(infoText);
						else
							title.setText(getString(R.string.track_has_no_title));
					}
					
					// Artist.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					// The artist, album, year, shoutcast and description blocks repeat one
					// pattern, so a new field should copy it.
					if (trackArtist == null || trackArtist.length() == 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					
					// Album.
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum == null || trackAlbum.length() == 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					
					// Year.
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackYear == null || trackYear.length() == 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					
					// Shoutcast.
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (streamDetails == null || streamDetails.length() == 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(streamDetails);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					
					// Description.
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (infoSubtitle == null || infoSubtitle.length() == 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(infoSubtitle);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Restore the scroll position once the layout is done.
								sv.post(new ScrollToBottomRunnable(this, sv));
							}
						}
					}
				}
			}
		}
		else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			
			// pendingItem is set by the context menu or restored from saved state.
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams use the stream info task. Asset tracks read tags through an asset
				// file descriptor, and other tracks by URI.
				if (item.getTrackType().isLiveStream()) {
					// The live stream task is given the item's URI.
					pendingItem = item;
					MetadataLookupListener callback = new MetadataLookupListener(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				}
				else {
					pendingItem = item;
					TrackInfoListener callback = new TrackInfoListener(this, item);
					// Asset tracks must be opened through the asset manager, since their URI is a
					// path inside the package.
					if (item.isAsset()) {
						// Get asset file descriptor for asset audio tracks.
						AssetDecodeTask task = new AssetDecodeTask(callback);
						infoTask = task;						
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set; for
							// example, folder "music" and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							// openFd throws IOException for a missing asset.
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							// On failure the lookup state is cleared and the error is reported
							// through the handler, not inside onPrepareDialog.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								// ShowInfoRunnable is posted so that the follow-up runs after
								// onPrepareDialog returns.
								handler.post(new ShowInfoRunnable(this, item));
							}
						}
					}
					else {
						// Other tracks are decoded by URI.
						FileDecodeTask tagTask = new FileDecodeTask(callback);
						infoTask = tagTask;
						tagTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item the progress dialog is removed and the failure reported
					// on a later message, not while it is still being prepared.
					handler.post(new ShowTrackErrorRunnable3(this));
				}
			}
		}
	}
	
	/**
	 * Only expandable playlists are reloaded on restart. A static list stays as built in onCreate.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The manager's stored status decides between a fresh expansion and a reload.
		if (playlistExpandable) {
			// Expand the playlist if necessary and reload it.
			ActivityTracker.onRestart();
			// EXPANDED triggers a fresh expansion. SAVED reloads the saved file if it is less than
			// one day old. Any other status does nothing.
			PlaylistStatus status = Radio123549_PlaylistManager.readStatus(this);
			// EXPANDED leads to a new expansion, which shows the spinner again.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Load playlist and then update UI and audio service with it.
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * listState is only stored here and applied in onResume, after the list adapter may have been
	 * set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}	
	
	/**
	 * Applies the restored list state once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// listState is set by onRestoreInstanceState, and also by onSaveInstanceState when the
		// activity is not recreated.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Listens until onStop unregisters it.
			listState = null;	// Set to null so we don't restore it again on subsequent onResume's without an intervening save-and-restore instance cycle.
		}
		ActivityTracker.onResume(this);
	}
	
	/**
	 * Saves the list state, track info fields, progress flags and title under the keys onCreate
	 * reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	// The item is written only when a lookup is pending, so a restored null means no lookup
    	// was pending.
    	if (pendingItem != null)
    		outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putBoolean("ShowingTrackInfo", infoDialogShown);
		// The dialog's scroll offset is captured only while the dialog is shown; otherwise the
		// last stored value is saved.
		if (infoDialogShown) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					infoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", infoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", infoText);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", streamDetails);
		outState.putString("TrackInfoDescription", infoSubtitle);
		
		// These three flags let onCreate skip recomputing them after recreation.
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the services, registers the four receivers, and refreshes the player views. onStop
	 * undoes each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
       
        ActivityTracker.onStart(this);
        
        // The action bar theme is reapplied on every start.
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Binds only when neither bound nor already binding, so starting twice does not create two
		// connections.
		if (!audioServiceBound && !serviceBinding) {
			serviceBinding = true;
			// Binding with BIND_AUTO_CREATE creates the service if needed. Player type 3 goes in
			// the START intent.
			Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever this flag is false.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		//--------- Register the receivers to listen for service messages. ---------//
		if (audioServiceReceiver == null) {
			// Covers the five audio service actions that AudioServiceReceiver handles.
			IntentFilter filter1 = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			filter1.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED"); 
			filter1.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
	    	filter1.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			filter1.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter1);
			}
		}
		if (setRingtoneReceiver == null) {
			// Receives the results of SetRingtoneService.
			IntentFilter filter1 = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			filter1.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter1);
			}
		}
		if (cacheReceiver == null) {
			// Cache broadcasts for download, delete and status changes.
			IntentFilter filter1 = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			filter1.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			filter1.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through the field, not a constructor.
			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.radio = this;
			registerReceiver(cacheReceiver, filter1);
		}
		if (playlistReceiver == null) {
			// Covers the five playlist manager results handled by PlaylistManagerReceiver.
			IntentFilter filter1 = new IntentFilter("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter1.addAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter1.addAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter1.addAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter1.addAction("com.mivorio.dev283381.app341671.Radio123549.PlaylistManager.broadcast.ERROR");
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter1);
			}
		}
		// Brings title, time and buttons up to date with the service after the activity was
		// stopped.
		updatePlayerViews();
	}
	
	/**
	 * Saves, cancels, unbinds and unregisters everything that onStart set up.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved on stop only for expandable playlists, and not while the manager
		// is busy, so an unfinished load or expansion is not overwritten.
		if (playlistExpandable && !Radio123549_PlaylistManager.isSaving(this)) {
			// Hands the current playlist to the manager to write to disk.
			savePlaylist();
		}
		
		// The pending task is cancelled so that it does not finish after the activity stops.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
        // Unbinding clears both flags, so onStart binds again on the next start.
        if (audioServiceBound) {
    		// The connection is unbound before the flags are cleared, and only while bound.
    		unbindService(audioConnection);
        	audioServiceBound = false;
        	serviceBinding = false;
        }
        if (cacheServiceBound) {
        	// Unbound only if the flag says bound.
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        }
		
		//-- Unregister the receivers. ---//
		if (audioServiceReceiver != null) {
			// Each receiver is unregistered and nulled, so onStart registers a fresh one next
			// time.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
        // Cached views are dropped so they are looked up again after restart.
        trackTitleView = null;
		// The seek bar must be looked up again by resetPosition after restart.
		seekBar = null;
        
        // The spinner and its pending flag are cleared, so a restarted activity only shows
        // progress when asked again.
        hideProgress();
        ActivityTracker.onStop(this);
	}
	
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the "no track" string, and
	 * it is saved under StatusText.
	 */
	String statusText;

	/**
	 * Records the title even when the view is missing, so it can still be saved and compared
	 * later.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Posted by updatePlayerViews one second out while playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable2(this);
}
