package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnectionAlt implements ServiceConnection {
  final Radio123570 radio;

  PlaylistServiceConnectionAlt(Radio123570 radio1) {
    radio = radio1;
  }

  /**
   * The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
   * ClassCastException.
   */
  public final void onServiceConnected(ComponentName className, IBinder iBinder) {
    //Grab the audioService object when connected
    AudioService tempService = (AudioService) ((ServiceBinder) iBinder).getService();
    radio.audioService = tempService;
    //
    radio.serviceBound = true;
    //Switch playing UI
    radio.updatePlaybackUi();
    //Check if the state is only paused, in which case show playback UI
    if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
      //Show playback UI
      radio.startBlinking();
    }
    //Update cached playlist
    if (radio.playlist != null && radio.audioService != null) {
      //Check for an active remote playlist
      Playlist activePlaylist = radio.audioService.getPlaylist();
      // A missing or empty service playlist is treated as none, and the activity's playlist is
      // handed over instead.
      if (activePlaylist != null && activePlaylist.size() != 0) {
        if (radio.playlist.isSamePlaylist(activePlaylist)) {
          //Same list, so cache the audioService playlist
          radio.playlist = activePlaylist;
          // After the swap, the service is refreshed.
          radio.audioService.refreshPlaylist();
          AudioService retrievedService = radio.audioService;
          //Rebuild the list view UI
          PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(activePlaylist);
          }
        }
      } else {
        //Service has no playlist, so hand it the activity's one
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        AudioService retrievedService = radio.audioService;
      }
      // The list position is restored at most once, after the playlist is settled, and then the
      // flag is cleared.
      boolean restorePending = radio.pendingListRestore;
      if (restorePending) {
        radio.refreshListAdapter(radio.getListView());
        radio.pendingListRestore = false;
      }
    }
  }

  /**
   * Only serviceBound is cleared here; audioService keeps its last reference.
   */
  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }
}
