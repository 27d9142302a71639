/*
 * Drives the login dialog's pages by finding views inside the MainDialog that PageNavigator holds
 * and clicking them. The pages covered are the account login page, the auto-login page and the
 * register and phone-confirm pages. Accounts are created on the PlatformServer, and saved history
 * lives in AccountDao. Helpers wait until a view is attached to a showing window before touching
 * it, because pages appear asynchronously. Tests check that the LoginResult callback fires once
 * with the expected user and that no dialog window remains. They also cover the register page's
 * input rules, the resend countdown, visitor quick start, and the Unity login notification.
 */
package com.q1.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.SdkTestSupport;
import com.q1.sdk.internal.Encoder;
import com.q1.sdk.internal.database.dao.AccountDao;
import com.solberen.android.BenjieUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends SdkTestSupport {

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelt name reaches findViewById or
     * getString as 0.
     */
    static int id(String name, String type) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    static View view(String name) {
        try {
            // Reads PageNavigator's private static dialog. While no dialog exists this returns
            // null, and shown keeps waiting.
            MainDialog dialog = (MainDialog) getStatic(PageNavigator.class, "dialog");
            return dialog == null ? null : dialog.findViewById(id(name, "id"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The named view of the page shown, once its window has attached and the page bound it. */
    static View shown(String name) {
        // Requiring isAttachedToWindow means the page's layout is in a showing window, not just
        // inflated. Like any await, it fails after 10 s.
        await(() -> view(name) != null && view(name).isAttachedToWindow());
        return view(name);
    }

    static void type(String name, String text) {
        View v = shown(name);
        // Q1PasswordInput is handled before the TextView cast, so password fields get their own
        // setText.
        if (v instanceof Q1PasswordInput) {
            ((Q1PasswordInput) v).setText(text);
        } else {
            ((TextView) v).setText(text);
        }
    }

    static String text(String name) {
        View v = shown(name);
        return v instanceof Q1PasswordInput ? ((Q1PasswordInput) v).getText().toString() : ((TextView) v).getText().toString();
    }

    static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(id(name, "string"));
    }

    /** The dialog is gone: no page left and no window (page or loading) still showing. */
    static void assertClosed() {
        // getShownDialogs also lists dialogs shown earlier in the test, so the check is that none
        // of them is still showing.
        assertNull(PageNavigator.currentPage());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Logs in once with password "pw-" plus the name, leaving the account as the saved session
     * that a later login shows on the auto-login page. The server id is returned without checking
     * that the login succeeded.
     */
    static int signIn(String name) {
        int id = server.addAccount(name, "pw-" + name);
        LoginResult first = new LoginResult();
        Q1PlatformSDK.oneKeyLogin(name, "pw-" + name, first);
        await(first::done);
        return id;
    }

    ListView openDropdown() throws Exception {
        shown("q1login_dropdown").performClick();
        // accountPopup is private to LoginPage and is read from the current page. If another page
        // is current, the lookup or cast fails.
        java.lang.reflect.Field popup = LoginPage.class.getDeclaredField("accountPopup");
        popup.setAccessible(true);
        return ((android.widget.ListPopupWindow) popup.get(PageNavigator.currentPage())).getListView();
    }

    void openRegisterPage(LoginResult result) {
        Q1PlatformSDK.login(result);
        shown("q1login_register").performClick();
    }

    /** From the register page: a code to the phone, then the confirm page, with no error shown. */
    void registerPhone(String phone, LoginResult result) {
        // After the code request, no toast means the number was accepted. server.lastCode then
        // supplies the SMS code the server generated for this phone.
        type("q1register_mobile", phone);
        view("q1register_request_captcha").performClick();
        shown("q1phoneconfirm_captcha");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        type("q1phoneconfirm_captcha", server.lastCode(phone));
        view("q1phoneconfirm_confirm").performClick();
        await(result::done);
        settle();
    }

    @Test
    public void accountLoginThroughDialogWithSavedAccounts() throws Exception {
        int aliceId = server.addAccount("alice", "pw-alice");
        // Saved passwords are stored Encoder-encoded. Picking alice from the dropdown must fill
        // the field with the plain "pw-alice", as asserted below.
        AccountDao.getInstance().save("alice", Encoder.encode("pw-alice"));
        AccountDao.getInstance().save("bob", Encoder.encode("pw-bob"));
        LoginResult result = new LoginResult();
        Q1PlatformSDK.login(result);

        ListView list = openDropdown();
        // The history order is not fixed, so the test finds alice's row index; 1 - alice is then
        // bob's row.
        int alice = ((AccountHistoryAdapter) list.getAdapter()).getHistory(0).getAccount().equals("alice") ? 0 : 1;
        list.performItemClick(null, alice, alice);
        assertEquals("alice", text("q1login_account"));
        assertEquals("pw-alice", text("q1login_pwd"));

        list = openDropdown();
        // getView builds a fresh row for bob, and clicking its delete button removes bob from
        // AccountDao, leaving only alice.
        list.getAdapter().getView(1 - alice, null, list).findViewById(
                id("q1_account_delete", "id")).performClick();
        assertEquals(1, AccountDao.getInstance().getAll().size());
        assertEquals("alice", AccountDao.getInstance().getAll().get(0).getAccount());

        shown("q1login_login").performClick();
        await(result::done);
        settle();
        assertEquals(aliceId, result.user.getUserId());
        // Exactly one callback, an onLogin with alice's id, and the dialog closed afterwards.
        assertEquals(1, result.calls);
        assertClosed();
    }

    @Test
    public void autoLoginGivesSavedSessionAfterTwoSeconds() {
        int id = signIn("carol");
        LoginResult result = new LoginResult();
        Q1PlatformSDK.login(result);
        assertEquals("carol", text("q1auto_account"));
        // The auto-login page shows the saved account, but no callback has fired yet.
        assertEquals(0, result.calls);

        // Advances the looper clock 2100 ms, past the 2 s auto-login delay, without real waiting.
        // The callback must arrive and the dialog close.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, result.calls);
        assertEquals(id, result.user.getUserId());
        assertClosed();
    }

    @Test
    public void switchAccountOpensLoginPageInstead() {
        signIn("dan");
        LoginResult result = new LoginResult();
        Q1PlatformSDK.login(result);
        shown("q1auto_switch").performClick();

        // Three seconds of looper time pass with no callback, so the switch cancelled the pending
        // auto login and the login page is showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, result.calls);
        assertTrue(shown("q1login_login").isShown());
    }

    @Test
    public void switchAccountThenRegisterGivesTheNewAccount() {
        int old = signIn("dora");
        LoginResult result = new LoginResult();
        Q1PlatformSDK.login(result);
        shown("q1auto_switch").performClick();
        shown("q1login_register").performClick();
        registerPhone("13845450004", result);

        assertEquals(1, result.calls);
        // A different id from the saved session shows that the new registration, not the earlier
        // sign-in, was delivered.
        assertNotEquals(old, result.user.getUserId());
    }

    @Test
    public void signInPageCannotBeClosed() {
        Q1PlatformSDK.login(new LoginResult());
        // With the close button gone and the dialog not cancelable, neither a button nor the back
        // key can dismiss the sign-in page.
        assertEquals(View.GONE, shown("q1toolbar_close").getVisibility());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void phoneRegisterSignsIn() {
        String phone = "13845450001";
        LoginResult result = new LoginResult();
        openRegisterPage(result);
        registerPhone(phone, result);

        assertEquals(1, result.calls);
        assertTrue(result.user.getUserId() > 0);
        // The login request must carry both the phone and the SMS code the server sent to it.
        assertTrue(server.requests("MUserLogOnV2").stream()
                .anyMatch(p -> phone.equals(p.get("phone")) && server.lastCode(phone).equals(p.get("code"))));
        assertClosed();
    }

    @Test
    public void resendAfterCountdownOffersPhoneLoginPage() {
        String phone = "13845450002";
        openRegisterPage(new LoginResult());
        type("q1register_mobile", phone);
        view("q1register_request_captcha").performClick();
        shown("q1phoneconfirm_captcha");
        View resend = view("q1phoneconfirm_resend");
        assertFalse(resend.isEnabled());
        // The resend button starts disabled and shows the countdown text formatted with 60.
        assertEquals(String.format(string("Q1_ResendCountDown"), 60), ((TextView) resend).getText().toString());

        // After 61 s of looper time it is enabled. Clicking it opens a page whose
        // q1noregister_cancel leads back to code entry, and the server has then received two code
        // requests for this phone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(view("q1phoneconfirm_resend").isEnabled());
        view("q1phoneconfirm_resend").performClick();
        shown("q1noregister_cancel").performClick();
        shown("q1phoneconfirm_captcha");
        assertEquals(2, server.requests("MRegisterVerifyCodeV2").stream().filter(p -> phone.equals(p.get("phone"))).count());
    }

    @Test
    public void quickStartSignsInAVisitor() {
        LoginResult result = new LoginResult();
        openRegisterPage(result);
        shown("q1register_quickstart").performClick();
        await(result::done);
        settle();

        assertEquals(1, result.calls);
        assertTrue(result.user.getUserId() > 0);
        // Quick start signs in as a visitor: one callback, a positive id, visitor() true and the
        // dialog closed.
        assertTrue(Q1PlatformSDK.visitor());
        assertClosed();
    }

    @Test
    public void registerPageRules() {
        String phone = "13845450003";
        LoginResult result = new LoginResult();
        openRegisterPage(result);
        View request = shown("q1register_request_captcha");
        // Rules are checked in order. An empty phone gives Q1_Tips_PhoneRegister and 7 digits give
        // the length toast. A valid phone with the agreement unchecked gives Q1_Agreement_Toast,
        // and no code is sent.
        request.performClick();
        assertEquals(string("Q1_Tips_PhoneRegister"), ShadowToast.getTextOfLatestToast());
        type("q1register_mobile", "1380000");
        request.performClick();
        assertEquals(string("Q1_Tips_PhoneRegister_len"), ShadowToast.getTextOfLatestToast());
        type("q1register_mobile", phone);
        ((CheckBox) view("q1agreement_check")).setChecked(false);
        request.performClick();
        assertEquals(string("Q1_Agreement_Toast"), ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastCode(phone));

        ((CheckBox) view("q1agreement_check")).setChecked(true);
        request.performClick();
        // Confirming with an empty code only toasts.
        shown("q1phoneconfirm_confirm").performClick();
        assertEquals(string("Q1_InputSMSPassword"), ShadowToast.getTextOfLatestToast());
        // Picks a code guaranteed to differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000. The error must then appear in q1messageView, with no callback.
        type("q1phoneconfirm_captcha", server.lastCode(phone).equals("000000") ? "111111" : "000000");
        view("q1phoneconfirm_confirm").performClick();
        assertEquals(string("Q1_Resp_ForgetCheckCode_2"), text("q1messageView"));
        assertEquals(0, result.calls);
    }

    @Test
    public void u3dLoginSendsLoginNotification() {
        int id = server.addAccount("erin", "pw-erin");
        // U3dLogin opens the dialog on a Unity host activity. Results arrive in
        // UnityPlayer.messages, where index 1 holds the message name and index 2 the payload.
        BenjieUnityPlayerActivity game = Robolectric.buildActivity(BenjieUnityPlayerActivity.class).setup().get();
        Q1PlatformSDK.setDebug(true);
        UnityPlayer.messages.clear();
        game.U3dLogin();

        type("q1login_account", "erin");
        type("q1login_pwd", "wrong");
        view("q1login_login").performClick();
        await(() -> UnityPlayer.messages.size() > 0);
        assertEquals("kLoginNotification", UnityPlayer.messages.get(0)[1]);
        // A failed login still sends kLoginNotification, with an empty payload.
        assertEquals("", UnityPlayer.messages.get(0)[2]);

        type("q1login_pwd", "pw-erin");
        view("q1login_login").performClick();
        await(() -> UnityPlayer.messages.size() > 1);
        String[] message = UnityPlayer.messages.get(1);
        assertEquals("kLoginNotification", message[1]);
        // On success the JSON payload carries the server id as both userId and userName.
        assertTrue(message[2].contains("\"userId\":\"" + id + "\""));
        assertTrue(message[2].contains("\"userName\":\"" + id + "\""));
        settle();
        assertClosed();
    }
}
