/*
 * Wraps one Guava EventBus shared through me(). The bus delivers on the caller's thread, so
 * postMessage returns only after the subscribers have run, and it logs subscriber exceptions
 * rather than throwing them.
 */
package com.fenlavik.framework.common.utils;

import com.google.common.eventbus.EventBus;

/**
 * @Description 事件总线，one instance through me()
 * @FileName: EventBusUtils
 */
public class EventBusUtils {

    private static final EventBusUtils INSTANCE = new EventBusUtils();

    private final EventBus eventBus = new EventBus();

    public static EventBusUtils me() {
        return INSTANCE;
    }

    public void register(Object listener) {
        eventBus.register(listener);
    }

    public void postMessage(Object event) {
        eventBus.post(event);
    }
}
