/*
 * Declares the URI-keyed cache that AudioCacheMap implements; read methods answer unknown URIs
 * with defaults rather than null, while every setter creates the entry it needs.
 */
package com.mivorio.dev283381.app341671;

/**
 * The audio cache: an entry per URI with its status, download progress, file path and
 * availability.
 */
interface AudioCache {
    /** The entry for uri, or CacheItem.empty() if there is none */
    CacheItem getItem(String uri);

    /** Directory the cached files are stored in */
    String getCacheDirPath();

    void setListener(CacheListener listener);

    // The setters create the entry when uri has none.
    void setProgress(String uri, int progress);

    void setStatusProgress(String uri, int progress, CacheState state);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setAvailable(String uri, boolean available);

    /**
     * contains is true for any entry, while isCached depends on the entry's own state, so a URI
     * can be contained without being cached.
     */
    boolean contains(String uri);

    boolean isCached(String uri);

    /** NONE if uri has no entry */
    CacheState getStatus(String uri);

    /** The entry's file path, or "" */
    String getFilePath(String uri);

    /** Path the file is downloaded to before it is moved to the file path, or "" */
    String getTempPath(String uri);

    /** A path under the cache directory for the file of uri; the same uri always gets the same path */
    String createFilePath(String uri);
}
