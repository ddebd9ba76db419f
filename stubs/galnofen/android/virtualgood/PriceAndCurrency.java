// Stand-in for the Galnofen SDK (ad, store and messaging service): a price.
package galnofen.android.virtualgood;

public class PriceAndCurrency {
    private final double price;

    public PriceAndCurrency(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
