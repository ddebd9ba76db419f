// Stand-in for the Galnofen SDK (ad, store and messaging service): a takeover handed to a plug-in: event, feature, ad unit id, response and callback.
package galnofen.android.takeover.impl;

import galnofen.android.GalnofenException;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

public class TakeoverRequest {
    /** What a plug-in reports back; the SDK passes it on to the app. */
    public interface Callback {
        void onLoadTakeover(TakeoverEvent event, TakeoverResponse response);

        void onDismissTakeover(TakeoverEvent event);

        void onFailTakeover(TakeoverEvent event, GalnofenException error);
    }

    private final TakeoverEvent takeoverEvent;
    private final String param;
    private final TakeoverResponse takeoverResponse;
    private final Callback callback;
    private String feature;

    /** callback is null for the requests only used to check availability. */
    public TakeoverRequest(TakeoverEvent takeoverEvent, String feature, String param,
                           TakeoverResponse takeoverResponse, Callback callback) {
        this.takeoverEvent = takeoverEvent;
        this.feature = feature;
        this.param = param;
        this.takeoverResponse = takeoverResponse;
        this.callback = callback;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /** The ad unit id. */
    public String getParam() {
        return param;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }

    public Callback getCallback() {
        return callback;
    }
}
