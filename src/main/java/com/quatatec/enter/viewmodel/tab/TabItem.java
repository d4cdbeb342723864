/*
 * Holds the title text of one tab, in a public field that can be changed after construction.
 */
package com.quatatec.enter.viewmodel.tab;

/**
 * One text tab of a CommonTabLayout.
 */
public class TabItem {
    public String title;

    public TabItem(String title) {
        this.title = title;
    }
}
