// Stand-in for the Galnofen SDK (ad, store and messaging service): one banner ad request for an event, with its ad unit id, activity and the app's callback.
package galnofen.android.bannerad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ui.Dimension;

public class BannerAdEvent {
    private final String event;
    private final String param;
    private final Activity activity;
    private final BannerAdCallback callback;
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    private BannerAdSize bannerAdSize;

    public BannerAdEvent(String event, String param, Activity activity, BannerAdCallback callback) {
        this.event = event;
        this.param = param;
        this.activity = activity;
        this.callback = callback;
    }

    public String getEvent() {
        return event;
    }

    /** The ad unit id. */
    public String getParam() {
        return param;
    }

    public Activity getActivity() {
        return activity;
    }

    public BannerAdCallback getCallback() {
        return callback;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    /** The size the app set, or null before it sets one. */
    public Dimension getBannerSizeDimension() {
        return bannerAdSize == null ? null : new Dimension(bannerAdSize.width, bannerAdSize.height);
    }

    public void addException(GalnofenException e) {
        exceptions.add(e);
    }

    public List<GalnofenException> getExceptions() {
        return exceptions;
    }
}
