/*
 * Robolectric tests that launch the game activity, drive the Admob plugin through GalnofenServer
 * pushes and GalnofenWrapper calls, and check what comes back: native callback names recorded by
 * NativeCalls, log lines, the AdView placed in the content overlay, and the plugin's rewarded
 * video instance. setUp resets the shared static state before each test. start() must run before
 * any push, since it launches the activity, initialises the wrapper and wraps the takeover
 * callback so the latest TakeoverEvent lands in the event field. takeover() then runs one complete
 * request and returns the callbacks it produced, in order.
 */
package galnofen.android.impl.plugins;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static com.velvovan.DCPortableGameClient.GameClient.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.Galnofen.GalnofenWrapper;
import com.velvovan.DCPortableGameClient.NativeCalls;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.AgeRating;
import galnofen.android.Callbacks;
import galnofen.android.GalnofenServer;
import galnofen.android.impl.plugin.PluginManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.GoogleAdvertisingIDModvarsProducer;
import galnofen.android.impl.vars.Modvars;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdmobPluginTest {

    /**
     * Native callback names a takeover reports, in the order a full successful show emits them;
     * tests compare whole lists built from these.
     */
    private static final String START = "nativeOnTakeoverRequestDidStart", LOAD = "nativeOnTakeoverDidLoad",
            DISMISS = "nativeOnTakeoverDidDismiss", FAIL = "nativeOnTakeoverDidFail", END = "nativeOnTakeoverRequestDidEnd";

    private DCPortableGameClient activity;
    /**
     * Set by the proxy installed in start() to the first argument of the latest takeover callback;
     * stays null until a takeover runs.
     */
    private TakeoverEvent event;

    @Before
    public void setUp() {
        // Recorded calls, server state and banner alignment are static, so they are reset here or
        // they would carry over from the previous test.
        NativeCalls.clear();
        GalnofenServer.reset();
        // Alignment 1 puts the banner at the bottom and 0 at the top, as the banner test asserts;
        // each test starts at the bottom.
        GalnofenWrapper.setBannerAlign(1);
    }

    @Test
    public void activityLifecycleReachesThePlugin() {
        // Only the activity is launched, with no GalnofenWrapper.init(), so the lifecycle alone
        // must reach the plugin.
        ActivityController<DCPortableGameClient> controller = launch();
        assertTrue(MobileAds.isInitialized());
        assertTrue(log("AdmobPlugin").contains("Finished Admob onCreate."));
        controller.pause();
        // Pausing the activity also pauses the plugin's rewarded video ad.
        assertTrue(rv().isPaused());
        controller.resume().pause().stop().destroy();
        assertTrue(log("AdmobPlugin").containsAll(Arrays.asList("Admob onResume.", "Admob onPause.", "Admob onDestroy.")));
    }

    /**
     * xhdpi has density 2, so a 320x50 dp banner gets layout params of 640x100 px.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pushedBannerIsPlacedInTheOverlayAndCanBeHiddenReplacedAndCleared() {
        start();
        GalnofenServer.pushBannerAd("home", "ad-b");
        idle();
        AdView first = banner();
        // One push gives exactly two callbacks, init then load, and the load carries the placement
        // name.
        assertEquals(Arrays.asList("nativeOnBannerDidInit", "nativeOnBannerDidLoad"), NativeCalls.names());
        assertEquals("home", NativeCalls.lastArg("nativeOnBannerDidLoad"));
        assertEquals(320, first.getAdSize().getWidth());
        assertEquals(50, first.getAdSize().getHeight());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) first.getLayoutParams();
        assertEquals(640, lp.width);
        assertEquals(100, lp.height);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertTrue(first.isEnabled());
        // Hiding and showing toggle the view's enabled state; the view stays in the overlay.
        GalnofenWrapper.hideBanner();
        assertFalse(first.isEnabled());
        GalnofenWrapper.showBanner();
        assertTrue(first.isEnabled());

        // A second push with alignment 0 replaces the first banner: the old view loses its parent
        // and the new one is aligned to the top.
        GalnofenWrapper.setBannerAlign(0);
        GalnofenServer.pushBannerAd("home", "ad-b2");
        idle();
        AdView second = banner();
        assertNull(first.getParent());
        assertEquals("ad-b2", second.getAdUnitId());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) second.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        GalnofenWrapper.clearBanner();
        assertNull(second.getParent());
    }

    @Test
    public void bannerWithoutAdUnitFailsAndAnOpenedBannerIsDismissed() {
        start();
        // An empty ad unit id makes the banner fail for that placement and leaves no AdView in the
        // overlay.
        GalnofenServer.pushBannerAd("home", "");
        idle();
        assertEquals("home", NativeCalls.lastArg("nativeOnBannerDidFail"));
        assertNull(banner());

        GalnofenServer.pushBannerAd("home", "ad-b");
        idle();
        // Clicking the banner reports a dismiss and removes it from the overlay.
        banner().performClick();
        idle();
        assertEquals("home", NativeCalls.lastArg("nativeOnBannerDidDismiss"));
        assertNull(banner());
    }

    @Test
    public void interstitialIsAvailableOnlineAndShowsWhenTheGameAccepts() {
        start();
        // hasTakeover answers 1 or 0; an interstitial counts as available while a network is
        // active.
        assertEquals(1, GalnofenWrapper.hasTakeover("level_end"));
        assertEquals(Arrays.asList(START, LOAD, DISMISS, END), takeover("level_end", "featured", "ad-i"));
        assertEquals("level_end", NativeCalls.lastArg(END));
        assertEquals(activity, event.getActivity());

        // With no active network, the same takeover is reported unavailable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, GalnofenWrapper.hasTakeover("level_end"));
    }

    @Test
    public void declinedFailedAndUnsupportedTakeoversFailWithTheirReason() {
        start();
        // The game declines to show: the ad still loads, so LOAD comes before FAIL, and the
        // failure is TakeoverShowNotCalledException.
        NativeCalls.takeoverAnswer = false;
        assertEquals(Arrays.asList(START, LOAD, FAIL, END), takeover("level_end", "featured", "ad-i"));
        assertFailure("TakeoverShowNotCalledException");
        NativeCalls.takeoverAnswer = true;
        // An empty ad unit fails while loading, so no LOAD is reported.
        assertEquals(Arrays.asList(START, FAIL, END), takeover("level_end", "featured", ""));
        assertFailure("TakeoverException: Admob takeover failed to load : ERROR_CODE_INVALID_REQUEST");
        // The offerwall feature is rejected before any load.
        assertEquals(Arrays.asList(START, FAIL, END), takeover("level_end", "offerwall", "ad-o"));
        assertFailure("TakeoverFeatureNotSupportedException");
    }

    @Test
    public void cachedRewardedVideoShowsCreditsTheRewardAndCachesTheNext() throws Exception {
        // useClientSideCallbacks makes the plugin credit the reward itself through a genAppCredits
        // call; the reward set next gives qty 5 with meta type coins.
        GalnofenServer.setPluginEnvars("Admob", new JSONObject("{rewardedVideoId:'ad-rv',useClientSideCallbacks:true}"));
        RewardedVideoAd.setAdUnitReward("ad-rv", "coins", 5);
        start();
        GalnofenServer.setTakeover("bonus", "rewardedVideo", null);
        assertEquals(1, GalnofenWrapper.hasTakeover("bonus"));

        // The rewarded video's user id is set to the install id.
        assertEquals(Arrays.asList(START, LOAD, DISMISS, END), takeover("bonus", "rewardedVideo", null));
        assertEquals(GalnofenWrapper.getInstallId(), rv().getUserId());
        assertEquals("[{\"method\":\"genAppCredits\",\"params\":{\"plugin\":\"Admob\",\"feature\":\"rewardedVideo\",\"qty\":5,"
                + "\"meta\":{\"type\":\"coins\",\"amount\":5}}}]", GalnofenServer.getApiCalls().toString());
        assertTrue(event.isCompleted());
        // After a show, the next video is cached, so the takeover is still available.
        assertEquals(1, GalnofenWrapper.hasTakeover("bonus"));
    }

    @Test
    public void rewardedVideoNotCachedFailsAndStartsCaching() throws Exception {
        // Unlike the cached test, the envars come only after start(), and the first availability
        // check expects 0.
        start();
        GalnofenServer.setPluginEnvars("Admob", new JSONObject("{rewardedVideoId:'ad-rv'}"));
        GalnofenServer.setTakeover("bonus", "rewardedVideo", null);
        assertEquals(0, GalnofenWrapper.hasTakeover("bonus"));
        // Showing an uncached video fails, but the attempt starts caching, so availability turns
        // to 1 and the next show succeeds.
        assertEquals(Arrays.asList(START, FAIL, END), takeover("bonus", "rewardedVideo", null));
        assertFailure("TakeoverException: Admob RewardedVideo is not ready.");

        assertEquals(1, GalnofenWrapper.hasTakeover("bonus"));
        assertEquals(Arrays.asList(START, LOAD, DISMISS, END), takeover("bonus", "rewardedVideo", null));
        // Without useClientSideCallbacks, a completed video makes no genAppCredits call.
        assertTrue(GalnofenServer.getApiCalls().isEmpty());
    }

    @Test
    public void adRequestTargetingFollowsLogLevelAgeRatingAndEnvars() throws Exception {
        // Debug log level adds the emulator to the listed test devices, the Child rating sets
        // child-directed treatment, and isDesignedForFamilies adds the AdMobAdapter extra.
        GalnofenServer.setLogLevel(Logger.LogLevel.Debug);
        GalnofenServer.setAgeRating(AgeRating.Child);
        GalnofenServer.setPluginEnvars("Admob", new JSONObject(
                "{rewardedVideoId:'ad-rv',testingDevices:['dev-1'],isDesignedForFamilies:true,keyword:['farm','cows']}"));
        start();
        AdRequest request = rv().getLastAdRequest();
        assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "dev-1"), new ArrayList<>(request.getTestDevices()));
        assertEquals(Boolean.TRUE, request.getTagForChildDirectedTreatment());
        assertTrue(request.getNetworkExtrasBundle(AdMobAdapter.class).getBoolean("is_designed_for_families"));
        assertTrue(request.isDesignedForFamilies());
        assertEquals(Arrays.asList("farm", "cows"), new ArrayList<>(request.getKeywords()));

        // Second run, Teen rating and no Debug level: test devices come back empty even though
        // dev-1 is listed, with no child tag and no extras bundle.
        GalnofenServer.reset();
        GalnofenServer.setAgeRating(AgeRating.Teen);
        GalnofenServer.setPluginEnvars("Admob", new JSONObject("{rewardedVideoId:'ad-rv',testingDevices:['dev-1']}"));
        start();
        request = rv().getLastAdRequest();
        assertTrue(request.getTestDevices().isEmpty());
        assertNull(request.getTagForChildDirectedTreatment());
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void appEventCarriesTheGoogleAdvertisingIdModvars() throws Exception {
        start();
        GoogleAdvertisingIDModvarsProducer producer = Modvars.getGoogleAdvertisingIdProducer();
        // No id and tracking not limited: only googleAdvIdTrack is reported, as true, the inverse
        // of limited tracking.
        producer.setAdvertisingId(null);
        producer.setLimitedAdTrackingEnabled(false);
        assertEquals("{\"googleAdvIdTrack\":true}", reportedAdvertisingId());
        // With an id and limited tracking, the id is reported under both googleAdvId and advId,
        // and googleAdvIdTrack turns false.
        producer.setAdvertisingId("gaid-1");
        producer.setLimitedAdTrackingEnabled(true);
        assertEquals("{\"googleAdvId\":\"gaid-1\",\"advId\":\"gaid-1\",\"googleAdvIdTrack\":false}", reportedAdvertisingId());
        // With advertising id reporting disabled, the object is empty.
        GalnofenServer.setAdvertisingIdEnabled(false);
        assertEquals("{}", reportedAdvertisingId());
    }

    private void start() {
        // The activity must exist before init() so the wrapper and plugin can use it.
        activity = launch().get();
        GalnofenWrapper.init();
        // Passes the wrapper's takeover callbacks through, keeping the latest event to inspect.
        TakeoverCallback app = Callbacks.get(TakeoverCallback.class);
        // The wrapper's own callback is read first and forwarded to; otherwise setting the proxy
        // would drop it.
        Callbacks.set(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TakeoverCallback.class},
                (p, m, a) -> {
                    event = (TakeoverEvent) a[0];
                    return m.invoke(app, a);
                }));
    }

    private List<String> takeover(String name, String feature, String adUnitId) {
        // takeoverAnswer is saved and restored around clear() so a test's chosen answer survives
        // clearing the recorded calls.
        boolean answer = NativeCalls.takeoverAnswer;
        NativeCalls.clear();
        NativeCalls.takeoverAnswer = answer;
        GalnofenServer.setTakeover(name, feature, adUnitId);
        GalnofenServer.pushTakeover(name);
        // Runs pending main-looper work so every callback is recorded before the names are read.
        idle();
        return NativeCalls.names();
    }

    private void assertFailure(String error) {
        List<String> log = log("GalnofenWrapper");
        // Only the most recent GalnofenWrapper log line is checked; it is also the assertion
        // message, so a mismatch shows the actual text.
        String last = log.get(log.size() - 1);
        assertTrue(last, last.startsWith("onFailTakeover - Error occurs galnofen.android.takeover." + error));
    }

    private AdView banner() {
        // The overlay is the first child of the content view, and a banner is always added as its
        // last child; null when the last child is not an AdView.
        RelativeLayout overlay = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View last = overlay.getChildAt(overlay.getChildCount() - 1);
        return last instanceof AdView ? (AdView) last : null;
    }

    private RewardedVideoAd rv() {
        // Reads the private rvInstance field of the first registered AdmobPlugin by reflection.
        return ReflectionHelpers.getField(PluginManager.pluginsOf(AdmobPlugin.class).get(0), "rvInstance");
    }

    private String reportedAdvertisingId() throws Exception {
        // Reports an app event, then returns the googleAdvertisingId modvars of the newest event
        // as JSON text.
        GalnofenWrapper.reportAppEvent("dc:test", "");
        List<JSONObject> events = GalnofenServer.getEvents();
        return events.get(events.size() - 1).getJSONObject("modvars").getJSONObject("googleAdvertisingId").toString();
    }
}
