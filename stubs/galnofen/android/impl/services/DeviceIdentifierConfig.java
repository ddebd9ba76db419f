// Stand-in for the Galnofen SDK (ad, store and messaging service): which device identifiers the SDK may send; the server side's config decides.
package galnofen.android.impl.services;

import galnofen.android.GalnofenServer;

public class DeviceIdentifierConfig {
    /** True unless the server side's config turns the advertising id off. */
    public boolean shouldEnableGoogleAdvertiserId() {
        return GalnofenServer.isAdvertisingIdEnabled();
    }
}
