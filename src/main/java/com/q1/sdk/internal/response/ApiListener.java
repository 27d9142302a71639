package com.q1.sdk.internal.response;

import org.json.JSONObject;

/**
 * Answer of one server request: onSuccess with the server's JSON when its code is 1, otherwise
 * onError with the code and the id of the message string for it.
 */
public interface ApiListener {
    /**
     * msgId is the id of a string resource, not its text; Q1SdkManager.getStringRes turns it into
     * text.
     */
    void onError(int code, int msgId);

    void onSuccess(JSONObject json);
}
