package builder;

import android.content.Context;

import com.quatatec.enter.viewmodel.pickerview.listener.OnTimeSelectListener;
import com.quatatec.enter.viewmodel.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
    }

    public TimePickerBuilder setRangeDate(Calendar startDate, Calendar endDate) {
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView();
    }
}
