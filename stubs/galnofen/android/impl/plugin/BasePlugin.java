// Stand-in for the Galnofen SDK (ad, store and messaging service): base of every plug-in: SDK context, settings the server side sets, empty lifecycle methods.
package galnofen.android.impl.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.GalnofenServer;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.services.GalnofenServices;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public abstract class BasePlugin {

    public GalnofenContext getGalnofenContext() {
        return GalnofenContext.get();
    }

    public GalnofenServices getGalnofenServices() {
        return new GalnofenServices();
    }

    /** The class's simple name without the "Plugin" suffix, e.g. "Admob". */
    public String getName() {
        String name = getClass().getSimpleName();
        return name.endsWith("Plugin") ? name.substring(0, name.length() - "Plugin".length()) : name;
    }

    /** This plug-in's envars; empty until the server side sets them. */
    public JSONObject getEnvars() {
        return GalnofenServer.getPluginEnvars(getName());
    }

    public Logger.LogLevel getLogLevel() {
        return GalnofenServer.getLogLevel();
    }

    public boolean isEnabled() {
        return true;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
