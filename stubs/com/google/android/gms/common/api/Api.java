// Stand-in for Google Play services (sign-in service): names an API a client is built for (e.g. Games.API).
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
