// Stand-in for the Galnofen SDK (ad, store and messaging service): a message granting a bundle of items, pending on the server side until acknowledged.
package galnofen.android.messaging;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.GalnofenServer;
import galnofen.android.Request;
import galnofen.android.virtualitem.VirtualItemBundle;

import org.json.JSONObject;

public class VirtualItemBundleMessage {
    private final String messageId;
    private final JSONObject cargo;
    private final SystemSource source;
    private final VirtualItemBundle virtualItemBundle;
    private VirtualItemBundleAcknowledgment acknowledgment;

    public VirtualItemBundleMessage(String messageId, JSONObject cargo, SystemSource source,
                                    VirtualItemBundle virtualItemBundle) {
        this.messageId = messageId;
        this.cargo = cargo;
        this.source = source;
        this.virtualItemBundle = virtualItemBundle;
    }

    /**
     * The server side records the acknowledgment (the message stops being pending), the message
     * keeps it, and the app's SendVirtualItemBundleAcknowledgmentCallback gets it (main looper).
     */
    public Request sendAcknowledgment() {
        return () -> {
            GalnofenServer.acknowledge(this);
            final VirtualItemBundleAcknowledgment ack = new VirtualItemBundleAcknowledgment(this);
            acknowledgment = ack;
            new Handler(Looper.getMainLooper()).post(() -> {
                SendVirtualItemBundleAcknowledgmentCallback callback =
                        Callbacks.get(SendVirtualItemBundleAcknowledgmentCallback.class);
                if (callback != null) {
                    callback.onSendVirtualItemBundleAcknowledgment(ack, ack, new CallbackContext(), null);
                }
            });
        };
    }

    public String getMessageId() {
        return messageId;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public SystemSource getSource() {
        return source;
    }

    public VirtualItemBundle getVirtualItemBundle() {
        return virtualItemBundle;
    }

    /** Null until sendAcknowledgment() has run. */
    public VirtualItemBundleAcknowledgment getAcknowledgment() {
        return acknowledgment;
    }
}
