/*
 * Resolves resources by name and type within the context's package, then uses the id to read
 * strings or find views.
 */
package com.quatatec.enter.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Looks the SDK's resources up by name, so that the SDK works without its R class.
 */
public class ResUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, and the typed getters below
        // pass that 0 on.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Context context, View parent, String name) {
        // The cast is unchecked, so a T that does not match the view's class fails with
        // ClassCastException where the caller assigns the result.
        return (T) parent.findViewById(getViewId(context, name));
    }

    /**
     * Finds a view of the activity that the context is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Context context, String name) {
        // A context that is not an Activity throws ClassCastException here.
        return (T) ((Activity) context).findViewById(getViewId(context, name));
    }
}
