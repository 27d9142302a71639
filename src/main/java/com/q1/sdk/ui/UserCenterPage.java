/*
 * Shows the signed-in account with buttons to bind a phone, pass the real-name check and switch
 * accounts. Each button's state is read from AccountStore when the page binds: a bound phone or a
 * passed check turns that button into a disabled label. Switching resets the session, closes all
 * pages and starts a new login with the game's login callback.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.CallbackHolder;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;

class UserCenterPage extends DialogPage {
    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_user_center");
    }

    /**
     * Reads the saved account each time the page is shown, so refreshAccountView shows the new
     * bind and real-name state.
     */
    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        AccountStore store = AccountStore.getInstance();

        TextView accountText = (TextView) findView(contentView, "login_account_text");
        // The label is the localized prefix followed directly by the shown account, with no
        // separator added.
        accountText.setText(contentView.getContext().getString(ResourceUtil.getString("q1_user_center_current")) + store.getShownAccount());

        Button bindPhoneButton = (Button) findView(contentView, "btn_user_center_bind_phone");
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushed on top, so after a successful bind closePage shows this page again and it
                // rebinds with the new state.
                PageNavigator.show(new BindPhonePage());
            }
        });
        // The listener is set before this check, but a disabled button never fires it.
        if (store.isMobileBound()) {
            bindPhoneButton.setText(ResourceUtil.getString("q1_binding_phone_true"));
            bindPhoneButton.setEnabled(false);
        }

        Button idAuthButton = (Button) findView(contentView, "btn_user_center_author");
        idAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Q1SdkManager.getInstance().showIdAuth(true);
            }
        });
        // A real-name type other than 0 means the check has passed.
        if (store.getAccountType() != 0) {
            idAuthButton.setText(ResourceUtil.getString("q1_binding_id_card_true"));
            idAuthButton.setEnabled(false);
        }

        Button switchAccountButton = (Button) findView(contentView, "btn_user_center_update_account");
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same game login callback is reused, so the new account is reported the same
                // way as the first sign-in.
                Q1SdkManager.getInstance().resetSession();
                PageNavigator.closeAll();
                Q1SdkManager.getInstance().login(CallbackHolder.getInstance().getLoginCallback());
            }
        });
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_title_user_center");
    }
}
