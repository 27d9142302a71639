/*
 * Wraps the account web calls in a lazily created singleton. Each public method hands its
 * arguments to the matching AccountApi call with a fresh DefaultHandler. Most calls also pass an
 * anonymous DefaultResponseCallback that turns the server result into calls on the caller's
 * callback. Error messages arrive as string resource ids and are turned into text before being
 * passed on, through either Q1SdkManager.getStringRes or the manager's context resources. Some
 * outcomes also touch shared state: registration results go to AnalyticsManager, identity checks
 * set the account type in AccountStore and notify the global listeners, and phone binding updates
 * AccountStore and the account page.
 */
package com.q1.sdk.auth;

import android.widget.Toast;

import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.AnalyticsManager;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.task.DefaultHandler;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.ApiListener;
import com.q1.sdk.internal.response.DefaultResponseCallback;
import com.q1.sdk.ui.PageNavigator;

import java.util.Calendar;

import org.json.JSONObject;

public class AccountVerifier {
    /**
     * Volatile so that a thread which reads a non-null value through the unlocked first check in
     * getInstance sees a fully constructed object.
     */
    private static volatile AccountVerifier instance;

    private AccountVerifier() {
    }

    public static AccountVerifier getInstance() {
        if (instance == null) {
            synchronized (AccountVerifier.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first to enter creates the instance, and later calls skip locking
                // entirely.
                if (instance == null) {
                    instance = new AccountVerifier();
                }
            }
        }
        return instance;
    }


