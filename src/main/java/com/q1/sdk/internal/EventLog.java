package com.q1.sdk.internal;

/**
 * The role that the game's event logs last named.
 */
public class EventLog {
    private static int actorId;

    public static void record(int roleId, String roleName, int level) {
        // Only the role id is kept; the name and level are dropped.
        actorId = roleId;
    }

    public static int getActorId() {
        return actorId;
    }

    public static void reset() {
        // Sets the actor id back to 0.
        record(0, null, 0);
    }
}
