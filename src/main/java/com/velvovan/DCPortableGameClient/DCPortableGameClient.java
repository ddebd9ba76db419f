/*
 * Hosts the game as a Cocos2dxActivity and fans Android callbacks out to feature modules that are
 * looked up by class name at startup. onCreate sets up the fixed helpers (alert dialogs,
 * orientation tracking, notifications, file and platform kits), then tries each optional module in
 * turn and keeps its Class in a static field only when lookup succeeds. The lifecycle overrides,
 * activity results and permission results are then forwarded to whichever of those fields are
 * non-null, by calling static methods with a null receiver. Screen orientation is driven by two
 * inputs that share currentScreenOrientation: the system auto-rotate setting, watched by a
 * ContentObserver, and device-angle reports from OrientationManager. Static entry points for
 * dialogs, notification priority and the camera view go through the same static state.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvovan.DCPortableGameClient.DCAlertDialog.DCAlertDialogHandler;
import com.velvovan.DCPortableGameClient.DCFileUtils.DCFileUtils;
import com.velvovan.DCPortableGameClient.Notification.LocalNotification;
import com.velvovan.DCPortableGameClient.Notification.NotificationBroadcastReceiver;
import com.velvovan.DCPortableGameClient.Orientation.IOrientationChangeListener;
import com.velvovan.DCPortableGameClient.Orientation.OrientationManager;
import com.velvovan.DCPortableGameClient.Utility.DCPlatformKit;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Because every module reference and mGameClient are static, they outlive a single activity
 * instance and are overwritten by the next onCreate. The static helpers below (showDCAlertDialog,
 * setupCameraView, destroyCameraView) can therefore be called without an instance, but depend on
 * onCreate having run at least once.
 */
