/*
 * Callback for an account lookup: found, failed with a message, or absent.
 */
package com.q1.sdk.callback;

import org.json.JSONObject;

public interface IQ1CheckAccountCallback {
    void onSuccess(JSONObject object);
    void onFailure(String errorMessage);
    void onAccountNotExist();
}
