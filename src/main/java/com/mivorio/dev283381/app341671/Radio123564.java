/*
 * Shows a radio playlist in a list and lets the user play, pause, stop and step through tracks,
 * with per-track context actions for caching, sharing, ringtones and track info. onStart binds an
 * audio service and a cache service, and onStop unbinds them; when a service reference is null,
 * actions fall back to starting that service by intent. An expandable playlist is loaded or
 * expanded by a separate playlist manager service, whose broadcasts PlaylistManagerReceiver
 * handles; a non-expandable one is built from resources. AudioServiceReceiver turns playback
 * broadcasts into title, seek bar, time and button updates. Shuffle and repeat modes persist in
 * shared preferences.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate. onClick also
 * dispatches the prev, next, shuffle and repeat view ids to the same handler.
 */
public class Radio123564 extends SherlockListActivity implements View.OnClickListener {
    
    /* UI */                
    private Toast toast = null;
    /**
     * Added to adapter positions to turn them into playlist indexes. Being private and not
     * assigned in this class, it keeps Java's default of 0, so position 3 maps to playlist index
     * 3.
     */
    private int  listOffset;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * The refresh menu item found in onCreateOptionsMenu, or null when that item was removed; show
     * and hideRefreshProgress swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Decides whether the refresh item stays in the options menu. It is true for expandable
     * playlists and is kept across recreation under "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * Set when showRefreshProgress runs before the menu exists, so that onCreateOptionsMenu can
     * replay the progress once refreshItem is found.
     */
    private boolean progressPending;
    /**
     * List scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Looked up lazily by resetSeekBar and cleared in onStop, so it is found again after the views
     * are rebuilt.
     */
    SeekBar seekBar;

    /* Services */
    AudioService audioService;
    /**
     * onStart and playTrack call bindService only while this is false. onStop resets it after
     * unbinding.
     */
    boolean serviceBound = false;
    /**
     * Blocks a second bindService call between the request and the connection callback. Both
     * onStop and a new bind in playTrack change it.
     */
    private boolean bindRequested = false;
    /**
     * Receives this activity; the same instance must be passed to bindService and unbindService so
     * the unbind matches the bind.
     */
    private ServiceConnection audioConnection = new ThirdAudioServiceConnection(this);
    /**
     * Set to true while the configuration-change retain callback runs and reset to false in
     * onPause.
     */
    private boolean retaining;
    /**
     * Registered in onStart and unregistered and nulled in onStop; the null check in onStart
     * prevents a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /* Ringtone/sound management support */
    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled and alarmEnabled, these flags gate both adding the sound
     * entries in onCreateContextMenu and acting on them in onContextItemSelected.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Listens for the ringtone service's RINGTONE_SET and ERROR actions while the activity is
     * started.
     */
    private SetRingtoneReceiver ringtoneReceiver;    
    /**
     * Listens for cache DOWNLOADED, DELETED and STATUS_CHANGE broadcasts between onStart and
     * onStop.
     */
    private AudioCacheServiceReceiver cacheReceiver;

    /* Caching support */
    boolean cacheBound;
    /**
     * cacheBound guards both the bind in onStart and the unbind in onStop for this connection.
     */
    private ServiceConnection cacheConnection = new ThirdCacheServiceConnection(this);
    /**
     * When non-null, cache menu actions call the service directly; when null, they send the same
     * request as a startService intent.
     */
    AudioCacheService audioCacheService;

    /* Track info support */
    private View trackInfoView;
    /**
     * The item whose info is being fetched or shown. It is saved under "GettingTrackInfo", and a
     * non-null value at restore counts as track info being active.
     */
    AudioItem trackInfoItem;
    /**
     * The background decode task for track info, which onDestroy cancels with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * These track info strings feed onPrepareDialog; a null or empty value hides that row's
     * heading, divider and text. All are kept in the saved state bundle.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * When true, bindListAdapter starts track 0 after the adapter is set, and then clears the
     * flag. onCreate sets it to false.
     */
    boolean scrollPending;
    /**
     * Whether the track info dialog is on screen. onSaveInstanceState reads the dialog's scroll
     * offset only while this is set.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the track info dialog, saved and restored through the bundle.
     */
    int trackInfoScrollY;

    /* Sharing support */
    private boolean shareEnabled = true;
    
    /* Alternate UI elements */
    private ImageView artView;
    /**
     * The play, pause and stop buttons are found lazily; updatePlayPauseButtons shows exactly one
     * of play and pause.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /* Action bar config */
    int actionBarStyle = -1;     
    
    /* Playlist expansion support */
    private boolean playlistExpandable;
    /**
     * Registered in onStart and removed in onStop; it swaps in loaded or expanded playlists from
     * the manager.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The list shown by this activity. It may be a different object from the service's playlist,
     * so comparisons use isSamePlaylist rather than identity.
     */
    Playlist playlist;
    
    /* Music data cache refresh support */
    Radio123564CacheRefreshTask cacheRefreshTask;
    
    /* Static, activity-wide data */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /* Handles missed messages */
    private final Handler handler = new Handler();

    /* Share action provider support */
    private boolean shareHistoryEnabled = false;

    /**
     * Visibility flag for the blinking time display, read and written outside this class.
     */
    boolean blinkVisible = false;
    /**
     * Posted on the time view one second after refreshPlaybackUi finds the service playing.
     */
    Runnable progressTask = new Radio123564ProgressTask(this);
    /**
     * Refreshed from the podcast preferences in onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. Receivers
     * compare it with the no_track string before clearing the title.
     */
    String statusText;
    /**
     * Nulled in playTrack and onStop, so the next refreshPlaybackUi looks the view up again and
     * resets the title.
     */
    private TextView trackTitleView;
    /**
     * Found lazily by setTimeText; stopProgressTimer does nothing until it exists.
     */
    TextView timeCurrentView;
        
    /* Static data */
    private static boolean debugEnabled = true;    
    
    /**
     * Its tick is the blink task. A paused state starts the timer, and preparing, playing or
     * stopped states stop it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio123564BlinkTask(this));
	
	/* Dialogs */
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog ids used with showDialog; onCreateDialog also handles id 0 through DialogFactory.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/* Context menu groups */
	private static final int MENU_RINGTONE = 1;
	/**
	 * Context menu group ids pick the action in onContextItemSelected, while the menu item id
	 * carries the list position.
	 */
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_CACHE = 11;
	private static final int MENU_CACHE_ONLY = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_PAUSE = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESTART = 18;
	private static final int MENU_DELETE_FROM_CACHE = 19;
	
