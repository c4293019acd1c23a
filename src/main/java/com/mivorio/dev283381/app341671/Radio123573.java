/*
 * Runs a list screen for a fixed radio playlist, built directly from track array resources or
 * obtained through the playlist manager service when the tracks need expanding. onStart binds
 * AudioService and AudioCacheService and registers four broadcast receivers; onStop saves an
 * expandable playlist, unbinds and unregisters them. Playback commands go out as start-service
 * intents using action strings taken from the bound service, so controls have no effect while
 * audioService is null. Replies from the services arrive through the receivers, which call back
 * into setTrackTitle, updateNowPlaying, syncServicePlaylist and the shared view fields. Playlist
 * and repeat modes persist in one preferences file, list scroll and player state in the activity's
 * own preferences.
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
import android.os.AsyncTask;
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

public class Radio123573 extends SherlockListActivity implements View.OnClickListener
{

    private static boolean sDebugFlag = true;
    /**
     * Resolves the "button_grid" drawable used for the action bar home button in onCreate.
     */
    private static ThemeHelper sButtonGridHelper = new ThemeHelper();

    /**
     * Intent extra holding the playlist index to play, sent with each play request.
     */
    private static final String LISTEN = "com.mivorio.dev283381.app341671.extra.TRACK_INDEX";

    /**
     * File the playlist manager loads from, saves to and expands into.
     */
    static final String PLAYLIST_FILENAME = "Radio123573_playlist.json";
    /**
     * Passed as the playlist name to PlaylistBuilder in onCreate and expandPlaylist.
     */
    static final String PLAYLIST_DIRECTORY = "Radio123573/radio_playlist_341671_283381_123573";

    /**
     * Managed dialog ids handled by onCreateDialog and onPrepareDialog.
     */
    static final int PROGRESS_DIALOG_PLAYLIST = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Key in the SHARED_PREFERENCES file under which setPlaylistMode stores the mode's enum name.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Key in the SHARED_PREFERENCES file holding the RepeatMode name; onClick reads it back to
     * choose the next mode in the cycle.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";

    private static final String SHARED_PREFERENCES = "com.mivorio.dev283381.app341671.AudioActivity";

    /**
     * Stored in the activity's own preferences by savePlayerState, alongside the list scroll
     * position.
     */
    private static final String PLAYERSTATE_KEY = "playerState";

    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Extras read by SetRingtoneService: the item, its playlist folder and the RingtoneManager
     * type.
     */
    private static final String AUDIO_ITEM = "com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM";

    private static final String RINGTONE_TYPE = "com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE";

    private static final String AUDIO_FOLDER = "com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER";

    /**
     * Extras for Radio123573_PlaylistManager requests: the playlist file, the four array resources
     * describing the tracks, whether to save after expanding, and the maximum age accepted for a
     * load.
     */
    private static final String FILENAME = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME";

    private static final String FILES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID";

    private static final String TITLES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID";

    private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String MAX_AGE_MILLISECS = "com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Sent with the value 3 on play and bind requests to AudioService.
     */
    private static final String PLAYER_TYPE = "com.mivorio.dev283381.app341671.extra.PLAYER_TYPE";

    /**
     * Extras for AudioCacheService intents used when the cache service is not bound: the track URI
     * and whether to play after downloading.
     */
    private static final String FROM_URI = "com.mivorio.dev283381.app341671.extra.FROM_URI";

    private static final String AUTOPLAY = "com.mivorio.dev283381.app341671.extra.AUTOPLAY";

    /**
     * Extras read by Radio123573$AudioServiceReceiver from NOW_PLAYING_TEXT_CHANGED and ERROR
     * broadcasts.
     */
    static final String NOW_PLAYING_TEXT = "com.mivorio.dev283381.app341671.extra.NOW_PLAYING_TEXT";

    static final String ERROR_MESSAGE = "com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE";

    /**
     * onCreate replaces the sentinel with ActionBarHelper.getThemeId; onStart and the share
     * fallback text use the result.
     */
    int themeId = -1; // no theme selected yet

    private Radio123573$PlaylistManagerReceiver playlistManagerReceiver;

    private Radio123573$AudioServiceReceiver audioServiceReceiver;

    private Radio123573$SetRingtoneReceiver setRingtoneReceiver;

    private Radio123573$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Shared with Radio123573$AudioServiceReceiver, which looks it up lazily; onStop clears it so
     * the next lookup uses the current layout.
     */
    SeekBar seekBar;

    /**
     * Found lazily by setCurrentTime and also used to post position updates in updateNowPlaying.
     */
    TextView currentTimeView;

    private ImageView albumArtView;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Bound player service. Every playback control checks it for null, and onDestroy clears it.
     */
    AudioService audioService;

    /**
     * Bound cache service; when null, cache actions in onContextItemSelected fall back to explicit
     * service intents, except cancel, which then does nothing.
     */
    AudioCacheService audioCacheService;

    /**
     * Guards the cache bind in onStart and the unbind in onStop.
     */
    boolean cacheServiceBound;

    /**
     * The activity's playlist, which may differ from the service's; the two are compared with
     * isSamePlaylist.
     */
    Playlist playlist;


    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no-track string and it survives recreation through the saved bundle.
     */
    String statusText;

    /**
     * Track details shown by TRACK_INFO_DIALOG; they are saved and restored through the bundle so
     * the dialog can be refilled after recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Scroll offset of the track info dialog, saved only while that dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * Item whose details are being fetched for DIALOG_GETTING_TRACK_INFO; saved as
     * "GettingTrackInfo" so a recreated activity knows a lookup was pending.
     */
    AudioItem pendingTrackItem;

    /**
     * Decode task started by onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask pendingItemTask;

    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask pendingPlaylistLoader;

    /**
     * True when the track arrays call for expansion; the playlist then comes from the manager
     * service, is saved on stop and is reloaded or re-expanded on restart.
     */
    private boolean playlistExpandable;

    /**
     * These four flags gate the ringtone, notification, alarm and share context menu entries and
     * their handlers; only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuEnabled = false;

    boolean autoPlayRequested = false;

    /**
     * Set while a configuration change retains the instance and reset on each pause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable savedListState;

    /**
     * Refresh action item, kept only when needRefreshAction; null before the options menu exists.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * show it later.
     */
    private boolean progressWhenReady;

    /**
     * Whether the options menu keeps the refresh action; onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Added to adapter positions to get playlist indexes in item clicks and context menus.
     */
    private int listOffset;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private SourceType playerSourceType = SourceType.STREAM;

    /**
     * One toast reused by showToast for every status message.
     */
    private Toast statusToast = null;

    /**
     * Together with bindRequested, keeps onStart and playTrack from binding the player twice;
     * onStop resets both after unbinding.
     */
    boolean serviceConnected = false;

    private boolean bindRequested = false;

    /**
     * True while the track info dialog is up; drives onPrepareDialog and the saved state.
     */
    boolean showingTrackInfo;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * When set, updateListView starts track 0 once the service and playlist both exist and the
     * service is idle or paused on another list.
     */
    boolean pendingSync;

    boolean trackInfoLoading;

    /**
     * Posts decode error callbacks to the main thread so they run after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Set from the default display's rotation in onCreate.
     */
    private int lastRotation = -1; // will become a Display rotation value when known

    /**
     * Builds the "listening to" text for a track.
     *
     * @param audioItem AudioItem to describe
     * @return String displaying track filename or title, artist, album, and year
     */
    private String formatNowPlaying(AudioItem audioItem)
    {
        // Starts empty so a null item still yields the listening_to text with an empty argument.
        String nowPlaying = "";
    	
    	if (audioItem != null)
    	{
    		nowPlaying = audioItem.getTitle();
    		
    		// Without a title the URI stands alone, with no artist details and no extra shared
    		// URI; an empty URI leaves the text empty.
    		if (nowPlaying == null || nowPlaying.length() == 0)
    		{
    			nowPlaying = audioItem.getUri();
    			
    			if (nowPlaying == null || nowPlaying.length() == 0)
    			{
    				nowPlaying = "";
    			}
    			else
    			{
    				nowPlaying = audioItem.getUri();
    			}	
    		}
    		else
    		{
    	        String artist = audioItem.getArtist();
    	        String album = audioItem.getAlbum();
    	        String year = audioItem.getYear();
    	        
    	        boolean hasArtist = (artist != null && artist.length() > 0);
    	        boolean hasAlbum = (album != null && album.length() > 0);
    	        boolean hasYear = (year != null && year.length() > 0);
    	        	        
    			// Details are joined in artist, album, year order, skipping missing parts: title
    			// "Song", artist "A" and year "1999" give "Song (A, 1999)"; only an album "B"
    			// gives "Song (B)"; none leaves "Song".
    			if (hasArtist || hasAlbum || hasYear)
    			{
    				String destString = nowPlaying + " (";
    				
    				if (hasArtist)
    				{
    					destString += artist;
    					
    					if (hasAlbum)
    					{
    						destString += ", " + album;
    					}
    					
    					if (hasYear)
    					{
    						destString += ", " + year;
    					}
    				}
    				else if (hasAlbum)
    				{
    					destString += album;
    					
    					if (hasYear)
    					{
    						destString += ", " + year;
    					}
    				}
    				else if (hasYear)
    				{
    					destString += year;
    				}
    				
    				nowPlaying = destString + ")";
    			}
    																
				// Only in the titled branch, items that share their URI get it appended after a
				// space, e.g. "Song (A)" then a space and the URI.
				if (audioItem.shouldShareUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					
					nowPlaying += audioItem.getUri();
				}
    		}
    	}
    	
    	// The built text is always passed through the listening_to format string before being
    	// returned.
    	return getString(R.string.listening_to, nowPlaying);
    }
    
    /**
     * Sets the selected track as ringtone, notification sound, or alarm
     * sound, or displays an explanatory message if the track cannot be used.
     * 
     * @param position
     *            Position of item in playlist
     * @param type
     *            Type of sound to set, either RingtoneManager.TYPE_RINGTONE,
     *            RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
     */
    private void setAsRingtone(int position, int type)
    {
        // External storage must be mounted before anything else is checked; the message names the
        // requested type through getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;

                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // message.
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if (item != null)
                {
                    // Live streams are refused for every sound type.
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService does the work; its outcome returns as RINGTONE_SET or
                        // ERROR to Radio123573$SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(AUDIO_ITEM, item);
                        intent.putExtra(AUDIO_FOLDER, playlist.getFolder());
                        intent.putExtra(RINGTONE_TYPE, type);

                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other value throws
     * IllegalArgumentException, so callers may pass only the three handled types.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;

        switch (type)
        {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILENAME with the given maximum age; onCreate
     * passes 0 when a track info dialog is pending and a day otherwise, onRestart always a day.
     * The answer returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
     * Radio123573$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.action.LOAD", null, this, Radio123573_PlaylistManager.class);
        intent.putExtra(FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(MAX_AGE_MILLISECS, maxAgeMillis);

        startService(intent);
    }
    
    /**
     * Shows the current playlist in the list, restores the scroll position saved by
     * savePlayerState, then handles a pending sync; a null list skips all of it.
     */
    void updateListView(ListView list)
    {
        if (list != null)
        {
        	ListAdapter listAdapter = getListAdapter();
        	
        	// The adapter is created once; later calls hand it the new playlist, which requires
        	// the existing adapter to be a PlaylistAdapter or the cast throws.
        	if (listAdapter == null)
        	{
        		listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123573);
        		setListAdapter(listAdapter);
        	}
        	else
        	{
        		PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
        		
        		if (playlistAdapter != null)
        		{
        			playlistAdapter.setPlaylist(playlist);
        		}
        	}        	        	        	        	
            
            int listIndex = 0;
            int listTop = 0;
            
            // Scroll defaults to row 0 at offset 0 when nothing was saved.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            
            if (preferences != null)
            {
                listIndex = preferences.getInt("listIndex", 0);
                listTop = preferences.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Starts track 0 when the service is idle, or paused on a playlist other than this
            // one; a service paused on this playlist stays paused. The flag is cleared only once
            // playlist and service both exist.
            if (pendingSync && playlist != null && audioService != null)
            {
                boolean serviceAndActivityPlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isIdle() || (audioService.isPaused() && !serviceAndActivityPlaylistMatch))
                {
                    playTrack(0);
                }
                
                pendingSync = false;
            }
        }
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track selected in it where possible.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                // Runs before the identity comparison below, which is the order the Playlist
                // comparison calls are made in.
                Playlist.prepareComparison();

                // The comparison is against the activity's current playlist, not newPlaylist. With
                // the same list object, the index lookup is skipped and only the playback state is
                // copied.
                if (!servicePlaylist.isSameAs(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // The service playlist's own index is kept only when it points at the
                    // service's current item; an index of -1, or index 3 holding a different item
                    // than the one playing, triggers a search.
                    int position = servicePlaylist.getCurrentIndex();

                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            // The playing item is looked up by item first and by URI second, so an
                            // equivalent list with rebuilt items can still find it.
                            position = newPlaylist.indexOf(currentItem);

                            if (position == -1)
                            {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            position = -1;
                        }
                    }

                    // A -1 or out-of-range result leaves newPlaylist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(position))
                    {
                        newPlaylist.setCurrentIndex(position);
                    }
                }

                // Copied from the service whenever it already had a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Reached when the service had no playlist or an equivalent one; an unrelated service
            // playlist returned above and stays in place.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /** True if the audio cache holds a downloaded file for the given URI. */
    boolean isCachedFileAvailable(String uri)
    {
        // Short-circuits before getFilePath, so a null or empty URI or an unbound cache reports
        // false without touching the file system.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to both the activity's and the service's playlist objects, persists its
     * name and shows message only if non-empty; the options menu passes null for a silent change.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
    	if (playlist != null)
    	{
    		playlist.setPlaylistMode(mode);
    	}
    	
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	
    	if (servicePlaylist != null)
    	{
    		servicePlaylist.setPlaylistMode(mode);
    	}
    	
    	SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	
    	if (preferences != null)
    	{
    		SharedPreferences.Editor editor = preferences.edit();
    		
    		if (editor != null)
    		{                
    			editor.putString(PLAYLIST_MODE, mode.name());

    			editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0)
    	{
    		showToast(message);
    	}
    }

    /**
     * Like setPlaylistMode, except the service is told through setRepeatMode rather than through
     * its playlist; the stored name is what the repeat button reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null)
        {
        	playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        
        if (preferences != null)
        {
        	SharedPreferences.Editor editor = preferences.edit();
        	
        	if (editor != null)
        	{
        		editor.putString(REPEAT_MODE, mode.name());

        		editor.commit();
        	}
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Creates one short toast on first use and then only swaps its text, so repeated messages
     * reuse the same toast.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Requests expansion of the playlist from the track array resources. A playlist built without
     * addTracks, carrying the name, mode and repeat off, is installed as the manager's current
     * playlist before the request starts; the four array ids and SAVE_AFTER_EXPANDING travel as
     * extras. The refresh spinner runs until Radio123573$PlaylistManagerReceiver gets
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio123573_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);

        Playlist savedPlaylist = builder
        .setName(PLAYLIST_DIRECTORY)
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();

        // If the builder yields nothing, the user is told and the list is redrawn with whatever
        // playlist the activity already has.
        if (savedPlaylist != null)
        {
            Radio123573_PlaylistManager.setCurrentPlaylist(savedPlaylist);
            
            intent.putExtra(FILES_RES_ID, R.array.Radio123573_track_files);
            intent.putExtra(TITLES_RES_ID, R.array.Radio123573_track_titles);
            intent.putExtra(DESCRIPTIONS_RES_ID, R.array.Radio123573_track_descriptions);
            intent.putExtra(TRACK_TYPES_RES_ID, R.array.Radio123573_track_types);
            intent.putExtra(FILENAME, PLAYLIST_FILENAME);
            intent.putExtra(SAVE_AFTER_EXPANDING, true);

            startService(intent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Resolves the mode in priority order: the activity's playlist, then the service's setting,
     * then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (this.playlist != null)
            {
                mode = this.playlist.getPlaylistMode();
            }
            else if (audioService != null)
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

    /**
     * Saves list scroll as the first visible row plus the pixel top of its view; row 12 at -30 is
     * restored by setSelectionFromTop(12, -30) in updateListView. Player state and current index
     * are added only when a playlist exists, and commit writes synchronously.
     */
    private void savePlayerState()
    {
        int position = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();

        	if (editor != null)
        	{
        		editor.putInt("listIndex", position);
        		editor.putInt("listTop", top);

        		if (playlist != null)
        		{
        			editor.putString(PLAYERSTATE_KEY, playlist.getPlayerState().name());
        			editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
        		}

        		editor.commit();
        	}
        }
    }

    /**
     * Compares with isSamePlaylist rather than identity and ignores whether anything is actually
     * playing; false if either side is null.
     */
    final boolean isServicePlayingPlaylist()
    {
        // True if the service is playing this activity's playlist

        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * setAsRingtone and onCreateContextMenu use this to refuse or hide ringtones; a null
     * TelephonyManager counts as having a phone radio.
     */
    private boolean isNonGsmPhone()
    {
        // True unless the device reports that it has no phone radio

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the text/plain share intent. When the service has a track its now-playing text is
     * used, with the item's URI appended if it is shared; otherwise the activity's current item is
     * formatted; if both give nothing, the app title fills the listening_to text.
     */
    private Intent createShareIntent()
    {
        String shareText = "";
        
        // Display what's currently playing, not the selected item

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();

            // The no-track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                shareText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            
            if (currentItem != null && currentItem.shouldShareUri())
            {
                if (shareText.length() > 0)
                {
                    shareText += " ";
                }
                
                shareText += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            shareText = formatNowPlaying(playlist.getCurrentItem());
        }
        
        if (shareText.length() == 0)
        {
            // Track has no title
            
            String appName = ActionBarHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, appName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Shows the spinner in the refresh action, or, before the options menu exists, sets
     * progressWhenReady so onCreateOptionsMenu shows it then.
     */
    private void showRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
           this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
           this.progressWhenReady = false;
        }
        else
        {
            this.progressWhenReady = true;
        }
    }

    /**
     * Clears progressWhenReady too, so a later menu creation does not restart a finished spinner.
     */
    final void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressWhenReady = false;
    }

    /**
     * Looks the time view up on first use and keeps it; without such a view the call has no
     * effect.
     */
    void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated before the view lookup, so it holds the title even when the view is
     * missing.
     */
    void setTrackTitle(String title)
    {
        this.statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Makes position current, hands the playlist to the service with autoplay off and sends the
     * service's play action carrying the index. While the service is unbound only the playlist
     * index moves.
     */
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        
        // getListAdapter() must be non-null here; a null item stops before any service call.
        AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
        
        if (audioItem != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
    
                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra(LISTEN, position);
                startService(service);
				
				trackTitleView = null; // looked up again on the next title update
                
                // Binds with the play intent when not yet connected, setting bindRequested so
                // onStart does not bind again; when already connected the screen is refreshed at
                // once.
                if (!serviceConnected)
                {
                    bindRequested = true;
                    
                    bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {                
					updateNowPlaying();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing and the service is on this
     * playlist, so a service playing another list still shows play here.
     */
    void updatePlayPauseButtons(boolean playing)
    {
    	boolean pauseVisible = playing ? isServicePlayingPlaylist() : false;
    	
    	if (playButton == null)
    	{
            playButton = (ImageButton) findViewById(R.id.play);
    	}
    	
    	if (playButton != null)
    	{
            if (pauseVisible)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
    	}
    	
    	if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (pauseButton != null)
        {
            if (pauseVisible)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the service's current track title, position and play state when
     * the service is playing this activity's playlist.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isServicePlayingPlaylist())
        {            
            if (audioService.hasCurrentTrack())
            {
                // Only while the cached title view is null, after onStop or playTrack cleared it,
                // is the title rewritten from the service.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                
                // A position of -1 is shown as 0:00.
                if (position != -1)
                {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                    {
                        // While playing, positionUpdateTask is posted once, 1000 ms later, on the
                        // time view; nothing is posted if that view is still unknown.
                        currentTimeView.postDelayed(positionUpdateTask, 1000);
                    }
                }
            }
            else
            {
                setCurrentTime("0:00");
            }
            
            updatePlayPauseButtons(audioService.isPlaying());            
        }
    }

    /**
     * Built with this activity when the instance is constructed; the runnable is posted by
     * updateNowPlaying, the timer is started and stopped by the receivers, and the connections
     * serve the binds in onStart and playTrack and the unbinds in onStop.
     */
    Runnable positionUpdateTask = new PositionUpdateRunnable(this);

    ProgressTimer positionTimer = new ProgressTimer(new PositionTimerCallback(this));

    private ServiceConnection playerConnection = new PlayerServiceConnection3(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
    
    /**
     * Installs the activity's playlist as the manager's current one before starting the SAVE
     * request, which names only the file; the PLAYLIST_SAVED reply causes no change in the
     * receiver.
     */
    final void savePlaylist()
    {
    	Intent intent = new Intent("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.action.SAVE", null, this, Radio123573_PlaylistManager.class);
    	intent.putExtra(FILENAME, PLAYLIST_FILENAME);

        Radio123573_PlaylistManager.setCurrentPlaylist(this.playlist);
    	    	
    	startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker hears of the back press before the superclass handles it.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Dispatches the player controls by view id; play, pause and stop need a bound service and are
     * sent as start-service intents with the service's own action strings.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (this.audioService != null)
                {  
                    audioService.setPlaylist(this.playlist);
                    
                    audioService.refreshPlaylist();
                    
                    Intent service = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Plays the activity's current index, or 0 when there is no playlist.
                    service.putExtra(LISTEN, playlist != null ? playlist.getCurrentIndex() : 0);
                    service.putExtra(PLAYER_TYPE, 3);
                    
                    startService(service);
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null)
                {
                    Intent service = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.stop)
            {
                if (this.audioService != null)
                {
                    Intent service = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service plays this playlist it moves the track itself; otherwise only
                // the activity's index moves and rows redraw, without starting playback.
                if (isServicePlayingPlaylist())
                {
                    Intent service = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(service);
                }
                else if (this.playlist != null)
                {
                	playlist.previous();
                
                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                
                	if (adapter != null)
                	{
                		adapter.notifyDataSetChanged();
                	}
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isServicePlayingPlaylist())
                {
                    Intent service = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(service);
                }
                else if (this.playlist != null)
                {
                	playlist.next(AdvanceReason.MANUAL);
                
                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                
                	if (adapter != null)
                	{
                		adapter.notifyDataSetChanged();
                	}
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
            	// Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, with a toast
            	// naming the new state.
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            	{
            		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	}
            	else
            	{
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // The current mode is read from preferences, defaulting to OFF, and advanced OFF
                // to ONE_TRACK to ALL_TRACKS to OFF; a stored name that is no RepeatMode makes
                // valueOf throw.
                RepeatMode oldMode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
            
                switch (oldMode)
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }        
    }

    /**
     * Handles context menu picks. onCreateContextMenu stores the adapter position as the item id
     * and the action as the group id, and listOffset is added back here to get the playlist index.
     * Handled groups return true; unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result;

        int position = item.getItemId();

        if (position != -1)
        {
            position += listOffset;
            
            switch (item.getGroupId())
            {
                case 1:
                {
                    // Groups 1 to 4 each check their permission flag again before acting.
                    if (ringtoneAllowed)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    
                    break;
                }
                case 2:
                {
                    if (notificationAllowed)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                }
                case 3:
                {
                    if (alarmAllowed)
                    {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }

                    break;
                }
                // Shares the selected row rather than what is playing, with the text built by
                // formatNowPlaying.
                case 4:
                {
                    if (shareAllowed)
                    {
                        Intent intent = null;

                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null)
                            {
                                String trackTitle = formatNowPlaying(audioItem);
                                String shareText;

                                if (trackTitle.length() != 0)
                                {
                                    shareText = trackTitle;
                                }
                                else
                                {
                                    // Track has no title

                                    String appName = ActionBarHelper.getTitle(this, themeId);
                                    shareText = getString(R.string.listening_to, appName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                            
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    
                    break;
                }
                // Groups 14 and 15 both play the chosen row.
                case 14:
                {
                    playTrack(position);
                    
                    break;
                }
                case 15:
                {
                    playTrack(position);
                    
                    break;
                }
                // Pause (16) and stop (17) act only when the row is the current track of a
                // playlist the service is also using; other rows are ignored.
                case 16:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean serviceAndActivityPlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean currentlyPlaying = serviceAndActivityPlaylistMatch && playlist.isCurrentIndex(position);
                        
                        if (currentlyPlaying)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                         
                            Intent service = new Intent(this.audioService.getPauseAction(), null, this,  this.audioService.getClass());
                            startService(service);
                        }
                    }
                        
                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean serviceAndActivityPlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean currentlyPlaying = serviceAndActivityPlaylistMatch && playlist.isCurrentIndex(position);
                        
                        if (currentlyPlaying)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            
                            Intent service = new Intent(audioService.getStopAction(), null, this,  audioService.getClass());
                            startService(service);                                
                        }
                    }
                    
                    break;
                }
                // Resets the row's cached playback progress to 0. For the row being played the
                // service player is released first; other rows need a bound cache. Rows redraw
                // only if a reset took place.
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean serviceAndActivityPlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean currentlyPlaying = serviceAndActivityPlaylistMatch && playlist.isCurrentIndex(position);
                        boolean rewindPerformed = false;
                        
                        if (currentlyPlaying)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);                                
                            audioService.releasePlayer();
                            
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            
                            rewindPerformed = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            rewindPerformed = true;
                        }
                        
                        if (rewindPerformed)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                        
                    break;
                }
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent to AudioCacheService.
                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(FROM_URI, audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    
                    break;
                }
                // Remembers the item and opens the progress dialog; onPrepareDialog then starts
                // the matching info task for it.
                case 6:
                {
                    if (playlist != null)
                    {                        
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            
                            pendingTrackItem = audioItem;

                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;
                }
                // Downloads a cacheable, non-live item, directly or through a DOWNLOAD intent;
                // group 12 asks for no autoplay and group 11 below for autoplay.
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        boolean downloadable = audioItem != null ? audioItem.isCacheable() : false;
                        
                        if (downloadable && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(FROM_URI, audioItem.getUri());
                                intent.putExtra(AUTOPLAY, false);
                                startService(intent);
                            }
                        }
                    }
                    
                    break;
                }
                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        boolean downloadable = audioItem != null ? audioItem.isCacheable() : false;
                        
                        if (downloadable && !audioItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(FROM_URI, audioItem.getUri());
                                intent.putExtra(AUTOPLAY, true);
                                startService(intent);
                            }
                        }
                    }
                    
                    break;
                }
                // Cancelling needs the bound cache; there is no intent fallback.
                case 13:
                {
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    
                    break;
                }
                default:
                {
                    return super.onContextItemSelected(item);
                }
            }

            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    /**
     * Builds the layout and controls, restores saved fields, then obtains the playlist: when no
     * manager load is running, an expandable playlist is requested from the manager, and a plain
     * one is built at once from the track arrays and shown. Service binding and receiver
     * registration wait for onStart.
     */
    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

        setContentView(R.layout.audio_list);

        ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (playerControlsStub != null)
        {
            playerControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id instead of overriding it.
            playerControlsStub.setInflatedId(View.NO_ID);

            View group = playerControlsStub.inflate();

            if (group == null)
            {
                playerControlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleTextView = (TextView) group.findViewById(R.id.track_title);
                
                if (trackTitleTextView != null)
                {
                    try
                    {
                        trackTitleTextView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // keep the default text color
                    }
                }
            }
        }
        
        // Each button is looked up once and this activity handles its clicks.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        
        if (themeId == -1) // no theme selected yet
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {            
            ActionBarHelper.setHomeButton(actionBar, false, sButtonGridHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);           
        }

        final ListView audioList = getListView();

        this.registerForContextMenu(audioList);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null)
        {
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        boolean playerStarting = false;
        
        // For a recreated activity, a showing or pending track info dialog counts as the player
        // starting, which makes the later load use a maximum age of 0.
        if (b != null)
        {
        	showingTrackInfo = b.getBoolean("ShowingTrackInfo");

        	pendingTrackItem = b.getParcelable("GettingTrackInfo");
        	playerStarting = showingTrackInfo || pendingTrackItem != null;
        	
        	trackInfoTitle = b.getString("TrackInfoTitle");
        	trackInfoAlbum = b.getString("TrackInfoAlbum");
        	trackInfoArtist = b.getString("TrackInfoArtist");
        	trackInfoYear = b.getString("TrackInfoYear");
        	trackInfoShoutcast = b.getString("TrackInfoShoutcast");
        	trackInfoDescription = b.getString("TrackInfoDescription");

        	trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
        	statusText = b.getString("StatusText");
        	
    		if (statusText != null)
    		{
                setTrackTitle(statusText);
    		}

    		progressWhenReady = b.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = b.getBoolean("NeedRefreshAction");
            playlistExpandable = b.getBoolean("PlaylistIsExpandable");
        }
        
        pendingSync = false;
              
        // If the manager is already loading, its result arrives through the receiver registered in
        // onStart, so no second request is made.
        if (!Radio123573_PlaylistManager.isLoading(this))
		{
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio123573_track_types, R.array.Radio123573_track_files);
        
        	if (playlistExpandable)
        	{
        		needRefreshAction = true;
        	
        		long maxAgeMillis = (showingTrackInfo || playerStarting) ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAgeMillis);
        	}
        	else
        	{
    			// Not expandable: the playlist is built directly from the four track arrays and
    			// shown without the manager.
    			PlaylistBuilder builder = new PlaylistBuilder(this);
        		
	            playlist = builder
    			.setName(PLAYLIST_DIRECTORY)
    			.addTracks(this, R.array.Radio123573_track_files, R.array.Radio123573_track_titles, R.array.Radio123573_track_descriptions, R.array.Radio123573_track_types)
    			.setSource(PlaylistSource.AUTOMATIC)
    			.setPlaylistMode(getPlaylistMode())
    			.setRepeatMode(RepeatMode.OFF)
    			.setOwner(getClass().getName())
    			.build();
	            
	            updateListView(audioList);
        	}
		}
        else
        {
        	// Expandability is recomputed only on a fresh start; a recreated activity already
        	// restored it from the bundle.
        	if (b == null)
        	{
        	    playlistExpandable = Playlist.isExpandable(this, R.array.Radio123573_track_types, R.array.Radio123573_track_files);
        		needRefreshAction = playlistExpandable; 
        	}
        	    
		    // Shows the spinner while an expansion runs; the deferred flag covers the menu not
		    // existing yet.
		    if (Radio123573_PlaylistManager.isExpanding(this))
		    {            	
		        showRefreshProgress();
		    }
        }
  
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Adds track info, ringtone, notification, alarm and share entries for a valid row; each entry
     * stores the adapter position as its id and the action as its group, which
     * onContextItemSelected decodes. Rows outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int offset = acmi.position + listOffset;

        if (playlist != null && playlist.isValidIndex(offset))
        {
            AudioItem item = playlist.getItem(offset);
            
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone also needs a phone radio, matching the refusal in setAsRingtone.
            if (ringtoneAllowed && isNonGsmPhone())
            {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            if (notificationAllowed)
            {
                menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmAllowed)
            {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareAllowed)
            {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each managed dialog once; onPrepareDialog refills it on every show, which is why the
     * track info view is kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case PROGRESS_DIALOG_PLAYLIST:
            {
                dialog = DialogFactory.create(this);
                
                break;
            }
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                
            	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            	
            	dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
            	.setView(trackInfoView)
            	.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
            	.setOnCancelListener(new TrackInfoCancelListener2(this))
            	.create();
            	
            	break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new ProgressCancelListener4(this));
            	
            	break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Inflates app entries before the shared ones. Share stays only when shareMenuEnabled, with
     * its intent built now by createShareIntent; refresh stays only when needRefreshAction, and a
     * spinner requested earlier is shown as soon as the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu); // app-specific menu options before the common ones
        
        if (shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            
            if (shareMenuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task and drops references to the service and the album art drawables
     * after the superclass teardown.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (pendingItemTask != null)
        {
            pendingItemTask.cancel(true);
            pendingItemTask = null;
        }
        
        pendingTrackItem = null;

        this.audioService = null;

        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Converts the row to a playlist index with listOffset and plays it; negative indexes are
     * skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {   
        int playlistPosition = listOffset + position;
        
        if (playlistPosition >= 0)
        {
            playTrack(playlistPosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options in order: its own items, then ActionBarHelper, then the superclass. Shuffle
     * items change the mode but leave consumed false, so they still reach the later handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        int id = item.getItemId();

        if (id == R.id.stop)
        {
            if (this.audioService != null)
            {
                Intent service = new Intent(this.audioService.getStopAction(), null, this,  this.audioService.getClass());
                startService(service);
            }
            
            consumed = true;
        }
        else if (id == R.id.refresh)
        {
            // Scroll position is saved before expansion so the refreshed list reopens at the same
            // row.
            savePlayerState();
            expandPlaylist();

            consumed = true;
        }
        else if (id == R.id.share)
        {
            Intent intent = createShareIntent();
            startActivity(intent);
            
            consumed = true;
        }
        else if (id == R.id.shuffle_mode_on)
        {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off)
        {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off)
        {
            // Repeat items need a playlist; without one they fall through to the later handlers.
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                consumed = true;
            }
        }
        else if (id == R.id.repeat_mode_single)
        {
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                consumed = true;
            }
        }
        else if (id == R.id.repeat_mode_all)
        {
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                consumed = true;
            }
        }
        else if (id == R.id.goto_current_track)
        {                    
            if (this.playlist != null)
            {
                AudioService service = this.audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            
            consumed = true;
        }

        if (!consumed)
        {
            consumed = ActionBarHelper.handleMenuItem(this, item);
        }
        
        if (!consumed)
        {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Saves scroll and player state on every pause through a synchronous commit.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        savePlayerState();

        retainingInstance = false;
    }

    /**
     * Fills dialogs just before display. For TRACK_INFO_DIALOG each optional field hides its
     * heading, divider and text when empty and shows them otherwise, and a missing title shows
     * track_has_no_title. For DIALOG_GETTING_TRACK_INFO the decode task matching the pending item
     * is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == TRACK_INFO_DIALOG)
        {
        	if (showingTrackInfo && trackInfoView != null)
        	{   
        		TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		
        		if (titleView != null)
        		{   
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
        			{
        				titleView.setText(trackInfoTitle);
        			}
        			else
        			{
        				titleView.setText(getString(R.string.track_has_no_title));
        			}
        		}

        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		
        		if (trackInfoArtist == null || trackInfoArtist.length() == 0)
        		{
        			if (artistHeading != null)
        			{
        				artistHeading.setVisibility(View.GONE);
        			}
        			
        			if (artistLine != null)
        			{
        				artistLine.setVisibility(View.GONE);
        			}
        			
        			if (artistText != null)
        			{
        				artistText.setVisibility(View.GONE);
        			}
        		}
        		else
        		{   
        			if (artistHeading != null)
        			{
        				artistHeading.setVisibility(View.VISIBLE);
        			}
        			
        			if (artistLine != null)
        			{
        				artistLine.setVisibility(View.VISIBLE);
        			}
        			
        			if (artistText != null)
        			{
        				artistText.setText(trackInfoArtist);		        
        				artistText.setVisibility(View.VISIBLE);
        			}
        		}

        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        		
        		if (trackInfoAlbum == null || trackInfoAlbum.length() == 0)
        		{
        			if (albumHeading != null)
        			{
        				albumHeading.setVisibility(View.GONE);
        			}
        			
        			if (albumLine != null)
        			{
        				albumLine.setVisibility(View.GONE);
        			}
        			
        			if (albumText != null)
        			{
        				albumText.setVisibility(View.GONE);
        			}
        		}
        		else
        		{   
        			if (albumHeading != null)
        			{
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			
        			if (albumLine != null)
        			{
        				albumLine.setVisibility(View.VISIBLE);
        			}
        			
        			if (albumText != null)
        			{
        				albumText.setText(trackInfoAlbum);		        
        				albumText.setVisibility(View.VISIBLE);
        			}
        		}

        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
        		TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        		
        		if (trackInfoYear == null || trackInfoYear.length() == 0)
        		{
        			if (yearHeading != null)
        			{
        				yearHeading.setVisibility(View.GONE);
        			}
        			
        			if (yearLine != null)
        			{
        				yearLine.setVisibility(View.GONE);
        			}
        			
        			if (yearText != null)
        			{
        				yearText.setVisibility(View.GONE);
        			}
        		}
        		else
        		{   
        			if (yearHeading != null)
        			{
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			
        			if (yearLine != null)
        			{
        				yearLine.setVisibility(View.VISIBLE);
        			}
        			
        			if (yearText != null)
        			{
        				yearText.setText(trackInfoYear);		        
        				yearText.setVisibility(View.VISIBLE);
        			}
        		}

        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		
        		if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0)
        		{
        			if (shoutcastHeading != null)
        			{
        				shoutcastHeading.setVisibility(View.GONE);
        			}
        			
        			if (shoutcastLine != null)
        			{
        				shoutcastLine.setVisibility(View.GONE);
        			}
        			
        			if (shoutcastText != null)
        			{
        				shoutcastText.setVisibility(View.GONE);
        			}
        		}
        		else
        		{   
        			if (shoutcastHeading != null)
        			{
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			
        			if (shoutcastLine != null)
        			{
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
        			
        			if (shoutcastText != null)
        			{
        				shoutcastText.setText(trackInfoShoutcast);		        
        				shoutcastText.setVisibility(View.VISIBLE);
        			}
        		}

        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        		
        		if (trackInfoDescription == null || trackInfoDescription.length() == 0)
        		{
        			if (descriptionHeading != null)
        			{
        				descriptionHeading.setVisibility(View.GONE);
        			}
        			
        			if (descriptionLine != null)
        			{
        				descriptionLine.setVisibility(View.GONE);
        			}
        			
        			if (descriptionText != null)
        			{
        				descriptionText.setVisibility(View.GONE);
        			}
        		}
        		else
        		{
        			if (descriptionHeading != null)
        			{
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			
        			if (descriptionLine != null)
        			{
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
        			
        			if (descriptionText != null)
        			{	            
        				descriptionText.setText(trackInfoDescription);
        				descriptionText.setVisibility(View.VISIBLE);

        				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        				
        				if (scrollView != null)
        				{
        				    // Posted so the scroll runs after onPrepareDialog returns.
        				    scrollView.post(new ScrollToBottomRunnable4(this, scrollView));
        				}
        			}		        
        		}
        	}
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // Live streams are queried remotely by URI; other items are decoded from an asset or
            // from a file.
            AudioItem trackItem = pendingTrackItem;

            if (trackItem != null)
            {
                if (trackItem.getTrackType().isLiveStream())
                {
                    pendingTrackItem = trackItem;
                    StreamLoadCallback callback = new StreamLoadCallback(this, trackItem);
                    RemoteTrackInfoTask decodeTask = new RemoteTrackInfoTask(callback);
                    pendingItemTask = decodeTask;
                    decodeTask.execute(trackItem.getUri());
                }
                else
                {
                    pendingTrackItem = trackItem;
                    DecodeCallback callback = new DecodeCallback(this, trackItem);
                    
                    if (trackItem.isAsset())
                    {
                        AssetDecodeTask decodeTask = new AssetDecodeTask(callback);
                        pendingItemTask = decodeTask;

                        try
                        {
                            String trackName = trackItem.getUri();
                            
                            String playlistDirectory = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder plus the URI: folder "radio"
                            // and "a.mp3" give "radio/a.mp3"; a null or empty folder uses the URI
                            // alone.
                            String trackAssetPath = (playlistDirectory != null && !"".equals(playlistDirectory)) ? playlistDirectory + "/" + trackName : trackName;

                            AssetFileDescriptor assetDescriptor = getAssets().openFd(trackAssetPath);

                            decodeTask.execute(assetDescriptor);				
                        }
                        catch (IOException e)
                        {
                            // On failure the pending state is cleared and the error callback is
                            // posted, so it runs after onPrepareDialog returns.
                            e.printStackTrace();
                            
                            pendingItemTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new ItemErrorRunnable(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                        FileDecodeTask decodeTask = new FileDecodeTask(callback);
                        pendingItemTask = decodeTask;
                        decodeTask.execute(trackItem.getUri());
                    }
                    
                }
            }
            else if (uiHandler != null)
            {
                // With no pending item, the no-item callback is posted the same way.
                uiHandler.post(new NoItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For expandable playlists, reacts to the manager's last recorded status: EXPANDED runs the
     * expansion again, SAVED reloads with a one-day maximum age, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (this.playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio123573_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }        
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);

    	// The list state is only held here and applied in onResume.
    	this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (savedListState != null)
        {
        	getListView().onRestoreInstanceState(savedListState);
        	savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks the instance as retained across the configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the pending info item, dialog flags and texts, spinner and refresh flags
     * and the status text; onCreate reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        if (pendingTrackItem != null)
        {
        	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog scroll offset is written only while it is showing; otherwise onCreate falls
        // back to 0.
        View scrollView = showingTrackInfo && trackInfoView != null ? trackInfoView.findViewById(R.id.scrollview) : null;
        
        if (scrollView != null)
        {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the four receivers, each only if not already done, then
     * refreshes the now-playing display; onStop unbinds and unregisters each one and clears its
     * reference.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        
        ActionBar actionBar = getSupportActionBar();
        
        ActionBarHelper.updateActionBar(actionBar, themeId);

        playerSourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Both flags must be false, so a bind already requested by playTrack or still pending is
        // not repeated.
        if (!this.serviceConnected && !this.bindRequested)
        {
            bindRequested = true;
            
            Intent service = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
            service.putExtra(PLAYER_TYPE, 3);
            
            bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Radio123573$AudioServiceReceiver(this);
            
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter); // await state changes for synchronization        
            }
        }
        
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Radio123573$SetRingtoneReceiver(this);
            
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        
        if (cacheReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver takes no constructor argument, so the activity is assigned to its
            // field.
            cacheReceiver = new Radio123573$AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, intentFilter);
        }
        
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123573.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio123573$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the loader, unbinds
     * connected services and unregisters all receivers, clearing each reference so onStart can
     * recreate it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio123573_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (pendingPlaylistLoader != null)
        {
            pendingPlaylistLoader.cancel(true);
            pendingPlaylistLoader = null;
        }
        
        // bindRequested is reset only together with an established connection.
        if (serviceConnected)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
                
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
                
        trackTitleView = null; // looked up again on the next title update
        // The seek bar is likewise dropped so the service receiver looks it up again.
        seekBar = null;

        // Stops any spinner before the screen is hidden.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {       
        AudioService service = audioService;
    }
}
