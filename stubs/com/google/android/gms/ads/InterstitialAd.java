// Stand-in for the Google Mobile Ads SDK (ad service): a full-screen ad that opens and closes at once when shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads when it has an ad unit id ({@code onAdLoaded}) and fails with
 * {@link AdRequest#ERROR_CODE_INVALID_REQUEST} otherwise, on the main looper. {@link #show()} on a
 * loaded ad reports onAdOpened then onAdClosed; the ad is used up.
 */
public final class InterstitialAd {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A missing ad unit id fails through the listener here, while the SDK throws
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        final String adUnitId = mAdUnitId;
        mMainHandler.post(() -> {
            mLoaded = adUnitId != null && !adUnitId.isEmpty();
            AdRequest.answerLoad(mLoaded, mAdListener);
        });
    }

    /** Shows a loaded ad, which the user closes at once; does nothing when no ad is loaded. */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mMainHandler.post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
                mAdListener.onAdClosed();
            }
        });
    }
}
