/*
 * Stateless helpers used by the SDK's screens. The only stored state is the fallback device id,
 * which getUniqueId keeps in SpUtils so the same value comes back on later runs.
 */
package com.quatatec.enter.Utils;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quatatec.enter.im.ITimerState;

import java.util.Random;
import java.util.UUID;

public class MyUtil {
    private static final String KEY_DEVICE_ID = "sp_key_device_id";
    private static final Random RANDOM = new Random();

    /**
     * The device's ANDROID_ID, or, where there is none, an id made once and kept.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isEmpty(id)) {
            id = SpUtils.getString(context, KEY_DEVICE_ID, "");
            if (isEmpty(id)) {
                // The UUID text without its four dashes is 32 hex characters. It is written once,
                // and every later call reads it back for as long as the preferences survive.
                id = UUID.randomUUID().toString().replace("-", "");
                SpUtils.putString(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isMobileNO(String phone) {
        // matches must cover the whole string: eleven digits, a leading 1 and a second digit from
        // 3 to 9. So 13800138000 passes, while 12800138000 and numbers with spaces fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Masks the middle four digits of an 11-digit number: 13800138000 gives 138****8000.
     */
    public static String fomartPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            // Null becomes "", and any other length is returned unmasked.
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String genRandomNum(int length) {
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each digit is drawn independently from 0 to 9, so the result can start with 0. A
            // length of 0 or less gives "".
            num.append(RANDOM.nextInt(10));
        }
        return num.toString();
    }

    public static boolean isInChinese(String text) {
        // True when any character lies between U+4E00 and U+9FA5.
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    public static boolean notHasLightSensorManager(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Also true when the sensor service itself is missing.
        return manager == null || manager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * Colours the line under a field while the field has focus.
     */
    public static void editFocusListener(EditText editText, final View line) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                line.setBackgroundColor(Color.parseColor(hasFocus ? "#7A7CF8" : "#E5E5E5"));
            }
        });
    }

    /**
     * Groups a phone number as 3-4-4 with spaces while it is typed: 13800138000 shows as
     * 138 0013 8000.
     */
    public static void editTextListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped, then reinserted before index 3 and index 7 of what remains,
                // so "1380013" becomes "138 0013". Other characters are kept as typed.
                String digits = s.toString().replaceAll(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i == 3 || i == 7) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // Rewriting only when the text differs stops the loop. The watcher is also
                // detached around setText, because setText calls afterTextChanged again.
                if (!grouped.toString().equals(s.toString())) {
                    editText.removeTextChangedListener(this);
                    editText.setText(grouped);
                    // After a rewrite the cursor goes to the end, wherever the edit was made.
                    editText.setSelection(grouped.length());
                    editText.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Calls timeOver once, seconds from now.
     */
    public static void timerRun(Context context, int seconds, final ITimerState timerState) {
        // The Runnable runs on the main thread whichever thread calls this. The long literal keeps
        // seconds times 1000 from overflowing int.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                timerState.timeOver();
            }
        }, seconds * 1000L);
    }
}
