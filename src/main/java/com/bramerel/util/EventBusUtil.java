/*
 * Returns the same Bus object as EventBus.getInstance, so posts and registrations through either
 * one reach each other.
 */
package com.bramerel.util;

import com.squareup.otto.Bus;

/**
 * Access to the app's Otto bus for posting; the same bus that EventBus.getInstance() returns.
 */
public class EventBusUtil {

    public static Bus getBus() {
        return EventBus.getInstance();
    }
}
