package com.velvovan.DCPortableGameClient;

import com.velvovan.DCPortableGameClient.FacebookSDK.FacebookManager;
import com.velvovan.DCPortableGameClient.Galnofen.GalnofenWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric stands in for the device and hosts the game client. The game's native
 * start-up calls are made as the engine makes them, the activity goes through its whole lifecycle,
 * and the log is printed. Surefire leaves this class out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Sends the log to standard output so a run prints it.
        ShadowLog.stream = System.out;

        // Only created here: the native start-up calls fall between create and start.
        ActivityController<DCPortableGameClient> controller = Robolectric.buildActivity(DCPortableGameClient.class).create();
        // The game's native side starts its modules once the activity exists.
        GalnofenWrapper.init();
        FacebookManager.initFacebookSDK("1234");

        controller.start().resume();
        GameClient.idle();
        // Goes to the background and back before the final teardown.
        controller.pause().stop().restart().resume();
        GameClient.idle();
        // Each idle() runs the work the previous lifecycle steps posted before the next step.
        controller.pause().stop().destroy();
        GameClient.idle();
    }
}
