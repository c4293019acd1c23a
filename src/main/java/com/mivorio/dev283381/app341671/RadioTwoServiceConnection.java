package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and syncs the playlist and repeat mode once connected.
 */
final class RadioTwoServiceConnection
    implements ServiceConnection
{

    RadioTwoServiceConnection(Radio123562 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio123562.refreshPlaybackUi();
        radio.updateNowPlaying();
        // Paused playback is resumed only when the service is playing this activity's playlist.
        if(radio.audioService != null && radio.isServicePlayingPlaylist()) {
        	if(radio.audioService.getState() == PlayerState.Paused) {
        		Radio123562.resumePlayback(radio);
        	}
        }
        // With no local playlist there is nothing to sync.
        if(radio.playlist != null)
        {
            if(radio.audioService != null)
            {
                Playlist playlist = radio.audioService.getPlaylist();
                if(playlist != null && playlist.size() != 0)
                {
                    // When the playlists match, the activity and the adapter take the service's
                    // instance. When they differ, the service keeps its own.
                    if(radio.playlist.matches(playlist))
                    {
                        radio.playlist = playlist;
                        radio.audioService.refresh();
                        AudioService service = radio.audioService;
                        Radio123562 owner = radio;
                        service.setRepeatMode(Radio123562.currentRepeatMode());
                        Radio123562 outer = radio;
                        Radio123562.currentRepeatMode();
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(playlist);
                    }
                } else
                {
                    // The service had no playlist or an empty one, so it takes the local one.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    AudioService service = radio.audioService;
                    Radio123562 owner = radio;
                    service.setRepeatMode(Radio123562.currentRepeatMode());
                }
                Radio123562 activity = radio;
                Radio123562.currentRepeatMode();
                if(radio.needsPlaylistSync)
                {
                    Radio123562.pushPlaylist(radio);
                    Radio123562.restorePlaylistView(radio);
                }
            }
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays set.
        radio.serviceConnected = false;
    }

    final Radio123562 radio;
}
