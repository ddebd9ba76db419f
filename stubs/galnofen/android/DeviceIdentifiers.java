// Stand-in for the Galnofen SDK (ad, store and messaging service): the install id, made once and kept in the app's SharedPreferences.
package galnofen.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import galnofen.android.impl.GalnofenContext;

public class DeviceIdentifiers {
    private static final String PREFS = "galnofen";
    private static final String KEY_INSTALL_ID = "installId";

    /** Needs the context kept by LifecycleHooks.onCreate. */
    public static InstallationId getInstallationId() {
        SharedPreferences prefs = GalnofenContext.get().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return new InstallationId(id);
    }

    /** The plug-ins' view of the same id. */
    public InstallationId getInstallId() {
        return getInstallationId();
    }
}
