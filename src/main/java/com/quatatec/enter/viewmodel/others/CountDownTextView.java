/*
 * Resend-code button with a once-a-second countdown run by the tick Runnable posted on the view
 * itself. startCountDown saves the current label and phone number. tick then lowers secondsLeft
 * each second until stopCountDown restores the label, enables the button and notifies the stop
 * listener. A watched phone field ends the count as soon as its number, spaces ignored, differs
 * from the one counted for.
 */
package com.quatatec.enter.viewmodel.others;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取验证码按钮: startCountDown disables it and counts 60 s down on its text; at the end, or on
 * stopCountDown, it is enabled again with its label.
 */
public class CountDownTextView extends TextView {
    private static final int COUNT_SECONDS = 60;

    public interface OnCountDownStopListener {
        void onStop();
    }

    private CharSequence label;
    private boolean hasStart;
    private int secondsLeft;
    private EditText phoneEditText;
    private String countedPhone = "";
    private OnCountDownStopListener stopListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            // From 60 the text shows 60s, then 59s down to 1s. The sixtieth tick reaches 0 and
            // stops, so the button is enabled again about 60 s after the start.
            if (secondsLeft <= 0) {
                stopCountDown();
            } else {
                setText(secondsLeft + "s后重发");
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A change of the number in phoneEditText stops the count, so a code can be sent to the new one.
     */
    public void setPhoneEditText(EditText phoneEditText) {
        this.phoneEditText = phoneEditText;
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before comparing, so "138 0013" still matches a count started
                // for "1380013".
                if (hasStart && !countedPhone.equals(s.toString().replaceAll(" ", ""))) {
                    stopCountDown();
                }
            }
        });
    }

    public void startCountDown() {
        // A second call while counting is ignored, so the label saved first is kept.
        if (hasStart) {
            return;
        }
        hasStart = true;
        label = getText();
        countedPhone = phoneEditText == null ? "" : phoneEditText.getText().toString().replaceAll(" ", "");
        secondsLeft = COUNT_SECONDS;
        setEnabled(false);
        setText(secondsLeft + "s后重发");
        postDelayed(tick, 1000);
    }

    public void stopCountDown() {
        // removeCallbacks comes first so that no queued tick runs after the stop. The listener and
        // setEnabled(true) run even when no count was going.
        removeCallbacks(tick);
        if (hasStart) {
            hasStart = false;
            setText(label);
        }
        setEnabled(true);
        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    public void setHasStart(boolean hasStart) {
        this.hasStart = hasStart;
    }

    public void setOnCountDownStopListeners(OnCountDownStopListener listener) {
        this.stopListener = listener;
    }
}
