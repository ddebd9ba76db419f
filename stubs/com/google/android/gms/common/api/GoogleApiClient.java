// Stand-in for Google Play services (sign-in service): a client that connects once the player has signed in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.PlayAccount;

/**
 * {@link #connect()} fails with {@link ConnectionResult#SIGN_IN_REQUIRED} (resolution: the sign-in
 * screen) until a sign-in resolution has been started once in the process; after that it connects.
 * Both outcomes are reported on the main looper.
 */
public final class GoogleApiClient {
    /** Action of the intent the SIGN_IN_REQUIRED resolution starts. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /** The stand-in serves every API, so the choice is not kept. */
        public Builder addApi(Api api) {
            return this;
        }

        /** The stand-in grants every scope, so the choice is not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailedListener);
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    /** Starts connecting; does nothing while already connecting or connected. */
    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mMainHandler.post(() -> {
            if (!mConnecting) {
                return; // disconnected meanwhile
            }
            mConnecting = false;
            // Whether this connects depends only on the process-wide sign-in; a real client can
            // also fail for network or account reasons.
            if (PlayAccount.isSignedIn()) {
                mConnected = true;
                mCallbacks.onConnected(null);
            } else {
                Intent signIn = new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
                mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
