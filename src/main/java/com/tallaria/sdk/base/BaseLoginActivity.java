/*
 * Base screen for logging in by SMS code or WeChat; subclasses build the UI in loginSetup and call
 * sendSmsCode, loginByPhone or loginByWechat. Requests run through RxUtil on an IO thread and
 * deliver results on the main thread. Every subscription joins mSub, which onDestroy clears along
 * with the resend countdown. sendSmsCode keeps the backend's key and starts a 60-second countdown
 * that drives updateCountdownUi. Both logins end in LoginObserver, which stores the user and
 * fetches the user config before loginDone finishes.
 */
package com.tallaria.sdk.base;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.network.UserApi;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.UserConfig;
import com.tallaria.sdk.proguard_data.UserData;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;
import standin.WechatSignIn;

/**
 * Phone (SMS code) and WeChat login. A successful login stores the user, sends event 110 (and 117
 * with the user's config), and finishes with RESULT_OK.
 */
public abstract class BaseLoginActivity extends BaseAct implements IAppView {
    private final CompositeDisposable mSub = new CompositeDisposable();
    /**
     * Resend countdown, kept so that onDestroy can cancel it.
     */
    private CountDownTimer mCountdown;
    /**
     * Key of the last SMS code sent; the backend checks the code against it.
     */
    private String mSmsKey = "";

    @Override
    public void setUp(Bundle savedInstanceState) {
        loginSetup(savedInstanceState);
    }

    protected abstract void loginSetup(Bundle savedInstanceState);

    protected abstract void updateCountdownUi(boolean isTicking, int leftSeconds);

    protected void sendSmsCode(String phone) {
        showLoadingView("发送验证码中...");
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).sendSmsCode(phone, "STP_LOGIN", ""),
                new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
                    @Override
                    public void onNext(CommonResult<Void> result) {
                        hideLoadingView();
                        // On failure the backend's message is shown and no countdown starts, so
                        // the user can try again at once.
                        if (result.isIssucc()) {
                            // The new key replaces any earlier one, and loginByPhone always sends
                            // the latest key.
                            mSmsKey = result.getCode();
                            startCountdown();
                            ToastUtil.showShort("验证码已发送");
                        } else {
                            ToastUtil.showShort(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        ToastUtil.showShort("发送验证码失败");
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    private void startCountdown() {
        // Runs for 60 s with 1 s ticks, rounding up: 59,400 ms left shows 60 and 58,600 ms shows
        // 59. onFinish reports 0 so the subclass can allow sending again.
        mCountdown = new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownUi(true, (int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                updateCountdownUi(false, 0);
            }
        }.start();
    }

    protected void loginByPhone(String phone, String smsCode) {
        showLoadingView("登录中...");
        // If no code was sent, mSmsKey is still empty and the backend receives an empty key.
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).phoneLogin(phone, smsCode, mSmsKey),
                new LoginObserver(), RxUtil.Transformers.IOToMain());
    }

    protected void loginByWechat() {
        showLoadingView("登录中...");
        // The WeChat authorization gets the client's device id, and its result is sent to the
        // backend as the login request.
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).wechatLogin(WechatSignIn.authorize(GTRetrofitClient.getDeviceId())),
                new LoginObserver(), RxUtil.Transformers.IOToMain());
    }

    private class LoginObserver extends BaseHttpObserverImpl<CommonResult<UserData>> {
        LoginObserver() {
            super(mSub);
        }

        @Override
        public void onNext(CommonResult<UserData> result) {
            // A rejected login shows the backend's message and stops here; the loading view stays
            // up on the success path until loginDone.
            if (!result.isIssucc()) {
                hideLoadingView();
                ToastUtil.showShort(result.getMsg());
                return;
            }
            UserData user = result.getData();
            // The open id is stored only when it is non-empty, so an empty one never overwrites an
            // id saved earlier.
            if (user.getOpenid() != null && !user.getOpenid().isEmpty()) {
                MMKVUtil.encode("wechat_open_id", user.getOpenid());
            }
            AppConfigManager.getInstance().setUserData(user);
            // The membership belongs to the user, so his config is loaded before the caller hears.
            RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).userConfig(),
                    new BaseHttpObserverImpl<CommonResult<UserConfig>>(mSub) {
                        @Override
                        public void onNext(CommonResult<UserConfig> config) {
                            // A failed or erroring config request still completes the login; only
                            // the config update is skipped.
                            if (config.isIssucc()) {
                                AppConfigManager.getInstance().setUserConfig(config.getData());
                            }
                            loginDone();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loginDone();
                        }
                    }, RxUtil.Transformers.IOToMain());
        }

        @Override
        public void onError(Throwable e) {
            // Handles failure of the login request itself; the nested config request has its own
            // onError.
            super.onError(e);
            hideLoadingView();
            ToastUtil.showShort("登录失败");
        }
    }

    private void loginDone() {
        // The loading view stays visible from the login request through the config request and is
        // hidden here.
        hideLoadingView();
        ToastUtil.showShort("登录成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes pending requests, so their callbacks stop after the screen is destroyed.
        mSub.clear();
        if (mCountdown != null) {
            mCountdown.cancel();
        }
    }
}
