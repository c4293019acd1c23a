/*
 * Stored on each built Playlist. The builder defaults to AUTOMATIC, the only value.
 */
package com.mivorio.dev283381.app341671;

/** Where a playlist came from. */
enum PlaylistSource {
    AUTOMATIC
}
