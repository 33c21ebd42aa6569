/*
 * Shows the user's profile and membership state, and routes taps to login, membership, sharing,
 * contact, help, feedback, update check, legal pages, account removal and sign-out. setUp binds
 * the views and reads the user config once for the contact number and share link. It then fills
 * the header through initUserView and registers for four event codes, each of which re-runs
 * initUserView so the header follows changes made elsewhere. The update check and sign-out both
 * wait 1500 ms on a main-looper handler. onDestroyView clears the pending subscription,
 * unregisters the events and drops posted callbacks, so delayed work is discarded once the view is
 * gone.
 */
package com.pelvirel.yyyss.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.network.AppApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.proguard_data.AppUpdateBean;
import com.tallaria.sdk.proguard_data.UserConfig;
import com.tallaria.sdk.proguard_data.UserData;
import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.activities.FeedbackListActivity;
import com.pelvirel.yyyss.activities.LoginActivity;
import com.pelvirel.yyyss.activities.LogoffActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.activities.WebViewActivity;
import com.pelvirel.yyyss.base.HHAppView;
import com.pelvirel.yyyss.widget.dialog.AppUpdateDialog;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.HashMap;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseFmt;
import pers.cxd.corelibrary.util.ExecutorsHolder;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class MineFragment extends BaseFmt implements HHAppView, View.OnClickListener, EventHandler.EventCallback {

    ImageView iv_head, bg_vip, iv_vip_center;
    TextView tv_name, serviceQQ, tvOpenVip, tv_vip_state;
    /**
     * Set only when the user config has a non-empty share URL; otherwise it stays null.
     */
    String mShareUrl;
    /**
     * Bound to the main looper so the delayed update-check and sign-out steps start on the UI
     * thread; onDestroyView removes anything still queued.
     */
    final Handler mH = new Handler(Looper.getMainLooper());
    /**
     * Holds the update-check request so onDestroyView can clear it.
     */
    private final CompositeDisposable mSub = new CompositeDisposable();

    @Override
    public void setUp(Bundle savedInstanceState) {
        ViewUtil.setStatusBarPadding(findViewById(R.id.tvTitle));
        iv_head = findViewById(R.id.iv_head);
        bg_vip = findViewById(R.id.bg_vip);
        iv_vip_center = findViewById(R.id.iv_vip_center);
        serviceQQ = findViewById(R.id.serviceQQ);
        tv_name = findViewById(R.id.tv_name);
        tv_vip_state = findViewById(R.id.tv_vip_state);
        tvOpenVip = findViewById(R.id.tvOpenVip);

        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);

        bg_vip.setOnClickListener(this);
        iv_vip_center.setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        findViewById(R.id.serviceLayout).setOnClickListener(this);
        findViewById(R.id.helpLayout).setOnClickListener(this);
        findViewById(R.id.feedbackLayout).setOnClickListener(this);
        findViewById(R.id.updateLayout).setOnClickListener(this);
        findViewById(R.id.agreementLayout).setOnClickListener(this);
        findViewById(R.id.policyLayout).setOnClickListener(this);
        findViewById(R.id.logoffLayout).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);

        UserConfig userConfig = AppConfigManager.getInstance().getUserConfig();
        // With no config, the contact text and share row are left as the layout defines them.
        if (userConfig != null) {
            serviceQQ.setText("QQ：" + userConfig.getContract().getNum());
            if (!TextUtils.isEmpty(userConfig.getShare_url())) {
                mShareUrl = userConfig.getShare_url();
                // The share row is made visible only here, when a share URL exists.
                findViewById(R.id.shareLayout).setVisibility(View.VISIBLE);
            }
        }
        // The header is filled before the events are registered, so it starts out populated even
        // if no event ever arrives.
        initUserView();
        EventHandler.getDefault().registerEvent(110, this);
        EventHandler.getDefault().registerEvent(111, this);
        EventHandler.getDefault().registerEvent(117, this);
        EventHandler.getDefault().registerEvent(120, this);
    }

    /**
     * Rebuilds the header entirely from the manager's current state, overwriting every view it
     * touches, so repeated calls from handleEvent simply replace the old values.
     */
    private void initUserView() {
        UserData userData = AppConfigManager.getInstance().getUserData();
        if (userData != null) {
            Glide.with(this)
                    .load(userData.getHeadimg())
                    .circleCrop()
                    .placeholder(R.mipmap.icon_home_item_person)
                    .into(iv_head);

            // A nickname wins; without one, the phone number is shown with some digits masked.
            if (!TextUtils.isEmpty(userData.getNickname())) {
                tv_name.setText(userData.getNickname());
            } else {
                // Mask the middle digits of the phone number
                char[] chars = userData.getTel().toCharArray();
                // Indexes 3 to 6 inclusive are masked, so "13812345678" becomes "138****5678". A
                // 5-character value such as "12345" becomes "123**", since only existing indexes
                // are touched.
                for (int i = 0; i < chars.length; i++) {
                    if (i >= 3 && i <= 6) {
                        chars[i] = '*';
                    }
                }
                tv_name.setText(new String(chars));
            }
        } else {
            iv_head.setImageResource(R.mipmap.icon_home_item_person);
            tv_name.setText("登录/注册");
        }

        UserConfig userConfig = AppConfigManager.getInstance().getUserConfig();
        // The expiry line needs both a config and isVip; if either is missing, the not-yet-member
        // text is shown.
        if (userConfig != null && AppConfigManager.getInstance().isVip()) {
            tv_vip_state.setText("会员到期：" + formatterVipTime(userConfig.getVip().getTime()));
        } else {
            tv_vip_state.setText("暂未开通会员");
        }

        // The button label depends only on isVip, not on whether a config exists.
        boolean vip = AppConfigManager.getInstance().isVip();
        tvOpenVip.setText(vip ? "立即续费" : "立即开通");
    }

    /**
     * Values of 10 characters or fewer are returned unchanged, and longer ones keep their first 11
     * characters. A 19-character value is cut to 11, and an 11-character value comes back whole.
     */
    private String formatterVipTime(String time) {
        if (time.length() <= 10) {
            return time;
        }
        return time.substring(0, 11);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
            case R.id.tv_name:
                // For a user who is already logged in, tapping the avatar or name does nothing.
                if (!AppConfigManager.getInstance().isLogin()) {
                    LoginActivity.startForResult(this);
                }
                break;
            case R.id.bg_vip:
            case R.id.iv_vip_center:
                VipActivity.startForResult(this);
                break;
            case R.id.shareLayout:
                // Sends mShareUrl as plain text through the system chooser; the new-task flag is
                // set on the inner send intent.
                Intent intent = new Intent(Intent.ACTION_SEND);
                // 设置要分享的内容
                intent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 设置分享内容的类型
                intent.setType("text/plain");
                // 创建分享的Dialog
                intent = Intent.createChooser(intent, "选择分享途径");
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            // The braces scope this case's local userConfig and num so they don't clash with other
            // cases.
            case R.id.serviceLayout: {
                UserConfig userConfig = AppConfigManager.getInstance().getUserConfig();
                if (userConfig != null) {
                    // num is captured by the dialog callback and copied to the clipboard when the
                    // right button is pressed.
                    String num = userConfig.getContract().getNum();
                    CommonDialog commonDialog = CommonDialog.make(this);
                    commonDialog.getTvContent().setGravity(Gravity.CENTER);
                    commonDialog.setTitle("联系客服")
                            .setContent("客服QQ：" + num)
                            .setRightBtnText("复制").setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            //将文本内容放到系统剪贴板里。
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", num));
                            ToastUtil.showShort("QQ号已复制到粘贴板");
                        }
                    }).show();
                }
                break;
            }
            case R.id.helpLayout:
                WebViewActivity.start(this, "使用帮助", AppConfigs.FISH_TUTORIAL_URL);
                break;
            case R.id.feedbackLayout:
                FeedbackListActivity.start(this);
                break;
            case R.id.updateLayout:
                // The loading view appears at once, and the request itself is only issued 1500 ms
                // later from mH.
                showLoadingView("检测更新中...");
                mH.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The transformer runs the call off the main thread and delivers results
                        // on the main thread. The observer is registered in mSub, so clearing mSub
                        // drops it.
                        RxUtil.execute(GTRetrofitClient.getInstance().getApi(AppApi.class)
                                        .checkUpdate(new HashMap<>()),
                                new BaseHttpObserverImpl<AppUpdateBean>(mSub) {
                                    @Override
                                    public void onNext(AppUpdateBean appUpdateBean) {
                                        MineFragment.this.hideLoadingView();
                                        // The update dialog opens only when the server's version
                                        // code is greater than the fixed value 50516. An equal or
                                        // lower code shows the up-to-date toast instead.
                                        if (appUpdateBean.getVercode() > 50516) {
                                            AppUpdateDialog.make(MineFragment.this)
                                                    .setUpdateVersionName(appUpdateBean.getVername())
                                                    .setUpdateContent(appUpdateBean.getLog())
                                                    .setUpdateUrl(appUpdateBean.getDownurl())
                                                    .setAuthority("com.pelvirel.yyyss.file_provider")
                                                    .show();
                                        } else {
                                            ToastUtil.showShort("当前已是最新版本");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On error, the base observer's handling runs first, then
                                        // the loading view is hidden.
                                        super.onError(e);
                                        MineFragment.this.hideLoadingView();
                                    }
                                }, RxUtil.Transformers.<AppUpdateBean>IOToMain());
                    }
                }, 1500);

                break;
            case R.id.agreementLayout:
                WebViewActivity.start(this, "用户协议", AppConfigs.USER_AGREEMENT_URL);
                break;
            case R.id.policyLayout:
                WebViewActivity.start(this, "隐私政策", AppConfigs.PRIVACY_POLICY_URL);
                break;
            case R.id.logoffLayout:
                // Account removal is only offered to a logged-in user; otherwise a toast is shown.
                if (AppConfigManager.getInstance().isLogin()) {
                    LogoffActivity.startForResult(this);
                } else {
                    ToastUtil.showShort("您还未登录");
                }
                break;
            case R.id.logoutBtn:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation only when logged in. Confirming is the left button, and the right
     * button just closes the dialog.
     */
    private void logout() {
        if (AppConfigManager.getInstance().isLogin()) {
            CommonDialog commonDialog = CommonDialog.make(this);
            commonDialog.getTvContent().setGravity(Gravity.CENTER);
            commonDialog.setIconVisibility(View.GONE).setLogout()
                    .setTitle("退出账号").setContent("是否确定要退出当前账号？退出后可重新登录，但记录可能会清空。")
                    .setBtnText("立即退出", "暂不退出").setCallback(new Callback() {
                @Override
                public void onLeftBtnClick() {

                    showLoadingView("退出登录中...");
                    // After a 1500 ms delay, logout runs on the IO executor. It then sends event
                    // 120, which this fragment's own handleEvent receives, so the header redraws
                    // in the signed-out state.
                    mH.postDelayed(() -> {
                        ExecutorsHolder.io().execute(() -> {
                            AppConfigManager.getInstance().logout();
                            hideLoadingView();
                            EventHandler.getDefault().sendMessage(Message.obtain(null, 120));
                            ToastUtil.showShort("退出登录成功");
                        });
                    }, 1500);
                }
            }).show();
        } else {
            ToastUtil.showShort("您当前是未登录状态，不需要退出登录");
        }
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 110:
            case 111:
            case 117:
            case 120:
                try {
                    initUserView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The subscription is cleared, then events are unregistered, then queued runnables are
        // removed, so no response, event or delayed step reaches views that are being destroyed.
        super.onDestroyView();
        mSub.clear();
        EventHandler.getDefault().unregisterAllEvent(this);
        mH.removeCallbacksAndMessages(null);
    }
}
