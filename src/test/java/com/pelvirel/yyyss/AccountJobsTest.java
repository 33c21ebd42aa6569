/*
 * Drives the account screens of a later app start against the local backend replacement: phone and
 * WeChat login, the profile page's rows, logout, the update download, membership payment, logoff
 * and the loading ring. Each test opens the main screen through openMain, switches to the profile
 * page and clicks views. startNext then opens whatever activity the app started, and waitFor and
 * toast run the looper until background work shows its result. The backend object sets switches,
 * hands out SMS codes, publishes versions and marks orders paid. The main and mine fields are
 * shared state, filled by openProfile, and an @After step logs out so each test starts without a
 * user.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvirel.yyyss.activities.FeedbackListActivity;
import com.pelvirel.yyyss.activities.LoginActivity;
import com.pelvirel.yyyss.activities.LogoffActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.activities.WebViewActivity;
import com.pelvirel.yyyss.fragments.HomeFragment;
import com.pelvirel.yyyss.fragments.MineFragment;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.widget.ProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import pers.cxd.corelibrary.util.MMKVUtil;

/**
 * The account jobs from a later start: login, the profile page, the update check, the membership
 * purchase, logout and logoff.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {
    /**
     * The profile shows this number masked: 13800001234 becomes 138****1234, keeping the first
     * three and last four digits.
     */
    private static final String PHONE = "13800001234";
    /**
     * Set by openProfile; mine(int) reads mine, so openProfile has to run before any lookup.
     */
    MainActivity main;
    MineFragment mine;

    @After
    public void forgetUser() {
        // Runs after every test, so a login made in one test does not carry into the next.
        AppConfigManager.getInstance().logout();
    }

    /** The main screen's profile page, opened by its bottom navigation item. */
    static MineFragment profile(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.bnv_main_profile);
        // Selecting the item swaps the shown page; page idles the looper before looking the
        // fragment up.
        return page(main, MineFragment.class);
    }

    void openProfile() {
        // Opens the main screen the way a later start does, with lock theme 1 and password "1235"
        // stored beforehand.
        main = openMain(1, "1235");
        mine = profile(main);
    }

    View mine(int id) {
        // Looks the id up in the profile fragment's own view, not in the activity.
        return mine.requireView().findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in by phone on an open LoginActivity (WeChat mode comes first when its switch is open). */
    static void loginByPhone(LoginActivity login, String phone) {
        // The WeChat form hides the phone layout; tvSwtich switches to the phone form.
        if (login.findViewById(R.id.phoneLayout).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tvSwtich).performClick();
        }
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.codeBtn).performClick();
        // the countdown starts once the code is sent
        waitFor(() -> !login.findViewById(R.id.codeBtn).isEnabled());
        // Uses the code the backend issued for this phone, so the login is accepted.
        type(login, R.id.etCode, backend.getSmsCode(phone));
        // Ticks the agreement box; without it the login button only shows a toast, as the
        // phone-login test checks.
        login.findViewById(R.id.cbLogin).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        // The login screen finishes on success, so its finishing marks the login as done.
        waitFor(login::isFinishing);
    }

    void loginFromProfile() {
        mine(R.id.tv_name).performClick();
        // Tapping the name while logged out starts LoginActivity, which startNext picks up.
        loginByPhone(startNext(LoginActivity.class), PHONE);
    }

    @Test
    public void loginByPhoneShowsTheUser() {
        // With the switch closed, the login screen opens on the phone form alone.
        backend.setSwitch("Wechat-Login", false, 0);
        openProfile();
        assertEquals("登录/注册", text(mine(R.id.tv_name)));
        mine(R.id.tv_name).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        // WeChat switch closed: phone only, no toggle
        assertEquals(View.VISIBLE, login.findViewById(R.id.phoneLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tvSwtich).getVisibility());

        // Checks the validation order: empty phone, code sent, agreement missing, empty code,
        // wrong code, then the right code.
        login.findViewById(R.id.codeBtn).performClick();
        toast("请输入手机号");
        type(login, R.id.etPhone, PHONE);
        login.findViewById(R.id.codeBtn).performClick();
        toast("验证码已发送");
        TextView codeBtn = login.findViewById(R.id.codeBtn);
        assertFalse(codeBtn.isEnabled());
        // Two seconds of looper time bring the countdown label down to 58s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("58s", text(codeBtn));

        login.findViewById(R.id.loginBtn).performClick();
        toast("请先阅读并同意《用户协议》和《隐私政策》");
        login.findViewById(R.id.cbLogin).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        toast("请输入验证码");
        String code = backend.getSmsCode(PHONE);
        // Picks a code that is sure to differ from the issued one, so the wrong-code path runs
        // whatever the backend sent.
        type(login, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.loginBtn).performClick();
        toast("验证码错误");
        assertFalse(AppConfigManager.getInstance().isLogin());

        type(login, R.id.etCode, code);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Shows the masked number, as the PHONE example traces.
        assertEquals("138****1234", text(mine(R.id.tv_name)));
        assertEquals("暂未开通会员", text(mine(R.id.tv_vip_state)));
        assertEquals("立即开通", text(mine(R.id.tvOpenVip)));
        // the home header now takes the user: its avatar no longer asks to log in
        HomeFragment home = page(main, HomeFragment.class);
        // Once logged in, tapping the avatar starts no activity, so nextStarted returns null.
        home.requireView().findViewById(R.id.iv_home_person).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void loginByWechatShowsTheUser() {
        // With the switch open, login starts on the WeChat form, which needs only the agreement
        // box and the login button.
        backend.setSwitch("Wechat-Login", true, 0);
        openProfile();
        mine(R.id.iv_head).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.wxLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phoneLayout).getVisibility());
        login.findViewById(R.id.cbLogin).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertTrue(text(mine(R.id.tv_name)).startsWith("微信用户"));
        // A WeChat login stores the open id in MMKV under wechat_open_id.
        assertNotNull(MMKVUtil.decode("wechat_open_id", String.class));
        // the WeChat account's avatar reaches both headers
        ImageView homeHead = page(main, HomeFragment.class).requireView().findViewById(R.id.iv_home_person);
        // Both avatars are loaded later; the wait ends once neither still shows the default person
        // icon.
        waitFor(() -> shadowOf(homeHead.getDrawable()).getCreatedFromResId() != R.mipmap.icon_home_item_person
                && shadowOf(((ImageView) mine(R.id.iv_head)).getDrawable()).getCreatedFromResId() != R.mipmap.icon_home_item_person);
    }

    @Test
    public void profilePageRowsAndLogout() {
        openProfile();
        assertEquals("QQ：800012345", text(mine(R.id.serviceQQ)));
        mine(R.id.shareLayout).performClick();
        // Sharing starts a chooser wrapping an intent whose text is the share page on the local
        // backend at port 8642.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://127.0.0.1:8642/pages/share/index.html",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        mine(R.id.serviceLayout).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertEquals("客服QQ：800012345", text(service.findViewById(R.id.tv_dialog_content)));
        // The right button copies the QQ number, which is checked on the system clipboard.
        service.findViewById(R.id.tv_dialog_right).performClick();
        toast("QQ号已复制到粘贴板");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String app = main.getString(R.string.app_name);
        // rows and pages are paired by index. For example, the help row must open the title at
        // pages[0][0] and the URL .../pages/tutorial/<app name>.html.
        int[] rows = {R.id.helpLayout, R.id.agreementLayout, R.id.policyLayout};
        String[][] pages = {{"使用帮助", "tutorial"}, {"用户协议", "agreement"}, {"隐私政策", "privacy"}};
        for (int i = 0; i < rows.length; i++) {
            mine(rows[i]).performClick();
            WebViewActivity web = startNext(WebViewActivity.class);
            assertEquals(pages[i][0], text(web.findViewById(R.id.tv_title)));
            assertEquals("http://127.0.0.1:8642/pages/" + pages[i][1] + "/" + app + ".html",
                    shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        mine(R.id.feedbackLayout).performClick();
        startNext(FeedbackListActivity.class);

        // While logged out, logoff and logout stop at a toast and open nothing.
        mine(R.id.logoffLayout).performClick();
        toast("您还未登录");
        mine(R.id.logoutBtn).performClick();
        toast("您当前是未登录状态，不需要退出登录");

        loginFromProfile();
        mine(R.id.logoutBtn).performClick();
        // The left button of the logout dialog confirms, under the label asserted below.
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("立即退出", text(logout.findViewById(R.id.tv_dialog_left)));
        logout.findViewById(R.id.tv_dialog_left).performClick();
        // Runs main-looper work posted with delays of up to 1.5 s before the toast is awaited.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        toast("退出登录成功");
        assertFalse(AppConfigManager.getInstance().isLogin());
        waitFor(() -> "登录/注册".equals(text(mine(R.id.tv_name))));
    }

    @Test
    public void updateCheck() throws Exception {
        openProfile();
        // With no newer version on the backend, the check ends in a toast.
        mine(R.id.updateLayout).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        toast("当前已是最新版本");

        // 50,000 bytes with one non-zero byte, so the final byte comparison checks the content and
        // not only the length of a zero-filled file.
        byte[] apk = new byte[50_000];
        apk[7] = 7;
        // Publishes version code 50517 named 5.5.17; the dialog shows the name with a V in front.
        backend.setLatestVersion(50517, "5.5.17", "修复了一些问题", apk);
        mine(R.id.updateLayout).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_app_update_version) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("V5.5.17", text(update.findViewById(R.id.tv_app_update_version)));
        assertEquals("修复了一些问题", text(update.findViewById(R.id.tv_app_update_content)));
        // The right button starts the download; the install screen is started only after it, so
        // waiting for that start also waits for the download.
        update.findViewById(R.id.tv_dialog_right).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(100, ((android.widget.ProgressBar) update.findViewById(R.id.pb_app_update_download)).getProgress());
        assertEquals("100%", text(update.findViewById(R.id.tv_app_update_progress)));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is handed over as a content URI under the app's file provider authority.
        assertEquals("com.pelvirel.yyyss.file_provider", install.getData().getAuthority());
        // the provider's "update" path is the external cache, where the download went
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalCacheDir(), install.getData().getLastPathSegment()).toPath()));
    }

    @Test
    public void membershipAsksLoginAndStaysUnpaid() {
        openProfile();
        mine(R.id.bg_vip).performClick();
        VipActivity vip = startNext(VipActivity.class);
        assertEquals("月度会员", text(vip.findViewById(R.id.tvProjectName1)));
        assertEquals("永久会员", text(vip.findViewById(R.id.tvProjectName3)));
        // The zfbCheck payment option is preselected, and no membership is active yet.
        assertTrue(((CheckBox) vip.findViewById(R.id.zfbCheck)).isChecked());
        assertEquals("未开通", text(vip.findViewById(R.id.tv_vip_state)));

        // must log in before paying
        vip.findViewById(R.id.tvPay).performClick();
        toast("请先登录");
        // peek leaves the intent queued for startNext; it is kept so the login result can be
        // handed back to the VIP screen afterwards.
        Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        LoginActivity login = startNext(LoginActivity.class);
        loginByPhone(login, PHONE);
        // The login's RESULT_OK is handed to the VIP screen by hand, after which it shows the
        // masked user name.
        shadowOf(vip).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals("138****1234", text(vip.findViewById(R.id.tv_vip_user_name)));

        // WeChat Pay: the order is placed, the pay app comes back unpaid
        vip.findViewById(R.id.wxLayout).performClick();
        assertTrue(((CheckBox) vip.findViewById(R.id.wxCheck)).isChecked());
        toast("支付未完成");
        // The backend records the order this payment placed; its number is needed to mark it paid.
        String order = backend.getLastOrderNo();
        assertNotNull(order);
        assertFalse(AppConfigManager.getInstance().isVip());
        assertEquals("未开通", text(vip.findViewById(R.id.tv_vip_state)));

        // only the backend makes a member: once the order is paid there, the next start shows it
        backend.setOrderPaid(order);
        // A fresh start reads the account again, now with the order paid on the backend.
        openProfile();
        assertTrue(AppConfigManager.getInstance().isVip());
        assertTrue(text(mine(R.id.tv_vip_state)).startsWith("会员到期："));
        assertEquals("立即续费", text(mine(R.id.tvOpenVip)));
    }

    @Test
    public void logoffByPhoneAndByWechat() {
        // The WeChat switch is open, yet loginFromProfile switches to the phone form, so the first
        // logoff takes the phone route.
        backend.setSwitch("Wechat-Login", true, 0);
        openProfile();
        loginFromProfile();
        mine(R.id.logoffLayout).performClick();
        LogoffActivity logoff = startNext(LogoffActivity.class);
        // Continue shows the verification form that matches how the account logged in.
        logoff.findViewById(R.id.btn_logoff_continue).performClick();
        assertEquals(View.VISIBLE, logoff.findViewById(R.id.cl_phone_logoff_container).getVisibility());
        // The title is filled in later and names the last four digits of PHONE.
        waitFor(() -> text(logoff.findViewById(R.id.tv_phone_logoff_title)).contains("尾号为1234"));
        String code = backend.getSmsCode(PHONE);
        logoff.findViewById(R.id.btn_phone_logoff_verify).performClick();
        toast("请输入验证码");
        // Same step as at login: a code that is sure to be wrong, which must leave the user logged
        // in.
        type(logoff, R.id.edt_phone_logoff_sms_code, code.equals("000000") ? "111111" : "000000");
        logoff.findViewById(R.id.btn_phone_logoff_verify).performClick();
        toast("验证码错误");
        assertTrue(AppConfigManager.getInstance().isLogin());
        type(logoff, R.id.edt_phone_logoff_sms_code, code);
        logoff.findViewById(R.id.btn_phone_logoff_verify).performClick();
        waitFor(logoff::isFinishing);
        toast("注销账号成功");
        assertEquals(Activity.RESULT_OK, shadowOf(logoff).getResultCode());
        assertFalse(AppConfigManager.getInstance().isLogin());
        waitFor(() -> "登录/注册".equals(text(mine(R.id.tv_name))));

        // Login now opens on the WeChat form, so the agreement box and the login button are
        // enough.
        mine(R.id.tv_name).performClick();
        LoginActivity login = startNext(LoginActivity.class);
        login.findViewById(R.id.cbLogin).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        mine(R.id.logoffLayout).performClick();
        LogoffActivity wechat = startNext(LogoffActivity.class);
        wechat.findViewById(R.id.btn_logoff_continue).performClick();
        // A WeChat account gets the WeChat container, verified with a single tap.
        assertEquals(View.VISIBLE, wechat.findViewById(R.id.fl_wechat_logoff_container).getVisibility());
        wechat.findViewById(R.id.tv_wechat_logoff_verify).performClick();
        waitFor(wechat::isFinishing);
        toast("注销账号成功");
        assertFalse(AppConfigManager.getInstance().isLogin());
        waitFor(() -> "登录/注册".equals(text(mine(R.id.tv_name))));
    }

    /** The ring of the account screens' loading dialog turns only while it is in a window. */
    @Test
    public void loadingRingStopsOutOfItsWindow() {
        // A bare activity hosts the ring, so only attaching and detaching drive its animator.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ProgressView ring = new ProgressView(screen);
        // The animator is private; reflection reads it so that its running state can be checked.
        ValueAnimator turning = ReflectionHelpers.getField(ring, "mAnimator");
        content.addView(ring);
        assertTrue(turning.isRunning());
        // Removing the ring from its window stops the animator, and adding it back starts it
        // again.
        content.removeView(ring);
        assertFalse(turning.isRunning());
        content.addView(ring);
        assertTrue(turning.isRunning());
    }
}
