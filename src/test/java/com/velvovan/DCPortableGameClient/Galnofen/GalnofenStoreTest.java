/*
 * Robolectric tests for GalnofenWrapper's store and event calls. Each setup resets GalnofenServer,
 * clears native calls, launches the activity, initialises the wrapper and lists two goods:
 * consumable gems100 with a local price of 120, and non-consumable noads with none. It then
 * queries the packages and idles, so every test starts with one
 * nativeOnProductPackagesQuerySuccess recorded. Server switches (setPayPurchases,
 * setPurchasesFail, setRestoresFail, setMessageLookupsFail) choose each outcome. Tests check both
 * the native callbacks and the server's event log, whose names eventNames() lists.
 */
package com.velvovan.DCPortableGameClient.Galnofen;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static com.velvovan.DCPortableGameClient.GameClient.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velvovan.DCPortableGameClient.NativeCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import galnofen.android.GalnofenServer;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.virtualgood.AppStoreLocalizedData;
import galnofen.android.virtualgood.PriceAndCurrency;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualitem.VirtualItem;
import galnofen.android.virtualitem.VirtualItemAndQuantity;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalnofenStoreTest {

    @Before
    public void setUp() throws Exception {
        GalnofenServer.reset();
        NativeCalls.clear();
        launch();
        GalnofenWrapper.init();
        // Each good gets fields derived from its id; see good() below.
        GalnofenServer.listGoods(
                good("gems100", new PriceAndCurrency(120), VirtualItemType.Consumable, 100, "gem"),
                good("noads", null, VirtualItemType.NonConsumable, 1, "noads"));
        GalnofenWrapper.queryProductPackages();
        idle();
    }

    @Test
    public void queryGivesEveryListedGoodAsAPackage() throws Exception {
        JSONArray packages = new JSONArray((String) NativeCalls.lastArg("nativeOnProductPackagesQuerySuccess"));
        assertEquals(2, packages.length());
        JSONObject gems = packages.getJSONObject(0);
        assertEquals("gems100", gems.getString("packageID"));
        assertEquals("gems100 name", gems.getString("name"));
        assertEquals("com.dc.gems100", gems.getString("sku"));
        assertEquals("gems100 desc", gems.getString("desc"));
        assertTrue(gems.getBoolean("visible"));
        // seq 7 and both categories come from good(). price is the base 0.99, and localPrice is
        // the localized 120.
        assertEquals(7, gems.getInt("seq"));
        assertEquals("[\"shop\",\"sale\"]", gems.getJSONArray("categories").toString());
        assertEquals(0.99, gems.getDouble("price"), 0);
        assertEquals(120, gems.getDouble("localPrice"), 0);
        assertEquals("gems100", gems.getJSONObject("cargo").getString("tag"));
        JSONObject entry = gems.getJSONArray("virtualItemArray").getJSONObject(0);
        assertEquals(100, entry.get("qty"));
        JSONObject item = entry.getJSONObject("item");
        assertEquals("gem", item.getString("productID"));
        assertEquals("gem name", item.getString("name"));
        assertEquals("gem desc", item.getString("desc"));
        // Consumable maps to type 1. NonConsumable maps to type 2, as checked for noads below.
        assertEquals(1, item.getInt("type"));
        assertEquals("gem", item.getJSONObject("cargo").getString("tag"));

        JSONObject noads = packages.getJSONObject(1);
        assertEquals("noads", noads.getString("packageID"));
        // A good without localized data has no localPrice key at all, rather than a null value.
        assertFalse(noads.has("localPrice"));
        assertEquals(2, noads.getJSONArray("virtualItemArray").getJSONObject(0).getJSONObject("item").getInt("type"));
    }

    @Test
    public void paidPurchaseSucceedsAndDeliversItsItemsAsAMessage() throws Exception {
        // With paying on, a purchase logs requested then completed. It reports success and
        // delivers a message whose ID matches the first pending server message.
        GalnofenServer.setPayPurchases(true);
        GalnofenWrapper.purchaseProductPackage("gems100");
        idle();

        assertEquals(Arrays.asList("dc:iap:purchaseRequested", "dc:iap:purchaseCompleted"), eventNames());
        assertEquals("gems100", GalnofenServer.getEvents().get(1).getJSONObject("params").getString("packageID"));
        assertEquals("gems100", new JSONObject((String) NativeCalls.lastArg("nativeOnProductPackagesPurchaseSuccess")).getString("packageID"));
        JSONObject message = new JSONObject((String) NativeCalls.lastArg("nativeOnProductMessageReceived"));
        assertEquals(GalnofenServer.getPendingMessages().get(0).getMessageId(), message.getString("messageID"));
        assertEquals("gems100", message.getString("category"));
        JSONObject item = message.getJSONArray("items").getJSONObject(0);
        // qty arrives as the text "100". The item's sku is the package id.
        assertEquals("100", item.get("qty"));
        assertEquals("gems100", item.getString("sku"));
        assertEquals(GalnofenServer.STORE_SYSTEM_ID, item.getString("src"));
        assertEquals(GalnofenWrapper.getInstallId(), item.getString("galnofenInstallID"));
        assertEquals("gem", item.getJSONObject("item").getString("productID"));
    }

    @Test
    public void unpaidFailedAndUnknownPurchasesReachTheGameAsCancelledOrFailed() throws Exception {
        // Paying is off here, so the purchase comes back as cancelled.
        GalnofenWrapper.purchaseProductPackage("gems100");
        idle();
        assertEquals("gems100", new JSONObject((String) NativeCalls.lastArg("nativeOnProductPackagesPurchaseCancelled")).getString("packageID"));

        // With failures on, the failed callback carries the package JSON and the server's message
        // text.
        GalnofenServer.setPurchasesFail(true);
        GalnofenWrapper.purchaseProductPackage("noads");
        idle();
        List<Object> failed = NativeCalls.last("nativeOnProductPackagesPurchaseFailed");
        assertEquals("noads", new JSONObject((String) failed.get(0)).getString("packageID"));
        assertTrue(((String) failed.get(1)).contains("failed on the server"));
        assertEquals(Arrays.asList("dc:iap:purchaseRequested", "dc:iap:purchaseCancelled",
                "dc:iap:purchaseRequested", "dc:iap:purchaseFailed"), eventNames());
        assertEquals("noads", GalnofenServer.getEvents().get(3).getJSONObject("params").getString("packageID"));

        // An unknown package fails at once with "{}" and "Package(x) not found" and logs no server
        // event, so the count stays 4.
        GalnofenWrapper.purchaseProductPackage("x");
        idle();
        assertEquals(Arrays.asList("{}", "Package(x) not found"), NativeCalls.last("nativeOnProductPackagesPurchaseFailed"));
        assertEquals(4, GalnofenServer.getEvents().size());
        assertEquals(0, NativeCalls.count("nativeOnProductPackagesPurchaseSuccess") + NativeCalls.count("nativeOnProductMessageReceived"));
    }

    @Test
    public void onlyAMessageConsumedWithSuccessIsAcknowledgedAndPendingOnesComeAgain() throws Exception {
        GalnofenServer.setPayPurchases(true);
        GalnofenWrapper.purchaseProductPackage("gems100");
        // Two paid purchases leave two pending messages, one per package.
        GalnofenWrapper.purchaseProductPackage("noads");
        idle();
        List<VirtualItemBundleMessage> messages = GalnofenServer.getPendingMessages();
        String done = messages.get(0).getMessageId();
        String undone = messages.get(1).getMessageId();

        // Only a consume with success true is acknowledged. A false consume leaves the message
        // pending, and an unknown id has no effect.
        GalnofenWrapper.consumeMessage(done, true);
        GalnofenWrapper.consumeMessage(undone, false);
        GalnofenWrapper.consumeMessage("unknown", true);
        idle();
        assertEquals(Collections.singletonList(done), GalnofenServer.getAcknowledgedMessageIds());
        assertEquals(1, GalnofenServer.getPendingMessages().size());
        assertEquals(undone, GalnofenServer.getPendingMessages().get(0).getMessageId());

        NativeCalls.clear();
        // Checking again delivers only the message that is still pending.
        GalnofenWrapper.checkPendingPurchases();
        idle();
        assertEquals(1, NativeCalls.count("nativeOnProductMessageReceived"));
        assertEquals(undone, new JSONObject((String) NativeCalls.lastArg("nativeOnProductMessageReceived")).getString("messageID"));

        // A failed lookup delivers no list: nothing reaches the game and the message stays pending.
        GalnofenServer.setMessageLookupsFail(true);
        GalnofenWrapper.checkPendingPurchases();
        idle();
        assertEquals(1, NativeCalls.count("nativeOnProductMessageReceived"));
        assertEquals(1, GalnofenServer.getPendingMessages().size());
    }

    @Test
    public void restoreGivesThePaidGoodsWithAnEventForEach() throws Exception {
        GalnofenServer.setPayPurchases(true);
        GalnofenWrapper.purchaseProductPackage("gems100");
        GalnofenWrapper.purchaseProductPackage("noads");
        idle();
        // Counting first lets the restore events be checked on their own.
        int before = GalnofenServer.getEvents().size();

        GalnofenWrapper.restorePurchases();
        idle();
        // Each restore logs one restoreRequested, then one restoreCompleted per paid good, in
        // purchase order (gems100 then noads).
        assertEquals(Arrays.asList("dc:iap:restoreRequested", "dc:iap:restoreCompleted", "dc:iap:restoreCompleted"), eventNames().subList(before, before + 3));
        assertEquals(before + 3, GalnofenServer.getEvents().size());
        assertEquals("noads", GalnofenServer.getEvents().get(before + 2).getJSONObject("params").getString("packageID"));
        JSONArray restored = new JSONArray((String) NativeCalls.lastArg("nativeOnProductPackagesRestoreSuccess"));
        assertEquals(2, restored.length());
        assertEquals("gems100", restored.getJSONObject(0).getString("packageID"));
    }

    @Test
    public void restoreFailureOnTheServerReachesTheGame() throws Exception {
        // A server-side restore failure logs restoreFailed and reports the failure text without
        // any success call.
        GalnofenServer.setRestoresFail(true);
        GalnofenWrapper.restorePurchases();
        idle();
        assertEquals(Arrays.asList("dc:iap:restoreRequested", "dc:iap:restoreFailed"), eventNames());
        assertTrue(((String) NativeCalls.lastArg("nativeOnProductPackagesRestoreFailed")).contains("Restore failed"));
        assertEquals(0, NativeCalls.count("nativeOnProductPackagesRestoreSuccess"));
    }

    @Test
    public void appEventSendsJsonParametersAsTextAndOtherwiseNone() throws Exception {
        GalnofenWrapper.reportAppEvent("level_up", "{\"level\":3}");
        GalnofenWrapper.reportAppEvent("empty", "");
        GalnofenWrapper.reportAppEvent("broken", "level=3");

        List<JSONObject> events = GalnofenServer.getEvents();
        assertEquals(Arrays.asList("level_up", "empty", "broken"), eventNames());
        // The numeric 3 arrives as the text "3".
        assertEquals("{\"level\":\"3\"}", events.get(0).getJSONObject("params").toString());
        // Empty or non-JSON parameters still send the event, with an empty params object.
        assertEquals(0, events.get(1).getJSONObject("params").length());
        assertEquals(0, events.get(2).getJSONObject("params").length());
    }

    @Test
    public void beforeTheActivityStartedGalnofenCallsOnlyLogNotInitialized() {
        // Nulling the activity reference recreates the state before init.
        ReflectionHelpers.setStaticField(GalnofenWrapper.class, "_activityRef", null);
        NativeCalls.clear();
        int logged = log("GalnofenWrapper").size();

        GalnofenWrapper.reportAppEvent("level_up", "{\"level\":3}");
        GalnofenWrapper.queryProductPackages();
        GalnofenWrapper.purchaseProductPackage("gems100");
        GalnofenWrapper.restorePurchases();
        GalnofenWrapper.checkPendingPurchases();
        // Without init, hasTakeover answers 0.
        assertEquals(0, GalnofenWrapper.hasTakeover("level_up"));
        idle();

        List<String> lines = log("GalnofenWrapper");
        // All six calls, hasTakeover included, log "Galnofen is not initialized" once each. They
        // send no event and no native call.
        assertEquals(Collections.nCopies(6, "Galnofen is not initialized"), lines.subList(logged, lines.size()));
        assertEquals(0, GalnofenServer.getEvents().size());
        assertTrue(NativeCalls.names().isEmpty());
    }

    @Test
    public void installIdStaysTheSameWhenTheActivityIsCreatedAgain() {
        String id = GalnofenWrapper.getInstallId();
        assertNotNull(id);
        // Launching a new activity must not change the install id.
        launch();
        assertEquals(id, GalnofenWrapper.getInstallId());
    }

    @Test
    public void geoIpChangeFromTheServerReachesTheGame() {
        // The three strings reach the game in the order given.
        GalnofenServer.reportGeoIpChange("JP", "Osaka", "Kansai");
        idle();
        assertEquals(Arrays.asList("JP", "Osaka", "Kansai"), NativeCalls.last("nativeOnDetectGeoIpLocationChange"));
    }

    /**
     * The "name" of each logged server event, in logging order.
     */
    private static List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : GalnofenServer.getEvents()) {
            names.add(event.getString("name"));
        }
        return names;
    }

    /**
     * Example: good("gems100", …) gives name "gems100 name", sku "com.dc.gems100", description
     * "gems100 desc", visible, seq 7 and categories shop and sale. It holds a bundle of qty items,
     * a base price of 0.99, an optional local price and cargo {"tag":"gems100"}.
     */
    private static VirtualGood good(String id, PriceAndCurrency localPrice, VirtualItemType type, int qty, String itemId) throws Exception {
        VirtualItem item = new VirtualItem(itemId, itemId + " name", itemId + " desc", type, new JSONObject().put("tag", itemId));
        return new VirtualGood(id, id + " name", "com.dc." + id, id + " desc", true, 7, Arrays.asList("shop", "sale"),
                new VirtualItemBundle(Collections.singletonList(new VirtualItemAndQuantity(item, qty))),
                new PriceAndCurrency(0.99), localPrice == null ? null : new AppStoreLocalizedData(localPrice),
                new JSONObject().put("tag", id));
    }
}
