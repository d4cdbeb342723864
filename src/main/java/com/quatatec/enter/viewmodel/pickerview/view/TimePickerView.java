/*
 * Bottom dialog for picking a year and month within the builder's start and end dates. It is built
 * entirely in the constructor from the TimePickerBuilder's context, colors, wheel visibility,
 * initial date and listener. Each year change calls updateMonthRange, so the month wheel only
 * offers months inside the range. On submit, the first day of the chosen month, pulled into the
 * range by clamp, goes to the listener; cancel just closes. show must be called to display it.
 */
package com.quatatec.enter.viewmodel.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import builder.TimePickerBuilder;

import com.quatatec.enter.Utils.ResUtil;

import java.util.Calendar;

/**
 * A dialog with a year wheel and a month wheel inside the builder's range. Submit hands the first
 * day of the chosen month to the OnTimeSelectListener; cancel only closes.
 */
public class TimePickerView {

    private final Dialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(final TimePickerBuilder builder) {
        Context context = builder.context;
        start = builder.startDate;
        end = builder.endDate;

        View contentView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "pickerview_time"), null);
        contentView.setBackgroundColor(builder.bgColor);
        yearPicker = ResUtil.findView(context, contentView, "year_picker");
        monthPicker = ResUtil.findView(context, contentView, "month_picker");
        TextView submitTv = ResUtil.findView(context, contentView, "btn_submit");
        TextView cancelTv = ResUtil.findView(context, contentView, "btn_cancel");
        submitTv.setTextColor(builder.submitColor);
        cancelTv.setTextColor(builder.cancelColor);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // type[0] switches the year wheel and type[1] the month wheel; a hidden wheel still keeps
        // and returns its value.
        yearPicker.setVisibility(builder.type[0] ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(builder.type[1] ? View.VISIBLE : View.GONE);

        yearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + "年";
            }
        });
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + "月";
            }
        });
        // Calendar months are 0-based, hence +1 when a month is shown and -1 when it is read back.
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthRange();
            }
        });

        // The year bounds and then the month bounds are set before each value, so the value falls
        // inside its range.
        Calendar initial = clamp(builder.date != null ? builder.date : Calendar.getInstance());
        yearPicker.setValue(initial.get(Calendar.YEAR));
        updateMonthRange();
        monthPicker.setValue(initial.get(Calendar.MONTH) + 1);

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Calendar picked = Calendar.getInstance();
                // clear zeroes every field, so the date is the 1st of the month at midnight, with
                // no time of day left over from now.
                picked.clear();
                picked.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                builder.listener.onTimeSelect(clamp(picked).getTime(), v);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The month wheel of the first and last year of the range stops at the range's months.
     */
    private void updateMonthRange() {
        int year = yearPicker.getValue();
        // With a range from March 2020 to August 2023, year 2020 offers months 3 to 12, 2023
        // offers 1 to 8, and the years between offer 1 to 12.
        monthPicker.setMinValue(year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1);
        monthPicker.setMaxValue(year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
    }

    /**
     * When date lies outside, this returns the builder's own start or end Calendar, not a copy.
     * With a start of 15 March 2020 and a pick of March 2020, the 1st is before the start, so the
     * listener gets 15 March 2020.
     */
    private Calendar clamp(Calendar date) {
        if (date.before(start)) {
            return start;
        }
        return date.after(end) ? end : date;
    }
}
