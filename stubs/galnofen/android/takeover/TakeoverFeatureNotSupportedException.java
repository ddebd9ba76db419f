// Stand-in for the Galnofen SDK (ad, store and messaging service): no plug-in supports the takeover's feature (the message names it).
package galnofen.android.takeover;

public class TakeoverFeatureNotSupportedException extends TakeoverException {
    public TakeoverFeatureNotSupportedException(String message) {
        super(message);
    }
}
