// Stand-in for Google Play services (sign-in service): the outcome of a failed connect, with the sign-in screen as its resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Why a {@link com.google.android.gms.common.api.GoogleApiClient} could not connect. Starting the
 * resolution signs the device's player in (see {@link PlayAccount}) and opens the sign-in screen.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;
    private final Intent mResolution;

    /** @param resolution the screen that fixes the problem, or null when nothing can. */
    public ConnectionResult(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /**
     * Starts the resolution screen for a result under {@code requestCode}. The player counts as
     * signed in from here on, so the next connect succeeds.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution == null) {
            return;
        }
        // The player is signed in before the screen even opens, while Play services signs in only
        // once the user completes that screen.
        PlayAccount.signIn();
        activity.startActivityForResult(mResolution, requestCode);
    }

    @Override
    public String toString() {
        String name = mStatusCode == SUCCESS ? "SUCCESS"
                : mStatusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "UNKNOWN_ERROR_CODE(" + mStatusCode + ")";
        return "ConnectionResult{statusCode=" + name + ", resolution=" + mResolution + "}";
    }
}
