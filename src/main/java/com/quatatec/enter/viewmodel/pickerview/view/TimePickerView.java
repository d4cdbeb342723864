package com.quatatec.enter.viewmodel.pickerview.view;

public class TimePickerView {

    public void show() {
    }
}
