// Stand-in for the Galnofen SDK (ad, store and messaging service): the purchase was not paid (cancelled by the user).
package galnofen.android.virtualgood;

import galnofen.android.GalnofenException;

public class PurchaseCancelledException extends GalnofenException {
    public PurchaseCancelledException(String message) {
        super(message);
    }
}
