package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quatatec.enter.base.BaseDialog;

public class AccountRegisterView extends LinearLayout {

    public AccountRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(BaseDialog dialog) {
    }

    public void setTouristAccount(String account) {
    }

    public void refresh() {
    }
}
