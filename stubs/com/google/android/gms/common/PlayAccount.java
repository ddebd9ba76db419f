// Stand-in for Google Play services (sign-in service): the Play Games player signed in on this device (stand-in internal, process-wide).
package com.google.android.gms.common;

import java.util.UUID;

/**
 * Process-wide sign-in state shared by the connection and Games stand-ins. Nobody is signed in
 * until a sign-in resolution has been started once; the player id is made at that moment.
 */
public final class PlayAccount {
    /** Id of the signed-in player; null while nobody has signed in. */
    private static String sPlayerId = null;

    private PlayAccount() {
    }

    /** Signs the player in, making a new player id if nobody was signed in yet. */
    public static void signIn() {
        if (sPlayerId == null) {
            sPlayerId = "g" + Long.toUnsignedString(UUID.randomUUID().getMostSignificantBits());
        }
    }

    public static boolean isSignedIn() {
        return sPlayerId != null;
    }

    /** @return the signed-in player's id, or null while nobody has signed in. */
    public static String getPlayerId() {
        return sPlayerId;
    }
}
