// Stand-in for the Galnofen SDK (ad, store and messaging service): a takeover failure.
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

public class TakeoverException extends GalnofenException {
    public TakeoverException(String message) {
        super(message);
    }
}
