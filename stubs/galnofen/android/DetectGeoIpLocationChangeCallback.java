// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a geo IP location change.
package galnofen.android;

public interface DetectGeoIpLocationChangeCallback {
    void onDetectGeoIpLocationChange(GeoIpLocation location);
}
