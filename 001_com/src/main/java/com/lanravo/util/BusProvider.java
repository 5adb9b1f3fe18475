package com.lanravo.util;

import com.squareup.otto.Bus;

/**
 * The one Otto bus for user and footer updates. Like any default Otto bus, it must be used from
 * the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
