/*
 * Sends the platform server's account, config and pay requests. Every call builds an
 * AccountRequest, picks a command number and hands both to post. post encodes the form on the
 * caller's thread, then does the HTTP POST on TaskExecutor.executor. On the main thread it hides
 * any page loading view and reports failures to the listener, and it passes a successful JSON
 * answer to CallbackHelper.parseAsync. Sign-in calls wrap their listener in loginAnswer, so the
 * session is saved and the game's login callback runs before the caller hears the answer.
 */
package com.q1.sdk.internal.response;

import com.q1.sdk.callback.Q1CallBackCode;
import com.q1.sdk.internal.AccountRequest;
import com.q1.sdk.internal.Logger;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.ServerConfig;
import com.q1.sdk.internal.task.DefaultHandler;
import com.q1.sdk.internal.task.TaskExecutor;
import com.q1.sdk.ui.PageNavigator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The platform server's calls. Each posts its form to ApiEndpoints.buildUrl(command) and answers
 * through CallbackHelper on the handler's executor.
 */
public class AccountApi {
    /**
     * The timeout is in milliseconds and applies both to connecting and to reading.
     */
    private static final int TIMEOUT = 5000;

    static void post(final int command, final AccountRequest request, final ApiListener listener, final DefaultHandler handler) {
        final TaskExecutor<Void> action = CallbackHelper.runAction(handler);
        final String url = ApiEndpoints.buildUrl(command);
        // The body is encoded here, before the background task starts, so its time and sign are
        // fixed at the moment of the call.
        final String body = request.encode();
        // Network work runs on TaskExecutor.executor, off the caller's thread.
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // The loading view is posted before the answer can hide it.
                    action.get();
                    // No network counts as a failure, handled the same way as a timeout or a bad
                    // answer.
                    if (!SdkUtils.isNetworkConnected()) {
                        throw new IOException("no network");
                    }
                    // An answer that is not a JSON object throws here and is treated as a failed
                    // request.
                    json = new JSONObject(httpPost(url, body));
                } catch (Exception e) {
                    // Every exception is only logged and leaves json null, which marks the request
                    // as failed.
                    Logger.logError("request " + url + " failed: " + e);
                }
                final boolean failed = json == null;
                // A page's loading view goes when the answer arrives, before any listener runs
                // (the resolver may throw on a code it cannot map).
                handler.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (handler.getDialog() != null) {
                            PageNavigator.hideLoading();
                        }
                        // A failed request with a null listener, such as an event log, reports
                        // nothing beyond the log line.
                        if (failed && listener != null) {
                            // Every failure is reported with Q1_NET_TIME_OUT, whatever its cause;
                            // a missing network gives the same code and message.
                            listener.onError(Q1CallBackCode.Q1_NET_TIME_OUT, ResourceUtil.getString("Q1_Hint_ConnectionTimeout"));
                        }
                    }
                });
                // Parsing is queued after the hide-loading task has been posted, so listeners run
                // once the loading view is gone.
                if (!failed) {
                    CallbackHelper.parseAsync(json, command, listener, handler);
                }
            }
        });
    }

    /**
     * Returns the whole response body as UTF-8 text. Because HttpURLConnection throws from
     * getInputStream for status 400 and above, error replies reach post as exceptions.
     */
    private static String httpPost(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            // The request body is complete once the output stream is closed, before the response
            // is read.
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnects in finally, so the connection is released even when reading fails.
            connection.disconnect();
        }
    }

    /**
     * A sign-in answer goes to the registered LoginCallbackImpl before the caller's listener.
     */
    private static ApiListener loginAnswer(final String account, final String password, final ApiListener listener) {
        // The wrapped listener is called without a null check, so sign-in calls need a non-null
        // listener.
        return new ApiListener() {
            @Override
            public void onError(int code, int msgId) {
                // The message id is resolved to text for the login callback, while the caller's
                // listener still gets the raw id.
                TaskExecutor.getLoginCallback().onLoginError(code, Q1SdkManager.getInstance().getStringRes(msgId));
                listener.onError(code, msgId);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The plain password goes to LoginCallbackImpl, which saves an encoded history row
                // only when both account and password are non-empty.
                TaskExecutor.getLoginCallback().onLoginSuccess(account, password, JsonFields.getUser(json),
                        JsonFields.getSession(json), JsonFields.getPid(json), JsonFields.isTry(json),
                        JsonFields.isBindPhone(json), JsonFields.getOpenInfo(json));
                listener.onSuccess(json);
            }
        };
    }

    public static void requestConfig(ApiListener listener, DefaultHandler handler) {
        post(15, new AccountRequest(), listener, handler);
    }

    public static void setAppSdkCode(ApiListener listener, DefaultHandler handler) {
        post(26, new AccountRequest().put("bankcode", ServerConfig.getBankCode()), listener, handler);
    }

    public static void login(String account, String password, ApiListener listener, DefaultHandler handler) {
        post(2, new AccountRequest().put("account", account).put("password", password),
                loginAnswer(account, password, listener), handler);
    }

    /**
     * Sign-in with a phone and its SMS code; bind 1 also binds the phone to the signed-in account.
     */
    public static void loginWithPhoneCode(String phone, String code, int bind, ApiListener listener, DefaultHandler handler) {
        // The password is passed as "", so a phone-code sign-in adds no history row.
        post(2, new AccountRequest().put("phone", phone).put("code", code).put("bind", bind),
                loginAnswer(phone, "", listener), handler);
    }

    public static void otherLogin(int loginType, String openId, String token, String nick, String avatar, ApiListener listener, DefaultHandler handler) {
        // A third-party sign-in has neither account nor password, so it also leaves the history
        // unchanged.
        post(27, new AccountRequest().put("logintype", loginType).put("openid", openId).put("token", token)
                .put("nick", nick).put("avatar", avatar), loginAnswer("", "", listener), handler);
    }

    /**
     * Visitor quick start: the server makes a trial account when account is empty.
     */
    public static void quickStart(String account, String password, AccountRequest request, DefaultHandler handler, boolean fromRegister) {
        // This adds to the caller's request instead of a new one, so any values already put there
        // are sent too. fromRegister becomes 1 or 0.
        post(7, request.put("account", account).put("password", password).put("fromregister", fromRegister ? 1 : 0),
                loginAnswer(account, password, Q1SdkManager.getInstance().getLoginListener()), handler);
    }

    public static void sendCode(String phone, ApiListener listener, DefaultHandler handler) {
        post(3, new AccountRequest().put("phone", phone), listener, handler);
    }

    public static void registerAccount(String phone, String password, String code, int type, ApiListener listener, DefaultHandler handler) {
        // This uses the same command as quickStart, but the answer goes straight to the listener
        // without the sign-in handling.
        post(7, new AccountRequest().put("phone", phone).put("password", password).put("code", code).put("type", type), listener, handler);
    }

    public static void confirmCode(String account, String code, int type, ApiListener listener, DefaultHandler handler) {
        post(4, new AccountRequest().put("account", account).put("code", code).put("type", type), listener, handler);
    }

    public static void registerByUsername(String account, String password, int type, ApiListener listener, DefaultHandler handler) {
        post(12, new AccountRequest().put("account", account).put("password", password).put("type", type), listener, handler);
    }

    public static void checkUsernameExists(String account, ApiListener listener, DefaultHandler handler) {
        post(16, new AccountRequest().put("account", account), listener, handler);
    }

    public static void queryAccountExists(String account, ApiListener listener, DefaultHandler handler) {
        post(6, new AccountRequest().put("account", account), listener, handler);
    }

    /**
     * The answer's "check" is "1" when the code is the one sent to the phone.
     */
    public static void checkVerifyResult(String phone, String code, ApiListener listener, DefaultHandler handler) {
        // This is verifyCode with bind 0.
        verifyCode(phone, code, 0, listener, handler);
    }

    public static void verifyCode(String phone, String code, int bind, ApiListener listener, DefaultHandler handler) {
        post(17, new AccountRequest().put("phone", phone).put("code", code).put("bind", bind), listener, handler);
    }

    public static void changePassword(String account, String password, String code, ApiListener listener, DefaultHandler handler) {
        post(18, new AccountRequest().put("account", account).put("password", password).put("code", code), listener, handler);
    }

    public static void checkRegistrable(String phone, ApiListener listener, DefaultHandler handler) {
        post(19, new AccountRequest().put("phone", phone), listener, handler);
    }

    public static void bindMobile(String phone, String code, String email, ApiListener listener, DefaultHandler handler) {
        post(20, new AccountRequest().put("phone", phone).put("code", code).put("email", email), listener, handler);
    }

    public static void queryBindInfo(ApiListener listener, DefaultHandler handler) {
        post(8, new AccountRequest(), listener, handler);
    }

    public static void verifyIdCard(String name, String idNumber, ApiListener listener, DefaultHandler handler) {
        post(13, new AccountRequest().put("name", name).put("idcard", idNumber), listener, handler);
    }

    public static void requestPay(int payType, String serverId, String roleId, String productId, String amount, String extra,
                                  String callbackUrl, String sign, ApiListener listener, DefaultHandler handler) {
        // The game's order sign is sent as ordersign, apart from the request's own sign field that
        // encode adds.
        post(25, new AccountRequest().put("paytype", payType).put("serverid", serverId).put("roleid", roleId)
                .put("productid", productId).put("amount", amount).put("extra", extra)
                .put("callbackurl", callbackUrl).put("ordersign", sign), listener, handler);
    }
}
