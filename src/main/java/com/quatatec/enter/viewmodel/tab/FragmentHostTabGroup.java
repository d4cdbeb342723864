/*
 * Container pairing a strip of tab views with a content frame that shows one fragment at a time.
 * setup finds the strip, gives each child a click handler for its index, and adds a content frame
 * with a generated id that fills the remaining space. addFragment records a class and its
 * arguments for each index. setCurrentTab creates a tab's fragment on first use under the tag
 * tab_<index> and afterwards only hides and shows it, so each fragment keeps its state across
 * switches. Nothing is shown until setCurrentTab is first called.
 */
package com.quatatec.enter.viewmodel.tab;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip (the child with id android.R.id.tabs, one child view per tab) and a content area that
 * shows the fragment of the chosen tab. The owner adds the strip, then calls setup and adds one
 * fragment per tab view, in the same order.
 */
public class FragmentHostTabGroup extends LinearLayout {

    private final List<Class<?>> fragmentClasses = new ArrayList<>();
    private final List<Bundle> fragmentArgs = new ArrayList<>();
    private FrameLayout contentLayout;
    private ViewGroup tabsLayout;
    private int currentTab = -1;

    public FragmentHostTabGroup(Context context) {
        super(context);
    }

    /**
     * RadioGroup.HORIZONTAL puts the tabs in a row above the content; any other value puts them in
     * a column beside it.
     */
    public void setup(int tabsOrientation) {
        boolean row = tabsOrientation == RadioGroup.HORIZONTAL;
        setOrientation(row ? VERTICAL : HORIZONTAL);

        // The strip must already be a child when setup runs; only the children present now get
        // click handlers.
        tabsLayout = findViewById(android.R.id.tabs);
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            final int position = i;
            tabsLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
        }

        contentLayout = new FrameLayout(getContext());
        // The generated id lets fragment transactions target this frame.
        contentLayout.setId(View.generateViewId());
        LayoutParams params = row ? new LayoutParams(LayoutParams.MATCH_PARENT, 0)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(contentLayout, params);
    }

    public void addFragment(Class<?> fragmentClass, Bundle args) {
        fragmentClasses.add(fragmentClass);
        fragmentArgs.add(args);
    }

    /**
     * Shows the fragment of that tab, made on its first showing, hides the one shown before, and
     * marks the tab view as selected.
     */
    public void setCurrentTab(int position) {
        // A tap on a tab with no fragment added yet, or on the tab already shown, does nothing.
        if (position < 0 || position >= fragmentClasses.size() || position == currentTab) {
            return;
        }
        // The context has to be an Activity for this cast to succeed.
        FragmentManager manager = ((Activity) getContext()).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            Fragment shown = manager.findFragmentByTag(tagOf(currentTab));
            if (shown != null) {
                transaction.hide(shown);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tagOf(position));
        if (fragment == null) {
            fragment = Fragment.instantiate(getContext(), fragmentClasses.get(position).getName(), fragmentArgs.get(position));
            transaction.add(contentLayout.getId(), fragment, tagOf(position));
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss also works after the activity has saved its state, though the
        // change may then be lost on restore. executePendingTransactions applies the change before
        // the selection is updated.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();

        currentTab = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    private String tagOf(int position) {
        return "tab_" + position;
    }
}
