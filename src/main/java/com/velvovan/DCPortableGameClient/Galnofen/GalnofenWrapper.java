/*
 * Connects the Galnofen SDK to native code. Public static entry points start banner, takeover,
 * store and message requests, and the callbacks registered in init turn each Galnofen result into
 * a string or JSON text handed to one of the native* methods declared at the end. onCreate must
 * run first: it stores weak references to the activity and the parent layout, and init,
 * reportAppEvent, hasTakeover and the store entry points return early while the activity reference
 * is still null. State shared across calls is static: the attached banner view and its alignment,
 * the virtual goods cache written by the find callback and read by purchaseProductPackage, and the
 * bundle message cache written by processVirtualItemBundleMessage and emptied by consumeMessage.
 */
package com.velvovan.DCPortableGameClient.Galnofen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.DetectGeoIpLocationChangeCallback;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.GeoIpLocation;
import galnofen.android.LifecycleHooks;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEvents;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerAdSize;
import galnofen.android.messaging.FindVirtualItemBundleMessagesCallback;
import galnofen.android.messaging.ReceiveVirtualItemBundleMessageCallback;
import galnofen.android.messaging.SendVirtualItemBundleAcknowledgmentCallback;
import galnofen.android.messaging.SystemSource;
import galnofen.android.messaging.VirtualItemBundleAcknowledgment;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.messaging.VirtualItemBundleMessages;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualgood.FindVirtualGoodsCallback;
import galnofen.android.virtualgood.PurchaseCancelledException;
import galnofen.android.virtualgood.PurchaseVirtualGoodCallback;
import galnofen.android.virtualgood.RestoreVirtualGoodsCallback;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.VirtualGoods;
import galnofen.android.virtualitem.VirtualItem;
import galnofen.android.virtualitem.VirtualItemAndQuantity;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the process holds one set of this state no matter how many activities
 * call in, and each onCreate replaces the references stored by the previous one.
 */
public class GalnofenWrapper {

    /**
     * Null until onCreate runs, and the null check on this field is the only "initialized" test
     * the entry points use. Because the reference is weak, get() can return null once the activity
     * has been collected.
     */
    private static WeakReference<Activity> _activityRef = null;
    /**
     * Keyed by message ID. An entry is added only after the message's JSON has been built, and it
     * is removed when consumeMessage reports the outcome. It therefore holds exactly the messages
     * that native code has seen but not yet settled.
     */
    private static HashMap<String, VirtualItemBundleMessage> _bundleMessageCache = new HashMap<String, VirtualItemBundleMessage>();
    /**
     * The layout that banner views are added to and removed from. It is set only in onCreate, so a
     * banner loaded before onCreate would have no parent.
     */
    private static WeakReference<RelativeLayout> _cachedParentLayout = null;

    /**
     * Stays null until the first successful find, then is replaced wholesale on each later
     * success. A good missing from the latest query can no longer be bought through
     * purchaseProductPackage.
     */
    static HashMap<String, VirtualGood> virtualGoodsCache = null;

