// Stand-in for the Google Mobile Ads SDK (ad service): a rewarded video that plays to the end and grants its ad unit's reward when shown.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads when given an ad unit id ({@code onRewardedVideoAdLoaded}) and fails with
 * {@link AdRequest#ERROR_CODE_INVALID_REQUEST} otherwise, on the main looper. {@link #show()} on a
 * loaded video reports opened, started, rewarded and closed; the video is used up.
 */
public final class RewardedVideoAd {
    private static final String DEFAULT_REWARD_TYPE = "reward";
    private static final int DEFAULT_REWARD_AMOUNT = 1;

    /** The reward a video grants. */
    private static final class Reward implements RewardItem {
        private final String mType;
        private final int mAmount;

        Reward(String type, int amount) {
            mType = type;
            mAmount = amount;
        }

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public int getAmount() {
            return mAmount;
        }
    }

    /** Reward per ad unit id, as set on the AdMob side. */
    private static final Map<String, Reward> sRewards = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private String mAdUnitId;
    private AdRequest mLastAdRequest;
    private String mUserId;
    private boolean mLoaded = false;
    private boolean mPaused = false;
    private boolean mDestroyed = false;

    /** Made by {@code MobileAds.getRewardedVideoAdInstance}. */
    public RewardedVideoAd() {
    }

    /**
     * AdMob-side setting: the reward videos of {@code adUnitId} grant. Units without one grant
     * amount 1 of type "reward".
     */
    public static void setAdUnitReward(String adUnitId, String type, int amount) {
        sRewards.put(adUnitId, new Reward(type, amount));
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        mAdUnitId = adUnitId;
        mLastAdRequest = adRequest;
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            mLoaded = valid;
            if (mListener == null) {
                return;
            }
            if (valid) {
                mListener.onRewardedVideoAdLoaded();
            } else {
                mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Plays a loaded video to the end and grants its ad unit's reward; does nothing when none is loaded. */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Reward set = sRewards.get(mAdUnitId);
        final RewardItem reward = set != null ? set : new Reward(DEFAULT_REWARD_TYPE, DEFAULT_REWARD_AMOUNT);
        mMainHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
            mListener.onRewarded(reward);
            mListener.onRewardedVideoAdClosed();
        });
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /** Read-only view for tests. */
    public String getUserId() {
        return mUserId;
    }

    /** Read-only view for tests: the request of the last {@link #loadAd} call, or null. */
    public AdRequest getLastAdRequest() {
        return mLastAdRequest;
    }

    public void resume() {
        mPaused = false;
    }

    public void pause() {
        mPaused = true;
    }

    /** Read-only view for tests: whether the last lifecycle call was {@link #pause()}. */
    public boolean isPaused() {
        return mPaused;
    }

    /** Drops the listener and any loaded video; loads still pending are ignored. */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mLoaded = false;
    }
}
