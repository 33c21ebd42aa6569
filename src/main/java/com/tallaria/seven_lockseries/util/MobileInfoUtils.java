/*
 * Returns the device manufacturer name that android.os.Build reports.
 */
package com.tallaria.seven_lockseries.util;

import android.os.Build;

public class MobileInfoUtils {

    /**
     * 手机厂商，如 Xiaomi、vivo
     */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }
}
