/*
 * Keeps one server per copy of this class, created lazily, and writes its URL into a system
 * property on every call, so the app's base URL follows the copy that called last. loggedIn
 * reproduces a finished login on both the server and the client. waitFor polls a condition while
 * draining the main looper.
 */
package com.calnelor.education;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.UserData;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in server, started once per test run before the app reads its base URL, and a wait
 * that runs the main looper until the app has answered.
 */
public final class TestSupport {

    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            // start(0) runs only once per copy of this class; later calls reuse the same server.
            server = StubServer.start(0);
        }
        // Each Robolectric sandbox has its own copy of this class and so its own server: point the app at this one.
        System.setProperty(ApiConfig.BASE_URL_SETTING, server.baseUrl());
        return server;
    }

    /** Logs the phone's user in on the server and in the app's prefs, as a finished login leaves them. */
    public static UserData loggedIn(String phone) {
        String token = server().login(phone);
        // Numeric fields of the user record are read through Number.intValue, so any boxed numeric
        // type works; a missing key fails with a NullPointerException.
        java.util.Map<String, Object> u = server().user(phone);
        UserData user = new UserData();
        user.id = String.valueOf(u.get("id"));
        user.nickname = (String) u.get("nickname");
        user.avatar = (String) u.get("avatar");
        user.coin = ((Number) u.get("coin")).intValue();
        user.class_level = ((Number) u.get("class_level")).intValue();
        user.gender = ((Number) u.get("gender")).intValue();
        UserPrefs.saveLogin(user, token, "Bearer");
        return user;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 30 seconds of wall-clock time; each round idles the main looper and then
        // sleeps 10 ms so work on other threads can post its results.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, which ends the test.
                throw new AssertionError(e);
            }
        }
    }
}
