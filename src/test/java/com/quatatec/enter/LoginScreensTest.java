/*
 * Runs the SDK's login screens under Robolectric. Each test starts the SDK with initSdk, calls
 * XNSDK.login or logout, then finds dialogs and views by resource name and drives them with clicks
 * and typed text. Results are checked three ways: the strings the SDK sends to the game in events,
 * the toasts and field errors shown, and what is left in LoginUserDbProvider and UserPrefs.
 * Accounts, SMS codes and auto login codes come from the test server, which a test fills before
 * the screens ask for them.
 */
package com.quatatec.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.ativity.XNAlipayH5Activity;
import com.quatatec.enter.ativity.XNMenuActivity;
import com.quatatec.enter.ativity.dialog.AccountLoginRegisterDialog;
import com.quatatec.enter.ativity.dialog.ChooseLoginTypeDialog;
import com.quatatec.enter.ativity.dialog.PhoneLoginDialog;
import com.quatatec.enter.ativity.dialog.WelcomeDialog;
import com.quatatec.enter.ativity.widget.ACCAppealView;
import com.quatatec.enter.ativity.widget.FindPasswodStepOne;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.provider.LoginUserDbProvider;
import com.quatatec.enter.viewmodel.others.CountDownTextView;
import com.quatatec.enter.viewmodel.tab.CommonTabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Jobs 2 to 9: the login dialogs and the floating menu, driven from XNSDK.login.
 */
public class LoginScreensTest extends SdkTestBase {

    @Test
    public void loginEntryOffersTheModesOrLogsTheStoredAccountIn() {
        initSdk();
        XNSDK.getInstance().login(false);
        Dialog choose = latestDialog();
        assertTrue(choose instanceof ChooseLoginTypeDialog);
        assertTrue(view(choose, "one_key_register_ly").isShown());
        assertTrue(view(choose, "phone_login_ly").isShown());
        assertTrue(view(choose, "custom_account_login_ly").isShown());
        choose.dismiss();

        server.addUser("alice", "secret1", null);
        loginAs("alice", "secret1");
        XNSDK.getInstance().logout();
        // Cleared so the loginSuccess alice sent during loginAs cannot satisfy the wait for the
        // automatic login.
        events.clear();
        XNSDK.getInstance().login(true);
        waitForEvent("loginSuccess alice");
        assertTrue(latestDialog() instanceof WelcomeDialog);
        assertEquals("欢迎回来，alice", text(latestDialog(), "welcome_tips_tv"));
        assertTrue(UserPrefs.isLoggedIn(activity));
    }

    @Test
    public void oneKeyRegistrationOpensTheRegisterTabWithANewAccount() {
        initSdk();
        XNSDK.getInstance().login(false);
        click(view(latestDialog(), "one_key_register_ly"));
        waitFor(() -> latestDialog() instanceof AccountLoginRegisterDialog);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(view(dialog, "account_register_view").isShown());
        assertFalse(view(dialog, "account_login_view").isShown());
        // The account text is the failure message; a generated name looks like xn plus six digits,
        // for example xn123456.
        assertTrue(text(dialog, "register_account_edit"), text(dialog, "register_account_edit").matches("xn\\d{6}"));
    }

    @Test
    public void registerTabRegistersStoresAndWelcomesTheUser() {
        server.addUser("taken", "secret1", null);
        initSdk();
        Dialog dialog = openLoginTab();
        CommonTabLayout tabs = view(dialog, "common_tab_layout");
        // Tab 0 is the register tab.
        click(tabs.getChildAt(0));
        assertTrue(view(dialog, "account_register_view").isShown());
        assertFalse(view(dialog, "account_login_view").isShown());

        // The agreement link opens the H5 screen on the register agreement page.
        click(view(dialog, "register_agreement_tv"));
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(XNAlipayH5Activity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra(XNAlipayH5Activity.H5_PAY_EXTRA).contains("agreement/register_server_xieyi"));

        click(view(dialog, "register_sb"));
        // Errors are read from EditText.getError, where the field checks place them.
        assertEquals("账号不能为空", error(dialog, "register_account_edit"));
        type(dialog, "register_account_edit", "taken");
        // Three characters fail the 6 to 20 length rule.
        type(dialog, "register_pwd_edit", "123");
        click(view(dialog, "register_sb"));
        assertEquals("密码需为6~20位字符组合", error(dialog, "register_pwd_edit"));
        type(dialog, "register_pwd_edit", "secret2");
        click(view(dialog, "register_sb"));
        // The server refuses the taken name; this arrives as loginFail with the account and the
        // server's message, and is shown as a toast.
        waitForEvent("loginFail taken 该账号已被注册");
        assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());

