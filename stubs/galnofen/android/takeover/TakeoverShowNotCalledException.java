// Stand-in for the Galnofen SDK (ad, store and messaging service): the app declined to show a loaded takeover.
package galnofen.android.takeover;

public class TakeoverShowNotCalledException extends TakeoverException {
    public TakeoverShowNotCalledException(String message) {
        super(message);
    }
}
