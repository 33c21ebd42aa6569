/*
 * Creates the ApplicationInfo-to-Drawable loader that GlideModule registers. Each build call
 * returns a new AppIconModuleLoader sharing the context given here. The multi-factory is ignored
 * because that loader delegates to no other loader.
 */
package com.tallaria.seven_lockseries.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class AppIconModelLoaderFactory implements ModelLoaderFactory<ApplicationInfo, Drawable> {
    private final Context mContext;
    AppIconModelLoaderFactory(Context ctx) {
        mContext = ctx;
    }

    @NonNull
    @Override
    public ModelLoader<ApplicationInfo, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new AppIconModuleLoader(mContext);
    }

    @Override
    public void teardown() {

    }
}
