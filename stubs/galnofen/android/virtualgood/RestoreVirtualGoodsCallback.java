// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for restored purchases.
package galnofen.android.virtualgood;

import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface RestoreVirtualGoodsCallback {
    void onRestoreVirtualGoods(List<VirtualGood> goods, CallbackContext context, GalnofenException error);
}
