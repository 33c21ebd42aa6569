/*
 * Turns an ApplicationInfo model into Glide load data that pairs a cache key with an
 * AppIconFetcher for that app.
 */
package com.tallaria.seven_lockseries.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class AppIconModuleLoader implements ModelLoader<ApplicationInfo, Drawable> {
    private final Context mContext;

    AppIconModuleLoader(Context ctx) {
        mContext = ctx;
    }

    @Nullable
    @Override
    public LoadData<Drawable> buildLoadData(@NonNull ApplicationInfo applicationInfo, int width, int height, @NonNull Options options) {
        // The key is the ApplicationInfo itself, and width, height and options are ignored, so
        // every size requested for one model shares a key and fetches the full icon.
        return new LoadData<>(new ObjectKey(applicationInfo), new AppIconFetcher(mContext, applicationInfo));
    }

    /**
     * Accepts every ApplicationInfo, so with the prepend registration this loader is tried before
     * others for that model type.
     */
    @Override
    public boolean handles(@NonNull ApplicationInfo applicationInfo) {
        return true;
    }
}
