/*
 * Lets the signed-in user delete their account in two steps. A hint panel comes first. After
 * "continue", it shows either a phone panel or a WeChat panel, depending on how the user logged
 * in. The phone path first requests an SMS code and stores the returned key in mSmsKey; the verify
 * button then sends the phone number, the typed code and that key. The WeChat path sends the
 * stored open id. On success both paths clear local login state, post an event, return RESULT_OK
 * and finish. All requests are added to mSub, which is cleared in onDestroy.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.network.UserApi;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewAnimUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

/**
 * 注销账号界面
 */
public class LogoffActivity extends BaseAct implements View.OnClickListener, HHAppView {

    /**
     * The hint panel is shown first; after "continue" exactly one of the phone or WeChat panels is
     * made visible.
     */
    ConstraintLayout cl_logoff_hint_container, cl_phone_logoff_container;
    FrameLayout fl_wechat_logoff_container;
    TextView tv_phone_logoff_title, tv_title;
    EditText edt_phone_logoff_sms_code;


    /**
     * Starts the screen with request code StartActReqCode.LOGOFF. The caller receives RESULT_OK
     * only after a successful logoff; any back button finishes without a result, which Android
     * reports as RESULT_CANCELED.
     */
    public static void startForResult(UiComponent uiComponent) {
        Intent it = new Intent(uiComponent.getContext(), LogoffActivity.class);
        uiComponent.startActivityForResult(it, StartActReqCode.LOGOFF);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_logoff;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        // All three back controls (toolbar, hint panel, phone panel) simply finish the activity.
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.btn_logoff_back));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.btn_phone_logoff_back));
        tv_title = findViewById(R.id.tv_title);
        cl_logoff_hint_container = findViewById(R.id.cl_logoff_hint_container);
        fl_wechat_logoff_container = findViewById(R.id.fl_wechat_logoff_container);
        cl_phone_logoff_container = findViewById(R.id.cl_phone_logoff_container);
        tv_phone_logoff_title = findViewById(R.id.tv_phone_logoff_title);
        edt_phone_logoff_sms_code = findViewById(R.id.edt_phone_logoff_sms_code);

        tv_title.setText("注销账号");

        // Only these three views route to onClick; each has its own case in the switch below.
        findViewById(R.id.btn_logoff_continue).setOnClickListener(this);
        findViewById(R.id.tv_wechat_logoff_verify).setOnClickListener(this);
        findViewById(R.id.btn_phone_logoff_verify).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logoff_continue:
                // The visibility is set explicitly after the slide animation is started.
                ViewAnimUtil.hideViewWithTranslateFromRightToLeft(cl_logoff_hint_container);
                cl_logoff_hint_container.setVisibility(View.GONE);
                // The login type chosen at sign-in decides which verification panel appears.
                if (AppConfigManager.getInstance().isLoginByPhone()) {
                    // The loading view is shown before the request, and both onNext and onError
                    // hide it again.
                    showLoadingView("发送验证码中...");
                    String phone = AppConfigManager.getInstance().getUserData().getTel();
                    ViewAnimUtil.showViewWithTranslateFromRightToLeft(cl_phone_logoff_container);
                    cl_phone_logoff_container.setVisibility(View.VISIBLE);
                    // The observer is registered with mSub so onDestroy can cancel it. IOToMain
                    // delivers the result on the main thread, so the callbacks can update views
                    // directly.
                    RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).sendSmsCode(phone, "STP_110151", ""), new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
                        @Override
                        public void onNext(@NonNull CommonResult<Void> result) {
                            hideLoadingView();
                            if (result.isIssucc()) {
                                // The masked number keeps everything from index 7 on; for an
                                // 11-digit number this is the last four digits.
                                tv_phone_logoff_title.setText("我们已将注销验证码发送至您尾号为" + phone.substring(7) + "的手机，请注意查收。");
                                // The key returned by the send call must be passed to phoneLogoff
                                // later. If sending fails it keeps its previous value, initially
                                // "".
                                mSmsKey = result.getCode();
                            } else {
                                tv_phone_logoff_title.setText("发送验证码失败");
                                ToastUtil.showShort(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            hideLoadingView();
                            tv_phone_logoff_title.setText("发送验证码失败");
                        }
                    }, RxUtil.Transformers.IOToMain());
                } else {
                    ViewAnimUtil.showViewWithTranslateFromRightToLeft(fl_wechat_logoff_container);
                    fl_wechat_logoff_container.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_wechat_logoff_verify:
                showLoadingView("注销账号中...");
                // The open id is read from MMKV under "wechat_open_id", a key that must match the
                // one written at WeChat login.
                String openId = MMKVUtil.decode("wechat_open_id", String.class);
                RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).wechatLogoff(openId), new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
                    @Override
                    public void onNext(@NonNull CommonResult<Void> voidCommonResult) {
                        // On success the local account state is cleared before the result is set,
                        // so the caller sees a logged-out app when RESULT_OK arrives.
                        if (voidCommonResult.isIssucc()) {
                            AppConfigManager.getInstance().logoff();
                            hideLoadingView();
                            ToastUtil.showShort("注销账号成功");
                            EventHandler.getDefault().sendEventOpted(Message.obtain(null, 111));
                            LogoffActivity.this.setResult(RESULT_OK);
                            LogoffActivity.this.finish();
                        } else {
                            hideLoadingView();
                            ToastUtil.showShort(voidCommonResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        hideLoadingView();
                        ToastUtil.showShort("注销账号失败");
                    }
                }, RxUtil.Transformers.IOToMain());
                break;
            case R.id.btn_phone_logoff_verify:
                // An empty code is rejected locally and no request is sent.
                String sms = edt_phone_logoff_sms_code.getText().toString();
                if (TextUtils.isEmpty(sms)) {
                    ToastUtil.showShort("请输入验证码");
                } else {
                    showLoadingView("注销账号中...");
                    // Sends the logged-in phone number, the typed code and the key saved from the
                    // earlier send call.
                    RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).phoneLogoff(AppConfigManager.getInstance().getUserData().getTel(), sms, mSmsKey), new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
                        @Override
                        public void onNext(@NonNull CommonResult<Void> voidCommonResult) {
                            if (voidCommonResult.isIssucc()) {
                                AppConfigManager.getInstance().logoff();
                                hideLoadingView();
                                ToastUtil.showShort("注销账号成功");
                                EventHandler.getDefault().sendEventOpted(Message.obtain(null, 111));
                                LogoffActivity.this.setResult(RESULT_OK);
                                LogoffActivity.this.finish();
                            } else {
                                hideLoadingView();
                                ToastUtil.showShort(voidCommonResult.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            hideLoadingView();
                            ToastUtil.showShort("注销账号失败");
                        }
                    }, RxUtil.Transformers.IOToMain());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window regains focus, the same system UI flags used in setUp are applied
        // again.
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }


    /**
     * Holds every in-flight logoff or SMS request started from this screen.
     */
    final CompositeDisposable mSub = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes pending requests so their callbacks do not run against a destroyed
        // activity.
        mSub.clear();
    }

    /**
     * Starts empty and is filled only by a successful SMS send.
     */
    String mSmsKey = "";

}
