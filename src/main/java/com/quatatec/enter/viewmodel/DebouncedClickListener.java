/*
 * Drops any click within 800 ms of the last accepted one before it reaches onSingleClick; the
 * timestamp is static, so this window is shared by all instances.
 */
package com.quatatec.enter.viewmodel;

import android.view.View;

/**
 * 简单的防抖动
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static long lastClickTime;

    protected abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        onSingleClick(v);
    }

    /**
     * 在800ms内算是fast click
     *
     * @return 当前被点击次数过多了
     */
    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastClickTime;
        // Dropped clicks don't move lastClickTime: clicks at 1000, 1500 and 1900 ms give a 500 ms
        // gap (dropped), then a 900 ms gap (accepted).
        if (0 < timeDiff && timeDiff < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
