// Stand-in for the Galnofen SDK (ad, store and messaging service): the late lifecycle calls (pause, stop, destroy, activity result) passed on to a plug-in.
package galnofen.android.impl.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;

public interface LateActivityLifecycleCallback {
    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
