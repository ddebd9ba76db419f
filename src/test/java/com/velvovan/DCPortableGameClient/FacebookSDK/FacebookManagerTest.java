/*
 * Robolectric tests for FacebookManager: login and logout, Graph API calls, image share and game
 * requests. Before each test, the current access token and the SDK's static tracker list are
 * cleared, the activity is launched, the SDK is initialised with app id "1234" and recorded native
 * calls are cleared. Login screens are answered through the shadow activity with answerLogin,
 * which plays user u1 with token t1 and the chosen permissions and expiry. Graph, share and
 * request calls that lack a permission start a login for only the missing one first. Each result
 * is checked as the JSON text, plus the caller's cargo string, passed to a native callback.
 */
package com.velvovan.DCPortableGameClient.FacebookSDK;

import static com.velvovan.DCPortableGameClient.GameClient.idle;
import static com.velvovan.DCPortableGameClient.GameClient.launch;
import static com.velvovan.DCPortableGameClient.GameClient.log;
import static com.velvovan.DCPortableGameClient.NativeCalls.last;
import static com.velvovan.DCPortableGameClient.NativeCalls.lastArg;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.NativeCalls;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    /** 2100-01-01: the stand-in checks expiry against the real clock. */
    private static final long FAR = 4102444800000L;
    private static final int OK = Activity.RESULT_OK;
    private static final int CANCELED = Activity.RESULT_CANCELED;
    /**
     * The JSON the game gets for a cancelled login. It is also the error text for a Graph call or
     * share whose extra-permission login is cancelled.
     */
    private static final String CANCELLED = "[{\"FacebookManagerUserLoginCancelled\":true}]";
    /**
     * A game request with a message, one recipient in "to", a title and data.
     */
    private static final String REQUEST = "{\"message\":\"Join\",\"to\":\"42\",\"title\":\"T\",\"data\":\"d\"}";

    private ActivityController<DCPortableGameClient> controller;
    private ShadowActivity screen;

    @Before
    public void setUp() {
        // Clearing the token means every test starts logged out.
        AccessToken.setCurrentAccessToken(null);
        // Empties the static tracker list, so only the tracker from this test's activity follows
        // token changes.
        ReflectionHelpers.<List<?>>getStaticField(AccessTokenTracker.class, "trackers").clear();
        controller = launch();
        screen = shadowOf(controller.get());
        // Initialised after launch. The clear that follows keeps init's own native calls out of
        // the assertions.
        FacebookManager.initFacebookSDK("1234");
        NativeCalls.clear();
    }

    @Test
    public void loginAsksForReadPermissionsReportsTheTokenAndLaterAnswersAtOnce() throws Exception {
        // Type 0 is a read login, which asks for email and public_profile.
        FacebookManager.login(0);
        Intent asked = answerLogin(OK, FAR, "email", "public_profile");

        assertEquals(asList("email", "public_profile"), asked.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        String success = (String) lastArg("nativeOnLoginSuccess");
        JSONObject info = new JSONArray(success).getJSONObject(0);
        assertEquals("u1", info.get("FacebookManagerUserLoginUserId"));
        assertEquals("t1", info.get("FacebookManagerUserLoginUserToken"));
        // Times are sent as seconds in text: FAR is 4102444800000 ms, and dividing by 1000 gives
        // "4102444800". The last refresh is converted the same way.
        assertEquals("4102444800", info.get("FacebookManagerUserLoginUserTokenExpiry"));
        assertEquals(Long.toString(AccessToken.getCurrentAccessToken().getLastRefresh().getTime() / 1000),
                info.get("FacebookManagerUserLoginUserTokenLastRefresh"));
        assertTrue(FacebookManager.isFacebookLoggedIn());
        // App id, user id and token, in the order user() reads them.
        assertEquals(asList("1234", "u1", "t1"), user());

        // With a valid token, a second login opens no screen and sends the same success JSON
        // again, making two calls.
        FacebookManager.login(0);
        assertNull(screen.getNextStartedActivityForResult());
        assertEquals(2, NativeCalls.count("nativeOnLoginSuccess"));
        assertEquals(success, lastArg("nativeOnLoginSuccess"));
    }

    @Test
    public void loginCancelAndErrorReachTheGameAndOnlyZeroOrOneOpenTheScreen() {
        FacebookManager.login(0);
        answerLogin(CANCELED, FAR);
        assertEquals(CANCELLED, lastArg("nativeOnLoginCancelled"));
        FacebookManager.login(0);
        // RESULT_FIRST_USER is neither OK nor CANCELED, so it reports a login error and leaves the
        // user logged out.
        answerLogin(Activity.RESULT_FIRST_USER, FAR);
        assertEquals("[{\"FacebookManagerUserLoginError\":true}]", lastArg("nativeOnLoginError"));
        assertFalse(FacebookManager.isFacebookLoggedIn());

        // Type 1 asks for publish_actions only. Type 2 opens no screen and just logs the type
        // error.
        FacebookManager.login(1);
        assertEquals(asList("publish_actions"), asked(screen.getNextStartedActivityForResult().intent));
        FacebookManager.login(2);
        assertNull(screen.getNextStartedActivityForResult());
        assertTrue(log("Facebook_Manager").contains("ConnectFacebook: PermissionType Error: Neither Read or Publish types were passed."));
    }

    @Test
    public void logoutTellsTheGameAndClearsTheUser() {
        loggedIn("email");
        FacebookManager.logout();

        // After logout all three getters return "".
        assertEquals("[{\"FacebookManagerUserLogout\":true}]", lastArg("nativeOnLogoutResult"));
        assertEquals(asList("", "", ""), user());
    }

    @Test
    public void graphRequestSendsTheAnswerWithItsCargo() {
        loggedIn("email");
        // The fields JSON becomes the request's params. The reply arrives asynchronously, and the
        // cargo "c1" comes back as the second argument.
        FacebookManager.fbGraphAPI("me", "{\"fields\":\"id,name\"}", "GET", "", "c1");
        idle();

        assertEquals(asList("{\"path\":\"me\",\"method\":\"GET\",\"params\":{\"fields\":\"id,name\"}}", "c1"), last("nativeOnFbGraphAPIResult"));
    }

    @Test
    public void graphRequestLogsInForMissingPermissionsFirst() {
        loggedIn("email", "public_profile");
        // The token already has email, so the login asks for user_friends only. The request then
        // runs, and the slash in the path appears as \/ in the expected text.
        FacebookManager.fbGraphAPI("me/friends", "{}", "GET", "email,user_friends", "c1");
        assertEquals(asList("user_friends"), asked(answerLogin(OK, FAR, "email", "user_friends")));
        assertEquals(asList("{\"path\":\"me\\/friends\",\"method\":\"GET\",\"params\":{}}", "c1"), last("nativeOnFbGraphAPIResult"));

        // A POST needs publish_actions, so a publish login (EXTRA_PUBLISH true) comes first.
        // Cancelling it ends the call with the cancelled JSON as a Graph error.
        FacebookManager.fbGraphAPI("me/feed", "{}", "POST", "", "c1");
        Intent asked = answerLogin(CANCELED, FAR);
        assertEquals(asList("publish_actions"), asked(asked));
        assertTrue(asked.getBooleanExtra(LoginManager.EXTRA_PUBLISH, false));
        assertEquals(asList(CANCELLED, "c1"), last("nativeOnFbGraphAPIError"));

        // Granting publish_actions lets the retried POST complete.
        FacebookManager.fbGraphAPI("me/feed", "{}", "POST", "", "c1");
        answerLogin(OK, FAR, "publish_actions");
        assertEquals(asList("{\"path\":\"me\\/feed\",\"method\":\"POST\",\"params\":{}}", "c1"), last("nativeOnFbGraphAPIResult"));
    }

    @Test
    public void imageSharePostsThePictureWithTheFields() throws Exception {
        // With publish_actions already granted, the share goes straight to the photo post.
        loggedIn("publish_actions");
        share();
        idle();

        List<Object> shared = last("nativeOnFbImageShareResult");
        assertEquals("c2", shared.get(1));
        String response = (String) shared.get(0);
        // Takes the text from the first '{' after index 0 up to the last ", error:", so the
        // response must embed the request JSON there. imageSource must be a positive number.
        JSONObject graph = new JSONObject(response.substring(response.indexOf('{', 1), response.lastIndexOf(", error:")));
        assertEquals("me/photos", graph.get("path"));
        assertEquals("POST", graph.get("method"));
        assertEquals("hi", graph.getJSONObject("params").get("caption"));
        assertTrue(graph.getJSONObject("params").getInt("imageSource") > 0);
    }

    @Test
    public void imageShareWithoutPublishActionsLogsInForItFirst() {
        // Without publish_actions, the share first asks for it. A cancel reports a share error
        // with cargo c2, and a grant lets the next share succeed.
        loggedIn("email");
        share();
        assertEquals(asList("publish_actions"), asked(answerLogin(CANCELED, FAR)));
        assertEquals(asList(CANCELLED, "c2"), last("nativeOnFbImageShareError"));

        share();
        answerLogin(OK, FAR, "email", "publish_actions");
        assertEquals("c2", last("nativeOnFbImageShareResult").get(1));
    }

    @Test
    public void imageShareWhoseTokenHasExpiredTellsTheShareError() {
        loggedIn("email");
        share();
        // The publish login hands back a token that has already expired: the response has no JSON.
        answerLogin(OK, 1000L, "publish_actions");

        // The expired token yields the share's own error, and no Graph API error is sent.
        assertEquals(asList(error("ImageShare", "return graph object error"), "c2"), last("nativeOnFbImageShareError"));
        assertEquals(0, NativeCalls.count("nativeOnFbGraphAPIError"));
    }

    @Test
    public void gameRequestShowsTheDialogAndReportsItsAnswer() {
        loggedIn("user_friends");
        // The dialog receives message, title, data and a one-element recipient list built from
        // "to". Its result comes back as {"requestId","to"} with cargo c3.
        FacebookManager.fbGameRequest(REQUEST, "c3");
        Intent dialog = dialog();
        assertEquals("Join", dialog.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        assertEquals("T", dialog.getStringExtra(GameRequestDialog.EXTRA_TITLE));
        assertEquals(asList("42"), dialog.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        assertEquals("d", dialog.getStringExtra(GameRequestDialog.EXTRA_DATA));
        screen.receiveResult(dialog, OK, new Intent().putExtra(GameRequestDialog.RESULT_REQUEST_ID, "r1")
                .putStringArrayListExtra(GameRequestDialog.RESULT_RECIPIENTS, new ArrayList<>(asList("42"))));
        assertEquals(asList("{\"requestId\":\"r1\",\"to\":[\"42\"]}", "c3"), last("nativeOnFbGameRequestResult"));

        FacebookManager.fbGameRequest(REQUEST, "c3");
        // A cancelled dialog reports "oncancel".
        screen.receiveResult(dialog(), CANCELED, null);
        assertEquals(asList("oncancel", "c3"), last("nativeOnFbGameRequestCancelled"));
    }

    @Test
    public void gameRequestWithoutUserFriendsLogsInForItFirst() {
        loggedIn("email");
        FacebookManager.fbGameRequest(REQUEST, "c3");
        // Only user_friends is asked for, and the request dialog opens once it is granted.
        assertEquals(asList("user_friends"), asked(answerLogin(OK, FAR, "email", "user_friends")));
        assertEquals("Join", dialog().getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
    }

    @Test
    public void requestsWhileLoggedOutReportUserNotLoggedIn() {
        // While logged out, each call reports "user not logged in" with its own cargo, and no
        // screen opens.
        FacebookManager.fbGraphAPI("me", "{}", "GET", "", "c1");
        share();
        FacebookManager.fbGameRequest(REQUEST, "c3");

        assertEquals(asList(error("GraphAPI", "user not logged in"), "c1"), last("nativeOnFbGraphAPIError"));
        assertEquals(asList(error("ImageShare", "user not logged in"), "c2"), last("nativeOnFbImageShareError"));
        assertEquals(asList(error("GameRequest", "user not logged in"), "c3"), last("nativeOnFbGameRequestError"));
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void badFieldsAreReportedAndARequestWithoutMessageIsDropped() {
        loggedIn("user_friends");
        String failed = "convert jsonStrToMap failed, please make sure fields are supplied";
        // "id,name" is not JSON, so the fields conversion fails. A null request reports
        // "Parameters not existed".
        FacebookManager.fbGraphAPI("me", "id,name", "GET", "", "c1");
        assertEquals(asList(error("GraphAPI", failed), "c1"), last("nativeOnFbGraphAPIError"));
        FacebookManager.fbGameRequest("id,name", "c3");
        assertEquals(asList(error("GameRequest", failed), "c3"), last("nativeOnFbGameRequestError"));
        FacebookManager.fbGameRequest(null, "c3");
        assertEquals(asList(error("GameRequest", "Parameters not existed"), "c3"), last("nativeOnFbGameRequestError"));

        // A request without a message is dropped silently: only the three errors above are
        // recorded, and no dialog opens.
        FacebookManager.fbGameRequest("{\"to\":\"42\"}", "c3");
        assertEquals(3, NativeCalls.names().size());
        assertNull(screen.getNextStartedActivityForResult());
    }

    @Test
    public void afterTheActivityIsDestroyedTokenChangesAreNoLongerFollowed() {
        // Setting the token directly is followed by the manager.
        AccessToken.setCurrentAccessToken(new AccessToken("t2", "1234", "u2", asList("email"), new Date(FAR), new Date()));
        assertEquals("u2", FacebookManager.getFacebookUserID());

        // After destroy, clearing the token leaves the user id at "u2", so the manager no longer
        // follows token changes.
        controller.pause().stop().destroy();
        AccessToken.setCurrentAccessToken(null);
        assertEquals("u2", FacebookManager.getFacebookUserID());
    }

    /**
     * Logs in with the given permissions, then clears the recorded calls so tests see only what
     * comes after.
     */
    private void loggedIn(String... permissions) {
        FacebookManager.login(0);
        answerLogin(OK, FAR, permissions);
        NativeCalls.clear();
    }

    /** Answers the login screen as user u1 with token t1; returns the screen's intent. */
    private Intent answerLogin(int resultCode, long expires, String... permissions) {
        // Fails unless the next screen started for a result is the login screen. The idle() below
        // lets callbacks posted by the result run.
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, started.requestCode);
        screen.receiveResult(started.intent, resultCode, new Intent()
                .putExtra(LoginManager.RESULT_USER_ID, "u1").putExtra(LoginManager.RESULT_TOKEN, "t1")
                .putStringArrayListExtra(LoginManager.RESULT_PERMISSIONS, new ArrayList<>(asList(permissions)))
                .putExtra(LoginManager.RESULT_EXPIRES, expires));
        idle();
        return started.intent;
    }

    private static List<String> user() {
        return asList(FacebookManager.getFacebookAppID(), FacebookManager.getFacebookUserID(), FacebookManager.getFacebookAccessToken());
    }

    /**
     * The permissions a login screen asked for.
     */
    private static List<String> asked(Intent login) {
        return login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
    }

    private Intent dialog() {
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        assertEquals(GameRequestDialog.GAME_REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    /**
     * Example: error("GraphAPI", "user not logged in") gives
     * [{"FacebookManagerFbGraphAPIError":"user not logged in"}].
     */
    private static String error(String api, String text) {
        return "[{\"FacebookManagerFb" + api + "Error\":\"" + text + "\"}]";
    }

    /**
     * Shares a 2×2, 16-byte image to me/photos with caption "hi" and cargo "c2".
     */
    private static void share() {
        FacebookManager.fbImageShare("me/photos", "{\"caption\":\"hi\"}", new byte[16], 2, 2, "c2");
    }
}
