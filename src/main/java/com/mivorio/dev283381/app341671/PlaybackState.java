/*
 * The constant names are the values that are broadcast, so renaming one changes what is sent.
 */
package com.mivorio.dev283381.app341671;

/** State of AudioService's player, sent by name in its STATE_CHANGED broadcast. */
enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