public class DCPortableGameClient
                extends Cocos2dxActivity
                implements ActivityCompat.OnRequestPermissionsResultCallback,
                           IOrientationChangeListener {

    // Game Client Reference
    protected static DCPortableGameClient mGameClient = null;
    // Dialog Alert Handler
    private static DCAlertDialogHandler mDCAlertDialogHandler = null;
    // Rotation Manager
    private static OrientationManager mOrientationManager = null;
    // Flag to check if the camera is currently using the Surface View
    private static boolean isSurfaceViewInUse = false;

    // Class Reference
    private static Class mFileKitExtClass = null;
    /**
     * Each Class field holds a module found by Class.forName in onCreate; null means lifecycle
     * forwarding skips that module. mFileKitExtClass, mCameraClass, mSensorClass, mGooglePlayClass
     * and mCloudSaveClass are reset to null by every catch. mFacebookClass,
     * mNativeAdsManagerClass, mGalnofenClass and mExpansionClass are not reset, so a class that
     * was found but whose init step threw stays set and still receives the later calls.
     */
    private static Class mCameraClass = null;
    private static Class mSensorClass = null;
    private static Class mGooglePlayClass = null;
    private static Class mCloudSaveClass = null;
    private static Class mNativeAdsManagerClass = null;
    private static Class mFacebookClass = null;
    private static Class mGalnofenClass = null;
    private static Class mExpansionClass = null;

    /**
     * Built in init() and wraps the engine's mFrameLayout, so views added to it by the camera
     * module share one parent with the game canvas. It is passed to the camera module in onResume
     * and setupCameraView, and to mGalnofenClass during onCreate with whatever value it holds at
     * that moment.
     */
    protected RelativeLayout mRelativeLayout = null;

    /**
     * Kept so onDestroy can unregister the same observer object that onCreate registered; it stays
     * null when getContentResolver returned null.
     */
    private ContentObserver accelerometerObserver = null;
    /**
     * Last orientation this activity pinned in response to a device-angle report. UNSPECIFIED
     * means none is pinned, so the next report is never dropped as a duplicate. The observer
     * resets it to UNSPECIFIED after each auto-rotate setting change.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Baseline orientation captured in onCreate from getRequestedOrientation. Both the settings
     * observer and onOrientationChanged branch on whether it is SENSOR_LANDSCAPE, SENSOR_PORTRAIT
     * or something else; any other value turns off all orientation handling here.
     */
    private int defaultScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Order matters in this method. super.onCreate runs first. The static references and fixed
	 * helpers are set up next. defaultScreenOrientation is read before the observer's first manual
	 * onChange call uses it. Every reflective module load then runs in its own try, so one missing
	 * module only logs and the remaining ones still load. Only the four reflection exceptions are
	 * caught, so anything else thrown here propagates out of onCreate.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine superclass must finish its own setup before getGLSurfaceView is used further
        // down.
        super.onCreate(savedInstanceState);

        // Published before any module init runs, so static callers such as setupCameraView and
        // onResume can reach mRelativeLayout and the GL view through it.
        mGameClient = this;
        mDCAlertDialogHandler = new DCAlertDialogHandler(this);
        // The listener is this activity, so angle reports land in onOrientationChanged below.
        mOrientationManager = new OrientationManager(this);
        mOrientationManager.setListener(this);

        // Local Notification Init
        LocalNotification.init(this);

        // File Kit Init
        DCFileUtils.init(this);

        // Platform Kit Init
        DCPlatformKit.init(this);


        // Default Screen Orientation
        defaultScreenOrientation = getRequestedOrientation();

        // Accelerometer Orientation Setting
        ContentResolver resolver = getContentResolver();
        // Without a resolver, no observer is created, the auto-rotate setting is never applied,
        // and onDestroy skips unregistering because accelerometerObserver stays null.
        if (resolver != null) {
            // Only this one system setting is watched; the URI is passed to
            // registerContentObserver once the observer has been built.
            Uri userSetting = Settings.System.getUriFor (Settings.System.ACCELEROMETER_ROTATION);
            // The main looper's handler runs onChange on the main thread, where orientation reports
            // also arrive and setRequestedOrientation belongs.
            accelerometerObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean bSelfChange) {
                    super.onChange(bSelfChange);

                    // A missing setting reads as 0 and is treated as auto-rotate off. When
                    // rotation is on, the activity goes back to its baseline, for example
                    // SENSOR_LANDSCAPE, and the sensor again picks between the two landscape
                    // sides.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Log.d("DCPortableGameClient", "Enabled Orientation changes");

                        // Orientation change enable
                        setRequestedOrientation(defaultScreenOrientation);
                    } else {
                        Log.d("DCPortableGameClient", "Disabled Orientation changes");

                        // With auto-rotate off, a sensor baseline is narrowed to its fixed form:
                        // SENSOR_LANDSCAPE becomes LANDSCAPE and SENSOR_PORTRAIT becomes PORTRAIT.
                        // Any other baseline leaves the requested orientation as it already is.
                        switch (defaultScreenOrientation) {
                            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                break;
                            default:
                                break;
                        }
                    }

                    // Reset Screen Orientation Notify
                    currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
            };
            // Run once by hand before registering, so the current setting is applied at startup
            // and not only after the user next changes it. The true argument is simply passed on
            // to super.onChange.
            accelerometerObserver.onChange(true);
            // Passing false for notifyForDescendants limits callbacks to this exact setting URI.
            resolver.registerContentObserver(userSetting, false, accelerometerObserver);
        }

        // Hide the virtual buttons whenever the GL view gains focus
        getGLSurfaceView().setOnFocusChangeListener(new View.OnFocusChangeListener(){
            // Each time the GL view gains focus, for example after a dialog or overlay returns
            // focus to it, hideVirtualButton runs again. Losing focus does nothing.
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (hasFocus) {
                    hideVirtualButton();
                }
            }
        });
        
        // Each module block below follows the same pattern: find the class by name, look up a
        // static method with an exact parameter list, then invoke it with a null receiver. A
        // ClassNotFoundException means the module is simply not present. NoSuchMethodException
        // means the signature differs. InvocationTargetException wraps anything the module's own
        // method threw.
        try {
            // FileKit Extension Init
            mFileKitExtClass = Class.forName("com.velvovan.DCPortableGameClient.DCFileKitExtension.DCFileKitExtension");
            // The parameter type must match exactly: setActivityRef declared with Activity instead
            // of Context would not be found here and would end in the NoSuchMethod branch.
            Method fileKitSetActivityRefMethod = mFileKitExtClass.getMethod("setActivityRef", Context.class);
            fileKitSetActivityRefMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "FileKit Extension Module is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "FileKit Extension Module is Off (ClassNotFound)");
            mFileKitExtClass = null;
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "FileKit Extension Module is Off (NoSuchMethod)");
            mFileKitExtClass = null;
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "FileKit Extension Module if Off (IllegalAccess)");
            mFileKitExtClass = null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "FileKit Extension Module is Off (InvocationTarget)");
            mFileKitExtClass = null;
        }


        // The camera module gets a Context reference now. Its view work happens later, in onResume
        // and setupCameraView, which also need mRelativeLayout and the GL view.
        try {
            // Camera Init
            mCameraClass = Class.forName("com.velvovan.DCPortableGameClient.Camera.CameraBaseView");
            Method cameraSetActivityRefMethod = mCameraClass.getMethod("setActivityRef", Context.class);
            cameraSetActivityRefMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Camera Module is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Camera Module is Off (ClassNotFound)");
            mCameraClass = null;
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Camera Module is Off (NoSuchMethod)");
            mCameraClass = null;
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Camera Module is Off (IllegalAccess)");
            mCameraClass = null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Camera Module is Off (InvocationTarget)");
            mCameraClass = null;
        }

        // The sensor module's onCreate is paired with onPause and onResume forwarding further
        // down. It gets no stop or destroy call from this class.
        try {
            // Sensor Init
            mSensorClass = Class.forName("com.velvovan.DCPortableGameClient.SensorManager.SensorController");
            Method sensorInitMethod = mSensorClass.getMethod("onCreate", Context.class);
            sensorInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Sensor Module is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Sensor Module is Off (ClassNotFound)");
            mSensorClass = null;
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Sensor Module is Off (NoSuchMethod)");
            mSensorClass = null;
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Sensor Module is Off (IllegalAccess)");
            mSensorClass = null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Sensor Module is Off (InvocationTarget)");
            mSensorClass = null;
        }

        // Both this module and the mCloudSaveClass module receive an Activity rather than a
        // Context. Both are later forwarded onStart, onStop and onActivityResult.
        try {
            // Google Play Init
            mGooglePlayClass = Class.forName("com.velvovan.DCPortableGameClient.GooglePlay.GooglePlayConnector");
            Method googlePlayInitMethod = mGooglePlayClass.getMethod("init", Activity.class);
            googlePlayInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "GooglePlay is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "GooglePlay is Off (ClassNotFound)");
            mGooglePlayClass = null;
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "GooglePlay is Off (NoSuchMethod)");
            mGooglePlayClass = null;
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "GooglePlay is Off (IllegalAccess)");
            mGooglePlayClass = null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "GooglePlay is Off (InvocationTarget)");
            mGooglePlayClass = null;
        }

        try {
            // CloudSave Init
            mCloudSaveClass = Class.forName("com.velvovan.DCPortableGameClient.CloudSave.CloudSaveManager");
            Method cloudSaveInitMethod = mCloudSaveClass.getMethod("init", Activity.class);
            cloudSaveInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "CloudSave is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "CloudSave is Off (ClassNotFound)");
            mCloudSaveClass = null;
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "CloudSave is Off (NoSuchMethod)");
            mCloudSaveClass = null;
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "CloudSave is Off (IllegalAccess)");
            mCloudSaveClass = null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "CloudSave is Off (InvocationTarget)");
            mCloudSaveClass = null;
        }

        // This module, and the customer-support, HeyZap and push-notification modules after it,
        // keep their Class only in a local variable. They are initialised once and receive no
        // lifecycle, result or permission callbacks from this activity.
        try {
            // Flurry Init
            Class flurryClass = Class.forName("com.velvovan.DCPortableGameClient.Flurry.FlurryManager");
            Method flurryInitMethod = flurryClass.getMethod("init", Context.class);
            flurryInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Flurry is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Flurry is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Flurry is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Flurry is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Flurry is Off (InvocationTarget)");
        }

        try {
            // Customer Support Init
            Class customerSupportClass = Class.forName("com.velvovan.DCPortableGameClient.CustomerSupport.CustomerSupportManager");
            // This module is entered through preInit, not init, and is the only one here that
            // takes that name.
            Method csInitMethod = customerSupportClass.getMethod("preInit", Activity.class);
            csInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Customer Support is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Customer Support is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Customer Support is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Customer Support is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Customer Support is Off (InvocationTarget)");
        }

        try {
            // HeyZap Init
            Class heyzapClass = Class.forName("com.velvovan.DCPortableGameClient.HeyZap.HeyZapManager");
            Method heyzapInitMethod = heyzapClass.getMethod("init", Activity.class);
            heyzapInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "HeyZap is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "HeyZap is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "HeyZap is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "HeyZap is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "HeyZap is Off (InvocationTarget)");
        }

        // mFacebookClass is assigned as soon as the class is found, before getMethod runs. A later
        // failure in this block therefore still leaves onActivityResult and onDestroy forwarding
        // to handleActivityResult and handleDestroy.
        try {
            // Facebook Init
            mFacebookClass  = Class.forName("com.velvovan.DCPortableGameClient.FacebookSDK.FacebookManager");
            Method facebookInitMethod = mFacebookClass.getMethod("init", Context.class);
            facebookInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Facebook is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Facebook is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Facebook is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Facebook is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Facebook is Off (InvocationTarget)");
        }

        try {
            // PlacementAd Init
            mNativeAdsManagerClass = Class.forName("com.velvovan.DCPortableGameClient.PlacementAd.NativeAdsManager");
            // setActivityRef is looked up with Activity here, unlike the Context version used for
            // the camera and file-kit modules. After this, the module is only forwarded onResume.
            Method placementAdInitMethod = mNativeAdsManagerClass.getMethod("setActivityRef", Activity.class);
            placementAdInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "PlacementAd is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "PlacementAd is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "PlacementAd is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "PlacementAd is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "PlacementAd is Off (InvocationTarget)");
        }

        // mGalnofenClass receives the widest set of callbacks in this class: onCreate here, then
        // onStart, onRestart, onResume, onPause, onStop, onActivityResult and onDestroy.
        try {
            // Galnofen Init
            mGalnofenClass = Class.forName("com.velvovan.DCPortableGameClient.Galnofen.GalnofenWrapper");
            Method galnofenOnCreateMethod = mGalnofenClass.getMethod("onCreate", Activity.class, Bundle.class, RelativeLayout.class);
            // savedInstanceState is the same Bundle passed to this onCreate, which Android passes
            // as null on a fresh launch.
            galnofenOnCreateMethod.invoke(null, this, savedInstanceState, mRelativeLayout);
            Log.d("DCPortableGameClient", "Galnofen is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Galnofen is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Galnofen is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Galnofen is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Galnofen is Off (InvocationTargetException)");
        }

        try {
            // PushNotification Init
            Class pushNotificationClass = Class.forName("com.velvovan.DCPortableGameClient.PushNotification.PushNotificationManager");
            Method pushNotificationInitMethod = pushNotificationClass.getMethod("init", Context.class);
            pushNotificationInitMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "Push Notification Module is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "Push Notification Module is Off (ClassNotFound)");
            // The second log line adds the exception message, which for ClassNotFoundException
            // normally carries the class name that was looked up.
            Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "Push Notification Module is Off (NoSuchMethod");
            Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "Push Notification Module is Off (IllegalAccess)");
            Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "Push Notification Module is Off (InvocationTarget)");
            Log.d("DCPortableGameClient", "Push Notification Module is Off " + e.getMessage());
        }
        // Expansion Init
        try {
            // mExpansionClass is later forwarded onResume, onStop and permission results, but not
            // onStart.
            mExpansionClass = Class.forName("com.velvovan.DCPortableGameClient.APKExpansion.ExpansionManager");
            Method expansionSetActivityRefMethod = mExpansionClass.getMethod("setActivityRef", Activity.class);
            expansionSetActivityRefMethod.invoke(null, this);
            Log.d("DCPortableGameClient", "APKExpansion Module is Ready");
        } catch (ClassNotFoundException e) {
            Log.d("DCPortableGameClient", "APKExpansion Module is Off (ClassNotFound)");
        } catch (NoSuchMethodException e) {
            Log.d("DCPortableGameClient", "APKExpansion Module is Off (NoSuchMethod)");
        } catch (IllegalAccessException e) {
            Log.d("DCPortableGameClient", "APKExpansion Module is Off (IllegalAccess)");
        } catch (java.lang.reflect.InvocationTargetException e) {
            Log.d("DCPortableGameClient", "APKExpansion Module is Off (InvocationTarget)");
        }
    }

    /**
     * Teardown mirrors onPause: the observer and the modules are released first, and
     * super.onDestroy runs last, so modules still see a live activity while they clean up.
     */
    @Override
    protected void onDestroy() {
        // Unregister content observer for accelerometer setting
        ContentResolver resolver = getContentResolver();
        // The null check on the observer covers the case where onCreate had no resolver and never
        // created one.
        if (resolver != null && accelerometerObserver != null) {
            resolver.unregisterContentObserver(accelerometerObserver);
        }

        // Facebook
        if (mFacebookClass != null) {
            // Each forwarded call below catches every Exception separately. A module that throws
            // is logged with its stack trace, and the remaining modules and the superclass call
            // still run.
            try {
                Method facebookOnDestroyMethod  = mFacebookClass.getMethod("handleDestroy");
                facebookOnDestroyMethod.invoke(null);
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Facebook Module onDestroy failed");
                e.printStackTrace();
            }
        } else {
            Log.d("DCPortableGameClient", "Facebook Module is null");
        }

        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnDestroyMethod = mGalnofenClass.getMethod("onDestroy");
                galnofenOnDestroyMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is destroyed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module onDestroy failed");
                e.printStackTrace();
            }
        }

        // Reached even when a module's destroy step throws, because each of those is caught
        // locally.
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The superclass starts first, then modules are notified in a fixed order: Google Play,
        // then Cloud Save, then Galnofen. These calls catch every Exception, so one failing module
        // does not stop the rest.
        super.onStart();

        // The Method is looked up again on each callback rather than cached, so a renamed or
        // re-signatured module method fails here at runtime with a logged NoSuchMethodException.
        if (mGooglePlayClass != null) {
            try {
                Method googlePlayOnStartMethod = mGooglePlayClass.getMethod("onStart");
                googlePlayOnStartMethod.invoke(null);
                Log.d("DCPortableGameClient", "Google Play Module is Started");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Google Play Module start failed");
                e.printStackTrace();
            }
        }
        if (mCloudSaveClass != null)
        {
            try {
                Method cloudSaveOnStartMethod = mCloudSaveClass.getMethod("onStart");
                cloudSaveOnStartMethod.invoke(null);
                Log.d("DCPortableGameClient", "Cloud Save Module is Started");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Cloud Save Module start failed");
                e.printStackTrace();
            }
        }

        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnStartMethod = mGalnofenClass.getMethod("onStart");
                galnofenOnStartMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is Started");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module start failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike onPause, this runs super.onStop first and then stops the modules. It also forwards to
     * mExpansionClass, which onStart does not call.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mGooglePlayClass != null) {
            try {
                Method googlePlayOnStopMethod = mGooglePlayClass.getMethod("onStop");
                googlePlayOnStopMethod.invoke(null);
                Log.d("DCPortableGameClient", "Google Play Module is Stopped");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Google Play Module stop failed");
                e.printStackTrace();
            }
        }

        if (mCloudSaveClass != null) {
            try {
                Method cloudSaveOnStopMethod = mCloudSaveClass.getMethod("onStop");
                cloudSaveOnStopMethod.invoke(null);
                Log.d("DCPortableGameClient", "Cloud Save Module is Stopped");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Cloud Save Module stop failed");
                e.printStackTrace();
            }
        }

        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnStopMethod = mGalnofenClass.getMethod("onStop");
                galnofenOnStopMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is Stopped");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module stop failed");
                e.printStackTrace();
            }
        }
        
        // Expansion
        if (mExpansionClass != null) {
            // The module is notified only if its class was found in onCreate; a failed
            // setActivityRef does not clear mExpansionClass.
            try {
                Method expansionOnStopMethod = mExpansionClass.getMethod("onStop");
                expansionOnStopMethod.invoke(null);
                Log.d("DCPortableGameClient", "APKExpansion Module is Stopped");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "APKExpansion Module stop failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the mGalnofenClass module is told about a restart; every other module relies on the
     * onStart that follows.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnRestartMethod = mGalnofenClass.getMethod("onRestart");
                galnofenOnRestartMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is Restarted");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module restarted failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Modules are paused before super.onPause, the reverse of onResume. This lets the camera and
     * sensor modules release their resources while the engine is still running.
     */
    @Override
    protected void onPause() {
        
        // onPause takes no arguments, while onResume below passes the layout and GL view again.
        // The camera view can therefore be rebuilt against the current views on each resume.
        if (mCameraClass != null) {
            try {
                Method cameraOnPauseMethod  = mCameraClass.getMethod("onPause");
                cameraOnPauseMethod.invoke(null);
                Log.d("DCPortableGameClient", "Camera Module is Paused");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Camera Module pause failed");
                e.printStackTrace();
            }
        }

        if (mSensorClass != null) {
            try {
                Method sensorOnPauseMethod = mSensorClass.getMethod("onPause");
                sensorOnPauseMethod.invoke(null);
                Log.d("DCPortableGameClient", "SensorModule is Paused");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "SensorModule pause failed");
                e.printStackTrace();
            }
        }

        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnPauseMethod = mGalnofenClass.getMethod("onPause");
                galnofenOnPauseMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is Paused");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module pause failed");
                e.printStackTrace();
            }
        }


        // Called last so module pause work is done before the engine pauses.
        super.onPause();

    }

    /**
     * super.onResume runs first so the engine and its GL view are active before modules attach to
     * them. Modules are then resumed in a fixed order: camera, sensor, mNativeAdsManagerClass,
     * mGalnofenClass, expansion.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mCameraClass != null) {
            try {
                Method cameraOnResumeMethod  = mCameraClass.getMethod("onResume", RelativeLayout.class, View.class);
                // Both values are reached through the static mGameClient, which onCreate set to
                // this activity, rather than through this.
                cameraOnResumeMethod.invoke(null, mGameClient.mRelativeLayout, mGameClient.getGLSurfaceView());
                Log.d("DCPortableGameClient", "CameraModule is Resumed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "CameraModule resume failed");
                e.printStackTrace();
            }
        }

        if (mSensorClass != null) {
            try {
                Method sensorOnResumeMethod  = mSensorClass.getMethod("onResume");
                sensorOnResumeMethod.invoke(null);
                Log.d("DCPortableGameClient", "SensorModule is Resumed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "SensorModule resume failed");
                e.printStackTrace();
            }
        }
        
        // This module is forwarded only onResume; it gets no pause call.
        if (mNativeAdsManagerClass != null) {
            try {
                Method placementAdOnResumeMethod = mNativeAdsManagerClass.getMethod("onResume");
                placementAdOnResumeMethod.invoke(null);
                Log.d("DCPortableGameClient", "PlacementAdModule is Resumed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "PlacementAdModule resume failed");
                e.printStackTrace();
            }
        }

        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnResumeMethod = mGalnofenClass.getMethod("onResume");
                galnofenOnResumeMethod.invoke(null);
                Log.d("DCPortableGameClient", "Galnofen Module is Resumed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module resume failed");
                e.printStackTrace();
            }
        }
        
        // Expansion
        if (mExpansionClass != null) {
            try {
                Method expansionOnResumeMethod = mExpansionClass.getMethod("onResume");
                expansionOnResumeMethod.invoke(null);
                Log.d("DCPortableGameClient", "APKExpansion Module is Resumed");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "APKExpansion Module resume failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * The same request code, result code and Intent go to each module, and each module decides
     * whether the request was its own. One module throwing does not prevent the others from seeing
     * the result.
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);

        if (mGooglePlayClass != null) {
            try {
                Method googlePlayOnActivityResultMethod = mGooglePlayClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
                googlePlayOnActivityResultMethod.invoke(null, nRequestCode, nResultCode, data);
                Log.d("DCPortableGameClient", "Google Play Module has received activityResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Google Play Module receive activityResult failed");
                e.printStackTrace();
            }
        }

        if (mCloudSaveClass != null) {
            try {
                Method cloudSaveOnActivityResultMethod = mCloudSaveClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
                cloudSaveOnActivityResultMethod.invoke(null, nRequestCode, nResultCode, data);
                Log.d("DCPortableGameClient", "Cloud Save Module has received activityResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Cloud Save Module receive activityResult failed");
                e.printStackTrace();
            }
        }

        if (mFacebookClass != null) {
            try {
                // The mFacebookClass module's entry point is named handleActivityResult, not
                // onActivityResult as with the other three.
                Method facebookOnActivityResultMethod = mFacebookClass.getMethod("handleActivityResult", int.class, int.class, Intent.class);
                facebookOnActivityResultMethod.invoke(null, nRequestCode, nResultCode, data);
                Log.d("DCPortableGameClient", "Facebook Module has received activityResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Facebook Module receive activityResult failed");
                e.printStackTrace();
            }
        }
        
        // Galnofen
        if (mGalnofenClass != null) {
            try {
                Method galnofenOnActivityResultMethod = mGalnofenClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
                galnofenOnActivityResultMethod.invoke(null, nRequestCode, nResultCode, data);
                Log.d("DCPortableGameClient", "Galnofen Module has received activityResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Galnofen Module receive activityResult failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Every permission result goes to the file-kit, camera and expansion modules, in that order,
     * without filtering by request code. The arrays are passed through unchanged, so permission[i]
     * still pairs with grantResult[i].
     */
    @Override
    public void onRequestPermissionsResult(int nRequestCode, String[] permission, int[] grantResult) {
        if (mFileKitExtClass != null) {
            try {
                Method fileKitOnRequestPermissionResultMethod = mFileKitExtClass.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                fileKitOnRequestPermissionResultMethod.invoke(null, nRequestCode, permission, grantResult);
                Log.d("DCPortableGameClient", "FileKit Extension Module is received onRequestPermissionResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "FileKit Extension Module onRequestPermissionResult failed");
                e.printStackTrace();
            }
        }

        if (mCameraClass != null) {
            try {
                Method cameraOnRequestPermissionResultMethod = mCameraClass.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                cameraOnRequestPermissionResultMethod.invoke(null, nRequestCode, permission, grantResult);
                Log.d("DCPortableGameClient", "Camera Module is received onRequestPermissionResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "Camera Module received onRequestPermissionResult failed");
                e.printStackTrace();
            }
        }
        
        if (mExpansionClass != null) {
            try {
                Method expansionOnRequestPermissionResultMethod  = mExpansionClass.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
                expansionOnRequestPermissionResultMethod.invoke(null, nRequestCode, permission, grantResult);
                Log.d("DCPortableGameClient", "APKExpansion Module is received onRequestPermissionResult");
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "APKExpansion Module received onRequestPermissionResult failed");
                e.printStackTrace();
            }
        } 
    }

    //##################################################
    // Functions Override
    //##################################################
    @Override
    public void init() {
        // The engine's own init runs first so mFrameLayout, which is used two lines below, is
        // ready.
        super.init();

        // Add relative layout for overlaying views on the canvas
        mRelativeLayout = new RelativeLayout(this);
        // Replaces the content view with the wrapper layout, so the frame layout and any overlays
        // share one parent.
        this.setContentView(mRelativeLayout);
        // Adding the frame layout as the first child places it lowest in the RelativeLayout's
        // drawing order, so views added later, such as the camera preview, draw above the game
        // canvas.
        mRelativeLayout.addView(mFrameLayout);
        // Requests focus for the GL view; when focus is gained, the focus listener set in onCreate
        // hides the virtual buttons.
        getGLSurfaceView().requestFocus();
    }


    //##################################################
    // Local Notification
    //##################################################
    public static void setLocalNotificationPriority (int nPriority) {
        // The priority value is passed on unchanged; this method does no range check of its own.
        NotificationBroadcastReceiver.setNotificationPriority(nPriority);
    }

    //##################################################
    // Alert Dialog
    //##################################################
    public static void showDCAlertDialog(int nAlertID, String sTitle, String sMsg, String sOKBtnText, String sCancelBtnText, String sNeutralBtnText) {
        // The dialog request travels as a Message so the handler can show it on its own looper's
        // thread, whatever thread the caller is on. The alert ID is carried inside the message
        // object along with the texts.
        Message msg = new Message();
        msg.what = DCAlertDialogHandler.SHOW_ALERT_DIALOG;
        msg.obj = new DCAlertDialogHandler.DCAlertDialogMessage(nAlertID, sTitle, sMsg, sOKBtnText, sCancelBtnText, sNeutralBtnText);
        // Before onCreate has set the handler, the message is built but dropped, and only a log
        // line records it. No later retry happens.
        if (mDCAlertDialogHandler == null) {
            Log.d("DCPortableGameClient", "DCAlertDialogHandler is not ready");
        } else {
            // sendMessage queues the request and returns immediately; the dialog appears when the
            // handler processes it.
            mDCAlertDialogHandler.sendMessage(msg);
        }
    }

    //##################################################
    // Camera Related
    //##################################################
    public static void setupCameraView(int type, int position) {
        // With no camera module, the call is a silent no-op: no failure callback is made and
        // isSurfaceViewInUse does not change.
        if (mCameraClass != null) {
            // Only one camera view may own the surface at a time. A second request while one is
            // active is refused through the module's own onCameraLayerLoadFailed with the reason
            // "SurfaceView In use", rather than being queued.
            if (isSurfaceViewInUse) {
                try {
                    Method cameraLoadFailedMethod = mCameraClass.getMethod("onCameraLayerLoadFailed", String.class);
                    cameraLoadFailedMethod.invoke(null, "SurfaceView In use");
                } catch (Exception e) {
                    Log.d("DCPortableGameClient", "setupCameraView failed with surfaceview in use");
                    e.printStackTrace();
                }
            } else {
                // The flag is claimed before the invocation so a re-entrant call sees the surface
                // as taken. If the invocation throws, the catch below releases the flag again.
                isSurfaceViewInUse = true;
                try {
                    Method setupCameraViewMethod  = mCameraClass.getMethod("setupCameraView", int.class, int.class, RelativeLayout.class, View.class);
                    setupCameraViewMethod.invoke(null, type, position, mGameClient.mRelativeLayout, mGameClient.getGLSurfaceView());
                } catch (Exception e) {
                    Log.d("DCPortableGameClient", "setupCameraView failed with invocation");
                    e.printStackTrace();
                    // Setting the flag back to false lets a later setupCameraView try again after
                    // a failed setup.
                    isSurfaceViewInUse = false;
                }
            }
        }
    }

    /**
     * isForceDestroy is passed through to the module unchanged. isSurfaceViewInUse is cleared only
     * after the module's destroyCameraView returns normally; if that call throws, the flag stays
     * true and later setupCameraView calls keep being refused.
     */
    public static void destroyCameraView(boolean isForceDestroy) {
        if (mCameraClass != null) {
            try {
                Method cameraDestroyMethod = mCameraClass.getMethod("destroyCameraView", boolean.class);
                cameraDestroyMethod.invoke(null, isForceDestroy);
                // Placed after invoke so the surface is marked free only once the module has
                // actually torn its view down.
                isSurfaceViewInUse = false;
            } catch (Exception e) {
                Log.d("DCPortableGameClient", "destroyCameraView failed with invocation");
                e.printStackTrace();
            }
        }
    }

    //##################################################
    // Orientation Related
    //##################################################
    @Override
    public void onOrientationChanged(int newOrientation) {
        // A repeated report of the orientation already pinned is ignored, so
        // setRequestedOrientation is not called again for every sensor update. After the settings
        // observer resets currentScreenOrientation to UNSPECIFIED, the next report is always
        // processed.
        if (newOrientation == currentScreenOrientation) {
            return;
        }

        // Follow the device orientation only while auto-rotation is enabled
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // Reports are only acted on within the baseline's family. For example, with a
            // SENSOR_LANDSCAPE baseline, a REVERSE_LANDSCAPE report pins REVERSE_LANDSCAPE and
            // records it, while a PORTRAIT report falls through without changing anything.
            switch (defaultScreenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        // Pinning the exact side, rather than a sensor mode, makes the activity
                        // follow this listener's reports instead of the system's own rotation
                        // choice.
                        setRequestedOrientation(newOrientation);
                        currentScreenOrientation = newOrientation;
                    }
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                            newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        setRequestedOrientation(newOrientation);
                        currentScreenOrientation = newOrientation;
                    }
                    break;
                // Baselines other than the two sensor modes never follow device-angle reports, and
                // currentScreenOrientation stays as it is.
                default: // Ignore the notification angle
                    break;
            }

        }
    }
}
