/*
 * Bridges native game code to the Facebook Android SDK for login, logout, Graph API calls, photo
 * uploads built from raw pixels and game request dialogs, and reports each outcome to static
 * native callbacks as text, mostly JSON. All state is static: init must store an Activity context
 * before initFacebookSDK builds the callback manager, login manager, token tracker and dialog that
 * the other methods use. The cached accessToken is set at initialization, by the tracker and by
 * each login success, and every request first checks that it is present and unexpired. When a
 * request lacks a permission, a login for that permission is started and its success callback
 * reissues the request. The hosting Activity must forward its activity results to
 * handleActivityResult, or no login or dialog callback runs.
 */
package com.velvovan.DCPortableGameClient.FacebookSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * Used as the log tag for every log line here except those in jsonStrToBundle, which use their
	 * own literal.
	 */
	static final String MANAGER = "Facebook_Manager";//Manager Refference
	static final String FBID = "Facebook_Id";//User's Facebook ID aka. user_id
	static final String TOKEN = "Access_Token";//User's Facebook AccessToken aka. access_token
	static final String EXPIRES = "Expiry_Date";//User's Facebook Auth Expiry Date
	static final String REFRESH = "Last_Refresh_Date";//User's Facebook Last Auth Refresh Date

	/**
	 * Shared by every login callback and by the game request dialog; handleActivityResult feeds
	 * activity results into it, and that is what makes those callbacks fire.
	 */
	private static CallbackManager callbackManager;
	private static LoginManager loginManager;
	private static AccessTokenTracker accessTokenTracker;
	/**
	 * Cached current token, null until a login exists; read by every request method and replaced
	 * by the tracker and by each login success.
	 */
	private static AccessToken accessToken;
	private static GameRequestDialog gameRequestDialog;

	private static String _appId = null;
	/**
	 * Held weakly, and its referent must be an Activity, since initFacebookSDK and every login
	 * path cast it to Activity.
	 */
	private static WeakReference<Context> _contextRef = null;

	/**
	 * Callers pass the ordinal as an int, so READ is 0 and PUBLISH is 1.
	 */
	public enum permissions{READ, PUBLISH}
	/**
	 * A null context only logs, leaving any earlier stored reference in place.
	 */
	public static void init(Context context){
		if(context == null){
			Log.d(MANAGER, "Init: Context is empty");
		}
		else{
			Log.d( MANAGER, "Init: FacebookManager initialized" );
			_contextRef = new WeakReference<>(context);
		}
	}
	/**
	 * Must run after init, because it dereferences _contextRef without a null check. Seeding
	 * accessToken with the SDK's current token lets login and isFacebookLoggedIn succeed from an
	 * earlier session without a fresh login.
	 */
	public static void initFacebookSDK(String sAppId){
		_appId = sAppId;
		FacebookSdk.sdkInitialize(_contextRef.get());
		FacebookSdk.setApplicationId(_appId);
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();

		accessToken = AccessToken.getCurrentAccessToken();

		// Keeps accessToken in step with the SDK's current token, including the change to null on
		// logout, until handleDestroy stops it.
		accessTokenTracker = new AccessTokenTracker(){
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
													   AccessToken currentAccessToken) {
				accessToken = currentAccessToken;
			}
		};


		// Built once here and reused by every fbGameRequest call.
		gameRequestDialog = new GameRequestDialog((Activity)_contextRef.get());



	}
	public static boolean isFacebookLoggedIn(){
		return (accessToken != null && !accessToken.isExpired());
	}
	/**
	 * With a valid cached token the login is reported at once, with no SDK round trip; otherwise
	 * an interactive login starts. nPermissionType is a permissions ordinal.
	 */
	public static void login(int nPermissionType){
		if (accessToken != null && !accessToken.isExpired()){
			Log.d( MANAGER, "Login: User is already logged in");

			Log.d(MANAGER, "Result: Facebook_Id :" + accessToken.getUserId() + "\nExpiry_Date :" + accessToken.getExpires() + "\nLast_Refresh_Date :" + accessToken.getLastRefresh() );

			// Dates are reduced from milliseconds to whole seconds since the epoch by integer
			// division, so 5500 ms becomes 5.
			long eTimestamp = accessToken.getExpires().getTime()/1000;
			long rTimestamp = accessToken.getLastRefresh().getTime()/1000;
			JSONArray loginInfo = returnResults("login", accessToken.getUserId(), accessToken.getToken(), eTimestamp, rTimestamp);
			nativeOnLoginSuccess(loginInfo.toString());
		}
		else{
			connectFacebook(nPermissionType);
		}
	}
	public static void logout(){
		// Before initFacebookSDK has run, this does nothing and sends no callback. The cached
		// token is not cleared here; the tracker replaces it when the SDK's token changes.
		if(loginManager != null){
			loginManager.logOut();
			Log.d( MANAGER, "Logout: User Logged Out");

			JSONArray loginInfo = returnResults("logout", null, null, 0, 0);
			nativeOnLogoutResult(loginInfo.toString());
		}
	}
	//Returns user appID
	public static String getFacebookAppID(){
		// Each getter returns an empty string rather than null when there is no token or it has
		// expired.
		return ((accessToken != null && !accessToken.isExpired()) ? accessToken.getApplicationId() : "");
	}
	//Returns user ID
	public static String getFacebookUserID(){
		return (accessToken != null && !accessToken.isExpired() ? accessToken.getUserId() : "");
	}
	//Returns user Access Token
	public static String getFacebookAccessToken(){
		return ((accessToken != null && !accessToken.isExpired()) ? accessToken.getToken() : "");
	}

	//Log in to Facebook with the requested permission type
	protected static void connectFacebook(int permissionType){
		if(loginManager == null){
			Log.d( MANAGER, "ConnectFacebook: loginManager is null.");
		}
		else{
			// READ asks for email and public_profile and PUBLISH for publish_actions. Any other
			// value logs and starts no login, but the callback below is still registered.
			if(permissionType ==  permissions.READ.ordinal()){
				List<String> permissionNeeds = Arrays.asList("email", "public_profile");
				loginManager.logInWithReadPermissions((Activity)_contextRef.get(), permissionNeeds);
			}
			else if(permissionType == permissions.PUBLISH.ordinal()){
				List<String> permissionNeeds = Arrays.asList("publish_actions");
				loginManager.logInWithPublishPermissions((Activity)_contextRef.get(), permissionNeeds);
			}
			else{
				Log.d( MANAGER, "ConnectFacebook: PermissionType Error: Neither Read or Publish types were passed.");
			}

			// The callback is registered after the login is started and runs only once
			// handleActivityResult passes the login activity's result to callbackManager. Each
			// call registers a new callback on the shared login manager.
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d( MANAGER, "Login: SUCCESS: Result: Facebook_Id :" + loginResult.getAccessToken().getUserId() + "\nExpiry_Date :" + loginResult.getAccessToken().getExpires() + "\nLast_Refresh_Date :" + loginResult.getAccessToken().getLastRefresh() +  "\n Application ID: " + _appId);
					// The new token is cached before reporting, so requests made right after see
					// it without waiting for the tracker.
					accessToken = loginResult.getAccessToken();
					long eTimestamp = loginResult.getAccessToken().getExpires().getTime()/1000;
					long rTimestamp = loginResult.getAccessToken().getLastRefresh().getTime()/1000;
					JSONArray loginInfo = returnResults("login", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), eTimestamp, rTimestamp);
					nativeOnLoginSuccess(loginInfo.toString());

				}

				@Override
				public void onCancel() {
					Log.d( MANAGER, "Login: CANCEL");
					// Sends the payload with FacebookManagerUserLoginCancelled set to true.
					JSONArray loginInfo = returnResults("cancel", null, null, 0, 0);
					nativeOnLoginCancelled(loginInfo.toString());
				}

				@Override
				public void onError(FacebookException e) {
					Log.d( MANAGER, "Login: ERROR");
					e.printStackTrace();
					JSONArray loginInfo = returnResults("error", null, null, 0, 0);
					nativeOnLoginError(loginInfo.toString());
				}
			});
		}
	}
	/**
	 * Asks for more permissions and, on success, reports the login and then retries the Graph
	 * request with the same path, params, method and cargo. Any permissionType other than PUBLISH
	 * is treated as READ.
	 */
	protected static void loginAndReturnToRequest(int permissionType, List<String> permissionNeeds, String path, Bundle params, HttpMethod method, String cargo){
		if(permissionType ==  permissions.PUBLISH.ordinal()){
			loginManager.logInWithPublishPermissions((Activity)_contextRef.get(), permissionNeeds);
		}
		else{
			loginManager.logInWithReadPermissions((Activity)_contextRef.get(), permissionNeeds);
		}

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d( MANAGER, "Login: SUCCESS: Result: Facebook_Id :" + loginResult.getAccessToken().getUserId() + "\nExpiry_Date :" + loginResult.getAccessToken().getExpires() + "\nLast_Refresh_Date :" + loginResult.getAccessToken().getLastRefresh() + "\n Application ID: " + _appId );

				accessToken = loginResult.getAccessToken();
				long eTimestamp = loginResult.getAccessToken().getExpires().getTime()/1000;
				long rTimestamp = loginResult.getAccessToken().getLastRefresh().getTime()/1000;
				JSONArray loginInfo = returnResults("login", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), eTimestamp, rTimestamp);
				nativeOnLoginSuccess(loginInfo.toString());

				// Runs after nativeOnLoginSuccess, so the native side sees the login before the
				// request's result.
				fbRequest(path, params, method, cargo);
			}

			@Override
			public void onCancel() {
				Log.d( MANAGER, "Login: CANCEL");
				// Cancel and error are reported through the Graph API error callback, not the
				// login callbacks, and carry the request's cargo so the native side can match them
				// to the request.
				JSONArray loginInfo = returnResults("reqAddPermCancelled", null, null, 0, 0);
				nativeOnFbGraphAPIError(loginInfo.toString(), cargo);
			}

			@Override
			public void onError(FacebookException e) {
				Log.d( MANAGER, "Login: ERROR");
				e.printStackTrace();
				JSONArray loginInfo = returnResults("reqAddPermError", null, null, 0, 0);
				nativeOnFbGraphAPIError(loginInfo.toString(), cargo);
			}
		});
	}
	/**
	 * Always asks for publish permissions; on success the upload is retried as a POST with the
	 * same parameters.
	 */
	protected static void loginAndReturnToImageShareRequest(List<String> permissionNeeds, String path, Bundle params, String cargo){
		loginManager.logInWithPublishPermissions((Activity)_contextRef.get(), permissionNeeds);

		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d( MANAGER, "Login: SUCCESS: Result: Facebook_Id :" + loginResult.getAccessToken().getUserId() + "\nExpiry_Date :" + loginResult.getAccessToken().getExpires() + "\nLast_Refresh_Date :" + loginResult.getAccessToken().getLastRefresh() + "\n Application ID: " + _appId );
				long eTimestamp = loginResult.getAccessToken().getExpires().getTime()/1000;
				long rTimestamp = loginResult.getAccessToken().getLastRefresh().getTime()/1000;

				accessToken = loginResult.getAccessToken();
				JSONArray loginInfo = returnResults("login", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), eTimestamp, rTimestamp);
				nativeOnLoginSuccess(loginInfo.toString());

				fbImageShareRequest(path, params, HttpMethod.POST, cargo);
			}

			@Override
			public void onCancel() {
				Log.d( MANAGER, "Login: CANCEL");
				JSONArray loginInfo = returnResults("reqAddPermCancelled", null, null, 0, 0);
				// Failures are reported only when params holds the PNG under imageSource, which
				// fbImageShare puts there before calling this method.
				if (params.containsKey("imageSource")){
					nativeOnFbImageShareError(loginInfo.toString(), cargo);
				}
			}

			@Override
			public void onError(FacebookException e) {
				Log.d( MANAGER, "Login: ERROR");
				e.printStackTrace();
				JSONArray loginInfo = returnResults("reqAddPermError", null, null, 0, 0);
				if (params.containsKey("imageSource")){
					nativeOnFbImageShareError(loginInfo.toString(), cargo);
				}
			}
		});
	}
	/**
	 * Takes the fields as the raw JSON string so that fbGameRequest can be rerun on success and
	 * parse them again. pParams is parsed only for the checks in the failure callbacks. A null
	 * string reports fbGameRequestErr3 and starts no login.
	 */
	protected static void loginAndReturnToGameRequest(int permissionType, List<String> permissionNeeds, String params, String cargo){

		if(params != null){
			final Bundle pParams = jsonStrToBundle(params);
			// Only READ starts a login; any other type logs, but the callback is still registered.
			if(permissionType ==  permissions.READ.ordinal()){
				loginManager.logInWithReadPermissions((Activity)_contextRef.get(), permissionNeeds);
			}
			else{
				Log.d( MANAGER, "ConnectFacebook: PermissionType Error: Only READ type is accepted.");
			}
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d( MANAGER, "Login: SUCCESS: Result: Facebook_Id :" + loginResult.getAccessToken().getUserId() + "\nExpiry_Date :" + loginResult.getAccessToken().getExpires() + "\nLast_Refresh_Date :" + loginResult.getAccessToken().getLastRefresh() + "\n Application ID: " + _appId);

					long eTimestamp = loginResult.getAccessToken().getExpires().getTime()/1000;
					long rTimestamp = loginResult.getAccessToken().getLastRefresh().getTime()/1000;

					accessToken = loginResult.getAccessToken();
					JSONArray loginInfo = returnResults("login", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), eTimestamp, rTimestamp);
					nativeOnLoginSuccess(loginInfo.toString());

					fbGameRequest(params, cargo);
				}

				@Override
				public void onCancel() {
					Log.d( MANAGER, "Login: CANCEL");
					JSONArray loginInfo = returnResults("reqAddPermCancelled", null, null, 0, 0);
					// Failures are reported only when the fields contain message. fbGameRequest
					// confirms message is present before calling here.
					if (pParams.containsKey("message")){
						nativeOnFbGameRequestError(loginInfo.toString(), cargo);
					}
				}

				@Override
				public void onError(FacebookException e) {
					Log.d( MANAGER, "Login: ERROR");
					e.printStackTrace();
					JSONArray loginInfo = returnResults("reqAddPermError", null, null, 0, 0);
					if (pParams.containsKey("message")){
						nativeOnFbGameRequestError(loginInfo.toString(), cargo);
					}
				}
			});
		}else{
			JSONArray loginInfo = returnResults("fbGameRequestErr3", null, null, 0, 0);
			nativeOnFbGameRequestError(loginInfo.toString(), cargo);

			Log.d(MANAGER, "loginAndReturnToGameRequest - Parameters not existed");
		}
	}
	/**
	 * Builds the payload sent to the native callbacks: a JSON array holding one object whose keys
	 * depend on option. For example, "cancel" gives [{"FacebookManagerUserLoginCancelled":true}],
	 * and the reqAddPerm options produce the same objects as cancel and error. An unknown option,
	 * or a JSONException, still yields an array holding an empty object, [{}].
	 */
	protected static JSONArray returnResults(String option, String userId, String accessToken, long expiry, long refresh ){
		JSONArray authInfo = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try{
			Log.d( MANAGER, "RETURN RESULT : " + option);
			switch(option){
				case "login":{
					// Timestamps are sent as strings, so the native side receives "5" rather than
					// the number 5.
					String tokenExpiry = Long.toString(expiry);
					String tokenRefresh = Long.toString(refresh);

					jsonObject.put("FacebookManagerUserLoginUserId", userId);
					jsonObject.put("FacebookManagerUserLoginUserToken", accessToken);
					jsonObject.put("FacebookManagerUserLoginUserTokenExpiry", tokenExpiry);
					jsonObject.put("FacebookManagerUserLoginUserTokenLastRefresh", tokenRefresh);
				}
				break;
				case "cancel":{
					jsonObject.put("FacebookManagerUserLoginCancelled", true);
				}
				break;
				case "error":{
					jsonObject.put("FacebookManagerUserLoginError", true);
				}
				break;
				case "logout":{
					jsonObject.put("FacebookManagerUserLogout", true);
				}
				break;
				case "reqAddPermCancelled":{
					jsonObject.put("FacebookManagerUserLoginCancelled", true);
				}
				break;
				case "reqAddPermError":{
					jsonObject.put("FacebookManagerUserLoginError", true);
				}
				break;

				case "fbGraphAPISuccess":
					jsonObject.put("FacebookManagerFbGraphAPISuccess", true);
					break;
				case "fbGraphAPIErr1":
					jsonObject.put("FacebookManagerFbGraphAPIError", "convert jsonStrToMap failed, please make sure fields are supplied");
					break;
				case "fbGraphAPIErr2":
					jsonObject.put("FacebookManagerFbGraphAPIError", "user not logged in");
					break;
				case "fbGraphAPIErr3":
					jsonObject.put("FacebookManagerFbGraphAPIError", "return graph object error");
					break;


				case "fbImageShareSuccess":
					jsonObject.put("FacebookManagerFbImageShareSuccess", true);
					break;
				case "fbImageShareErr1":
					jsonObject.put("FacebookManagerFbImageShareError", "convert jsonStrToMap failed, please make sure fields are supplied");
					break;
				case "fbImageShareErr2":
					jsonObject.put("FacebookManagerFbImageShareError", "user not logged in");
					break;
				case "fbImageShareErr3":
					jsonObject.put("FacebookManagerFbImageShareError", "return graph object error");
					break;


				case "fbGameRequestSuccess":
					jsonObject.put("FacebookManagerFbGameRequestSuccess", true);
					break;
				case "fbGameRequestErr1":
					jsonObject.put("FacebookManagerFbGameRequestError", "convert jsonStrToMap failed, please make sure fields are supplied");
					break;
				case "fbGameRequestErr2":
					jsonObject.put("FacebookManagerFbGameRequestError", "user not logged in");
					break;
				case "fbGameRequestErr3":
					jsonObject.put("FacebookManagerFbGameRequestError", "Parameters not existed");
					break;
				default:
					Log.d( MANAGER, "JSONArray returnResults - No option supplied");
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
		authInfo.put(jsonObject);
		return authInfo;
	}


	/**
	 * Entry point for any Graph API path. sFields is a JSON object whose values become string
	 * parameters, and sCargo is passed unchanged to the result or error callback so the caller can
	 * tell requests apart. Without a valid token it reports fbGraphAPIErr2, and when the fields
	 * fail to parse it reports fbGraphAPIErr1.
	 */
	public static void fbGraphAPI(String sPath, String sFields, String sMethod, String sExtraPermissions, String sCargo){

		if(accessToken != null && !accessToken.isExpired()){
			Bundle parameters;
			if(sFields != null){
				parameters = jsonStrToBundle(sFields);
			}
			else{
				parameters = jsonStrToBundle("");
			}
			if(parameters != null){
				// sMethod must not be null. The comparison is case-sensitive, so "post" or any
				// other value is sent as a GET.
				if(sMethod.equals("POST")){
					Log.d( MANAGER, "fbGraphAPI - POST");

					HttpMethod method = HttpMethod.POST;
					Set<String> gPermissions = accessToken.getPermissions();
					// A POST needs publish_actions; if it is missing, a publish login runs first
					// and the request is retried on success.
					if(gPermissions.contains("publish_actions")){
						fbRequest(sPath, parameters, method, sCargo);
					}
					else{
						// publish_actions not granted yet, ask for it first
						List<String> permissionNeeds = Arrays.asList("publish_actions");
						loginAndReturnToRequest(permissions.PUBLISH.ordinal(), permissionNeeds, sPath, parameters, method, sCargo);
					}
				}
				else{
					Log.d( MANAGER, "fbGraphAPI - Not POST");

					HttpMethod method = HttpMethod.GET;
					// sExtraPermissions must not be null, and an empty string means no extra
					// permissions. It is a comma-separated list: "user_friends,email" with email
					// already granted leaves [user_friends], so a READ login runs before the GET.
					if(!sExtraPermissions.isEmpty()){
						//  add it to the request list
						List<String> extraPermissions = new ArrayList<>(Arrays.asList(sExtraPermissions.split(",")));
						List<String> grantedPermissions = new ArrayList<>(accessToken.getPermissions());

						// drop permissions already granted; empty if all are granted
						extraPermissions.removeAll(grantedPermissions);
						Log.d( MANAGER, "loginAndReturnToRequest 1 ");
						if(!extraPermissions.isEmpty()){
							Log.d( MANAGER, "loginAndReturnToRequest 2 ");
							loginAndReturnToRequest(permissions.READ.ordinal(), extraPermissions, sPath, parameters, method, sCargo);
						}
						else{
							fbRequest(sPath, parameters, method, sCargo);
						}

					}
					else{
						fbRequest(sPath, parameters, method, sCargo);
					}

				}

			}
			else{
				JSONArray loginInfo = returnResults("fbGraphAPIErr1", null, null, 0, 0);
				nativeOnFbGraphAPIError(loginInfo.toString(),sCargo);

				Log.d( MANAGER, "fbGraphAPI - Bundle was empty");
			}
		}
		else{
			JSONArray loginInfo = returnResults("fbGraphAPIErr2", null, null, 0, 0);
			nativeOnFbGraphAPIError(loginInfo.toString(),sCargo);

			Log.d( MANAGER, "fbGraphAPI - User is not logged in");
		}

	}
	/**
	 * Encodes raw pixels as a PNG and posts them. imageData must hold at least width*height*4
	 * bytes in ARGB_8888's layout, so a 2 by 3 image needs 24. Without a valid token it reports
	 * fbImageShareErr2.
	 */
	public static void fbImageShare(String sPath, String sFields, byte[] imageData, int width, int height, String sCargo){
		if(accessToken != null && !accessToken.isExpired()){
			Bundle parameters = jsonStrToBundle(sFields);
			// Fields that fail to parse do not stop the share; the image is sent with no other
			// parameters.
			if(parameters == null){
				Log.d( MANAGER, "fbImageShare - Bundle was empty");
				parameters = new Bundle();
			}

			Bitmap image = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			image.copyPixelsFromBuffer( ByteBuffer.wrap(imageData) );

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect on the output.
			image.compress( Bitmap.CompressFormat.PNG, 100, outputStream );
			byte[] pngData = outputStream.toByteArray();
			try{
				outputStream.close();
			}
			catch ( IOException e ){
				Log.d( MANAGER, "fbImageShare - cannot close stream");
			}


			// The imageSource key is also what the retry path checks before reporting a failure.
			parameters.putByteArray("imageSource", pngData);

			Set<String> gPermissions = accessToken.getPermissions();
			// Like fbGraphAPI's POST branch, a missing publish_actions triggers a publish login,
			// and the upload is retried on success.
			if(gPermissions.contains("publish_actions")){
				fbImageShareRequest(sPath, parameters, HttpMethod.POST, sCargo);
			}
			else{
				// publish_actions not granted yet, ask for it first
				List<String> permissionNeeds = Arrays.asList("publish_actions");
				loginAndReturnToImageShareRequest(permissionNeeds, sPath, parameters, sCargo);
			}

		}
		else{
			JSONArray loginInfo = returnResults("fbImageShareErr2", null, null, 0, 0);
			nativeOnFbImageShareError(loginInfo.toString(),sCargo);

			Log.d( MANAGER, "fbImageShare - User not logged in");
		}
	}
	/**
	 * Shows the game request dialog built from sFields, where message is required and title, to
	 * and data are optional. Checks run in order: no valid token reports Err2, null fields report
	 * Err3 and unparseable fields report Err1. A missing message returns with only a log line and
	 * no callback.
	 */
	public static void fbGameRequest(String sFields, String sCargo){
		if(accessToken != null && !accessToken.isExpired()){
			if ( sFields != null){
				Bundle parameters = jsonStrToBundle(sFields);
				if ( parameters != null ){
					GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder();
					/* message is always required */
					if (parameters.getString("message") != null){
						contentBuilder.setMessage(parameters.getString("message"));
					}else{
						Log.d(MANAGER, "fbGameRequest - Cannot get message");
						return;
					}

					Set<String> gPermissions = accessToken.getPermissions();
					// Checked after message, so a request without a message never triggers this
					// login. On login success this method runs again from the start.
					if(!gPermissions.contains("user_friends")){
						// user_friends not granted yet, ask for it first
						List<String> permissionNeeds = Arrays.asList("user_friends");
						loginAndReturnToGameRequest(permissions.READ.ordinal(), permissionNeeds, sFields, sCargo);
						return;
					}

					if ( parameters.containsKey("title")){
						contentBuilder.setTitle(parameters.getString("title"));
					}
					// Values from jsonStrToBundle are strings, so a field such as "to":"123"
					// reaches the else branch and becomes the one-element recipient list [123].
					if ( parameters.containsKey("to") ){
						/* "to" may be a list of user ids or a single id */
						if ( parameters.getStringArrayList("to") != null ){
							contentBuilder.setRecipients(parameters.getStringArrayList("to"));
						}else{
							ArrayList<String> recipients = new ArrayList<String>();
							recipients.add(parameters.getString("to"));
							contentBuilder.setRecipients(recipients);
						}
					}
					if ( parameters.containsKey("data") ){
						contentBuilder.setData(parameters.getString("data"));
					}

					GameRequestContent content = contentBuilder.build();
					// Registered on the shared callbackManager, so results arrive through
					// handleActivityResult. Success sends result.toString() instead of a
					// returnResults payload, and a null result or error sends an empty string.
					gameRequestDialog.registerCallback(callbackManager,
							new FacebookCallback<GameRequestDialog.Result>() {
								public void onSuccess(GameRequestDialog.Result result) {
									if (result != null ){
										nativeOnFbGameRequestResult(result.toString(), sCargo);
									}else{
										nativeOnFbGameRequestResult("", sCargo);
									}
								}

								public void onCancel() {
									nativeOnFbGameRequestCancelled("oncancel", sCargo);
								}

								public void onError(FacebookException error) {
									if (error != null ){
										nativeOnFbGameRequestError(error.toString(), sCargo);
									}else{
										nativeOnFbGameRequestError("", sCargo);
									}
								}

							});
				    gameRequestDialog.show(content);
				    return;
				}else{
					JSONArray loginInfo = returnResults("fbGameRequestErr1", null, null, 0, 0);
					nativeOnFbGameRequestError(loginInfo.toString(), sCargo);
					Log.d(MANAGER, "fbGameRequest - Bundle not existed");
					return;
				}
			}else{
				JSONArray loginInfo = returnResults("fbGameRequestErr3", null, null, 0, 0);
				nativeOnFbGameRequestError(loginInfo.toString(), sCargo);
				Log.d(MANAGER, "fbGameRequest - Parameters not existed");
				return;
			}

		}else{
			JSONArray loginInfo = returnResults("fbGameRequestErr2", null, null, 0, 0);
			nativeOnFbGameRequestError(loginInfo.toString(), sCargo);
			Log.d(MANAGER, "fbGameRequest - User not logged in");
		}
	}
	/**
	 * Runs the request asynchronously with the token cached at call time. The callback sends the
	 * response's JSON body on success, or fbGraphAPIErr3 when there is no response or no JSON
	 * body.
	 */
	protected static void fbRequest(String path, Bundle params, HttpMethod method, final String cargo){
		new GraphRequest(
				accessToken,
				path,
				params,
				method,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d(MANAGER, "fbRequest: onCompleted");
						/* handle the result */
						if (response != null && response.getJSONObject() != null){
							nativeOnFbGraphAPIResult(response.getJSONObject().toString(), cargo);
						}
						else{
							JSONArray loginInfo = returnResults("fbGraphAPIErr3", null, null, 0, 0);
							nativeOnFbGraphAPIError(loginInfo.toString(),cargo);

							Log.d( MANAGER, "fbGraphAPI - return graph object error");
						}
					}
				}
		).executeAsync();
	}
	/**
	 * Follows the same asynchronous flow as fbRequest, but reports through the image share
	 * callbacks and uses fbImageShareErr3 for a missing body.
	 */
	protected static void fbImageShareRequest(String path, Bundle params, HttpMethod method, final String cargo){
		new GraphRequest(
				accessToken,
				path,
				params,
				method,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						/* handle the result */
						if (response != null && response.getJSONObject() != null){
							// Sends the whole response text, not only its JSON body as fbRequest
							// does. Failures are reported through the image share error callback.
							nativeOnFbImageShareResult(response.toString(), cargo);
						}
						else{
							JSONArray loginInfo = returnResults("fbImageShareErr3", null, null, 0, 0);
							nativeOnFbImageShareError(loginInfo.toString(),cargo);

							Log.d( MANAGER, "fbGraphAPI - return graph object error");
						}
					}
				}
		).executeAsync();
	}
	/**
	 * Flattens one level of a JSON object into a Bundle of strings. getString turns numbers and
	 * booleans into text, so {"a":1,"b":true} gives a="1" and b="true". Returns null when sJson is
	 * not a JSON object, and callers treat null as a parse failure.
	 */
	protected static Bundle jsonStrToBundle(String sJson){
		try {
			JSONObject jsonObj = new JSONObject(sJson);
			Bundle bundle = new Bundle();
			Iterator<String> keyItr = jsonObj.keys();
			while(keyItr.hasNext()){
				String key = keyItr.next();
				try{
					String value = jsonObj.getString(key);
					// Keys that getString cannot read are skipped rather than failing the whole
					// conversion.
					bundle.putString(key, value);
				}
				catch(JSONException ex){
					Log.d("FacebookManager", "value is not String, skipping key(" + key + ")");
				}
			}
			return bundle;
		}
		catch(JSONException ex){
			Log.d("FacebookManager", "convert jsonStrToMap failed");
			ex.printStackTrace();
		}
		return null;
	}


	// Lifecycle
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the hosting Activity's onActivityResult. Without it, no login or
		// game request callback registered here ever runs. Throws if initFacebookSDK has not run,
		// since callbackManager is still null.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	public static void handleDestroy() {
		// After this, accessToken keeps its last value and no longer follows the SDK's token
		// changes.
		accessTokenTracker.stopTracking();
	}
	// Callback
	private native static void nativeOnLoginSuccess(String loginInfo);
	private native static void nativeOnLoginCancelled(String loginInfo);
	private native static void nativeOnLoginError(String loginInfo);
	private native static void nativeOnLogoutResult(String logoutInfo);
	/**
	 * Every request callback receives the caller's cargo string unchanged, next to the result or
	 * error text.
	 */
	private native static void nativeOnFbGraphAPIResult(String result, String cargo);
	private native static void nativeOnFbImageShareResult(String result, String cargo);
	private native static void nativeOnFbGraphAPIError(String result, String cargo);
	private native static void nativeOnFbImageShareError(String result, String cargo);
	private native static void nativeOnFbGameRequestResult(String result, String cargo);
	private native static void nativeOnFbGameRequestError(String result, String cargo);
	private native static void nativeOnFbGameRequestCancelled(String result, String cargo);
}
