// Stand-in for Google Play services (sign-in service): the result of a Games call, delivered to a callback on the main looper.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    /** Delivers the result (or the failure) to {@code callback} on the main looper. */
    public abstract void setResultCallback(ResultCallbacks<? super R> callback);
}
