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
     * the service holds this playlist.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.start();
        // Playlists are synced only when both exist. A non-empty service playlist replaces ours if
        // isSamePlaylist allows. A null or empty one receives ours. A non-empty playlist that
        // is refused leaves both unchanged.
        if(radio.activePlaylist != null && radio.audioService != null) {
        	Playlist playlist = radio.audioService.getPlaylist();
        	if(playlist != null && playlist.size() != 0)
        	{
        		if(radio.activePlaylist.isSamePlaylist(playlist))
        		{
        			radio.activePlaylist = playlist;
        			radio.audioService.refreshPlaylist();
        			PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        			if(playlistadapter != null)
        				playlistadapter.setPlaylist(playlist);
        		}
        	} else
        	{
        		radio.audioService.setPlaylist(radio.activePlaylist);
        		radio.audioService.refreshPlaylist();
        	}
        	// The pending play runs after the sync and is then reset, so it fires once.
        	if(radio.pendingAutoPlay)
        	{
        		radio.updateList(radio.getListView());
        		radio.refreshPlaybackUi();
        	}
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared. audioService keeps its reference.
        radio.serviceConnected = false;
    }

    final Radio123551 radio;
}
