/*
 * Checks what the SDK's reporting classes send after a user logs in through SdkTestBase. The first
 * test fires each DataProbeProvider event and waits until the server's probe list holds one of
 * each, then inspects their fields. The second test drives ReyunTracker, AppLogProvider and
 * InstallProbeProvider, then compares the calls recorded by Tracking, c_2 and PaymentReporter with
 * the posts the server logged. Both tests use server, activity, APP_ID, initSdk, loginAs and
 * waitFor from SdkTestBase.
 */
package com.quatatec.enter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quatatec.enter.SdkTestBase;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.http.response.OrderStateResponse;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.c_2;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import payment.PaymentReporter;

/**
 * What the game and the SDK report reaches the probe host, the log host and the analytics
 * stand-ins.
 */
public class ReportsTest extends SdkTestBase {

    /**
     * Returns the first probe whose event field matches, or null until one arrives. Each call
     * scans a fresh copy from server.probes(), so it can run while posts are still arriving.
     */
    private JSONObject probe(String event) {
        for (JSONObject probe : server.probes()) {
            if (event.equals(probe.optString("event"))) {
                return probe;
            }
        }
        return null;
    }

    @Test
    public void gameEventsReachTheProbeHostWithTheirFields() throws Exception {
        // Set before init. The role_upgrade probe must then carry this key as bx_ad_id.
        server.setJxwKey("jxw-9");
        initSdk();
        server.addUser("amy", "secret1", null);
        loginAs("amy", "secret1");
        DataProbeProvider probes = DataProbeProvider.getInstance();
        probes.share(activity);
        probes.createRole(activity, "r1", "knight", "s1", "3");
        // The role name and level are empty here, yet the heartbeat must still report role r1 and
        // level 4, which were given by userUpLevel after this call.
        probes.startGame(activity, "r1", "", "s1", "");
        probes.userUpLevel(activity, "r1", "knight", "s1", "4");
        probes.gameExit(activity);
        probes.startVisitHeartBeat(activity);
        // The login probe comes from loginAs, not from the calls above. visit_time comes from the
        // heartbeat that was started last.
        final String[] events = {"login", "share", "create_role", "game_start", "role_upgrade", "exit", "visit_time"};
        waitFor(() -> {
            for (String event : events) {
                if (probe(event) == null) {
                    return false;
                }
            }
            return true;
        });
        // The heartbeat is stopped only after the first visit_time probe has arrived, so at least
        // one was sent.
        probes.stopVisitHeartBeat();

        JSONObject login = probe("login");
        assertEquals("amy", login.getJSONObject("info").getString("account"));
        assertEquals(APP_ID, login.getString("app_id"));
        assertEquals("游戏登录", login.getString("event_name"));
        JSONObject role = probe("create_role").getJSONObject("info");
        assertEquals("knight", role.getString("role_name"));
        assertEquals("3", role.getString("role_level"));
        assertEquals("s1", probe("game_start").getJSONObject("info").getString("server_name"));
        JSONObject level = probe("role_upgrade").getJSONObject("info");
        assertEquals("4", level.getString("role_level"));
        assertEquals("jxw-9", level.getString("bx_ad_id"));
        JSONObject heart = probe("visit_time").getJSONObject("info");
        assertEquals("r1", heart.getString("ext_field1"));
        assertEquals("4", heart.getString("ext_field3"));
    }

    @Test
    public void trackingCallsReachTheirStandInsAndTheLogHost() {
        shadowOf(activity).grantPermissions("android.permission.READ_PHONE_STATE");
        // Both lists are static, so they are cleared first. Otherwise calls left by another test
        // in the same JVM would break the exact comparisons below.
        Tracking.calls.clear();
        PaymentReporter.reports.clear();
        initSdk();
        server.addUser("amy", "secret1", null);
        loginAs("amy", "secret1");
        String uid = UserPrefs.getUserId(activity);

        ReyunTracker tracker = ReyunTracker.getInstance();
        tracker.onResume();
        tracker.trackEventId(3);
        tracker.trackPayment("tx-1", 6f);
        tracker.onPause();
        tracker.shutdown();
        // Traces each tracker call: event id 3 becomes event_3, the payment gets CNY, and resume
        // and pause carry the logged-in user id. "init ry-key " ends with a blank because the
        // channel is empty.
        assertEquals("[init ry-key , resume " + uid + ", event event_3, payment tx-1 CNY 6.0, pause " + uid + ", exit]",
                Tracking.calls.toString());

        assertEquals(APP_ID, c_2.config.appId);
        assertEquals(7, c_2.config.packageType);
        // running must be true before stopAppLog is called and false after it.
        assertTrue(c_2.running);
        AppLogProvider.getInstance().stopAppLog(activity);
        assertTrue(!c_2.running);
        AppLogProvider.getInstance().setLoginState(AppLogProvider.KEY_MOBILE, true);
        AppLogProvider.getInstance().reportPay(new PayParams("p1", "钻石", 2, "6"), true);
        OrderStateResponse order = new OrderStateResponse();
        order.prodName = "月卡";
        order.prodCode = "p2";
        AppLogProvider.getInstance().reportOrder(order, 1, "30", false);
        // Each report reads name, code, count, channel, currency, success and amount. Here that is
        // 2 diamonds for 6 that succeeded through 支付宝, and one 月卡 for 30 that failed through 微信.
        assertEquals("[login mobile true, purchase 钻石 p1 2 支付宝 RMB true 6, purchase 月卡 p2 1 微信 RMB false 30]",
                PaymentReporter.reports.toString());

        InstallProbeProvider.getInstance().trackEvent("pay_click");
        InstallProbeProvider.getInstance().trackCustomEvent("vip");
        // Waits for at least four log posts, enough for install, startup and the two events above,
        // because they arrive on their own time.
        waitFor(() -> server.logs().size() >= 4);
        List<String> paths = new ArrayList<>();
        for (String log : server.logs()) {
            // Each entry is a path, a space, then the body, so the path is cut at the first space.
            paths.add(log.substring(0, log.indexOf(' ')));
        }
        assertTrue(paths.toString(), paths.contains("/receive/tkio/install") && paths.contains("/receive/tkio/startup"));
        String logs = server.logs().toString();
        assertTrue(logs, logs.contains("/receive/tkio/event {") && logs.contains("\"_event\":\"pay_click\""));
        assertTrue(logs.contains("/receive/tkio/userevent {") && logs.contains("\"_event\":\"vip\""));
        // The user id read after login must appear as "who" in some logged body.
        assertTrue(logs.contains("\"who\":\"" + uid + "\""));
    }
}
