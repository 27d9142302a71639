package com.q1.sdk.internal.database.bean;

/**
 * One saved account: its name and its encoded password.
 */
public class AccountHistory {
    /**
     * The password is kept as Encoder made it and needs Encoder.decode before use.
     */
    private final String account;
    private final String password;

    public AccountHistory(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
