/*
 * Collects a name and an ID number and sends them to the SDK's ID check; a success closes the
 * page. Both fields must be non-empty before anything is sent; the format of the ID number is left
 * to the SDK. The caller decides whether the page can be closed, and the user center asks for a
 * closable one.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;

class IdAuthPage extends DialogPage {
    private EditText nameInput;
    private EditText idInput;

    /**
     * Fixed at construction; through isCancelable it controls both the close button and whether
     * the dialog can be cancelled.
     */
    private boolean cancelable;

    IdAuthPage(boolean cancelable) {
        this.cancelable = cancelable;
    }

    private void submit() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("q1_hint_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(idInput.getText())) {
            SdkUtils.showToast(ResourceUtil.getString("q1_hint_id_empty"));
            return;
        }
        // Both values are sent as typed, without trimming.
        Q1SdkManager.getInstance().idAuth(nameInput.getText().toString(), idInput.getText().toString(),
                closeOnSuccess());
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_id_auth");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        nameInput = (EditText) findView(contentView, "q1idauth_name");
        idInput = (EditText) findView(contentView, "q1idauth_id");

        findView(contentView, "q1idauth_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("q1_title_idauth");
    }

    /**
     * The page can be closed only when it was opened as cancelable.
     */
    @Override
    public boolean isCancelable() {
        return cancelable;
    }
}
