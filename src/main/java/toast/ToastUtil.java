/*
 * Single static helper that turns a message into a Toast.LENGTH_SHORT toast on XNSDK's activity.
 */
package toast;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatatec.enter.XNSDK;

public class ToastUtil {

    /**
     * Shows a short toast on the game's activity; an empty message shows nothing.
     */
    public static void show(String message) {
        // TextUtils.isEmpty is also true for null, so a null message is skipped too.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(XNSDK.getInstance().getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
