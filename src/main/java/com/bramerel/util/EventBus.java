/*
 * Holds the single Otto Bus, created when the class loads. new Bus() uses Otto's main-thread
 * enforcer, so posting or registering from another thread throws.
 */
package com.bramerel.util;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Subscribers register with getInstance().register(this) and receive the
 * events posted through it (EventBusUtil.getBus() is the same bus) in their @Subscribe methods.
 * Posting and registering happen on the main thread.
 */
public class EventBus {

    private static final Bus BUS = new Bus();

    private EventBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
