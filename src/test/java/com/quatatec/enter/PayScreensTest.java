/*
 * Drives the pay dialog, the G-coin charge and records screens, and the web screens under
 * Robolectric. PayTask answers with the code set by PayTask.answer, and the test server creates
 * and settles orders. Results are read from the events sent to the game, the purchase lines in
 * PaymentReporter.reports, toasts, and the activities each screen starts. Order ids are read from
 * the server as they are made, so each wait reads the newest id again on every try.
 */
package com.quatatec.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.ApiClient;

import com.alipay.sdk.app.PayTask;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.ativity.XNAlipayH5Activity;
import com.quatatec.enter.ativity.XNGCoinChargeActivity;
import com.quatatec.enter.ativity.XNGCoinListActivity;
import com.quatatec.enter.ativity.XNMenuActivity;
import com.quatatec.enter.ativity.XNOrderListH5Activity;
import com.quatatec.enter.bean.PayParams;
import com.quatatec.enter.http.response.RechargeReponse;
import com.quatatec.enter.pay.weixin.WeiXinH5PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import payment.PaymentReporter;

/**
 * Jobs 15 to 18: pay, the G-coin screens and the web screens.
 */
public class PayScreensTest extends SdkTestBase {

    @After
    public void unpaidAgain() {
        PayTask.answer("6001", "");
    }

