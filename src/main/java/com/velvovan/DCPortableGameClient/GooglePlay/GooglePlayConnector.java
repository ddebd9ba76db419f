/*
 * Connects the game to Google Play Games services and bridges sign-in and achievements to native
 * code, each outcome reported through a native callback. init builds one GoogleApiClient bound to
 * the activity, and that activity must forward onStart, onStop and onActivityResult here. A
 * "ShouldAutoLogin" flag in private shared preferences remembers whether to reconnect on start: a
 * successful connection sets it, while an explicit disconnect, an unavailable service or a
 * reconnect-required result clears it. Connection errors with a resolution launch a system flow
 * whose result returns through onActivityResult. Achievement calls first check availability and
 * connection and report "not available" otherwise.
 */
package com.velvovan.DCPortableGameClient.GooglePlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayConnector {
    /**
     * Methods call get() and expect the activity to still be alive.
     */
    private static WeakReference<Activity> _activityRef = null;
    /**
     * One client shared by all methods; null until init gets a non-null activity, and a later
     * init(null) clears only the activity reference.
     */
    private static GoogleApiClient _apiClient = null;

    /**
     * Request codes for the two activity-result flows; onActivityResult tells them apart by these
     * values.
     */
    private static final int REQUEST_RESOLVE_ERR = 0x9000;
    private static final int REQUEST_SHOW_ACHIEVEMENTS = 0x9001;

    public static void init(Activity activityRef) {
        if (activityRef == null ) {
            _activityRef = null;
        } else {
            _activityRef = new WeakReference<>(activityRef);

            // Both callback objects run later, after connect() attempts; onConnected and
            // onConnectionFailed are where connect results actually arrive.
            GoogleApiClient.Builder gapiBuilder = new GoogleApiClient.Builder(activityRef, new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Log.d("GooglePlayConnector","GooglePlayConnector::onConnected");

                    SharedPreferences prefs = _activityRef.get().getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before native code hears
                    // of the connection.
                    prefs.edit().putBoolean("ShouldAutoLogin",true).commit();

                    nativeOnGooglePlayConnected();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.d("GooglePlayConnector","GooglePlayConnector::onConnectionSuspended");
                }
            }, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // A resolvable error starts a user-facing flow; its result comes back as
                    // REQUEST_RESOLVE_ERR, which reconnects on RESULT_OK.
                    if (connectionResult.hasResolution()) {
                        try {
                            // Starting the flow can throw SendIntentException, in which case no
                            // failure is reported and connect is tried again.
                            connectionResult.startResolutionForResult(_activityRef.get(), REQUEST_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            _apiClient.connect(); // retry the connection
                        }
                    } else {
                        Log.e("GooglePlayConnector","GooglePlayConnector::onConnectionFailed - "+connectionResult.toString());
                        nativeOnGooglePlayConnectFailed(connectionResult.toString());
                    }
                }
            });
            // The Games API and scope are what the Players and Achievements calls below require.
            gapiBuilder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
            _apiClient = gapiBuilder.build();
        }
    }

    public static void onStart() {
        SharedPreferences prefs = _activityRef.get().getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE);
        // Defaults to false, so on a first launch nothing connects until connect() is called
        // explicitly.
        if (prefs.getBoolean("ShouldAutoLogin",false)) {
            _apiClient.connect();
        }
    }

    public static void onStop() {
        // Disconnects on every stop but keeps the flag, so the next onStart reconnects if it is
        // set.
        _apiClient.disconnect();
    }

    public static void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        // Codes are logged in hex, so REQUEST_RESOLVE_ERR shows as "9000".
        Log.d("GooglePlayConnector", "GooglePlayConnector::onActivityResult - RequestCode: " + Integer.toHexString(nRequestCode) +" ResultCode: " + Integer.toHexString(nResultCode));

        if (nRequestCode == REQUEST_RESOLVE_ERR) {
            // Any result other than RESULT_OK, such as the user cancelling, disconnects and
            // reports failure.
            if (nResultCode == Activity.RESULT_OK) {
                Log.d("GooglePlayConnector", "GooglePlayConnector::onActivityResult - Continue connection to GooglePlayService");
                _apiClient.connect();
            } else {
                Log.e("GooglePlayConnector","GooglePlayConnector::onActivityResult - Error occur on resolving last error("+nResultCode+")");
                _apiClient.disconnect();
                nativeOnGooglePlayConnectFailed("Failed to resolve error");
            }
        } else if (nRequestCode == REQUEST_SHOW_ACHIEVEMENTS) {
            // Clears the flag so the next start does not auto-connect, then disconnects; no native
            // callback is sent on this path.
            if (nResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                Log.d("GooglePlayConnector", "GooglePlayConnector::onActivityResult - Reconnect is required, disconnecting");
                SharedPreferences prefs = _activityRef.get().getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("ShouldAutoLogin",false).commit();
                _apiClient.disconnect();
            } else if (nResultCode != Activity.RESULT_OK && nResultCode != Activity.RESULT_CANCELED) {
                nativeOnGooglePlayAchievementShowFailed("Error occurs with code: " + nResultCode);
            }
        }
    }

    public static boolean isAvailable() {
        // Missing, outdated or disabled services all give a status other than SUCCESS and so
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_activityRef.get()) == ConnectionResult.SUCCESS;
    }

    public static void connect() {
        // Fails if services are unavailable or init never built a client; failing also clears the
        // flag so onStart will not retry.
        if (isAvailable() && _apiClient != null) {
            _apiClient.connect();
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::connect - Google Play Service is not available");
            SharedPreferences prefs = _activityRef.get().getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("ShouldAutoLogin",false).commit();
            nativeOnGooglePlayConnectFailed("not available");
        }
    }

    public static void disconnect() {
        // Unlike onStop, an explicit disconnect clears the flag, so later starts stay signed out.
        if (isAvailable() && _apiClient != null) {
            SharedPreferences prefs = _activityRef.get().getSharedPreferences("GooglePlayConnector", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("ShouldAutoLogin",false).commit();
            _apiClient.disconnect();
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::disconnect - Google Play Service is not available");
        }
    }

    public static boolean isConnected() {
        if (_apiClient != null) {
            // A connection still in progress counts as not connected.
            return _apiClient.isConnected();
        } else {
            return false;
        }
    }

    public static String getGoogleGamePlayerID()
    {
        // Returns "" when there is no client or it is not connected.
        String sPlayerID = "";
        Log.d("test", "api: "+_apiClient);

        if(isConnected())
        {
            Log.d("test", "id: "+Games.Players.getCurrentPlayerId(_apiClient));
            sPlayerID = Games.Players.getCurrentPlayerId(_apiClient);
        }
        return sPlayerID;
    }

    public static void showAchievementView() {
        if (isAvailable() && isConnected()) {
            // The view's result returns through onActivityResult with REQUEST_SHOW_ACHIEVEMENTS.
            _activityRef.get().startActivityForResult(Games.Achievements.getAchievementsIntent(_apiClient), REQUEST_SHOW_ACHIEVEMENTS);
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::showAchievementView - Google Play Service is not available or not connected");
            nativeOnGooglePlayAchievementShowFailed("not available");
        }
    }

    public static void unlockAchievement(String sAchievementID) {
        if (isAvailable() && isConnected()) {
            Log.d("GooglePlayConnector","GooglePlayConnector::unlockAchievement - unlock achievement with ID: "+sAchievementID);
            // unlock only queues the request, so the reported callback means handed to the client,
            // not confirmed by the server.
            Games.Achievements.unlock(_apiClient, sAchievementID);
            nativeOnGooglePlayAchievementReported();
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::unlockAchievement - Google Play Service is not available or not connected");
            nativeOnGooglePlayAchievementReportFailed("not available");
        }
    }

    public static void incrementAchievement(String sAchievementID, int nStep) {
        if (isAvailable() && isConnected()) {
            Log.d("GooglePlayConnector","GooglePlayConnector::incrementAchievement - increment achievement with ID: "+sAchievementID+", step: "+nStep);
            // nStep adds to current progress, so 3 steps plus 2 gives 5; the callback fires right
            // after queueing, as with unlock.
            Games.Achievements.increment(_apiClient, sAchievementID, nStep);
            nativeOnGooglePlayAchievementReported();
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::incrementAchievement - Google Play Service is not available or not connected");
            nativeOnGooglePlayAchievementReportFailed("not available");
        }
    }

    public static void loadAchievements() {
        if (isAvailable() && isConnected()) {
            // false asks for no forced reload, so cached data may come back; the result arrives
            // asynchronously in one of the two methods below.
            Games.Achievements.load(_apiClient, false).setResultCallback(new ResultCallbacks<Achievements.LoadAchievementsResult>() {
                @Override
                public void onSuccess(Achievements.LoadAchievementsResult loadAchievementsResult) {
                    AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();

                    Iterator<Achievement> itr = achievementBuffer.iterator();
                    JSONArray achievementArr = new JSONArray();
                    while (itr.hasNext() ) {
                        Achievement achievement = itr.next( );
                        JSONObject jsonObject = new JSONObject( );
                        try {
                            // Each achievement becomes an object with these four keys; a locked
                            // incremental one at 3 of 10 gives bIsCompleted false, nCurrentStep 3,
                            // nTotalStep 10.
                            jsonObject.put("bIsCompleted", achievement.getState() == Achievement.STATE_UNLOCKED);
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                jsonObject.put("nCurrentStep", achievement.getCurrentSteps( ));
                                jsonObject.put("nTotalStep", achievement.getTotalSteps( ));
                            } else {
                                // Non-incremental achievements report 0 for both step counts.
                                jsonObject.put("nCurrentStep", 0);
                                jsonObject.put("nTotalStep", 0);
                            }
                            jsonObject.put("sAchievementID", achievement.getAchievementId( ));

                            achievementArr.put(jsonObject);
                        } catch (JSONException e) {
                            Log.e("GooglePlayConnector","GooglePlayConnector::loadAchievements - Error occurs when loading achievement");
                            e.printStackTrace();
                        }
                    }
                    // The buffer is released after iteration and before the callback, which gets
                    // only the JSON string built from it.
                    achievementBuffer.release();
                    nativeOnGooglePlayAchievementLoaded(achievementArr.toString());
                }

                @Override
                public void onFailure(Status status) {
                    // The status message becomes part of the failure reason passed to native code.
                    nativeOnGooglePlayAchievementLoadFailed("Error occurs: " + status.getStatusMessage());
                }
            });
        } else {
            Log.e("GooglePlayConnector","GooglePlayConnector::loadAchievements - Google Play Service is not available or not connected");
            nativeOnGooglePlayAchievementLoadFailed("not available");
        }
    }

    // Result in Native Code
    private static native void nativeOnGooglePlayConnected();
    private static native void nativeOnGooglePlayConnectFailed(String sReason);

    private static native void nativeOnGooglePlayAchievementLoaded(String sResult);
    private static native void nativeOnGooglePlayAchievementLoadFailed(String sReason);
    private static native void nativeOnGooglePlayAchievementShowFailed(String sReason);
    private static native void nativeOnGooglePlayAchievementReported();
    private static native void nativeOnGooglePlayAchievementReportFailed(String sReason);
}
