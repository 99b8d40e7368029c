package com.torletec.zing.listner;

import org.json.JSONObject;

/**
 * Receives the outcome of a ServerSender request.
 */
public interface ResultListener {
    /**
     * @param result    found in async task
     * @param requestCode found to identify from which request server response comes
     */
    public void onPostExecute(JSONObject result, String requestCode);
}
