package com.velvovan.DCPortableGameClient.Utility;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the platform kit's reference to the host activity.
 */
public class DCPlatformKit {

    /**
     * Weak so the kit never keeps a finished activity alive; null until init receives an activity.
     */
    private static WeakReference<Activity> _activityRef = null;

    /**
     * Initialize this class. you can pass null to release the weak reference of the activity.
     * @param activity The activity reference.
     */
    public static void init(Activity activity) {
        if (activity == null) {
            _activityRef = null;
        } else {
            _activityRef = new WeakReference<>(activity);
        }
    }
}
