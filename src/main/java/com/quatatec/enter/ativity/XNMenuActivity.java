/*
 * Shows a menu screen: a tab group of fragments for user account, gift bag and customer service,
 * plus an optional fourth "more" tab, set beside or below an empty area that closes the screen
 * when tapped. The layout follows the static XNConstant.sScreenOrientation rather than the current
 * configuration. onCreate plays the enter animation, registers a receiver for the ACTION_TURN_KF
 * broadcast, reads config item "A0003" to decide on the fourth tab, and only then builds the
 * views. finish plays the matching back animation, and onDestroy unregisters the receiver.
 */
package com.quatatec.enter.ativity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.enter.Utils.ConfigManager;
import com.quatatec.enter.Utils.DensityUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.ativity.fragment.CustomServiceFragment;
import com.quatatec.enter.ativity.fragment.GiftBagFragment;
import com.quatatec.enter.ativity.fragment.TabMoreFragment;
import com.quatatec.enter.ativity.fragment.UserAccountFragment;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.http.response.ConfigResItem;
import com.quatatec.enter.viewmodel.DebouncedClickListener;
import com.quatatec.enter.viewmodel.tab.FragmentHostTabGroup;

public class XNMenuActivity extends Activity {

    /**
     * Any broadcast with this action jumps the menu to tab index 2, which is the third fragment
     * added, CustomServiceFragment.
     */
    public static final String ACTION_TURN_KF = "turn_kf";
    private LinearLayout rootLayout;
    private FragmentHostTabGroup tabGroup;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as this activity instance.
     */
    private MyBroadcastReceiver turnKfReceiver;//客服广播
    /**
     * Decides both whether a fourth icon is added and whether TabMoreFragment is added, so the
     * icon count and fragment count stay equal.
     */
    private boolean showMoreTab;

