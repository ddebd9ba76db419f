// Stand-in for the Facebook SDK (sign-in service): starts the login screen and turns its answer into a token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The login screen is started with ACTION_LOGIN for LOGIN_REQUEST_CODE. Its answer, delivered
 * through CallbackManager.onActivityResult, is:
 * RESULT_OK with RESULT_USER_ID, RESULT_TOKEN, RESULT_PERMISSIONS (String array list) and
 * RESULT_EXPIRES (long millis) -> new current token and onSuccess; RESULT_CANCELED -> onCancel;
 * anything else -> onError.
 */
public class LoginManager {
    /** The real SDK's login request code (0xface). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Requested permissions, a String array list. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** true for publish permissions, false for read permissions. */
    public static final String EXTRA_PUBLISH = "com.facebook.login.PUBLISH";

    public static final String RESULT_USER_ID = "com.facebook.login.USER_ID";
    public static final String RESULT_TOKEN = "com.facebook.login.TOKEN";
    /** Granted permissions, a String array list. */
    public static final String RESULT_PERMISSIONS = "com.facebook.login.GRANTED_PERMISSIONS";
    /** Expiry time in milliseconds since the epoch, a long. */
    public static final String RESULT_EXPIRES = "com.facebook.login.EXPIRES";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permission names are not checked here; the real SDK throws when a read request holds a
        // publish permission.
        startLogin(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, true);
    }

    private void startLogin(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        intent.putExtra(EXTRA_PUBLISH, publish);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Replaces any login callback registered earlier on this CallbackManager. */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onError(new FacebookException("login failed, result code " + resultCode));
                } else if (data == null || data.getStringExtra(RESULT_TOKEN) == null) {
                    callback.onError(new FacebookException("login answer carried no token"));
                } else {
                    AccessToken token = tokenFrom(data);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    private static AccessToken tokenFrom(Intent data) {
        List<String> granted = data.getStringArrayListExtra(RESULT_PERMISSIONS);
        if (granted == null) {
            granted = new ArrayList<String>();
        }
        return new AccessToken(
                data.getStringExtra(RESULT_TOKEN),
                FacebookSdk.getApplicationId(),
                data.getStringExtra(RESULT_USER_ID),
                granted,
                new Date(data.getLongExtra(RESULT_EXPIRES, 0L)),
                new Date());
    }

    /** Clears the current token. */
    public void logOut() {
        // Only the token is cleared; the real SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
