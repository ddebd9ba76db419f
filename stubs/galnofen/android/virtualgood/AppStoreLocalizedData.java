// Stand-in for the Galnofen SDK (ad, store and messaging service): the app store's localized data for a good (its local price).
package galnofen.android.virtualgood;

public class AppStoreLocalizedData {
    private final PriceAndCurrency priceAndCurrency;

    public AppStoreLocalizedData(PriceAndCurrency priceAndCurrency) {
        this.priceAndCurrency = priceAndCurrency;
    }

    public PriceAndCurrency getPriceAndCurrency() {
        return priceAndCurrency;
    }
}
