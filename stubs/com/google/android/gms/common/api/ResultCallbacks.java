// Stand-in for Google Play services (sign-in service): receives the outcome of a PendingResult.
package com.google.android.gms.common.api;

public abstract class ResultCallbacks<R> {
    public abstract void onSuccess(R result);

    public abstract void onFailure(Status status);
}