        // Only the account changes; the password secret2 typed earlier is still in its field.
        type(dialog, "register_account_edit", "newbie");
        click(view(dialog, "register_sb"));
        waitForEvent("loginSuccess newbie");
        assertFalse(dialog.isShowing());
        assertEquals("欢迎回来，newbie", text(latestDialog(), "welcome_tips_tv"));
        assertEquals("secret2", LoginUserDbProvider.getInstance().queryByUserName("newbie").password);
        assertTrue(UserPrefs.isLoggedIn(activity));
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndReportsTheServersAnswer() {
        server.addUser("alice", "secret1", null);
        server.addUser("kate", "secret9", null);
        initSdk();
        Dialog dialog = openLoginTab();
        click(view(dialog, "to_login_sb"));
        assertEquals("账号不能为空", error(dialog, "account_unm_edit"));
        type(dialog, "account_unm_edit", "alice");
        click(view(dialog, "to_login_sb"));
        assertEquals("密码不能为空", error(dialog, "account_pwd_edit"));

        // The failure names the account tried, not the one logged in before.
        loginAs("kate", "secret9");
        XNSDK.getInstance().logout();

        type(dialog, "account_pwd_edit", "wrong12");
        click(view(dialog, "to_login_sb"));
        waitForEvent("loginFail alice 账号或密码错误");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login leaves UserPrefs logged out.
        assertFalse(UserPrefs.isLoggedIn(activity));

        // a stored record's auto code outlives a login whose answer brings none
        LoginUserBean stored = new LoginUserBean();
        stored.userName = "alice";
        stored.accountType = "2";
        stored.autoCode = "code1";
        LoginUserDbProvider.getInstance().insert(activity, stored);
        type(dialog, "account_pwd_edit", "secret1");
        click(view(dialog, "to_login_sb"));
        waitForEvent("loginSuccess alice");
        assertEquals("code1", LoginUserDbProvider.getInstance().queryByUserName("alice").autoCode);
        assertFalse(dialog.isShowing());
        assertEquals("欢迎回来，alice", text(latestDialog(), "welcome_tips_tv"));
        assertEquals("secret1", LoginUserDbProvider.getInstance().queryByUserName("alice").password);
        assertEquals("alice", UserPrefs.getUserName(activity));
        assertTrue(UserPrefs.isLoggedIn(activity));
    }

    @Test
    public void recentAccountsListFiveFillTheFieldsAndDelete() {
        initSdk();
        for (int i = 1; i <= 6; i++) {
            server.addUser("user" + i, "secret" + i, null);
            loginAs("user" + i, "secret" + i);
            XNSDK.getInstance().logout();
        }
        XNSDK.getInstance().login(false);
        Dialog dialog = latestDialog();
        ListView records = view(dialog, "account_record_lv");
        assertEquals("user6", text(dialog, "account_unm_edit"));

        click(view(dialog, "iv_account_arrow"));
        assertTrue(records.isShown());
        assertEquals(5, records.getAdapter().getCount());
        // Item 2 of user6, user5, user4 is user4; clicking it fills both fields and closes the
        // list.
        records.performItemClick(records.getAdapter().getView(2, null, records), 2, 2);
        assertEquals("user4", text(dialog, "account_unm_edit"));
        assertEquals("secret4", text(dialog, "account_pwd_edit"));
        assertFalse(records.isShown());

        click(view(dialog, "iv_account_arrow"));
        View first = records.getAdapter().getView(0, null, records);
        assertEquals("user6", ((TextView) first.findViewById(ResUtil.getViewId(activity, "account_tv"))).getText().toString());
        // Deleting user6 removes its stored record. The list still has five entries, now starting
        // at user5, because user1 moves up, and the account field that held user6 is emptied.
        click(first.findViewById(ResUtil.getViewId(activity, "delete_iv")));
        assertNull(LoginUserDbProvider.getInstance().queryByUserName("user6"));
        assertEquals(5, records.getAdapter().getCount());
        assertEquals("user5", ((LoginUserBean) records.getAdapter().getItem(0)).userName);
        assertEquals("", text(dialog, "account_unm_edit"));
    }