	/**
	 * Creates now playing text for the given item, suitable for use with a view or intent.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		// A null item still yields the listening_to format, just with an empty argument.
		if (audioItem == null) {
			return getString(R.string.listening_to, "");
		}
        // Example: title "Song", artist "A", album "B", no year gives "Song (A, B)"; with only
        // year "Y" it gives "Song (Y)".
        String title = audioItem.getTitle();
		if(title != null && title.length() > 0) {
			/* Append artist/album/year if available */
			String artist = audioItem.getArtist();
			String album = audioItem.getAlbum();
			String year = audioItem.getYear();
			boolean hasArtist = (artist != null && artist.length() > 0);
			boolean hasAlbum = (album != null && album.length() > 0);
			boolean hasYear = (year != null && year.length() > 0);
			// The parenthesised part is added only when at least one of artist, album or year is
			// non-empty.
			if(hasArtist || hasAlbum || hasYear) {
				title += " (";
				if(hasArtist) {
				    title += artist;
				    if(hasAlbum) {
				    	title += ", " + album;
				    }
				    if(hasYear) {
				    	title += ", " + year;
				    }
				}
				else if(hasAlbum) {
					title += album;
				    if(hasYear) {
				    	title += ", " + year;
				    }
				}
				else if(hasYear) {
					title += year;
				}
				title += ")";
			}

	    	/* Append the link if it is to be shared */
	    	if (audioItem.shouldShareUri()) {
	    		// The URI is appended with a separating space, so a shared item reads "Song (A)
	    		// uri".
	    		if (title.length() > 0) {
	    			title += " ";
	    		}
	    		title += audioItem.getUri();    		
	    	}
    	}
		else {
			// Without a title, the URI stands in as the text, and a null or empty URI becomes "".
			// No share link is appended on this branch.
			title = audioItem.getUri();
			if(title == null || title.length() <= 0) {
				title = "";
			}
		}
		
		// Wrapped last, so the listening_to format receives the full composed string.
		title = getString(R.string.listening_to, title);
    
		return title;
	}
	
	/**
	 * Requests the selected item as a ringtone, sound, or notification.
	 */
    private void setRingtone(int selected, int type) {
    	// Setting a sound needs mounted external storage; otherwise the toast names the sound type
    	// through getTypeLabel.
    	String rt = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(rt)) {
			Playlist lpl = playlist;
			if (lpl != null) {
		        // An index outside the playlist gives a null item, which leads to the "could not
		        // get selected item" toast.
		        AudioItem audioItem = lpl.isValidIndex(selected) ? lpl.getItem(selected) : null;
		        if (audioItem != null) {
        	 		/* Refuse to set ringtone of live item */
        	 		if (audioItem.getTrackType().isLiveStream()) {
        	 			// Live streams cannot be copied as a sound, so they are refused with a
        	 			// toast naming the type.
        	 			Toast.makeText(Radio123564.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        	 		}        	 		                
                    else if (!isPhoneAvailable() && type == 1) {
                    	// Type 1 is RingtoneManager.TYPE_RINGTONE; a device whose phone type is
                    	// PHONE_TYPE_NONE gets a toast instead of a request.
                    	Toast.makeText(Radio123564.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();                    	
                    }
                    else {
                        /* Request service to perform copy - we have to use a service because
                         * the copy operation may take longer than an Activity lifecycle.
                         */
            	        Intent intent = new Intent(Radio123564.this, SetRingtoneService.class);
            	    	// The item, the playlist folder and the RingtoneManager type travel as
            	    	// extras, so the service can locate the file without this activity.
            	    	intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", audioItem);
    					intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", lpl.getFolder());
            	    	intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", type);
            	    	startService(intent);        		                
                    }
        	    }
                else {
                	Toast.makeText(
        	 			Radio123564.this,
        	 			R.string.error_could_not_get_selected_item,
        	 			Toast.LENGTH_LONG).show();
                }
	        }
	        else {
            	 Toast.makeText(Radio123564.this,
            	 	R.string.error_no_playlist,
            	 	Toast.LENGTH_LONG).show();
        	}
	    }
	    else {
	 		// Reached when the storage state is anything other than MEDIA_MOUNTED, including
	 		// read-only.
	 		Toast.makeText(
	 			Radio123564.this,
	 			getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
	 			Toast.LENGTH_LONG).show();
	    }
    }
 
/**
 * Requests loading of the current music list.
 */
private void requestPlaylistLoad(long maxAgeMillis) {		
	// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes
	// PlaylistManagerReceiver call expandPlaylist. Load, save and expand share the same JSON file
	// name.
	Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.action.LOAD", null, this, Radio123564_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123564_playlist.json");
	intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	startService(intent);
}

/**
 * Assigns the music list to the list adapter.
 */
void bindListAdapter(ListView listView) {
	// A null list view leaves both the adapter and the position untouched.
	if(listView != null) {
		/* Update view */
		if (getListAdapter() == null) {
			/* First time; create the list adapter */
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123564));
		}
		else {
			// Later calls keep the existing adapter and only swap its playlist, so list state is
			// not rebuilt.
			PlaylistAdapter la = (PlaylistAdapter)getListAdapter();
			if (la != null) {
				la.setPlaylist(playlist);
			}
		}
		// Reapplies the first visible index and pixel offset stored by saveListPosition; with no
		// stored value it scrolls to index 0 at offset 0.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if(preferences != null){
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
			/* Start playing the first track if that is still pending
			 * now that the adapter has been set.
			 */
			if(scrollPending && playlist != null && audioService != null) {
				// Track 0 is auto-started if the service is idle, or if it is active on a
				// different playlist, so a playing list that matches this one is left alone.
				Playlist sp = audioService.getPlaylist();
				boolean matches = playlist.isSamePlaylist(sp);
				if(audioService.isIdle() 
						|| (audioService.isActive() && !matches)
						) {
					/* Service is not playing or it's playing something different from what 
					 * we have displayed here.
					 */
					playTrack(0);
				}
				// Cleared after the check so auto-start is attempted at most once per pending
				// request.
				scrollPending = false;
			}
		}	
}

/**
 * Sets and applies the playlist mode.
 */
private void setPlaylistMode(PlaylistMode mode, String message) {
	// The mode is applied to both the local and the service's playlist, since they can be
	// different objects, and is then persisted by name.
	if (playlist != null) {
		playlist.setPlaylistMode(mode);
	}
	Playlist sp = audioService != null ? audioService.getPlaylist() : null;
	if(sp != null) {
		sp.setPlaylistMode(mode);
	}		
	// commit writes synchronously, so the value is on disk before the toast appears.
	SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
    	SharedPreferences.Editor e = settings.edit();
    	if (e != null) {
    		e.putString("PLAYLIST_MODE", mode.name());
    		e.commit();
    	}
    }
    // A null or empty message keeps the change silent, which is how the options menu calls it.
    if (message != null && message.length() > 0) {
    	showToast(message);
    }
}

/**
 * Sets and applies the repeat mode.
 */
private void setRepeatMode(RepeatMode mode, String message) {
	// Saved as REPEAT_MODE; the repeat indicator click reads it back to choose the next mode in
	// the cycle.
	if (audioService != null) {
		audioService.setRepeatMode(mode);
	}
	if (playlist != null) {
		playlist.setRepeatMode(mode);
	}
	SharedPreferences settings = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE);
    if (settings != null) {
    	SharedPreferences.Editor e = settings.edit();
    	if (e != null) {
    		e.putString("REPEAT_MODE", mode.name());
    		e.commit();
    	}
    }
    if (message != null && message.length() > 0) {
    	showToast(message);
    }
}

