// Stand-in for the Facebook SDK (sign-in service): keeps the application context and application id.
package com.facebook;

import android.content.Context;

/**
 * Process-wide SDK settings. Both values are static and live until overwritten.
 */
public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    /** Keeps the application context of the given context. */
    public static void sdkInitialize(Context context) {
        // Unlike the real SDK, this reads no application id from the manifest.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
