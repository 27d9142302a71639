/*
 * Offers two actions for an account that was not found. One button either sends a quick-start
 * request or just closes the page, depending on the isQuickStart flag given at construction. The
 * other button sends a verification code to the account and, once the server accepts, moves to the
 * phone confirm page. Both the account and the flag stay fixed for the page's lifetime and are
 * passed on unchanged.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.Button;

import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.AccountRequest;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.DefaultResponseCallback;

import org.json.JSONObject;

public class NoRegisterPage extends DialogPage {

    private String account;
    private Button requestCodeButton;
    private Button quickStartButton;

    private boolean isQuickStart;

    NoRegisterPage(String account, boolean isQuickStart) {
        this.account = account;
        this.isQuickStart = isQuickStart;
    }

    /**
     * Sends a quick-start request with empty first two arguments and a new AccountRequest, with
     * false as the final flag where RegisterPhonePage passes true.
     */
    private void startQuickStart() {
        AccountRequest request = new AccountRequest();
        AccountApi.quickStart("", "", request, getHost(), false);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_no_register");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        quickStartButton = (Button) contentView.findViewById(ResourceUtil.getId("q1noregister_quickstart"));
        // Despite its cancel id, this button is the one that sends the code below.
        requestCodeButton = (Button) contentView.findViewById(ResourceUtil.getId("q1noregister_cancel"));

        quickStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isQuickStart) {
                    startQuickStart();
                } else {
                    PageNavigator.closePage();
                }
            }
        });

        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountApi.sendCode(account, new DefaultResponseCallback() {
                    @Override
                    public void onError(int code, int messageId) {
                        super.onError(code, messageId);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // Navigation happens only after the send succeeds; on error, only the
                        // default callback handling runs.
                        PageNavigator.showPhoneConfirm(account, isQuickStart);
                    }
                }, getHost());
            }
        });
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public void onClose() {
        getHost().close();
    }
}
