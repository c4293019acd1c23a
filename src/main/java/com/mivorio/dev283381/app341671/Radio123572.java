/*
 * Shows one radio playlist in a list and drives a bound AudioService from it. onCreate builds the
 * controls and then either builds the playlist from resource arrays or asks
 * Radio123572_PlaylistManager to load an expandable one; that result returns as a broadcast, which
 * the playlist manager receiver installs and syncs into the service. onStart binds the audio and
 * cache services and registers four receivers, and onStop saves the playlist, unbinds and
 * unregisters them. Player commands are explicit intents to the service's class, built from its
 * action getters. isPlaybackActive() limits UI updates to times when the service holds this
 * playlist.
 */
package com.mivorio.dev283381.app341671;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Radio123572 extends SherlockListActivity implements View.OnClickListener
{
    private Radio123572$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	LoadTask2 expandTask;
    /**
     * Whether the playlist has entries that need expanding.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists and kept
     * in saved instance state.
     */
    private boolean needRefreshAction;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists, so
     * onCreateOptionsMenu can show the spinner later; saved under StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * The refresh item of the options menu, or null when the menu has none or has not been created
     * yet.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Whether the track info dialog is showing.
     */
    boolean showingTrackInfo;
    /**
     * Non-null while the info for this AudioItem is being obtained.
     */
    AudioItem trackInfoItem;
    /**
     * The info lookup started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask infoLoadTask;
    /**
     * Track info dialog contents, kept across saved instance states.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, saved only while the dialog is showing and restored
     * through ScrollRestoreRunnable.
     */
    int trackInfoScrollY;
    
    /**
     * When set, refreshList() may start playback of the first track.
     */
    boolean needsListRefresh;
    /**
     * List view state restored in onResume().
     */
    private Parcelable savedListState;
	/**
	 * Refreshed from PodcastPreferences.getDefaultPlayMode in each onStart.
	 */
	private SourceType sourceType = SourceType.STREAM;

    /**
     * Holds ActionBarHelper.getThemeId(this), which onCreate sets while the value is still -1; it
     * is passed to the ActionBarHelper theme, title and update calls.
     */
    int contextMenuOffset = -1;
	/**
	 * Shared toast for the repeat and shuffle mode messages.
	 */
	private Toast toast = null;
	/**
	 * The service that plays the audio; this Activity is its user interface.
	 */
	AudioService audioService;
	/**
	 * Posts work to the main thread.
	 */
    private final Handler uiHandler = new Handler();
	boolean unusedFlag = false;
	/**
	 * State indicator, true iff we've connected to the Audio Service.
	 */
	boolean isBound = false;
	/**
	 * State indicator, true iff we've called bindService and have not received the 
	 * event that tells us the service is bound.
	 */
	private boolean bindRequested = false;
	/**
	 * Guards the cache service binding: onStart binds while it is false, and onStop unbinds only
	 * while it is true and then clears it.
	 */
	boolean serviceBound;
	/**
	 * Whether the context menu offers Set as Ringtone.
	 */
    private boolean ringtoneEnabled = false;
	/**
	 * Whether the context menu offers Set as Notification Sound.
	 */
    private boolean notificationEnabled = false;
	/**
	 * Whether the context menu offers Set as Alarm Sound.
	 */
    private boolean alarmEnabled = false;
	/**
	 * Whether the context menu offers Share.
	 */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of giving it a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Display rotation when the Activity was created.
     */
    private int lastRotation = -1;
	/**
	 * AudioService Events.
	 */
    private Radio123572$AudioServiceReceiver audioServiceReceiver;
    /**
     * Connection for the AudioService binding made in onStart and playTrack and released in
     * onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
    private Radio123572$SetRingtoneReceiver setRingtoneReceiver;
    private Radio123572$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * The Audio Cache Service, once connected.
	 */
    AudioCacheService cacheService;
    /**
     * Connection for the AudioCacheService binding made in onStart and released in onStop.
     */
    private ServiceConnection cacheConnection = new Radio123572CacheServiceConnection(this);
	/**
	 * The view holding the current track title.
	 */
	private TextView trackTitleText;
	/**
	 * Its drawables are released and the reference dropped in onDestroy.
	 */
	private ImageView backgroundImage;
	/**
	 * Drives the progress display.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new PositionTimerCallback2(this));
	/**
	 * Updates the time display during audio playback.
	 */
	Runnable progressUpdater = new PositionUpdateRunnable2(this);
	/**
	 * The time elapsed text view within the stream controls.
	 */
	TextView timeText;
	/**
	 * The seek bar within the stream controls.
	 */
	SeekBar seekBar;
	/**
	 * The playlist.
	 */
	Playlist playlist;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view exists; it is saved as
	 * StatusText and compared with the no_track string by the audio service receiver.
	 */
	String statusText;
	/**
	 * The play button.
	 */
	private ImageButton playButton;
	/**
	 * The pause button.
	 */
	private ImageButton pauseButton;
	/**
	 * The stop button.
	 */
	private ImageButton stopButton;
	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int listOffset;
	private static boolean staticFlag = true;
    /**
     * Static, so one helper is shared by every instance; onCreate asks it for the button_grid
     * resource used as the home button icon.
     */
    private static ThemeHelper buttonGridHelper = new ThemeHelper();
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() 
    {
		ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Handles click events for the player controls.
	 */
	@Override
	public void onClick(View v) 
	{
		// Each control sends an explicit intent to the service's own class, using the action its
		// getter returns; with no bound service the transport buttons do nothing.
		if(v != null) 
		{
			int id = v.getId();
			
			if (id == R.id.play) 
			{
				if(audioService != null) 
				{
					// The playlist is handed to the service before the play intent so that
					// TRACK_INDEX refers to this playlist; without a playlist the index defaults
					// to 0.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackNr = 0;
					if(playlist != null) 
					{
						trackNr = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", trackNr);
					// Player type 3 is the same value that the bind intent in onStart carries.
					intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} 
			else if (id == R.id.pause) 
			{
				if(audioService != null) 
				{
					final Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} 
			else if (id == R.id.stop) 
			{
				if(audioService != null) 
				{
					final Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} 
			else if(id == R.id.prev)
			{
				// When the service is playing this playlist, it moves to the previous track;
				// otherwise only the local playlist's cursor moves and the list is redrawn,
				// without starting playback.
				if(isPlaybackActive()) 
				{
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} 
				else 
				{
					if(playlist != null) 
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) 
						{
							adapter.notifyDataSetChanged();
						}
					} 
					else
					{
						Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG)
							.show();
					}
				}
			} 
			else if(id == R.id.next)
			{
				// Same split as for previous: the service advances while it holds this playlist,
				// and otherwise next(AdvanceReason.MANUAL) only moves the local cursor.
				if(isPlaybackActive()) 
				{
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else 
				{
					if(playlist != null) 
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) 
						{
							adapter.notifyDataSetChanged();
						}
					} 
					else 
					{
						Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG)
							.show();
					}
				}
			} 
			else if(id == R.id.indicator_shuffle_box)
            {
                // Toggles between the two modes; any mode other than SEQUENTIAL switches to
                // SEQUENTIAL.
                if(playlistMode() == PlaylistMode.SEQUENTIAL) 
                {
                    setPlaylistMode(
                    	PlaylistMode.SHUFFLE, 
                    	getString(R.string.audio_shuffle_is_on));
                } 
                else 
                {
                    setPlaylistMode(
                    	PlaylistMode.SEQUENTIAL, 
                    	getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box)
            {
            	// The current mode comes from the REPEAT_MODE preference written by setRepeatMode,
            	// not from the playlist, and is OFF when unset; a stored name that is not a
            	// RepeatMode constant makes valueOf throw. Taps cycle from OFF to ONE_TRACK to
            	// ALL_TRACKS and back to OFF.
            	RepeatMode repeatValue = RepeatMode.valueOf(
            		getSharedPreferences(
            			"com.mivorio.dev283381.app341671.AudioActivity", 
            			MODE_PRIVATE)
            		.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            	switch(repeatValue) 
            	{
            		case OFF:
            		{
                        setRepeatMode(
                        	RepeatMode.ONE_TRACK, 
                        	getString(R.string.repeating_current_song));
            			break;
            		}
            		case ONE_TRACK:
            		{
                        setRepeatMode(
                        	RepeatMode.ALL_TRACKS, 
                        	getString(R.string.repeating_all_songs));
            			break;
            		}
            		case ALL_TRACKS:
            		{
                        setRepeatMode(
                        	RepeatMode.OFF, 
                        	getString(R.string.repeat_is_off));
            			break;
            		}
            	}
            }
		} 
	}

	/**
	 * Handles a context menu entry for a playlist row. The item id is the
	 * row position and the group id tells which entry was chosen.
	 */
	@Override
    public boolean onContextItemSelected(final android.view.MenuItem item) 
	{
		boolean result;
		AudioService tempService;
		
		// Items with id -1 carry no row and go straight to the superclass.
		if(item.getItemId() != -1) 
		{
			// Item ids are list positions as stored by onCreateContextMenu, and adding listOffset
			// turns them into playlist indexes; for example, position 2 with an offset of 1 gives
			// index 3.
			final int index = listOffset + item.getItemId();
			
			switch(item.getGroupId()) 
			{
				case 1: 
				{
					// Groups 1 to 3 consume the item even when the matching option is disabled;
					// the flag only decides whether anything is set.
					if(ringtoneEnabled) 
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				}
				case 2:
				{
					if(notificationEnabled) 
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				}
				case 3:
				{
					if(alarmEnabled) 
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				}
				case 4:
				{
					if(shareEnabled) 
					{
						Intent i = null;
						if(playlist != null) 
						{
				    		AudioItem track = playlist.getItem(index);
				            if(track != null) 
				            {
				            	// The share text comes from describeTrack; if it is empty, a
				            	// listening_to message with the action bar title is used instead.
				            	String subject = describeTrack(track);
				            	if(subject.length() == 0)
				            	{
				                    subject = getString(
				                    	R.string.listening_to,
				                    	ActionBarHelper.getTitle(
				                    		this, 
				                    		contextMenuOffset));
				            	}
		                        i = new Intent(Intent.ACTION_SEND);
		                        i.setType("text/plain");
		                        i.putExtra(Intent.EXTRA_TEXT, subject);
				            } 
				            else 
				            {
								Toast.makeText(
									this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG)
									.show();
				            }
				        } 
				        else 
				        {
							Toast.makeText(
								this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG)
								.show();
				        }
				        // No chooser is started when the playlist or the item was missing; the
				        // toast shown above explains why.
				        if(i != null)
				        {
				            startActivity(i);
				        }
					}
					result = true;
					break;
				}
				case 6:
				{
					if(playlist != null) 
					{
				        AudioItem track = playlist.getItem(index);
				        if(track != null)
				        {
				            track.getTrackType().isLiveStream();
				            // Remembers the item and shows progress dialog 3, whose
				            // onPrepareDialog starts the info lookup for trackInfoItem.
				            trackInfoItem = track;
				            showDialog(3);
				        } 
					}
					result = true;
					break;
				}
		        // Downloads only when isCacheable() is true and isLiveStream() is false. Groups 11 and 12 differ
		        // only in autoplay: 11 starts playback after the download and 12 does not. Without
		        // a connected cache service, the same request goes to AudioCacheService as a
		        // DOWNLOAD intent.
		        case 11:
		        {
		            if(playlist != null) 
		            {
		                AudioItem track = playlist.getItem(index);
		                if(track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
		                {
		                    if(cacheService != null) 
		                    {
		                    	// Download and start playback
		                    	cacheService.download(track.getUri(), false, true);
		                    } 
		                    else 
		                    {
				        		Intent svcIntent = new Intent(
									"com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", 
									null,
			        				getApplicationContext(), 
			        				AudioCacheService.class);
				        		svcIntent.putExtra(
									"com.mivorio.dev283381.app341671.extra.FROM_URI", 
									track.getUri());
				        		svcIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
				                startService(svcIntent);
		                    }
		                }
		            }
		            result = true;
		            break;
		        }
		        case 12:
		        {
		            if(playlist != null) 
		            {
		                AudioItem track = playlist.getItem(index);
		                if(track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
		                {
		                    if(cacheService != null) 
		                    {
		                    	cacheService.download(track.getUri(), false, false);
		                    } 
		                    else 
		                    {
				        		Intent svcIntent = new Intent(
									"com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", 
									null,
		            				getApplicationContext(), 
		            				AudioCacheService.class);
				        		svcIntent.putExtra(
									"com.mivorio.dev283381.app341671.extra.FROM_URI", 
									track.getUri());
				        		svcIntent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
				                startService(svcIntent);
		                    }
		                }
		            }
		            result = true;
		            break;
		        }
		        case 13:
		        {
		        	// Cancelling needs a connected cache service; unlike download and delete,
		        	// there is no intent sent to AudioCacheService.
		        	if(playlist != null && cacheService != null) 
		        	{
		                AudioItem track = playlist.getItem(index);
		                if(track != null) 
		                {
		                	cacheService.cancelDownload(track.getUri());
		                }
		        	}
		            result = true;
		            break;
		        }
		        case 14:
		        {
		        	// Groups 14 and 15 behave the same way and start the track at this index.
		        	this.playTrack(index);
		            result = true;
		            break;
		        }
		        case 15:
		        {
		            this.playTrack(index);
		            result = true;
		            break;
		        }
		        // Groups 16 and 17 act only when the service holds this playlist and isCurrentIndex(index) is
		        // true. They hand the playlist over and then send the same intents as the pause
		        // (16) and stop (17) buttons.
		        case 16:
		        {
		        	boolean needRefresh = false;
		        	tempService = audioService;
		        	if(tempService != null && playlist != null) 
		        	{
						needRefresh = playlist.isSamePlaylist(tempService.getPlaylist()) && playlist.isCurrentIndex(index);
						if(needRefresh) 
						{
							tempService.refreshPlaylist();
							// Autoplay is turned off on the service before the pause intent is
							// sent.
							tempService.setAutoPlay(false);
							final Intent i = new Intent(
								tempService.getPauseAction(), 
								null, 
								this, 
								tempService.getClass());
							startService(i);
						}
		        	}
		            result = true;
		            break;
		        }
		    	case 17:
		    	{
		    		boolean needRefresh = false;
		        	tempService = audioService;
					if(tempService != null && playlist != null) 
					{
						needRefresh = playlist.isSamePlaylist(tempService.getPlaylist()) && playlist.isCurrentIndex(index);
						if(needRefresh) 
						{
							tempService.refreshPlaylist();
							tempService.setAutoPlay(false);
							final Intent i = new Intent(
								tempService.getStopAction(), 
								null, 
								this, 
								tempService.getClass());
							startService(i);
						}
					}
		    		result = true;
		    		break;
		    	}
		    	// Resets the cached progress of the track to 0 and calls releasePlayer() when the service
		    	// holds this playlist. The list is redrawn only when something changed, so with no
		    	// cache service and no matching playlist nothing is redrawn.
		    	case 18:
		    	{
		        	tempService = audioService;
		            boolean needRefresh = false;
		        	if(tempService != null && playlist != null) 
		        	{
						needRefresh = playlist.isSamePlaylist(tempService.getPlaylist()) && playlist.isCurrentIndex(index);
						if(needRefresh) 
						{
							tempService.refreshPlaylist();
							tempService.setAutoPlay(false);
							tempService.releasePlayer();
							if(cacheService != null) 
							{
								cacheService.setProgress(playlist.getUri(index), 0);
							}
						} 
						else
						{
							if(cacheService != null) 
							{
								// Only the cached progress was reset here, so needRefresh is set
								// to make the list redraw and show it.
								cacheService.setProgress(playlist.getUri(index), 0);
								needRefresh = true;
							}
						}
						if(needRefresh) 
						{
				            BaseAdapter adapter = (BaseAdapter)getListAdapter();
				            if(adapter != null)
				            {
				            	adapter.notifyDataSetChanged();
				            }
						}
		        	}
		            result = true;
		            break;
		        }
		        case 19:
		        {
		            if(playlist != null) 
		            {
		                AudioItem track = playlist.getItem(index);
		                if(track != null)
		                {
		                    if(cacheService != null) 
		                    {
		                    	// As with downloads, deletion goes through the connected cache
		                    	// service or, without one, as a DELETE intent to
		                    	// AudioCacheService.
		                    	cacheService.deleteItem(track.getUri());
		                    } 
		                    else 
		                    {
								final Intent svcIntent = new Intent(
									"com.mivorio.dev283381.app341671.AudioCache.action.DELETE", 
									null,
		            				getApplicationContext(), 
		            				AudioCacheService.class);
								svcIntent.putExtra(
									"com.mivorio.dev283381.app341671.extra.FROM_URI", 
									track.getUri());
				                startService(svcIntent);
		                    }
		                }
		            }
		            result = true;
		            break;
		        }
		        default:
		        {
		            // Groups not handled above are left to the superclass.
		            result = super.onContextItemSelected(item);
		        }
	    	}
		} 
		else 
		{
			result = super.onContextItemSelected(item);
		}
		return result;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls are inflated from a stub. setInflatedId(NO_ID) lets the
        // inflated view keep its own layout id. If inflation yields nothing, the stub is hidden.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) 
        {
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(View.NO_ID);
		    View controls = stub.inflate();
		    if(controls == null)
		    {
		    	stub.setVisibility(View.GONE);
		    } 
		    else 
		    {
		    	// Tinker with the text color a bit.
		    	TextView text = (TextView)controls.findViewById(R.id.track_title);
		    	if(text != null) 
		    	{
		    		try 
		    		{
			    		text.setTextColor(ColorParser.parse("#bebebe"));
		    		} 
		    		catch(IllegalArgumentException e) 
		    		{
		            	// Keep the default color if this one can't be parsed.
		    		}
		    	}
		    }
        }
        // The transport buttons are looked up once and cached; updatePlayPauseButtons looks them
        // up again only when they are still null.
        if(playButton == null) 
        {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) 
        {
        	playButton.setOnClickListener(this);
        }
        if(pauseButton == null) 
        {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) 
        {
        	pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) 
        {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) 
        {
        	stopButton.setOnClickListener(this);
        }
        if(contextMenuOffset == -1) 
        {
        	contextMenuOffset = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar bar = getSupportActionBar();
        if(bar != null) 
        {
	        // The home button gets the button_grid icon, and the action bar gets the theme id held
	        // in contextMenuOffset.
	        ActionBarHelper.setHomeButton(
	        	bar, 
	        	false, 
	        	buttonGridHelper.getResourceId(this, "button_grid"));
        	ActionBarHelper.applyTheme(
        		this, 
        		bar, 
        		contextMenuOffset);
        }
        ListView list = getListView();
        // Long presses on list rows now reach onCreateContextMenu.
        registerForContextMenu(list);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) 
        {
        	// An ARGB color with alpha 0x7F, so the frosting layer is about half transparent.
        	frosting.setBackgroundColor(0x7F333333);
        }
        
    	boolean showInfo = false;
        // Restores what onSaveInstanceState wrote under the same keys; a saved info item means a
        // lookup was pending, which later forces a fresh playlist load.
        if(savedInstanceState != null) 
        {
			showingTrackInfo = 
				savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(trackInfoItem != null) 
			{
				showInfo = true;
			}
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText = savedInstanceState.getString("StatusText");
	        if(statusText != null) 
	        	setTrackTitle(statusText);
	        refreshInProgress = 
	        	savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = 
	        	savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean(
        		"PlaylistIsExpandable");
        }
        // Cleared on every create, so refreshList does not start the first track unless something
        // sets this flag again.
        needsListRefresh = false;
        // If the manager is already loading, no second request is sent; expandability is
        // recomputed only on a fresh start and otherwise comes from the saved state.
        if(Radio123572_PlaylistManager.isLoading(this)) 
        {
	        if(savedInstanceState == null)
	        {
	        	playlistExpandable = Playlist.isExpandable(
	    			this, 
	    			R.array.Radio123572_track_types, 
	    			R.array.Radio123572_track_files);
	        	// The refresh item is offered only for expandable playlists.
	        	needRefreshAction = playlistExpandable;
	        }
	        if(Radio123572_PlaylistManager.isExpanding(this)) 
	        {
	        	// If the menu has not been created yet, showRefreshProgress only records the
	        	// request for onCreateOptionsMenu.
	        	this.showRefreshProgress();
	        }
	        // The playlist manager broadcasts its result when it finishes.
        } 
        else 
        {
        	playlistExpandable = Playlist.isExpandable(
    			this, 
    			R.array.Radio123572_track_types, 
    			R.array.Radio123572_track_files);
	        if(playlistExpandable) 
	        {
	        	// Load the saved playlist; reload it if it is older than a day
	        	// unless the track info is being shown.
	            needRefreshAction = true;
	            loadPlaylist(showingTrackInfo || showInfo ? 0 : DateUtils.DAY_IN_MILLIS);
	        } 
	        else 
	        {
	        	// Playlist is not expandable, read the playlist from the content 
	        	// arrays.
            	playlist = new PlaylistBuilder(this)
	        		.setName("Radio123572/radio_playlist_341671_283381_123572")
	        		.addTracks(
	        			Radio123572.this, 
	        			R.array.Radio123572_track_files, 
	        			R.array.Radio123572_track_titles, 
	        			R.array.Radio123572_track_descriptions, 
	        			R.array.Radio123572_track_types)
	        		.setSource(PlaylistSource.AUTOMATIC)
	        		.setPlaylistMode(playlistMode())
	        		.setRepeatMode(RepeatMode.OFF)
	        		.setOwner(this.getClass().getName())
	        		.build();
	        	// refreshList creates the adapter for this playlist and restores the saved scroll
	        	// position.
	        	refreshList(list);
	        }
        }
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityTracker.onCreate(this);
    	ServiceHelper.init(this);
    	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE))
    		.getDefaultDisplay();
		if(display != null) 
		{
			lastRotation = display.getRotation();
		}
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes that the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // A bit of validation.
        int index = info.position + listOffset;
        // isValidIndex(index) guards the index before getItem(index) is used. Every item added here stores
        // info.position as its id and the action as its group id, and onContextItemSelected
        // decodes both.
        if(playlist != null && playlist.isValidIndex(index)) 
        {
            AudioItem item = playlist.getItem(index);
            if(item != null) 
            {
            	menu.setHeaderTitle(item.getTitle());
	            menu.add(
	            	6, 
	            	info.position, 
	            	0, 
	            	R.string.audio_context_menu_track_info);
            } 
            else 
            {
	            // A null item still gets a generic header and the sound and share entries, but no
	            // info entry.
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the option and a device that reports a phone type.
            if(ringtoneEnabled && isGsmPhone()) 
            {
				menu.add(
					1, 
					info.position, 
					0, 
					R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled) 
            {
                menu.add(
                	2, 
                	info.position, 
                	0, 
                	R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) 
            {
                menu.add(
                	3, 
                	info.position, 
                	0, 
                	R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) 
            {
				menu.add(
					4, 
					info.position, 
					0, 
					R.string.audio_context_menu_share);
            }
        }
    }

	@Override
    protected Dialog onCreateDialog(int id) 
    {
		Dialog dlg;
		
		switch(id) 
		{
			case 0:
			{
				dlg = DialogFactory.create(this);
				break;
			}
			case 2:
	        {
		    	LayoutInflater inflater = LayoutInflater.from(this);
	            // The view is kept in trackInfoView because onPrepareDialog refills it each time
	            // the dialog is shown and onSaveInstanceState reads its scroll.
	            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	AlertDialog dialog = builder
		    		.setTitle(R.string.track_info_dialog_title)
		    		.setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new TrackInfoClickListener(this))
		            .setOnCancelListener(new TrackInfoCancelListener(this))
		            .create();
		    	dlg = dialog;
				break;
	        }
			case 3:
			{
				// Indeterminate progress is shown while the info for trackInfoItem loads;
				// onPrepareDialog starts the load, and the cancel listener is given this activity.
				ProgressDialog pdlg = new ProgressDialog(this);
				dlg = pdlg;
				pdlg.setMessage(getString(R.string.getting_track_info));
				pdlg.setIndeterminate(true);
			    pdlg.setOnCancelListener(new InfoLoadCancelListener(this));
			    break;
			}
			default:
			{
				dlg = super.onCreateDialog(id);
			}
		}
        return dlg;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built once, from the track that is current when the menu is created.
		if(this.shareProviderEnabled) 
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) 
			{
				ShareActionProvider shareProvider = 
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if(shareProvider != null) 
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} 
		else
		{
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the share handling, so only the radio menu's share
		// item is affected.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner requested
		// earlier by showRefreshProgress is shown now that the item exists.
		if(needRefreshAction) 
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(refreshInProgress) 
			{
				this.showRefreshProgress();
			}
		} 
		else 
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
    }

	@Override
    protected void onDestroy() 
    {
		ActivityTracker.onDestroy(this);
    	super.onDestroy();
		AudioService svc = audioService;
		if(infoLoadTask != null)
		{
			// Cancels the info lookup and drops the service and item references; the background
			// image's drawables are released too.
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
		int index = position + listOffset;
		// A negative sum of position and offset is ignored rather than played.
		if(index >= 0)
		{
			playTrack(index);
	    }
		super.onListItemClick(l, v, position, id);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = false;
        final AudioService tempService;
        
        switch (item.getItemId()) 
        {
	        case R.id.stop:
	        {
				tempService = audioService;
				if(tempService != null) 
				{
					final Intent i = new Intent(
						tempService.getStopAction(), 
						null, 
						this, 
						tempService.getClass());
					startService(i);
				}
	        	result = true;
	        	break;
	        }
	        case R.id.refresh:
	        {
	        	// The list scroll and the playback state are saved before the expansion request
	        	// replaces the playlist.
	        	savePlaybackState();
	        	expandPlaylist();
	        	result = true;
	        	break;
	        }
	        case R.id.share:
	        {
	        	Intent shareIntent = buildShareIntent();
	        	startActivity(shareIntent);
	        	result = true;
	        	break;
	        }
			case R.id.shuffle_mode_on: 
			{
				// The shuffle cases pass no toast text and leave result false, so the item also
				// goes through the fallback handling below.
				this.setPlaylistMode(
					PlaylistMode.SHUFFLE, 
					null);
				break;
			}
			case R.id.shuffle_mode_off: 
			{
				this.setPlaylistMode(
					PlaylistMode.SEQUENTIAL, 
					null);
				break;
			}
	        case R.id.repeat_mode_off: 
	        {
	            // Repeat items are consumed only when there is a playlist; otherwise they go on to
	            // the fallback handling.
	            if(playlist != null) 
	            {
	                setRepeatMode(RepeatMode.OFF, null);
	                result = true;
	            }
	        	break;
	        }
	        case R.id.repeat_mode_single: 
	        {
	            if(playlist != null) 
	            {
	                setRepeatMode(RepeatMode.ONE_TRACK, null);
	                result = true;
	            }
	        	break;
	        }
	        case R.id.repeat_mode_all: 
	        {
	            if(playlist != null) 
	            {
	                setRepeatMode(RepeatMode.ALL_TRACKS, null);
	                result = true;
	            }
	        	break;
	        }
	        case R.id.goto_current_track:
	        {
	            if(playlist != null) 
	            {
	            	AudioService tempSvc = audioService;
	            } 
            	Toast.makeText(
            		this, 
            		R.string.no_current_track, 
            		Toast.LENGTH_LONG)
        		.show();
	        	result = true;
	        	break;
	        }
        }
            
        // Unhandled items go to ActionBarHelper first and reach the superclass only if
        // ActionBarHelper does not handle them.
        if(!result) 
        {
	        if(!ActionBarHelper.handleMenuItem(this, item)) 
	        {
	            result = super.onOptionsItemSelected(item);
	        } 
	        else 
	        {
	            result = true;
	        }
        }
        return result;
    }

	@Override
    protected void onPause() 
    {
    	ActivityTracker.onPause(this);
    	super.onPause();
        // Saves the list scroll position and the playlist's state in the activity preferences each
        // time the activity leaves the foreground.
        savePlaybackState();
        retainingConfig = false;
    }

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields rather than from the item, so it shows the
		// same values after a restore.
		if(id == 2) 
		{
        	if(showingTrackInfo && trackInfoView != null) 
        	{
        		TextView text = (TextView)trackInfoView.findViewById(
        			R.id.title_text);
        		if(text != null) 
        		{
	        		// An empty or missing title shows the track_has_no_title text.
	        		if(trackInfoTitle != null && trackInfoTitle.length() > 0) 
	        		{
	        			text.setText(trackInfoTitle);
	        		} 
	        		else
	        		{
	        			text.setText(
	        				getString(
	        					R.string.track_has_no_title));
	        		}
        		}
        		View headingView;
        		View lineView;
        		TextView infoText;
        		
        		// Each optional section (artist, album, year, shoutcast, description) has a
        		// heading, a line and a text view; all three are shown when the value is non-empty
        		// and all are hidden otherwise.
        		headingView = trackInfoView.findViewById(R.id.artist_heading);
        		lineView = trackInfoView.findViewById(R.id.artist_line);
        		infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        		if(trackInfoArtist != null && trackInfoArtist.length() > 0) 
        		{
        			if(headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}
        			if(lineView != null)
        			{
        				lineView.setVisibility(View.VISIBLE);
        			}
        			if(infoText != null)
        			{
						infoText.setText(trackInfoArtist);
						infoText.setVisibility(View.VISIBLE);
        			}
				}
        		else
				{
					if(headingView != null) 
					{
						headingView.setVisibility(View.GONE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if(infoText != null) 
					{
						infoText.setVisibility(View.GONE);
					}
				}
        		headingView = trackInfoView.findViewById(R.id.album_heading);
        		lineView = trackInfoView.findViewById(R.id.album_line);
        		infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
        		if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
        		{
        			if(headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}
        			if(lineView != null)
        			{
        				lineView.setVisibility(View.VISIBLE);
        			}
        			if(infoText != null)
        			{
						infoText.setText(trackInfoAlbum);
						infoText.setVisibility(View.VISIBLE);
        			}
				}
        		else
				{
					if(headingView != null) 
					{
						headingView.setVisibility(View.GONE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if(infoText != null) 
					{
						infoText.setVisibility(View.GONE);
					}
				}
        		headingView = trackInfoView.findViewById(R.id.year_heading);
        		lineView = trackInfoView.findViewById(R.id.year_line);
        		infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
        		if(trackInfoYear != null && trackInfoYear.length() > 0) 
        		{
        			if(headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}
        			if(lineView != null)
        			{
        				lineView.setVisibility(View.VISIBLE);
        			}
        			if(infoText != null)
        			{
						infoText.setText(trackInfoYear);
						infoText.setVisibility(View.VISIBLE);
        			}
				}
        		else
				{
					if(headingView != null) 
					{
						headingView.setVisibility(View.GONE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if(infoText != null) 
					{
						infoText.setVisibility(View.GONE);
					}
				}
        		headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        		lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        		infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        		if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) 
        		{
        			if(headingView != null)
        			{
        				headingView.setVisibility(View.VISIBLE);
        			}
        			if(lineView != null)
        			{
        				lineView.setVisibility(View.VISIBLE);
        			}
					if(infoText != null)
					{
						infoText.setText(trackInfoShoutcast);
						infoText.setVisibility(View.VISIBLE);
					}
				}
        		else
				{
					if(headingView != null) 
					{
						headingView.setVisibility(View.GONE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if(infoText != null) 
					{
						infoText.setVisibility(View.GONE);
					}
				}
        		headingView = trackInfoView.findViewById(R.id.description_heading);
        		lineView = trackInfoView.findViewById(R.id.description_line);
        		infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
        		if(trackInfoDescription != null && trackInfoDescription.length() > 0) 
        		{
					if(headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
        			if(infoText != null) 
        			{
						infoText.setText(trackInfoDescription);
						infoText.setVisibility(View.VISIBLE);
						ScrollView scroller = 
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scroller != null) 
						{
							// The scroll restore is posted to the scroller rather than run now, so
							// it runs after this method has set the text.
							scroller.post(new ScrollRestoreRunnable(this, scroller));
						}
        			}
				}
        		else
				{
					if(headingView != null) 
					{
						headingView.setVisibility(View.GONE);
					}
					if(lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if(infoText != null) 
					{
						infoText.setVisibility(View.GONE);
					}
				}
        	}
		} 
		else if(id == 3)
        {
        	// Items where isLiveStream() is true are fetched by URI with RemoteTrackInfoTask. The others
        	// are decoded from an asset when isAsset() is true and from a file otherwise. Each task goes
        	// into infoLoadTask so onDestroy can cancel it.
        	if(this.trackInfoItem != null) 
        	{
        		AudioItem item = this.trackInfoItem;
	    		if(item.getTrackType().isLiveStream()) 
	    		{
	    			trackInfoItem = item;
	    			Radio123572StreamMetadataListener streamListener = new Radio123572StreamMetadataListener(this, item);
	    			RemoteTrackInfoTask task = new RemoteTrackInfoTask(streamListener);
	    			// Storing the task before execute lets onDestroy cancel it while it runs.
	    			infoLoadTask = task;
					task.execute(new String[] 
	    			 	{
							item.getUri()
	    			 	});
	    		} 
	    		else 
	    		{
	    			trackInfoItem = item;
	            	ExtendedDetailsListener detailsListener = new ExtendedDetailsListener(this, item);
	        		if(item.isAsset()) 
	        		{
	        			AssetDecodeTask task2 = 
	        				new AssetDecodeTask(detailsListener);
	        			infoLoadTask = task2;
	        			try 
	        			{
	        				// Asset paths are relative to the playlist folder when one is set: a
	        				// folder radio with the URI a.mp3 opens radio/a.mp3.
	        				String baseFileName = item.getUri();
	            			String folderName = playlist != null ? playlist.getFolder() : null;
	            			if(folderName != null && !"".equals(folderName)) 
	            			{
	            				baseFileName = folderName + "/" + baseFileName;
	            			}
	        				AssetFileDescriptor afd = this.getAssets().openFd(baseFileName);
	            			task2.execute(afd);
	            		} 
	            		catch(IOException e) 
	            		{
	        				// When the asset can't be opened, the task never runs: the task and
	        				// item are cleared, and a Radio123572ShowTrackInfoRunnable for the
	        				// item is posted instead.
	        				e.printStackTrace();
	        				infoLoadTask = null;
	            			trackInfoItem = null;
	            			if(uiHandler != null) 
						    {
						    	uiHandler.post(new Radio123572ShowTrackInfoRunnable(this, item));
						    }
	            		}
	        		} 
	        		else 
	        		{
	        			FileDecodeTask task3 = 
	        				new FileDecodeTask(detailsListener);
	        			infoLoadTask = task3;
						// Tracks that are not assets pass their URI string to FileDecodeTask.
						task3.execute(new String[] 
	        			 	{
	        					item.getUri()
	        			 	});
	        		}
	    		}
        	} 
        	else 
        	{
        		// No item to get the info for; report it.
        		if(uiHandler != null) 
        		{
        			uiHandler.post(new Radio123572TrackInfoErrorRunnable(this));
        		}
        	}
        }
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
    protected void onRestart() 
    {
		super.onRestart();

		// Only expandable playlists are handled: an EXPANDED status from the manager triggers a
		// new expansion, SAVED reloads the file if it is older than a day, and any other status
		// changes nothing.
		if(playlistExpandable) 
		{
			ActivityTracker.onRestart();
			PlaylistStatus result = Radio123572_PlaylistManager.readStatus(this);
			if(result == PlaylistStatus.EXPANDED) 
			{
				expandPlaylist();
			} 
			else 
			{
				if(result == PlaylistStatus.SAVED) 
				{
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				}
			}
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume, which applies it to the list view once.
    	savedListState = savedInstanceState.getParcelable("listState");
    }

	@Override
    protected void onResume()
    {
    	super.onResume();
    	// Applied once and then cleared, so later resumes keep the user's current scroll.
    	if(savedListState != null) 
    	{
    		getListView().onRestoreInstanceState(savedListState);
    		savedListState = null;
    	}
    	ActivityTracker.onResume(this);
    }
	
	private boolean retainingConfig;
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Marks a configuration change in progress; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// The info item is written only while a lookup is pending, so a restore without it leaves
		// trackInfoItem null.
		if(trackInfoItem != null) 
		{
			outState.putParcelable(
				"GettingTrackInfo", 
				trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is written only while the info dialog is showing; otherwise onCreate restores
		// it as 0.
		if(showingTrackInfo && trackInfoView != null) 
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) 
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// refreshInProgress is saved under the StartProgressWhenActionReady key, which onCreate
		// reads back.
		outState.putBoolean(
			"StartProgressWhenActionReady", 
			this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	/**
	 * Binds to the audio service and starts listening for the audio service,
	 * ringtone and playlist manager broadcasts.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(
			this.getSupportActionBar(), 
			contextMenuOffset);
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested keeps a second bind from being issued while the first has not connected
		// yet; onStop resets both flags after unbinding.
		if(this.isBound == false && this.bindRequested == false) 
		{
		    bindRequested = true;
			Intent intent = new Intent(
				"com.mivorio.dev283381.app341671.audio.action.START", 
				null,
				this,
				AudioService.class);
			intent.putExtra(
				"com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 
				3);
	        // BIND_AUTO_CREATE creates the service for this binding if it is not already running.
	        this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if(!serviceBound) 
		{
			this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so each onStart and onStop pair registers and removes it once.
        if(audioServiceReceiver == null) 
        {
            IntentFilter fltr = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            fltr.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            fltr.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            fltr.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            fltr.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            fltr.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio123572$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) 
            {
            	this.registerReceiver(audioServiceReceiver, fltr);
        	}
        }
        if(setRingtoneReceiver == null) 
        {
            IntentFilter f = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio123572$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) 
            {
            	this.registerReceiver(setRingtoneReceiver, f);
        	}
        }
        if(cacheReceiver == null) 
        {
            IntentFilter f = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            f.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            f.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver is built without the activity, so its field is set after creation and
            // before registration.
            cacheReceiver = new Radio123572$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            this.registerReceiver(cacheReceiver, f);
        }
        if(playlistManagerReceiver == null) 
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio123572$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) 
	        {
	        	this.registerReceiver(playlistManagerReceiver, filter);
	        }
        }
		// Refreshes the title, time and buttons, which only happens when the service already holds
		// this playlist.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();

		// The playlist is saved unless the manager is already saving one.
		if(playlistExpandable && !Radio123572_PlaylistManager.isSaving(this)) 
	    {
			savePlaylist();
	    }
	    if(expandTask != null) 
	    {
	    	expandTask.cancel(true);
	    	expandTask = null;
    	}
	    if(this.isBound) 
	    {
	        // Both flags are reset so that the next onStart binds again.
	        this.unbindService(audioConnection);
	        isBound = false;
	        bindRequested = false;
	    }
	    if(serviceBound) 
	    {
	        this.unbindService(cacheConnection);
	        serviceBound = false;
	    }
	    if(cacheReceiver != null) 
	    {
	        unregisterReceiver(cacheReceiver);
	        cacheReceiver = null;
	    }
	    if(audioServiceReceiver != null) 
	    {
	        unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
	    }
	    if(setRingtoneReceiver != null) 
	    {
	    	unregisterReceiver(setRingtoneReceiver);
		    setRingtoneReceiver = null;
	    }
	    if(playlistManagerReceiver != null) 
	    {
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }
    	// The cached title view and seek bar are dropped. setTrackTitle and the Stopped state
    	// handling look them up again, and the null title view lets updateNowPlaying set the title
    	// anew.
    	trackTitleText = null;
    	seekBar = null;
    	// Also clears any spinner request still waiting for the menu.
    	hideRefreshProgress();
    	ActivityTracker.onStop(this);
	}
	
	@Override
    protected void onUserLeaveHint() 
    {
		AudioService tempSrvc = audioService;
    }

    /**
     * Builds "Title (artist, album, year)" and leaves out missing parts: title "Song", no artist,
     * album "A" and year "1999" give "Song (A, 1999)". The URI is appended when shouldShareUri() is true.
     * Without a title, the URI alone is used. The result is always wrapped in the listening_to
     * string.
     */
    private String describeTrack(AudioItem track) 
    {
    	String result;
    	String providedTitle;
    	boolean needArtist;
    	boolean needAlbum;
    	boolean needYear;
    	
    	if(track != null) 
    	{
    		providedTitle = track.getTitle();
    		if(providedTitle != null && providedTitle.length() > 0) 
    		{
    			String artist = track.getArtist();
    			String album = track.getAlbum();
    			String year = track.getYear();
    			
    			needArtist = artist != null && artist.length() > 0;
    			needAlbum = album != null && album.length() > 0;
    			needYear = year != null && year.length() > 0;
        		if(needArtist || needAlbum || needYear) 
        		{
        			providedTitle += " (";
        			if(needArtist) 
        			{
        				providedTitle += artist;
        				if(needAlbum) 
        				{
        					providedTitle += ", " + album;
        				}
        				if(needYear) 
        				{
        					providedTitle += ", " + year;
        				}
        			} 
        			else 
        			{
        				if(needAlbum) 
        				{
        					providedTitle += album;
        					if(needYear) 
        					{
        						providedTitle += ", " + year;
        					}
        				} 
        				else 
        				{
        					if(needYear) 
        					{
        						providedTitle += year;
        					}
        				}
        			}
        			providedTitle += ")";
        		}
        		if(track.shouldShareUri()) 
        		{
            		if(providedTitle.length() > 0) 
            		{
            			providedTitle += " ";
            		}
            		providedTitle += track.getUri();
        		}
    		} 
    		else 
    		{
        		providedTitle = track.getUri();
        		// A null or empty URI gives an empty text, so the result is the listening_to
        		// string around an empty text.
        		if(providedTitle == null || providedTitle.length() <= 0) 
        		{
        			providedTitle = "";
        		} 
        		else 
        		{
        			providedTitle = track.getUri();
        		}
    		}
    	} 
    	else 
    	{
    		// A null track gives the same empty text.
    		providedTitle = "";
    	}
    	result = getString(R.string.listening_to, providedTitle);
    	return result;
    }
    
	final void expandPlaylist() 
	{
        final Intent intent = new Intent(
        	"com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.action.EXPAND", 
        	null, 
        	this.getApplicationContext(), 
        	Radio123572_PlaylistManager.class);
        // An empty playlist carrying the name, mode, repeat OFF and owner is stored with
        // setCurrentPlaylist before the EXPAND request; the receiver later reads the result back
        // through getCurrentPlaylist.
        Playlist tempPlaylist = new PlaylistBuilder(this)
    		.setName("Radio123572/radio_playlist_341671_283381_123572")
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(playlistMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setOwner(this.getClass().getName())
    		.build();
    	if(tempPlaylist != null) 
    	{
    		Radio123572_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            // The manager gets the resource ids of the four track arrays and the file name, and is
            // asked to save after expanding.
            intent.putExtra(
            	"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", 
            	R.array.Radio123572_track_files);
            intent.putExtra(
            	"com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", 
            	R.array.Radio123572_track_titles);
            intent.putExtra(
            	"com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
            	R.array.Radio123572_track_descriptions);
            intent.putExtra(
            	"com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            	R.array.Radio123572_track_types);
            intent.putExtra(
            	"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", 
            	"Radio123572_playlist.json");
            intent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
			// The receiver hides the spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
			showRefreshProgress();
    	} 
    	else 
    	{
    		// If the builder gives no playlist, the user is told, and the current playlist is
    		// shown unchanged.
    		Toast.makeText(
    			this, 
    			R.string.unable_to_expand_playlist, 
    			Toast.LENGTH_LONG).show();
			refreshList(getListView());
    	}
	}

	private void loadPlaylist(long getIfOlder) 
	{
        // Asks the manager to load the saved file. getIfOlder is a maximum age in milliseconds;
        // for example, DateUtils.DAY_IN_MILLIS is 86,400,000. The answer arrives as
        // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver expand the
        // playlist.
        final Intent intent = new Intent(
        	"com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.action.LOAD", 
        	null, 
        	this, 
        	Radio123572_PlaylistManager.class);
        intent.putExtra(
        	"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", 
        	"Radio123572_playlist.json");
    	intent.putExtra(
    		"com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    		getIfOlder);
		startService(intent);
	}
	
	/**
	 * Sets a playlist track as ringtone, notification or alarm sound.
	 * 
	 * @param index	The index of the track in the playlist.
	 * @param type	One of the types defined by RingtoneManager.
	 * 			<ul>
	 * 			<li>RingtoneManager.TYPE_ALARM
	 * 			<li>RingtoneManager.TYPE_NOTIFICATION
	 * 			<li>RingtoneManager.TYPE_RINGTONE
	 * 			</ul> 
	 */
	private void setAsRingtone(final int index, final int type) 
	{
	    // Requires mounted external storage. Items where isLiveStream() is true are refused, and so is
	    // the ringtone type on devices without a phone type. type must be one of the three
	    // RingtoneManager types, or typeLabel throws.
	    String state = Environment.getExternalStorageState();
	    
	    if(Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	    	if(playlist != null) 
	    	{
				AudioItem track = null;
	    		// An invalid index leaves track null and ends in the could-not-get-item toast.
	    		if(playlist.isValidIndex(index)) 
	    		{
	    			track = playlist.getItem(index);
	    		}
				if(track != null) 
				{
			    	if(track.getTrackType().isLiveStream()) 
				    {
				    	Toast.makeText(
				    		this, 
				    		getString(
				    			R.string.unable_to_set_live_stream, 
			    				typeLabel(type)), 
			    			Toast.LENGTH_LONG)
			    			.show();
				    } 
				    else 
				    {
				    	if(isGsmPhone() == false && type == RingtoneManager.TYPE_RINGTONE) 
				    	{
					    	Toast.makeText(
					    		this, 
					    		R.string.unable_to_set_ringtone_on_wifi, 
					    		Toast.LENGTH_LONG).show();
				    	} 
				    	else 
				    	{
						    // The work is done by a Service.
						    final Intent intent = 
						    	new Intent(
						   			this, 
						   			SetRingtoneService.class);
						    intent.putExtra(
						    	"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", 
						    	track);
						    intent.putExtra(
						    	"com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", 
						    	playlist.getFolder());
						    intent.putExtra(
						    	"com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", 
						    	type);
						    startService(intent);
				    	}
				    } 
				} 
				else 
				{
					Toast.makeText(
						this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG)
						.show();
				}
	    	} 
	    	else 
	    	{
				Toast.makeText(
					this, 
					R.string.error_no_playlist, 
					Toast.LENGTH_LONG)
					.show();
	    	}
	    } 
	    else 
	    {
	    	// The no-storage message names the requested type, so an unknown type throws here too.
	    	Toast.makeText(
	    		this, 
	    		getString(
	    			R.string.unable_to_set_no_external_storage, 
    				typeLabel(type)), 
    			Toast.LENGTH_LONG)
    			.show();
	    }
	}

	/**
	 * Starts playing a track.
	 * 
	 * @param index	The index of the selected track.
	 */
	private void playTrack(int index) 
	{
		if(playlist != null) 
		{
			// The playlist's current index is set first, so the service receives the playlist
			// already pointing at the chosen track.
			playlist.setCurrentIndex(index);
		}
		// The item is taken from the list adapter at the same index, and nothing is sent when it
		// or the service is missing.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null && audioService != null) 
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Autoplay is turned off before the play intent carries the index as TRACK_INDEX.
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(
					audioService.getPlayAction(), 
					null, 
					this, 
					audioService.getClass());
			intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", index);
			startService(intent);
		    // Dropping the cached title view makes the next updateNowPlaying set the title from
		    // the service again.
		    trackTitleText = null;
		    // Without a binding, the same play intent is used to bind the service; with one, the
		    // controls are refreshed at once.
		    if(isBound == false) 
		    {
		        bindRequested = true;
		    	this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		    } 
		    else 
		    {
		    	updateNowPlaying();
		    }
		}
	}
	
	/**
	 * Shows the playlist in the list view.
	 * 
	 * @param list	The list view.
	 */
	void refreshList(final ListView list) 
	{
		if(list != null) 
		{
		    final ListAdapter tempAdptr = getListAdapter();
	    	// The adapter is created once; later calls hand the current playlist to the existing
	    	// adapter.
	    	if(tempAdptr == null) 
	    	{
	    		setListAdapter(new PlaylistAdapter(
	    			this, 
	    			playlist,
	    			R.layout.audio_list_row_radio123572));
	    	} 
	    	else 
	    	{
	    		PlaylistAdapter adptr = (PlaylistAdapter)tempAdptr;
	    		if(adptr != null)
	    		{
		    		adptr.setPlaylist(playlist);
	    		}
	    	}
	    	// Restores the scroll saved by savePlaybackState, putting the first row at offset 0
	    	// when nothing was saved.
	    	final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	    	if(preferences != null) 
	    	{
	    		int index = preferences.getInt("listIndex", 0);
	    		int top = preferences.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(index, top);
	    	}
		    // needsListRefresh is one-shot: it may start the first track only once, and only if
		    // isIdle() is true, or isIdle() is true while the service holds a different playlist.
		    if(needsListRefresh && playlist != null && audioService != null) 
		    {
				boolean sameAsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isIdle() || (audioService.isIdle() && !sameAsCurrent)) 
				{
					playTrack(0);
				}
		    	// Cleared after the check, whether or not a track was started.
		    	needsListRefresh = false;
		    }
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * service's current track and state where the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Keeps the service's current track when handing over a new playlist. The current item is
		// looked up in the new playlist first as an item and then by URI. An index of -1 or any
		// other invalid index is never applied. If the service's playlist does not match the new
		// one (isSamePlaylist() is false), nothing is changed.
		if(audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if(current != null)
			{
				Playlist.prepareComparison();
				// The receivers assign the new playlist to the playlist field before calling, so
				// this compares the service's playlist with newPlaylist itself; when isSameAs
				// holds, no index is searched.
				if(!current.isSameAs(playlist))
				{
					if(!current.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int foundIdx = current.getCurrentIndex();
					// For example, if the service's index 3 still holds the item being played, 3
					// is kept and then checked against newPlaylist; if index 3 holds another item,
					// the search below runs instead.
					if(foundIdx == -1 || !AudioItem.isSame(current.getItem(foundIdx), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							foundIdx = newPlaylist.indexOf(currentItem);
							if(foundIdx == -1)
							{
								foundIdx = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							foundIdx = -1;
						}
					}
					// Do not set the index if it is (still) invalid!
					if(newPlaylist.isValidIndex(foundIdx))
					{
						newPlaylist.setCurrentIndex(foundIdx);
					}
				}
				// The service's getState() state is copied onto the new playlist before the handover.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// The handover happens even when the service had no playlist; in that case the index
			// and state are not touched.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Whether the audio cache holds a file for this URI.
	 */
	boolean isCached(String uri)
	{
		// Returns false with no cache service or a null or empty URI; otherwise it checks that the
		// file at the service's path exists.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	private void savePlaybackState() 
	{
	    // Saves the first visible row and its pixel top; for example, row 12 scrolled 30 px up
	    // stores 12 and -30, which refreshList restores with setSelectionFromTop.
	    int index = getListView().getFirstVisiblePosition();
    	View row0 = getListView().getChildAt(0);
    	int top = row0 == null ? 0 : row0.getTop();
    	final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if(prefs != null) 
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null) 
    		{
		    	editor.putInt("listIndex", index);
		    	editor.putInt("listTop", top);
		    	if(playlist != null) 
		    	{
		    		// With a playlist, its player state name and current index are stored too.
		    		editor.putString("playerState", playlist.getPlayerState().name());
		    		editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
		    	// commit() writes synchronously, so the values are stored before the method
		    	// returns.
		    	editor.commit();
    		}
    	}
	}

	final void savePlaylist() 
	{
        final Intent intent = new Intent(
			"com.mivorio.dev283381.app341671.Radio123572.PlaylistManager.action.SAVE", 
			null, 
			this, 
            Radio123572_PlaylistManager.class);
        intent.putExtra(
        	"com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", 
        	"Radio123572_playlist.json");
        // The playlist is published with setCurrentPlaylist before the SAVE request starts the
        // manager.
        Radio123572_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	final PlaylistMode playlistMode()
	{
		PlaylistMode mode = null;
		// The mode comes from the activity's playlist first, then from the service, and is
		// SEQUENTIAL when neither exists.
		if(mode == null)
		{
			if(playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if(audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	final void updateNowPlaying() 
	{	
	    if(this.audioService != null && this.isPlaybackActive()) 
	    {
		    if(this.audioService.hasCurrentTrack()) 
		    {
		    	// The title is set only when the cached view was dropped, as onStop and playTrack
		    	// do.
		    	if(this.trackTitleText == null) 
		    	{
		    		this.setTrackTitle(this.audioService.getNowPlayingText());
		    	}
			    int duration = this.audioService.getPosition();
			    // A position of -1 shows 0:00.
			    if(duration != -1) 
			    {
			    	this.setTimeText(TimeFormatter.format(duration));
			    } 
			    else 
			    {
			    	this.setTimeText("0:00");
			    }
			    if(this.audioService.isPlaying() && this.timeText != null) 
			    {
			    	// Schedules the progress update one second ahead while isPlaying() reports playing.
			    	this.timeText.postDelayed(this.progressUpdater, 1000);
			    }
		    } 
		    else 
		    {
		    	this.setTimeText("0:00");
		    }
		    // The buttons follow the service's playing flag whether or not it has a current track.
		    this.updatePlayPauseButtons(this.audioService.isPlaying());
	    }
	}

	final boolean isPlaybackActive() 
	{
		boolean result = false;
		
		if(this.audioService != null && this.playlist != null) 
		{
			// True only when both exist and isSamePlaylist matches; every receiver update and
			// control refresh depends on it.
			result = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// When both buttons exist, exactly one is visible, with pause shown only while this
		// playlist is playing; a missing button is looked up lazily.
		boolean showPause = playing && isPlaybackActive();
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private String typeLabel(final int type) 
	{
		String result;
		
		switch(type) 
		{
			case RingtoneManager.TYPE_ALARM: 
			{
				result = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: 
			{
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: 
			{
				result = getString(R.string.ringtone);
				break;
			}
			default:
			{
				// Any value other than these three types throws IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return result;
	}
	
	void setTrackTitle(String text)
	{
 		// statusText is updated even when no title view exists, so saved state and the receiver's
 		// comparisons see the latest text.
 		statusText = text;
    	if(trackTitleText == null)
    	{
            trackTitleText = (TextView)findViewById(R.id.track_title);
    	}
    	if(trackTitleText != null)
    	{
    		trackTitleText.setText(text);
    	}
	}

	void setTimeText(String text) 
	{
    	// The time view is looked up lazily, and the text is dropped if the layout has none.
    	if(timeText == null)
    	{
            timeText = (TextView)findViewById(R.id.time_current);
    	}
    	if(timeText != null)
    	{
    		timeText.setText(text);
    	}
	}
	
	private void showRefreshProgress() 
	{
		// With the menu item present, the spinner shows now and no request is left pending;
		// otherwise refreshInProgress records the request for onCreateOptionsMenu.
		if(refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} 
		else 
		{
			refreshInProgress = true;
		}
	}


	final void hideRefreshProgress() 
	{
		if(refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a request still waiting for the menu.
		refreshInProgress = false;
	}
	
	private void setPlaylistMode(PlaylistMode mode, String toastText) 
	{
		// The mode goes to the activity's playlist, the service's playlist and the PLAYLIST_MODE
		// preference; mode must not be null, since name() is called on it.
		if(playlist != null) 
		{
			playlist.setPlaylistMode(mode);
		}
		AudioService tempSvc = audioService != null ? audioService : null;
		if(tempSvc != null)
		{
			Playlist tempList = tempSvc.getPlaylist();
			if(tempList != null)
			{
				tempList.setPlaylistMode(mode);
			}
		}
		SharedPreferences prefs = this.getSharedPreferences(
			"com.mivorio.dev283381.app341671.AudioActivity", 
			MODE_PRIVATE);
		if(prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) 
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// The menu callers pass null, so only the indicator taps show a toast.
		if(toastText != null && toastText.length() > 0) 
		{
            showToast(toastText);
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastText) 
	{
        // Updates the service, the playlist and the REPEAT_MODE preference, which the repeat
        // indicator in onClick reads to pick the next mode.
        if(audioService != null) 
        {
        	audioService.setRepeatMode(mode);
        }
		if(playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = this.getSharedPreferences(
			"com.mivorio.dev283381.app341671.AudioActivity", 
			MODE_PRIVATE);
		if(prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) 
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0) 
		{
            showToast(toastText);
		}
	}

	private void showToast(String text) 
	{
		if(text != null && text.length() > 0) 
		{
        	// A single Toast is created lazily and reused, with its text replaced for each
        	// message.
        	if(toast == null) 
        	{
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
        	if(toast != null) 
        	{
        		toast.setText(text);
        		toast.show();
        	}
		}
	}

	/**
	 * Whether the device has a phone radio.
	 * 
	 * @return true unless the device reports no phone type.
	 */
	private boolean isGsmPhone() 
	{
		boolean result;
		final TelephonyManager mgr;
		
		mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Only a reported PHONE_TYPE_NONE gives false; any other phone type, and a missing
		// TelephonyManager, count as a phone.
		if(mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) 
		{
			result = true;
		} 
		else 
		{
			result = false;
		}
		return result;
	}

	private Intent buildShareIntent() 
	{
		Intent result;
		final AudioService tempSvc;
		String msg;
		
		msg = "";
		tempSvc = audioService;
		// When the service has a track (hasCurrentTrack()), its title is used unless it is the no_track
		// placeholder, and the item's URI is added when shouldShareUri() is true. Otherwise the playlist's
		// current track is described, but only when getCurrentIndex() is not -1.
		if(tempSvc != null && tempSvc.hasCurrentTrack()) 
		{
			String title = tempSvc.getNowPlayingText();
			if(title != null && title.length() > 0) 
			{
				// The no_track placeholder is not shared as a title.
				if(!title.equals(getString(R.string.no_track))) 
				{
					msg = getString(R.string.listening_to, title);
				}
			}
			// The URI is appended even when no title was used, leaving the message as just the
			// URI.
			AudioItem item = tempSvc.getCurrentItem();
			if(item != null && item.shouldShareUri()) 
			{
				if(msg != null && msg.length() > 0) 
				{
					msg += " ";
				}
				msg += item.getUri();
			}
		} 
		else 
		{
			// A current index of -1 means there is no current track, which leaves msg empty.
			if(playlist != null && playlist.getCurrentIndex() != -1) 
			{
				msg = describeTrack(playlist.getCurrentItem());
			}
		}
		// With nothing else to say, the message names the action bar title.
		if(msg.length() == 0) 
		{
			msg = 
				getString(
					R.string.listening_to,
					ActionBarHelper.getTitle(this, contextMenuOffset));
		}
		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, msg);
		return result;
	}
}
