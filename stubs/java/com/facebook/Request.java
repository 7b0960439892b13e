package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x graph request (sign-in service). The graph here knows only
 * "me": for an open session it answers the signed-in account (id, name, gender); anything else,
 * or a session that is not open, gets a response without a graph object.
 */
public class Request {
    private final Session mSession;
    private final String mGraphPath;

    public Request(Session session, String graphPath) {
        mSession = session;
        mGraphPath = graphPath;
    }

    public Response executeAndWait() {
        // Only "me" is answered here. A session that is not open gets a bare response with no
        // error, while the Facebook SDK's response carries a FacebookRequestError.
        if (mSession == null || !mSession.isOpened() || !"me".equals(mGraphPath)) return new Response(null);
        try {
            JSONObject me = new JSONObject().put("id", Session.TEST_USER_ID).put("name", Session.TEST_USER_NAME)
                    .put("gender", Session.TEST_USER_GENDER);
            return new Response(new GraphObject(me));
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }
}
