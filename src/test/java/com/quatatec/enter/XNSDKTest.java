package com.quatatec.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatatec.enter.Utils.ConfigManager;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.XNConstant;
import com.quatatec.enter.helper.db.SqliteHelper;

import org.junit.Test;

public class XNSDKTest extends SdkTestBase {

    @Test
    public void initLoadsTheServersSettingsAndReports() {
        server.addConfigItem("A0003", "更多", "https://more.example/", "1");
        server.setJxwKey("jxw-7");
        initSdk();

        assertTrue(events.toString(), events.contains("initSuccess"));
        assertEquals(APP_ID, XNConstant.sAppId);
        assertNotNull(SqliteHelper.getInstance());
        assertEquals("https://more.example/", ConfigManager.getInstance().getConfigItem("A0003").url);
        assertEquals(4, UserPrefs.getWeixinPayState(activity));
        assertEquals(1, UserPrefs.getAliPayState(activity));
        assertTrue(XNSDK.getInstance().isJXWKEYNeed());
        waitFor(() -> server.logs().size() >= 2 && !server.probes().isEmpty());
        assertTrue(server.logs().toString(), server.logs().toString().contains("/receive/tkio/install"));
        assertTrue(server.logs().toString().contains("/receive/tkio/startup"));
        assertEquals("start_up", server.probes().get(0).optString("event"));
    }

    @Test
    public void initFailsForAnUnregisteredApp() {
        init("9999");
        assertEquals("[initFail 参数不合法]", events.toString());
    }
}
