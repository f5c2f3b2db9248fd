package cn.com.fenrovex.darwin;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import darwinserver.DarwinServer;

/** A job the page starts from MainActivity: the server stand-in, seed user 1001 signed in, and the shell. */
public abstract class MainJob {
    protected DarwinServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startMain() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        main = controller.get();
    }

    /** The intent MainActivity starts with (null: the plain one). */
    protected Intent launchIntent() {
        return null;
    }

    /** What the device holds before MainActivity starts. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopMain() {
        controller.destroy();
        server.stop();
    }
}
