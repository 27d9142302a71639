/*
 * Lets the user enter the SMS code sent to a phone number and verifies it with the server; on a
 * positive check it logs in with that code. A 60-second countdown, started when the view is
 * created, keeps the resend button disabled and shows the seconds left. In bind mode, the resend
 * button opens the phone login page instead, and the hidden bind checkbox is set from the server's
 * bind info. Otherwise the checkbox is hidden, checked and disabled, so the bind flag sent is
 * always 1.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.DefaultResponseCallback;
import com.q1.sdk.internal.response.JsonFields;

import org.json.JSONObject;

class RegisterPhoneConfirmPage extends DialogPage {
    private EditText captchaInput;
    private Button resendButton;

    private CheckBox bindCheckBox;// 是否绑定账号

    private String phone;
    private boolean isBindMode;

    private CountDownTimer resendTimer;


    RegisterPhoneConfirmPage(String phone, boolean isBindMode) {
        this.phone = phone;
        this.isBindMode = isBindMode;
        layoutMode = 0;
    }

    /**
     * Sends another code to the same phone and restarts the countdown, which disables the resend
     * button again until it finishes.
     */
    private void requestCaptcha() {
        AccountApi.sendCode(phone, new DefaultResponseCallback(), getHost());

        resendTimer.start();
    }

    private void verifyCaptcha() {
        // An empty field stops here with a toast, so no verify request is sent.
        if (TextUtils.isEmpty(captchaInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_InputSMSPassword"));
            return;
        }

        // The bind flag, 1 or 0, comes from the checkbox, and the same value is passed on to
        // loginWithCode.
        AccountApi.verifyCode(phone, captchaInput.getText().toString(),
                bindCheckBox.isChecked() ? 1 : 0, new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        String check = json.optString("check");
                        String msg = json.optString("message");
                        // Only a check value of exactly "1" counts as success. A missing field
                        // becomes an empty string and takes the error path, which shows the
                        // captcha error page and toasts the server's message.
                        if (check.equals("1")) {
                            super.onSuccess(json);
                            PageNavigator.loginWithCode(phone, captchaInput.getText().toString(),
                                    bindCheckBox.isChecked() ? 1 : 0, isBindMode);
                        } else {
                            PageNavigator.showCaptchaError();
                            Toast.makeText(Q1SdkManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }, getHost());
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_register_phone_confirm");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        final String confirm = "验证码已经发到:<font color='#FF0000'>" + phone + "</font>";
        ((TextView) contentView.findViewById(ResourceUtil.getId("q1phoneconfirm_mobile"))).setText(Html.fromHtml(confirm));
        captchaInput = (EditText) contentView.findViewById(ResourceUtil.getId("q1phoneconfirm_captcha"));
        bindCheckBox = (CheckBox) contentView.findViewById(ResourceUtil.getId("q1phoneconfirm_bind"));


        resendButton = (Button) contentView.findViewById(ResourceUtil.getId("q1phoneconfirm_resend"));

        contentView.findViewById(ResourceUtil.getId("q1phoneconfirm_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCaptcha();
            }
        });

        // Counts down 60050 ms in 1000 ms steps; the extra 50 ms lets integer division show 60 at
        // the first tick (60050 / 1000 = 60) rather than 59.
        resendTimer = new CountDownTimer(60050L, 1000L) {
            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceUtil.getString("Q1_Resend"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(Q1SdkManager.getInstance().getContext().getString(ResourceUtil.getString("Q1_ResendCountDown"), millisUntilFinished / 1000));
            }
        };
        resendTimer.start();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only outside bind mode does the button request a new code; in bind mode it goes
                // to the phone login page with the same number.
                if (!isBindMode) {
                    requestCaptcha();
                } else {
                    PageNavigator.showPhoneLogin(phone, isBindMode);
                }
            }
        });

        if (isBindMode) {

            AccountApi.queryBindInfo(new DefaultResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);

                    // The checkbox stays hidden in both branches and only its checked state
                    // differs; verifyCaptcha reads that state to send 1 or 0.
                    boolean canBind = JsonFields.getCanBind(json) == 1;
                    bindCheckBox.setVisibility(View.GONE);
                    bindCheckBox.setChecked(canBind);
                }
            }, getHost());
        } else {
            bindCheckBox.setVisibility(View.GONE);

            bindCheckBox.setChecked(true);
            bindCheckBox.setEnabled(false);
        }

    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_action_register_phone");
    }

    @Override
    public boolean isBackButtonVisible() {
        return true;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onClose() {
        super.onClose();
        // The timer is cancelled on close so its callbacks stop updating the resend button once
        // the page is gone.
        resendTimer.cancel();
        resendTimer = null;
    }
}
