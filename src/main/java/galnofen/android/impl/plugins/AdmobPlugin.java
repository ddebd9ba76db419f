/*
 * Connects the Google Mobile Ads SDK to the plugin framework to serve banner ads, interstitial
 * takeovers and rewarded videos. Activity lifecycle callbacks create, pause, resume and destroy
 * one shared rewarded-video instance, and cacheRewardedVideo preloads it when an ad unit id is
 * configured. Each banner or interstitial request gets its own listener object, which builds its
 * own ad, loads it and reports load, failure or dismissal through the request's callback. A
 * rewarded video is shown only if it has already loaded, and the active request is kept in
 * rvRequest so that the SDK's listener methods can report reward, completion and dismissal. Every
 * ad request passes through configureAdRequestTargeting, which applies test devices, child and
 * family flags, and keywords from the environment settings.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import galnofen.android.AgeRating;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.impl.ui.DimensionComparator;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is itself the RewardedVideoAdListener, so the shared rewarded-video instance reports
 * its events directly to the onRewarded* methods below.
 */
@Plugin(preload = true, minimumOSVersion = 9, version = "5.8.0")
@ChildSafe
public class AdmobPlugin extends BasePlugin
        implements RewardedVideoAdListener, AdPlugin, ActivityLifecycleCallback, LateActivityLifecycleCallback, galnofen.android.impl.plugin.interfaces.Plugin, TakeoverPlugin {
    private final Logger LOGGER = new Logger(AdmobPlugin.class);
    private final static String KEY_BANNERAD = "bannerAd";
    /**
     * Feature names are compared with TakeoverRequest.getFeature(). "featured" selects an
     * interstitial and is also the default feature that setDefaultValues assigns.
     */
    private final static String KEY_REWARDEDVIDEO = "rewardedVideo";
    private final static String KEY_FEATURED = "featured";
    
    /**
     * Set in onCreate and cleared in onDestroy. cacheRewardedVideo, isAvailable and
     * getAvailability check it for null before they use it.
     */
    private RewardedVideoAd rvInstance;
    /**
     * The rewarded-video request currently on screen. It is set just before show() and cleared
     * when the video closes or fails to load; while it is null, the listener methods skip
     * reporting.
     */
    private TakeoverRequest rvRequest = null;
    
    // CALLBACK METHOD -------------------------------------------------------------------------------------------------------------------
    @Override
    public void init() {
        LOGGER.d("Admob init.");
        // The application context is passed, and it outlives any single Activity.
        MobileAds.initialize(getGalnofenContext().getContext().getApplicationContext());
    }
    
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LOGGER.d("Admob onCreate.");

        // The instance is bound to this activity. The listener is set before the first load so
        // that load results reach this class, and the preload starts at once so that a later
        // rewardedVideo takeover can find a video ready.
        rvInstance = MobileAds.getRewardedVideoAdInstance(activity);
        rvInstance.setRewardedVideoAdListener(this);
        cacheRewardedVideo();
        super.onCreate(activity, savedInstanceState);
        LOGGER.d("Finished Admob onCreate.");
    }
    
    @Override
    public void onResume(Activity activity){
        LOGGER.d("Admob onResume.");
        
        rvInstance.resume();

        super.onResume(activity);
    }
    
    @Override
    public void onPause(Activity activity){
        LOGGER.d("Admob onPause.");

        rvInstance.pause();
        super.onPause(activity);
    }
    
    @Override
    public void onDestroy(Activity activity) {
        LOGGER.d("Admob onDestroy.");
        // After destroy the field is nulled, so cacheRewardedVideo and the availability checks
        // then treat the rewarded video as absent.
        rvInstance.destroy();
        rvInstance = null;

        super.onDestroy(activity);
    }
    
    private void cacheRewardedVideo(){
        // Without a rewardedVideoId setting, or before onCreate and after onDestroy, nothing is
        // preloaded.
        if (getEnvars().has("rewardedVideoId") && rvInstance != null) {
            String adUnitId;
            try {
                // If the value cannot be read as a string, the preload is abandoned with only a
                // debug log.
                adUnitId = getEnvars().getString("rewardedVideoId");
            } catch (JSONException e) {
                LOGGER.d("Failed to cache rewarded video. Cannot get ad unit Id.");
                return;
            }
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            configureAdRequestTargeting(adRequestBuilder);

            // The result arrives asynchronously in onRewardedVideoAdLoaded or
            // onRewardedVideoAdFailedToLoad.
            rvInstance.loadAd(adUnitId, adRequestBuilder.build());
        }
    }
    
    @Override
    public void loadAd(BannerAdEvent bannerAdEvent) {
        // The constructor does all the work and reports back through bannerAdEvent's callback, so
        // the instance is not stored here.
        new AdmobAdProxy(bannerAdEvent);
    }
    
    
    // INTERNAL CALLBACK CLASSES & METHODS-------------------------------------------------------------------------------------------------------------------
    class AdmobAdProxy extends AdListener {
        /**
         * The view built for this one banner request; it is handed to the response only in
         * onAdLoaded.
         */
        private AdView adView;        
        private BannerAdEvent bannerAdEvent;
        private BannerAdResponse bannerAdResponse;
        
        /**
         * The event's param is used as the ad unit id. The size comes from getAdContentSize, and
         * loading starts before the constructor returns.
         */
        AdmobAdProxy(BannerAdEvent bannerAdEvent) {
            this.bannerAdEvent = bannerAdEvent;
            this.bannerAdResponse = new BannerAdResponse();
           
            String adUnitId = bannerAdEvent.getParam();
            adView = new AdView(bannerAdEvent.getActivity());
            adView.setAdSize(getAdContentSize(bannerAdEvent));
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(this);
            
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            configureAdRequestTargeting(adRequestBuilder);
            adView.loadAd(adRequestBuilder.build());
            
        }
        
        /**
         * Offers five standard SDK sizes as candidates and asks DimensionComparator for the best
         * fit to the size the event requests. The order in which they are added, with medium
         * rectangle before leaderboard, is the order the comparator receives.
         */
        private AdSize getAdContentSize(BannerAdEvent bannerAdEvent) {
            Dimension GADAdSizeBanner = new Dimension(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight());
            Dimension GADAdSizeFullBanner = new Dimension(AdSize.FULL_BANNER.getWidth(), AdSize.FULL_BANNER.getHeight());
            Dimension GADAdSizeLargeBanner = new Dimension(AdSize.LARGE_BANNER.getWidth(), AdSize.LARGE_BANNER.getHeight());
            Dimension GADAdSizeLeaderboard = new Dimension(AdSize.LEADERBOARD.getWidth(), AdSize.LEADERBOARD.getHeight());
            Dimension GADAdSizeMediumRectangle = new Dimension(AdSize.MEDIUM_RECTANGLE.getWidth(), AdSize.MEDIUM_RECTANGLE.getHeight());
            
            ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
            dimensions.add(GADAdSizeBanner);
            dimensions.add(GADAdSizeFullBanner);
            dimensions.add(GADAdSizeLargeBanner);
            dimensions.add(GADAdSizeMediumRectangle);
            dimensions.add(GADAdSizeLeaderboard);
            
            DimensionComparator comparator = new DimensionComparator(dimensions);
            Dimension bannerAdSizeDimension = bannerAdEvent.getBannerSizeDimension();
            Dimension bestFit = comparator.getBestFitDimension(bannerAdSizeDimension.getWidth(), bannerAdSizeDimension.getHeight());
            // When the comparator finds no fit it returns null, and the adaptive SMART_BANNER size
            // is used instead.
            return bestFit != null ? new AdSize(bestFit.getWidth(), bestFit.getHeight()) : AdSize.SMART_BANNER;
        }        
        
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // An error code not listed below leaves the description empty, so the message ends
            // with "Admob ad failed to load : ".
            String errorDescription = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorDescription = "ERROR_CODE_INTERNAL_ERROR";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorDescription = "ERROR_CODE_INVALID_REQUEST";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorDescription = "ERROR_CODE_NETWORK_ERROR";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorDescription = "ERROR_CODE_NO_FILL";
                    break;
            }
            
            BannerAdException e = ExceptionManager.newException(BannerAdException.class, "Admob ad failed to load : "+errorDescription);
            // The exception is recorded on the event before the callback receives it, so the event
            // carries the failure too.
            bannerAdEvent.addException(e);
            bannerAdEvent.getCallback().onFailBannerAd(bannerAdEvent, e);
        }

        @Override
        public void onAdOpened() {
            bannerAdEvent.getCallback().onDismissBannerAd(bannerAdEvent);
        }
        
        @Override
        public void onAdLoaded() {
            
            // The view is attached to the response only after it has loaded, so the callback
            // receives a view that is ready to place.
            bannerAdResponse.setBannerAdView(adView);
            bannerAdEvent.getCallback().onLoadBannerAd(bannerAdEvent, bannerAdResponse);
        }
    }
    
    
    // GENERAL TAKEOVER METHODS -------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean isAvailable(BannerAdEvent bannerAdEvent) {
        // Banner availability depends only on being online, not on any ad unit or enabled flag.
        return getGalnofenContext().isOnline();
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        // An interstitial is loaded fresh for each request and is shown from its listener once
        // loaded. A rewarded video must already have been preloaded by cacheRewardedVideo.
        if (takeoverRequest.getFeature().equals(KEY_FEATURED)) {
            new AdmobInterstitialProxy(takeoverRequest);
            
        } else if (takeoverRequest.getFeature().equals(KEY_REWARDEDVIDEO)) {
            TakeoverEvent toEvent = takeoverRequest.getTakeoverEvent();
            TakeoverResponse toResponse = takeoverRequest.getTakeoverResponse();
            
            if (rvInstance.isLoaded()) {
                // The callback gets the response before its show flag is read, so the flag it
                // leaves there decides whether the video plays.
                takeoverRequest.getCallback().onLoadTakeover(toEvent, toResponse);
                if (toResponse.isShowBuiltInView()) {
                    // The event starts as not completed, and onRewarded sets it to completed; the
                    // install id is passed to the SDK as the user id.
                    toEvent.setCompleted(false);
                    rvInstance.setUserId(getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
                    // The request is stored before show() so that the close, reward and failure
                    // callbacks can find it.
                    rvRequest = takeoverRequest;
                    rvInstance.show();
                } else {
                    // The callback declined the built-in view, so the takeover fails with
                    // TakeoverShowNotCalledException.
                    TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Admob");
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                }
            } else {
                TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Admob RewardedVideo is not ready.");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                // After reporting the failure, a new preload starts so that a later request may
                // find a video ready.
                cacheRewardedVideo();
            }
        } else {
            // Any other feature fails, with the feature name as the exception message.
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }
    
    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // "featured" only needs the device to be online. "rewardedVideo" also needs the instance
        // to exist, though unlike getAvailability it need not have loaded yet.
        return (takeoverRequest.getFeature().equals(KEY_FEATURED) || (takeoverRequest.getFeature().equals(KEY_REWARDEDVIDEO) && rvInstance != null)) && getGalnofenContext().isOnline();
    }
    
    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // The other takeover methods call equals on the feature, which needs a non-null value, so
        // a missing feature becomes "featured".
        if (takeoverRequest.getFeature() == null)
            takeoverRequest.setFeature(KEY_FEATURED);
        return takeoverRequest;
    }
    
    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // The count starts at 1 only when the device is online and the plugin is enabled. For
        // rewardedVideo it is then multiplied by 0 unless a video is loaded; for example, online
        // and enabled but not loaded gives 1 * 0 = 0.
        int count = getGalnofenContext().isOnline() && isEnabled() ? 1 : 0;
        TakeoverAvailability availability;
        if (takeoverRequest.getFeature().equals(KEY_REWARDEDVIDEO)) {
            count *= rvInstance != null && rvInstance.isLoaded() ? 1 : 0;
            // The second argument is true only for rewarded video and false for every other
            // feature.
            availability = new TakeoverAvailability(count, true);
        } else {
            availability = new TakeoverAvailability(count, false);
        }
        return availability;
    }

    
    // CALLBACK CLASSES & METHODS-------------------------------------------------------------------------------------------------------------------
    class AdmobInterstitialProxy extends AdListener {
        /**
         * One proxy serves exactly one takeover request and one interstitial.
         */
        private TakeoverRequest takeoverRequest;
        private InterstitialAd interstitialAd;
        
        AdmobInterstitialProxy(TakeoverRequest takeoverRequest) {
            String adUnitId = takeoverRequest.getParam();
            this.takeoverRequest = takeoverRequest;
            // The interstitial is created on the activity of the request's event, and loading
            // begins in this constructor.
            interstitialAd = new InterstitialAd(takeoverRequest.getTakeoverEvent().getActivity());
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(this);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            configureAdRequestTargeting(adRequestBuilder);
            interstitialAd.loadAd(adRequestBuilder.build());
        }
        
        @Override
        public void onAdClosed() {
            // Closing the interstitial is reported as a dismissal of this request's event.
            takeoverRequest.getCallback().onDismissTakeover(takeoverRequest.getTakeoverEvent());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // As in the banner proxy, an unlisted error code leaves the description empty in the
            // message.
            String errorDescription = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorDescription = "ERROR_CODE_INTERNAL_ERROR";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorDescription = "ERROR_CODE_INVALID_REQUEST";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorDescription = "ERROR_CODE_NETWORK_ERROR";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorDescription = "ERROR_CODE_NO_FILL";
                    break;
            }
            TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Admob takeover failed to load : "+errorDescription);
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }

        @Override
        public void onAdLoaded() {
            // As with rewarded video, the show flag is read only after the callback has seen the
            // response.
            takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
            if (takeoverRequest.getTakeoverResponse().isShowBuiltInView())
                interstitialAd.show();
            else {
                TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "AdMob");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
            }
        }
    }
    
    @Override
    public void onRewardedVideoAdLoaded() {
        // Loading is only logged here; loadTakeover and getAvailability poll isLoaded instead.
        LOGGER.d("Admob Reward based video ad is loaded.");
    }
    
    @Override
    public void onRewardedVideoAdOpened() {
        
    }
    
    @Override
    public void onRewardedVideoStarted() {
        
    }
    
    @Override
    public void onRewardedVideoAdClosed() {
        // Dismissal is reported only for a request this plugin showed. The request is then
        // cleared, and a new video is preloaded for the next request.
        if (rvRequest != null) {
            rvRequest.getCallback().onDismissTakeover(rvRequest.getTakeoverEvent());
            rvRequest = null;
        }
        cacheRewardedVideo();
    }
    
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Server-side credits are requested only when useClientSideCallbacks is true; optBoolean
        // yields false when the setting is missing.
        if (getEnvars().optBoolean("useClientSideCallbacks")) {
            if (rewardItem != null) {
                try {
                    // meta holds the reward type and amount, and qty repeats the amount. Any
                    // exception is only logged, so the event below is still marked completed.
                    JSONObject meta = new JSONObject();
                    meta.put("type", rewardItem.getType());
                    meta.put("amount", rewardItem.getAmount());
                    JSONObject params = new JSONObject();
                    params.put("plugin", getName());
                    params.put("feature", "rewardedVideo");
                    params.put("qty", rewardItem.getAmount());
                    params.put("meta", meta);
                    
                    getGalnofenServices().getApiManager().execute("genAppCredits", params);
                } catch (Exception e) {
                    LOGGER.e("Failed to generate Admob Reward. ", e);
                }
            }
        }
        // Completion is set whether or not credits were requested, and the dismissal reported
        // later carries this completed event.
        if (rvRequest != null)
            rvRequest.getTakeoverEvent().setCompleted(true);
    }
    
    @Override
    public void onRewardedVideoAdLeftApplication() {
        
    }
    
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        LOGGER.d("Admob Reward based video ad failed to load.");
        // A failure is reported only while a request is active, with the SDK error code appended
        // to the message.
        if (rvRequest != null) {
            rvRequest.getCallback().onFailTakeover(rvRequest.getTakeoverEvent(), 
                    ExceptionManager.newException(TakeoverException.class, "Admob rewarded video failed to load with error code " + errorCode));
            rvRequest = null;
        }
    }
    
    /**
     * Configure ad request.
     *
     * @param adRequestBuilder builder
     */
    private void configureAdRequestTargeting(AdRequest.Builder adRequestBuilder) {
        // Test devices when debugging
        if (getLogLevel().compareTo(Logger.LogLevel.Debug)>=0){
            // The check above compares enum order, so Debug and any level declared after it turn
            // on test mode. In that mode the emulator and every id in testingDevices are
            // registered as test devices.
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            
            for (String deviceId : getEnvarsValuesArray("testingDevices")) {
                adRequestBuilder.addTestDevice(deviceId);
            }
        }
        AgeRating ageRating = getGalnofenContext().getCurrentAgeRating();
        // Only the Child rating tags the request for child-directed treatment; other ratings leave
        // the builder unchanged.
        if (ageRating == AgeRating.Child) {
            adRequestBuilder.tagForChildDirectedTreatment(true);
        }
        // The families flag is applied twice, as an AdMobAdapter network extra and on the builder,
        // and it stays off when the setting is absent.
        if (getEnvars().optBoolean("isDesignedForFamilies", false)) {
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequestBuilder.setIsDesignedForFamilies(true);
        }
        // Keywords
        for (String keyword : getEnvarsValuesArray("keyword")) {
            // Each string in the "keyword" array becomes one keyword; a missing array adds none.
            adRequestBuilder.addKeyword(keyword);
        }
    }
    
    /**
     * A missing or non-array setting yields an empty list. An entry that getString rejects is
     * logged and skipped, so the list can be shorter than the JSON array.
     */
    private ArrayList<String> getEnvarsValuesArray(String envarName) {
        JSONArray arr = getEnvars().optJSONArray(envarName);
        ArrayList<String> list = new ArrayList<String>();
        if (arr!=null) {
            for (int i = 0; i < arr.length(); ++i) {
                try {
                    list.add(arr.getString(i));
                } catch (JSONException e){
                    LOGGER.e(e);
                }
            }
        }
        return list;
    }   
}
