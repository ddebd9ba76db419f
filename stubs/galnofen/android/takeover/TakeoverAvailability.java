// Stand-in for the Galnofen SDK (ad, store and messaging service): how many takeovers are ready for an event.
package galnofen.android.takeover;

public class TakeoverAvailability {
    private final int availableCount;
    /** Set by plug-ins for rewarded features. */
    final boolean rewarded;

    public TakeoverAvailability(int availableCount, boolean rewarded) {
        this.availableCount = availableCount;
        this.rewarded = rewarded;
    }

    public int getAvailableCount() {
        return availableCount;
    }
}
