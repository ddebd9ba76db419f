// Stand-in for the Facebook SDK (sign-in service): a Graph API call answered locally, with no server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With a valid token the response echoes {"path", "method", "params"} (a byte array parameter is
 * given as its length). Without one the response carries only an error text. The callback runs on
 * the main looper.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = buildResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null callback throws here; the real SDK allows one.
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse buildResponse() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, "no valid access token");
        }
        try {
            JSONObject params = new JSONObject();
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    Object value = parameters.get(key);
                    params.put(key, value instanceof byte[] ? ((byte[]) value).length : value);
                }
            }
            JSONObject json = new JSONObject();
            json.put("path", graphPath);
            json.put("method", httpMethod.name());
            json.put("params", params);
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
