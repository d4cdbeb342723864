/*
 * Shows a one-button message dialog at once. The context must be able to host a dialog, such as an
 * activity.
 */
package com.quatatec.enter.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * A plain message with an OK button; a null listener just closes it.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", listener).show();
    }
}
