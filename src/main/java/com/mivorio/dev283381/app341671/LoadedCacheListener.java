/*
 * Reads the service through the receiver's service field at each call. It always broadcasts the
 * change, then notifies the service's listener when one is set.
 */
package com.mivorio.dev283381.app341671;

/**
 * Listener for a cache that replaced the service's cache after a load; it does what
 * CacheChangeListener does.
 */
final class LoadedCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatusChange(uri, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(uri, status);
        }
    }
}
