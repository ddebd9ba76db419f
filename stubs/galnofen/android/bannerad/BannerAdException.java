// Stand-in for the Galnofen SDK (ad, store and messaging service): a banner ad failure.
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;

public class BannerAdException extends GalnofenException {
    public BannerAdException(String message) {
        super(message);
    }
}
