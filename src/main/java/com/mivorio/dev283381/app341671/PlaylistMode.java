/*
 * Set on a Playlist through setPlaylistMode. The builder starts at SEQUENTIAL.
 */
package com.mivorio.dev283381.app341671;

/** Order in which a playlist moves to its next track. */
enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
