/*
 * A full-screen loading dialog with an optional text message. Every constructor ends in the
 * three-argument one, which stretches the window to its parent's size and keeps the layout id; the
 * others look up a named style and layout through ResUtil. The layout is inflated only in
 * onCreate, on first show, so a message set earlier waits in a field until the text view exists.
 */
package com.quatatec.enter.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatatec.enter.Utils.ResUtil;

public class EasyProgressDialog extends Dialog {
    private Context context = null;
    private String message;
    private TextView messageView;
    private int layoutId;

    public EasyProgressDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        this.layoutId = layoutId;
    }

    public EasyProgressDialog(Context context, int layoutId, String message) {
        this(context, ResUtil.getStyleId(context,"easy_dialog_style"), layoutId);
        setMessage(message);
    }

    public EasyProgressDialog(Context context, String message) {
        this(context, ResUtil.getStyleId(context,"easy_dialog_style"), ResUtil.getLayoutId(context,"load_dialog"));
        setMessage(message);
    }

    public EasyProgressDialog(Context context) {
        this(context, ResUtil.getStyleId(context,"easy_dialog_style"), ResUtil.getLayoutId(context,"load_dialog"));
    }


    /**
     * Only stores the text; it is drawn in onCreate or by a later showMessage.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Before onCreate the text view is still null, so the refresh does nothing and the text is
     * applied at creation.
     */
    public void showMessage(String message) {
        this.message = message;
        refreshMessageView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        this.setContentView(contentView);
        messageView = ResUtil.findView(getContext(), contentView, "dialogStr");
        refreshMessageView();
    }

    private void refreshMessageView() {
        // A null or empty message sets the view GONE rather than showing blank text.
        if(messageView!=null && !TextUtils.isEmpty(message)){
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }
}