    /**
     * Each Callbacks.set call registers one handler per callback type. Call this once, after
     * onCreate; before that it only logs and returns, and no Galnofen result would reach native
     * code.
     */
    public static void init() {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        // Banner Callback
        Callbacks.set(new BannerAdCallback() {
            @Override
            public void onInitBannerAd(BannerAdEvent event) {
                // The size is fixed before native code is told of the event, and onLoadBannerAd
                // uses the same 320x50 dp for the layout.
                event.setBannerAdSize(BannerAdSize.Size320x50);
                nativeOnBannerDidInit(event.getEvent());
            }

            @Override
            public void onLoadBannerAd(BannerAdEvent event, BannerAdResponse response) {
                // Any earlier banner is detached first, so at most one banner view is attached to
                // the parent layout at a time.
                clearBanner();
                _bannerView = response.getBannerAdView();
                // A load that returns no view is reported to native code as a failure, and it
                // leaves _bannerView null.
                if (_bannerView == null) {
                    nativeOnBannerDidFail(event.getEvent());
                    return;
                }

                // The layout size is in pixels, scaled from dp. At density 2.0 the banner is
                // 640x100 px; at 1.5 it is 480x75 px.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                _activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320 * displayMetrics.density), (int)(50 * displayMetrics.density));
                // The alignment is read when the banner loads. A later setBannerAlign call changes
                // only the slide direction of show and hide, not the rules already set on this
                // view.
                switch (_bannerAlign) {
                    case Top:
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case Bottom:
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                }
                _bannerView.setLayoutParams(lp);
                // The view is attached before showBanner, so the slide-in animation runs on a view
                // that is already in the hierarchy.
                _cachedParentLayout.get().addView(_bannerView);

                showBanner();

                nativeOnBannerDidLoad(event.getEvent());
            }

            @Override
            public void onDismissBannerAd(BannerAdEvent event) {
                // Dismissal and failure both detach the view before native code is notified, so
                // native code sees _bannerView already cleared.
                clearBanner();
                nativeOnBannerDidDismiss(event.getEvent());
            }

            @Override
            public void onFailBannerAd(BannerAdEvent event, GalnofenException error) {
                clearBanner();
                nativeOnBannerDidFail(event.getEvent());
            }

        });

        // Takeover Callback
        Callbacks.set(new TakeoverCallback() {
            @Override
            public void onStartTakeoverRequest(TakeoverEvent event) {
                // The takeover is given the activity stored by onCreate to present in.
                event.setActivity(_activityRef.get());

                nativeOnTakeoverRequestDidStart(event.getEvent());
            }

            @Override
            public void onLoadTakeover(TakeoverEvent event, TakeoverResponse response) {
                // Native code decides the outcome. If it returns false, the takeover is dismissed;
                // if it returns true, Galnofen's built-in view is shown.
                if (!nativeOnTakeoverDidLoad(event.getEvent())) {
                    response.dismiss();
                }
                else {
                    response.showBuiltInView();
                }
            }

            @Override
            public void onDismissTakeover(TakeoverEvent event) {
                nativeOnTakeoverDidDismiss(event.getEvent());
            }

            @Override
            public void onFailTakeover(TakeoverEvent event, GalnofenException error) {
                // The failure is logged with its stack trace, then native code receives only the
                // event string, not the error.
                Log.d("GalnofenWrapper", "onFailTakeover - Error occurs " + error.toString());
                error.printStackTrace();

                nativeOnTakeoverDidFail(event.getEvent());

            }

            @Override
            public void onEndTakeoverRequest(TakeoverEvent event) {
                nativeOnTakeoverRequestDidEnd(event.getEvent());
            }

        });

        // This handler only logs the two acknowledgments' message IDs and whether an error came
        // with them; native code is not notified.
        Callbacks.set(new SendVirtualItemBundleAcknowledgmentCallback() {
            @Override
            public void onSendVirtualItemBundleAcknowledgment(VirtualItemBundleAcknowledgment acknowledgment,
                                                              VirtualItemBundleAcknowledgment sentAcknowledgment,
                                                              CallbackContext context,
                                                              GalnofenException error) {
                Log.d("GalnofenWrapper", "test: param1:" + acknowledgment.getMessage().getMessageId());
                Log.d("GalnofenWrapper", "test: param2:" + sentAcknowledgment.getMessage().getMessageId());
                if (error == null) {
                    Log.d("GalnofenWrapper", "test: not send before");
                }
                else {
                    Log.d("GalnofenWrapper", "test: cannot send again");
                }

            }
        });

        // Virtual Item Bundle Callback
        Callbacks.set(new ReceiveVirtualItemBundleMessageCallback() {
            @Override
            public void onReceiveVirtualItemBundleMessage(VirtualItemBundleMessage msg) {
                // Pushed messages take the same path as messages found by checkPendingPurchases.
                processVirtualItemBundleMessage(msg);
            }
        });

        // Virtual Product Package Callback
        Callbacks.set(new FindVirtualGoodsCallback() {
            @Override
            public void onFindVirtualGoods(List<VirtualGood> goods, CallbackContext context, GalnofenException exception) {
                // On error, native code gets the exception text and virtualGoodsCache keeps its
                // previous contents.
                if (exception != null) {
                    Log.d("GalnofenWrapper", "queryProductPackages - Error occurs(" + exception.toString() + ")");
                    exception.printStackTrace();
                    nativeOnProductPackagesQueryFailed(exception.toString());
                }
                else {
                    JSONArray jsonResult = new JSONArray();
                    // The new map is filled in full and only then assigned. If two goods share an
                    // ID, both appear in the JSON array but the later one wins in the cache.
                    HashMap<String, VirtualGood> goodsCache = new HashMap<String, VirtualGood>();

                    for (int i = 0; i < goods.size(); ++i) {
                        VirtualGood good = goods.get(i);
                        JSONObject json = virtualGoodToMap(good);
                        jsonResult.put(json);

                        goodsCache.put(good.getVirtualGoodId(), good);

                    }

                    virtualGoodsCache = goodsCache;

                    // The array order follows the order of the goods list, and an empty list
                    // yields "[]".
                    nativeOnProductPackagesQuerySuccess(jsonResult.toString());

                }

            }
        });

        Callbacks.set(new PurchaseVirtualGoodCallback() {
            @Override
            public void onPurchaseVirtualGood(VirtualGood good, CallbackContext context, GalnofenException exception) {
                // Cancellation is tested before the generic error branch. A
                // PurchaseCancelledException is itself a non-null exception, so with the branches
                // swapped every cancellation would be reported as a failure.
                if (exception instanceof PurchaseCancelledException) {

                    JSONObject eventParam = new JSONObject();
                    try {
                        eventParam.put("packageID", good.getVirtualGoodId());
                    }
                    catch (JSONException e) {
                        Log.d("GalnofenWrapper", "onPurchaseVirtualGood - cannot create param");
                        e.printStackTrace();
                    }

                    // Each branch reports an app event carrying the packageID, then hands native
                    // code the full JSON of the good.
                    reportAppEvent("dc:iap:purchaseCancelled", eventParam.toString());

                    JSONObject jsonResult = virtualGoodToMap(good);
                    nativeOnProductPackagesPurchaseCancelled(jsonResult.toString());

                }
                else if (exception != null) {
                    Log.d("GalnofenWrapper", "purchaseProductPackage - Error occurs(" + exception.toString() + ")");
                    exception.printStackTrace();

                    JSONObject eventParam = new JSONObject();
                    try {
                        eventParam.put("packageID", good.getVirtualGoodId());
                    }
                    catch (JSONException e) {
                        Log.d("GalnofenWrapper", "onPurchaseVirtualGood - cannot create param");
                        exception.printStackTrace();
                    }

                    reportAppEvent("dc:iap:purchaseFailed", eventParam.toString());

                    JSONObject jsonResult = virtualGoodToMap(good);
                    // A failure passes both the good's JSON and the exception text, which matches
                    // the two-argument form purchaseProductPackage uses for an unknown package.
                    nativeOnProductPackagesPurchaseFailed(jsonResult.toString(), exception.toString());

                }
                else {

                    JSONObject eventParam = new JSONObject();
                    try {
                        eventParam.put("packageID", good.getVirtualGoodId());
                    }
                    catch (JSONException e) {
                        Log.d("GalnofenWrapper", "onPurchaseVirtualGood - cannot create param");
                        exception.printStackTrace();
                    }

                    reportAppEvent("dc:iap:purchaseCompleted", eventParam.toString());

                    JSONObject jsonResult = virtualGoodToMap(good);
                    nativeOnProductPackagesPurchaseSuccess(jsonResult.toString());

                }

            }
        });

        Callbacks.set(new RestoreVirtualGoodsCallback() {
            @Override
            public void onRestoreVirtualGoods(List<VirtualGood> goods, CallbackContext context, GalnofenException exception) {
                if (exception != null) {
                    Log.d("GalnofenWrapper", "restorePurchases - Error occurs(" + exception.toString() + ")");
                    exception.printStackTrace();

                    // With an empty parameter string, reportAppEvent sends the event with no
                    // parameters.
                    reportAppEvent("dc:iap:restoreFailed", "");

                    nativeOnProductPackagesRestoreFailed(exception.toString());

                }
                else {
                    JSONArray jsonResult = new JSONArray();

                    // One restoreCompleted event is reported per restored good. With nothing
                    // restored, no event is sent and native code still gets "[]".
                    for (int i = 0; i < goods.size(); ++i) {
                        VirtualGood good = goods.get(i);
                        JSONObject json = virtualGoodToMap(good);
                        jsonResult.put(json);

                        // Report app event
                        JSONObject eventParam = new JSONObject();
                        try {
                            eventParam.put("packageID", good.getVirtualGoodId());
                        }
                        catch (JSONException e) {
                            Log.d("GalnofenWrapper", "onRestoreVirtualGoods - cannot create param");
                            exception.printStackTrace();
                        }

                        reportAppEvent("dc:iap:restoreCompleted", eventParam.toString());
                    }

                    nativeOnProductPackagesRestoreSuccess(jsonResult.toString());

                }

            }
        });

        Callbacks.set(new DetectGeoIpLocationChangeCallback() {
            @Override
            public void onDetectGeoIpLocationChange(GeoIpLocation location) {
                Log.d("GalnofenWrapper", "onDetectGeoIpLocationChange");
                // The three location fields are passed in the order country, city, region.
                nativeOnDetectGeoIpLocationChange(location.getCountry(), location.getCity(), location.getRegion());
            }
        });

    }

