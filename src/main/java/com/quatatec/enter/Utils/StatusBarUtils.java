/*
 * Makes the status bar transparent and sets the window background to the given drawable.
 */
package com.quatatec.enter.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Shows the drawable behind a transparent status bar.
     */
    public static void setBackground(Activity activity, Drawable drawable) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with this flag set, and both calls need API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawable(drawable);
    }
}
