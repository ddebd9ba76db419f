// Stand-in for the Galnofen SDK (ad, store and messaging service): the location the server side derived from the device's IP.
package galnofen.android;

public class GeoIpLocation {
    private final String country;
    private final String city;
    private final String region;

    public GeoIpLocation(String country, String city, String region) {
        this.country = country;
        this.city = city;
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }
}