    /**
     * The key is the message ID passed to native code in "messageID". An acknowledgment is sent
     * only on success, but the entry is removed either way. After a failure, the message can only
     * reach native code again if Galnofen delivers it again. Unknown IDs are ignored.
     */
    public static void consumeMessage(String sMessageID, boolean bSuccess) {
        if (_bundleMessageCache.containsKey(sMessageID)) {
            if (bSuccess) {
                VirtualItemBundleMessage bundleMsg = _bundleMessageCache.get(sMessageID);
                bundleMsg.sendAcknowledgment().execute();
            }
            _bundleMessageCache.remove(sMessageID);
        }

    }

    /**
     * Must run before init and before any other method here. Calling it again replaces both weak
     * references before the call is forwarded to Galnofen.
     */
    public static void onCreate(final Activity activity, final Bundle savedInstanceState, final RelativeLayout parentLayout) {
        _activityRef = new WeakReference<Activity>(activity);
        _cachedParentLayout = new WeakReference<RelativeLayout>(parentLayout);

        LifecycleHooks.onCreate(activity, savedInstanceState);
    }

    /**
     * This and the lifecycle methods after it pass the activity stored by onCreate. They skip the
     * null check the other entry points use, so they must not be called before onCreate.
     */
    public static void onStart() {
        LifecycleHooks.onStart(_activityRef.get());

    }

