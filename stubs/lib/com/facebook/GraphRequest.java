/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): nobody signs in, so no callback runs. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public final class GraphRequest {
    private GraphRequest() {
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
    }
}
