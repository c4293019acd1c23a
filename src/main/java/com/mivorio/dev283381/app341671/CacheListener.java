/*
 * Callback interface for status changes of cache entries, keyed by each entry's URI.
 */
package com.mivorio.dev283381.app341671;

/**
 * Told when the status of a cache entry changes.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
