/*
 * Holds one shared EasyProgressDialog in a static field so any caller can show, retext or close
 * the current loading dialog. show reuses the held dialog while it was built for the same context,
 * and otherwise dismisses it and builds a new one.
 */
package com.quatatec.enter.loading;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class EasyProgressHelper {

    /**
     * Kept after dismiss unless the dialog was showing and closed without throwing.
     */
    private static EasyProgressDialog dialog;

    public static EasyProgressDialog show(Context context, String message) {
        return show(context, message, true, null);
    }

    public static EasyProgressDialog show(Context context, String message, boolean cancelable) {
        return show(context, message, cancelable, null);
    }

    @Deprecated
    public static EasyProgressDialog show(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Exceptions are swallowed, so the result is null if building the first dialog fails.
        try {
            if (dialog == null) {
                dialog = new EasyProgressDialog(context, message);
            } else if (dialog != null && dialog.getContext() != context) {
                dismiss();
                dialog = new EasyProgressDialog(context, message);
            }
            dialog.showMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }

    public static void dismiss() {
        if (null == dialog)
            return;
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    public static void updateMessage(String message) {
        // Acts only on a visible dialog and non-empty text, so it never hides the message.
        if (null != dialog && dialog.isShowing() && !TextUtils.isEmpty(message)) {
            dialog.showMessage(message);
        }
    }

    public static void showMessage(String message) {
        if (null != dialog && dialog.isShowing() && !TextUtils.isEmpty(message)) {
            dialog.showMessage(message);
        }
    }
    public static boolean isShowing(){
        if(dialog!=null && dialog.isShowing()){
            return  true;
        }
        return  false;
    }

}
