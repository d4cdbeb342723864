/*
 * Shows a welcome message naming the user, closes itself when a timer fires, and on any close
 * starts the loader with the SDK's current activity.
 */
package com.quatatec.enter.ativity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.im.ITimerState;
import com.quatatec.enter.viewmodel.LoaderManager;

/**
 * 欢迎用户的框
 */
public class WelcomeDialog extends BaseDialog {

    public static void showWelcome(Context context, String userName) {
        new WelcomeDialog(context, userName).show();
    }

    public WelcomeDialog(@NonNull final Context context, String userName) {
        super(context);

        initViews(context, userName);
    }

    private void initViews(Context ctx, String userName) {
        setView(ResUtil.getLayoutId(ctx, "dialog_welcome_user"));
        setIsShowCloseIv(false, null);
        setCanceledOnTouchOutside(true);
        setBackIvClickListener(null);

        final TextView tipsView = getViewById("welcome_tips_tv");
        // An empty or null name falls back to the stored user name.
        if (TextUtils.isEmpty(userName)) {
            userName = UserPrefs.getUserName(ctx);
        }

        // Anchors the window at the top of the screen, centred horizontally.
        setWindowParams(0.699f, 0.393f, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The name fills the placeholder in the format string looked up from resources by name.
        tipsView.setText(String.format(ctx.getString(ResUtil.getStringId(ctx, "welcom_tips2")), userName));

        // Runs on every dismissal, whether by the timer or a touch outside, so the loader starts
        // in both cases.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LoaderManager.getInstance().start(XNSDK.getInstance().getActivity());
            }
        });

        // When the timer started with 2 reports timeOver, posting to the tips view runs dismiss on
        // the UI thread, whichever thread the callback arrives on.
        MyUtil.timerRun(ctx, 2, new ITimerState() {
            @Override
            public void timeOver() {
                tipsView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }
}
