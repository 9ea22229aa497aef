/*
 * Guards EventBus registration: register scans the object's own classes for @Subscribe methods and
 * registers it only once, and unregister does nothing for an object that is not registered.
 */
package com.calnelor.baselib.core;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Registers a screen with EventBus only when it has @Subscribe methods: EventBus refuses a
 * subscriber without any.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (hasSubscribeMethods(subscriber) && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static boolean hasSubscribeMethods(Object subscriber) {
        // Walks up from the object's class while class names start with com.calnelor and stops at
        // the first framework class, so a @Subscribe method declared outside that prefix is not
        // seen.
        for (Class<?> c = subscriber.getClass(); c != null && c.getName().startsWith("com.calnelor"); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
