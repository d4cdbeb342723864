/*
 * Base fragment that caches its activity and screen metrics when created and lets subclasses find
 * child views by resource name.
 */
package com.quatatec.enter.ativity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.quatatec.enter.Utils.ResUtil;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {

    public Activity mActivity;
    public float density;
    public float fontScale;
    public int screenWidth, screenHeight;
    public DisplayMetrics dm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These public fields are filled in onCreate, so they are unset before it runs; subclasses
        // such as GiftBagFragment read mActivity.
        mActivity = getActivity();

        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // fontScale holds the display's scaled density.
        fontScale = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    /**
     * Looks up a view under rootView by its resource name string through ResUtil, with the generic
     * type chosen by the caller.
     */
    public <T extends View> T getViewById(View rootView, String name) {
        return ResUtil.findView(getActivity(), rootView, name);
    }
}
