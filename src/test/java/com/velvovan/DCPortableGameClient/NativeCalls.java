/*
 * Records every native callback the game code makes during a test, as a name plus its arguments
 * held in two static lists, and lets tests query them. Each nested class is a Robolectric shadow.
 * Its @Implementation methods take the place of one project class's native methods and pass their
 * own method name and arguments to record. Tests call clear() during setup, then read the results
 * with names, last, lastArg and count. takeoverAnswer is the one value that flows back into the
 * game code, as the return of the takeover-load callback.
 */
package com.velvovan.DCPortableGameClient;

import com.velvovan.DCPortableGameClient.DCAlertDialog.DCAlertDialogHandler;
import com.velvovan.DCPortableGameClient.DCFileKitExtension.DCFileKitExtension;
import com.velvovan.DCPortableGameClient.FacebookSDK.FacebookManager;
import com.velvovan.DCPortableGameClient.Galnofen.GalnofenWrapper;
import com.velvovan.DCPortableGameClient.GooglePlay.GooglePlayConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side in tests: shadows of the project's native methods (registered for every
 * test in robolectric.properties) record each call the game would receive, in order.
 */
public final class NativeCalls {

    /** The game's answer to nativeOnTakeoverDidLoad. */
    public static boolean takeoverAnswer = true;

    /**
     * names and args grow together in record and shrink together in clear, so index i of args
     * holds the arguments of the call named at index i.
     */
    private static final List<String> names = new ArrayList<>();
    private static final List<List<Object>> args = new ArrayList<>();

    public static void clear() {
        names.clear();
        args.clear();
        // Also resets the takeover answer, so a test that set it to false cannot affect the next
        // test.
        takeoverAnswer = true;
    }

    /** The names of the calls received, in order. */
    public static List<String> names() {
        // Returns a copy, so later records do not change a list a test already holds, and the test
        // cannot alter the record.
        return new ArrayList<>(names);
    }

    /** The arguments of the latest call of that name, or null when there was none. */
    public static List<Object> last(String name) {
        // lastIndexOf finds the latest call with the name. For calls A("x"), B, A("y"), last("A")
        // finds index 2 and returns [y]. Because the lists share indexes, args.get(i) belongs to
        // that call.
        int i = names.lastIndexOf(name);
        return i < 0 ? null : args.get(i);
    }

    /** The first argument of the latest call of that name, or null when there was none. */
    public static Object lastArg(String name) {
        List<Object> a = last(name);
        // For a call recorded with no arguments, such as nativeOnGooglePlayConnected, the list is
        // empty and get(0) throws IndexOutOfBoundsException. Use count or last for those calls.
        return a == null ? null : a.get(0);
    }

    public static int count(String name) {
        // Counts every call with the name, not only the latest. A name never called gives 0.
        int n = 0;
        for (String s : names) {
            if (s.equals(name)) n++;
        }
        return n;
    }

    static void record(String name, Object... values) {
        names.add(name);
        // Arrays.asList wraps the varargs array as a fixed-size list. Int arguments arrive boxed
        // as Integer, and a call with no values stores an empty list.
        args.add(Arrays.asList(values));
    }

    @Implements(DCAlertDialogHandler.class)
    public static class AlertDialog {
        /**
         * Stores both ints in order, alert ID first and button index second.
         */
        @Implementation
        protected static void nativeOnAlertDialogButtonClicked(int nAlertID, int nButtonIndex) { record("nativeOnAlertDialogButtonClicked", nAlertID, nButtonIndex); }
    }

    @Implements(DCFileKitExtension.class)
    public static class FileKit {
        @Implementation
        protected static void nativeOnFileKitImageSaved() { record("nativeOnFileKitImageSaved"); }
        @Implementation
        protected static void nativeOnFileKitImageSaveFailed(String sReason) { record("nativeOnFileKitImageSaveFailed", sReason); }
    }

    /**
     * Each Facebook callback carries one string, except the Graph API, image share and game
     * request callbacks, which also carry cargo.
     */
    @Implements(FacebookManager.class)
    public static class Facebook {
        @Implementation
        protected static void nativeOnLoginSuccess(String s) { record("nativeOnLoginSuccess", s); }
        @Implementation
        protected static void nativeOnLoginCancelled(String s) { record("nativeOnLoginCancelled", s); }
        @Implementation
        protected static void nativeOnLoginError(String s) { record("nativeOnLoginError", s); }
        @Implementation
        protected static void nativeOnLogoutResult(String s) { record("nativeOnLogoutResult", s); }
        /**
         * Two-argument callbacks store [s, cargo]. lastArg returns s, and last(...).get(1) returns
         * cargo.
         */
        @Implementation
        protected static void nativeOnFbGraphAPIResult(String s, String cargo) { record("nativeOnFbGraphAPIResult", s, cargo); }
        @Implementation
        protected static void nativeOnFbImageShareResult(String s, String cargo) { record("nativeOnFbImageShareResult", s, cargo); }
        @Implementation
        protected static void nativeOnFbGraphAPIError(String s, String cargo) { record("nativeOnFbGraphAPIError", s, cargo); }
        @Implementation
        protected static void nativeOnFbImageShareError(String s, String cargo) { record("nativeOnFbImageShareError", s, cargo); }
        @Implementation
        protected static void nativeOnFbGameRequestResult(String s, String cargo) { record("nativeOnFbGameRequestResult", s, cargo); }
        @Implementation
        protected static void nativeOnFbGameRequestError(String s, String cargo) { record("nativeOnFbGameRequestError", s, cargo); }
        @Implementation
        protected static void nativeOnFbGameRequestCancelled(String s, String cargo) { record("nativeOnFbGameRequestCancelled", s, cargo); }
    }

