/*
 * Base dialog that wraps a caller's layout in a shared frame with a top bar (back, icon, close)
 * and an optional bottom area, then sizes the window as a fraction of screen width. setView must
 * run first, because it builds the view that getViewById and every other setter searches; calling
 * those earlier finds nothing. After setView the defaults are: a visible close icon that
 * dismisses, a hidden back area, no cancelling by back key or outside touch, and a width of 79.3%
 * portrait or 55.5% landscape. Subclasses can read the resulting pixel width from dialogWidth.
 */
package com.quatatec.enter.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatatec.enter.Utils.DensityUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.viewmodel.DebouncedClickListener;

/**
 * 父级dialog
 */
public class BaseDialog extends Dialog {
    // 无底部布局时使用的占位id
    private static final int EMPTY_LAYOUT_ID = 999999999;
    /**
     * Root of the shared frame, inflated in setView; null until then, which is why lookups need
     * setView first.
     */
    private View view;
    /**
     * Pixel width set by the last setWindowParams call.
     */
    protected int dialogWidth;

    public BaseDialog(@NonNull Context context) {
        super(context, ResUtil.getStyleId(context, "base_dialog_style"));
    }

    /**
     * 设置初始化布局与底部布局
     */
    public void setView(int layoutId, int bottomLayoutId) {
        try {
            // Inflated with a null parent, so the root layout params from the XML are dropped and
            // replaced by the MATCH_PARENT/WRAP_CONTENT params used in addView.
            View childView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            view = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "dialog_base_layout"), null);
            ((LinearLayout) getViewById("dialog_container_layout"))
                    .addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //如果底部存在
            if (bottomLayoutId != EMPTY_LAYOUT_ID) {
                // Runs only when a real bottom layout id was passed; the sentinel constant means
                // there is no bottom area.
                View bottomLayoutView = LayoutInflater.from(getContext()).inflate(bottomLayoutId, null);
                RelativeLayout bottomLayout = getViewById("dialog_bottom_ly");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bottomLayout.addView(bottomLayoutView, layoutParams);
            }
            // The content view is set only after the container and bottom area are filled.
            setContentView(view);
            // 配置公共属性
            setIsShowCloseIv(true, null);
            // Order matters: the close icon is made visible first, so this call sees it visible
            // and keeps the top bar instead of hiding it.
            setBackIvClickListener(null);
            setCancelable(false);
            // Together with setCancelable(false), the dialog ignores the back key and outside
            // touches; only the close icon or code can dismiss it.
            setCanceledOnTouchOutside(false);
            //默认宽度比例
            setWindowParams(0.793f, 0.555f);
        } catch (Exception e) {
            // Any exception here is caught and only printed, and the remaining setup steps are
            // skipped.
            System.out.print(e.getMessage());
        }
    }

    public void setView(int layoutId) {
        // Passes the sentinel so no bottom layout is inflated.
        setView(layoutId, EMPTY_LAYOUT_ID);
    }

    /**
     * 设置关闭按钮点击事件
     *
     * @param listener 用户传入回调，如果是null则为默认dialog.dismiss()
     */
    public void setIsShowCloseIv(boolean isShow, final DialogCloseListener listener) {
        // Requires setView to have run, because it is looked up in the frame view.
        ImageView ivClose = getViewById("close_dialog_iv");
        ivClose.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                try {
                    if (listener != null) {
                        // A supplied listener replaces the default behaviour entirely, so the
                        // dialog stays open unless the listener dismisses it.
                        listener.listener();
                    } else {
                        // The isShowing check avoids dismissing a dialog that is not on screen.
                        if (BaseDialog.this.isShowing()) {
                            dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows the back area but swaps the back arrow for the icon view and hides the close icon.
     */
    public void showIconCloseIv() {
        getViewById("back_ly").setVisibility(View.VISIBLE);
        getViewById("dialog_back_iv").setVisibility(View.GONE);
        getViewById("dialog_icon_xu").setVisibility(View.VISIBLE);
        getViewById("close_dialog_iv").setVisibility(View.GONE);
    }

    public <T extends View> T getViewById(String idName) {
        // Searches only the frame inflated in setView, not the window decor.
        return ResUtil.findView(getContext(), view, idName);
    }

    /**
     * 返回按钮键的点击事件
     * 如果传入null则不显示
     */
    public void setBackIvClickListener(DebouncedClickListener listener) {
        LinearLayout backLy = getViewById("back_ly");
        ImageView backIv = getViewById("dialog_back_iv");
        // A null listener hides the whole back area; a non-null one makes both the area and the
        // arrow clickable.
        backLy.setVisibility((listener == null) ? View.GONE : View.VISIBLE);
        backIv.setOnClickListener(listener);
        backLy.setOnClickListener(listener);
        // The top bar is hidden only when neither back nor close is visible, and this method never
        // shows it again.
        if (listener == null && getViewById("close_dialog_iv").getVisibility() == View.GONE) {
            getViewById("top_operate_ly").setVisibility(View.GONE);
        }
    }

    public interface DialogCloseListener {
        void listener();
    }

    /**
     * @param widthPercent  为竖屏显示的屏幕比例
     * @param heightPercent 为横屏显示的屏幕比例
     */
    public void setWindowParams(float widthPercent, float heightPercent) {
        // Passes the no-gravity sentinel, which gives a centered window with no status-bar
        // padding.
        setWindowParams(widthPercent, heightPercent, 99999999);
    }

    public void setWindowParams(float widthPercent, float heightPercent, int gravity) {


        WindowManager.LayoutParams attrParams = getWindow().getAttributes();
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        Log.e("777", "screenWidth:" + screenWidth + "screenHeight:" + screenHeight);
        // Orientation comes from the static XNConstant.sScreenOrientation, not from the dialog's
        // own configuration. The parameter named heightPercent is the landscape width fraction.
        if (XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 需要处理 屏幕反转的逻辑
            dialogWidth = (int) (screenWidth * heightPercent);
        } else {
            // For example, a 1080 px portrait width with the default 0.793 gives (int)856.44 = 856
            // px; in landscape, 1920 px × 0.555 gives 1065 px.
            dialogWidth = (int) (screenWidth * widthPercent);
        }
        attrParams.width = dialogWidth;
        // 高度，写死
        attrParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A custom gravity also pads the decor view's top by the status bar height, so content
        // starts below that band.
        if (gravity != 99999999) {
            attrParams.gravity = gravity;
            int top = DensityUtil.getStatusBarHeight(getContext());
            getWindow().getDecorView().setPadding(0, top, 0, 0);
        } else {
            attrParams.gravity = Gravity.CENTER;
            // Resets the padding to zero so padding left by an earlier custom-gravity call does
            // not persist.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);

        }
        // Changes to attrParams take effect only once they are written back here.
        getWindow().setAttributes(attrParams);

    }
}
