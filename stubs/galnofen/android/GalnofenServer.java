// Stand-in for the Galnofen SDK (ad, store and messaging service): plays the Galnofen server (catalog, payments, messages, pushes, settings) and records what it is sent.
package galnofen.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galnofen.android.impl.plugin.PluginManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.ReceiveVirtualItemBundleMessageCallback;
import galnofen.android.messaging.SystemSource;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.virtualgood.PurchaseCancelledException;
import galnofen.android.virtualgood.VirtualGood;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state lives here and is cleared by reset(); the SDK's own state (plug-ins, install id,
 * the app's callbacks) is kept elsewhere.
 */
public class GalnofenServer {
    /** The system id of the messages that deliver purchased goods. */
    public static final String STORE_SYSTEM_ID = "GalnofenStore";

    private static final List<VirtualGood> catalog = new ArrayList<VirtualGood>();
    private static final List<VirtualGood> paidGoods = new ArrayList<VirtualGood>();
    private static final List<VirtualItemBundleMessage> pendingMessages = new ArrayList<VirtualItemBundleMessage>();
    private static final List<String> acknowledgedMessageIds = new ArrayList<String>();
    private static final List<JSONObject> events = new ArrayList<JSONObject>();
    private static final List<JSONObject> apiCalls = new ArrayList<JSONObject>();
    /** Event name -> {feature, ad unit id}. */
    private static final Map<String, String[]> takeovers = new HashMap<String, String[]>();
    private static final Map<String, JSONObject> pluginEnvars = new HashMap<String, JSONObject>();
    private static boolean payPurchases;
    private static boolean purchasesFail;
    private static boolean restoresFail;
    private static boolean messageLookupsFail;
    private static boolean advertisingIdEnabled = true;
    private static AgeRating ageRating = AgeRating.Unknown;
    private static Logger.LogLevel logLevel = Logger.LogLevel.Info;

    /** Clears everything above back to its start value. */
    public static void reset() {
        catalog.clear();
        paidGoods.clear();
        pendingMessages.clear();
        acknowledgedMessageIds.clear();
        events.clear();
        apiCalls.clear();
        takeovers.clear();
        pluginEnvars.clear();
        payPurchases = false;
        purchasesFail = false;
        restoresFail = false;
        messageLookupsFail = false;
        advertisingIdEnabled = true;
        ageRating = AgeRating.Unknown;
        logLevel = Logger.LogLevel.Info;
    }

    // ---- Entries for a test ------------------------------------------------------------------

    /** Adds goods to the catalog. */
    public static void listGoods(VirtualGood... goods) {
        catalog.addAll(Arrays.asList(goods));
    }

    /** While false (the default) every purchase ends unpaid, as a cancelled purchase. */
    public static void setPayPurchases(boolean pay) {
        payPurchases = pay;
    }

    /** While true every purchase fails with a GalnofenException. */
    public static void setPurchasesFail(boolean fail) {
        purchasesFail = fail;
    }

    /** While true every restore fails with a GalnofenException. */
    public static void setRestoresFail(boolean fail) {
        restoresFail = fail;
    }

    /** While true every lookup of pending bundle messages fails with a GalnofenException. */
    public static void setMessageLookupsFail(boolean fail) {
        messageLookupsFail = fail;
    }

    /** Sets up the takeover for an event (feature may be null: the plug-in's default is used). */
    public static void setTakeover(String event, String feature, String adUnitId) {
        takeovers.put(event, new String[]{feature, adUnitId});
    }

    /** Pushes the takeover set up for the event (main looper). */
    public static void pushTakeover(final String event) {
        post(() -> PluginManager.startTakeover(event, getTakeoverFeature(event), getTakeoverAdUnitId(event)));
    }

    /** Pushes a banner for the event with the ad unit id (main looper). */
    public static void pushBannerAd(final String event, final String adUnitId) {
        post(() -> PluginManager.startBannerAd(event, adUnitId));
    }

    /** Reports a geo IP change to the app's DetectGeoIpLocationChangeCallback (main looper). */
    public static void reportGeoIpChange(String country, String city, String region) {
        final GeoIpLocation location = new GeoIpLocation(country, city, region);
        post(() -> {
            DetectGeoIpLocationChangeCallback callback = Callbacks.get(DetectGeoIpLocationChangeCallback.class);
            if (callback != null) {
                callback.onDetectGeoIpLocationChange(location);
            }
        });
    }

