/*
 * Registers the app-icon loader with Glide, prepended so that a request such as
 * load(applicationInfo) with Drawable output reaches AppIconModelLoaderFactory before any built-in
 * loader for that model and resource pair.
 */
package com.tallaria.seven_lockseries.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ApplicationInfo.class, Drawable.class, new AppIconModelLoaderFactory(context));
    }
}
