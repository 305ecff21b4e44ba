// Stand-in for the Facebook Android SDK (com.facebook.GraphRequest); not the real library.
// The "me" request answers on the main thread with the profile from the system properties
// hochat.fb.name ("Facebook User"), hochat.fb.email (""), hochat.fb.gender ("") and hochat.fb.picture ("");
// the id is the token's user id (hochat.fb.id).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            me.put("name", System.getProperty("hochat.fb.name", "Facebook User"));
            me.put("email", System.getProperty("hochat.fb.email", ""));
            me.put("gender", System.getProperty("hochat.fb.gender", ""));
            me.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", System.getProperty("hochat.fb.picture", ""))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
