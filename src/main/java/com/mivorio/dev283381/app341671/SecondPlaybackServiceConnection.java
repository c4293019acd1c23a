/*
 * Binds Radio123547 to the audio playback service and brings the two in line when the connection
 * comes up. It stores the service, refreshes the playback display, starts blinking if this
 * playlist is paused, then reconciles playlists: the service's non-empty playlist replaces the
 * activity's when it is the same one, and an empty service receives the activity's playlist. A
 * pending refresh reloads the list and updates the display again.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackServiceConnection implements ServiceConnection {
   final Radio123547 radio;

   SecondPlaybackServiceConnection(Radio123547 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      Radio123547 owner = this.radio;
      // updatePlaybackUi runs as soon as the service is stored, before the playlists are
      // reconciled.
      this.radio.updatePlaybackUi();
      boolean resumePaused;
      // Blinking starts only when the service is paused on the playlist this activity shows.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         resumePaused = true;
      } else {
         resumePaused = false;
      }

      if(resumePaused) {
         this.radio.startBlinking();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         AudioService service;
         Radio123547 activity;
         PlaylistAdapter listAdapter;
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A different non-empty playlist in the service is left alone, and the activity keeps
            // its own.
            if(this.radio.playlist.isSamePlaylist(servicePlaylist)) {
               // The activity adopts the service's instance so both share one playlist, and the
               // adapter is pointed at it too.
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.refreshPlaylist();
               service = this.radio.audioService;
               activity = this.radio;
               activity = this.radio;
               listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // A service with no playlist, or an empty one, is given the activity's playlist.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            service = this.radio.audioService;
            activity = this.radio;
         }

         activity = this.radio;
         // A pending refresh is applied only now, once the playlists match.
         if(this.radio.refreshPending) {
            this.radio.refreshList(this.radio.getListView());
            this.radio.updatePlaybackUi();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference here.
      this.radio.serviceConnected = false;
   }
}
