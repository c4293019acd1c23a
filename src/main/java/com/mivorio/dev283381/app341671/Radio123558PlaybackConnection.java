/*
 * Binding callback for Radio123558: it records the service, sets serviceBound and refreshes the
 * display, and pauses the ticker when this screen's playlist is paused in the service. If a
 * playlist exists, it goes through syncServicePlaylist. A pending sync then reruns showList and
 * the display update.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores AudioService for Radio123558 once bound and hands it the screen's playlist, keeping the
 * track it is on; a service playing another playlist keeps it.
 */
final class Radio123558PlaybackConnection implements ServiceConnection {
   final Radio123558 radio;

   Radio123558PlaybackConnection(Radio123558 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      this.radio.updateNowPlaying();
      // isPlayingThisPlaylist is checked first, so isPaused is called only when that check passes.
      if(this.radio.isPlayingThisPlaylist() && this.radio.audioService.isPaused()) {
         Radio123558.pauseTicker(this.radio);
      }

      if(this.radio.playlist != null) {
         Radio123558.syncServicePlaylist(this.radio, this.radio.playlist);
         if(this.radio.syncPending) {
            Radio123558.showList(this.radio, this.radio.getListView());
            this.radio.updateNowPlaying();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
   }
}
