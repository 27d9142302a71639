/*
 * Shows one message with a confirm button that closes the page. The message is the one passed to
 * the constructor or, when that is null or empty, a fixed notice with the service contact from
 * ServerConfig appended.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.ServerConfig;

public class NoFindPwdPage extends DialogPage {
    private Button confirmButton;
    private String message;
    private TextView messageView;

    NoFindPwdPage(String message){
        this.message = message;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_no_findpwd");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        confirmButton = (Button) contentView.findViewById(ResourceUtil.getId("q1noFinPwd_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                PageNavigator.closePage();

            }

        });

        messageView = (TextView) contentView.findViewById(ResourceUtil.getId("q1messageView"));
        String showMessage;
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls through to
        // the fixed notice.
        if(!TextUtils.isEmpty(message)){
            showMessage = message;
            messageView.setText(showMessage);
        }else{
        	// Link detection is turned on only for the fixed notice, so the appended service
        	// contact becomes tappable; a message passed in is shown as plain text.
        	messageView.setAutoLinkMask(Linkify.ALL);
            showMessage = "该账号没有绑定手机和邮箱，无法在此找回，请联系客服处理:" + ServerConfig.getServiceContact();
            messageView.setText(showMessage);
        }
        messageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
