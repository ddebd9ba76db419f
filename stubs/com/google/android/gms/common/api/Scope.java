// Stand-in for Google Play services (sign-in service): an OAuth scope a client asks for (e.g. Games.SCOPE_GAMES).
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
