package com.q1.sdk.internal;

/**
 * The role that the game's event logs last named.
 */
public class EventLog {
    private static int actorId;
    private static String actorName;
    private static int actorLevel;

    public static void record(int roleId, String roleName, int level) {
        actorId = roleId;
        actorName = roleName;
        actorLevel = level;
    }

    public static int getActorId() {
        return actorId;
    }

    public static void reset() {
        record(0, null, 0);
    }
}