/**
 * Uses Toast to show a message without delay.
 */
private void showToast(String message) {
	// Reuses one Toast instance, so rapid repeated messages replace its text instead of queueing
	// separate toasts.
	if(message != null && message.length() > 0) {
		if(toast == null) {
			toast = Toast.makeText(Radio123564.this, "", Toast.LENGTH_SHORT);
		}
		if(toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
}
        /**
         * Updates the state for the play/pause buttons to the specified value.
         */
        private void updatePlayPauseButtons(boolean isPlaying) {
        	// Pause shows only if the service is playing and the list is this one. If the service
        	// plays another list, play stays visible even while audio is playing.
        	boolean isPlayingPlaylist = isPlaying && isPlayingThisPlaylist();
        	if(playButton == null) {
        		playButton = (ImageButton)findViewById(R.id.play);
        	}
        	if (playButton != null) {
            	if(isPlayingPlaylist) {        					
                	playButton.setVisibility(View.GONE);
            	}
            	else {        					
                	playButton.setVisibility(View.VISIBLE);
            	}                	            		                          		            		
        	}
    		if(pauseButton == null) {
    			pauseButton = (ImageButton)findViewById(R.id.pause); 	    	    		
    		}
    		if (pauseButton != null) {
            	if(isPlayingPlaylist) {        					
            		pauseButton.setVisibility(View.VISIBLE);
            	}
            	else {        					
            		pauseButton.setVisibility(View.GONE);
            	}        			    	        			        	    		
        	}
        }
    
    /**
     * Is the given item already in the audio cache?
     */
    boolean isCached(String uri) {
    	// False when the cache service is unbound or the URI is null or empty; otherwise it checks
    	// whether the service's file path for the URI exists.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Starts playing the specified track.
     */
    private void playTrack(int track) {
    	// The index is set before the playlist is handed to the service, so the service sees the
    	// chosen track as current.
    	if (playlist != null) {
    		playlist.setCurrentIndex(track);
    	}
    	AudioItem ai = (AudioItem)getListAdapter().getItem(track);
        if (ai != null) {
        	/* Start playing */
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        	    audioService.refreshPlaylist();
        		// Auto-play is turned off, and the TRACK_INDEX extra selects which track the play
        		// action starts.
        		audioService.setAutoPlay(false);
        	    Intent i = new Intent(
        	    		audioService.getPlayAction(), null, 
        	    		this, audioService.getClass());
        	    i.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", track);
    		    /* Start service now, then bind to it if needed */
    		    startService(i);
    		    // Forces refreshPlaybackUi to look the title view up again and show the new
    		    // now-playing text.
    		    trackTitleView = null;
    	            
    		    // startService keeps the service running on its own; binding is added only when
    		    // there is no bound connection yet, otherwise the UI refreshes at once.
    		    if(!serviceBound) {
    			    bindRequested = true;
    			    bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
    		    }
    		    else {
    			    refreshPlaybackUi();
    		    }
        	    
        	}
        }
    }
	
	/**
	 * Tells the audio service to play a new playlist.
	 */
	private void syncPlaylist(Playlist newPlaylist) {
		// Does nothing if the service is unbound or newPlaylist is null; if the service has no
		// playlist, newPlaylist is handed over without index adjustment.
		if(audioService != null && newPlaylist != null) {
			Playlist sp = audioService.getPlaylist();
			if(sp != null) {
				boolean adjustCurrent = true;
				// Called before the comparisons below, which rely on whatever state it sets up.
				Playlist.prepareComparison();
				// When the service already holds this activity's list, the current index is kept
				// as it is.
				if(sp.isSameAs(playlist)) {
					/* Same reference, no index to adjust */
					adjustCurrent = false;
				} 
				else if(!sp.isSamePlaylist(newPlaylist)) {
					/* Not the same playlist, no need to sync it */
					return;
				}
				if(adjustCurrent) {
					/* Set the new track index */
					int newIndex;
					// The service's index is trusted only if its item matches what the service is
					// really playing.
					int ci = sp.getCurrentIndex();
            		if(ci != -1 && AudioItem.isSame(sp.getItem(ci), audioService.getCurrentItem())) {
            			newIndex = ci;
            		}
            		else {
            			/* We're not playing the track that the playlist
            			 * thought was playing. Find the track.  
            			 */
            			AudioItem audioItem = audioService.getCurrentItem();
            			// Otherwise the playing item is searched for in the new list, first as an
            			// item and then by URI; -1 means not found.
            			if(audioItem != null) {
            				newIndex = newPlaylist.indexOf(audioItem);
            				if(newIndex == -1) {
            					newIndex = newPlaylist.indexOfUri(audioItem.getUri());
            				}
            			}
            			else {
            				newIndex = -1;
            			}
            		}
					// An index of -1 or one out of range leaves newPlaylist's current index
					// unchanged.
					if(newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The new list takes over the service's playback state, so rows show the right
				// playing or paused marker.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// After this the service plays from the new object, and refreshPlaylist lets it pick
			// up the change.
			audioService.setPlaylist(newPlaylist);
    	    audioService.refreshPlaylist();
		}
	}
         
        /**
         * Looks the time view up on first use and ignores the text if the layout has no such view.
         */
        void setTimeText(String timeText) {
			if(timeCurrentView == null) {
				timeCurrentView = (TextView)findViewById(R.id.time_current);
	    	}
			if(timeCurrentView != null) {
				timeCurrentView.setText(timeText);
			}
        }
        
    	/**
    	 * Maps RingtoneManager's TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4) to
    	 * labels; other values throw IllegalArgumentException.
    	 */
    	private String getTypeLabel(int type) {
    		String label;
    		switch(type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			label = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			label = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			label = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    		}
    		return label;
    	}  
    	
        /**
         * statusText is updated even when the view is missing, so saved state still carries the
         * latest title.
         */
        private void setTrackTitle(String title) {
        	statusText = title;
        	if(trackTitleView == null) {
        		trackTitleView = (TextView)findViewById(R.id.track_title);
        	}
        	if(trackTitleView != null) {
        		trackTitleView.setText(title);
        	}
        }
        
        /**
         * Stops the progress timer and shows the current time.
         */
        private void stopProgressTimer() {
        	// Needs both the timer and the time view; setting VISIBLE afterwards leaves the time
        	// showing once blinking stops.
        	if (progressTimer != null && timeCurrentView != null) {
        		progressTimer.stop();
        		timeCurrentView.setVisibility(View.VISIBLE);
        	}
        }
        
        /**
         * Resets the seek bar and the time display.
         */
        private void resetSeekBar() {
        	// Puts the seek bar at 0 and the time at "0:00", as a stopped state needs.
        	if (seekBar == null) {
        		seekBar = (SeekBar)findViewById(R.id.seekbar);
        	}
        	if (seekBar != null) {
        		seekBar.setProgress(0);
        	}
        	setTimeText("0:00");
        }
        
        /**
         * Started by the paused state so the time display blinks.
         */
        void startProgressTimer() {
        	if (progressTimer != null) {
        		progressTimer.start();
        	}
        }
        
    /**
     * Sends EXPAND to the manager, which fills the playlist built below from the track resource
     * arrays and saves it afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
   		/* Tell the playlist manager service to expand the music list */
    	Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123564_PlaylistManager.class);
        
		/* Read from resources and then save after creating, to persist the expanded items */ 
		Playlist p = new PlaylistBuilder(this)
		.setName("Radio123564/radio_playlist_341671_283381_123564")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		// The builder adds no tracks here; the list is published through the manager's static slot
		// before the intent starts, so the service can work on it.
		if (p != null) {
			/* Expose the new playlist */
			Radio123564_PlaylistManager.setLoadedPlaylist(p);			
			/* Get the setup parameters */                
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123564_track_files);
	        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123564_track_titles);
	        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123564_track_descriptions);
	        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123564_track_types);
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123564_playlist.json");
			/* Tell the manager to save when finished */
			intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			/* Start the expansion */
			startService(intent);			
			// The refresh spinner stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING calls
			// hideRefreshProgress.
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the current list is rebound so the screen still shows
			// what was loaded before.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        /* Use what's already set up */
	        bindListAdapter(getListView());
		}
	}
    
    /* 
     * Returns the current playlist mode, or the default when none is set. */
    final PlaylistMode getPlaylistMode() {
    	// Precedence: the local playlist's mode, then the service's, then SEQUENTIAL when neither
    	// exists.
    	PlaylistMode playlistMode = null;
    	if (playlistMode == null) {
    		if (playlist != null) {
    			playlistMode = playlist.getPlaylistMode();
    		}
    		else if (audioService != null) {
    			playlistMode = audioService.getPlaylistMode();
    		}
    		else {
    			playlistMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return playlistMode;
    }
    
    /**
     * Saves current visible list position and track state to persistent store.
     */
    private void saveListPosition() {
    	// Stores the first visible row and its top pixel offset; with no child view the offset is
    	// 0.
    	int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if(settings != null){
         	SharedPreferences.Editor spe = settings.edit();
            if(spe != null){
            	spe.putInt("listIndex", listIndex);
            	spe.putInt("listTop", listTop);
            	Playlist pl = playlist;
    			if(pl != null) {
    				// Also records the player state name and current index, or only the position
    				// when there is no playlist.
    				spe.putString("playerState", pl.getPlayerState().name());
    				spe.putInt("currentTrack", pl.getCurrentIndex());
    			}
            	spe.commit();
            }
        }
    }

    /**
     * Is the audio service playing tracks from this activity's list?
     */
    final boolean isPlayingThisPlaylist() {
    	// False when the service is unbound or there is no local playlist; otherwise it compares
    	// the two lists with isSamePlaylist.
    	boolean isSame = false;
    	AudioService svc = audioService;
    	if(svc != null) {
    		Playlist lpl = playlist;
    		if(lpl != null) {
    			Playlist spl = svc.getPlaylist();
    			isSame = lpl.isSamePlaylist(spl);
    		}
    	}
    	return isSame;
    }
    
    /**
     * Is the phone available?
     */
    private boolean isPhoneAvailable() {
        // Treated as available when the TelephonyManager cannot be obtained; otherwise a phone
        // type of PHONE_TYPE_NONE means no phone.
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        boolean isAvailable = true;
        if (tm != null) {
        	isAvailable = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isAvailable;
    }

	/**
	 * Holds the activity directly and changes its views; broadcasts are ignored while the service
	 * is playing a different playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
		final Radio123564 radio;
		
		public AudioServiceReceiver(Radio123564 context) {
			super();
			radio = context;
		}
		
		@Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (radio.isPlayingThisPlaylist()) {
        		if ("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED".equals(action)) {                	
    				String stateStr = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.STATE");              	
                	intent.getIntExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws NullPointerException on a missing extra and
                    // IllegalArgumentException on an unknown name.
                    PlaybackState state = PlaybackState.valueOf(stateStr);
                    switch(state) {
                    case Stopped:
                    	/* Reset progress and timer state */
                    	radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTimer();
                        if (radio.statusText != null 
                        		&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
	                        radio.setTrackTitle("");
                        }
                        break;
                    // On Preparing the title shows the service's now-playing text and the seek bar
                    // goes back to zero before buffering.
                    case Preparing:
                    	if (radio.audioService != null) {
                    		radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    	}                    	
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTimer();
                        if (radio.seekBar != null) {
                			/* Reset progress bar before buffering */
                			radio.seekBar.setProgress(0);
                		}
                    	radio.setTimeText("0:00");
                    	break;
                    // Playing redraws time and title through refreshPlaybackUi, which also
                    // schedules the progress task.
                    case Playing:
                			radio.refreshPlaybackUi();
                			radio.updatePlayPauseButtons(true);
                            radio.stopProgressTimer();
                    		break;
                	// Paused starts the timer, whose blink task flashes the time display.
                	case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTimer();
                        break;
                    default:
                    	break;
                    }                    
                    // Rows are redrawn after state changes so the per-row playing indicator
                    // follows the service.
                    BaseAdapter lf = (BaseAdapter)radio.getListAdapter();
                    if(lf != null) {
                    	lf.notifyDataSetChanged();
                    }
                }
        		else if ("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED".equals(action)) {
        			// The seek position is used both as seek bar progress and as input to
        			// TimeFormatter. Without a seek bar, only the time text updates.
        			if (radio.seekBar != null) {
        				int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
    					radio.seekBar.setProgress(position);
        	    		radio.setTimeText(
        	    				TimeFormatter.format(position));
        			}
        			else {
	                	int position = intent.getIntExtra("com.mivorio.dev283381.app341671.extra.SEEK_POSITION", 0);
        				radio.setTimeText(
        						TimeFormatter.format(position));
        			}
                }
        		else if ("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                	// Empty text becomes no_track. When the service is stopped and the title
                	// doesn't already say no_track, the title is blanked instead.
                	String nowPlaying = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT");
            		if(nowPlaying == null || nowPlaying.length() == 0) {
            			nowPlaying = radio.getString(R.string.no_track);    			
            		}
            		else {
            			if (radio.audioService != null
            					&& radio.audioService.getState() == PlaybackState.Stopped) {           				
            				if(radio.statusText != null
    		        		&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
    		        			nowPlaying = "";
            				}
            			}    			
            		}
                	radio.setTrackTitle(nowPlaying);
                }
        		else if ("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED".equals(action)) {
                }
        		else if ("com.mivorio.dev283381.app341671.broadcast.ERROR".equals(action)) {
                	// Error messages replace the track title; a missing message leaves the title
                	// as it was.
                	String errorMessage = intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE");
                	if (errorMessage != null) {
                		radio.setTrackTitle(errorMessage);
                	}
                }
        	}
        }
	}

	
    /**
     * radio is set by onStart right after construction rather than through a constructor.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
	    
	    Radio123564 radio;
	    
		@Override
        public void onReceive(Context context, Intent intent) {
        	/* Cache events need no handling here */
        }
	}
    
    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
	    
	    final Radio123564 radio;
	    
	    public SetRingtoneReceiver(Radio123564 context) {
	    	super();
	    	radio = context;
	    }
	    
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	}
        	else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action)) {
            }
        }
	}
    
    /**
     * Returns an intent suitable for sharing the song the user is currently playing.
     */
    private Intent buildShareIntent() {
    	// Precedence: the service's current track, then the local list's current item, then the
    	// action bar title as the last fallback.
    	String message = "";
    	if (audioService != null && audioService.hasCurrentTrack()) {
    		String nowPlaying = audioService.getNowPlayingText();
    		if(nowPlaying != null && nowPlaying.length() > 0
    				&& !nowPlaying.equals(getString(R.string.no_track))) {
	    		// A now-playing text equal to no_track is skipped, leaving the message empty
	    		// unless a link follows.
	    		message = getString(R.string.listening_to, nowPlaying);
    		}
    		AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null) {
    	    	/* Append the link if it is to be shared */
    	    	if (audioItem.shouldShareUri()) {
    	    		if (message.length() > 0) {
    	    			message += " ";
    	    		}
    	    		message += audioItem.getUri();    		
    	    	}
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// Used when the service has no current track but the local list has a current index.
    		message = buildNowPlayingText(playlist.getCurrentItem());
    	}
    	// An empty message at this point is filled with the action bar title in the listening_to
    	// format.
    	if (message.length() == 0) {
    		message = getString(R.string.listening_to, 
    				ActionBarHelper.getTitle(this, actionBarStyle)
    				);
    	}    	
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, message);
    	return shareIntent;
    }
    
    /**
     * Without a menu item yet, the request is remembered in progressPending for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}	
	}
	
    /**
     * Clears the pending flag even without a menu item, so a later menu creation does not show a
     * stale spinner.
     */
    final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
    }
    
    /**
     * Displays the time of the currently playing track.
     */
    final void refreshPlaybackUi() {
    	// Does nothing unless the service is bound and playing this activity's list.
    	if (audioService != null && isPlayingThisPlaylist()) {
    		/* Set up the track title */
    		if (audioService.hasCurrentTrack()) {
    			/* Update track title - make sure it's not empty */
    			if (trackTitleView == null) {
    				// The title is set only when the view hasn't been looked up yet, which happens
    				// after playTrack or onStop nulls it.
    				setTrackTitle(audioService.getNowPlayingText());
    			}
    			/* Set up the timer */
	    		int position = audioService.getPosition();
	    		// A position of -1 means none is known, shown as "0:00".
	    		if(position != -1) {
	        		setTimeText(
	        				TimeFormatter.format(position));
	    		}
	    		else {
	        		setTimeText("0:00");    			
	    		}
	        	/* If playing, turn on timer */
	        	if(audioService.isPlaying()) {
	    			if(timeCurrentView != null) {
	    				// Posts progressTask once, one second later, and only while the service
	    				// reports it is playing.
	    				timeCurrentView.postDelayed(progressTask, 1000);
	    			}
	        	}
    		}
    		else {        				
				setTimeText("0:00");
    		}
    		/* Update the play/pause buttons */        			
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }
	
    /**
     * Requests that the playlist manager save the playlist to disk.
     */
    final void savePlaylistToFile() {
   		/* Tell the playlist manager service to save the playlist without expanding */
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.action.SAVE", null, this, Radio123564_PlaylistManager.class);
        // The current list goes into the manager's static slot before SAVE starts, because the
        // service reads the list from there.
        intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123564_playlist.json");
        Radio123564_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	
	/**
     * Called when an activity returns a result.
     */    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Adds nothing beyond the framework's default handling.
		super.onActivityResult(requestCode, resultCode, data);
    }
    
@Override
public void onBackPressed() {
	// The tracker is notified before super, which may finish the activity.
	ActivityTracker.onBackPressed(this);
	
	super.onBackPressed();
}

@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
			   	    // Play hands the local list to the service and resumes at its current index,
			   	    // or 0 when there is no list.
			   	    audioService.setPlaylist(playlist);
			    	audioService.refreshPlaylist();
			    	Intent intent = new Intent(
			    			audioService.getPlayAction(), null, 
			    			this, audioService.getClass());
			    	int track = playlist != null ? playlist.getCurrentIndex(): 0;
		    	    intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", track);
	    			// Sends the same player type value that onStart binds with.
	    			intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);	    			
	    			startService(intent);
	    	    }
			}
			else if (id == R.id.pause) {
				// Pause and stop go to the service as actions and do nothing when it is unbound.
				if (audioService != null) {
	    			Intent intent = new Intent(
	    					audioService.getPauseAction(), null, 
	    	        		this, audioService.getClass());
    				startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
	    			Intent intent = new Intent(
	    					audioService.getStopAction(), null, 
	    	        		this, audioService.getClass());
    				startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// If the service plays this list, the service steps back. Otherwise only the local
				// index moves and rows redraw, without starting playback.
				if (isPlayingThisPlaylist()) {
		    		Intent intent = new Intent(
							audioService.getPreviousAction(), null, 
					        this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
		        	 	Toast.makeText(
		        	 			Radio123564.this,
		        	 			R.string.error_no_playlist,
		        	 			Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
		    		Intent intent = new Intent(
							audioService.getNextAction(), null, 
					        this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						// Same fallback as previous, stepping forward with a MANUAL advance
						// reason.
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
					else {
		        	 	Toast.makeText(
		        	 			Radio123564.this,
		        	 			R.string.error_no_playlist,
		        	 			Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each with a
				// toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
					getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Reads the saved repeat mode, defaulting to OFF. Enum.valueOf throws if the
				// stored text is not a RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycle: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS to OFF.
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;				
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
						break;				
				default:
					break;
				}
			}
		}
	}   	
	
	/**
	 * Handles context menu commands.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Item ids are the adapter positions given in onCreateContextMenu; -1 is passed to the
		// superclass.
		int id = item.getItemId();
		if (id != -1) {
			// Example: with listOffset 0 and id 4, the action targets playlist index 4.
			int selected = listOffset + id;
			int category = item.getGroupId();
			// Groups without a case go to the superclass and return its result directly.
			switch(category) {
			case MENU_RINGTONE:
				if (ringtoneEnabled) {
					// Types 1, 2 and 4 are RingtoneManager's ringtone, notification and alarm
					// constants, which getTypeLabel accepts.
					setRingtone(selected, 1);
				}
				break;
			case MENU_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(selected, 2);
				}
				break;
			case MENU_ALARM:
				if (alarmEnabled) {
					setRingtone(selected, 4);
				}
				break;
			case MENU_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					Playlist lpl = playlist;
					if (lpl != null) {
						AudioItem audioItem = lpl.getItem(selected);
						if (audioItem != null) {
							// The share text is built from the clicked item, not from what the
							// service is playing.
							String message = buildNowPlayingText(audioItem);
					        if (message.length() == 0) {
					            message = getString(R.string.listening_to, 
					            		ActionBarHelper.getTitle(this, actionBarStyle)
					            		);
					        }
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(
									Radio123564.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(
								Radio123564.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_CACHE:
				/* Start downloading a file and playing it when it's ready */						
	    		if(playlist != null) {
	    			AudioItem audioItem = playlist.getItem(selected);
	    			// Only cacheable, non-live items are downloaded. A bound service is called
	    			// directly and the break skips the intent fallback; true asks it to play when
	    			// ready.
	    			if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	    				if(audioCacheService != null) {
	    					audioCacheService.download(audioItem.getUri(), false, true);
	    					break;
	    				}
	    				Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
	    				intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
	    				intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
	    				startService(intent);
	    			}
	    		}
	    		break;
			case MENU_CACHE_ONLY:
				/* Start downloading a file to cache */						
	    		if(playlist != null) {
	    			AudioItem audioItem = playlist.getItem(selected);
	    			if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	    				if(audioCacheService != null) {
	    					// Same as above, but the item is only downloaded to cache and not
	    					// played afterwards.
	    					audioCacheService.download(audioItem.getUri(), false, false);
	    					break;
	    				}
	    				Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
	    				intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());
	    				intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
	    				startService(intent);
	    			}
	    		}
	    		break;
			case MENU_CANCEL_DOWNLOAD:
	    		// Cancelling needs the bound cache service; otherwise nothing happens.
	    		if(playlist != null && audioCacheService != null) {
	    			AudioItem audioItem = playlist.getItem(selected);
	    			if(audioItem != null) {
	    				audioCacheService.cancelDownload(audioItem.getUri());
	    			}
	    		}
	    		break;
			// Both play and play-pause start the selected track through playTrack.
			case MENU_PLAY:
				playTrack(selected);
				break;
			case MENU_PLAY_PAUSE:
				playTrack(selected);
				break;
			case MENU_PAUSE:
				// Pause and stop act only when the service plays this list and the chosen row is
				// its current track.
				if(audioService != null && playlist != null) {
					Playlist svp = audioService.getPlaylist();
					if(playlist.isSamePlaylist(svp) && playlist.isCurrentIndex(selected)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, 
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_STOP:
				if(audioService != null && playlist != null) {
					Playlist svp = audioService.getPlaylist();
					if(playlist.isSamePlaylist(svp) && playlist.isCurrentIndex(selected)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null, 
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_RESTART:
				if(audioService != null && playlist != null) {
					// For the current track the player is released and cached progress reset to 0;
					// for another row only the cache progress resets, if the service is bound.
					boolean playOrRestart = false;
					Playlist svp = audioService.getPlaylist();
					if(playlist.isSamePlaylist(svp) && playlist.isCurrentIndex(selected)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(selected), 0);
						}
						playOrRestart = true;
					}
					else if(audioCacheService != null) {
						/* Restart the data transfer */
						audioCacheService.setProgress(playlist.getUri(selected), 0);
						playOrRestart = true;
					}
					// Rows redraw only when a reset took place.
					if (playOrRestart) {
						BaseAdapter ba = (BaseAdapter)getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null) {
						/* Request service to perform delete - we have to use a service because
						 * deleting from cache may take longer than an Activity lifecycle.
						 */
			    		if(audioCacheService != null) {
			    			audioCacheService.deleteItem(audioItem.getUri());
			    		}
						else {
			    			Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
			    	   		intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", audioItem.getUri());    	   		    
			    	   		startService(intent);    								
						}
					}
				}
				break;
			case MENU_TRACK_INFO:
				/* Get the track info for the selected item in the background */
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selected);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Storing the item before showDialog matters because onPrepareDialog reads
						// trackInfoItem to start decoding.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);							
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Each handled group, even one whose guard did nothing, reports the item as handled.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		/* Inflate the radio controls */
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The controls layout replaces the stub; NO_ID keeps the ids inside the inflated
			// layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null) {
					// The title text color is parsed from a string, and a parse failure keeps the
					// layout's color.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						/* Keep the default text color */
					}
				}
			}
		}
		// Play, pause and stop route to onClick; a missing button is skipped.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		/* Apply action bar */
		if (actionBarStyle == -1) {
			// The theme id is read once; onStart reapplies the style on later starts.
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		/* Restore saved state */
		boolean trackInfoActive;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as active when a request was in progress or the dialog was
			// showing.
			trackInfoActive = trackInfoItem != null ? true : showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored title is pushed back to the view.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoActive = false;
		}
		scrollPending = false;
		
		/* Load or build the playlist */
		if (!Radio123564_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists go through the manager; others are built from the four resource
			// arrays and bound at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123564_track_types, R.array.Radio123564_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// The max age is 86400000 ms, which is 24 hours, when no track info dialog is
				// involved, and 0 otherwise.
				requestPlaylistLoad(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this)
				.setName("Radio123564/radio_playlist_341671_283381_123564")
				.addTracks(this, R.array.Radio123564_track_files,
						R.array.Radio123564_track_titles,
						R.array.Radio123564_track_descriptions,
						R.array.Radio123564_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				bindListAdapter(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				// While the manager is busy, the flags are recomputed on a fresh start; after
				// recreation they came from the bundle.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio123564_track_types, R.array.Radio123564_track_files);
			}
			if (Radio123564_PlaylistManager.isExpanding(this)) {
				// The spinner is shown only for an expansion in progress, not for a plain load.
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		// Records the current display rotation in displayRotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// An invalid index adds no entries, and the header is left unset.
		int selected = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selected)) {
			AudioItem audioItem = playlist.getItem(selected);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the item exists; the item id carries the list
				// position, not the playlist index.
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone also needs a phone, the same rule setRingtone enforces.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio123564OkListener(this))
					.setOnCancelListener(new Radio123564CancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate while decoding; cancelling goes through the download cancel listener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio123564DownloadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		
		/* Set up share menu item */
		if (shareHistoryEnabled) {
			// When share history is enabled, the provider gets a history file and a current share
			// intent; otherwise the share item is removed.
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
				if(sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The default options menu is added after the radio menu, so its items come later.
		mi.inflate(R.menu.default_options_menu, menu);


		if (refreshNeeded) {
			// The refresh item is kept only when refreshNeeded, and a pending spinner is shown now
			// that the item exists.
			refreshItem = menu.findItem(R.id.refresh); 
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases the track info task and views.
	 */
	@Override
	protected void onDestroy() {	
		// The tracker is notified before super.onDestroy; the task is cancelled after it.
		ActivityTracker.onDestroy(this);		
		
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		// The service reference is dropped so later broadcast work sees no service.
		audioService = null;
		
		if (artView != null) {
			// Clears the art view's drawables so it holds no image after destruction.
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Plays the selected track.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// A negative result is ignored; otherwise the tapped row starts playing.
    	int selected = listOffset + position;
    	if (selected >= 0) {
    		playTrack(selected);
    	}
    	super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles option menu selections.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
	    		Intent i = new Intent(
	    				audioService.getStopAction(),
	    				null, 
	    				Radio123564.this, 
	    				audioService.getClass());
	    		startService(i);
			}
			handled = true;
			break;
		case R.id.refresh:
            // The position is saved before expanding, so bindListAdapter can restore it when the
            // new list arrives.
            saveListPosition();
		    expandPlaylist();
			handled = true;
			break;
		case R.id.share:
            startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle cases leave handled false, so ActionBarHelper and the superclass also see the
		// item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes apply only when a local playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
  	    	// The go-to-current item shows the no_current_track toast and does not scroll the
  	    	// list.
  	    	Toast.makeText(
	 			Radio123564.this,
	 			R.string.no_current_track,
	 			Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// ActionBarHelper gets the item before the superclass when this method did not handle it.
		if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Saves the list position when leaving the activity.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);		
		
		super.onPause();
		// Saved after super so the list position and player state are stored each time the
		// activity leaves the front.
		saveListPosition();
		
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		/* Update track info display */
		if(dialogId == DIALOG_TRACK_INFO) {
			// Track info views are filled only while showingTrackInfo is set; the dialog is
			// otherwise shown as created.
			if(showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleText != null) {
			    		// An empty or missing title shows track_has_no_title instead of a blank
			    		// line.
			    		if(trackTitle != null && trackTitle.length() > 0) {	    				
			    			titleText.setText(trackTitle);
						}
						else {
				    		titleText.setText(getString(
				    				R.string.track_has_no_title));
						}	    		
					}
					/* Check for artist */	    		
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    		// Each optional field toggles its heading, divider and text together, so a
		    		// missing value leaves no empty row.
		    		if(trackArtist != null && trackArtist.length() > 0) {
						if(artistHeading != null) {
				    		artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
				    		artistLine.setVisibility(View.VISIBLE);
						}
		    			if(artistText != null) {
		    				artistText.setText(trackArtist);
				    		artistText.setVisibility(View.VISIBLE);
		    			}	    				
		    		}
		    		else {
						if(artistHeading != null) {
				    		artistHeading.setVisibility(View.GONE);
		    			}
						if(artistLine != null) {
				    		artistLine.setVisibility(View.GONE);
		    			}
			    		if(artistText != null) {
			    			artistText.setVisibility(View.GONE);
			    		}
		    		}
		    		/* Check for album */	    		
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
		    		if(trackAlbum != null && trackAlbum.length() > 0) {
						if(albumHeading != null) {
				    		albumHeading.setVisibility(View.VISIBLE);
		    			}
						if(albumLine != null) {
				    		albumLine.setVisibility(View.VISIBLE);
		    			}
		    			if(albumText != null) {
		    				albumText.setText(trackAlbum);
				    		albumText.setVisibility(View.VISIBLE);
		    			}	    				
		    		}
		    		else {
						if(albumHeading != null) {
				    		albumHeading.setVisibility(View.GONE);
		    			}
						if(albumLine != null) {
				    		albumLine.setVisibility(View.GONE);
		    			}
			    		if(albumText != null) {
			    			albumText.setVisibility(View.GONE);
			    		}
		    		}
		    		/* Check for year */	    		
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
		    		if(trackYear != null && trackYear.length() > 0) {
						if(yearHeading != null) {
				    		yearHeading.setVisibility(View.VISIBLE);
		    			}
						if(yearLine != null) {
				    		yearLine.setVisibility(View.VISIBLE);
		    			}
		    			if(yearText != null) {
		    				yearText.setText(trackYear);
				    		yearText.setVisibility(View.VISIBLE);
		    			}	    				
		    		}
		    		else {
						if(yearHeading != null) {
				    		yearHeading.setVisibility(View.GONE);
		    			}
						if(yearLine != null) {
				    		yearLine.setVisibility(View.GONE);
		    			}
			    		if(yearText != null) {
			    			yearText.setVisibility(View.GONE);
			    		}
		    		}
		    		/* Check for shoutcast*/	    		
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		    		if(trackShoutcast != null && trackShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
				    		shoutcastHeading.setVisibility(View.VISIBLE);
		    			}
						if(shoutcastLine != null) {
				    		shoutcastLine.setVisibility(View.VISIBLE);
		    			}
		    			if(shoutcastText != null) {
		    				shoutcastText.setText(trackShoutcast);
				    		shoutcastText.setVisibility(View.VISIBLE);
		    			}	    				
		    		}
		    		else {
						if(shoutcastHeading != null) {
				    		shoutcastHeading.setVisibility(View.GONE);
		    			}
						if(shoutcastLine != null) {
				    		shoutcastLine.setVisibility(View.GONE);
		    			}
			    		if(shoutcastText != null) {
			    			shoutcastText.setVisibility(View.GONE);
			    		}
		    		}
		    		/* Check for description*/	    		
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
		    		if(trackDescription != null && trackDescription.length() > 0) {
						if(descriptionHeading != null) {
				    		descriptionHeading.setVisibility(View.VISIBLE);
		    			}
						if(descriptionLine != null) {
				    		descriptionLine.setVisibility(View.VISIBLE);
		    			}
		    			if(descriptionText != null) {
		    				descriptionText.setText(trackDescription);
				    		descriptionText.setVisibility(View.VISIBLE);

							/* Scroll the track info view once it is laid out */
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Radio123564ScrollTask(this, scrollView));
							}
		    			}	    				
		    		}
		    		else {
						if(descriptionHeading != null) {
				    		descriptionHeading.setVisibility(View.GONE);
		    			}
						if(descriptionLine != null) {
				    		descriptionLine.setVisibility(View.GONE);
		    			}
			    		if(descriptionText != null) {
			    			descriptionText.setVisibility(View.GONE);
			    		}
		    		}
				}
			}
		}
		/* Request track info in the background */
		else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
			// Picks a decoder by item kind: remote task for live streams, asset task for packaged
			// files, file task for others.
			AudioItem audioItem = trackInfoItem;
			if(audioItem != null) {
				if(audioItem.getTrackType().isLiveStream()) {
	    			/* Request info for the live stream */
	    			trackInfoItem = audioItem;
	    			// Live streams are read remotely from their URI with a different callback
	    			// class than local files.
	    			ThirdMetadataCallback callback = new ThirdMetadataCallback(
	    					Radio123564.this,
	    					audioItem); 
					RemoteTrackInfoTask decoder = new RemoteTrackInfoTask(callback);  
					trackInfoTask = decoder;
		    	    decoder.execute(new String[] { audioItem.getUri() });
				}
				else {
					/* Decode the local file */
		    		trackInfoItem = audioItem;
		    		Radio123564MetadataCallback callback = new Radio123564MetadataCallback(
						Radio123564.this,
						audioItem); 
					if (audioItem.isAsset()) {
						AssetDecodeTask decoder = new AssetDecodeTask(callback);						
						trackInfoTask = decoder;
						try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and URI "a.mp3" open asset "music/a.mp3"; a
							// null or empty folder uses the URI alone.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);	
		    	    		decoder.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e) {
							// If opening the asset fails, the request state clears and a reset
							// task is posted to the handler, not run inline.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio123564ResetTask(this, audioItem));
							}
						}
					}
					else {
						FileDecodeTask decoder = new FileDecodeTask(callback);						
						trackInfoTask = decoder;
			    	    decoder.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else {
		  	    // With no pending item an error task is posted.
		  	    if (handler != null) {
		  	    	handler.post(new Radio123564TrackInfoErrorTask(this));
		  	    }
			}
		}
	}		

	/**
	 * Called just before the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// Only expandable playlists react: EXPANDED status expands again, SAVED reloads with a 24
		// hour max age.
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio123564_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	/* Expand the playlist again */
	        	expandPlaylist();
	        }
	        else if (status == PlaylistStatus.SAVED) {
	        	/* Restore last-saved version of the playlist */
	        	requestPlaylistLoad(86400000L);
	        }
		}
	}

	/**
	 * Reload saved state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		// Only stored here; applying it waits for onResume, after the list is ready.
		listState = state.getParcelable("listState");		
	}

	/**
	 * Restores the list position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {		
		// Marks that a configuration change is retaining the instance; onPause clears the mark.
		retaining = true;
		Object object = super.onRetainNonConfigurationInstance();
		return object;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, not just written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if(sv != null) {
			    	// The scroll offset is read only while the dialog is showing and has a scroll
			    	// view.
			    	trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}	    	
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);		
		/* Reapply action bar */
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
		
		// Reread on each start so a preference change takes effect without recreation.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
				
		// Binds the audio service with a START action; bindRequested prevents a duplicate while
		// the connection is pending.
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			/* Bind to the service */
	        Intent intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
    	    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// BIND_AUTO_CREATE creates the cache service if it isn't running.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
    	/* Create the audio broadcast receiver if needed */
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered once per start; onStop unregisters and nulls
			// them so the next onStart registers new ones.
			IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
    	   
		/* Create the ringtone broadcast receiver if needed */
        if (ringtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {	        	
                registerReceiver(ringtoneReceiver, filter);
	        }
	    }
        
		/* Create the cache broadcast receiver if needed */
        if (cacheReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new AudioCacheServiceReceiver();
	        cacheReceiver.radio = this;
	        registerReceiver(cacheReceiver, filter);
	    }
        
		/* Create the playlist manager broadcast receiver if needed */
        if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
	        }
	    }	    
        
        // Called last so the services and receivers above are set up before the UI is drawn.
        refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio123564_PlaylistManager.isSavingOrExpanding(this)) {
			/* Save our playlist to disk */
			savePlaylistToFile();
		}
		
		/* Cancel the cache refresh */
		if (cacheRefreshTask != null) {
			// The refresh task is cancelled with interruption and dropped.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		/* Unbind and remove broadcast receivers */           
        if (serviceBound) {
        	// Unbinding resets both flags so the next onStart binds again.
        	unbindService(audioConnection);
        	serviceBound = false;
        	bindRequested = false;
        }
        if (cacheBound) {
        	unbindService(cacheConnection);
        	cacheBound = false;
        }
        if (cacheReceiver != null) {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
	    	        
	    if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
	    }
        
        if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
	    }
        
        // The cached views are cleared so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        
        // A spinner left running is hidden; the menu replays it only if progressPending is set
        // again.
        hideRefreshProgress();
        
		ActivityTracker.onStop(this);		
	}

    /**
     * Overridden with an empty body, so leaving the app by the home key triggers nothing here.
     */
    @Override
	protected void onUserLeaveHint() {
		/* No action needed */
	}  	   	
    
    /**
     * Receives notifications from the playlist manager.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
	    
	    /**
	     * Holds the activity directly, and its fields and methods are used from onReceive.
	     */
	    final Radio123564 radio;
	    
	    public PlaylistManagerReceiver(Radio123564 activity) {
	    	super();
	    	this.radio = activity;
	    }
	    
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            // Starts as 1 and becomes 0 when the service is unbound or holds a list other than
            // this activity's.
            int hasService = 1;
	        if ("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	if (radio.audioService == null 
	        			|| (radio.audioService.getPlaylist() != null 
	        			&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
	        		hasService = 0;
	        	}
	            RepeatMode repeatMode = RepeatMode.OFF;
	            PlaylistMode playlistMode = radio.getPlaylistMode();
	            
	            // The loaded list is read from the manager's static slot; a null slot leaves the
	            // activity unchanged.
	            Playlist lp = Radio123564_PlaylistManager.getLoadedPlaylist();
				if (lp != null) {
					radio.playlist = lp;
					// The loaded list has repeat set to OFF and keeps the current playlist mode
					// from before the swap.
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
		    		Playlist sp = radio.playlist;
		    		// Sync runs before rebinding, so the service's current index moves onto the
		    		// new list first; the list is then saved.
		    		radio.syncPlaylist(sp);            		
					radio.bindListAdapter(radio.getListView());
	            	radio.savePlaylistToFile();
					// The service is handed the new list only when hasService is 1.
					if (hasService != 0) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
					radio.refreshPlaybackUi();
					if (radio.audioService != null
							&& radio.isPlayingThisPlaylist()) {
						/* Make sure that if we're on a paused state, the UI is correct */
						if(radio.audioService.getState() == PlaybackState.Paused) {
			                radio.startProgressTimer();
						}
					}
				}
	        }
	        else if ("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        	/* Start expanding */
        		radio.expandPlaylist();
	        }
	        else if ("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        }
	        else if ("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	/* Show the updated list */
	        	if (radio.audioService == null 
	        			|| (radio.audioService.getPlaylist() != null 
	        			&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
	        		// Same service check as for a loaded list, applied to the expanded result.
	        		hasService = 0;
	        	}
	            RepeatMode repeatMode = RepeatMode.OFF;
	            PlaylistMode playlistMode = radio.getPlaylistMode();
	            
	            Playlist lp = Radio123564_PlaylistManager.getLoadedPlaylist();
				if (lp != null) {
					radio.playlist = lp;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
		    		Playlist sp = radio.playlist;
		    		radio.syncPlaylist(sp);            		
					radio.bindListAdapter(radio.getListView());
					if (hasService != 0) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden even when the static slot held no playlist.
				radio.hideRefreshProgress();
	        }
	        else if ("com.mivorio.dev283381.app341671.Radio123564.PlaylistManager.broadcast.ERROR".equals(action)) {
	        	String statusText = intent.getStringExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.STATUS");
	        	if (statusText != null) {
	        		// The status extra is parsed by enum name; ERROR_EXPANDING hides the spinner,
	        		// and other statuses change nothing.
	        		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	        		switch(status) {
	        		case ERROR_EXPANDING:
	    				radio.hideRefreshProgress();
	        			break;
	        		default:
	        			break;
	        		}
	        	}
	        }
        }
	}
}
