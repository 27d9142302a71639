/*
 * Finds resource ids by name and type in the app's own package through Resources.getIdentifier.
 * This lets the code find layouts, views, styles, drawables and strings without compile-time R
 * references.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtil {

    private static int getIdentifier(String name, String type) {
        Context context = Q1SdkManager.getInstance().getContext();
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * Throws Resources.NotFoundException for a name that has no string.
     */
    public static int getString(String name) {
        int id = getIdentifier(name, "string");
        // Unlike the other lookups, which hand back 0 for a missing resource, a missing string
        // fails at once here.
        if (id == 0) {
            throw new Resources.NotFoundException("string " + name);
        }
        return id;
    }
}
