// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a purchase's result (error null when paid).
package galnofen.android.virtualgood;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface PurchaseVirtualGoodCallback {
    void onPurchaseVirtualGood(VirtualGood good, CallbackContext context, GalnofenException error);
}
