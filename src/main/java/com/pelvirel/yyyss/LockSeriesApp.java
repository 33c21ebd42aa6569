/*
 * Application class that builds the SDK configuration from string resources. On create it forces
 * the light theme and registers AppLifecycle, so every activity start and stop in the process is
 * tracked.
 */
package com.pelvirel.yyyss;

import androidx.appcompat.app.AppCompatDelegate;

import com.tallaria.sdk.TallariaApplication;
import com.tallaria.sdk.TallariaConfig;

public class LockSeriesApp extends TallariaApplication {

    @Override
    protected TallariaConfig buildTallariaConfig(TallariaConfig.Builder builder) {
        // Every value comes from a string resource, and debug is fixed off.
        return builder.baseUrl(getString(R.string.base_url))
                .appId(getString(R.string.app_id))
                .appKey(getString(R.string.app_key))
                .appName(getString(R.string.app_name))
                .buglyKey(getString(R.string.bugly_app_key))
                .umengKey(getString(R.string.umeng_app_key))
                .debug(false)
                .build();
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the SDK base class is set up before lock tracking starts.
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        registerActivityLifecycleCallbacks(AppLifecycle.getInstance());
    }
}
