/*
 * Checks XNSDK at the level the game sees it: init against settings the server provides, init for
 * an app id the server does not know, the SDK's reaction when the server has ended a session, and
 * logout. Each test reads the results from the recorded events, UserPrefs and the server's logs.
 */
package com.quatatec.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.network.ApiCallback;
import app.network.ApiClient;

import com.quatatec.enter.Utils.ConfigManager;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;
import com.quatatec.enter.helper.db.SqliteHelper;
import com.quatatec.enter.http.response.UserInfoResponse;
import com.quatatec.enter.viewmodel.LoaderManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class XNSDKTest extends SdkTestBase {

    @Test
    public void initLoadsTheServersSettingsAndReports() {
        server.addConfigItem("A0003", "更多", "https://more.example/", "1");
        // With a key set on the server, isJXWKEYNeed must report true after init.
        server.setJxwKey("jxw-7");
        initSdk();

        assertTrue(events.toString(), events.contains("initSuccess"));
        assertEquals(APP_ID, XNConstant.sAppId);
        assertNotNull(SqliteHelper.getInstance());
        assertEquals("https://more.example/", ConfigManager.getInstance().getConfigItem("A0003").url);
        // The stored pay states are the channel ids initSdk registered: 4 and 1.
        assertEquals(4, UserPrefs.getWeixinPayState(activity));
        assertEquals(1, UserPrefs.getAliPayState(activity));
        assertTrue(XNSDK.getInstance().isJXWKEYNeed());
        // The install and startup reports and the probe arrive after init has reported success, so
        // the test waits for at least two log entries and one probe.
        waitFor(() -> server.logs().size() >= 2 && !server.probes().isEmpty());
        assertTrue(server.logs().toString(), server.logs().toString().contains("/receive/tkio/install"));
        assertTrue(server.logs().toString().contains("/receive/tkio/startup"));
        assertEquals("start_up", server.probes().get(0).optString("event"));
    }

    @Test
    public void initFailsForAnUnregisteredApp() {
        // "9999" is not registered on the server, so init must produce exactly one event, initFail
        // with the message shown.
        init("9999");
        assertEquals("[initFail 参数不合法]", events.toString());
    }

    @Test
    public void anEndedSessionLogsTheUserOutAndShowsLogin() {
        initSdk();
        server.addUser("amy", "secret1", null);
        loginAs("amy", "secret1");
        // Once the server has ended the session, any request fails with code 10010013. The SDK
        // itself must then clear the session, call onLogout and show the login dialog, with no
        // action by the game.
        server.endSessions();

        final String[] failure = new String[1];
        ApiClient.getUserInfo(activity, new ApiCallback<UserInfoResponse>() {
            @Override
            public void onFailure(Context context, String code, String msg) {
                failure[0] = code;
            }
        });
        waitFor(() -> failure[0] != null);

        assertEquals("10010013", failure[0]);
        assertFalse(UserPrefs.isLoggedIn(activity));
        assertTrue(events.toString(), events.contains("logout"));
        assertTrue(latestDialog() instanceof AccountLoginRegisterDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void logoutEndsTheSessionHereAndTellsTheGame() {
        initSdk();
        server.addUser("amy", "secret1", null);
        loginAs("amy", "secret1");
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Baseline window count. LoaderManager.start adds one view to the activity's window
        // manager, and logout must remove it.
        int withoutMenu = windows.getViews().size();
        LoaderManager.getInstance().start(activity);
        assertEquals(withoutMenu + 1, windows.getViews().size());

        XNSDK.getInstance().logout();

        assertFalse(UserPrefs.isLoggedIn(activity));
        // Logout clears the user id but keeps the user name.
        assertEquals("", UserPrefs.getUserId(activity));
        assertEquals("amy", UserPrefs.getUserName(activity));
        // The exact list shows logout reported once and no other callbacks.
        assertEquals("[initSuccess, loginSuccess amy, logout]", events.toString());
        assertEquals(withoutMenu, windows.getViews().size());
    }
}