    /**
     * The fixed tab size in dp. It is converted to pixels with DensityUtil.dp2px. Landscape uses
     * the width for the tab column and portrait uses the height for the tab row.
     */
    private static final int TAB_WIDTH_DP = 50;
    private static final int TAB_HEIGHT_DP = 50;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // overridePendingTransition applies to the transition that is starting, so it is called at
        // the very start of onCreate.
        applyEnterTransition();
        registerTurnKfReceiver();
        // The "more" tab is enabled only when the item exists and its state is exactly "1". A
        // missing item or any other state leaves showMoreTab false.
        ConfigResItem item = ConfigManager.getInstance().getConfigItem("A0003");
        if (item != null && TextUtils.equals("1", item.state)) {
            showMoreTab = true;
        }
        // This must run after showMoreTab is set, because setupTabs reads the flag three times.
        setupTabs();
    }

    private void registerTurnKfReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TURN_KF);
        turnKfReceiver = new MyBroadcastReceiver();
        registerReceiver(turnKfReceiver, intentFilter);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 2 selects the third tab, which matches the customer service icon and fragment.
            tabGroup.setCurrentTab(2);
        }
    }

    private void setupTabs() {
        rootLayout = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        setContentView(rootLayout);

        tabGroup = new FragmentHostTabGroup(this);

        int drawable = ResUtil.getDrawableId(this, "drawable_FFBB00");
        tabGroup.setBackgroundResource(drawable);
        tabGroup.setId(rootLayout.hashCode());

        // This is an empty, clickable area that fills the part of the screen the tab group does
        // not use. The listener at the end of this method makes a tap on it close the screen.
        LinearLayout closeLayout = new LinearLayout(this);

        // 先清除根布局中的所有子View
        rootLayout.removeAllViews();

        // Looks up the framework's built-in id named "tabs" in the android package and gives it to
        // the layout that holds the tab icons.
        int tabsId = getResources().getIdentifier("tabs", "id", "android");
        final LinearLayout tabsLayout = new LinearLayout(XNMenuActivity.this);
        tabsLayout.setId(tabsId);

        // In landscape, weightSum 3 gives the tab group 2 parts of the width on the left and the
        // close area 1 part on the right. For example, 1920px becomes 1280px and 640px. In
        // portrait, the close area takes the top third and the tab group the bottom two thirds.
        if (XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 如果是横屏
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabsLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setWeightSum(3);
            LinearLayout.LayoutParams tabGroupParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            tabGroupParams.weight = 2;
            rootLayout.addView(tabGroup, tabGroupParams);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            closeParams.weight = 1;
            rootLayout.addView(closeLayout, closeParams);

            int widthPx = DensityUtil.dp2px(this, TAB_WIDTH_DP);
            LinearLayout.LayoutParams tabsLayoutParams = new LinearLayout.LayoutParams(widthPx, LinearLayout.LayoutParams.MATCH_PARENT);
            tabGroup.addView(tabsLayout, tabsLayoutParams);

            // Only the first landscape tab gets the top offset, which pushes the vertical column
            // of icons down from the top edge.
            addTabItem(true, tabsLayout, ResUtil.getDrawableId(this, "iv_tab_user_account"));
            addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_gift_bg"));
            addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_custom_service"));
            if (showMoreTab) {
                addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_more"));
            }

            tabGroup.setup(3);
        } else {// 竖屏
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.setWeightSum(3);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            closeParams.weight = 1;
            rootLayout.addView(closeLayout, closeParams);
            LinearLayout.LayoutParams tabGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            tabGroupParams.weight = 2;
            rootLayout.addView(tabGroup, tabGroupParams);

            int heightPx = DensityUtil.dp2px(this, TAB_HEIGHT_DP);
            LinearLayout.LayoutParams tabsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
            tabGroup.addView(tabsLayout, tabsLayoutParams);
            // Portrait tabs get no offset because they sit side by side in a row.
            addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_user_account"));
            addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_gift_bg"));
            addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_custom_service"));
            if (showMoreTab) {
                addTab(tabsLayout, ResUtil.getDrawableId(this, "iv_tab_more"));
            }
            tabGroup.setup(RadioGroup.HORIZONTAL);
        }

        // Fragments are added in the same order as the icons above: account, gift bag, customer
        // service, then more when it is enabled.
        tabGroup.addFragment(UserAccountFragment.class, null);
        tabGroup.addFragment(GiftBagFragment.class, null);
        tabGroup.addFragment(CustomServiceFragment.class, null);
        if (showMoreTab) {
            tabGroup.addFragment(TabMoreFragment.class, null);
        }
        // Opens on the user account tab.
        tabGroup.setCurrentTab(0);

        closeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds a tab without the top offset. Every tab except the first landscape one uses it.
     */
    private void addTab(LinearLayout tabsLayout, int iconRes) {
        addTabItem(false, tabsLayout, iconRes);
    }

    /**
     * Adds one icon-only tab with its label hidden. Landscape tabs are 50dp by 50dp. Portrait tabs
     * are 50dp high and share the row through weight 1. withTopOffset adds a top margin of half
     * the tab width: at density 3 a tab is 150px wide, so the margin is 75px.
     */
    private void addTabItem(boolean withTopOffset, LinearLayout tabsLayout, int iconRes) {
        int tabViewWidthDp = TAB_WIDTH_DP;// dp
        int tabViewHeightDp = TAB_HEIGHT_DP;// dp
        int tabItemWidth = DensityUtil.dp2px(this, tabViewWidthDp);
        int tabItemHeight = DensityUtil.dp2px(this, tabViewHeightDp);

        // Landscape items get a fixed width, and their wrap-content height is replaced below with
        // the tab height. Portrait items get the fixed height, and weight 1 is set below so all
        // tabs in the row share the spare width equally.
        LinearLayout.LayoutParams itemLayoutParams = null;
        if (XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            itemLayoutParams = new LinearLayout.LayoutParams(tabItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {//竖屏
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tabItemHeight);
        }

        if (withTopOffset) {
            itemLayoutParams.topMargin = tabItemWidth / 2;// 第一个tab加上顶部偏移
        } else {
            itemLayoutParams.topMargin = 0;
        }

        // This gives the same pixel value as tabItemHeight. It sizes both the inflated item inside
        // its wrapper and, in landscape, the wrapper itself.
        int height = DensityUtil.dp2px(this, tabViewHeightDp);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The view is inflated with no parent, so the root's layout_ attributes are dropped. The
        // RelativeLayout params below give it its size instead.
        View tabItemView = layoutInflater.inflate(ResUtil.getLayoutId(this, "common_tab_item"), null);

        ImageView imageView = tabItemView.findViewById(ResUtil.getViewId(this, "tab_iv_image"));
        TextView textView = tabItemView.findViewById(ResUtil.getViewId(this, "tab_name"));
        // The label is hidden, so each tab shows only its icon.
        textView.setVisibility(View.GONE);

        imageView.setImageResource(iconRes);

        // The inflated item is wrapped in a clickable RelativeLayout that is centred and as tall
        // as a tab. The wrapper, not the inflated view, is what goes into the tabs layout.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(tabItemView, layoutParams);

        if (XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 如果是横屏
            itemLayoutParams.height = height;
        } else {// 竖屏
            itemLayoutParams.weight = 1;
        }
        tabsLayout.addView(layout, itemLayoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the SDK to query config again on every resume. showMoreTab is read only in
        // onCreate, so a change takes effect only when the activity is created again.
        XNSDK.getInstance().queryConfigRes(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish() sets the exit animation for
        // this close.
        applyBackTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released at destroy, which also comes without finish(), as on rotation.
        unregisterReceiver(turnKfReceiver);//注销广播
    }

    private void applyEnterTransition() {
        boolean isLandscape = XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        // Picks the animation by name suffix. Landscape uses "a_to_b_of_in" and "a_to_b_of_out",
        // and portrait adds "_portrait" to each name.
        int animIn = ResUtil.getAnimId(this, "a_to_b_of_in" + (isLandscape ? "" : "_portrait"));
        int animOut = ResUtil.getAnimId(this, "a_to_b_of_out" + (isLandscape ? "" : "_portrait"));
        overridePendingTransition(animIn, animOut);
    }

    /**
     * This mirrors applyEnterTransition with the "a_back_b_of" names and the same "_portrait"
     * suffix rule. It is public, and finish() calls it after every close.
     */
    public void applyBackTransition() {
        boolean isLandscape = XNConstant.sScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        int animIn = ResUtil.getAnimId(this, "a_back_b_of_in" + (isLandscape ? "" : "_portrait"));
        int animOut = ResUtil.getAnimId(this, "a_back_b_of_out" + (isLandscape ? "" : "_portrait"));
        overridePendingTransition(animIn, animOut);
    }
}
