/*
 * Wraps a date picker that lets the user choose a year and month within a range and passes the
 * confirmed date to an optional listener. Both constructors build the picker at once through
 * setupPicker, so show can be called right after construction. The selection callback reads
 * selectDateListener only when the user confirms, so the listener may be set before or after show.
 */
package com.quatatec.enter.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import builder.TimePickerBuilder;

import com.quatatec.enter.viewmodel.pickerview.listener.OnTimeSelectListener;
import com.quatatec.enter.viewmodel.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog{

    private Context context;
    private TimePickerView picker;
    private OnSelectDateListener selectDateListener;

    public DateSelectDialog(Context context) {
        this.context = context;
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and the default range starts on 1
        // January 2008.
        startDate.set(2008,0,1);

        Calendar endDate = Calendar.getInstance();
        // Month 11 is December, so the default range ends on 31 December of the current year.
        endDate.set(endDate.get(Calendar.YEAR),11,31);

        setupPicker(startDate,endDate);
    }

    public DateSelectDialog(Context context, Calendar startDate, Calendar endDate) {
        this.context = context;

        setupPicker(startDate,endDate);

    }

    private void setupPicker(Calendar startDate, Calendar endDate) {
        TimePickerBuilder builder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if(selectDateListener != null){
                    selectDateListener.select(date);
                }
            }
        });

        // year, month, day, hour, minute, second
        boolean[] type = new boolean[]{true, true, false, false, false, false};
        // The type flags above show only the year and month columns, and the picker opens on the
        // current date.
        picker = builder.setRangeDate(startDate,endDate).setBgColor(Color.parseColor("#FFFFFF")).setType(type)
                .setSubmitColor(Color.parseColor("#7A7CF8")).setCancelColor(Color.parseColor("#727272"))
                .setDate(Calendar.getInstance()).build();
    }
    public void show(){
        picker.show();
    }
    public void setOnSelectDateListener(OnSelectDateListener selectDateListener){
        this.selectDateListener = selectDateListener;
    }
    public interface OnSelectDateListener{
        void select(Date date);
    }
}
