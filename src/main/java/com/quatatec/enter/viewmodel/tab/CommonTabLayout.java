/*
 * Horizontal strip of equal-width tabs built in code. setTabData makes one column per TabItem with
 * a 40 dp title over a 2 dp colored bar, and setCurrentTab colors the chosen title and shows only
 * its bar. A tap selects the tab and then tells the listener; setting the tab from code never
 * calls the listener. The current index and indicator width outlive a rebuild, so new data keeps
 * the same selection.
 */
package com.quatatec.enter.viewmodel.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.enter.Utils.DensityUtil;

import java.util.ArrayList;

/**
 * A row of text tabs with an indicator under the current one. A tap on a tab selects it and calls
 * onTabSelect.
 */
public class CommonTabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#7A7CF8");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<View> indicators = new ArrayList<>();
    /**
     * Width in dp for every indicator; changing it resizes the existing bars and applies to later
     * rebuilds.
     */
    private int indicatorWidthDp = 40;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorWidth(int indicatorWidthDp) {
        this.indicatorWidthDp = indicatorWidthDp;
        for (View indicator : indicators) {
            indicator.getLayoutParams().width = DensityUtil.dp2px(getContext(), indicatorWidthDp);
            indicator.requestLayout();
        }
    }

    public void setTabData(ArrayList<TabItem> tabs) {
        removeAllViews();
        titles.clear();
        indicators.clear();
        Context context = getContext();
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(context);
            title.setText(tabs.get(i).title);
            title.setTextSize(16);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 40)));
            View indicator = new View(context);
            indicator.setBackgroundColor(COLOR_SELECTED);
            tab.addView(indicator, new LayoutParams(DensityUtil.dp2px(context, indicatorWidthDp), DensityUtil.dp2px(context, 2)));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                    if (listener != null) {
                        // A tap on the tab already shown still reaches the listener.
                        listener.onTabSelect(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            titles.add(title);
            indicators.add(indicator);
        }
        // An index that no longer exists, such as 3 after a rebuild with two tabs, leaves no tab
        // highlighted.
        setCurrentTab(currentTab);
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            // INVISIBLE keeps the bar's 2 dp in the layout, so every tab stays the same height.
            indicators.get(i).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