    public void checkAccountExists(final String phoneNumber, final IQ1CheckAccountCallback callback) {
        AccountApi.queryAccountExists(phoneNumber, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int messageRes) {
                // Code 9 is treated as an answer rather than a failure: the caller gets
                // onAccountNotExist and the not-exist page is shown, while neither onFailure nor
                // the base error handling runs.
                if (errorCode == 9) {
                    callback.onAccountNotExist();
                    PageNavigator.showAccountNotExist();
                } else {
                    callback.onFailure(Q1SdkManager.getInstance().getStringRes(messageRes));
                    super.onError(errorCode, messageRes);
                }

            }

            @Override
            public void onSuccess(JSONObject object) {
                // The base success handling runs before the raw response object is handed to the
                // caller.
                super.onSuccess(object);
                callback.onSuccess(object);
            }
        }, new DefaultHandler());

    }

    public void sendSmsCode(String phone, final IQ1CheckCallback callback) {
        AccountApi.sendCode(phone, new DefaultResponseCallback() {

            @Override
            public void onError(int errorCode, int msgId) {
                super.onError(errorCode, msgId);
                // The message id is turned into text through the manager's context resources
                // before it reaches the caller.
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(msgId));
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
            }
        }, new DefaultHandler());
    }

    public void registerByUsername(String account, String password, int type, final IQ1CheckCallback callback) {
        // Each outcome is reported to analytics only after the caller's callback returns, so an
        // exception thrown by the callback skips the report.
        AccountApi.registerByUsername(account, password, type, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int msgId) {
                super.onError(errorCode, msgId);
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(msgId));
                // 发送注册失败事件到埋点
                AnalyticsManager.getInstance().onRegister(false);
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
                // 发送注册成功事件到埋点
                AnalyticsManager.getInstance().onRegister(true);
            }
        }, new DefaultHandler());

    }

    public void loginWithPhoneCode(String phone, String code, int bind, ApiListener apiListener) {
        // The listener goes straight to AccountApi, so the caller handles the raw responses
        // without the wrapping callback used by most other methods here.
        AccountApi.loginWithPhoneCode(phone, code, bind, apiListener, new DefaultHandler());
    }

    public void checkVerifyResult(String phone, String type, final IQ1CheckCallback callback) {
        AccountApi.checkVerifyResult(phone, type, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int messageRes) {
                // Neither branch here calls the base callback methods, so the caller alone handles
                // the outcome.
                callback.onError(Q1SdkManager.getInstance().getStringRes(messageRes));
            }

            @Override
            public void onSuccess(JSONObject object) {
                String check = object.optString("check");
                String error = object.optString("message");
                // A successful request is not yet a passed check, because only a check field of
                // "1" counts. A missing field reads as "" through optString, so the caller then
                // gets onError with the server message, which is itself "" if absent.
                if (check.equals("1")) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }, new DefaultHandler());

    }

    public void confirmCode(String phone, String code, final IQ1CheckCallback callback, int flag) {
        // The flag, this method's last parameter, is passed before the callback in the AccountApi
        // call.
        AccountApi.confirmCode(phone, code, flag, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int msgId) {
                // Errors go to the caller only, without the base onError handling that the success
                // path keeps.
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(msgId));
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
            }
        }, new DefaultHandler());

    }

    public void login(String account, String password, ApiListener listener) {
        AccountApi.login(account, password, listener, new DefaultHandler());
    }

    public void changePassword(String phone, String pwd, String code, final IQ1CheckCallback callback) {
        AccountApi.changePassword(phone, pwd, code, new DefaultResponseCallback() {

            @Override
            public void onError(int errorCode, int msgId) {
                super.onError(errorCode, msgId);
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(msgId));

            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
            }
        }, new DefaultHandler());
    }

    public void registerAccount(String phone, String pwd, String code, int type, final IQ1CheckCallback callback) {

        // Uses the same analytics reporting pattern as registerByUsername, with the phone,
        // password and code sent in one request.
        AccountApi.registerAccount(phone, pwd, code, type, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int msgId) {
                super.onError(errorCode, msgId);
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(msgId));
                // 发送注册失败事件到埋点
                AnalyticsManager.getInstance().onRegister(false);
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
                // 发送注册成功事件到埋点
                AnalyticsManager.getInstance().onRegister(true);
            }
        }, new DefaultHandler());


    }

    public void checkRegistrable(String phone, final IQ1CheckCallback callback) {
        AccountApi.checkRegistrable(phone, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int messageResId) {
                super.onError(errorCode, messageResId);
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(messageResId));
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                // A successful request still fails the check when canreg is "0": the user sees a
                // toast and the caller gets onError with the same resource turned into text. Any
                // other value, including a missing field read as "", counts as registrable.
                if (object.optString("canreg").equals("0")) {
                    SdkUtils.showToast(ResourceUtil.getString("Q1_Resp_Register_10"));
                    callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(ResourceUtil.getString("Q1_Resp_Register_10")));
                } else {
                    callback.onSuccess();
                }


            }
        }, new DefaultHandler());

    }

    public void verifyIdCard(String phone, String identityNumber, final IQ1CheckCallback callback) {
        AccountApi.verifyIdCard(phone, identityNumber, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int messageRes) {
                super.onError(errorCode, messageRes);
                // On failure the caller is notified first, then the global SDK listener and the
                // id-auth callback, each only if Q1SdkManager has one registered.
                callback.onError(Q1SdkManager.getInstance().getContext().getResources().getString(messageRes));
                Q1SDKListener listener = Q1SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback iqCallback = Q1SdkManager.getInstance().getIdAuthCallback();
                if (null != listener) listener.onAuthFail();
                if (null != iqCallback) iqCallback.onAuthFail();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
                // 未满18周岁为2，其余为1
                int age = calculateAge(identityNumber);
                // Worked cases: age 17 gives 2 and age 18 gives 1. A birth year after the current
                // year gives a negative age, which also gives 1.
                int type = (age >= 18 || age < 0) ? 1 : 2;
                // The type is stored in AccountStore before either listener is told, and the same
                // value is passed to both.
                AccountStore.getInstance().setAccountType(type);

                Q1SDKListener listener = Q1SdkManager.getInstance().getSdkListener();
                IQ1IDAuthCallback iqCallback = Q1SdkManager.getInstance().getIdAuthCallback();
                if (null != listener) listener.onAuthSuccess(type);
                if (null != iqCallback) iqCallback.onAuthSuccess(type);
            }
        }, new DefaultHandler());

    }

    /**
     * 根据身份证号中的出生年份计算年龄（仅按年份）
     */
    private int calculateAge(String idCard) {
        Calendar calendar = Calendar.getInstance();
        String idYear;
        // A 15-character number holds a two-digit year at positions 6 and 7, read as 19xx; any
        // other length reads four digits at positions 6 to 9. For a 15-character id with 85 there,
        // the year is 1985.
        if (idCard.length() == 15) {
            idYear = "19" + idCard.substring(6, 8);
        } else {
            idYear = idCard.substring(6, 10);
        }
        int currentYear = calendar.get(Calendar.YEAR);

        // Only years are compared, so someone whose birthday falls later in the current year
        // counts one year older. An id too short for its substring throws
        // StringIndexOutOfBoundsException, and non-digit year characters throw
        // NumberFormatException.
        return currentYear - Integer.valueOf(idYear);
    }


    public void checkUsernameExists(String account, final IQ1CheckCallback callback) {
        AccountApi.checkUsernameExists(account, new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int msgId) {
                super.onError(errorCode, msgId);
                callback.onError(Q1SdkManager.getInstance().getStringRes(msgId));
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
            }
        }, new DefaultHandler());
    }

    //绑定手机
    public void bindMobile(String mobile, String code, final IQ1CheckCallback callback) {
        // The third argument to AccountApi.bindMobile is always the empty string here.
        AccountApi.bindMobile(mobile, code, "", new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int messageRes) {
                super.onError(errorCode, messageRes);
                callback.onError(Q1SdkManager.getInstance().getStringRes(messageRes));
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                callback.onSuccess();
                // The store is marked as bound, with no pending verification, before the account
                // view is refreshed.
                AccountStore.getInstance().setMobileBound(true);
                AccountStore.getInstance().setVerifyPending(false);
                PageNavigator.refreshAccountView();
                // The success toast uses fixed Chinese text rather than a string resource, and
                // takes the manager's current activity as its context.
                Toast.makeText(Q1SdkManager.getInstance().getActivity(), "绑定手机成功", Toast.LENGTH_SHORT).show();
            }
        }, new DefaultHandler());
    }
}
