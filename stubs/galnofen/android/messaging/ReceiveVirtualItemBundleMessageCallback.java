// Stand-in for the Galnofen SDK (ad, store and messaging service): the app's callback for a newly delivered bundle message.
package galnofen.android.messaging;

public interface ReceiveVirtualItemBundleMessageCallback {
    void onReceiveVirtualItemBundleMessage(VirtualItemBundleMessage message);
}
