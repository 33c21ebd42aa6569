package com.tallaria.sdk.base;

import android.os.Bundle;
import android.util.Log;

import com.tallaria.sdk.manager.AppConfigManager;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.MMKVUtil;

/**
 * Start-up: protocol consent on the first start, then the app's data, then {@link #gotoMain()}.
 */
public abstract class BaseSplashActivity extends BaseAct implements IAppView, AppConfigManager.InitCallback {
    private static final String TAG = "BaseSplashActivity";

    @Override
    public void setUp(Bundle savedInstanceState) {
        if (MMKVUtil.decode("agreed_protocol", false)) {
            loadAppData();
        } else {
            showProtocolDialog();
        }
    }

    public abstract void showProtocolDialog();

    /**
     * The subclass calls this once the user agreed; it is remembered, so later starts skip the
     * dialog.
     */
    protected void onUserAgreedProtocol() {
        MMKVUtil.encode("agreed_protocol", true);
        loadAppData();
    }

    private void loadAppData() {
        showLoadingView("应用数据加载中...");
        AppConfigManager.getInstance().initAsync(this);
    }

    @Override
    public void initSuccess() {
        // Splash ads come from an outside ad network that this build leaves out: the switches are
        // read and no ad is shown.
        AppConfigManager manager = AppConfigManager.getInstance();
        if (manager.isSwtOpen(getAdSwtCode())) {
            Log.i(TAG, "splash ad on (value " + manager.getSwtVal1(getAdValueSwtCode(), 0) + "), no ad network here");
        }
        gotoMain();
    }

    public abstract String getAdSwtCode();

    public abstract String getAdValueSwtCode();

    protected abstract void gotoMain();
}
