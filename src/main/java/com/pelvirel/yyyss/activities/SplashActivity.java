/*
 * Supplies the app-specific parts of the splash flow driven by BaseSplashActivity: the protocol
 * consent dialog, the ad switch codes, the retry dialog for a failed config load, and the routing
 * once startup finishes. gotoMain sends the user through unlock setup and then the safety
 * question, and onActivityResult continues that chain. MainActivity opens straight away only when
 * both a stored unlock password and a safety answer exist. The splash screen stays alive while the
 * setup screens run so it can receive their results.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallaria.sdk.base.BaseSplashActivity;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;
import com.pelvirel.yyyss.widget.dialog.ProtocolDialog;

import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;

public class SplashActivity extends BaseSplashActivity implements HHAppView {
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        super.setUp(savedInstanceState);
    }

    @Override
    public void showProtocolDialog() {
        ProtocolDialog.make(this)
                .setCancellable(false)
                .setCallback(new Callback() {
                    @Override
                    public void onLeftBtnClick() {
                        // Declining opens a second, non-cancellable dialog. Its left button
                        // finishes the activity and its right one reopens the protocol dialog, so
                        // the user loops until they agree or exit.
                        CommonDialog.make(SplashActivity.this)
                                .setCancellable(false)
                                .setTitle("温馨提示")
                                .setContent("十分抱歉，若您未同意本软件的《用户协议》和《隐私政策》，我们将无法继续为您提供服务，请您查看本软件的用户协议和隐私政策并同意。")
                                .setBtnText("退出应用", "查看协议")
                                .setCallback(new Callback() {
                                    @Override
                                    public void onLeftBtnClick() {
                                        finish();
                                    }

                                    @Override
                                    public void onRightBtnClick() {
                                        showProtocolDialog();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onRightBtnClick() {
                        // Agreeing hands control back to the base class through
                        // onUserAgreedProtocol.
                        onUserAgreedProtocol();
                    }
                })
                .show();
    }

    @Override
    public String getAdSwtCode() {
        return AppConfigs.getAdSwt();
    }

    @Override
    public String getAdValueSwtCode() {
        return AppConfigs.AD_VALUE_SWT;
    }

    @Override
    protected void gotoMain() {
        hideLoadingView();
        // The checks run in order. An empty or missing stored unlock password sends the user to
        // gesture setup first, passing the stored enhanced flag (false if absent). Only when a
        // password exists is the safety answer checked.
        if (TextUtils.isEmpty(MMKVUtil.decode("unlock_pwd", String.class))) {
            SetUnlockGestureActivity.startForResult(this, MMKVUtil.<Boolean>decode("use_enhance_pwd", false));
        } else if (TextUtils.isEmpty(MMKVUtil.decode("safe_answer", String.class))) {
            SafeActivity.start(this, StartActReqCode.SAFE_CODE);
        } else {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    public void initFailed() {
        hideLoadingView();
        CommonDialog.make(this)
                .setTitle("提示")
                .setContent("应用数据加载失败，请检查网络是否正常，点击重试按钮可重新加载应用数据")
                .setBtnText("退出", "重试")
                .setCancellable(false)
                .setCallback(new Callback() {
                    @Override
                    public void onLeftBtnClick() {
                        finish();
                    }

                    @Override
                    public void onRightBtnClick() {
                        // Retry shows the loading view again and restarts the asynchronous config
                        // load, passing this activity to it.
                        showLoadingView("应用数据加载中...");
                        AppConfigManager.getInstance().initAsync(SplashActivity.this);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Continues the chain from gotoMain. A successful gesture setup still routes through the
        // safety question if no answer is stored, while any other result code ends the splash
        // screen.
        if (requestCode == StartActReqCode.SET_UNLOCK_GESTURE) {
            if (resultCode == RESULT_OK) {
                if (TextUtils.isEmpty(MMKVUtil.decode("safe_answer", String.class))) {
                    SafeActivity.start(this, StartActReqCode.SAFE_CODE);
                } else {
                    MainActivity.start(this);
                    finish();
                }
            } else {
                finish();
            }
        } else if (requestCode == StartActReqCode.SAFE_CODE) {
            // After the safety question, MainActivity opens only on RESULT_OK, but the splash
            // screen finishes either way.
            if(resultCode == RESULT_OK){
                MainActivity.start(this);
            }
            finish();
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system UI flags are reapplied each time the window regains focus, for example after
        // one of the dialogs closes.
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

}
