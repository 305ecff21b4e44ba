package com.fenlatro.hochat;

import server.StubServer;

/**
 * Robolectric's application for the tests: with hochat.test.server=true (surefire sets it) it starts the
 * stand-in server in-process on a free loopback port, once, and points the app at it before the app starts.
 */
public class TestMyApplication extends MyApplication {

    static StubServer server;

    @Override
    public void onCreate() {
        synchronized (TestMyApplication.class) {
            if (server == null && Boolean.getBoolean("hochat.test.server")) {
                server = StubServer.start(0);
                System.setProperty("hochat.baseUrl", server.baseUrl());
            }
        }
        super.onCreate();
    }
}