    /** Sets the envars of a plug-in by its name (e.g. "Admob"). */
    public static void setPluginEnvars(String plugin, JSONObject envars) {
        pluginEnvars.put(plugin, envars);
    }

    public static void setAgeRating(AgeRating rating) {
        ageRating = rating;
    }

    public static void setLogLevel(Logger.LogLevel level) {
        logLevel = level;
    }

    public static void setAdvertisingIdEnabled(boolean enabled) {
        advertisingIdEnabled = enabled;
    }

    /** Reported app events, each {"name", "params": {...}, "modvars": {...}}. */
    public static List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    /** API calls, each {"method", "params": {...}}. */
    public static List<JSONObject> getApiCalls() {
        return new ArrayList<JSONObject>(apiCalls);
    }

    public static List<String> getAcknowledgedMessageIds() {
        return new ArrayList<String>(acknowledgedMessageIds);
    }

    /** Bundle messages not yet acknowledged. */
    public static List<VirtualItemBundleMessage> getPendingMessages() {
        return new ArrayList<VirtualItemBundleMessage>(pendingMessages);
    }

    /** Goods paid for, in order. */
    public static List<VirtualGood> getPaidGoods() {
        return new ArrayList<VirtualGood>(paidGoods);
    }

    // ---- Entries the SDK calls (the server's side of its requests) ----------------------------

    public static List<VirtualGood> getCatalog() {
        return new ArrayList<VirtualGood>(catalog);
    }

    public static boolean restoresFail() {
        return restoresFail;
    }

    public static boolean messageLookupsFail() {
        return messageLookupsFail;
    }

    /**
     * Charges a purchase: null when paid, else the error. A paid good's bundle becomes a new
     * pending message, delivered to the app's ReceiveVirtualItemBundleMessageCallback (main looper).
     */
    public static GalnofenException charge(VirtualGood good) {
        if (purchasesFail) {
            return new GalnofenException("Purchase of " + good.getVirtualGoodId() + " failed on the server.");
        }
        if (!payPurchases) {
            return new PurchaseCancelledException("Purchase of " + good.getVirtualGoodId() + " was not paid.");
        }
        paidGoods.add(good);
        JSONObject cargo = new JSONObject();
        try {
            cargo.put("packageId", good.getVirtualGoodId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final VirtualItemBundleMessage message = new VirtualItemBundleMessage(UUID.randomUUID().toString(), cargo,
                new SystemSource(STORE_SYSTEM_ID), good.getVirtualItemBundle());
        pendingMessages.add(message);
        post(() -> {
            ReceiveVirtualItemBundleMessageCallback callback = Callbacks.get(ReceiveVirtualItemBundleMessageCallback.class);
            if (callback != null) {
                callback.onReceiveVirtualItemBundleMessage(message);
            }
        });
        return null;
    }

    public static void acknowledge(VirtualItemBundleMessage message) {
        acknowledgedMessageIds.add(message.getMessageId());
        pendingMessages.remove(message);
    }

    public static void recordEvent(String name, Map<String, String> params, JSONObject modvars) {
        try {
            events.add(new JSONObject().put("name", name).put("params", new JSONObject(params)).put("modvars", modvars));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void recordApiCall(String method, JSONObject params) {
        try {
            apiCalls.add(new JSONObject().put("method", method).put("params", params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getTakeoverFeature(String event) {
        return takeovers.containsKey(event) ? takeovers.get(event)[0] : null;
    }

    public static String getTakeoverAdUnitId(String event) {
        return takeovers.containsKey(event) ? takeovers.get(event)[1] : null;
    }

    /** The plug-in's envars, or an empty object when none were set. */
    public static JSONObject getPluginEnvars(String plugin) {
        return pluginEnvars.containsKey(plugin) ? pluginEnvars.get(plugin) : new JSONObject();
    }

    public static AgeRating getAgeRating() {
        return ageRating;
    }

    public static Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public static boolean isAdvertisingIdEnabled() {
        return advertisingIdEnabled;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
