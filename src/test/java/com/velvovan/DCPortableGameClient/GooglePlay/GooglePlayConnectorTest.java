/*
 * Drives GooglePlayConnector's static API against a launched game activity and checks the outcome
 * in three places: the native callbacks NativeCalls records, the intents the activity's shadow saw
 * started for result, and the "ShouldAutoLogin" flag in the "GooglePlayConnector" preferences.
 * setUp resets PlayAccount's player ID and the Achievements map by reflection, defines two
 * achievements and clears recorded calls, and only then launches, so each test starts signed out
 * with an empty record. Most tests sign in first through answerSignIn, whose steps run in a fixed
 * order: connect, idle, take the started sign-in intent, answer it, idle again.
 */
package com.velvovan.DCPortableGameClient.GooglePlay;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.PlayAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.NativeCalls;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayConnectorTest {

    /**
     * Set in setUp from launch(). Its shadow holds the intents started for result, and it owns the
     * preferences that autoLogin() reads.
     */
    private DCPortableGameClient activity;

    @Before
    public void setUp() {
        // With no stored player ID, a fresh sign-in sets one, and getGoogleGamePlayerID must then
        // return that same ID.
        ReflectionHelpers.setStaticField(PlayAccount.class, "sPlayerId", null);
        // Cleared before defining, so only a1 and a2 exist and no progress carries over from
        // another test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Achievements.class, "sAchievements").clear();
        Achievements.defineAchievement("a1", Achievement.TYPE_STANDARD, 0);
        // a2 has 10 steps, so incrementing it by 3 later loads as 3 of 10, not completed. a1 is
        // standard and loads with 0 total steps.
        Achievements.defineAchievement("a2", Achievement.TYPE_INCREMENTAL, 10);
        // Cleared before launch, so every count and lastArg in a test covers only calls made from
        // here on.
        NativeCalls.clear();
        activity = launch().get();
    }

    @Test
    public void firstConnectSignsInThroughTheResolutionScreenAndSavesAutoLogin() {
        answerSignIn(Activity.RESULT_OK);

        assertEquals(1, NativeCalls.count("nativeOnGooglePlayConnected"));
        assertTrue(GooglePlayConnector.isConnected());
        // Only a successful first sign-in stores the auto-login flag that later launches rely on.
        assertTrue(autoLogin());
        assertEquals(PlayAccount.getPlayerId(), GooglePlayConnector.getGoogleGamePlayerID());
        assertTrue(GooglePlayConnector.getGoogleGamePlayerID().startsWith("g"));
    }

    @Test
    public void cancelledSignInReportsFailureAndStaysDisconnected() {
        answerSignIn(Activity.RESULT_CANCELED);

        assertEquals("Failed to resolve error", NativeCalls.lastArg("nativeOnGooglePlayConnectFailed"));
        assertEquals(0, NativeCalls.count("nativeOnGooglePlayConnected"));
        assertFalse(GooglePlayConnector.isConnected());
        // autoLogin() defaults to false, so this shows the flag was never stored as true.
        assertFalse(autoLogin());
    }

    @Test
    public void afterSignInStartConnectsAndStopDisconnectsUntilDisconnectTurnsAutoLoginOff() {
        answerSignIn(Activity.RESULT_OK);
        // Drops the first connection's callback, so from here the count of connected callbacks
        // covers only reconnections.
        NativeCalls.clear();

        // With auto-login stored, a new launch connects without any sign-in screen. idle runs the
        // queued connection work.
        ActivityController<DCPortableGameClient> next = launch();
        idle();
        assertEquals(1, NativeCalls.count("nativeOnGooglePlayConnected"));
        assertTrue(GooglePlayConnector.isConnected());
        // Stopping the activity drops the connection, and restarting and resuming it brings the
        // connection back.
        next.pause().stop();
        assertFalse(GooglePlayConnector.isConnected());
        next.restart().resume();
        idle();
        assertTrue(GooglePlayConnector.isConnected());

        // disconnect() also turns auto-login off, so the launch after it stays disconnected.
        GooglePlayConnector.disconnect();
        assertFalse(GooglePlayConnector.isConnected());
        launch();
        idle();
        assertFalse(GooglePlayConnector.isConnected());
        // Two callbacks: one from the second launch and one from the resume after restart. The
        // launch after disconnect adds none.
        assertEquals(2, NativeCalls.count("nativeOnGooglePlayConnected"));
    }

    @Test
    public void reportedAchievementsComeBackFromLoad() throws Exception {
        answerSignIn(Activity.RESULT_OK);

        GooglePlayConnector.unlockAchievement("a1");
        GooglePlayConnector.incrementAchievement("a2", 3);
        // Each report, unlock or increment, gives one reported callback, so there are two in all.
        assertEquals(2, NativeCalls.count("nativeOnGooglePlayAchievementReported"));
        GooglePlayConnector.loadAchievements();
        // The load result arrives as queued work, so idle must run before it is read.
        idle();

        JSONArray loaded = new JSONArray((String) NativeCalls.lastArg("nativeOnGooglePlayAchievementLoaded"));
        // A set ignores the array's order, but each object's string must still match exactly, key
        // order included.
        Set<String> items = new HashSet<>();
        for (int i = 0; i < loaded.length(); i++) {
            items.add(loaded.getJSONObject(i).toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(
                "{\"bIsCompleted\":true,\"nCurrentStep\":0,\"nTotalStep\":0,\"sAchievementID\":\"a1\"}",
                "{\"bIsCompleted\":false,\"nCurrentStep\":3,\"nTotalStep\":10,\"sAchievementID\":\"a2\"}")), items);
    }

    @Test
    public void achievementsScreenAnswersReportErrorsAndSignOut() {
        answerSignIn(Activity.RESULT_OK);
        NativeCalls.clear();

        // RESULT_OK and RESULT_CANCELED produce no callback. Only 10002 does, so names() holds
        // exactly one entry, with that code in its message.
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, 10002}) {
            answerAchievementsScreen(code);
        }
        assertEquals(Arrays.asList("nativeOnGooglePlayAchievementShowFailed"), NativeCalls.names());
        assertEquals("Error occurs with code: 10002", NativeCalls.lastArg("nativeOnGooglePlayAchievementShowFailed"));
        // None of these three results changes the connection.
        assertTrue(GooglePlayConnector.isConnected());

        // RESULT_RECONNECT_REQUIRED from the achievements screen drops the connection and also
        // turns auto-login off.
        answerAchievementsScreen(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
        assertFalse(GooglePlayConnector.isConnected());
        assertFalse(autoLogin());
    }

    @Test
    public void callsWhileNotConnectedReportNotAvailable() {
        // Without connect, unlock and increment each report a failure, giving a count of two. Load
        // and show each report their own failure, and show starts no activity.
        GooglePlayConnector.unlockAchievement("a1");
        GooglePlayConnector.incrementAchievement("a2", 3);
        GooglePlayConnector.loadAchievements();
        GooglePlayConnector.showAchievementView();
        idle();

        assertEquals(2, NativeCalls.count("nativeOnGooglePlayAchievementReportFailed"));
        assertEquals("not available", NativeCalls.lastArg("nativeOnGooglePlayAchievementReportFailed"));
        assertEquals("not available", NativeCalls.lastArg("nativeOnGooglePlayAchievementLoadFailed"));
        assertEquals("not available", NativeCalls.lastArg("nativeOnGooglePlayAchievementShowFailed"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("", GooglePlayConnector.getGoogleGamePlayerID());

        // Even with the client field itself null, the player ID comes back as the empty string.
        ReflectionHelpers.setStaticField(GooglePlayConnector.class, "_apiClient", null);
        assertEquals("", GooglePlayConnector.getGoogleGamePlayerID());
    }

    /** The game's connect() on a fresh install, with the sign-in screen answered as given. */
    private void answerSignIn(int resultCode) {
        // idle runs the queued work before the sign-in intent is read from the activity's shadow.
        GooglePlayConnector.connect();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen is expected under request code 0x9000, while the achievements screen
        // uses 0x9001.
        assertEquals(0x9000, started.requestCode);
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, started.intent.getAction());
        // receiveResult hands the code back to the activity's onActivityResult. The idle after it
        // lets the connection result reach the native callbacks.
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        idle();
    }

    private void answerAchievementsScreen(int resultCode) {
        // No idle here. While connected, showing the view starts the screen at once, and the
        // result is handled during receiveResult, so callers can check right after.
        GooglePlayConnector.showAchievementView();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0x9001, started.requestCode);
        assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
    }

    private boolean autoLogin() {
        // Returns false when the flag was never stored.
        return activity.getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE).getBoolean("ShouldAutoLogin", false);
    }
}
