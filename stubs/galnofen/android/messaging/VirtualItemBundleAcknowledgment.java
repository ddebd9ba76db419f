// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's acknowledgment of a bundle message.
package galnofen.android.messaging;

public class VirtualItemBundleAcknowledgment {
    private final VirtualItemBundleMessage message;

    public VirtualItemBundleAcknowledgment(VirtualItemBundleMessage message) {
        this.message = message;
    }

    public VirtualItemBundleMessage getMessage() {
        return message;
    }
}
