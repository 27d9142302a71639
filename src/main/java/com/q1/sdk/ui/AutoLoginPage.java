/*
 * Shows the saved account for a moment, then finishes sign-in with the stored session unless the
 * player taps switch first. The countdown is a Runnable posted to a main-thread Handler;
 * onViewCreated reposts it on each attach, and the switch button removes it. The switched and
 * loggedIn flags are set and read only on the main thread here, and they keep the login callback
 * from firing after a switch or a second time. The page has no close button, so the player can
 * only wait or switch.
 */
package com.q1.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.CallbackHolder;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;

class AutoLoginPage extends DialogPage {
    /**
     * Milliseconds from the post in onViewCreated to the automatic sign-in.
     */
    private static final long AUTO_LOGIN_DELAY = 2000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once true, a later attach skips posting the countdown, and a countdown that still runs
     * returns early.
     */
    private boolean switched;
    private boolean loggedIn;

    /**
     * Closes the pages and hands the saved session to the login callback, at most once.
     */
    private final Runnable autoLogin = new Runnable() {
        @Override
        public void run() {
            if (switched || loggedIn) {
                return;
            }
            // Marked before anything else, so a reattach after this point posts no new countdown.
            loggedIn = true;
            // The pages close before the game's callback runs, so no SDK dialog is left open when
            // the game gets the user.
            PageNavigator.closeAll();
            IQ1SdkLoginCallback callback = CallbackHolder.getInstance().getLoginCallback();
            // With no login callback registered, the pages still close but nothing is reported.
            if (callback != null) {
                callback.onLogin(Q1UserInfo.createFromExisting());
            }
        }
    };

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayout("q1_layout_auto_login");
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);

        ((TextView) findView(contentView, "q1auto_account")).setText(AccountStore.getInstance().getShownAccount());

        findView(contentView, "q1auto_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switched = true;
                // The pending countdown is dropped before resetSession, so it can never report the
                // old session once the login page is up.
                mainHandler.removeCallbacks(autoLogin);
                Q1SdkManager.getInstance().resetSession();
                // LoginPage(true) is opened in quick-start mode, so it shows no close button
                // either.
                PageNavigator.show(new LoginPage(true));
            }
        });

        // onViewCreated runs on every attach, so the previous countdown is dropped first.
        mainHandler.removeCallbacks(autoLogin);
        if (!switched && !loggedIn) {
            mainHandler.postDelayed(autoLogin, AUTO_LOGIN_DELAY);
        }
    }

    @Override
    public int getTitleId() {
        return ResourceUtil.getString("Q1_AutoLoginWelcome");
    }

    @Override
    public boolean isCancelable() {
        // The dialog is also made non-cancelable from this value in PageNavigator.display, so the
        // back key does not close it.
        return false;
    }
}
