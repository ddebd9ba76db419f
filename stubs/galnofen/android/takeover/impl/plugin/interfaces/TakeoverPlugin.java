// Stand-in for the Galnofen SDK (ad, store and messaging service): a plug-in that shows takeovers (interstitials, rewarded videos).
package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;

public interface TakeoverPlugin {
    void loadTakeover(TakeoverRequest request);

    boolean isAvailable(TakeoverRequest request);

    TakeoverRequest setDefaultValues(TakeoverRequest request);

    TakeoverAvailability getAvailability(TakeoverRequest request);
}
