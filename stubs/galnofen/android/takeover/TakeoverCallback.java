// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a takeover request's steps.
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

public interface TakeoverCallback {
    void onStartTakeoverRequest(TakeoverEvent event);

    void onLoadTakeover(TakeoverEvent event, TakeoverResponse response);

    void onDismissTakeover(TakeoverEvent event);

    void onFailTakeover(TakeoverEvent event, GalnofenException error);

    void onEndTakeoverRequest(TakeoverEvent event);
}
