/*
 * Gives each Robolectric test a fresh StandInServer, points the static ApiClient.baseUrl at it,
 * releases the SqliteHelper singleton and builds a bare host Activity. It then registers user and
 * pay listeners on the XNSDK singleton that append short strings to events. Tests drive the SDK
 * through init, initSdk and loginAs, and block with waitFor, which idles the main looper until a
 * condition holds. Much of the shared state lives in statics (ApiClient.baseUrl, XNSDK,
 * OrmCurdImpl, DebouncedClickListener), so startHost and stopHost set and clear it in a fixed
 * order, and init and click rewrite private fields by reflection.
 */
package com.quatatec.enter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.ApiClient;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.DebugMode;
import com.quatatec.enter.bean.InitParam;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.bean.PayResult;
import com.quatatec.enter.helper.db.SqliteHelper;
import com.quatatec.enter.helper.db.orm.OrmCurdImpl;
import com.quatatec.enter.http.request.LoginRequest;
import com.quatatec.enter.im.IXNSDKInitListener;
import com.quatatec.enter.im.IXNSDKPayListener;
import com.quatatec.enter.im.IXNSDKUserListener;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.DebouncedClickListener;
import com.quatatec.enter.viewmodel.LoaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and a host activity for each test, as a game would host the SDK, and
 * records what the SDK tells the game in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server is built with this id and key pair. init sends APP_KEY whatever id it is given,
     * so only the id differs between calls.
     */
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "key-1001";

    protected StandInServer server;
    protected Activity activity;
    /**
     * Ordered log of SDK callbacks, each a short string such as "loginSuccess amy". Tests check
     * membership, or compare toString with a whole list such as "[initSuccess, loginSuccess amy,
     * logout]", so every listener below adds exactly one entry per call.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // The server must be running before any SDK call, because start() returns the base URL
        // that every ApiClient request is sent to.
        server = new StandInServer(APP_ID, APP_KEY);
        ApiClient.baseUrl = server.start();
        // Releases the database helper left by the previous test so that init builds a new one for
        // this test.
        SqliteHelper.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listeners are set before init, so every login, logout and pay callback in the test
        // is recorded.
        XNSDK.getInstance().setIXNSDKUserListener(new IXNSDKUserListener() {
            @Override
            public void onLoginSuccess(String userName, String token) {
                events.add("loginSuccess " + userName);
            }

            @Override
            public void onLoginFail(String userName, String errorMsg) {
                events.add("loginFail " + userName + " " + errorMsg);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        XNSDK.getInstance().setIXNSDKPayListener(new IXNSDKPayListener() {
            @Override
            public void onPaySuccess(PayResult payResult) {
                events.add("paySuccess " + payResult.orderId);
            }

            @Override
            public void onPayFail(String orderNum, String errorMsg) {
                events.add("payFail " + orderNum);
            }
        });
    }

    @After
    public void stopHost() {
        // Iterates over a copy because dismissing a dialog may change the shown list during the
        // loop.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            dialog.dismiss();
        }
        // Removes any window LoaderManager.start added; XNSDKTest counts the window manager's
        // views.
        LoaderManager.getInstance().dismiss();
        server.stop();
        // Cleared after stop so no later code keeps sending requests to a closed port.
        ApiClient.baseUrl = null;
    }

    /**
     * XNSDK.init with the given app id; waits for its answer.
     */
    protected void init(String appId) {
        XNSDK.getInstance().init(activity, new InitParam(appId, "demo", APP_KEY, "1.0.0", "ry-key",
                Configuration.ORIENTATION_PORTRAIT, 7), DebugMode.DEBUG, new IXNSDKInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("initSuccess");
            }

            @Override
            public void onInitFail(String errorMsg) {
                events.add("initFail " + errorMsg);
            }
        });
        // Waits for either outcome. onInitFail adds "initFail " plus a message, so that case is
        // matched as a substring of the whole list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("initSuccess") || events.toString().contains("initFail");
            }
        });
        // OrmCurdImpl keeps the first SqliteHelper of the process; each test has its own database
        try {
            // This must run after init, because SqliteHelper.getInstance() only returns this
            // test's helper once init has created it. Without it, OrmCurdImpl would keep the
            // helper that release() dropped in an earlier test.
            Field helper = OrmCurdImpl.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            helper.set(OrmCurdImpl.getInstance(), SqliteHelper.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Init with both pay channels offered.
     */
    protected void initSdk() {
        // Channels 1 and 4 are registered before init; XNSDKTest later reads 4 from
        // getWeixinPayState and 1 from getAliPayState.
        server.addPayMethod(1, "支付宝");
        server.addPayMethod(4, "微信");
        init(APP_ID);
    }

    /**
     * Logs a user in the way the login views do on the server's answer.
     */
    protected void loginAs(String userName, String password) {
        final String pwd = password;
        ApiClient.login(activity, new LoginRequest(activity, "2", userName, password, "", ""), new ApiCallback<LoginUserBean>() {
            @Override
            public void onSuccess(Context context, LoginUserBean bean) {
                // The typed password is copied into the bean before it is stored, so the local
                // account row holds it; UserCentreTest reads it back through LoginUserDbProvider.
                bean.password = pwd;
                LoginUserDbProvider.getInstance().insert(context, bean);
                UserPrefs.saveSession(bean.uuid, bean.sessionId);
            }
        });
        // The callback has no failure branch, so a refused login never saves a session and waitFor
        // fails after its 10 s limit.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPrefs.isLoggedIn(activity);
            }
        });
    }

    /**
     * Runs the main looper, where the SDK's callbacks land, until the condition holds.
     */
    protected void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, 10000 ms from now. Each round idles the main looper,
        // checks the condition and sleeps 10 ms so that HTTP work on other threads can finish. An
        // exception from the condition or the sleep becomes an AssertionError, and a timeout fails
        // with the events list in the message.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // The idle comes before the check, so callbacks already posted to the main thread
                // run before the condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time; events: " + events);
    }

    /**
     * Matches a whole entry exactly, so an event that carries a message, such as "initFail ...",
     * cannot be waited for this way.
     */
    protected void waitForEvent(final String event) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * A person's tap: the SDK drops taps within 800 ms of the last one, so that clock is reset.
     */
    protected void click(View view) {
        try {
            // setLong with a null target writes a static field. Zeroing it makes the next
            // performClick pass the time check even when taps follow one another within
            // milliseconds.
            Field last = DebouncedClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Runs work the click handler posted, so the test sees the views in their new state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(Dialog dialog, String name) {
        // Ids are resolved by resource name through ResUtil against the host activity, so tests
        // need no generated R class.
        return dialog.findViewById(ResUtil.getViewId(activity, name));
    }

    protected <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(ResUtil.getViewId(activity, name));
    }

    protected void type(Dialog dialog, String field, String text) {
        TextView edit = view(dialog, field);
        edit.setText(text);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Whether the page's script alert is answered, so that the script goes on.
     */
    protected boolean alertAnswered(WebView web) {
        // A one-element array lets the lambda record the call. The flag is set only if the chrome
        // client completes the JsResult during onJsAlert itself; an answer that comes later is not
        // seen.
        final boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "hi", new JsResult(result -> answered[0] = true));
        return answered[0];
    }
}
