package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev283381.app341671:
//            Radio123551

final class PlaylistServiceConnection
    implements ServiceConnection
{

    PlaylistServiceConnection(Radio123551 radio)
    {
        this.radio = radio;
    }

    /**
     * The binder must be a ServiceBinder or the cast throws. A paused state is restored only when
     * shouldResume() is true.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio123551.updateState();
        radio.updatePlayerViews();
        if(radio.audioService != null && radio.shouldResume() && radio.audioService.getState() == PlaybackState.Paused)
            Radio123551.restorePausedState(radio);
        // Playlists are synced only when both exist. A non-empty service playlist replaces ours if
        // shouldReplaceWith allows. A null or empty one receives ours. A non-empty playlist that
        // is refused leaves both unchanged.
        if(radio.playlist != null && radio.audioService != null) {
        	Playlist playlist = radio.audioService.getPlaylist();
        	if(playlist != null && playlist.size() != 0)
        	{
        		if(radio.playlist.shouldReplaceWith(playlist))
        		{
        			radio.playlist = playlist;
        			radio.audioService.refresh();
        			radio.audioService.setPlaybackMode(Radio123551.getPlaybackMode());
        			Radio123551.getPlaybackMode();
        			PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        			if(playlistadapter != null)
        				playlistadapter.setPlaylist(playlist);
        		}
        	} else
        	{
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.refresh();
        		radio.audioService.setPlaybackMode(Radio123551.getPlaybackMode());
        	}
        	Radio123551.getPlaybackMode();
        	// The pending play runs after the sync and is then reset, so it fires once.
        	if(radio.pendingPlay)
        	{
        		Radio123551.playPending(radio);
        		Radio123551.resetPending(radio);
        	}
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared. audioService keeps its reference.
        radio.serviceBound = false;
    }

    final Radio123551 radio;
}
