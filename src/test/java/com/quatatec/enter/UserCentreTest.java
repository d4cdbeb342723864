/*
 * Tests XNMenuActivity, the user centre, which is built after init and login and driven through
 * tab taps, a broadcast and pause/resume, with views found by resource name. shownPage returns the
 * single visible page in the tab host's content area. Each test identifies that page by a view
 * only it contains: user_name_tv for the account tab, load_fail for the gift tab, lowercase
 * webview for the service tab and webView for the more tab. Results are checked against the
 * server's recorded SMS codes and phones, WebView URLs and started intents. sendCode and
 * waitForText block through waitFor because the page's requests are answered on other threads.
 */
package com.quatatec.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.network.ApiClient;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.XNMenuActivity;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;
import com.quatatec.enter.provider.LoginUserDbProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Jobs 10 to 14: the user centre and its tabs.
 */
public class UserCentreTest extends SdkTestBase {

    @Test
    public void centreSwitchesTabsOnTapAndServiceBroadcastAndClosesOnEmptyPart() {
        server.addUser("tom", "secret1", null);
        // A0003 with state "0" must not add a tab, so three tabs are expected here;
        // moreTabShowsThePageOfConfigItemA0003 uses state "1" and expects four.
        server.addConfigItem("A0003", "更多", "https://more.example/", "0");
        initSdk();
        loginAs("tom", "secret1");
        XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();

        ViewGroup tabs = menu.findViewById(android.R.id.tabs);
        assertEquals("A0003 in state 0 adds no more tab", 3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertNotNull(in(shownPage(menu), "user_name_tv"));

        click(tabs.getChildAt(1));
        assertNotNull(in(shownPage(menu), "load_fail"));
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // The broadcast selects tab 2 as a tap would. It is only delivered when the main looper is
        // idled on the next line.
        menu.sendBroadcast(new Intent(XNMenuActivity.ACTION_TURN_KF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(in(shownPage(menu), "webview"));
        assertTrue(tabs.getChildAt(2).isSelected());

        click(tabs.getChildAt(0));
        assertNotNull(in(shownPage(menu), "user_name_tv"));

        // portrait: the empty part is the top third, above the tab group
        ViewGroup root = (ViewGroup) tabs.getParent().getParent();
        assertFalse(menu.isFinishing());
        click(root.getChildAt(0));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void accountTabBindsAndChangesPhoneChangesPasswordAndSwitchesAccount() {
        server.addUser("amy", "secret1", null);
        initSdk();
        loginAs("amy", "secret1");
        final XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();
        // The page is captured once because the account tab swaps its panels (reset password, bind
        // phone, success) inside this same root, so in(page, ...) keeps finding them.
        final View page = shownPage(menu);
        // User info loads asynchronously, so the test waits for the phone label instead of reading
        // it straight away.
        waitForText(page, "user_phone_tv", "未绑定手机号");
        assertEquals("amy", text(page, "user_name_tv"));

        // with no bound phone, the password's code goes to the phone typed
        click(in(page, "reset_pwd_btn"));
        typeIn(page, "phone_unm_edit", "13700137000");
        sendCode(page, "code_btn");
        assertNotNull(server.smsCode("13700137000"));
        click(in(page, "panel_back_tv"));

        // bind a phone, after a number the code refuses
        click(in(page, "bind_phone_btn"));
        typeIn(page, "phone_unm_edit", "12345");
        // "12345" is rejected locally: an error is set on the edit field and no code is sent.
        click(in(page, "count_down_tv"));
        assertEquals("手机号格式不正确", ((TextView) in(page, "phone_unm_edit")).getError().toString());
        typeIn(page, "phone_unm_edit", "13800138000");
        sendCode(page, "count_down_tv");
        typeIn(page, "phone_code_edit", server.smsCode("13800138000"));
        click(in(page, "to_next_btn"));
        // The success panel appears only after the server accepts the code, so the test waits for
        // it.
        waitFor(() -> in(page, "bd_phone_content_succ").isShown());
        click(in(page, "to_next_btn"));
        waitForText(page, "user_phone_tv", "已绑定手机号 138****8000");

        // change it: the old phone's code, then the new phone's
        click(in(page, "bind_phone_btn"));
        // With a phone bound, the first step verifies the old phone. bd_phone_txt then changes to
        // the new-phone step, which takes its own code.
        click(in(page, "to_next_btn"));
        sendCode(page, "count_down_tv");
        typeIn(page, "phone_code_edit", server.smsCode("13800138000"));
        click(in(page, "to_next_btn"));
        waitForText(page, "bd_phone_txt", "新手机号认证");
        typeIn(page, "phone_unm_edit", "13900139000");
        sendCode(page, "count_down_tv");
        typeIn(page, "phone_code_edit", server.smsCode("13900139000"));
        click(in(page, "to_next_btn"));
        waitFor(() -> in(page, "bd_phone_content_succ").isShown());
        click(in(page, "to_next_btn"));
        waitForText(page, "user_phone_tv", "已绑定手机号 139****9000");
        // Confirms on the server side that the binding moved to the new number, not only the
        // label.
        assertEquals("13900139000", server.phoneOf("amy"));

        // change the password, after one too short
        click(in(page, "reset_pwd_btn"));
        // No phone is typed this time: the code goes to the bound number 13900139000.
        sendCode(page, "code_btn");
        typeIn(page, "code_edit", server.smsCode("13900139000"));
        // "123" is refused locally with an error on pwd_unm_edit, before any request.
        typeIn(page, "pwd_unm_edit", "123");
        click(in(page, "to_next_btn"));
        assertEquals("密码需为6~20位字符组合", ((TextView) in(page, "pwd_unm_edit")).getError().toString());
        typeIn(page, "pwd_unm_edit", "newpass1");
        click(in(page, "to_next_btn"));
        waitFor(() -> in(page, "reset_pwd_content_succ").isShown());
        // A successful reset also updates the password in the local account row.
        assertEquals("newpass1", LoginUserDbProvider.getInstance().queryByUserName("amy").password);
        click(in(page, "to_next_btn"));
        assertTrue(in(page, "user_main_ly").isShown());

        // switch account
        click(in(page, "switch_account_btn"));
        // Switching account logs out through the SDK (onLogout fires and the session is cleared),
        // shows the login dialog and finishes the menu.
        assertTrue(events.contains("logout"));
        assertFalse(UserPrefs.isLoggedIn(activity));
        assertTrue(latestDialog() instanceof AccountLoginRegisterDialog);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void giftTabLoadsTheSignedPageAndShowsTheFailViewWhenTheRequestFails() throws Exception {
        server.addUser("tom", "secret1", null);
        initSdk();
        loginAs("tom", "secret1");
        // The controller is kept so that pause().resume() can later make the tab load again.
        ActivityController<XNMenuActivity> controller = Robolectric.buildActivity(XNMenuActivity.class).setup();
        ViewGroup tabs = controller.get().findViewById(android.R.id.tabs);
        click(tabs.getChildAt(1));
        View page = shownPage(controller.get());
        final WebView web = in(page, "webView");
        // The URL is set only after the page's request returns, so the test waits for the first
        // load.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        String url = shadowOf(web).getLastLoadedUrl();
        String userId = UserPrefs.getUserId(activity);
        String sessionId = UserPrefs.getSessionId(activity);
        assertTrue(url, url.startsWith("https://h5sdk.game-sdk.example/#/home?userId=" + userId + "&appId=" + APP_ID
                + "&sessionId=" + sessionId + "&appName=demo&timeStamp="));
        // Takes the digits after "timeStamp=" so that the expected signature can be rebuilt.
        String timeStamp = url.replaceAll(".*timeStamp=(\\d+).*", "$1");
        // The signed string has the parameters in name order with appKey added, each as name=value
        // joined by "&". Its MD5 is written as 32 lowercase hex digits. BigInteger(1, md5) keeps
        // the value positive, and %032x keeps leading zeros, so a digest starting with byte 0x0a
        // begins "0a".
        String signed = "appId=" + APP_ID + "&appKey=" + APP_KEY + "&appName=demo&sessionId=" + sessionId
                + "&timeStamp=" + timeStamp + "&userId=" + userId;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        assertTrue(url.endsWith("&sign=" + String.format("%032x", new BigInteger(1, md5))));
        assertFalse(in(page, "load_fail").isShown());

        // back to the tab with the server out of reach
        String base = ApiClient.baseUrl;
        // Port 1 on the loopback address is used as a target that refuses connections, so the next
        // request fails.
        ApiClient.baseUrl = "http://127.0.0.1:1";
        // Pausing and resuming makes the gift tab request its page again.
        controller.pause().resume();
        final View fail = in(page, "load_fail");
        waitFor(() -> fail.isShown());
        // On failure the progress view must be hidden as well as load_fail shown.
        assertFalse(in(page, "ll_progress").isShown());

        // and back once more with the server in reach
        ApiClient.baseUrl = base;
        controller.pause().resume();
        // Waits until a URL different from the first one is loaded, which shows the retry reached
        // the server; load_fail must then be hidden.
        waitFor(() -> !url.equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(fail.isShown());
    }

    @Test
    public void serviceTabHandsTheUserNameToItsPageAndOpensTheContactLink() throws Exception {
        // The apostrophe in the user name checks quoting: the script must read setName('o\'neil'),
        // with the quote escaped so that it does not end the string literal.
        server.addUser("o'neil", "secret1", null);
        initSdk();
        loginAs("o'neil", "secret1");
        XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();
        ViewGroup tabs = menu.findViewById(android.R.id.tabs);
        click(tabs.getChildAt(2));
        View page = shownPage(menu);
        WebView web = in(page, "webview");
        String pageUrl = "https://www.game-sdk.example/kefu_h5/kefu.html";
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // Progress stays visible until the WebViewClient reports the page finished, which the test
        // triggers by hand below.
        assertTrue(in(page, "ll_progress").isShown());

        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        assertEquals("javascript:setName('o\\'neil')", shadowOf(web).getLastLoadedUrl());
        assertFalse(in(page, "ll_progress").isShown());
        assertTrue(alertAnswered(web));
        // a link in the page loads in it, and its end hides the progress again
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageUrl + "?faq"));

        // The bridge registered under the name "user" is called by reflection because the test has
        // no compile-time access to its class; clickTurn must start an ACTION_VIEW intent for the
        // contact link.
        Object bridge = shadowOf(web).getJavascriptInterface("user");
        bridge.getClass().getMethod("clickTurn").invoke(bridge);
        Intent contact = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("http://wpa.game-sdk.example/contact?_type=wpa&qidian=true", contact.getDataString());
    }

    @Test
    public void moreTabShowsThePageOfConfigItemA0003() {
        server.addUser("tom", "secret1", null);
        server.addConfigItem("A0003", "更多", "https://more.example/", "1");
        initSdk();
        loginAs("tom", "secret1");
        XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();
        ViewGroup tabs = menu.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getChildCount());

        // The fourth tab exists only because A0003 has state "1"; its page loads the item's URL as
        // given.
        click(tabs.getChildAt(3));
        assertTrue(tabs.getChildAt(3).isSelected());
        WebView web = in(shownPage(menu), "webView");
        assertEquals("https://more.example/", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The root view of the one tab page shown in the centre's content area.
     */
    private View shownPage(XNMenuActivity menu) {
        // The content area is the second child of the tab group's parent. Unselected pages must
        // not be VISIBLE, and assertNull fails if two pages are visible at the same time.
        ViewGroup group = (ViewGroup) menu.findViewById(android.R.id.tabs).getParent();
        ViewGroup content = (ViewGroup) group.getChildAt(1);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("one page at a time", shown);
                shown = content.getChildAt(i);
            }
        }
        assertNotNull(shown);
        return shown;
    }

    private <T extends View> T in(View root, String name) {
        return ResUtil.findView(activity, root, name);
    }

    private String text(View root, String name) {
        return ((TextView) in(root, name)).getText().toString();
    }

    private void typeIn(View root, String name, String value) {
        ((TextView) in(root, name)).setText(value);
    }

    private void waitForText(final View root, final String name, final String value) {
        waitFor(() -> value.equals(text(root, name)));
    }

    /**
     * Taps a code button and waits for the sent code's toast.
     */
    private void sendCode(View root, String button) {
        // The count is taken before the tap, so a toast from an earlier step cannot satisfy the
        // wait.
        final int toasts = ShadowToast.shownToastCount();
        click(in(root, button));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast());
    }
}
