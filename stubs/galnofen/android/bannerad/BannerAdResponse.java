// Stand-in for the Galnofen SDK (ad, store and messaging service): carries the loaded banner view to the app.
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {
    private View bannerAdView;

    public View getBannerAdView() {
        return bannerAdView;
    }

    public void setBannerAdView(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }
}
