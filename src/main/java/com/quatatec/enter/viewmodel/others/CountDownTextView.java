package com.quatatec.enter.viewmodel.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class CountDownTextView extends TextView {

    public interface OnCountDownStopListener {
        void onStop();
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhoneEditText(EditText phoneEditText) {
    }

    public void startCountDown() {
    }

    public void stopCountDown() {
    }

    public void setHasStart(boolean hasStart) {
    }

    public void setOnCountDownStopListeners(OnCountDownStopListener listener) {
    }
}
