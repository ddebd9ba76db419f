// Stand-in for the Galnofen SDK (ad, store and messaging service): what the SDK knows about the app and device (context, network, ids, age rating).
package galnofen.android.impl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

import galnofen.android.AgeRating;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.GalnofenServer;

public class GalnofenContext {
    private static final GalnofenContext INSTANCE = new GalnofenContext();

    private Context context;
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    public static GalnofenContext get() {
        return INSTANCE;
    }

    /** Called by LifecycleHooks: keeps the application context and the current activity. */
    public void attach(Activity activity) {
        context = activity.getApplicationContext();
        currentActivity = new WeakReference<Activity>(activity);
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** True when the ConnectivityManager's active network is connected. */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public DeviceIdentifiers getDeviceIdentifiers() {
        return new DeviceIdentifiers();
    }

    public AgeRating getCurrentAgeRating() {
        return GalnofenServer.getAgeRating();
    }
}
