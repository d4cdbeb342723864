/*
 * Callback that is handed the position of the tab that was selected.
 */
package com.quatatec.enter.viewmodel.tab;

public interface OnTabSelectListener {
    void onTabSelect(int position);
}
