/*
 * Keeps one process-wide loading overlay: start shows a LogoFloatMenu on the given activity, and
 * stop or dismiss hides it and clears the state so the next start builds a fresh one.
 */
package com.quatatec.enter.viewmodel;

import android.app.Activity;

import ui.floatmenu.FloatMenu;
import ui.floatmenu.LogoFloatMenu;

/**
 * 通用的Loading状态管理
 */
public class LoaderManager {
    private static final LoaderManager instance = new LoaderManager();
    private Activity activity;
    private FloatMenu loader;

    public static LoaderManager getInstance() {
        return instance;
    }

    private LoaderManager() {
    }

    public void start(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        this.activity = activity;

        // A repeated start while the overlay is up only swaps the stored activity; no second
        // overlay is created.
        if (loader != null) {
            return; //已经在显示了
        }

        loader = new LogoFloatMenu(activity);

        loader.show();
    }

    public void stop() {
        this.dismiss();
    }

    public void dismiss() {

        if (null != loader) {
            loader.hide();
        }

        loader = null;
        activity = null;

    }
}
