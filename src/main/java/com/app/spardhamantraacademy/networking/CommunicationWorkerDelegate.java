/*
 * Callback through which APIClient hands back each request's outcome and parsed JSON.
 */
package com.app.spardhamantraacademy.networking;

import org.json.JSONObject;

public interface CommunicationWorkerDelegate {

    public void onGotResponse(boolean isSuccessful, String responseFor, JSONObject response);
}
