// Stand-in for Google Play Games services: result codes the Games screens return.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The player signed out from a Games screen; the client must reconnect. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
