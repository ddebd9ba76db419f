// Stand-in for the Galnofen SDK (ad, store and messaging service): counts the takeovers the plug-ins can show for an event.
package galnofen.android.takeover;

import galnofen.android.GalnofenServer;
import galnofen.android.impl.plugin.PluginManager;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

public class Takeovers {

    /**
     * Asks every takeover plug-in about a request for the event (with the feature the
     * server side set up for it, else the plug-in's default) and sums their counts.
     */
    public static TakeoverAvailability checkAvailability(String event) {
        int count = 0;
        boolean rewarded = false;
        for (TakeoverPlugin plugin : PluginManager.pluginsOf(TakeoverPlugin.class)) {
            TakeoverRequest request = new TakeoverRequest(new TakeoverEvent(event),
                    GalnofenServer.getTakeoverFeature(event), GalnofenServer.getTakeoverAdUnitId(event),
                    new TakeoverResponse(), null);
            plugin.setDefaultValues(request);
            TakeoverAvailability availability = plugin.getAvailability(request);
            count += availability.getAvailableCount();
            rewarded |= availability.rewarded;
        }
        return new TakeoverAvailability(count, rewarded);
    }
}
