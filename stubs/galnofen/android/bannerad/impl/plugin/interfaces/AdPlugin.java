// Stand-in for the Galnofen SDK (ad, store and messaging service): a plug-in that loads banner ads.
package galnofen.android.bannerad.impl.plugin.interfaces;

import galnofen.android.bannerad.BannerAdEvent;

public interface AdPlugin {
    boolean isAvailable(BannerAdEvent event);

    void loadAd(BannerAdEvent event);
}
