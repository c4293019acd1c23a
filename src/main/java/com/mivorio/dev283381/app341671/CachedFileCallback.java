/*
 * Holds the service, URI and path for one delete. onFileChecked runs on the main thread with
 * FileCheckTask's answer.
 */
package com.mivorio.dev283381.app341671;

import java.io.File;

/**
 * Finishes AudioCacheService.deleteItem once FileCheckTask has checked the cached file: the file
 * is deleted, and the entry stays READY but is marked unavailable, as deleteItem does for a file
 * that is already gone.
 */
final class CachedFileCallback {
    final AudioCacheService service;
    final String uri;
    final String path;

    CachedFileCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onFileChecked(boolean exists) {
        // A missing file counts as already deleted. Only a failed delete of an existing file stops
        // here: it broadcasts an error and leaves the entry unchanged.
        if (exists && !new File(path).delete()) {
            service.broadcastErrorMessage(uri, "Could not delete " + path);
            return;
        }
        service.setAvailable(uri, false);
        service.setStatus(uri, CacheState.READY);
        service.broadcastDeleted(uri, path);
    }
}
