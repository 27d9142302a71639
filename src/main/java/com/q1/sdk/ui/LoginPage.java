/*
 * The account-and-password sign-in page. On each attach it fills the fields with the first saved
 * account, after decoding that account's stored password with Encoder. The dropdown lists every
 * saved account: picking one fills the fields, and deleting the one shown clears them. Login
 * checks that both fields are filled, then passes them to the SDK with the current login callback,
 * so the result goes to the game and not to this page. The quickStart flag is passed on to the
 * register page and also removes the close button.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.q1.sdk.internal.CallbackHolder;
import com.q1.sdk.internal.Encoder;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.internal.database.dao.AccountDao;

import java.util.List;

class LoginPage extends DialogPage {
    private EditText accountInput;
    private Q1PasswordInput passwordInput;
    /**
     * Rebuilt on each dropdown tap; the listeners below read this field, so they act on the newest
     * popup.
     */
    private ListPopupWindow accountPopup;

    /**
     * Kept so the register page opened from here gets the same setting.
     */
    private boolean quickStart;

    LoginPage(boolean quickStart) {
        this.quickStart = quickStart;
    }

    /**
     * Puts a saved account and its decoded password into the fields.
     */
    private void fillAccount(AccountHistory history) {
        accountInput.setText(history.getAccount());
        // A saved entry may have no password; an empty value fills an empty field instead of being
        // passed to decode.
        String password = history.getPassword();
        passwordInput.setText(TextUtils.isEmpty(password) ? "" : Encoder.decode(password));
    }

    /**
     * Lists the saved accounts under the account field, read anew from the database each time.
     */
    private void showAccountPopup(View contentView) {
        List<AccountHistory> histories = AccountDao.getInstance().getAll();
        // With no saved accounts the tap does nothing and no popup is built.
        if (histories.isEmpty()) {
            return;
        }
        // Final so the listeners can read and count its rows.
        final AccountHistoryAdapter adapter = new AccountHistoryAdapter(histories);
        accountPopup = new ListPopupWindow(contentView.getContext());
        accountPopup.setAnchorView(accountInput);
        // Modal, so a touch outside closes the popup instead of reaching the fields.
        accountPopup.setModal(true);
        accountPopup.setAdapter(adapter);
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountHistory history = adapter.getHistory(position);
                // A null row fills nothing, but the popup still closes.
                if (history != null) {
                    fillAccount(history);
                }
                accountPopup.dismiss();
            }
        });
        // The adapter has already removed the row from the database and the list.
        adapter.setDeleteListener(new AccountHistoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(AccountHistory history) {
                // The fields are cleared only when they show the deleted account, compared by
                // exact text.
                if (TextUtils.equals(history.getAccount(), accountInput.getText().toString())) {
                    accountInput.setText("");
                    passwordInput.setText("");
                }
                // Closes the popup once the last row is gone, instead of leaving an empty list
                // open.
                if (adapter.getCount() == 0) {
                    accountPopup.dismiss();
                }
            }
        });
        accountPopup.show();
    }

    private void login() {
        // Empty fields stop here with a hint, and no request goes out.
        if (TextUtils.isEmpty(accountInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_Account_Edit"));
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("Q1_Tips_PWInfo"));
            return;
        }
        // The result goes straight to the game's login callback; this page does not close itself
        // here.
        Q1SdkManager.getInstance().loginWithAccount(accountInput.getText().toString(),
                passwordInput.getText().toString(), CallbackHolder.getInstance().getLoginCallback());
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_login");
    }

    @Override
    public void onViewCreated(final View contentView) {
        super.onViewCreated(contentView);

        accountInput = (EditText) findView(contentView, "q1login_account");
        passwordInput = (Q1PasswordInput) findView(contentView, "q1login_pwd");

        // The newest saved account is filled in, if there is one.
        List<AccountHistory> histories = AccountDao.getInstance().getAll();
        if (!histories.isEmpty()) {
            // This runs on every attach, and display builds a new dialog each time, so text the
            // player typed is replaced by the saved account whenever this page is shown again.
            fillAccount(histories.get(0));
        }

        findView(contentView, "q1login_dropdown").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentView is final so the click can pass it on as the source of the popup's
                // context.
                showAccountPopup(contentView);
            }
        });

        findView(contentView, "q1login_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findView(contentView, "q1login_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushed on top, so back from the register page returns here.
                PageNavigator.show(new RegisterPhonePage(quickStart));
            }
        });
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_action_login");
    }

    @Override
    public boolean isCancelable() {
        // As on RegisterPhonePage: with quick start the game waits for a sign-in, so no close.
        return !quickStart;
    }
}
