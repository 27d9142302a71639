package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, kept in preferences so that it outlives the process.
 */
public class AccountStore {
    /**
     * Every getter reads preferences directly, so nothing is held in memory between calls.
     */
    private static final AccountStore instance = new AccountStore();

    public static AccountStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Q1SdkManager.getInstance().getContext().getSharedPreferences("q1_account", Context.MODE_PRIVATE);
    }

    /**
     * Saves a new sign-in; the login time is in seconds. Another user starts with no real-name type.
     */
    public void save(String account, int userId, String session, boolean isTry, boolean mobileBound) {
        SharedPreferences.Editor editor = prefs().edit();
        // This compares with the id still stored, before it is overwritten. A first sign-in
        // (stored "") also drops the type; signing in as "42" again while "42" is stored keeps it.
        if (!String.valueOf(userId).equals(getUserIdString())) {
            editor.remove("accountType");
        }
        // A login at 12345678 ms is stored as 12345.
        editor.putString("account", account)
                .putString("userId", String.valueOf(userId))
                .putString("session", session)
                .putBoolean("isTry", isTry)
                .putBoolean("mobileBound", mobileBound)
                .putLong("loginTime", System.currentTimeMillis() / 1000L)
                .apply();
    }

    public String getAccount() {
        return prefs().getString("account", "");
    }

    /**
     * The account name, or the user id for a visitor, who has no account name.
     */
    public String getShownAccount() {
        String account = getAccount();
        // An empty account name falls back to the user id, which is "" when nobody is signed in.
        return account.isEmpty() ? getUserIdString() : account;
    }

    public String getUserIdString() {
        return prefs().getString("userId", "");
    }

    public String getSession() {
        return prefs().getString("session", "");
    }

    public long getLoginTime() {
        return prefs().getLong("loginTime", 0L);
    }

    /**
     * Whether the session is a trial (visitor) account.
     */
    public boolean isVisitor() {
        return prefs().getBoolean("isTry", false);
    }

    public boolean isMobileBound() {
        return prefs().getBoolean("mobileBound", false);
    }

    public void setMobileBound(boolean bound) {
        prefs().edit().putBoolean("mobileBound", bound).apply();
    }

    public void setVerifyPending(boolean pending) {
        prefs().edit().putBoolean("verifyPending", pending).apply();
    }

    /**
     * The real-name type: 0 until the check passes, then 1 (adult) or 2 (under 18).
     */
    public int getAccountType() {
        return prefs().getInt("accountType", 0);
    }

    public void setAccountType(int type) {
        prefs().edit().putInt("accountType", type).apply();
    }

    /**
     * This removes every key, including accountType and verifyPending, not just the session.
     */
    public void clear() {
        prefs().edit().clear().apply();
    }
}
