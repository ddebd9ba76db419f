// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a sent acknowledgment.
package galnofen.android.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface SendVirtualItemBundleAcknowledgmentCallback {
    void onSendVirtualItemBundleAcknowledgment(VirtualItemBundleAcknowledgment acknowledgment,
                                               VirtualItemBundleAcknowledgment sentAcknowledgment,
                                               CallbackContext context, GalnofenException error);
}
