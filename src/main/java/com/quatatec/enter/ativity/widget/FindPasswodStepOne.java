package com.quatatec.enter.ativity.widget;

import android.content.Context;

import com.quatatec.enter.base.BaseDialog;

public class FindPasswodStepOne extends BaseDialog {

    public static void showDialog(Context context, String account) {
    }

    public FindPasswodStepOne(Context context) {
        super(context);
    }
}
