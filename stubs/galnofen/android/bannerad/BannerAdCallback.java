// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a banner ad's steps.
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;

public interface BannerAdCallback {
    void onInitBannerAd(BannerAdEvent event);

    void onLoadBannerAd(BannerAdEvent event, BannerAdResponse response);

    void onDismissBannerAd(BannerAdEvent event);

    void onFailBannerAd(BannerAdEvent event, GalnofenException error);
}
