/*
 * Puts a draggable logo in its own application window over the activity, snaps it to the nearer
 * screen edge after a drag, docks it after two seconds of rest, and swaps it for a side menu
 * window. Touch events go through one listener into onTouchDown, onTouchMove and onTouchUp, which
 * move a shared layoutParams and start a ValueAnimator whose frames call stepSnap on the main
 * thread. The flags expanded and busy coordinate the snap animator, the dock timer and menu
 * toggling. Subclasses supply the layouts and visual reactions through the abstract hooks. The
 * constructor builds all views, and show() must run before the logo appears.
 */
package ui.floatmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quatatec.enter.Utils.DensityUtil;
import com.quatatec.enter.Utils.ResUtil;

/**
 * 浮动菜单
 */
public abstract class FloatMenu {

    // 菜单状态
    private int screenWidth;
    /**
     * Taken once from the default display in initLayoutParams; later rotations do not update
     * either size.
     */
    private int screenHeight;
    /**
     * True while a menu window is attached in place of the logo window; drags and dock timing are
     * suspended then.
     */
    private boolean expanded;
    private boolean shown;  // 是否显示浮窗标志
    /**
     * Set by every updateLayout call and by snap frames; while true, logo clicks, menu toggles and
     * timed docking are skipped.
     */
    private boolean busy;
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    /**
     * Chosen in onTouchUp by which half of the screen the finger was released on; picks the snap
     * direction, the dock style and which menu opens.
     */
    private int side = SIDE_LEFT;

    private  Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Latest raw screen position of the finger, read on release to pick the side and to tell a tap
     * from a drag.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger position inside the logo at touch down, subtracted during moves so the logo keeps the
     * same spot under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw position at touch down, the reference for the drag and tap thresholds.
     */
    private float downRawX;
    private float downRawY;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Interpolator interpolator = new LinearInterpolator();
    private ValueAnimator snapAnimator = null;
    /**
     * Pixels the logo moves on the current snap frame, written by the animator and read by
     * stepSnap.
     */
    private int animStep;
    private CountDownTimer snapTimer;     // 倒计时器  滑动最终位置计时器
    /**
     * The three windows' root views, created once in bindClicks; the same layoutParams object is
     * used for whichever one is attached.
     */
    private View logoView;
    private View leftMenu;
    private View rightMenu;

