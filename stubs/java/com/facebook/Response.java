package com.facebook;

import com.facebook.model.GraphObject;

/** Stand-in for the Facebook SDK 3.x graph response (sign-in service); no answer has no graph object. */
public class Response {
    private final GraphObject mGraphObject;

    Response(GraphObject graphObject) {
        mGraphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }
}
