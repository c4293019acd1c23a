/*
 * Binding callback for Radio123559: it records the service, sets serviceConnected and refreshes
 * the progress display. It starts progressTimer when this screen's playlist is paused in the
 * service, then passes the playlist to syncServicePlaylist. When needsListRefresh is set, the list
 * adapter and display are updated again.
 */
package com.mivorio.dev283381.app341671;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores AudioService for Radio123559 once bound and hands it the screen's playlist, keeping the
 * track it is on; a service playing another playlist keeps it.
 */
final class Radio123559PlaybackConnection implements ServiceConnection {
    final Radio123559 radio;

    Radio123559PlaybackConnection(Radio123559 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceConnected = true;
        // The display is refreshed once before the playlist sync and, when needsListRefresh is
        // set, once after it.
        this.radio.updateProgressDisplay();
        // A paused service blinks the time, as the state broadcasts do.
        if (this.radio.isPlayingThisPlaylist() && this.radio.audioService.isPaused()) {
            this.radio.progressTimer.start();
        }
        if (this.radio.playlist != null) {
            this.radio.syncServicePlaylist(this.radio.playlist);
            if (this.radio.needsListRefresh) {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updateProgressDisplay();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its reference.
        this.radio.serviceConnected = false;
    }
}
