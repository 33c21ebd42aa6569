/*
 * Helps keep the app running in the background across phone brands. checkPhoneFirm maps
 * Build.BRAND to one of the IS_ keys, or to an empty string for other brands. getOpenMethodStr
 * turns that key into a menu path for the user to follow, and gotoWhiteListSetting opens the
 * brand's own auto-start settings screen through the two showActivity overloads. Separately,
 * isIgnoringBatteryOptimizations and requestIgnoreBatteryOptimizations check for, and ask for,
 * exemption from system battery optimization; the outcome returns to the activity under
 * REQEST_IGNORING.
 */
package com.tallaria.seven_lockseries.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.tallaria.seven_lockseries.R;

/**
 * 各种机型开启应用保活界面
 */
public class AppKeepAliveUtils {

    // 是否是华为
    final static String IS_HUAWEI = "isHuawei";
    // 是否是小米
    final static String IS_XIAOMI = "isXiaomi";
    // 是否是OPPO
    final static String IS_OPPO = "isOppo";
    // 是否是realme
    final static String IS_REALME = "isRealme";
    // 是否是VIVO
    final static String IS_VIVO = "isVivo";
    // 是否是魅族
    final static String IS_MEIZU = "isMeizu";
    // 是否是Samsung
    final static String IS_SAMSUNG = "isSamsung";
    // 是否是乐视
    final static String IS_LETV = "isLetv";
    // 是否是锤子
    final static String IS_SMARTISAN = "isSmartisan";

    /**
     * 是否已忽略电池优化
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // A null PowerManager is read as not exempt, so callers get false rather than a crash.
        PowerManager pWM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pWM != null) {
            // Asks about this app's own package name only.
            if (pWM.isIgnoringBatteryOptimizations(context.getPackageName()))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Request code passed to startActivityForResult; the activity's result handler compares
     * against it to recognise the return from the exemption dialog.
     */
    public static final int REQEST_IGNORING = 300;

    /**
     * 请求忽略电池优化
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The dialog starts only if some activity handles the intent; otherwise nothing opens
            // and no result arrives. Any exception is printed and swallowed.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivityForResult(intent, REQEST_IGNORING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过直接打开app的方法
     * @param packName 安装app的包名
     */
    public static void showActivity(String packName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Unlike the two-argument overload, failures here are not caught and reach the caller;
        // gotoWhiteListSetting relies on that to try the next package.
        Intent intent = packageManager.getLaunchIntentForPackage(packName);
        context.startActivity(intent);
    }

