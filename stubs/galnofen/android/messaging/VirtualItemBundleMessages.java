// Stand-in for the Galnofen SDK (ad, store and messaging service): finds the bundle messages the server side still holds as pending.
package galnofen.android.messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenServer;

public class VirtualItemBundleMessages {

    public static Find find() {
        return new Find();
    }

    public static class Find {
        private FindVirtualItemBundleMessagesCallback callback;

        public Find setCallback(FindVirtualItemBundleMessagesCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The pending messages, or the server side's failure, go to the callback (main looper). */
        public void execute() {
            new Handler(Looper.getMainLooper()).post(() -> {
                GalnofenException error = GalnofenServer.messageLookupsFail()
                        ? new GalnofenException("Message lookup failed on the server.") : null;
                callback.onFindVirtualItemBundleMessages(error == null
                        ? new ArrayList<VirtualItemBundleMessage>(GalnofenServer.getPendingMessages()) : null,
                        new CallbackContext(), error);
            });
        }
    }
}