    public static void onRestart() {
        LifecycleHooks.onRestart(_activityRef.get());

    }

    public static void onResume() {
        LifecycleHooks.onResume(_activityRef.get());
    }

    public static void onPause() {
        LifecycleHooks.onPause(_activityRef.get());

    }

    public static void onStop() {
        LifecycleHooks.onStop(_activityRef.get());

    }

    public static void onDestroy() {
        LifecycleHooks.onDestroy(_activityRef.get());

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifecycleHooks.onActivityResult(_activityRef.get(), requestCode, resultCode, data);

    }

    /**
     * The parameters must be a flat JSON object, and each value is read with getString. For
     * example, {"packageID":"p1","n":3} becomes packageID="p1" and n="3". The string must not be
     * null, because length() is called on it.
     */
    public static void reportAppEvent(String sEventName, String sParamJson) {

        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        // An empty string skips parsing, which would otherwise throw, and sends the event without
        // parameters.
        if (sParamJson.length() > 0) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                JSONObject jsonObject = new JSONObject(sParamJson);

                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    params.put(key, value);
                }

                AppEvents.report(sEventName, _activityRef.get()).setParameters(params).execute();

            }
            catch (JSONException e) {
                // If the text is not valid JSON, the event is still reported, just without
                // parameters, so the event itself is never lost.
                Log.d("GalnofenWrapper", "reportAppEvent - Invalid param, fall back to no param");

                AppEvents.report(sEventName, _activityRef.get()).execute();
            }

        }
        else {
            AppEvents.report(sEventName, _activityRef.get()).execute();
        }
    }

    // Banner
    private enum BannerAlign {
        Top,
        Bottom,

    }

    /**
     * Banners slide from the bottom unless setBannerAlign has selected Top.
     */
    private static BannerAlign _bannerAlign = BannerAlign.Bottom;
    /**
     * Set in onLoadBannerAd and cleared in clearBanner. Show and hide do nothing while it is null.
     */
    private static View _bannerView = null;

    /**
     * Values other than 0 and 1 leave the current alignment unchanged.
     */
    public static void setBannerAlign(int nBannerAlign) {
        switch (nBannerAlign) {
            case 0:
                _bannerAlign = BannerAlign.Top;
                break;
            case 1:
                _bannerAlign = BannerAlign.Bottom;
                break;
        }
    }

    /**
     * The banner slides from one banner height outside its position to its laid-out position. For
     * Bottom with a height of 100 px, the offset goes from +100 to 0 over 300 ms; for Top it goes
     * from -100 to 0.
     */
    public static void showBanner() {
        if (_bannerView != null) {
            float fromY = 0;
            float toY = 0;
            switch (_bannerAlign) {
                case Top:
                    fromY = -_bannerView.getHeight();
                    toY = 0;
                    break;
                case Bottom:
                    fromY = _bannerView.getHeight();
                    toY = 0;
                    break;

            }
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
            translateAnimation.setDuration(300);
            _bannerView.startAnimation(translateAnimation);
            _bannerView.setEnabled(true);
        }
    }

    /**
     * This only animates the banner out and disables it. The view stays attached and _bannerView
     * still refers to it, so showBanner can bring the same banner back.
     */
    public static void hideBanner() {
        if (_bannerView != null) {
            float fromY = 0;
            float toY = 0;
            switch (_bannerAlign) {
                case Top:
                    fromY = 0;
                    toY = -_bannerView.getHeight();
                    break;
                case Bottom:
                    fromY = 0;
                    toY = _bannerView.getHeight();
                    break;

            }
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
            translateAnimation.setDuration(300);
            _bannerView.startAnimation(translateAnimation);
            _bannerView.setEnabled(false);
        }
    }

    /**
     * This detaches the view and drops the reference, so show and hide become no-ops until the
     * next load. Calling it again with nothing attached does nothing.
     */
    public static void clearBanner() {
        if (_bannerView != null) {
            _bannerView.clearAnimation();
            _bannerView.setEnabled(false);
            _cachedParentLayout.get().removeView(_bannerView);
            _bannerView = null;

        }

    }

    /**
     * This returns how many takeovers Galnofen reports as available for the event, or 0 before
     * onCreate.
     */
    public static int hasTakeover(String sEventName) {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return 0;
        }

        TakeoverAvailability availability = Takeovers.checkAvailability(sEventName);

        return availability.getAvailableCount();
    }

    /**
     * Type is written as 1 for Consumable and 2 for NonConsumable; any other type leaves out the
     * "type" key. If a JSONException occurs, the keys written before it are returned.
     */
    private static JSONObject virtualItemToMap(VirtualItem virtualItem) {
        JSONObject jsonResult = new JSONObject();

        try {
            jsonResult.put("productID", virtualItem.getVirtualItemId());
            jsonResult.put("name", virtualItem.getName());
            jsonResult.put("desc", virtualItem.getDescription());
            if (virtualItem.getType() == VirtualItemType.Consumable) {
                jsonResult.put("type", 1);
            }
            else if (virtualItem.getType() == VirtualItemType.NonConsumable) {
                jsonResult.put("type", 2);
            }
            jsonResult.put("cargo", virtualItem.getCargo());

        }
        catch (JSONException ex) {
            Log.d("GalnofenWrapper", "virtualItemToMap - parse data failed");
            ex.printStackTrace();
        }

        return jsonResult;

    }

    /**
     * This builds the JSON given to native code for query, purchase and restore results. Each
     * entry in "virtualItemArray" holds the item's JSON and a numeric "qty".
     */
    private static JSONObject virtualGoodToMap(VirtualGood good) {
        JSONObject jsonResult = new JSONObject();

        try {
            jsonResult.put("packageID", good.getVirtualGoodId());
            jsonResult.put("name", good.getName());
            jsonResult.put("sku", good.getSku());
            jsonResult.put("desc", good.getDescription());
            jsonResult.put("visible", good.isVisible());
            jsonResult.put("seq", good.getSeqNo());

            JSONArray jsonCategories = new JSONArray();
            // Categories are copied in list order.
            for (int j = 0; j < good.getCategories().size(); ++j) {
                jsonCategories.put(good.getCategories().get(j));
            }
            jsonResult.put("categories", jsonCategories);

            JSONArray jsonVirtualItems = new JSONArray();
            for (int j = 0; j < good.getVirtualItemBundle().getVirtualItemAndQuantities().size(); ++j) {
                VirtualItemAndQuantity virtualItemAndQuantity = good.getVirtualItemBundle().getVirtualItemAndQuantities().get(j);

                JSONObject jsonItem = new JSONObject();
                jsonItem.put("item", virtualItemToMap(virtualItemAndQuantity.getVirtualItem()));
                jsonItem.put("qty", virtualItemAndQuantity.getQuantity());

                jsonVirtualItems.put(jsonItem);
            }
            jsonResult.put("virtualItemArray", jsonVirtualItems);

            // "localPrice" is present only when app store localized data exists, while "price" is
            // always written.
            if (good.getAppStoreLocalizedData() != null) {
                jsonResult.put("localPrice", good.getAppStoreLocalizedData().getPriceAndCurrency().getPrice());
            }
            jsonResult.put("price", good.getPriceAndCurrency().getPrice());
            jsonResult.put("cargo", good.getCargo());

        }
        catch (JSONException ex) {
            Log.d("GalnofenWrapper", "virtualGoodToMap - parse data failed");
            ex.printStackTrace();
        }

        return jsonResult;

    }

    /**
     * Only messages without an acknowledgment are forwarded; already-acknowledged ones are dropped
     * without notice. If the JSON cannot be built, the method returns before caching or notifying,
     * so native code never learns of that message.
     */
    public static void processVirtualItemBundleMessage(VirtualItemBundleMessage msg) {

        if (msg.getAcknowledgment() == null) {

            JSONObject jsonResult = new JSONObject();

            try {
                jsonResult.put("messageID", msg.getMessageId());

                String sCategory = "Unknown";
                // The category is the cargo's "packageId" value, or "Unknown" when the cargo has
                // no such key. The same value is copied into every item as "sku".
                if (msg.getCargo().has("packageId")) {
                    sCategory = msg.getCargo().get("packageId").toString();
                }
                jsonResult.put("category", sCategory);

                String sSource = "Unknown";
                SystemSource sysSrc = (SystemSource)msg.getSource();
                if (sysSrc != null) {
                    sSource = sysSrc.getSystemId();
                }

                JSONArray jsonItems = new JSONArray();
                VirtualItemBundle bundle = msg.getVirtualItemBundle();
                for (int i = 0; i < bundle.getVirtualItemAndQuantities().size(); i++) {
                    VirtualItemAndQuantity virtualItemAndQuantity = bundle.getVirtualItemAndQuantities().get(i);

                    JSONObject jsonConfig = new JSONObject();
                    jsonConfig.put("item", virtualItemToMap(virtualItemAndQuantity.getVirtualItem()));
                    // Quantity is written as a string here, for example 5 becomes "5", unlike the
                    // numeric "qty" in virtualGoodToMap.
                    jsonConfig.put("qty", Integer.toString(virtualItemAndQuantity.getQuantity()));
                    jsonConfig.put("sku", sCategory);
                    jsonConfig.put("src", sSource);
                    // The install ID is fetched again for each item in the bundle.
                    jsonConfig.put("galnofenInstallID", getInstallId());

                    jsonItems.put(jsonConfig);

                }
                jsonResult.put("items", jsonItems);

            }
            catch (JSONException e) {
                Log.d("GalnofenWrapper", "onReceiveVirtualItemBundle - cannot parse json with messageID(" + msg.getMessageId() + ")");
                e.printStackTrace();
                return;

            }

            // The message is cached before native code is notified, so a consumeMessage call made
            // during that native call finds the entry. If a message ID is delivered twice, its
            // entry is replaced and native code is notified twice.
            _bundleMessageCache.put(msg.getMessageId(), msg);
            nativeOnProductMessageReceived(jsonResult.toString());

        }

    }

    /**
     * Fetches stored bundle messages and passes each one through processVirtualItemBundleMessage.
     * On error it only logs, and native code receives nothing.
     */
    public static void checkPendingPurchases() {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        VirtualItemBundleMessages.find().setCallback(new FindVirtualItemBundleMessagesCallback() {
            @Override
            public void onFindVirtualItemBundleMessages(ArrayList<VirtualItemBundleMessage> messages, CallbackContext context, GalnofenException error) {
                if (error != null) {
                    Log.d("GalnofenWrapper", "checkPendingPurchases - Error occurs(" + error.toString() + ")");
                    error.printStackTrace();
                    return;
                }
                for (int i = 0; i < messages.size(); ++i) {
                    VirtualItemBundleMessage msg = messages.get(i);
                    processVirtualItemBundleMessage(msg);

                }
            }
        }).execute();
    }

    public static void queryProductPackages() {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        // No callback is attached to this request, unlike checkPendingPurchases; the result is
        // handled by the FindVirtualGoodsCallback registered in init.
        VirtualGoods.find().execute();
    }

    public static void purchaseProductPackage(String sPackageID) {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        // A successful query must come first. Before it, or for an unknown ID such as "p9", native
        // code immediately gets "{}" and the message "Package(p9) not found".
        if (virtualGoodsCache != null && virtualGoodsCache.containsKey(sPackageID)) {
            JSONObject eventParam = new JSONObject();
            try {
                eventParam.put("packageID", sPackageID);
            }
            catch (JSONException e) {
                Log.d("GalnofenWrapper", "purchaseProductPackage - cannot create param");
                e.printStackTrace();
            }

            // The requested event is reported before the purchase starts, so it is sent even when
            // the purchase later fails or is cancelled.
            reportAppEvent("dc:iap:purchaseRequested", eventParam.toString());

            VirtualGood virtualGood = virtualGoodsCache.get(sPackageID);
            virtualGood.purchase(_activityRef.get()).execute();
        }
        else {
            nativeOnProductPackagesPurchaseFailed("{}", "Package(" + sPackageID + ") not found");
        }

    }

    public static void restorePurchases() {
        if (_activityRef == null) {
            Log.d("GalnofenWrapper", "Galnofen is not initialized");
            return;
        }

        // The app event and the restore request both run inside the Runnable, on the activity's UI
        // thread, after the method has returned.
        _activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportAppEvent("dc:iap:restoreRequested", "");

                VirtualGoods.restore().execute();
            }
        });

    }

    /**
     * This same ID is included as "galnofenInstallID" in every item of a forwarded bundle message.
     */
    public static String getInstallId() {
        return DeviceIdentifiers.getInstallationId().getId();

    }

    // Banner
    private static native void nativeOnBannerDidInit(String event);

    private static native void nativeOnBannerDidDismiss(String event);

    private static native void nativeOnBannerDidLoad(String event);

    private static native void nativeOnBannerDidFail(String event);

    // Takeover
    private static native void nativeOnTakeoverDidDismiss(String event);

    private static native void nativeOnTakeoverDidFail(String event);

    /**
     * The returned boolean decides whether the loaded takeover is shown or dismissed.
     */
    private static native boolean nativeOnTakeoverDidLoad(String event);

    private static native void nativeOnTakeoverRequestDidEnd(String event);

    private static native void nativeOnTakeoverRequestDidStart(String event);

    // Virtual Item Bundle
    private static native void nativeOnProductMessageReceived(String message);

    // Virtual Product Package
    private static native void nativeOnProductPackagesQuerySuccess(String packages);

    private static native void nativeOnProductPackagesQueryFailed(String error);

    private static native void nativeOnProductPackagesPurchaseSuccess(String json);

    /**
     * The JSON argument is the good's JSON, or "{}" when purchaseProductPackage did not find the
     * package.
     */
    private static native void nativeOnProductPackagesPurchaseFailed(String json, String error);

    private static native void nativeOnProductPackagesPurchaseCancelled(String json);

    private static native void nativeOnProductPackagesRestoreSuccess(String packages);

    private static native void nativeOnProductPackagesRestoreFailed(String error);

    private static native void nativeOnDetectGeoIpLocationChange(String country, String city, String region);

}
