/*
 * Connects Radio123562 to the audio service and reconciles playlists once bound. On connect, it
 * stores the service, refreshes now-playing and starts the time blink when needed. It then either
 * adopts the service's matching playlist or hands the activity's playlist to a service that has
 * none. A disconnect only lowers serviceConnected.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // The time blinks only when the service is paused on this activity's playlist.
        if(radio.audioService != null && radio.isServicePlayingPlaylist()) {
        	if(radio.audioService.getState() == PlaybackState.Paused) {
        		radio.startTimeBlink();
        	}
        }
        // Reconciliation runs only when the activity already has a playlist; otherwise the method
        // ends after the blink check.
        if(radio.playlist != null)
        {
            if(radio.audioService != null)
            {
                Playlist playlist = radio.audioService.getPlaylist();
                if(playlist != null && playlist.size() != 0)
                {
                    // When both hold the same playlist, the service's instance replaces the
                    // activity's, so the activity, service and adapter share one object. A
                    // different non-empty service playlist is left alone, and the activity keeps
                    // its own.
                    if(radio.playlist.isSamePlaylist(playlist))
                    {
                        radio.playlist = playlist;
                        radio.audioService.refreshPlaylist();
                        AudioService service = radio.audioService;
                        Radio123562 owner = radio;
                        Radio123562 outer = radio;
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(playlist);
                    }
                } else
                {
                    // A null or empty service playlist is replaced by the activity's playlist,
                    // then refreshed.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    AudioService service = radio.audioService;
                    Radio123562 owner = radio;
                }
                Radio123562 activity = radio;
                // needsPlaylistSync makes the list view and now-playing display redraw after
                // reconciliation.
                if(radio.needsPlaylistSync)
                {
                    radio.refreshList(radio.getListView());
                    radio.updateNowPlaying();
                }
            }
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    final Radio123562 radio;
}
