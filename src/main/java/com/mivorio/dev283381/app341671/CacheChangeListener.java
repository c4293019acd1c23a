/*
 * Forwards each status change of a cache entry to AudioCacheService in two ways: always as the
 * service's broadcast, then to its listener field, which is read at each call and skipped while
 * null.
 */
package com.mivorio.dev283381.app341671;

/**
 * Announces status changes of the service's cache and passes them on to the service's listener.
 */
final class CacheChangeListener implements CacheListener {
    final AudioCacheService service;

    CacheChangeListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(uri, status);
        }
    }
}
