package com.quatatec.enter.viewmodel.tab;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

public class FragmentHostTabGroup extends LinearLayout {

    public FragmentHostTabGroup(Context context) {
        super(context);
    }

    public void setup(int tabsOrientation) {
    }

    public void addFragment(Class<?> fragmentClass, Bundle args) {
    }

    public void setCurrentTab(int position) {
    }
}
