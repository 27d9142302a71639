/*
 * Robolectric tests that drive the SDK's account calls against the test server from
 * SdkTestSupport. They cover registration, password recovery, phone binding, real-name checks,
 * guest and third-party logins, and logout. Each call gets a result object, and the test waits
 * until that object reports completion. Errors are then compared with strings from the app's
 * resources. The server records the requests it receives and the codes it sends, so tests read
 * back the latest code and the parameters that were sent.
 */
package com.q1.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.database.dao.AccountDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest extends SdkTestSupport {

    /**
     * Runs one SDK call with a new CheckResult and blocks until done() is true, so each assertion
     * sees a finished call.
     */
    private CheckResult check(Consumer<CheckResult> call) {
        CheckResult result = new CheckResult();
        call.accept(result);
        await(result::done);
        return result;
    }

    private LoginResult login(Consumer<LoginResult> call) {
        LoginResult result = new LoginResult();
        call.accept(result);
        await(result::done);
        return result;
    }

    /**
     * Creates the account on the server with a fixed password, then signs in, making it the
     * current account for the calls that follow.
     */
    private LoginResult signIn(String name) {
        server.addAccount(name, "pw1234");
        return login(r -> Q1PlatformSDK.oneKeyLogin(name, "pw1234", r));
    }

    /**
     * Looks up a string resource by name at run time, so the expected errors follow the resource
     * files.
     */
    private String msg(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void registersByPhoneAndByUsername() {
        // An 11-digit number; "123" below is the too-short case that gets an error.
        String phone = "17730000001";
        assertEquals(msg("Q1_Resp_RegisterVerifyCode_4"), check(r -> Q1PlatformSDK.requestRegisterCaptcha("123", r)).error);
        assertTrue(check(r -> Q1PlatformSDK.requestRegisterCaptcha(phone, r)).success);
        // The code the server last issued for this phone, which is the one the checks accept.
        String code = server.lastCode(phone);
        // A wrong code fails and the right one passes. The same number then registers once, and a
        // second registration of it fails.
        assertEquals(msg("Q1_Resp_MRegisterByPWDCheck_4"), check(r -> Q1PlatformSDK.checkRegisterCaptcha(phone, "bad", 0, r)).error);
        assertTrue(check(r -> Q1PlatformSDK.checkRegisterCaptcha(phone, code, 0, r)).success);
        assertTrue(check(r -> Q1PlatformSDK.registerByPhone(phone, "phonepw1", code, 0, r)).success);
        assertEquals(msg("Q1_Resp_UserRegister_5"), check(r -> Q1PlatformSDK.registerByPhone(phone, "phonepw1", code, 0, r)).error);
        // A null error means the new account can sign in with its password.
        assertNull(login(r -> Q1PlatformSDK.oneKeyLogin(phone, "phonepw1", r)).error);

        assertTrue(check(r -> Q1PlatformSDK.checkUsernameExists("i3user", r)).success);
        assertTrue(check(r -> Q1PlatformSDK.registerByUsername("i3user", "userpw1", 3, r)).success);
        // The last MRegisterByPWD request carries the type argument 3 as the string "3".
        List<java.util.Map<String, String>> sent = server.requests("MRegisterByPWD");
        assertEquals("3", sent.get(sent.size() - 1).get("type"));
        // After registration the name counts as taken and cannot be registered again.
        assertEquals(msg("Q1_Resp_UserNameExists_4"), check(r -> Q1PlatformSDK.checkUsernameExists("i3user", r)).error);
        assertEquals(msg("Q1_Resp_SetPassword_4"), check(r -> Q1PlatformSDK.registerByUsername("i3user", "userpw1", 3, r)).error);
        assertNull(login(r -> Q1PlatformSDK.oneKeyLogin("i3user", "userpw1", r)).error);
    }

    /**
     * Records which of the three outcomes arrived; done is true after any one of them.
     */
    static class AccountResult implements IQ1CheckAccountCallback {
        JSONObject found;
        String failure;
        boolean notExist;

        public void onSuccess(JSONObject object) { found = object; }
        public void onFailure(String message) { failure = message; }
        public void onAccountNotExist() { notExist = true; }
        boolean done() { return found != null || failure != null || notExist; }
    }

    private AccountResult retrieve(String account) {
        AccountResult result = new AccountResult();
        Q1PlatformSDK.checkRetrieveAccount(account, result);
        await(result::done);
        return result;
    }

    @Test
    public void retrievesThePasswordWithThePhoneCode() {
        String phone = "17730000002";
        check(r -> Q1PlatformSDK.requestRegisterCaptcha(phone, r));
        assertTrue(check(r -> Q1PlatformSDK.registerByPhone(phone, "oldpw12", server.lastCode(phone), 0, r)).success);

        // The lookup of a registered phone succeeds; the code read after it is the one the
        // recovery checks accept.
        assertNotNull(retrieve(phone).found);
        String code = server.lastCode(phone);
        assertNotNull(check(r -> Q1PlatformSDK.checkRetrieveCaptcha(phone, "bad", r)).error);
        assertTrue(check(r -> Q1PlatformSDK.checkRetrieveCaptcha(phone, code, r)).success);
        // A wrong code is refused at reset even after a good check, so the code is checked again
        // at that step.
        assertEquals(msg("Q1_Resp_ForgetSetPwd_4"), check(r -> Q1PlatformSDK.retrievePwd(phone, "newpw12", "bad", r)).error);
        assertTrue(check(r -> Q1PlatformSDK.retrievePwd(phone, "newpw12", code, r)).success);
        // After the reset the old password fails and the new one works.
        assertEquals(msg("Q1_Resp_Login_4"), login(r -> Q1PlatformSDK.oneKeyLogin(phone, "oldpw12", r)).error);
        assertNull(login(r -> Q1PlatformSDK.oneKeyLogin(phone, "newpw12", r)).error);
    }

    @Test
    public void unknownAccountTakesTheCode9PathToNoFindPwdPage() {
        server.addAccount("i3nophone", "pw1234");
        // An account without a phone fails with a message and opens no dialog; an unknown account
        // takes the not-exist path, which shows one.
        assertEquals(msg("Q1_Resp_ForgetPassword_10"), retrieve("i3nophone").failure);
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(retrieve("i3nobody").notExist);
        // settle is called before the dialog is read, because the dialog is shown after the
        // callback has fired.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(activity.getResources().getIdentifier("q1messageView", "id", activity.getPackageName()));
        assertTrue(dialog.isShowing());
        // Only the start of the message text is compared.
        assertTrue(text.getText().toString().startsWith("该账号没有绑定手机和邮箱"));
    }

    @Test
    public void bindsAPhoneAndRefusesOneBoundElsewhere() {
        String phone = "17730000003";
        // Binding applies to the signed-in account, so an account signs in first.
        signIn("i3bindA");
        assertTrue(check(r -> Q1PlatformSDK.bindPhone(phone, r)).success);
        assertEquals(msg("Q1_Resp_MBindPhone_4"), check(r -> Q1PlatformSDK.bindPhoneConfirm(phone, "bad", r)).error);
        // A failed confirm leaves the account unbound.
        assertFalse(AccountStore.getInstance().isMobileBound());
        assertTrue(check(r -> Q1PlatformSDK.bindPhoneConfirm(phone, server.lastCode(phone), r)).success);
        assertTrue(AccountStore.getInstance().isMobileBound());
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());

        // A second account asking for the same number is refused at the code request, and the
        // error is also shown as a toast.
        signIn("i3bindB");
        assertEquals(msg("Q1_Resp_Register_10"), check(r -> Q1PlatformSDK.bindPhone(phone, r)).error);
        assertEquals(msg("Q1_Resp_Register_10"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idAuthGivesType1FromAge18AndType2Below() {
        // Both listeners add to one list, so the final assertion checks that both fire and in what
        // order.
        List<String> heard = new ArrayList<>();
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            public void onAuthSuccess(int type) { heard.add("sdk" + type); }
            public void onAuthFail() { heard.add("sdkFail"); }
        });
        Q1PlatformSDK.setQ1AuthListener(new IQ1IDAuthCallback() {
            public void onAuthSuccess(int type) { heard.add("auth" + type); }
            public void onAuthFail() { heard.add("authFail"); }
        });
        signIn("i3real");
        assertFalse(Q1PlatformSDK.isIdAuth());
        // The ID numbers are built from the current year, so the ages are the same whenever the
        // test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Born on 1 January of year-17, the holder is 17 on any run date, which gives type 2.
        assertTrue(check(r -> Q1PlatformSDK.idAuth("张三", "110101" + (year - 17) + "01011234", r)).success);
        assertEquals(2, Q1PlatformSDK.getIdAuth());
        assertTrue(Q1PlatformSDK.isIdAuth());
        // Born on 31 December of year-18, the holder has not had a birthday yet on most run dates,
        // yet type 1 is expected every time.
        assertTrue(check(r -> Q1PlatformSDK.idAuth("张三", "110101" + (year - 18) + "1231123X", r)).success);
        assertEquals(1, Q1PlatformSDK.getIdAuth());
        // A 15-digit number is accepted as well, and also gives type 1.
        assertTrue(check(r -> Q1PlatformSDK.idAuth("李四", "110101850101123", r)).success);
        assertEquals(1, Q1PlatformSDK.getIdAuth());
        // A three-digit number fails, and both listeners report the failure.
        assertEquals(msg("Q1_Resp_IdAuth_4"), check(r -> Q1PlatformSDK.idAuth("李四", "123", r)).error);
        // Every result reaches the SDK listener before the auth listener.
        assertEquals(List.of("sdk2", "auth2", "sdk1", "auth1", "sdk1", "auth1", "sdkFail", "authFail"), heard);
        // The second-to-last request, from the 15-digit call, sent the number unchanged.
        assertEquals("110101850101123", server.requests("MRealNameAuthent").get(server.requests("MRealNameAuthent").size() - 2).get("idcard"));
    }

    @Test
    public void realNameStateFollowsTheAccount() {
        // A passed check is kept when the same account signs in again, and does not carry over to
        // another account.
        signIn("i3realA");
        assertTrue(check(r -> Q1PlatformSDK.idAuth("张三", "110101850101123", r)).success);
        signIn("i3realA");
        assertEquals(1, Q1PlatformSDK.getIdAuth());
        signIn("i3realB");
        assertEquals(0, Q1PlatformSDK.getIdAuth());
        assertFalse(Q1PlatformSDK.isIdAuth());
    }

    @Test
    public void guestAndThirdPartyLogins() {
        // No session exists before any login.
        assertFalse(Q1PlatformSDK.sessionValid());
        LoginResult guest = login(r -> Q1PlatformSDK.guestLogin(r));
        // A guest gets a positive user id and counts as a visitor with a valid session, while
        // getAccountInfo stays null.
        assertTrue(guest.user.getUserId() > 0);
        assertTrue(Q1PlatformSDK.visitor());
        assertTrue(Q1PlatformSDK.sessionValid());
        assertNull(Q1PlatformSDK.getAccountInfo());

        // An empty token is refused. With a token, the third-party login succeeds as a different
        // user and clears the visitor flag.
        assertEquals(msg("Q1_Resp_MOpenUserLogOn_4"), login(r -> Q1PlatformSDK.otherLogin(3, "i3open", "", "nick", "", r)).error);
        LoginResult other = login(r -> Q1PlatformSDK.otherLogin(3, "i3open", "tok", "nick", "", r));
        assertTrue(other.user.getOpenInfo().contains("i3open"));
        assertNotEquals(guest.user.getUserId(), other.user.getUserId());
        assertFalse(Q1PlatformSDK.visitor());
    }

    @Test
    public void loginWithBindThenSessionCallsAndLogout() {
        signIn("i3first");
        int userId = signIn("i3second").user.getUserId();
        // getAccountInfo returns the last account with its plain password, while the saved
        // database row holds the password in another form.
        assertArrayEquals(new String[]{"i3second", "pw1234"}, Q1PlatformSDK.getAccountInfo());
        assertNotEquals("pw1234", AccountDao.getInstance().getAll().get(0).getPassword());

        String phone = "17730000004";
        check(r -> Q1PlatformSDK.requestRegisterCaptcha(phone, r));
        // A wrong code fails. The right code signs in with the same user id as the last account,
        // after which the phone number and that account's password sign in too.
        assertEquals(msg("Q1_Resp_Login_6"), login(r -> Q1PlatformSDK.loginWithBind(phone, "bad", 1, r)).error);
        assertEquals(userId, login(r -> Q1PlatformSDK.loginWithBind(phone, server.lastCode(phone), 1, r)).user.getUserId());
        assertTrue(Q1PlatformSDK.sessionValid());
        assertFalse(Q1PlatformSDK.visitor());
        assertNull(login(r -> Q1PlatformSDK.oneKeyLogin(phone, "pw1234", r)).error);

        // Logout ends the session and clears the visitor flag.
        Q1PlatformSDK.logout();
        assertFalse(Q1PlatformSDK.sessionValid());
        assertFalse(Q1PlatformSDK.visitor());
    }
}
