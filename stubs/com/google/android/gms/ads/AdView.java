// Stand-in for the Google Mobile Ads SDK (ad service): a banner shown as a plain coloured placeholder; a click opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads when it has an ad unit id ({@code onAdLoaded}) and fails with
 * {@link AdRequest#ERROR_CODE_INVALID_REQUEST} otherwise, on the main looper. A click on a loaded
 * banner opens the ad ({@code onAdOpened}).
 */
public class AdView extends View {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (mLoaded) {
                mMainHandler.post(() -> {
                    if (mAdListener != null) {
                        mAdListener.onAdOpened();
                    }
                });
            }
        });
    }

    /**
     * The SDK allows the ad size to be set only once and throws on a second call; this stub
     * accepts any number of calls.
     */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Read-only view for tests. */
    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Without an ad unit id the load fails through the listener here, while the Google Mobile Ads
     * SDK throws IllegalStateException when the ad size or ad unit id is unset.
     */
    public void loadAd(AdRequest adRequest) {
        final String adUnitId = mAdUnitId;
        mMainHandler.post(() -> {
            mLoaded = adUnitId != null && !adUnitId.isEmpty();
            AdRequest.answerLoad(mLoaded, mAdListener);
        });
    }

    /** Measures to the ad size: dp converted to pixels, full width for FULL_WIDTH, smart-banner height for AUTO_HEIGHT. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = mAdSize.getWidth() == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec)
                : Math.round(mAdSize.getWidth() * density);
        int heightDp = mAdSize.getHeight();
        if (heightDp == AdSize.AUTO_HEIGHT) {
            // Smart banners are 32, 50 or 90 dp high depending on the screen height.
            int screenDp = Math.round(getResources().getDisplayMetrics().heightPixels / density);
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        setMeasuredDimension(width, Math.round(heightDp * density));
    }
}
