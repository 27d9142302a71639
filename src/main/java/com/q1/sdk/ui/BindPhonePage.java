/*
 * Lets a signed-in player add a phone number in two steps: first request a code for the number,
 * then send the number together with the code. Both fields are bound in onViewCreated. The confirm
 * step rereads the phone field, so the number sent is whatever the field holds at confirm time. A
 * successful confirm closes this page through closeOnSuccess, which shows the page beneath it.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;

class BindPhonePage extends DialogPage {
    private EditText phoneInput;
    private EditText codeInput;

    private void requestBindCode() {
        // An empty field shows the blank-phone hint and sends nothing.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_PhoneRegister"));
            return;
        }
        // Only input shorter than 11 characters is rejected, as in RegisterPhonePage.
        if (phoneInput.getText().length() < 11) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_PhoneRegister_len"));
            return;
        }
        // The number is sent as typed, without trimming; success only logs, and the player then
        // types the code into codeInput.
        Q1SdkManager.getInstance().bindPhone(phoneInput.getText().toString(), new IQ1CheckCallback() {
            @Override
            public void onSuccess() {
                Logger.logInfo("bind phone code requested");
            }

            @Override
            public void onError(String error) {
                // The SDK has already shown the error.
            }
        });
    }

    private void confirmBind() {
        // Only an empty code is refused here; checking its value is left to the SDK call.
        if (TextUtils.isEmpty(codeInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_InputSMSPassword"));
            return;
        }
        // On success closeOnSuccess pops this page, showing the page that was beneath it, or
        // closing the dialog if there was none.
        Q1SdkManager.getInstance().bindPhoneConfirm(phoneInput.getText().toString(), codeInput.getText().toString(),
                closeOnSuccess());
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_bind_phone");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        phoneInput = (EditText) findView(contentView, "q1bind_mobile");
        codeInput = (EditText) findView(contentView, "q1phoneconfirm_code");

        findView(contentView, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBindCode();
            }
        });

        findView(contentView, "q1phoneconfirm_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBind();
            }
        });
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_title_binding_phone");
    }

    @Override
    public boolean isBackButtonVisible() {
        // Back pops this page through PageNavigator.goBack, the same result as a successful bind.
        return true;
    }
}
