/*
 * Enumerates the states of one cache entry; CacheItem starts in NONE.
 */
package com.mivorio.dev283381.app341671;

/**
 * State of one cache entry: its download, and its playback once it is cached.
 */
enum CacheState {
    NONE,
    QUEUED,
    READY,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    STOPPED,
    PAUSED
}
