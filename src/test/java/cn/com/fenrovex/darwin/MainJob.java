package cn.com.fenrovex.darwin;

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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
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
