// Stand-in for the Galnofen SDK (ad, store and messaging service): the SDK's services; its API manager sends calls to the server side.
package galnofen.android.impl.services;

import galnofen.android.GalnofenServer;

import org.json.JSONObject;

public class GalnofenServices {

    public ApiManager getApiManager() {
        return new ApiManager();
    }

    public static class ApiManager {
        /** The server side records the call with its params. */
        public void execute(String method, JSONObject params) {
            GalnofenServer.recordApiCall(method, params);
        }
    }
}
