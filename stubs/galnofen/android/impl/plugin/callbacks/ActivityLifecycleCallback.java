// Stand-in for the Galnofen SDK (ad, store and messaging service): the early lifecycle calls (create, start, restart, resume) passed on to a plug-in.
package galnofen.android.impl.plugin.callbacks;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleCallback {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);
}
