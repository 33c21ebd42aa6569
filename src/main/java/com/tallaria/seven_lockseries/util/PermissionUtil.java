/*
 * Makes sure runtime permissions are granted before a feature runs, explaining the need first. If
 * all are already granted, the callback fires at once. Otherwise a dialog, found and driven by
 * reflection, explains why, and its right button starts the XXPermissions request. On denial a
 * second dialog offers the app details settings page, and on return the callback reports whether
 * every permission is now granted. This code only ever calls onGranted on the caller's callback,
 * using the all flag to show whether access is complete.
 */
package com.tallaria.seven_lockseries.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ExceptionUtil;
import pers.cxd.corelibrary.util.reflection.ReflectionUtil;

public class PermissionUtil {
    public static void requestPermissionApi23(UiComponent uiComponent, String permissionDesc, OnPermissionCallback onPermissionCallback, String... permissions) {
        // Already granted: reports every requested permission with all set to true and shows no
        // dialog.
        if (isPermissionGranted(uiComponent.getContext(), permissions)) {
            onPermissionCallback.onGranted(Arrays.asList(permissions), true);
        } else {
            try {
                // the dialog class is looked up and driven by reflection
                Class<?> commonDialogClz = uiComponent.getContext().getClassLoader().loadClass("com.pelvirel.yyyss.widget.dialog.CommonDialog");
                // make receives the UiComponent; each method below is found by name and exact
                // parameter types, so a renamed method or changed signature throws a
                // ReflectiveOperationException, which is rethrown at the end.
                Object commonDialog = ReflectionUtil.invokeStaticMethod(commonDialogClz, "make", UiComponent.class, uiComponent);
                // Set not cancellable; only onRightBtnClick, the authorise button, is handled, so
                // the cancel button starts nothing here.
                ReflectionUtil.invokeMethod(commonDialog, "setCancellable", boolean.class, false);
                ReflectionUtil.invokeMethod(commonDialog, "setTitle", CharSequence.class, "权限申请");
                ReflectionUtil.invokeMethod(commonDialog, "setContent", CharSequence.class, permissionDesc + "，需要您授权后才可使用该功能");
                ReflectionUtil.invokeMethod(commonDialog, "setBtnText", CharSequence.class, CharSequence.class, "取消", "授权");
                Callback callback = new Callback() {
                    @Override
                    public void onRightBtnClick() {
                        // The system request runs only after the user accepts the explanation; a
                        // partial grant is forwarded with all false.
                        XXPermissions.with(uiComponent.getContext()).permission(permissions).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> grantedPermissions, boolean all) {
                                onPermissionCallback.onGranted(grantedPermissions, all);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions, boolean never) {
                                // Also reached when only some permissions are denied; a second
                                // dialog points the user to the app settings page.
                                try {
                                    Object commonDialog = ReflectionUtil.invokeStaticMethod(commonDialogClz, "make", UiComponent.class, uiComponent);
                                    ReflectionUtil.invokeMethod(commonDialog, "setCancellable", boolean.class, false);
                                    ReflectionUtil.invokeMethod(commonDialog, "setTitle", CharSequence.class, "权限申请");
                                    ReflectionUtil.invokeMethod(commonDialog, "setContent", CharSequence.class, "您已拒绝权限申请，本功能暂不能使用，请点击授权按钮，到权限列表页面开启！");
                                    ReflectionUtil.invokeMethod(commonDialog, "setBtnText", CharSequence.class, CharSequence.class, "取消", "授权");
                                    Callback callback = new Callback() {
                                        @Override
                                        public void onRightBtnClick() {
                                            // Registered before the settings page starts, so the
                                            // return is caught. The request code must match the
                                            // request code passed to startActivityForResult below.
                                            uiComponent.registerActivityResultCallback((requestCode, resultCode, data) -> {
                                                if (requestCode == StartActReqCode.API30_ABOVE_REQ_PERMISSION) {
                                                    // No list is passed back; the all flag is recomputed
                                                    // from the current grant state, so returning without
                                                    // enabling anything reports false.
                                                    onPermissionCallback.onGranted(Collections.emptyList(), isPermissionGranted(uiComponent.getContext(), permissions));
                                                }
                                            });
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", uiComponent.getContext().getPackageName(), null));
                                            uiComponent.startActivityForResult(intent, StartActReqCode.API30_ABOVE_REQ_PERMISSION);
                                        }
                                    };
                                    ReflectionUtil.invokeMethod(commonDialog, "setCallback", Callback.class, callback);
                                    ReflectionUtil.invokeMethod(commonDialog, "show");
                                } catch (ReflectiveOperationException e) {
                                    // Reflection failures are rethrown unchecked, so the
                                    // surrounding callback signatures need no throws clause.
                                    throw ExceptionUtil.rethrow(e);
                                }
                            }
                        });
                    }
                };
                ReflectionUtil.invokeMethod(commonDialog, "setCallback", Callback.class, callback);
                ReflectionUtil.invokeMethod(commonDialog, "show");
            } catch (ReflectiveOperationException e) {
                throw ExceptionUtil.rethrow(e);
            }

        }
    }

    /**
     * True only if every listed permission is granted, as XXPermissions.isGranted checks them all.
     */
    public static boolean isPermissionGranted(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }
}
