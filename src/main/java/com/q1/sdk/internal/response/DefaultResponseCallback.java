/*
 * Default ApiListener that hides the loading page on every result and, on error, also shows the
 * resolved message as a toast.
 */
package com.q1.sdk.internal.response;

import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.ui.PageNavigator;

import org.json.JSONObject;

public class DefaultResponseCallback implements ApiListener {

    @Override
    public void onError(int responseCode, int msgId) {
        PageNavigator.hideLoading();
        SdkUtils.showToast(msgId);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        PageNavigator.hideLoading();
    }
}
