// Stand-in for the Galnofen SDK (ad, store and messaging service): the callback for the bundle messages still pending.
package galnofen.android.messaging;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface FindVirtualItemBundleMessagesCallback {
    void onFindVirtualItemBundleMessages(ArrayList<VirtualItemBundleMessage> messages, CallbackContext context,
                                         GalnofenException error);
}
