// Stand-in for the Facebook SDK 3.x Graph API user: the user's fields as a JSON object.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
