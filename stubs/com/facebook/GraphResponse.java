// Stand-in for the Facebook SDK (sign-in service): the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

/**
 * Either a JSON object (success) or an error text (getJSONObject() is then null).
 */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