    @Implements(GooglePlayConnector.class)
    public static class GooglePlay {
        /**
         * Records no arguments, so query this call with count or names, not with lastArg.
         */
        @Implementation
        protected static void nativeOnGooglePlayConnected() { record("nativeOnGooglePlayConnected"); }
        @Implementation
        protected static void nativeOnGooglePlayConnectFailed(String s) { record("nativeOnGooglePlayConnectFailed", s); }
        @Implementation
        protected static void nativeOnGooglePlayAchievementLoaded(String s) { record("nativeOnGooglePlayAchievementLoaded", s); }
        @Implementation
        protected static void nativeOnGooglePlayAchievementLoadFailed(String s) { record("nativeOnGooglePlayAchievementLoadFailed", s); }
        @Implementation
        protected static void nativeOnGooglePlayAchievementShowFailed(String s) { record("nativeOnGooglePlayAchievementShowFailed", s); }
        @Implementation
        protected static void nativeOnGooglePlayAchievementReported() { record("nativeOnGooglePlayAchievementReported"); }
        @Implementation
        protected static void nativeOnGooglePlayAchievementReportFailed(String s) { record("nativeOnGooglePlayAchievementReportFailed", s); }
    }

    /**
     * Each Galnofen callback carries one string, except the purchase failure, which carries two,
     * and the location change, which carries three.
     */
    @Implements(GalnofenWrapper.class)
    public static class Galnofen {
        @Implementation
        protected static void nativeOnBannerDidInit(String e) { record("nativeOnBannerDidInit", e); }
        @Implementation
        protected static void nativeOnBannerDidDismiss(String e) { record("nativeOnBannerDidDismiss", e); }
        @Implementation
        protected static void nativeOnBannerDidLoad(String e) { record("nativeOnBannerDidLoad", e); }
        @Implementation
        protected static void nativeOnBannerDidFail(String e) { record("nativeOnBannerDidFail", e); }
        @Implementation
        protected static void nativeOnTakeoverDidDismiss(String e) { record("nativeOnTakeoverDidDismiss", e); }
        @Implementation
        protected static void nativeOnTakeoverDidFail(String e) { record("nativeOnTakeoverDidFail", e); }
        /**
         * The call is recorded and also answered. The game code receives takeoverAnswer, which is
         * true unless a test set it to false after the last clear().
         */
        @Implementation
        protected static boolean nativeOnTakeoverDidLoad(String e) { record("nativeOnTakeoverDidLoad", e); return takeoverAnswer; }
        @Implementation
        protected static void nativeOnTakeoverRequestDidEnd(String e) { record("nativeOnTakeoverRequestDidEnd", e); }
        @Implementation
        protected static void nativeOnTakeoverRequestDidStart(String e) { record("nativeOnTakeoverRequestDidStart", e); }
        @Implementation
        protected static void nativeOnProductMessageReceived(String s) { record("nativeOnProductMessageReceived", s); }
        @Implementation
        protected static void nativeOnProductPackagesQuerySuccess(String s) { record("nativeOnProductPackagesQuerySuccess", s); }
        @Implementation
        protected static void nativeOnProductPackagesQueryFailed(String s) { record("nativeOnProductPackagesQueryFailed", s); }
        @Implementation
        protected static void nativeOnProductPackagesPurchaseSuccess(String s) { record("nativeOnProductPackagesPurchaseSuccess", s); }
        /**
         * Stores the error string second, after s.
         */
        @Implementation
        protected static void nativeOnProductPackagesPurchaseFailed(String s, String error) { record("nativeOnProductPackagesPurchaseFailed", s, error); }
        @Implementation
        protected static void nativeOnProductPackagesPurchaseCancelled(String s) { record("nativeOnProductPackagesPurchaseCancelled", s); }
        @Implementation
        protected static void nativeOnProductPackagesRestoreSuccess(String s) { record("nativeOnProductPackagesRestoreSuccess", s); }
        @Implementation
        protected static void nativeOnProductPackagesRestoreFailed(String s) { record("nativeOnProductPackagesRestoreFailed", s); }
        /**
         * Stores the three strings in the order country, city, region.
         */
        @Implementation
        protected static void nativeOnDetectGeoIpLocationChange(String country, String city, String region) { record("nativeOnDetectGeoIpLocationChange", country, city, region); }
    }
}
