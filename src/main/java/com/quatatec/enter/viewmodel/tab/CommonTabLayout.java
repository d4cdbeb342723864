package com.quatatec.enter.viewmodel.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorWidth(int indicatorWidthDp) {
    }

    public void setTabData(ArrayList<TabItem> tabs) {
    }

    public void setCurrentTab(int position) {
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
    }
}
