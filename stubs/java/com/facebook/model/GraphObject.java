package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x graph object (sign-in service): the JSON of a graph answer. */
public class GraphObject {
    /**
     * A class wrapping the JSON here; in the Facebook SDK, GraphObject is an interface created
     * through GraphObject.Factory.
     */
    private final JSONObject mJson;

    public GraphObject(JSONObject json) {
        mJson = json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }
}
