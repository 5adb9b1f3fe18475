package com.lanravo;

import android.os.Binder;

import com.lanravo.android.core.LanravoClientService;

/**
 * The binder LanravoClientService hands to the screens and callers bound to it in this process.
 */
public final class ServiceBinder extends Binder {
    private final LanravoClientService service;

    public ServiceBinder(LanravoClientService service) {
        this.service = service;
    }

    public final LanravoClientService getService() {
        return service;
    }
}
