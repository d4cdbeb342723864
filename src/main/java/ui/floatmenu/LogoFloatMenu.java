/*
 * Supplies the concrete layouts, logo images and menu actions for the float menu, looking
 * resources up by name through ResUtil. Opening either menu starts XNMenuActivity when UserPrefs
 * reports a logged-in user and otherwise asks XNSDK to log in; menu item clicks only trigger that
 * login prompt.
 */
package ui.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.ativity.XNMenuActivity;

/**
 * 浮动菜单
 */

public class LogoFloatMenu extends FloatMenu {
    /**
     * Item codes passed to onMenuItemClicked from the account, charge and service icons of both
     * menus.
     */
    public static final int ITEM_ACCOUNT = 1;
    public static final int ITEM_CHARGE = 2;
    public static final int ITEM_SERVICE = 3;

    public LogoFloatMenu(Activity activity) {
        super(activity);
    }

    @Override
    protected View inflateLeftMenu(LayoutInflater layoutInflater, View.OnTouchListener touchListener) {
        // Inflated with a null parent, since the view is attached later as its own window.
        View leftMenu = layoutInflater.inflate(ResUtil.getLayoutId(getActivity(),"layout_menu_left"),null);
        ImageView imageView = ResUtil.findView(getActivity(), leftMenu, "logo");
        // The logo inside each menu gets the shared touch listener, so it drags and taps like the
        // floating logo.
        imageView.setOnTouchListener(touchListener);
        return leftMenu;
    }

    @Override
    protected View inflateRightMenu(LayoutInflater layoutInflater, View.OnTouchListener touchListener) {
        View rightMenu = layoutInflater.inflate(ResUtil.getLayoutId(getActivity(),"layout_menu_right"),null);
        ImageView imageView = ResUtil.findView(getActivity(), rightMenu, "logo");
        imageView.setOnTouchListener(touchListener);
        return rightMenu;
    }

    @Override
    protected View inflateLogo(LayoutInflater layoutInflater) {
        // The floating logo must contain a view named "logo", which the style and dock hooks look
        // up.
        return layoutInflater.inflate(ResUtil.getLayoutId(getActivity(),"layout_menu_logo"),null);
    }

    @Override
    protected void applySideStyle(int side, View logoView) {
        // At touch down the logo returns to full opacity and its undocked image.
        logoView.setAlpha(1.0f);
        ImageView imageView = ResUtil.findView(getActivity(), logoView, "logo");
        imageView.setImageResource(ResUtil.getDrawableId(getActivity(), "flow_img"));
    }

    @Override
    protected void onDragProgress(View logoView, boolean busy, boolean expanded, float progress) {
    }

    @Override
    public void dockLeft(View logoView) {
        // A left dock dims the logo to half opacity and shows the left-edge image.
        logoView.setAlpha(0.5f);
        ImageView imageView = ResUtil.findView(getActivity(), logoView, "logo");
        imageView.setImageResource(ResUtil.getDrawableId(getActivity(), "pj_image_float_left"));
    }

    @Override
    public void dockRight(View logoView) {
        // A right dock changes only the image; the next touch down restores opacity through
        // applySideStyle.
        ImageView imageView = ResUtil.findView(getActivity(), logoView, "logo");
        imageView.setImageResource(ResUtil.getDrawableId(getActivity(), "pj_image_float_right"));
    }

    @Override
    public void openLeftMenu(View leftMenu) {
        // 登录验证
        if (!UserPrefs.isLoggedIn(getActivity())){
            // Logged-out users get the login flow instead of the menu screen; the passed view is
            // not used.
            XNSDK.getInstance().login(false);
            return;
        } else {
            // Both sides open the same activity; the side affects only the floating window's
            // placement.
            getActivity().startActivity(new Intent(getActivity(), XNMenuActivity.class));
        }
    }

    @Override
    public void openRightMenu(View rightMenu) {
        // 登录验证
        if (!UserPrefs.isLoggedIn(getActivity())){
            XNSDK.getInstance().login(false);
            return;
        } else {
            getActivity().startActivity(new Intent(getActivity(), XNMenuActivity.class));
        }
    }

    @Override
    public void showLogo(View logoView) {

    }

    @Override
    protected void onMenuItemClicked(int item) {
        // 登录验证
        if (!UserPrefs.isLoggedIn(getActivity())){
            // Logged-in users cause no action here for any item code.
            XNSDK.getInstance().login(false);
            return;
        }
    }

    @Override
    protected void onHide() {
        if (isShown() && getActivity() instanceof Activity) {
            hide();
        }
    }


}
