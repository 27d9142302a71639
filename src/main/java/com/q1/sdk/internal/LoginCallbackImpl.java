package com.q1.sdk.internal;

import android.text.TextUtils;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.database.dao.AccountDao;

/**
 * Every sign-in answer passes here: a success saves the session and the account history and
 * reaches the login callback with the user; a failure reaches it with the message.
 */
public class LoginCallbackImpl {

    public void onLoginSuccess(String account, String password, int userId, String session, int pid,
                               boolean isTry, boolean mobileBound, String openInfo) {
        // The session is saved before any callback runs, so code reached from the callback reads
        // the new session.
        AccountStore.getInstance().save(account, userId, session, isTry, mobileBound);
        // Only a sign-in with both an account and a password enters the history, so phone-code and
        // third-party sign-ins are not listed.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            AccountDao.getInstance().save(account, Encoder.encode(password));
        }
        Q1UserInfo userInfo = Q1UserInfo.create(session, userId, pid);
        userInfo.setOpenInfo(openInfo);
        IQ1SdkLoginCallback callback = CallbackHolder.getInstance().getLoginCallback();
        // With no login callback, the session and history are still saved.
        if (callback != null) {
            callback.onLogin(userInfo);
        }
    }

    public void onLoginError(int code, String message) {
        IQ1SdkLoginCallback callback = CallbackHolder.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