    public Activity getActivity() {
        return activity;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Field initializers, including mTouchListener and snapRunnable, run before this body, so the
     * listener already exists when bindClicks hands it to the inflate hooks.
     */
    protected FloatMenu(Activity activity) {
        expanded = false;
        shown = false;
        busy = false;

        this.activity = activity;
        initLayoutParams();
        createSnapTimer();
        bindClicks();
    }

    /**
     * 菜单点击
     */
    private void bindClicks() {

        // Inflates every view up front; both menus start hidden and are shown by attaching them as
        // a window in toggleMenu.
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 工厂方法，获取布局
        logoView = inflateLogo(inflater);
        // The menus receive the same touch listener as the logo, so a subclass can make parts of a
        // menu draggable or tappable like the logo.
        leftMenu = inflateLeftMenu(inflater, mTouchListener);
        rightMenu = inflateRightMenu(inflater, mTouchListener);

        // 默认全部隐藏
        leftMenu.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);

        logoView.setOnTouchListener(mTouchListener);

        View account_img_left = ResUtil.findView(activity, leftMenu, "account_img");
        View charge_img_left = ResUtil.findView(activity, leftMenu, "charge_img");
        View kefu_img_left = ResUtil.findView(activity, leftMenu, "kefu_img");
        View account_img_right = ResUtil.findView(activity, rightMenu, "account_img");
        View charge_img_right = ResUtil.findView(activity, rightMenu, "charge_img");
        View kefu_img_right = ResUtil.findView(activity, rightMenu, "kefu_img");

        // Each item reports its ITEM_ constant to the subclass and then toggles, which closes the
        // open menu and restores the logo.
        account_img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_ACCOUNT);
                toggleMenu();
            }
        });
        charge_img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_CHARGE);
                toggleMenu();
            }
        });
        kefu_img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_SERVICE);
                toggleMenu();
            }
        });
        account_img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_ACCOUNT);
                toggleMenu();
            }
        });
        charge_img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_CHARGE);
                toggleMenu();
            }
        });
        kefu_img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked(LogoFloatMenu.ITEM_SERVICE);
                toggleMenu();
            }
        });

        if (leftMenu != null || rightMenu !=null) {
            // Listens on the activity's root view so that a tap released outside the open menu
            // collapses it.
            activity.getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int left_top = leftMenu.getTop();
                    final int left_bottom =leftMenu.getBottom();
                    final int left_left = leftMenu.getLeft();
                    final int left_right = leftMenu.getRight();
                    final int right_top = rightMenu.getTop();
                    final int right_bottom =rightMenu.getBottom();
                    final int right_left = rightMenu.getLeft();
                    final int right_right = rightMenu.getRight();
                    // the touch in the coordinates of the open menu's own window
                    int[] menuOnScreen = new int[2];
                    (side == FloatMenu.SIDE_LEFT ? leftMenu : rightMenu).getLocationOnScreen(menuOnScreen);
                    // The raw touch position is turned into the menu window's own coordinates by
                    // subtracting the menu's on-screen origin.
                    int touchY = (int)event.getRawY() - menuOnScreen[1];
                    int touchX = (int)event.getRawX() - menuOnScreen[0];
                    //点击界面隐藏悬浮菜单
                    if (event.getAction() == MotionEvent.ACTION_UP && expanded){
                        if (side == FloatMenu.SIDE_LEFT) {
                            if (touchY < left_top || touchY > left_bottom || touchX < left_left || touchX > left_right) {
                                toggleMenu();
                            }
                        } else {
                            if (touchY < right_top || touchY > right_bottom || touchX < right_left || touchX > right_right) {
                                toggleMenu();
                            }
                        }
                    }
                    // Returning true consumes the gesture on the root view so that the following
                    // release event still reaches this listener.
                    return true;
                }
            });
        }
    }

    // 触摸事件
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Routes each event phase to its handler; cancel is treated like a release, so an
        // interrupted drag still snaps to an edge.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // event.getAction()为点击事件类型，event.getRawX()和event.getRawY()为触摸绝对位置
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onTouchUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                default:
                    break;
            }
            // Consuming DOWN is what lets MOVE and UP events of the same gesture arrive here.
            return true;
        }
    };

    /**
     * 创建吸边计时器
     */
    private void createSnapTimer() {
        // Counts 2000 ms with 10 ms ticks; show, snap end and menu close start it, and touch down,
        // menu open and hide cancel it.
        snapTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long l) {
                // Opening a menu mid-countdown stops the timer on the next tick, so the logo is
                // not docked behind an open menu.
                if (expanded) {
                    snapTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (expanded) {
                    snapTimer.cancel();
                } else {
                    // A busy flag at finish means a layout update or snap is still in progress,
                    // and docking is skipped for this countdown.
                    if (!busy) {
                        if (side == SIDE_LEFT)
                            dockLeft(logoView);
                        else
                            dockRight(logoView);
                    }
                }
            }
        };
    }

    /**
     * 初始化Params
     */
    private void initLayoutParams() {

        // Builds the shared window parameters used for the logo and both menus.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // An application window belongs to the activity's window token and needs no overlay
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        int statusBarHeight = DensityUtil.getStatusBarHeight(activity);
        layoutParams.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner,
        // which the drag math relies on.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Not touch-modal lets touches outside the small window reach the activity; not focusable
        // keeps key input with the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 0;
        // Starts at the left edge, halfway down the area below the status bar; for a 1920 px
        // screen with a 60 px bar, y is 930.
        layoutParams.y = (screenHeight - statusBarHeight) / 2;
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }

    /**
     * 滑动事件触摸down
     */
    private void onTouchDown(MotionEvent motionEvent) {
        // A new touch stops any pending dock and restores the undocked look through applySideStyle
        // before the drag starts.
        busy = false;
        snapTimer.cancel();

        applySideStyle(side, logoView);

        // getX and getY are relative to the touched view, while the raw values are screen
        // coordinates; both are needed.
        touchOffsetX = motionEvent.getX();
        touchOffsetY = motionEvent.getY();
        downRawX = motionEvent.getRawX();
        downRawY = motionEvent.getRawY();
        rawX = motionEvent.getRawX();
        rawY = motionEvent.getRawY();
    }

    /**
     * 滑动事件触摸move
     */
    private void onTouchMove(MotionEvent motionEvent) {
        // The logo cannot be dragged while a menu is expanded.
        if (expanded)
            return;

        rawX = motionEvent.getRawX();
        rawY = motionEvent.getRawY();
        // Movement counts as a drag only past a quarter of the logo's width on either axis; a 100
        // px wide logo needs more than 25 px.
        if (Math.abs(rawX - downRawX) > logoView.getWidth() / 4
                || Math.abs(rawY - downRawY) > logoView.getWidth() / 4) {
            // 更新位置

            layoutParams.x = (int) (rawX - touchOffsetX);
            // Places the window so the finger stays at its original offset inside the logo.
            layoutParams.y = (int) (rawY - touchOffsetY);
            updateLayout();

            // 滑动透明度
            double widthHalf = screenWidth / 2;
            // Progress is 0 at either screen edge and 1 at the centre; on a 1080 px screen with x
            // at 270, it is (540 - 270) / 540 = 0.5.
            double offsetPixel = widthHalf - Math.abs(layoutParams.x - widthHalf);

            // Below the threshold the drag hook gets the idle values instead, so small jitter does
            // not move the logo.
            float progress = (float) (offsetPixel/widthHalf);

            onDragProgress(logoView, busy, false, progress);
        } else {
            busy = false;
            onDragProgress(logoView, false, true, 0.0f);
        }
    }

    // X坐标都是浮动窗相对屏幕左上角的位置
    private void onTouchUp() {
        // Releasing on the left half snaps left and anything else snaps right; a 1080 px screen
        // splits at 540.
        if (rawX < screenWidth / 2)
            side = SIDE_LEFT;
        else
            side = SIDE_RIGHT;

        Log.d("hsc", "floatEventUp");
        /** 设置动画左移 */

        snapAnimator = ValueAnimator.ofInt(
                64
        );
        // With a single value given, the animated value rises linearly from 0 to 64 over one
        // second, so later frames move the logo faster.
        snapAnimator.setInterpolator(interpolator);

        snapAnimator.setDuration(1000);
        //监听动画帧
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores its step and posts stepSnap to the main looper, where the
                // window layout is changed.
                animStep = (Integer) animation.getAnimatedValue();
                // Posting the same runnable object lets hide remove any pending frame with one
                // removeCallbacks call.
                mainHandler.post(snapRunnable);
            }
        });
        snapAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both clamp x into 0 to screenWidth, clear busy and restart the
                // dock countdown.
                if (layoutParams.x < 0)
                    layoutParams.x = 0;
                else if (Math.abs(layoutParams.x) > screenWidth)
                    layoutParams.x = screenWidth;
                updateLayout();
                busy = false;
                onDragProgress(logoView, false, true, 0.0f);
                snapTimer.start();
                Log.d("hsc", "1111111111111111");

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (layoutParams.x < 0)
                    layoutParams.x = 0;
                else if (Math.abs(layoutParams.x) > screenWidth)
                    layoutParams.x = screenWidth;
                updateLayout();
                busy = false;
                onDragProgress(logoView, false, true, 0.0f);
                snapTimer.start();
                Log.d("hsc", "2222222222222");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The start runs before the tap check below, so the snap also plays after a tap.
        if (!snapAnimator.isRunning())
            snapAnimator.start();
        // 移动距离较小时视为点击
        if (Math.abs(rawX - downRawX) > logoView.getWidth() / 5
                || Math.abs(rawY - downRawY) > logoView.getHeight() / 5) {
            // A release within a fifth of the logo's size on both axes counts as a tap and reaches
            // onLogoClick.
            busy = false;
        } else {
            // The tap handler still returns early if busy has already been set by the time it
            // runs.
            onLogoClick();
        }
    }

    /**
     * Each frame marks the menu busy first, so the timer and click paths wait until the snap ends.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            busy = true;
            stepSnap();
        }
    };

    /**
     * 吸边动画
     */
    private void stepSnap() {
        // Moves the logo only while x lies strictly inside the screen; step 30 from x = 300 on the
        // left side gives x = 270.
        if (layoutParams.x > 0 && layoutParams.x < screenWidth) {
            // Left snaps subtract and right snaps add, each by the animator's current step.
            if (side == SIDE_LEFT)
                layoutParams.x -= animStep;
            else
                layoutParams.x += animStep;
            updateLayout();
            onDragProgress(logoView, false, true, 0.0f);
        } else {
            // Once x reaches or passes an edge it is clamped, and cancelling the animator fires
            // its cancel listener, which restarts the dock timer.
            if (layoutParams.x < 0)
                layoutParams.x = 0;
            else if (Math.abs(layoutParams.x) > screenWidth)
                layoutParams.x = screenWidth;
            // The isRunning check avoids cancelling again when a late posted frame arrives after
            // the animator stopped.
            if (snapAnimator.isRunning())
                snapAnimator.cancel();
            updateLayout();
            busy = false;
        }
    }

    /**
     * Attaches the logo window and begins the dock countdown; exceptions from addView, such as
     * adding an already attached view, are only printed.
     */
    public void show() {
        try {
            if (windowManager != null && layoutParams != null && logoView != null) {
                windowManager.addView(logoView, layoutParams); // 显示悬浮窗口
                shown = true;
            }
            // The timer is recreated if absent, so the countdown always starts once show reaches
            // this point.
            if (snapTimer != null) {
                snapTimer.start();
            } else {
                createSnapTimer();
                snapTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on the logo hands the choice to the subclass with a null view instead of attaching a
     * menu window.
     */
    private void onLogoClick() {
        if (busy)
            return;
        try {
            // The side fixed by the preceding release decides which hook runs.
            if (side == SIDE_RIGHT)
                openRightMenu(null);
            else
                openLeftMenu(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps windows: collapsed, the logo window is removed and the current side's menu is attached
     * with the same parameters; expanded, the reverse.
     */
    private void toggleMenu() {
        if (busy)
            return;
        try {
            if (!expanded) {
                // Removing immediately detaches the logo before the menu is added, so the two
                // windows are not shown together.
                windowManager.removeViewImmediate(logoView);
                if (side == SIDE_RIGHT) {
                    windowManager.addView(rightMenu, layoutParams);
                    openRightMenu(rightMenu);
                } else {
                    windowManager.addView(leftMenu, layoutParams);
                    openLeftMenu(leftMenu);
                }
                expanded = true;
                // The dock countdown stops while the menu is open and restarts when it closes.
                snapTimer.cancel();
            } else {
                // The side has not changed while the menu was open, since drags are ignored then,
                // so this removes the window that was added.
                windowManager.removeViewImmediate(side == SIDE_LEFT ? leftMenu : rightMenu);
                windowManager.addView(logoView, layoutParams);
                showLogo(logoView);
                expanded = false;
                snapTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新布局
     */
    private void updateLayout() {
        // Every call leaves busy set; only snap end, cancel, touch handlers and hide clear it
        // again.
        busy = true;
        try {
            if (!expanded) {
                // Keeps the logo from riding above the top; with a height of 80 and y of 30, 30 -
                // 40 is negative, so y becomes 25.
                if (layoutParams.y - (logoView.getHeight() / 2) <= 0) {
                    layoutParams.y = 25;
                    busy = true;
                }
                // Only the logo window is moved; menu windows keep the position they were attached
                // at.
                windowManager.updateViewLayout(logoView, layoutParams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches whichever window is attached, clears the state flags and notifies the subclass
     * before shown becomes false.
     */
    public void hide() {
        logoView.clearAnimation();
        try {
            // a running snap stops first, as its cancel restarts the dock timer
            if (snapAnimator != null)
                snapAnimator.cancel();
            mainHandler.removeCallbacks(snapRunnable);
            snapTimer.cancel();
            // The expanded flag tells which of the three views is currently attached to the window
            // manager.
            if(expanded)
                windowManager.removeViewImmediate(side == SIDE_LEFT ? leftMenu : rightMenu);
            else
                windowManager.removeViewImmediate(logoView);
            expanded = false;
            busy = false;
            onHide();
            shown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充左侧浮动布局
     */
    protected abstract View inflateLeftMenu(LayoutInflater layoutInflater, View.OnTouchListener touchListener);

    /**
     * 填充右侧浮动布局
     */
    protected abstract View inflateRightMenu(LayoutInflater layoutInflater, View.OnTouchListener touchListener);

    /**
     * 填充中间按钮布局
     */
    protected abstract View inflateLogo(LayoutInflater layoutInflater);

    /**
     * 风格
     */
    protected abstract void applySideStyle(int side, View logoView);

    /**
     * 滑动时
     *
     * @param progress 比例
     */
    protected abstract void onDragProgress(View logoView, boolean busy, boolean expanded, float progress);

    /**
     * 向左吸边
     */
    protected abstract void dockLeft(View logoView);

    /**
     * 向右吸边
     */
    protected abstract void dockRight(View logoView);

    /**
     * 打开左侧菜单
     */
    protected abstract void openLeftMenu(View view);

    /**
     * 打开右侧菜单
     */
    protected abstract void openRightMenu(View view);

    /**
     * 显示悬浮窗
     */
    protected abstract void showLogo(View view);

    /**
     * 菜单项点击
     */
    protected abstract void onMenuItemClicked(int item);

    /**
     * 隐藏状态
     */
    protected abstract void onHide();

}
