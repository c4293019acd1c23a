/*
 * Wraps a Service in a Binder, so a client bound in the same process can cast the binder it
 * receives and call the service directly.
 */
package com.mivorio.dev283381.app341671;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder handed to bound clients; it gives them the service itself.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
