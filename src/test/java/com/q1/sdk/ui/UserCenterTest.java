/*
 * Robolectric tests that drive the SDK's user center, real-name and web pages through
 * Q1PlatformSDK entry points, then check what is on screen, the toasts, the auth listener and the
 * requests logged by the test server. Sign-in, view lookup and typing come from LoginDialogTest's
 * static helpers. Waiting and the server come from SdkTestSupport: settle and await let background
 * replies and posted UI work finish before the asserts run. The authType field carries the auth
 * listener's result from the callback to the asserts.
 */
package com.q1.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.SdkTestSupport;
import com.q1.sdk.callback.Q1SDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.q1.sdk.ui.LoginDialogTest.assertClosed;
import static com.q1.sdk.ui.LoginDialogTest.shown;
import static com.q1.sdk.ui.LoginDialogTest.signIn;
import static com.q1.sdk.ui.LoginDialogTest.string;
import static com.q1.sdk.ui.LoginDialogTest.text;
import static com.q1.sdk.ui.LoginDialogTest.type;
import static com.q1.sdk.ui.LoginDialogTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {
    /**
     * Three states: -1 means no auth callback has run yet, 0 means onAuthFail ran, and any other
     * value is the type passed to onAuthSuccess. This lets the tests tell "not called" apart from
     * "failed".
     */
    int authType = -1;

    void listenAuth() {
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            @Override
            public void onAuthSuccess(int type) {
                authType = type;
            }

            @Override
            public void onAuthFail() {
                authType = 0;
            }
        });
    }

    /**
     * Takes the first child of the dialog container to be the page's WebView. If the page lays out
     * another view first, the cast throws ClassCastException.
     */
    WebView openWeb(String url) {
        Q1PlatformSDK.openUrl(url);
        return (WebView) ((ViewGroup) shown("q1dialog_container")).getChildAt(0);
    }

    @Test
    public void notSignedInRules() {
        Q1PlatformSDK.idAuth(true); // no listener yet: nothing to tell
        listenAuth();
        Q1PlatformSDK.showUserCenter();
        // With no session, the user center shows a toast instead of a page.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先登录"));
        // Once a listener is set and there is still no session, idAuth reports failure through
        // onAuthFail and opens no page. Calling settle first lets any posted callback run before
        // authType is read.
        Q1PlatformSDK.idAuth(true);
        settle();
        assertEquals(0, authType);
        assertClosed();
    }

    @Test
    public void userCenterShowsAccountAndBindsPhone() {
        // Eleven digits, since the test server refuses any phone that is not exactly 11 digits.
        String phone = "13945450001";
        signIn("frank");
        Q1PlatformSDK.showUserCenter();
        assertEquals(string("q1_user_center_current") + "frank", text("login_account_text"));

        shown("btn_user_center_bind_phone").performClick();
        type("q1bind_mobile", phone);
        view("q1bind_phone_request_captcha").performClick();
        // The SMS code is generated on a server thread, so the test polls until one exists for
        // this phone and then types it.
        await(() -> server.lastCode(phone) != null);
        type("q1phoneconfirm_code", server.lastCode(phone));
        view("q1phoneconfirm_confirm").performClick();
        // Waits for both conditions: navigation is back on UserCenterPage and the bind button has
        // been disabled. Together they show the page was refreshed after the bind, not just
        // returned to.
        await(() -> PageNavigator.currentPage() instanceof UserCenterPage && !view("btn_user_center_bind_phone").isEnabled());
        assertEquals(string("q1_binding_phone_true"), text("btn_user_center_bind_phone"));
    }

    @Test
    public void userCenterOpensRealNameAndSwitchesAccount() {
        signIn("gina");
        Q1PlatformSDK.showUserCenter();
        shown("btn_user_center_author").performClick();
        // A visible name field shows the real-name page opened. Reached from the user center, its
        // close button is visible, unlike the idAuth(false) route below.
        shown("q1idauth_name");
        assertEquals(View.VISIBLE, view("q1toolbar_close").getVisibility());
        view("q1toolbar_close").performClick();
        assertClosed();

        Q1PlatformSDK.showUserCenter();
        // Switching account lands on the login screen and ends the current session.
        shown("btn_user_center_update_account").performClick();
        shown("q1login_login");
        assertFalse(Q1PlatformSDK.sessionValid());
    }

    @Test
    public void realNamePageRefusesEmptyFieldsThenPasses() {
        signIn("hank");
        listenAuth();
        Q1PlatformSDK.idAuth(false);
        // idAuth(false) opens the real-name page with its close button GONE, so the user cannot
        // dismiss it.
        assertEquals(View.GONE, shown("q1toolbar_close").getVisibility());

        // Fields are checked in order, name before id card, and each empty one gives its own
        // toast. No listener callback runs, so authType stays -1.
        view("q1idauth_confirm").performClick();
        assertEquals(string("q1_hint_name_empty"), ShadowToast.getTextOfLatestToast());
        type("q1idauth_name", "张三");
        view("q1idauth_confirm").performClick();
        assertEquals(string("q1_hint_id_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, authType);

        // Seventeen digits and a final check character, which fits the server's pattern of 15
        // digits, or 17 digits followed by a digit or X.
        type("q1idauth_id", "110101199001011234");
        view("q1idauth_confirm").performClick();
        // Success closes the page (no current page), reports type 1 to the listener and makes
        // getIdAuth return 1. The name reaches the server unchanged in the first MRealNameAuthent
        // request.
        await(() -> PageNavigator.currentPage() == null);
        assertEquals(1, authType);
        assertEquals(1, Q1PlatformSDK.getIdAuth());
        assertEquals("张三", server.requests("MRealNameAuthent").get(0).get("name"));
    }

    @Test
    public void webPageLoadsAndClosesByButtonAndBridge() {
        WebView web = openWeb("https://www.example.com/news");
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.example.com/news", shadow.getLastLoadedUrl());
        // For an http link the client returns true and loads the link into the same WebView
        // itself, as the next assert shows.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/b"));
        assertEquals("http://www.example.com/b", shadow.getLastLoadedUrl());
        view("q1_web_view_close").performClick();
        assertClosed();

        web = openWeb("https://www.example.com/news");
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).close();
        settle();
        assertClosed();
    }

    @Test
    public void nonHttpLinkGoesToAnActivity() {
        WebView web = openWeb("https://www.example.com/pay");
        String link = "weixin://pay?id=1";
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "com.tencent.mm.Pay";
        // Registers an activity for the VIEW intent of this link, so the package manager can
        // resolve it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);

        // A link that is not http is handed to an outside activity through a VIEW intent carrying
        // the link, and the WebView stays on its current page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(link, started.getDataString());
        assertEquals("https://www.example.com/pay", shadowOf(web).getLastLoadedUrl());
        // No activity is registered for mailto, so the client still reports the link as handled
        // but starts nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.com"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
