/*
 * Collects a phone number, sends it a registration code, and moves to the code confirm page once
 * the server accepts. A request is made only when the agreement checkbox is checked and the number
 * passes two local checks: it must be non-empty and at least 11 characters long. The page can also
 * start a quick start, shown only when quickStartEnabled is true, or switch to the login page. The
 * same flag makes the dialog non-cancelable and shows the back button.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.AccountRequest;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.DefaultResponseCallback;

import org.json.JSONObject;

class RegisterPhonePage extends DialogPage {
    private EditText phoneInput;
    private View captchaButton;
    private CheckBox agreementCheck;
    private TextView agreementText;
    private TextView loginLink;
    private LinearLayout agreementLayout;

    private boolean quickStartEnabled;

    RegisterPhonePage(boolean quickStartEnabled) {
        this.quickStartEnabled = quickStartEnabled;
        layoutMode = 0;
    }

    private void requestRegisterCode() {
        if (TextUtils.isEmpty(phoneInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_PhoneRegister"));
            return;
        }
        // Only a minimum length is enforced: "1380013" (7 characters) is rejected, while any input
        // of 11 or more characters passes.
        if (phoneInput.getText().length() < 11) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_PhoneRegister_len"));
            return;
        }
        final String phone = phoneInput.getText().toString();
        AccountApi.sendCode(phone, new DefaultResponseCallback() {
            @Override
            public void onError(int code, int messageId) {
                super.onError(code, messageId);
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                // The next page gets the number the code was sent to, even if the field was edited
                // meanwhile.
                PageNavigator.showPhoneConfirm(phone, quickStartEnabled);
            }

        }, getHost());
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_register_phone");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        phoneInput = (EditText) contentView.findViewById(ResourceUtil.getId("q1register_mobile"));

        captchaButton = contentView.findViewById(ResourceUtil.getId("q1register_request_captcha"));
        agreementLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId("q1agreement_ll"));
        // The agreement row is hidden, but a click still requires agreementCheck to be checked, so
        // the checkbox's initial state in the layout decides whether codes can be requested.
        agreementLayout.setVisibility(View.GONE);

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("Q1SDK" + agreementCheck.isChecked());
                // agreementCheck is assigned further down in this method, which has finished
                // before any click can arrive.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    requestRegisterCode();
                } else {

                    Toast.makeText(Q1SdkManager.getInstance().getContext(), ResourceUtil.getString("Q1_Agreement_Toast"), Toast.LENGTH_SHORT).show();
                }

            }
        });

        final View quickStart = contentView.findViewById(ResourceUtil.getId("q1register_quickstart"));
        quickStart.setVisibility(quickStartEnabled ? View.VISIBLE : View.GONE);
        quickStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountRequest request = new AccountRequest();

                // Same quick-start call as in NoRegisterPage, but with true as the final flag.
                AccountApi.quickStart("", "", request, getHost(), true);
            }
        });

        loginLink = (TextView) contentView.findViewById(ResourceUtil.getId("q1register_register_account"));

        agreementText = (TextView) contentView.findViewById(ResourceUtil.getId("q1agreement_text"));
        agreementCheck = (CheckBox) contentView.findViewById(ResourceUtil.getId("q1agreement_check"));
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login page receives the same quickStartEnabled flag.
                PageNavigator.showLoginPage(quickStartEnabled);

            }
        });

    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_action_register_phone");
    }

    /**
     * Back goes to the previous page through PageNavigator instead of using the base behaviour.
     */
    @Override
    protected void onBack() {
        PageNavigator.goBack();
    }


    /**
     * With quick start enabled the dialog is not cancelable but shows a back button; without it,
     * the dialog is cancelable and the back button is hidden.
     */
    @Override
    public boolean isCancelable() {
        return !quickStartEnabled;
    }

    @Override
    public boolean isBackButtonVisible() {
        return quickStartEnabled;
    }
}
