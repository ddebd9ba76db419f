// Stand-in for the Galnofen SDK (ad, store and messaging service): the banner sizes the app can ask for (in dp).
package galnofen.android.bannerad;

public enum BannerAdSize {
    Size320x50(320, 50);

    final int width;
    final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
