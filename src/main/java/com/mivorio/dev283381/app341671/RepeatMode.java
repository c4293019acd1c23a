/*
 * Three repeat settings: none, the current track, or every track.
 */
package com.mivorio.dev283381.app341671;

/** What happens when a track ends. */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
