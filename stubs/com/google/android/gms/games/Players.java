// Stand-in for Google Play Games services: tells who the signed-in player is.
package com.google.android.gms.games;

import com.google.android.gms.common.PlayAccount;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    Players() {
    }

    /** @return the id made when the player signed in, or null while {@code client} is not connected. */
    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.isConnected() ? PlayAccount.getPlayerId() : null;
    }
}
