/*
 * Sends the app's event logs to the server as fire-and-forget requests through AccountApi.post.
 * Each request has no listener and uses a handler without a dialog, so nothing waits for the
 * answer and failures only reach the log. Role events share one base request, built by role, and
 * are told apart by the command number and the "event" field.
 */
package com.q1.sdk.internal.response;

import com.q1.sdk.internal.AccountRequest;
import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.task.DefaultHandler;

import java.util.UUID;

/**
 * The app logs: app start (9), role and user events (10), level-up (11) and payments (14).
 */
public class EventTracker {
    private static final int APP_START = 9;
    private static final int APP_LOGIN = 10;
    private static final int USER_LEVEL = 11;
    private static final int APP_PAY = 14;

    private static void send(int command, AccountRequest request) {
        // With a null listener and no dialog, a failure is only logged and no loading view is
        // touched.
        AccountApi.post(command, request, null, new DefaultHandler());
    }

    /**
     * This is the common base for the role events. Each caller adds its own event name and extras.
     */
    private static AccountRequest role(int eventType, int roleId, String roleName, int level) {
        return new AccountRequest().put("eventtype", eventType).put("roleid", roleId)
                .put("rolename", roleName).put("level", level);
    }

    public static void init() {
        send(APP_START, new AccountRequest());
    }

    /**
     * A new random id replaces the stored one on every call. Requests already built keep the
     * install id they read when they were constructed.
     */
    public static void generateInstallId() {
        AppInfo.setInstallId(UUID.randomUUID().toString());
    }

    public static void roleCreate(int eventType, int roleId, String roleName, int level, String extra) {
        // Role creation, role login, user events and login info all share command 10 and differ
        // only in the "event" value.
        send(APP_LOGIN, role(eventType, roleId, roleName, level).put("event", "rolecreate").put("extra", extra));
    }

    public static void roleLogin(int eventType, int roleId, String roleName, int level, String extra) {
        send(APP_LOGIN, role(eventType, roleId, roleName, level).put("event", "rolelogin").put("extra", extra));
    }

    public static void levelUp(int eventType, int roleId, String roleName, int level, String extra) {
        // Level-up has its own command and sends no "event" field.
        send(USER_LEVEL, role(eventType, roleId, roleName, level).put("extra", extra));
    }

    public static void userEvent(int eventType, int roleId, String roleName, int level, String extra1, String extra2, String extra3) {
        send(APP_LOGIN, role(eventType, roleId, roleName, level).put("event", "userevent")
                .put("extra1", extra1).put("extra2", extra2).put("extra3", extra3));
    }

    public static void loginInfo(int eventType, String serverId, int roleId, String roleName, int level, String extra) {
        send(APP_LOGIN, role(eventType, roleId, roleName, level).put("event", "logininfo")
                .put("serverid", serverId).put("extra", extra));
    }

    /**
     * Both reportPayment overloads use command 14 but send different fields: this one sends order
     * and goods details.
     */
    public static void reportPayment(int payType, String orderNo, int price, String goodsName, String goodsId, String extra) {
        send(APP_PAY, new AccountRequest().put("paytype", payType).put("orderno", orderNo).put("price", price)
                .put("goodsname", goodsName).put("goodsid", goodsId).put("extra", extra));
    }

    public static void reportPayment(int payType, String serverId, int roleId, String roleName, String extra1, String extra2, String extra3) {
        send(APP_PAY, new AccountRequest().put("paytype", payType).put("serverid", serverId).put("roleid", roleId)
                .put("rolename", roleName).put("extra1", extra1).put("extra2", extra2).put("extra3", extra3));
    }

    public static void startEvent(String key, String value) {
        // The caller's key is sent as the event name on command 10, the same field the role events
        // use.
        send(APP_LOGIN, new AccountRequest().put("event", key).put("label", value));
    }
}
