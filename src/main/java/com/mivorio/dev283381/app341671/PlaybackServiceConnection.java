/*
 * Binds Radio123546 to the audio playback service and brings the two in line when the connection
 * comes up. It stores the service, refreshes the playback display, starts blinking if this
 * playlist is paused, then reconciles playlists: the service's non-empty playlist replaces the
 * activity's when it is the same one, and an empty service receives the activity's playlist. A
 * pending selection triggers a list refresh and another playback update.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Radio123546 radio;

   PlaybackServiceConnection(Radio123546 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.bound = true;
      Radio123546 owner = this.radio;
      // updatePlayback runs as soon as the service is stored, before the playlists are reconciled.
      this.radio.updatePlayback();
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

      if(this.radio.radioPlaylist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         AudioService service;
         Radio123546 activity;
         PlaylistAdapter listAdapter;
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // A different non-empty playlist in the service is left alone, and the activity keeps
            // its own.
            if(this.radio.radioPlaylist.isSamePlaylist(servicePlaylist)) {
               // The activity adopts the service's instance so both share one playlist, and the
               // adapter is pointed at it too.
               this.radio.radioPlaylist = servicePlaylist;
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
            this.radio.audioService.setPlaylist(this.radio.radioPlaylist);
            this.radio.audioService.refreshPlaylist();
            service = this.radio.audioService;
            activity = this.radio;
         }

         activity = this.radio;
         // A pending selection is applied only now, once the playlists match, by refreshing the
         // list and updating playback again.
         if(this.radio.pendingSelection) {
            this.radio.refreshList(this.radio.getListView());
            this.radio.updatePlayback();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference here.
      this.radio.bound = false;
   }
}
