/*
 * Mutable record of one cache entry whose fields are visible to the package. isCached reports only
 * the available flag and ignores state, so a READY entry can still be unavailable.
 */
package com.mivorio.dev283381.app341671;

/**
 * One entry of the audio cache. AudioCacheMap owns and changes the fields.
 */
final class CacheItem {
    /**
     * Every caller of empty() shares this instance, so its fields must not be written.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    /** Final path of the downloaded file, or "" before one is assigned */
    String path = "";
    int progress;
    /** True while the file is downloaded and usable */
    boolean available;

    /** The shared entry returned for URIs that are not in the cache; never changed. */
    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return available;
    }

    CacheState getState() {
        return state;
    }
}
