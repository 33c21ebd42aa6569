/*
 * Supplies an installed app's icon to Glide. AppIconModuleLoader creates one fetcher per load with
 * the ApplicationInfo model, and loadData asks the PackageManager for that app's icon and hands
 * the Drawable straight to the callback.
 */
package com.tallaria.seven_lockseries.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public class AppIconFetcher implements DataFetcher<Drawable> {
    private final Context mCtx;
    private final ApplicationInfo mApplicationInfo;

    public AppIconFetcher(Context ctx, ApplicationInfo applicationInfo) {
        this.mCtx = ctx;
        this.mApplicationInfo = applicationInfo;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
        // Runs synchronously on the thread Glide calls it from and never reports through
        // onLoadFailed; any exception from loadIcon escapes loadData.
        callback.onDataReady(mApplicationInfo.loadIcon(mCtx.getPackageManager()));
    }

    /**
     * Nothing to release or interrupt, since no stream or background work is started.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
