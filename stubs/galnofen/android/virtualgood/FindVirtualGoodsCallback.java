// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for the catalog.
package galnofen.android.virtualgood;

import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface FindVirtualGoodsCallback {
    void onFindVirtualGoods(List<VirtualGood> goods, CallbackContext context, GalnofenException error);
}
