package com.tallaria.sdk;

import android.app.Application;

import pers.cxd.corelibrary.AppHolder;

/**
 * Sets up the application holder (which the storage reads its context from) and the SDK before
 * the subclass's own onCreate code runs.
 */
public abstract class TallariaApplication extends Application {

    protected abstract TallariaConfig buildTallariaConfig(TallariaConfig.Builder builder);

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.init(this);
        TallariaSDK.init(buildTallariaConfig(new TallariaConfig.Builder()));
    }
}
