// Stand-in for the Google Mobile Ads SDK (ad service): the targeting an ad is loaded with, readable by tests.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static final class Builder {
        private final Set<String> mTestDevices = new LinkedHashSet<>();
        private final Set<String> mKeywords = new LinkedHashSet<>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();
        private Boolean mChildDirected = null;
        private boolean mDesignedForFamilies = false;

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mChildDirected = childDirected;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, new Bundle(extras));
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            mDesignedForFamilies = designedForFamilies;
            return this;
        }

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    private final Set<String> mTestDevices;
    private final Set<String> mKeywords;
    private final Map<Class<?>, Bundle> mNetworkExtras;
    private final Boolean mChildDirected;
    private final boolean mDesignedForFamilies;

    private AdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mTestDevices));
        mKeywords = Collections.unmodifiableSet(new LinkedHashSet<>(builder.mKeywords));
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
        mChildDirected = builder.mChildDirected;
        mDesignedForFamilies = builder.mDesignedForFamilies;
    }

    /** Test device ids, in the order they were added. */
    public Set<String> getTestDevices() {
        return mTestDevices;
    }

    /** Keywords, in the order they were added. */
    public Set<String> getKeywords() {
        return mKeywords;
    }

    /** @return a copy of the extras given for {@code adapterClass}, or null when none were. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        Bundle extras = mNetworkExtras.get(adapterClass);
        return extras == null ? null : new Bundle(extras);
    }

    /** @return the child-directed tag, or null when the builder was not told. */
    public Boolean getTagForChildDirectedTreatment() {
        return mChildDirected;
    }

    public boolean isDesignedForFamilies() {
        return mDesignedForFamilies;
    }

    /**
     * Answers the load of an ad: onAdLoaded when it loaded (an ad unit id was given), else
     * onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST).
     */
    static void answerLoad(boolean loaded, AdListener listener) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        }
    }
}