    @Test
    public void phoneLoginChecksTheNumberCountsDownAndLogsInByCode() {
        initSdk();
        XNSDK.getInstance().login(false);
        click(view(latestDialog(), "phone_login_ly"));
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PhoneLoginDialog);
        CountDownTextView codeButton = view(dialog, "count_down_tv");
        // Five digits is not a phone number, so the code button only shows the format toast.
        type(dialog, "phone_unm_edit", "12345");
        click(codeButton);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(dialog, "phone_unm_edit", "13800138000");
        // The field groups the number as 3, 4 and 4 digits while it is typed.
        assertEquals("138 0013 8000", text(dialog, "phone_unm_edit"));
        click(codeButton);
        // The code request runs in the background, so the wait ends when the button is disabled on
        // its answer.
        waitFor(() -> !codeButton.isEnabled());
        assertEquals("短信已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        assertEquals("60s后重发", codeButton.getText().toString());
        // Idling 61 seconds passes the 60-second countdown, which ends with the button enabled and
        // showing its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());

        // The code the server sent to this number logs in, and both the event and the welcome name
        // the number without spaces.
        type(dialog, "phone_code_edit", server.smsCode("13800138000"));
        click(view(dialog, "to_sure_sb"));
        waitForEvent("loginSuccess 13800138000");
        assertEquals("欢迎回来，13800138000", text(latestDialog(), "welcome_tips_tv"));

        // An expired auto login code sends the stored phone account back to phone login.
        server.expireAutoCodes();
        XNSDK.getInstance().logout();
        XNSDK.getInstance().login(true);
        waitFor(() -> latestDialog() instanceof PhoneLoginDialog && latestDialog().isShowing());
        assertEquals("13800138000", text(latestDialog(), "phone_unm_edit"));
        assertEquals("手机自动登录失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetByTheBoundPhoneOrAppealed() {
        server.addUser("alice", "secret1", "13800138000");
        server.addUser("bob", "secret2", null);
        server.addUser("lina88", "secret3", "15011112222");
        initSdk();
        loginAs("alice", "secret1");
        XNSDK.getInstance().logout();
        // Cleared so the events from alice's login cannot count for the reset that follows.
        events.clear();
        XNSDK.getInstance().login(false);
        // lina88 is typed over the remembered alice, so the reset must use the typed account.
        type(latestDialog(), "account_unm_edit", "lina88");
        click(view(latestDialog(), "forget_password_tv"));
        waitFor(() -> latestDialog() instanceof FindPasswodStepOne);
        Dialog reset = latestDialog();
        // The bound phone is shown with its middle four digits masked: 150****2222.
        assertEquals("您的密保手机号:150****2222", text(reset, "find_pwd_code"));
        assertFalse(view(reset, "edit_phone_view").isShown());

        CountDownTextView codeButton = view(reset, "code_btn");
        click(codeButton);
        waitFor(() -> !codeButton.isEnabled());
        // No code went to alice's phone; the code sent to lina88's phone is the one used.
        assertNull(server.smsCode("13800138000"));
        type(reset, "code_edit", server.smsCode("15011112222"));
        // This password is refused with the same rule message, while newpass1 passes.
        type(reset, "pwd_unm_edit", "新密码123");
        click(view(reset, "to_next_btn"));
        assertEquals("密码需为6~20位字符组合", error(reset, "pwd_unm_edit"));
        type(reset, "pwd_unm_edit", "newpass1");
        click(view(reset, "to_next_btn"));
        // Success shows the done page, and the same next button then closes the reset dialog.
        waitFor(() -> view(reset, "reset_pwd_content_succ").isShown());
        click(view(reset, "to_next_btn"));
        assertFalse(reset.isShowing());

        // The login dialog returns with lina88 filled in; the old password now fails and the new
        // one logs in.
        Dialog login = latestDialog();
        assertTrue(login instanceof AccountLoginRegisterDialog);
        assertEquals("lina88", text(login, "account_unm_edit"));
        type(login, "account_pwd_edit", "secret3");
        click(view(login, "to_login_sb"));
        waitForEvent("loginFail lina88 账号或密码错误");
        type(login, "account_pwd_edit", "newpass1");
        click(view(login, "to_login_sb"));
        waitForEvent("loginSuccess lina88");

        // An account with no bound phone goes to the appeal page.
        XNSDK.getInstance().logout();
        XNSDK.getInstance().login(false);
        type(latestDialog(), "account_unm_edit", "bob");
        click(view(latestDialog(), "forget_password_tv"));
        waitFor(() -> latestDialog() instanceof ACCAppealView);
        assertTrue(latestDialog().isShowing());
        assertTrue(alertAnswered(view(latestDialog(), "webview")));
    }

    @Test
    public void floatingMenuFollowsTheWelcomeAndOpensTheCentreOrLogin() {
        server.addUser("alice", "secret1", null);
        initSdk();
        Dialog dialog = openLoginTab();
        type(dialog, "account_unm_edit", "alice");
        type(dialog, "account_pwd_edit", "secret1");
        click(view(dialog, "to_login_sb"));
        waitForEvent("loginSuccess alice");
        assertNull(floatingLogo());

        // Idling two seconds lets the welcome dialog close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(latestDialog().isShowing());
        View logo = floatingLogo();
        assertNotNull(logo);
        tap(logo);
        Intent centre = shadowOf(activity).getNextStartedActivity();
        assertEquals(XNMenuActivity.class.getName(), centre.getComponent().getClassName());

        // As when the session has ended: a tap asks for a login again.
        UserPrefs.clearUser(activity);
        tap(logo);
        assertTrue(latestDialog() instanceof AccountLoginRegisterDialog);
        assertTrue(latestDialog().isShowing());
    }

    /**
     * Opens the chooser and picks account login, failing the test if any other dialog opens.
     */
    private Dialog openLoginTab() {
        XNSDK.getInstance().login(false);
        click(view(latestDialog(), "custom_account_login_ly"));
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof AccountLoginRegisterDialog);
        return dialog;
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private String error(Dialog dialog, String name) {
        CharSequence error = ((EditText) view(dialog, name)).getError();
        // null when the field has no error.
        return error == null ? null : error.toString();
    }

    private View floatingLogo() {
        // The logo is its own window, so it is looked for among the root views of all windows by
        // its resource id; null means it is not shown.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getId() == ResUtil.getViewId(activity, "logo")) {
                return root;
            }
        }
        return null;
    }

    /**
     * A down and an up 50 ms apart at point 10,10 make a tap, and idling then runs whatever the
     * touch posted to the main looper.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
