/*
 * Holds a user's session, user id and pid, built through static factories. createFromExisting
 * reads the session and user id from AccountStore and the pid from AppInfo. openInfo is the only
 * field changed after construction and stays null until set.
 */
package com.q1.sdk.callback;

import com.q1.sdk.internal.AccountStore;
import com.q1.sdk.internal.AppInfo;

public class Q1UserInfo {
    private String session;
    private int userId;
    private int pid;
    private String openInfo;
    private Q1UserInfo(String session, int userId, int pid) {
        this.session = session;
        this.userId = userId;
        this.pid = pid;
    }

    public static Q1UserInfo create(String session, int userId, int pid) {
        return new Q1UserInfo(session, userId, pid);
    }

    /**
     * The stored user id string must be a decimal integer, since Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    public static Q1UserInfo createFromExisting() {
        return create(AccountStore.getInstance().getSession(),
                Integer.parseInt(AccountStore.getInstance().getUserIdString()),
                AppInfo.getPid());
    }

    public String getOpenInfo() {
        return openInfo;
    }

    public void setOpenInfo(final String openInfo) {
        this.openInfo = openInfo;
    }

    public int getPid() {
        return pid;
    }

    public String getSession() {
        return session;
    }

    public int getUserId() {
        return userId;
    }
}
