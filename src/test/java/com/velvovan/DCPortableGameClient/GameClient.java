package com.velvovan.DCPortableGameClient;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: starts the game client as a device does and reads back what happened.
 */
public final class GameClient {

    /** Builds the activity in the manifest's orientation and takes it to resumed. */
    public static ActivityController<DCPortableGameClient> launch() {
        // Only build() here: the orientation is set on the instance before setup() creates it, so
        // onCreate already sees it.
        ActivityController<DCPortableGameClient> controller = Robolectric.buildActivity(DCPortableGameClient.class);
        try {
            // A device starts the activity in the orientation its manifest entry asks for.
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), DCPortableGameClient.class);
            // getActivityInfo throws NameNotFoundException when the class has no entry in the
            // merged manifest.
            controller.get().setRequestedOrientation(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing manifest entry fails the test instead of launching in the default
            // orientation.
            throw new AssertionError(e);
        }
        // setup() takes the activity through create, start, post-create, resume and visible.
        return controller.setup();
    }

    /** Runs what is waiting on the main looper. */
    public static void idle() {
        // Tests call this after each action whose results arrive as tasks posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under a tag, in order. */
    public static List<String> log(String tag) {
        // Keeps only the message text, so tag, level and throwable are dropped; the list is empty
        // when nothing was logged under the tag.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