    /**
     * 通过启动某个页面也就是某个类的方式
     * @param packName   包名
     * @param activityDir 具体的页面
     */
    public static void showActivity(String packName, String activityDir, Context context) {
        try {
            Intent intent = new Intent();
            // Targets the screen by explicit package and class, with FLAG_ACTIVITY_NEW_TASK so a
            // non-activity context can start it.
            intent.setComponent(new ComponentName(packName, activityDir));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the named screen cannot start, for example because the class is absent on this
            // build, the general system settings page opens instead and the exception does not
            // reach the caller.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 根据厂商名获取开启后台保活方式
     */
    public static String getOpenMethodStr(Context context) {
        // Each case returns the menu path in that brand's settings app, with the app name inserted
        // where the path names the app.
        switch (checkPhoneFirm()) {
            case IS_HUAWEI:
                return "耗电详情 ->启动管理 ->允许自启动和允许后台活动/应用和服务 -> 应用启动管理 -> 关闭《"+context.getString(R.string.app_name)+"》自动管理 -> 运行自启动 、允许关联启动以及允许后台活动";
            case IS_XIAOMI:
                return "自启动管理 -> "+context.getString(R.string.app_name)+" -> 允许系统唤醒和允许被其他应用唤醒";
            case IS_OPPO:
                return "权限隐私 -> 自启动管理 -> 允许应用自启动";
            case IS_REALME:
                return "耗电管理 -> 允许完全后台行为、允许应用自启动和允许应用关联启动";
            case IS_MEIZU:
                return "权限管理 -> 后台管理 -> 点击应用 -> 允许后台运行";
            case IS_SAMSUNG:
                return "自动运行应用程序 -> 打开应用开关 -> 电池管理 -> 未监视的应用程序 -> 添加应用";
            case IS_LETV:
                return "自启动管理 -> 允许应用自启动";
            case IS_SMARTISAN:
                return "权限管理 -> 自启动权限管理 -> 点击应用 -> 允许被系统启动";
        }
        // Reached for IS_VIVO and for the empty key of unrecognised brands, since neither has a
        // case above.
        return "权限管理 -> 自启动 -> 允许应用自启动";
    }

    /**
     * 检查手机厂商
     */
    public static String checkPhoneFirm() {
        try {
            // Lower-casing lets brand values of any case match; for example HONOR and Honor both
            // map to IS_HUAWEI.
            String brand = Build.BRAND.toLowerCase();
            if (brand.equals("huawei") || brand.equals("honor")) {
                return IS_HUAWEI;
            } else if (brand.equals("xiaomi") || brand.equals("redmi")) {
                if (Build.BRAND != null) {
                    return IS_XIAOMI;
                }
            } else if (brand.equals("oppo")) {
                if (Build.BRAND != null) {
                    return IS_OPPO;
                }
            } else if (brand.equals("realme")) {
                if (Build.BRAND != null) {
                    return IS_REALME;
                }
            } else if (brand.equals("vivo")) {
                if (Build.BRAND != null) {
                    return IS_VIVO;
                }
            } else if (brand.equals("meizu")) {
                if (Build.BRAND != null) {
                    return IS_MEIZU;
                }
            } else if (brand.equals("samsung")) {
                if (Build.BRAND != null) {
                    return IS_SAMSUNG;
                }
            } else if (brand.equals("letv")) {
                if (Build.BRAND != null) {
                    return IS_LETV;
                }
            } else if (brand.equals("smartisan")) {
                if (Build.BRAND != null) {
                    return IS_SMARTISAN;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unrecognised brand, or an exception while reading it, yields this value, which
        // matches no IS_ key.
        return "";
    }

    /**
     * 跳转到各厂商的自启动白名单设置页面
     */
    public static void gotoWhiteListSetting(Context context) {
        // checkPhoneFirm runs again for each branch tested; an unrecognised brand falls through
        // every branch and opens nothing.
        if (checkPhoneFirm().equals(IS_HUAWEI)) {
            try {
                // Screen chosen by SDK level: 28 and up and 23 to 25 use one screen, 26 and 27
                // another, and below 23 a third.
                if (Build.VERSION.SDK_INT >= 28) {
                    showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", context);
                } else if (Build.VERSION.SDK_INT >= 26) {
                    //华为8.0的
                    showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity", context);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", context);
                } else {
                    showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.com.huawei.permissionmanager.ui.MainActivity", context);
                }
            } catch (Exception e) {
                // The two-argument showActivity handles its own failure by opening system
                // settings, so this catch runs only if that fallback also throws.
                showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity", context);
            }
        } else if (checkPhoneFirm().equals(IS_XIAOMI)) {
            showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", context);
        } else if (checkPhoneFirm().equals(IS_OPPO) || checkPhoneFirm().equals(IS_REALME)) {
            // IS_OPPO and IS_REALME share the same screens.
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    showActivity("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity", context);
                } else {
                    showActivity("com.color.safecenter",
                            "com.color.safecenter.permission.startup.StartupAppListActivity", context);
                }
            } catch (Exception e) {
                // These fallbacks use the one-argument showActivity, whose exceptions propagate,
                // so each failure moves on to the next package and the last one reaches the
                // caller.
                try {
                    showActivity("com.oppo.safe", context);
                } catch (Exception e1) {
                    try {
                        showActivity("com.coloros.oppoguardelf", context);
                    } catch (Exception e2) {
                        showActivity("com.coloros.safecenter", context);
                    }
                }
            }
        } else if (checkPhoneFirm().equals(IS_VIVO)) {
            // SDK 23 and up use the permission manager screen; older versions use a screen in
            // another package.
            if (Build.VERSION.SDK_INT >= 23) {
                showActivity("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity", context);
            } else {
                showActivity("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity", context);
            }
        } else if (checkPhoneFirm().equals(IS_MEIZU)) {
            // Opens the package's launch entry rather than a specific screen, so a missing package
            // throws to the caller.
            showActivity("com.meizu.safe", context);
        } else if (checkPhoneFirm().equals(IS_SAMSUNG)) {
            try {
                showActivity("com.samsung.android.sm_cn",  "com.samsung.android.sm_cn.com.samsung.android.sm.ui.ram.AutoRunActivity", context);
            } catch (Exception e) {
                showActivity("com.samsung.android.sm", context);
            }
        } else if (checkPhoneFirm().equals(IS_LETV)) {
            showActivity("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity", context);
        } else if (checkPhoneFirm().equals(IS_SMARTISAN)) {
            showActivity("com.smartisanos.security", context);
        }
    }

}
