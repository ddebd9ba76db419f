// Stand-in for the Galnofen SDK (ad, store and messaging service): reads the catalog and restores purchases from the server side.
package galnofen.android.virtualgood;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenServer;
import galnofen.android.Request;

public class VirtualGoods {

    /** The catalog goes to the app's FindVirtualGoodsCallback (main looper). */
    public static Request find() {
        return () -> new Handler(Looper.getMainLooper()).post(() -> {
            FindVirtualGoodsCallback callback = Callbacks.get(FindVirtualGoodsCallback.class);
            if (callback != null) {
                callback.onFindVirtualGoods(GalnofenServer.getCatalog(), new CallbackContext(), null);
            }
        });
    }

    /** The goods paid for, or the server side's failure, go to the app's RestoreVirtualGoodsCallback. */
    public static Request restore() {
        return () -> new Handler(Looper.getMainLooper()).post(() -> {
            RestoreVirtualGoodsCallback callback = Callbacks.get(RestoreVirtualGoodsCallback.class);
            if (callback != null) {
                GalnofenException error = GalnofenServer.restoresFail()
                        ? new GalnofenException("Restore failed on the server.") : null;
                callback.onRestoreVirtualGoods(error == null ? GalnofenServer.getPaidGoods() : null,
                        new CallbackContext(), error);
            }
        });
    }
}