    @Test
    public void payDialogClosesAsCancelAndPaysThroughAlipayAndWeChat() throws Exception {
        server.addUser("tom", "secret1", null);
        initSdk();
        loginAs("tom", "secret1");
        events.clear();
        PaymentReporter.reports.clear();

        XNSDK.getInstance().pay(new PayParams("p1", "宝石", 1, "6"), "cpSign");
        Dialog pay = latestDialog();
        assertEquals("宝石", ((TextView) view(pay, "product_name_tv")).getText().toString());
        assertEquals("6", ((TextView) view(pay, "pay_fee_tv")).getText().toString());
        assertTrue(view(pay, "weixin_pay_ly").isShown());
        assertTrue(view(pay, "ali_pay_ly").isShown());
        // Closing the pay dialog reports payFail 999999 and closes the dialog.
        click(view(pay, "close_dialog_iv"));
        assertEquals("[payFail 999999]", events.toString());
        assertFalse(pay.isShowing());

        // Alipay, not paid
        alipay();
        waitForEvent("payFail 6001");
        // The report carries the product's name, id and count, the channel, the paid flag and the
        // fee.
        assertEquals("purchase 宝石 p1 1 支付宝 RMB false 6", PaymentReporter.reports.get(0));

        // Alipay, paid
        PayTask.answer("9000", "");
        alipay();
        waitForLastOrderPaid();
        assertEquals("purchase 宝石 p1 1 支付宝 RMB true 6", PaymentReporter.reports.get(1));

        // WeChat: the H5 screen polls the order once back from WeChat
        XNSDK.getInstance().pay(new PayParams("p1", "宝石", 1, "6"), "cpSign");
        click(view(latestDialog(), "weixin_pay_ly"));
        Intent intent = nextStarted(activity, WeiXinH5PayActivity.class);
        assertEquals(lastOrder(), intent.getStringExtra("orderId"));
        ActivityController<WeiXinH5PayActivity> weixin = Robolectric.buildActivity(WeiXinH5PayActivity.class, intent).setup();
        WebView web = view(weixin.get(), "web_view");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5pay?orderId=" + lastOrder()));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?x"));
        events.clear();
        // Pausing and resuming, as when coming back from WeChat, shows the result text and starts
        // polling the order.
        weixin.pause().resume();
        assertTrue(view(weixin.get(), "result_txt").isShown());
        // polls that find the order still processing tell the game nothing
        for (int poll = 0; poll < 3; poll++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        // Once the server marks the order paid, the next poll reports paySuccess and a report with
        // true, and about a second later the screen finishes.
        server.markPaid(lastOrder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitForLastOrderPaid();
        assertFalse(events.toString(), events.toString().contains("payFail"));
        assertEquals("purchase 宝石 p1 1 微信 RMB true 6", PaymentReporter.reports.get(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(weixin.get().isFinishing());
    }

    @Test
    public void weChatScreenNamesTheOrderWhoseStateQueryFails() {
        server.addUser("tom", "secret1", null);
        initSdk();
        loginAs("tom", "secret1");
        ActivityController<WeiXinH5PayActivity> weixin = Robolectric.buildActivity(WeiXinH5PayActivity.class,
                new Intent(activity, WeiXinH5PayActivity.class).putExtra("orderId", "XN404")).setup();
        WebView web = view(weixin.get(), "web_view");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?x");
        weixin.pause().resume();
        waitForEvent("payFail XN404");
    }

    @Test
    public void chargeScreenPaysTheChosenItemOnTheChosenChannel() {
        server.addUser("tom", "secret1", null);
        server.addChargeItem("c1", "60 G币", "6");
        server.addChargeItem("c2", "300 G币", "30");
        initSdk();
        loginAs("tom", "secret1");
        XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();
        click(view(menu, "gcoin_charge_btn"));
        Activity charge = Robolectric.buildActivity(XNGCoinChargeActivity.class,
                nextStarted(menu, XNGCoinChargeActivity.class)).setup().get();
        assertEquals("tom", ((TextView) view(charge, "user_name")).getText().toString());
        final GridView grid = view(charge, "gcoin_gridview");
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // the first item on Alipay, as the screen opens
        PayTask.answer("9000", "");
        click(view(charge, "start_game_btn"));
        waitForLastOrderPaid();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // the second item on WeChat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Choosing the second item and WeChat starts the WeChat screen with the new order id and
        // the item's fee, 30, as payExtra.
        View second = grid.getChildAt(1);
        second.performClick();
        assertEquals("30元", ((TextView) second.findViewById(ResUtil.getViewId(activity, "tv_num"))).getText().toString());
        click(view(charge, "wx_way"));
        assertTrue(((RadioButton) view(charge, "rb_weixin")).isChecked());
        click(view(charge, "start_game_btn"));
        Intent intent = nextStarted(charge, WeiXinH5PayActivity.class);
        assertEquals(lastOrder(), intent.getStringExtra("orderId"));
        assertEquals("30", intent.getStringExtra("payExtra"));
    }

    @Test
    public void recordsScreenShowsEmptyViewRefreshesAndLoadsFromThePickedMonth() {
        server.addUser("tom", "secret1", null);
        initSdk();
        loginAs("tom", "secret1");
        XNMenuActivity menu = Robolectric.buildActivity(XNMenuActivity.class).setup().get();
        click(view(menu, "gcoin_list_btn"));
        final Activity records = Robolectric.buildActivity(XNGCoinListActivity.class,
                nextStarted(menu, XNGCoinListActivity.class)).setup().get();
        final ListView list = view(records, "list_view");
        waitFor(() -> view(records, "failed_layout").isShown());
        assertEquals(0, list.getAdapter().getCount());

        recharge();
        click(view(records, "refresh_btn"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(view(records, "failed_layout").isShown());

        recharge();
        click(view(records, "date_select_tv"));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) view(picker, "year_picker")).setValue(2019);
        ((NumberPicker) view(picker, "month_picker")).setValue(5);
        click(view(picker, "btn_submit"));
        assertFalse(picker.isShowing());
        assertEquals("2019-05-01", ((TextView) view(records, "time_tv")).getText().toString());
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void webScreensShowTheirPagesAndWalkBackThroughHistory() {
        initSdk();
        Intent orders = new Intent(activity, XNOrderListH5Activity.class)
                .putExtra(XNOrderListH5Activity.EXTRA_WEB_URL, "https://orders.example/list")
                .putExtra(XNOrderListH5Activity.EXTRA_WEB_TITLE, "订单");
        Activity list = Robolectric.buildActivity(XNOrderListH5Activity.class, orders).setup().get();
        assertEquals("订单", ((TextView) view(list, "tv_title")).getText().toString());
        WebView web = view(list, "webView");
        assertEquals("https://orders.example/list", shadowOf(web).getLastLoadedUrl());
        // a link followed in the page
        shadowOf(web).pushEntryToHistory("https://orders.example/list");
        shadowOf(web).pushEntryToHistory("https://orders.example/detail");
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(list.isFinishing());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());

        // An agreement URL is shown under the agreement title.
        Activity agreement = Robolectric.buildActivity(XNAlipayH5Activity.class, new Intent(activity, XNAlipayH5Activity.class)
                .putExtra(XNAlipayH5Activity.H5_PAY_EXTRA, "https://www.game-sdk.example/agreement/register_server_xieyi.html"))
                .setup().get();
        assertEquals("注册协议", ((TextView) view(agreement, "tv_title")).getText().toString());
        assertEquals("https://www.game-sdk.example/agreement/register_server_xieyi.html",
                shadowOf((WebView) view(agreement, "webView")).getLastLoadedUrl());

        // For an Alipay H5 URL the screen runs PayTask and loads the return URL from its answer
        // into the page; the back button then finishes the screen.
        PayTask.answer("9000", "https://shop.example/paid");
        Activity h5pay = Robolectric.buildActivity(XNAlipayH5Activity.class, new Intent(activity, XNAlipayH5Activity.class)
                .putExtra(XNAlipayH5Activity.H5_PAY_EXTRA, "https://mapi.alipay.example/h5pay?order=1")).setup().get();
        assertEquals("支付", ((TextView) view(h5pay, "tv_title")).getText().toString());
        final WebView payWeb = view(h5pay, "webView");
        waitFor(() -> "https://shop.example/paid".equals(shadowOf(payWeb).getLastLoadedUrl()));
        click(view(h5pay, "ibt_back"));
        assertTrue(h5pay.isFinishing());
    }

    private void alipay() {
        // Opens a new pay dialog for the same product and chooses Alipay.
        XNSDK.getInstance().pay(new PayParams("p1", "宝石", 1, "6"), "cpSign");
        click(view(latestDialog(), "ali_pay_ly"));
    }

    /**
     * Reads the last order on each try, as the click's order may reach the server later.
     */
    private void waitForLastOrderPaid() {
        waitFor(() -> events.contains("paySuccess " + lastOrder()));
    }

    private String lastOrder() {
        List<String> ids = server.orderIds();
        // Returns an empty string before any order exists, so the waits keep polling instead of
        // failing on get.
        return ids.isEmpty() ? "" : ids.get(ids.size() - 1);
    }

    /**
     * Waits for the screen to be started, as a pay screen starts once its order comes back; the
     * started intents are read newest first, above init's permission request.
     */
    private Intent nextStarted(final Activity from, final Class<?> screen) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        // peek leaves the intent queued for the check, and get then takes it off the queue.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * A G-coin order of the logged-in user, as the charge screen makes it.
     */
    private void recharge() {
        // Counts the orders first, so the wait ends when this recharge's order reaches the server;
        // the callback does nothing.
        final int orders = server.orderIds().size();
        ApiClient.recharge(activity, "1", "", "", "60 G币", "GB", "6", new ApiCallback<RechargeReponse>() {
            @Override
            public void onSuccess(Context context, RechargeReponse data) {
            }
        });
        waitFor(() -> server.orderIds().size() > orders);
    }
}
