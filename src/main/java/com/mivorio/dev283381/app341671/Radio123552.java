/*
 * Shows one radio playlist as a list and drives its playback through a bound AudioService, with
 * downloads handled by AudioCacheService. The list is either built at once from resource arrays
 * or, when it is expandable, obtained from the playlist manager service, which hands it back
 * through a static holder and a broadcast that the receiver applies with syncServicePlaylist and
 * refreshList. Taps, context menu entries and the control buttons turn an adapter position into a
 * playlist index by adding listOffset, then call playTrack or send an action intent to a service.
 * Shuffle and repeat choices go to a shared preference file, while the scroll position and player
 * state go to the activity's own preferences on every pause. Track info is looked up by a task
 * started when the progress dialog is prepared, and its results survive recreation through
 * onSaveInstanceState.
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
 * List activity for one radio playlist. It binds AudioService and registers three broadcast
 * receivers in onStart, and undoes both in onStop. Playlist loading, expanding and saving go
 * through Radio123552_PlaylistManager, and the results come back as broadcasts.
 */
public class Radio123552 extends SherlockListActivity implements
														 View.OnClickListener {
	
	/**
	 * Shared by every instance; onCreate uses it only to look up the home button drawable by name.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	// Dialog ids
    private static final int COMMON_DIALOG_ID = 0;
    /**
     * Shown once a lookup has finished; onPrepareDialog fills its view only while showingTrackInfo
     * is true.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
	/**
	 * Preparing this dialog starts the lookup task for trackInfoItem, so the field must be set
	 * before showDialog.
	 */
	private static final int PROGRESS_DIALOG_ID = 3;
	
	// Context menu groups
	private static final int MENU_ITEM_GROUP_RING = 1;
	/**
	 * Group ids for the context menu; the item id of every entry is the adapter position, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	private static final int MENU_ITEM_GROUP_NOTIFICATION = 2;
	private static final int MENU_ITEM_GROUP_ALARM = 3;
	private static final int MENU_ITEM_GROUP_SHARE = 4;
	private static final int MENU_ITEM_GROUP_CONTEXT_DETAILS = 6;
	/**
	 * These ids are matched in the same switch as the groups above, so every value must differ
	 * from all of them.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_ITEM_GROUP_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET_PROGRESS = 18;
	private static final int MENU_DELETE_DOWNLOADED = 19;
	
	// Maximum age of a saved playlist before it is expanded again
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;
	
	// Track info lookup
	TrackInfoTask trackInfoTask;

	// Save information for Track Info box
	AudioItem trackInfoItem;
	/**
	 * Results of the last lookup, shown by onPrepareDialog and saved across recreation;
	 * trackInfoLink is stored under TrackInfoDescription and fills the description row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoLink;
	/**
	 * Vertical scroll of the info dialog; it is saved only while the dialog shows, and onCreate
	 * reads 0 when it is missing.
	 */
	int trackInfoScrollY;
	/**
	 * Must be true for onPrepareDialog to fill the info view, and it is saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Inflated once, when the info dialog is first created, and reused each time the dialog is
	 * prepared.
	 */
	private View trackInfoView;
	
	// For playlist loading
	CacheRefreshTask2 playlistLoadTask;
	/**
	 * Created and registered in onStart, unregistered and set to null in onStop, so it is non-null
	 * only while started.
	 */
	private Radio123552$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * ListView state saved in onSaveInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indices in the context menu and on list clicks.
	 */
	private int listOffset;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and also null whenever that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it. It is also kept across recreation in the saved state.
	 */
	private boolean showProgress;
	/**
	 * Decides whether the refresh item stays in the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Chooses between building the list from resources and going through the manager; onRestart
	 * reloads and onStop saves only when it is true.
	 */
	private boolean playlistExpandable;
	
	
	// Playlist and status
	Playlist playlist;
	/**
	 * A one-shot request for refreshList to start playback; onCreate resets it to false.
	 */
	boolean restoreSelection;
	/**
	 * -1 means no style has been chosen yet; onCreate then fills in the default style.
	 */
	int actionBarStyle = -1;
	/**
	 * Last title given to setTrackTitle; onCreate sets it again from the saved state.
	 */
	String statusText;
	
	// Services
	AudioService audioService;
	/**
	 * Checked before binding in onStart and playTrack; onStop unbinds and clears it together with
	 * bindPending.
	 */
	boolean serviceBound = false;
	/**
	 * Set when bindService is requested, so onStart does not bind a second time before the
	 * connection arrives. onStop clears it together with serviceBound.
	 */
	private boolean bindPending = false;
	/**
	 * Guards the cache binding in onStart and the unbind in onStop; onStop clears it.
	 */
	boolean cacheBound;
	/**
	 * These flags gate both whether an entry is added to the context menu and whether
	 * onContextItemSelected acts on it. Ringtone, notification and alarm start false, while share
	 * starts true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
	 */
	private boolean shareEnabled = false;
	/**
	 * Created and registered in onStart and set to null in onStop, so a non-null field means the
	 * receiver is registered.
	 */
	private Radio123552$AudioServiceReceiver audioServiceReceiver;
	private Radio123552$SetRingtoneReceiver ringtoneReceiver;
	private Radio123552$AudioCacheServiceReceiver cacheReceiver;
	boolean blinkVisible;
	/**
	 * Null while the cache service is not bound; callers then start AudioCacheService with an
	 * intent, or do nothing when cancelling.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Created lazily by showToast and kept for the activity's lifetime.
	 */
	private Toast toast = null;
	
	// Controls
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText, and the view on which updateNowPlaying posts
	 * positionUpdater.
	 */
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Cleared in onStop along with trackTitleView.
	 */
	SeekBar seekBar;


    /**
     * Created with the activity, so it posts to the main thread; onPrepareDialog uses it to run
     * follow-up work after the dialog is prepared.
     */
    private final Handler handler = new Handler();
	
	/**
	 * Starts SetRingtoneService for a track. This needs mounted external storage, a playlist and a
	 * valid index. Live streams are refused. The ringtone type is also refused when isNotPhone()
	 * is false. soundType must be one of the three RingtoneManager types, because getSoundTypeName
	 * throws for any other value on the refusal paths.
	 */
	private void setAsSound(int trackNo, int soundType) {
		
		// Storage is checked first, so without mounted storage the message still names the
		// requested sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem itemToSet = null;
				// An invalid index leaves itemToSet null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(trackNo)) {
					itemToSet = playlist.getItem(trackNo);
				}
				
				if (itemToSet != null) {
					if (itemToSet.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					else if (!isNotPhone() && soundType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_ITEM", itemToSet);
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_TYPE", soundType);
						// The result comes back as a SetRingtoneService broadcast.
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * maxAge is passed to the playlist manager unchanged. PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * comes back through the playlist receiver, and PLAYLIST_NOT_LOADED starts an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		// An explicit intent to the manager with the LOAD action. The file name must match the one
		// used by savePlaylist and expandPlaylist, so that all three act on the same file.
		Intent playlistIntent = new Intent(
			"com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.action.LOAD", 
			null, 
			this, 
			Radio123552_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123552_playlist.json");
		// onCreate passes one day, or 0 while track info is pending; onRestart always passes one
		// day.
		playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(playlistIntent);
	}
	
	/**
	 * Creates the adapter once, then only swaps its playlist. After that it restores the scroll
	 * position stored by savePlaybackState; both values default to 0, which means the top of the
	 * list.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter with the radio row layout; later calls keep it
			// and its row views and only hand it the new list.
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio123552));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// The activity's private preferences, the same file savePlaybackState writes; before
			// the first save, index 0 and offset 0 put row 0 at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}
			
			// All three must be present. With no service yet, the flag stays set and a later
			// refresh can still act on it.
			if (restoreSelection && (playlist != null) && (audioService != null)) {
	    		// Compares with the service's list, which may be null when the service has none
	    		// yet.
	    		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	    		
	    		// Starts track 0 when the service asks for playback, or when it may switch lists
	    		// and is not already on this one.
	    		if (audioService.isActive() || (audioService.isIdle() && !isPlaying))
	    			playTrack(0);
	    		
	    		// One shot: later refreshes never auto-play.
	    		restoreSelection = false;
	    	}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping its current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or no new list nothing is done, and the service keeps whatever list it
		// had.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Run once before the isSamePlaylist comparisons that follow.
				Playlist.prepareComparison();
				// When the service's list already matches the activity's list, the current track
				// is left alone. When the service plays some other list, the new list is not
				// handed over at all.
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					// Example: the service plays list A, the activity shows B and the new list is
					// C. A matches neither B nor C, so the method returns and the service keeps
					// playing A.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Reached only when the service's list matches the new list but not the
					// activity's old list, so its index is carried into the new list.
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it still points at the item actually
					// playing. Otherwise the item is searched for in the new list, first as an
					// item and then by URI. If nothing is playing the index is -1.
					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							// A result of -1 from indexOf leads to the search by URI.
							index = newPlaylist.indexOf(playingItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// When no valid index is found, the new list keeps its own current track.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is carried over, so a reload does not show a
				// playing track as stopped.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached even when the service had no playlist yet.
			audioService.setPlaylist(newPlaylist);
			// refreshPlaylist follows setPlaylist here, as it does everywhere in this class.
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist and stores it under
	 * PLAYLIST_MODE. The toast appears only for a non-empty message; the menu paths pass null.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String message) {
		// A missing playlist or unbound service is skipped, but the choice is still stored in
		// preferences.
		if (playlist != null)
		{	
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist audioServicePlaylist = null;
		if (audioService != null)
		{
			audioServicePlaylist = audioService.getPlaylist();
		}
		
		if (audioServicePlaylist != null)
		{	
			audioServicePlaylist.setPlaylistMode(playlistMode);
		}
		
		// Preference file shared with applyRepeatMode and the repeat toggle in onClick.
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				// Stored as the enum name, so a reader must turn it back with
				// PlaylistMode.valueOf.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously on the UI thread.
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as applyPlaylistMode, stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message)
	{
		// The service takes the repeat mode directly, whereas applyPlaylistMode changes the mode
		// on the service's playlist.
		if (audioService != null)
		{	
			audioService.setRepeatMode(repeatMode);
		}
				
		if (playlist != null)
		{	
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// The repeat toggle in onClick reads its current state from this stored value, not
				// from the playlist, so it must be written on every change.
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	/**
	 * Reuses a single Toast, so rapid toggles replace the text instead of queuing several toasts.
	 */
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null) {
				// Created with empty text and then filled by setText, so one instance serves every
				// message, always with the short duration.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play or pause. It forces "not playing" while the service plays another
	 * playlist. The buttons are looked up lazily because the controls are inflated from a stub.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		
		isPlaying = isPlaying && isPlayingThisPlaylist();

		// Cached after the first successful lookup; onStop does not clear these fields, unlike
		// trackTitleView.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Plays a playlist index. The list adapter must already be set, since the item is read from
	 * it.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// Set before handing the list to the service, so the service sees the chosen track as
			// current.
			playlist.setCurrentIndex(position);
		}

    	// Get the item and start playing
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	// A null item returns here, after the playlist's current index has already been moved.
    	if (item == null)
    		return;
    	
    	// Without a bound service nothing starts, though the index change above remains.
    	if (audioService != null) {
	    	audioService.setPlaylist(playlist);
	    	audioService.refreshPlaylist();
	    	// Turns off continue-playback before the explicit play request.
	    	audioService.setAutoPlay(false);
	    	// The action and the target class are both taken from the bound service instance.
	    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	// The service receives the index as an extra, as well as through the current index set
	    	// on the playlist.
	    	intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", position);
	    	startService(intent);
	    	// Cleared so that updateNowPlaying sets the title again for the new track.
	    	trackTitleView = null;
	    	
	    	if (!serviceBound) {	    		
	    		bindPending = true;
	    		// Binds with the same play intent; without a binding the screen refreshes later,
	    		// when the connection is made.
	    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    	} else
	    		updateNowPlaying();
    	}
	}

	void setTimeText(String timeStr) {
    	// Cached once found; it stays null while the controls are not inflated, and then the text
    	// is dropped.
    	if (currentTimeView == null)
    		currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeStr);
	}

    /**
     * Throws IllegalArgumentException for anything other than ringtone, notification or alarm.
     */
    private String getSoundTypeName(int soundType) {
    	String typeName = null;
		
    	switch (soundType) {
    		case RingtoneManager.TYPE_RINGTONE:
    			typeName = getString(R.string.ringtone);
    			break;
    			
    		case RingtoneManager.TYPE_NOTIFICATION:
    			typeName = getString(R.string.notification_sound);
    			break;
    			
    		case RingtoneManager.TYPE_ALARM:
    			typeName = getString(R.string.alarm_sound);
    			break;
    		
    		default:
    			throw new IllegalArgumentException("Invalid type: " + soundType);
    	}
		
		return typeName;
	}
	
	void setTrackTitle(String title) {
		// Kept even when the view is missing, so that onSaveInstanceState can store it.
		statusText = title;
		
		// playTrack and onStop clear this cache, which also tells updateNowPlaying to set the
		// title again.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Each connection is created with the activity and reused for every bind and unbind, since
	 * unbindService needs the same instance that was bound.
	 */
	private ServiceConnection audioConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	/**
	 * Runs ButtonBlinkRunnable; the playlist receiver starts it when a reloaded list is paused in
	 * the service.
	 */
	ProgressTimer positionTimer = new ProgressTimer(new ButtonBlinkRunnable(this));
	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);
	
    /**
     * Builds the "listening to" text. Example: title "Song", artist "A", year "1999" gives "Song
     * (A, 1999)". The album comes first when present. Without a title the URI is used, or "" if
     * the URI is empty too. A null item still returns the wrapper string around "".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
    	
    	// The value that reaches the format string when the item is null.
    	String trackName = "";

    	if (audioItem != null) {
    		trackName = audioItem.getTitle();
    		if ((trackName != null) && (trackName.length() > 0)) {
	    		
    			// The album is read into composer and the year into genre; each is used only when
    			// non-empty.
    			String composer = audioItem.getAlbum();
	    		String artist = audioItem.getArtist();
	    		String genre = audioItem.getYear();
	    		
	    		boolean hasComposer = (composer != null) && (composer.length() > 0);
	    		boolean hasArtist = (artist != null) && (artist.length() > 0);
	    		boolean hasGenre = (genre != null) && (genre.length() > 0);
	    		
	    		// Example: album "B", no artist and year "2001" give "Song (B, 2001)"; with none
	    		// of the three, only the title remains.
	    		if (hasComposer || hasArtist || hasGenre) {
    				trackName += " (";
	    			if (hasComposer) {
	    				trackName += composer;
	    				if (hasArtist) {
	    					trackName += ", " + artist;
	    				}
	    				if (hasGenre) {
	    					trackName += ", " + genre;
	    				}
	    			} else if (hasArtist) {
	    				trackName += artist;
	    				if (hasGenre) {
	    					trackName += ", " + genre;
	    				}
	    			} else if (hasGenre) {
	    				trackName += genre;
	    			}
	    			
	    			trackName += ")";
	    		}

	    		// When the item asks for its URI to be shared, the URI is appended after a space.
	    		if (audioItem.shouldShareUri()) {
	    			if (trackName.length() > 0) {
	    				trackName += " ";
	    			}
	    			trackName += audioItem.getUri();
	    		}
    		} else {
    			// Untitled items fall back to the URI alone and never get the bracketed details or
    			// the shared-URI suffix.
    			trackName = audioItem.getUri();
    			if ((trackName != null) && (trackName.length() > 0)) {
    				trackName = audioItem.getUri();
    			} else {
    				trackName = "";
    			}
    		}
    	}

    	// Every path, including a null item, is wrapped in the listening_to format.
    	return getString(R.string.listening_to, trackName);
    }

    /**
     * Rebuilds the playlist from its name and hands it to the manager, which expands it and saves
     * it to the JSON file. PLAYLIST_EXPANDED or ERROR hides the progress again. If the build
     * fails, a toast is shown and the current list is redrawn.
     */
    final void expandPlaylist() {
		// Uses the application context, while loadPlaylist and savePlaylist use the activity.
		Intent playlistIntent = new Intent(
			"com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.action.EXPAND", 
			null, 
			this.getApplicationContext(), 
			Radio123552_PlaylistManager.class);
		// Same name, source, owner and modes as the fixed list in onCreate, but no tracks are
		// added here; the manager gets the resource arrays through the extras below.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist expandedPlaylist = builder.setName("Radio123552/radio_playlist_341671_283381_123552")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if (expandedPlaylist != null) {
	    	// Stored in the manager's static holder before startService, so the service finds it
	    	// when the intent is handled.
	    	Radio123552_PlaylistManager.setPlaylist(expandedPlaylist);
			// The four arrays are passed by resource id, so the manager reads them itself.
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILES_RES_ID", R.array.Radio123552_track_files);
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio123552_track_titles);
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio123552_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio123552_track_types);
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123552_playlist.json");
			// Makes the manager write the expanded list to the same file that loadPlaylist reads.
			playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);			
			// Shown after startService; PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it
			// again.
			showRefreshProgress();
    	} else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		// Redraws the current list, so the screen still shows whatever list there is when the
    		// build fails.
    		refreshList(getListView());
    	}
    }

    /**
     * Mode applied when the playlist is built or reloaded, and checked by the shuffle toggle.
     */
    final PlaylistMode getPlaylistMode() {
    	
		// Order of precedence: the activity's list, then the service's mode, then SEQUENTIAL when
		// neither exists.
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
	    		mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the scroll
     * position, plus the player state and current track. With no child view, the offset is 0.
     */
    private void savePlaybackState() {
    	// Save list scroll position
    	int index = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();

		// The same preference file that refreshList reads the scroll position from.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null) {
					// playerState and currentTrack are written only when there is a playlist, so
					// readers must allow for them being missing.
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				e.commit();
			}
		}
    }

	/**
	 * False while the service is unbound or no playlist exists; callers rely on this before using
	 * audioService.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Whether the given track has already been downloaded to the cache.
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, counts as not cached. The file check
		// runs last.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private boolean isNotPhone() {
	    TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    
	    // True when there is no TelephonyManager or when the phone type is anything but
	    // PHONE_TYPE_NONE. The ringtone action depends on it.
	    return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    /**
     * Share text in order of preference: the active service's now-playing text (plus the URI if
     * shown), then the playlist's current item, then the app title.
     */
    private Intent buildShareIntent() {

    	// Stays empty unless one of the branches fills it, which leads to the title fallback
    	// below.
    	String trackName = "";
    	if ((audioService != null) && audioService.isActive()) {
    		trackName = audioService.getNowPlayingText();
    		// The placeholder "no track" text counts as empty, so it is never shared.
    		if ((trackName == null) || (trackName.length() == 0) || trackName.equals(getString(R.string.no_track)))
    			trackName = "";
    		else
    			trackName = getString(R.string.listening_to, trackName);
    		
    		AudioItem playingTrack = audioService.getCurrentItem();
    		if ((playingTrack != null) && playingTrack.shouldShareUri()) {
    			if (trackName.length() > 0) {
    				trackName += " ";
    			}
    			trackName += playingTrack.getUri();
    		}
    	} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
    		trackName = buildNowPlayingText(playlist.getCurrentItem());
    	}

    	if (trackName.length() == 0) {
    		// Example: with no active service and no current track, the text is the listening_to
    		// format around the action bar title.
    		trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
    	}

    	// A plain-text ACTION_SEND. The share menu item starts it directly, while the share
    	// provider is given it when the menu is created.
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
    	   
    	return shareIntent;
    }
    
    /**
     * If the menu item is not created yet, the request is deferred through showProgress.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// Replaces the refresh icon with an indeterminate progress layout until
			// hideRefreshProgress removes the action view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    showProgress = false;
		} else {
		    showProgress = true;
		}
    }
    
    /**
     * Clears any deferred request too, so a menu created later does not show progress.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
	    showProgress = false;
    }

    /**
     * Only acts while the service is on this playlist. A position of -1 shows "0:00". The position
     * updater is scheduled one second ahead only while the service is playing.
     */
    final void updateNowPlaying() {
    	if ((audioService != null) && isPlayingThisPlaylist()) {
    		if (audioService.isActive()) {
	    		// The title is set only when the cached view is null, so new now-playing text
	    		// needs that cache cleared first.
	    		if (trackTitleView == null)
		    		setTrackTitle(audioService.getNowPlayingText());

		    	int time = audioService.getPosition();
		    	if (time != -1) {
		    		setTimeText(TimeFormatter.format(time));
		    	} else {
		    		setTimeText("0:00");
		    	}
		    	
		    	if (audioService.isPlaying() && (currentTimeView != null)) {
		    		// Each call posts at most one update; nothing is posted while the time view is
		    		// missing.
		    		currentTimeView.postDelayed(positionUpdater, 1000);
		    	}
    		} else {
	    		setTimeText("0:00");
    		}

    		// Passes the raw playing flag; updatePlayPauseButtons checks the playlist match again.
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

    /**
     * The playlist goes through the manager's static holder before the service writes the JSON
     * file.
     */
    final void savePlaylist() {
    	// The SAVE action and the same file name that loadPlaylist and expandPlaylist use.
    	Intent playlistIntent = new Intent(
			"com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.action.SAVE", 
			null, 
			this, 
			Radio123552_PlaylistManager.class);
    	playlistIntent.putExtra("com.mivorio.dev283381.app341671.PlaylistManager.extra.FILENAME", "Radio123552_playlist.json");
    	// Set just before startService so the manager saves this instance; any later setPlaylist
    	// call replaces it in the holder.
    	Radio123552_PlaylistManager.setPlaylist(playlist);
    	startService(playlistIntent);
    }
    
    @Override
    public void onBackPressed() {
    	// The tracker is told before super handles the back press.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /*
		@see android.view.View.OnClickListener#onClick(android.view.View)		
	 */
	@Override	
	public void onClick(View view) {
		Intent intent;
		BaseAdapter adapter;
		
		if (view != null) {
			int viewId = view.getId();
			
			// Play hands the activity's list to the service first, then asks it to play the list's
			// current index, or 0 when there is no playlist.
			if (viewId == R.id.play) {
		    	if (audioService != null) {
			    	audioService.setPlaylist(playlist);
			    	audioService.refreshPlaylist();
			    	intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			    	int track = 0;
			    	if (playlist != null) {
			    		// Example: after prev or next moved the local selection to 2 while the
			    		// service played something else, play starts track 2; an index of -1 is
			    		// sent unchanged.
			    		track = playlist.getCurrentIndex();
			    	}
			    	intent.putExtra("com.mivorio.dev283381.app341671.extra.TRACK_INDEX", track);
			    	// The same player type value that onStart binds with.
			    	intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			    	startService(intent);
		    	}
			} else if (viewId == R.id.pause) {
		    	if (audioService != null) {
			    	// Pause and stop are sent whatever list the service is playing.
			    	intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    	startService(intent);
		    	}
			} else if (viewId == R.id.stop) {
		    	if (audioService != null) {
			    	intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    	startService(intent);
		    	}
			} else if (viewId == R.id.prev) {
	    		// While the service plays this list, it moves tracks itself. Otherwise only the
	    		// local selection moves and the rows are redrawn.
	    		if (isPlayingThisPlaylist()) {
			    	intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			    	startService(intent);
	    		} else if (playlist != null) {
			    	playlist.previous();
			    	// Redrawing the rows shows the moved selection, since nothing is played.
			    	adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
			    } else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
			} else if (viewId == R.id.next) {
	    		if (isPlayingThisPlaylist()) {
			    	intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			    	startService(intent);
	    		} else if (playlist != null) {
			    	playlist.next(AdvanceReason.MANUAL);
			    	adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
			    } else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between shuffle and sequential and announces the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// A missing value reads as OFF, while a stored name outside RepeatMode makes
				// valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				switch(repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

    /*
		@see android.app.Activity#onContextItemSelected(android.view.MenuItem)		
	 */
	@Override	
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the adapter position that onCreateContextMenu stored, or -1, which goes
		// to the superclass unchanged.
		int position = item.getItemId();
		if (position == -1) {
	    	return super.onContextItemSelected(item);
		} else {
			// The reverse of onCreateContextMenu, which stored the adapter position without the
			// offset.
			position += listOffset;
			
			switch (item.getGroupId()) {
				case MENU_ITEM_GROUP_RING: {
					// The flag is checked again here, even though the entry is added only when it
					// is set.
					if (ringtoneAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
				} break;
				
				case MENU_ITEM_GROUP_NOTIFICATION: {
					if (notificationAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
				} break;
				
				case MENU_ITEM_GROUP_ALARM: {
					if (alarmAllowed)
					{
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
				} break;
				
				case MENU_ITEM_GROUP_SHARE: {
					if (shareAllowed)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							// Build sharable text
					    	AudioItem selectedItem = playlist.getItem(position);
					    	
					    	if (selectedItem != null)
					    	{
						    	// Text for the long-pressed row, which need not be the playing
						    	// track.
						    	String trackName = buildNowPlayingText(selectedItem);
						    	if (trackName.length() == 0)
						    	{
						    		trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
						    	}

						    	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    	   	shareIntent.setType("text/plain");
					    	   	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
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
				    	if (shareIntent != null)
				    	{
					    	// Started directly, without a chooser.
					    	startActivity(shareIntent);
				    	}
					}
				} break;

				// Shows the progress dialog, whose preparation starts the lookup for the selected
				// item.
				case MENU_ITEM_GROUP_CONTEXT_DETAILS:
	    			if (playlist != null) {
		    			AudioItem selectedItem = playlist.getItem(position);
		    			if (selectedItem != null) {
		    				selectedItem.getTrackType().isLiveStream();
				    	  	trackInfoItem = selectedItem;
				    	  	
				    	  	// onPrepareDialog starts the lookup from trackInfoItem, so it must be
				    	  	// set before the dialog is shown.
				    	  	showDialog(PROGRESS_DIALOG_ID);
		    			}
		    		}
				break;

				// Same behaviour as MENU_ITEM_GROUP_PLAY.
				case MENU_PLAY: {
					playTrack(position);
				} break;

				case MENU_DOWNLOAD: {
		    		if (playlist != null) {
			    		AudioItem selectedItem = playlist.getItem(position);
		  	  			// Only cacheable items that are not live streams are downloaded; any other
		  	  			// item is ignored without a message.
		  	  			if ((selectedItem != null) && selectedItem.isCacheable() && 
	  	  					!selectedItem.getTrackType().isLiveStream()) {
		  	  				// A bound cache service is called directly; otherwise the intent
		  	  				// starts the service. The AUTOPLAY extra mirrors the last argument of
		  	  				// the direct call.
		  	  				if (audioCacheService != null) {
				    			audioCacheService.download(selectedItem.getUri(), false, false);
		  	  				} else {
		  	  					Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", 
		  	  							null, 
		  	  							getApplicationContext(), 
		  	  							AudioCacheService.class);
				    			intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
		  	  					intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", false);
		  	  					startService(intent);
		  	  				}
			    		}
		    		}
				} break;

				case MENU_DOWNLOAD_AND_PLAY: {
		    		if (playlist != null) {
			    		AudioItem selectedItem = playlist.getItem(position);
		  	  			if ((selectedItem != null) && selectedItem.isCacheable() && 
		  	  					!selectedItem.getTrackType().isLiveStream()) {
		  	  				if (audioCacheService != null) {
				    			// Same as MENU_DOWNLOAD except that autoplay is true, both in the
				    			// direct call and in the intent fallback.
				    			audioCacheService.download(selectedItem.getUri(), false, true);
		  	  				} else {
		  	  					Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DOWNLOAD", 
		  	  							null, 
		  	  							getApplicationContext(), 
		  	  							AudioCacheService.class);
				    			intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
		  	  					intent.putExtra("com.mivorio.dev283381.app341671.extra.AUTOPLAY", true);
		  	  					startService(intent);
		  	  				}
			    		}
		    		}
				} break;

				case MENU_CANCEL_DOWNLOAD: {
	    			// Cancelling needs the bound cache service; there is no intent fallback.
	    			if ((playlist != null) && (audioCacheService != null)) {
			    		AudioItem selectedItem = playlist.getItem(position);
			    		if (selectedItem != null) {
			    			audioCacheService.cancelDownload(selectedItem.getUri());
			    		}
		    		}
				} break;

				// Deleting falls back to a DELETE intent when the cache service is not bound.
				case MENU_DELETE_DOWNLOADED: {
		    		if ((playlist != null)) {
			    		AudioItem selectedItem = playlist.getItem(position);
				    	if (selectedItem != null) {
		  	  				if (audioCacheService != null) {
		  	  					audioCacheService.deleteItem(selectedItem.getUri());
		  	  				} else {
		  	  					Intent intent = new Intent("com.mivorio.dev283381.app341671.AudioCache.action.DELETE", 
		  	  							null, 
		  	  							getApplicationContext(), 
		  	  							AudioCacheService.class);
				    			intent.putExtra("com.mivorio.dev283381.app341671.extra.FROM_URI", selectedItem.getUri());
		  	  					startService(intent);
		  	  				}
				    	}
		    		}
				} break;

				case MENU_PAUSE: {
		    		if ((audioService != null) && (playlist != null)) {
		    			// Acts only when the long-pressed row is the track the service is on.
		    			boolean playNow = isPlayingThisPlaylist() && playlist.isCurrentIndex(position);
		    			if (playNow)
		    			{
		    				audioService.refreshPlaylist();
		    				audioService.setAutoPlay(false);
		    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    			}
		    		}
				} break;

				case MENU_STOP: {
		    		if ((audioService != null) && (playlist != null)) {
		    			boolean playNow = isPlayingThisPlaylist() && playlist.isCurrentIndex(position);
		    			if (playNow)
		    			{
		    				audioService.refreshPlaylist();
		    				audioService.setAutoPlay(false);
		    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    			}
		    		}
				} break;

				case MENU_RESET_PROGRESS: {
		    		if ((audioService != null) && (playlist != null)) {
		    			// For the service's current track, the service is also rewound. In either
		    			// case the stored progress is reset to 0, and the rows are redrawn only if
		    			// something changed.
		    			boolean resetLeader = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
		    	    	
		    	    	boolean listChanged = false;
	    				if (resetLeader)
	    				{
	    					audioService.refreshPlaylist();
	    					audioService.setAutoPlay(false);
	    					// The service's player is released before the stored progress is
	    					// reset.
	    					audioService.releasePlayer();

	    					if (audioCacheService != null)
	    					{
	    						// getUri looks up the track's URI by playlist index.
	    						audioCacheService.setProgress(playlist.getUri(position), 0);
	    					}
	    					listChanged = true;
	    				}
	    				else if (audioCacheService != null)
		    			{
		    	    		audioCacheService.setProgress(playlist.getUri(position), 0);
	    					listChanged = true;
		    			}
		    			
		    			if ((listChanged))
		    			{
		    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
		    			}
		    		}
				} break;

				case MENU_ITEM_GROUP_PLAY: {
					playTrack(position);
				} break;

				default:
					return super.onContextItemSelected(item);
			}
			
			// Every matched case reports true, even when a flag or a null check made it do
			// nothing.
			return true;
		}

	}

	/**
	 * Inflates the radio controls, wires the buttons, restores the saved state, then builds, loads
	 * or waits for the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	// True when the saved state shows a lookup in progress or an open info dialog; it makes
    	// the playlist load pass a max age of 0.
    	boolean trackInfoPending;
		
		View v;
		TextView textView;
		
		super.onCreate(savedInstanceState);
    	
		// The list layout is set first; the controls stub inside it is then replaced by the radio
		// controls.
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// INVALID_POSITION is -1, the same value as View.NO_ID, so the inflated controls keep
			// their own layout id.
			musicControlsStub.setInflatedId(AdapterView.INVALID_POSITION);
			// inflate replaces the stub in the hierarchy, so it can run only once per created view
			// tree.
			v = musicControlsStub.inflate();
			if (v == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				textView = (TextView) v.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// If the colour cannot be parsed, the title keeps its layout colour.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		
		// The controls were inflated just above, so these lookups find the buttons; the fields
		// start null on a new instance.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

    	if (actionBarStyle == -1) {
    		actionBarStyle = ActionBarHelper.getThemeId(this);
    	}
    	
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home button drawable is found by name through the theme helper.
			ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}
		
    	// Long presses on the rows open onCreateContextMenu.
    	registerForContextMenu(getListView());
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB: alpha 0x7f makes a dark grey at about half opacity over the background.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A non-null item means a lookup was running when the state was saved.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup that was in flight or an open info dialog both count as pending.
			trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoLink = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Shows the saved title again before the service connects.
				setTrackTitle(statusText);
			}
			// A progress request that was pending when the state was saved is replayed once the
			// menu exists.
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		// Nothing plays automatically on creation; refreshList starts track 0 only when this is
		// true.
		restoreSelection = false;
		
		// When the manager is idle, a fixed list is built straight from resources. An expandable
		// list is loaded from the saved file, with a one-day age limit, or 0 while track info is
		// pending.
		if (!Radio123552_PlaylistManager.isLoadingOrExpanding(this)) {
			// Decided from the track types and files arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio123552_track_types, R.array.Radio123552_track_files);
			if (!playlistExpandable) {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// A fixed list is built in one step with all its tracks, so refreshList can fill
				// the screen right away.
				playlist = builder.setName("Radio123552/radio_playlist_341671_283381_123552")
					.addTracks(this, R.array.Radio123552_track_files, R.array.Radio123552_track_titles, R.array.Radio123552_track_descriptions, R.array.Radio123552_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();

	    		refreshList(getListView());
			} else {
				// Expandable lists get the refresh menu action.
				needRefreshAction = true;
	    		
				// Example: a fresh start loads with PLAYLIST_MAX_AGE_MILLIS, one day, while a
				// recreation with the info dialog open passes 0.
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? PLAYLIST_MAX_AGE_MILLIS : 0L);
			}
    	} else {
    		// When the manager is already busy, only a fresh start recomputes the flags; a restore
    		// keeps the saved ones. The progress indicator is shown again while an expansion is
    		// running.
    		if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio123552_track_types, R.array.Radio123552_track_files);
				needRefreshAction = playlistExpandable;
    		}
    		if (Radio123552_PlaylistManager.isExpanding(this))
    		{
    			showRefreshProgress();
    		}
    	}
		
		// The volume keys control music volume while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
    	ActivityTracker.onCreate(this);
    	ServiceHelper.init(this);
	}
	
	/**
	 * Menu item ids carry the raw adapter position, and onContextItemSelected adds listOffset
	 * back. Rows outside the playlist get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);
		
		int position;
		AudioItem selectedItem;
		
		// The cast holds because the context menu was registered on the ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Example: with listOffset 0, a long press on row 2 checks playlist index 2.
		position = adapterMenuInfo.position + listOffset;
		
		boolean show = ((playlist != null) && playlist.isValidIndex(position));
		if (show) {
			selectedItem = null;
			if (playlist != null) {
		    	selectedItem = playlist.getItem(position);
			}
				
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				
				// The item id stores the raw adapter position, not the playlist index.
				menu.add(MENU_ITEM_GROUP_CONTEXT_DETAILS, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		// A generic header is used when the index is valid but no item comes back.
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
			
			if (ringtoneAllowed) {
				// The ringtone entry appears only when isNotPhone() is true.
				if (isNotPhone()) {
					menu.add(MENU_ITEM_GROUP_RING, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationAllowed) {
				menu.add(MENU_ITEM_GROUP_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed) {
				menu.add(MENU_ITEM_GROUP_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed) {
				menu.add(MENU_ITEM_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Managed dialogs are created once per id; onPrepareDialog fills them each time they are
	 * shown. trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater;
		Dialog theDialog;
		
		switch(id) {
		case COMMON_DIALOG_ID:
			// The common dialog comes ready-made from DialogFactory.
			theDialog = DialogFactory.create(this);
			break;

		case TRACK_INFO_DIALOG_ID:
		    inflater = LayoutInflater.from(this);
		    // Inflated without a parent; the AlertDialog hosts it as its view.
		    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

		    theDialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
		        .setOnCancelListener(new DismissCancelListener(this))
		        .create();
		    break;

		case PROGRESS_DIALOG_ID:
		    // Cancelling this dialog goes to CancelTaskListener.
		    theDialog = new ProgressDialog(this);
		    ((ProgressDialog )theDialog).setMessage(getString(R.string.getting_track_info));
		    ((ProgressDialog )theDialog).setIndeterminate(true);
		    ((ProgressDialog )theDialog).setOnCancelListener(new CancelTaskListener(this));
		    break;
		    
		default:
			theDialog = super.onCreateDialog(id);
			break;
		}

		return theDialog;
	}

	/*
		@see android.app.Activity#onCreateOptionsMenu(android.view.Menu)		
	 */
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The radio menu is inflated before the default menu, so its items come first.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The intent is built once, when the menu is created, so it reflects the track
					// at that moment.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
	    	// Kept for showRefreshProgress; the item exists only when the refresh action is
	    	// wanted.
	    	refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				showRefreshProgress();
			}
    	} else {
			refreshMenuItem = null;
    		// With the item removed, refreshMenuItem stays null, so progress requests are only
    		// remembered.
    		menu.removeItem(R.id.refresh);
    	}
    	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
    	ActivityTracker.onDestroy(this);    	
    	super.onDestroy();
    	
    	// Cancelled, allowing interruption, so a late result does not update a destroyed activity.
    	// Unbinding already happened in onStop.
    	if (trackInfoTask != null) {
    		// Cancelled with interruption allowed, then dropped.
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	
    	trackInfoItem = null;
    	audioService = null;
	}

	/*
		@see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Adapter position plus listOffset gives the playlist index.
		int trackIndex = position + listOffset;
		
		// Negative indices are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/*
		@see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)		
	 */
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here fall through to ActionBarHelper and then to the superclass.
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
		    	if (audioService != null) {
			    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    	startService(intent);
		    	}
		    	
		    	handled = true;
				break;

			case R.id.goto_current_track:
			    // Always shows the no-current-track message.
			    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			    handled = true;
				break;

			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so they are also passed to
				// ActionBarHelper and the superclass.
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
	    		// Without a playlist the repeat items do nothing here and are passed on.
	    		if (playlist != null) {
	    			applyRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
	    		}
				break;

			case R.id.repeat_mode_single:
	    		if (playlist != null) {
	    			applyRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	    		}
				break;

			case R.id.repeat_mode_all:
	    		if (playlist != null) {
	    			applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	    		}
				break;

			case R.id.share:
		    	// Built fresh at the time of the tap, unlike the provider's intent.
		    	startActivity(buildShareIntent());
		    	handled = true;
				break;
				
			case R.id.refresh: {
				// The scroll position is saved first, so refreshList can restore it after the
				// expansion.
				savePlaybackState();
				expandPlaylist();
		    	handled = true;
			} break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/*
		@see android.app.Activity#onPause()		
	 */
	@Override	
	protected void onPause() {

		ActivityTracker.onPause(this);
		super.onPause();
		
		// Runs on every pause, so refreshList can restore the position when a playlist later
		// arrives.
		savePlaybackState();
	}

	/**
	 * Each info field shows or hides its heading, divider and text together; null or empty text
	 * hides all three. A missing title shows the "no title" string instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView textView;
		
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG_ID) {
			// Fill the full info view
			if (showingTrackInfo && (trackInfoView != null)) {
				// Set Title
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// Empty and null titles both show the no-title string.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoLink != null) && (trackInfoLink.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoLink);
						textView.setVisibility(View.VISIBLE);
						
						// Scroll if necessary
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll happens after the dialog has been laid out.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			// One lookup starts per showing and depends on the track type: a live stream queries
			// its URL, an asset is opened from the app's assets, and any other item is decoded
			// from its URI.
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				if (item.getTrackType().isLiveStream())
				{
					trackInfoItem = item;
					StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					String streamUrl = item.getUri();
					task.execute(streamUrl);
				}
				else
				{
					trackInfoItem = item;
					DetailsCallback callback = new DetailsCallback(this, item);
					
					if (item.isAsset())
					{
						// Asset
						AssetDecodeTask task = new AssetDecodeTask(callback);
						trackInfoTask = task;
			    		try {
			    			String assetFile = item.getUri();
			    			// Without a playlist, or with an empty folder, the bare asset name is
			    			// opened.
			    			String fileFolder = playlist != null ? playlist.getFolder() : null;
			    			String assetPath = assetFile;
			    			// The asset path is prefixed with the playlist folder, e.g. "music" +
			    			// "a.mp3" gives "music/a.mp3"; an empty folder leaves the name as is.
			    			if ((fileFolder != null) && !"".equals(fileFolder)) {
			    				assetPath = fileFolder + "/" + assetFile;
			    			}
							// openFd throws IOException when the asset cannot be opened, which
							// leads to the catch below.
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
				    		e.printStackTrace();
				    		// On failure the task and item are cleared, and the error is posted so
				    		// it runs after dialog preparation finishes.
				    		trackInfoTask = null;
				    		trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new ShowInfoRunnable2(this, item));
							}
						}
					}
					else
					{
						// External file
		                FileDecodeTask task = new FileDecodeTask(callback);
		                trackInfoTask = task;
					    task.execute(item.getUri());
					}
				}
			}
			else
			{
				if (handler != null)
				{
					// With no item to look up, an error toast is posted instead of starting a
					// task.
					handler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}

	/*
		@see android.app.Activity#onRestart()		
	 */
	@Override	
	protected void onRestart() {
		// Runs before onStart when the activity comes back from being stopped.
		super.onRestart();
		
		// Only expandable playlists are reloaded: an expanded status expands again, a saved status
		// loads the file.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// The stored status decides the path; any other status reloads nothing.
			PlaylistStatus status = Radio123552_PlaylistManager.getStoredStatus(this);
	    	if (status == PlaylistStatus.EXPANDED)	{
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
	    	}
		}
	}

	/*
		@see android.app.Activity#onRestoreInstanceState(android.os.Bundle)		
	 */
	@Override	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onStart; the list state is applied later, in onResume.
		super.onRestoreInstanceState(savedInstanceState);
    	
		// Restore list scroll position
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
		@see android.app.Activity#onResume()		
	 */
	@Override	
	protected void onResume() {
		super.onResume();
		
    	// Applied once, then cleared so later resumes keep the current scroll position.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
    	ActivityTracker.onResume(this);
	}

	/*
		@see android.app.Activity#onSaveInstanceState(android.os.Bundle)		
	 */
	@Override	
	public void onSaveInstanceState(Bundle savedInstanceState) {

		View scrollView;
		
		super.onSaveInstanceState(savedInstanceState);

		// Save list scroll position
		listState = getListView().onSaveInstanceState();
		// Also kept in listState, so the next onResume applies it even without recreation.
		savedInstanceState.putParcelable("listState", listState);
		
		// Only a lookup that is still in progress is saved; onCreate treats its presence as
		// pending track info.
		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Captured only while the dialog is showing; otherwise no key is written and
				// onCreate reads 0.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoLink);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Restored in onCreate and set again as the track title.
		savedInstanceState.putString("StatusText", statusText);
	}

	/*
		@see android.app.Activity#onStart()		
	 */
	@Override	
	protected void onStart() {
		Intent intent;
		
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		// The stored style is applied to the action bar on every start.
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
		
		// The guard prevents a second bind while one is pending or already made.
		if (!serviceBound && !bindPending) {
			bindPending = true;
	    	// Binds with the START action and the same player type as the play button; the
	    	// connection receives the service.
	    	intent = new Intent("com.mivorio.dev283381.app341671.audio.action.START", null, this, AudioService.class);
	    	intent.putExtra("com.mivorio.dev283381.app341671.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// The cache binding has no pending flag, so cacheBound alone guards it.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and removed in onStop.
		if (audioServiceReceiver == null) {			
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio123552$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}		
		
		if (ringtoneReceiver == null) {			
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio123552$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through its field, not through a constructor
			// argument.
			cacheReceiver = new Radio123552$AudioCacheServiceReceiver();
			cacheReceiver.radio = this;
			registerReceiver(cacheReceiver, intentFilter);
		}
    	
		if (playlistManagerReceiver == null) {			
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev283381.app341671.Radio123552.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio123552$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}		

		// Refreshes the display; with no bound service it does nothing.
		updateNowPlaying();
	}

	/*
		@see android.app.Activity#onStop()		
	 */
	@Override	
	protected void onStop() {
		
		super.onStop();
		
		// Saves the expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio123552_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Cancelled with interruption allowed, then dropped.
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinding happens only once the service is marked bound; a bind that is still pending
		// leaves bindPending set.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			// Unbound with the same connection instance that onStart bound.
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
		
		// Views are cleared so that the next start looks them up again and updateNowPlaying sets
		// the title.
		trackTitleView = null;
		seekBar = null;
		
		// Progress is hidden on every stop; onCreate shows it again only on creation while an
		// expansion is running.
		hideRefreshProgress();
		
    	// The tracker is told last, after the unbinding and unregistering.
    	ActivityTracker.onStop(this);
	}
}
