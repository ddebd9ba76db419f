// Stand-in for the Galnofen SDK (ad, store and messaging service): passes the activity's lifecycle to the SDK and its plug-ins.
package galnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.plugin.PluginManager;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;

public class LifecycleHooks {

    /** Keeps the context, creates the plug-ins (once per process) and passes onCreate on. */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        GalnofenContext.get().attach(activity);
        PluginManager.createPlugins();
        for (ActivityLifecycleCallback p : PluginManager.pluginsOf(ActivityLifecycleCallback.class)) {
            p.onCreate(activity, savedInstanceState);
        }
    }

    public static void onStart(Activity activity) {
        for (ActivityLifecycleCallback p : PluginManager.pluginsOf(ActivityLifecycleCallback.class)) {
            p.onStart(activity);
        }
    }

    public static void onRestart(Activity activity) {
        for (ActivityLifecycleCallback p : PluginManager.pluginsOf(ActivityLifecycleCallback.class)) {
            p.onRestart(activity);
        }
    }

    public static void onResume(Activity activity) {
        GalnofenContext.get().attach(activity);
        for (ActivityLifecycleCallback p : PluginManager.pluginsOf(ActivityLifecycleCallback.class)) {
            p.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (LateActivityLifecycleCallback p : PluginManager.pluginsOf(LateActivityLifecycleCallback.class)) {
            p.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (LateActivityLifecycleCallback p : PluginManager.pluginsOf(LateActivityLifecycleCallback.class)) {
            p.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (LateActivityLifecycleCallback p : PluginManager.pluginsOf(LateActivityLifecycleCallback.class)) {
            p.onDestroy(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LateActivityLifecycleCallback p : PluginManager.pluginsOf(LateActivityLifecycleCallback.class)) {
            p.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
