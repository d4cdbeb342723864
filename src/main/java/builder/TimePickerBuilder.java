/*
 * Collects a time picker's listener, date range, start date, colours and wheel flags through
 * chained setters that each return the builder. build then hands the whole builder to
 * TimePickerView, which reads these public fields.
 */
package builder;

import android.content.Context;
import com.quatatec.enter.viewmodel.pickerview.listener.OnTimeSelectListener;
import com.quatatec.enter.viewmodel.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the options of a TimePickerView; build() makes the picker.
 */
public class TimePickerBuilder {

    public Context context;
    public OnTimeSelectListener listener;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar date;
    public int bgColor;
    public int submitColor;
    public int cancelColor;
    // year, month, day, hour, minute, second
    public boolean[] type;

    /**
     * Context and listener are the only required values. Colours left unset stay 0, and dates left
     * unset stay null.
     */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the Calendar objects themselves, not copies, so changing one afterwards changes what
     * build passes on.
     */
    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    /**
     * Only the year and month wheels exist; the other flags are not used.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
