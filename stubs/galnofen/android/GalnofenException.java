// Stand-in for the Galnofen SDK (ad, store and messaging service): base of every error the SDK reports.
package galnofen.android;

public class GalnofenException extends Exception {
    public GalnofenException(String message) {
        super(message);
    }
}
