/*
 * Lazily created singleton that fronts the SDK for the game. init stores the start activity and
 * its application, checks the app id and key, and loads AppInfo. It then registers lifecycle
 * callbacks, sets the static initialized flag, and starts event tracking, the task executor and a
 * server config request that settles the sdk code reported through the Q1SDKListener. Most account
 * and payment methods do nothing until that flag is set. After that they store the caller's
 * callback in CallbackHolder and either hand the work to AccountVerifier or AccountApi, or post a
 * PageNavigator page to the main thread.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.q1.sdk.auth.AccountVerifier;
import com.q1.sdk.callback.IQ1CheckAccountCallback;
import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.callback.IQ1IDAuthCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.internal.response.AccountApi;
import com.q1.sdk.internal.response.ApiListener;
import com.q1.sdk.internal.response.DefaultResponseCallback;
import com.q1.sdk.internal.response.EventTracker;
import com.q1.sdk.internal.task.DefaultHandler;
import com.q1.sdk.internal.task.TaskExecutor;
import com.q1.sdk.internal.database.dao.AccountDao;
import com.q1.sdk.internal.database.bean.AccountHistory;
import com.q1.sdk.internal.permissions.PermissionManager;
import com.q1.sdk.ui.PageNavigator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Q1SdkManager {
    private static final String TAG = "n";
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile Q1SdkManager instance;
    /**
     * Set once by init and never cleared in this class, not even by release; it guards most public
     * calls.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Static and set only by setActor; startPay uses it when positive and otherwise falls back to
     * EventLog's role id.
     */
    private static int actorId;
    private static String actorName;
    private boolean emulator = false;
    private boolean logcat = false;
    /**
     * debug and review are kept apart: setDebug clears review, and setRegion(3) sets review and
     * clears debug.
     */
    private boolean debug = false;
    private boolean review = false;
    private IQ1IDAuthCallback idAuthCallback;
    /**
     * Page work is posted through this handler so the public methods can be called from threads
     * other than the main one.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Application application;
    /**
     * Shared by account-password and phone-code logins, so both report the login outcome to
     * analytics.
     */
    private ApiListener loginListener;
    private Q1SDKListener sdkListener;

    private Q1SdkManager() {
        // Each override calls super first, so the default response handling runs before the
        // analytics event.
        loginListener = new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int extra) {
                super.onError(errorCode, extra);
                AnalyticsManager.getInstance().onLogin(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // SDK pages are closed only on success; a failed login leaves them open.
                PageNavigator.closeAll();

                AnalyticsManager.getInstance().onLogin(true);
            }
        };
    }

    /**
     * Fetches server config and settles the sdk code. The result normally reaches the listener
     * through sdkChange, but not when the config data is empty or unreadable, or when the set
     * request answers with a code other than 1.
     */
    private void requestConfig() {
        AccountApi.requestConfig(new DefaultResponseCallback() {
            @Override
            public void onError(int errorCode, int extra) {
                Logger.logInfoWithTag("requestConfig", "error" + errorCode);
                // With no config, a never-set code (-1) is stored as 0 and 0 is reported; an
                // already stored code is reported unchanged.
                if (AppInfo.getAppSdkCode() == -1) {
                    AppInfo.setAppSdkCode(0);
                    if (Q1SdkManager.this.getSdkListener() != null) {
                        Q1SdkManager.getInstance().getSdkListener().sdkChange(0);
                    }
                } else {
                    if (Q1SdkManager.this.getSdkListener() != null) {
                        Q1SdkManager.getInstance().getSdkListener().sdkChange(AppInfo.getAppSdkCode());
                    }

                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // ServerConfig is updated before the emptiness check, so its getters reflect this
                // response even when the method returns early.
                ServerConfig.update(response);
                Logger.logInfoWithTag("requestConfig", response.toString());

                try {
                    // get throws when "data" is absent; the catch at the end swallows it and the
                    // listener is not told.
                    String banks = response.get("data").toString();
                    if (TextUtils.isEmpty(banks) || "[]".equals(banks)) {
                        Logger.logInfo("初始化配置为空，请检查服务器配置");
                        return;
                    }
                    Logger.logInfo("ConfigUtils.bankCode():" + ServerConfig.getBankCode());
                    // A server sdk code of 0 or 1 is reported as it is but stored only if no code
                    // was stored yet, so a stored 1 stays 1 even when the server now says 0.
                    if (ServerConfig.getSdkCode() == 0 || ServerConfig.getSdkCode() == 1) {
                        if (Q1SdkManager.this.getSdkListener() != null) {
                            Q1SdkManager.getInstance().getSdkListener().sdkChange(ServerConfig.getSdkCode());
                        }

                        if (AppInfo.getAppSdkCode() == -1) {
                            AppInfo.setAppSdkCode(ServerConfig.getSdkCode());
                        }

                        return;
                    }

                    // Any other server code asks the server to assign one, but only while the set
                    // flag is still -1 and a bank code exists; once the flag is 1 this branch is
                    // skipped and the stored code is used.
                    if ((AppInfo.getSdkCodeSetFlag() == -1) && ServerConfig.getBankCode() != -1) {
                        Logger.logInfo("AppSdkCodeSet start");
                        AccountApi.setAppSdkCode(new ApiListener() {
                            @Override
                            public void onError(int errorCode, int extra) {
                                Logger.logInfo("AppSdkCodeSet onError");
                                if (ServerConfig.getBankCode() == -1) {
                                    if (AppInfo.getAppSdkCode() == -1) {
                                        AppInfo.setAppSdkCode(0);

                                        if (Q1SdkManager.this.getSdkListener() != null) {
                                            Q1SdkManager.this.getSdkListener().sdkChange(0);
                                        }
                                    } else {
                                        if (Q1SdkManager.this.getSdkListener() != null) {
                                            Q1SdkManager.this.getSdkListener().sdkChange(AppInfo.getAppSdkCode());
                                        }
                                    }
                                } else {
                                    // When the set request fails, the bank code becomes the sdk
                                    // code: with bank code 5, code 5 is both stored and reported.
                                    AppInfo.setAppSdkCode(ServerConfig.getBankCode());
                                    if (Q1SdkManager.this.getSdkListener() != null) {
                                        Q1SdkManager.getInstance().getSdkListener().sdkChange(ServerConfig.getBankCode());
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                                Logger.logInfo("AppSdkCodeSet onResponse");
                                try {
                                    int code = result.optInt("code");
                                    // code 1 means success. For returncode 1, code 1 is stored and
                                    // reported, and the flag becomes 1 so later runs skip the
                                    // request.
                                    if (code == 1) {
                                        int returncode = result.optInt("returncode");
                                        Logger.logInfo("AppSdkCodeSet onResponse returncode" + returncode);
                                        AppInfo.setAppSdkCode(returncode);
                                        AppInfo.setSdkCodeSetFlag(1);
                                        if (Q1SdkManager.this.getSdkListener() != null) {
                                            Q1SdkManager.this.getSdkListener().sdkChange(returncode);
                                        }
                                    } else {
                                        // On any other code the server's message is shown and
                                        // nothing is stored, so the flag stays -1 and the next
                                        // requestConfig asks again.
                                        String msg = result.optString("msg", "");
                                        Toast.makeText(Q1SdkManager.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new DefaultHandler());
                    } else {
                        // No request is made here, so the stored code is reported, or 0 is stored
                        // and reported if none was set.
                        if (AppInfo.getAppSdkCode() == -1) {
                            AppInfo.setAppSdkCode(0);
                            if (Q1SdkManager.this.getSdkListener() != null) {
                                Q1SdkManager.this.getSdkListener().sdkChange(0);
                            }
                        } else {
                            if (Q1SdkManager.this.getSdkListener() != null) {
                                Q1SdkManager.this.getSdkListener().sdkChange(AppInfo.getAppSdkCode());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new DefaultHandler());
    }

    /**
     * The values are static, so they survive a later init with another activity.
     */
    public static void setActor(int id, String name) {
        actorId = id;
        actorName = name;
    }

    /**
     * Checks the id before the key, so only one hint toast shows at a time; the toast reads the
     * context, which init sets before calling this.
     */
    private boolean checkAppConfig() {
        if (TextUtils.isEmpty(AppInfo.getAppId())) {
            SdkUtils.showToast( ResourceUtil.getString("Q1_Hint_InitAppIdNull"));
            return false;
        } else if (TextUtils.isEmpty(AppInfo.getAppKey())) {
            SdkUtils.showToast( ResourceUtil.getString("Q1_Hint_InitAppKeyNull"));
            return false;
        } else {
            return true;
        }
    }

    public String getStringRes(int resId) {
        return this.getContext().getString(resId);
    }

    /**
     * Each role event goes to EventTracker and is also recorded in EventLog, whose role id
     * startPay can fall back on.
     */
    public void roleCreate(int eventType, int roleId, String roleName, int level, String extra) {
        EventTracker.roleCreate(eventType, roleId, roleName, level, extra);
        EventLog.record(roleId, roleName, level);
    }

    public void userEvent(int eventType, int roleId, String roleName, int level, String extra1, String extra2, String extra3) {
        EventTracker.userEvent(eventType, roleId, roleName, level, extra1, extra2, extra3);
        EventLog.record(roleId, roleName, level);
    }

    /**
     * Payment and purchase analytics are reported before the pay page opens; the page is then
     * shown on the main thread with the role id passed in here.
     */
    public void pay(final int payType, final int roleId, final String serverOrderNo, final int goodsPrice, final String goodsName, final String goodsId, final String extra, IQ1SdkPayCallback callback) {
        if (!initialized.get()) {
            return;
        } else {
            reportPayment(payType, serverOrderNo, goodsPrice, goodsName, goodsId, extra);
            AnalyticsManager.getInstance().onPurchase(goodsPrice);
            CallbackHolder.getInstance().setPayCallback(callback);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    PageNavigator.showPay(payType, roleId, serverOrderNo, goodsPrice, goodsName, goodsId, extra);
                }
            });
        }
    }

    public void loginInfo(int eventType, String serverId, int roleId, String roleName, int level, String extra) {
        EventTracker.loginInfo(eventType, serverId, roleId, roleName, level, extra);
        EventLog.record(roleId, roleName, level);
    }

    /**
     * Six-argument overload used by pay and startPay; the seven-argument one below sends a
     * different event.
     */
    public void reportPayment(int payType, String orderNo, int price, String goodsName, String goodsId, String extra) {
        EventTracker.reportPayment(payType, orderNo, price, goodsName, goodsId, extra);
    }

    /**
     * Same flow as pay but without a role id argument. actorId is read when the posted task runs,
     * so with setActor(0, ...) or no setActor call the id comes from EventLog.
     */
    public void startPay(final int payType, final String serverOrderNo, final int goodsPrice, final String goodsName, final String goodsId, final String extra, IQ1SdkPayCallback cb) {
        if (!initialized.get()) {
            return;
        } else {
            this.reportPayment(payType, serverOrderNo, goodsPrice, goodsName, goodsId, extra);
            AnalyticsManager.getInstance().onPurchase(goodsPrice);
            CallbackHolder.getInstance().setPayCallback(cb);
            this.mainHandler.post(new Runnable() {
                public void run() {
                    if (Q1SdkManager.actorId > 0) {
                        PageNavigator.showPay(payType, Q1SdkManager.actorId, serverOrderNo, goodsPrice, goodsName, goodsId, extra);
                        Logger.logInfo("actorId > 0");
                    } else {
                        PageNavigator.showPay(payType, EventLog.getActorId(), serverOrderNo, goodsPrice, goodsName, goodsId, extra);
                        Logger.logInfo("actorId <= 0");
                    }
                }
            });
        }
    }

    public void reportPayment(int payType, String serverId, int roleId, String roleName, String extra1, String extra2, String extra3) {
        EventTracker.reportPayment(payType, serverId, roleId, roleName, extra1, extra2, extra3);
    }

    /**
     * Uses its own listener rather than loginListener, so no analytics login event is sent; both
     * outcomes only log and close SDK pages.
     */
    public void otherLogin(int loginType, final String uid, String token, String name, String extra, IQ1SdkLoginCallback callback) {
        if (!initialized.get()) {
            return;
        }

        CallbackHolder.getInstance().setLoginCallback(callback);
        AccountApi.otherLogin(loginType, uid, token, name, extra, new ApiListener() {
            public void onError(int errorCode, int extraCode) {
                Logger.logInfo("otherLoginon Error:" + errorCode);
                PageNavigator.closeAll();
            }

            public void onSuccess(JSONObject response) {
                Logger.logInfo("otherLogin onResponse:" + response.toString());
                PageNavigator.closeAll();
            }
        }, new DefaultHandler());
    }

    public void guestLogin(IQ1SdkLoginCallback callback) {
        if (!initialized.get()) {
            return;
        }

        CallbackHolder.getInstance().setLoginCallback(callback);
        // The result goes to a new AccountRequest listener rather than loginListener.
        AccountApi.quickStart("", "", new AccountRequest(), new DefaultHandler(), false);
    }

    public ApiListener getLoginListener() {
        return this.loginListener;
    }

    public void setIdAuthCallback(IQ1IDAuthCallback callback) {
        this.idAuthCallback = callback;
    }

    /**
     * The choice between the auto-login page and the full login page is made by isLoginValid when
     * the posted task runs.
     */
    public void login(IQ1SdkLoginCallback callback) {
        if (!initialized.get()) {
            return;
        }

        CallbackHolder.getInstance().setLoginCallback(callback);
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (Q1SdkManager.this.isLoginValid()) {
                    PageNavigator.showAutoLogin();
                } else {
                    PageNavigator.showLogin();
                }

            }
        });
    }

    public void setSdkListener(Q1SDKListener listener) {
        this.sdkListener = listener;
    }

    /**
     * Null or empty URLs are ignored; unlike most methods, this one does not require init.
     */
    public void openUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    PageNavigator.openPage(url);
                }
            });
        }

    }

    /**
     * The account check, captcha, registration, password and binding calls below all return
     * silently before init and leave results to the given callback.
     */
    public void checkAccount(String account, IQ1CheckAccountCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().checkAccountExists(account, callback);
    }

    public void requestRegisterCaptcha(String account, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().sendSmsCode(account, callback);
    }

    /**
     * Uses the current activity, which is null before init.
     */
    public void requestPermission(String permission, IQ1PermissionCallback callback) {
        PermissionManager manager = PermissionManager.getInstance();
        Activity currentActivity = this.getActivity();
        manager.requestPermission(currentActivity, permission, callback);
    }

    public void startEvent(String key, String value) {
        EventTracker.startEvent(key, value);
    }

    public void checkRegisterCaptcha(String account, String code, int type, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().confirmCode(account, code, callback, type);
    }

    public void loginWithCode(String phone, String code, int bind, IQ1SdkLoginCallback callback) {
        if (!initialized.get()) {
            return;
        }

        CallbackHolder.getInstance().setLoginCallback(callback);
        // Goes through loginListener, so the outcome reaches analytics and success closes SDK
        // pages; loginWithAccount works the same way.
        AccountVerifier.getInstance().loginWithPhoneCode(phone, code, bind, this.loginListener);
    }

    public void checkRetrieveCaptcha(String account, String code, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().checkVerifyResult(account, code, callback);
    }

    public void loginWithAccount(String account, String password, IQ1SdkLoginCallback callback) {
        if (!initialized.get()) {
            return;
        }

        CallbackHolder.getInstance().setLoginCallback(callback);
        AccountVerifier.getInstance().login(account, password, this.loginListener);
    }

    public void registerByPhone(String account, String password, String code, int type, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().registerAccount(account, password, code, type, callback);
    }

    public void retrievePwd(String account, String password, String code, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().changePassword(account, password, code, callback);
    }

    /**
     * Needs both init and a stored session token; if either is missing, the listener gets
     * onAuthFail instead, when one is set.
     */
    public void showIdAuth(final boolean cancelable) {
        if (initialized.get() && SdkUtils.hasLoginToken()) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    PageNavigator.showIdAuth(cancelable);
                }
            });
        } else if (this.sdkListener != null) {
            this.sdkListener.onAuthFail();
        }

    }

    /**
     * Returns true when the SDK is or already was initialised. Returns false when the app id or
     * key is missing; the fields are then cleared and init may be called again.
     */
    public boolean init(Activity startActivity) {
        Logger.logInfo("sdk init is begin");
        if (initialized.get()) {
            // A repeat call with a different activity closes pages, clears stored callbacks and
            // switches the activity and application without rerunning any setup.
            if (!startActivity.equals(this.getActivity())) {
                this.release();
                this.activity = startActivity;
                this.application = startActivity.getApplication();
            }

            return true;
        } else {
            // The application must be set before checkAppConfig because its hint toast reads the
            // context from it.
            this.application = startActivity.getApplication();
            this.activity = startActivity;
            if (!this.checkAppConfig()) {
                this.application = null;
                this.activity = null;
                return false;
            } else {
                AppInfo.load();
                this.application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
                // From here on, the account and payment methods stop returning early.
                initialized.compareAndSet(false, true);
                EventTracker.init();
                // A new install id is generated only when AppInfo holds none.
                if (TextUtils.isEmpty(AppInfo.getInstallId())) {
                    EventTracker.generateInstallId();
                }

                TaskExecutor.init(new LoginCallbackImpl());
                // Its outcome is reported through the listener's sdkChange, not through init's
                // return value.
                this.requestConfig();
                this.emulator = DeviceChecker.isEmulator();
                // Analytics starts last and uses the start activity's package to find its config
                // resource.
                AnalyticsManager.getInstance().initTouTiao(startActivity);
                return true;
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static Q1SdkManager getInstance() {
        if (instance == null) {
            synchronized (Q1SdkManager.class) {
                if (instance == null) {
                    instance = new Q1SdkManager();
                }
            }
        }

        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        this.review = false;
    }

    public boolean isEmulator() {
        return this.emulator;
    }

    public Q1SDKListener getSdkListener() {
        return this.sdkListener;
    }

    /**
     * Only region 3 changes anything; any other value leaves debug and review as they were.
     */
    public void setRegion(int region) {
        if (region == 3) {
            this.debug = false;
            this.review = true;
        }

    }

    public void roleLogin(int eventType, int roleId, String roleName, int level, String extra) {
        EventTracker.roleLogin(eventType, roleId, roleName, level, extra);
        EventLog.record(roleId, roleName, level);
    }

    public void levelUp(int eventType, int roleId, String roleName, int level, String extra) {
        EventTracker.levelUp(eventType, roleId, roleName, level, extra);
        EventLog.record(roleId, roleName, level);
    }

    public void requestPermissionForce(String permission) {
        PermissionManager manager = PermissionManager.getInstance();
        Activity currentActivity = this.getActivity();
        manager.requestPermissionRetry(currentActivity, permission);
    }

    public void checkUsernameExists(String account, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().checkUsernameExists(account, callback);
    }

    public void idAuth(String name, String idNumber, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().verifyIdCard(name, idNumber, callback);
    }

    public void registerByUsername(String account, String password, int type, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().registerByUsername(account, password, type, callback);
    }

    public void setLogcat(boolean enable) {
        this.logcat = enable;
    }

    public boolean hasPermission(String permission) {
        PermissionManager manager = PermissionManager.getInstance();
        Activity currentActivity = this.getActivity();
        return manager.hasPermission(currentActivity, permission);
    }

    public void bindPhone(String account, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }

        AccountVerifier.getInstance().checkRegistrable(account, callback);
    }

    public void bindPhoneConfirm(String phone, String code, IQ1CheckCallback callback) {
        if (!initialized.get()) {
            return;
        }
        AccountVerifier.getInstance().bindMobile(phone, code, callback);
    }

    public IQ1IDAuthCallback getIdAuthCallback() {
        return this.idAuthCallback;
    }

    /**
     * Package-private and read from the application, so SdkUtils.isNetworkConnected depends on
     * init having run.
     */
    Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * Any non-zero account type counts as authenticated; getIdAuth returns the raw type.
     */
    public boolean isIdAuth() {
        return AccountStore.getInstance().getAccountType() != 0;
    }

    public int getIdAuth() {
        return AccountStore.getInstance().getAccountType();
    }

    /**
     * An unset code (-1) returns 2 at once and starts a config request whose result arrives later
     * through sdkChange; otherwise the stored code is returned.
     */
    public int getSdkCode() {
        if (AppInfo.getAppSdkCode() == -1) {
            Logger.logInfo("getSDKChange getAppSdkCode 2");
            requestConfig();
            return 2;
        } else {
            Logger.logInfo("getSDKChange getAppSdkCode 2");

            return AppInfo.getAppSdkCode();
        }
    }

    public String getUuid() {
        return SdkUtils.getDeviceDetails();
    }

    /**
     * MD5 of the device serial, returned as 32 lowercase hex characters.
     */
    public String getDeviceHash() {
        return SdkUtils.md5(SdkUtils.getDeviceSerial());
    }

    /**
     * Returns the application, not the activity; it is null before init or after a failed init.
     */
    public Context getContext() {
        return this.application;
    }

    /**
     * Logs the activity on every call while one is set, including the comparison inside init.
     */
    public Activity getActivity() {
        if (activity != null) {
            Logger.logInfoWithTag(TAG, activity.toString());
        }
        return this.activity;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isLogcat() {
        return this.logcat;
    }

    /**
     * Clears the stored account session and the EventLog role data; the init state and callbacks
     * are kept.
     */
    public void resetSession() {
        AccountStore.getInstance().clear();
        EventLog.reset();
    }

    /**
     * Leaves the initialized flag, activity and listener in place; init calls it when switching
     * activity.
     */
    public void release() {
        PageNavigator.closeAll();
        CallbackHolder.getInstance().clear();
    }

    /**
     * Login time is compared in seconds: a token from a login at t is valid at t+86399 and not at
     * t+86400. An empty token is never valid.
     */
    public boolean isLoginValid() {
        String accountToken = AccountStore.getInstance().getSession();
        long loginTime = AccountStore.getInstance().getLoginTime();
        // a stored token counts as valid for one day
        return !TextUtils.isEmpty(accountToken) && (System.currentTimeMillis() / 1000L) - loginTime < 86400L;
    }

    /**
     * Needs init and a session token. When the posted task runs, a token older than a day leads to
     * the login page instead of the user center.
     */
    public void showUserCenter() {
       if (!initialized.get()) {
            return;
        }

        if (!SdkUtils.hasLoginToken()) {
            // The hint is shown only when an activity is set; the call returns either way.
            if (activity != null) {Toast.makeText(activity, "请先登录.....", Toast.LENGTH_SHORT).show();}
            return;
        }

        this.mainHandler.post(new Runnable() {
            public void run() {
                if (Q1SdkManager.this.isLoginValid()) {
                    PageNavigator.showUserCenter();
                } else {
                    PageNavigator.showLogin();
                }
            }
        });
    }

    /**
     * Returns false before init instead of reading the account store.
     */
    public boolean isVisitor() {
        if (!initialized.get()) {
            return false;
        }

        return SdkUtils.isVisitor();
    }

    /**
     * Returns the account and decoded password of the first stored history entry, or null before
     * init or when no history exists.
     */
    public String[] getAccountHistory() {
        if (!initialized.get()) {
            return null;
        }

        List<AccountHistory> histories = AccountDao.getInstance().getAll();
        return !histories.isEmpty() ? new String[]{histories.get(0).getAccount(), Encoder.decode(histories.get(0).getPassword())} : null;
    }

    public boolean isReview() {
        return this.review;
    }
}
