/*
 * Describes one installed app for display. The package name, label and icon are fixed at
 * construction, while the lock flag can change later through setLock. The icon is typed Object, so
 * any value a caller or image loader accepts can be stored.
 */
package com.tallaria.seven_lockseries.data;

public class AppInfo {
    private final String packageName;
    private final CharSequence appName;
    private final Object icon;
    private boolean isLock;

    /**
     * Leaves isLock at its default, false.
     */
    public AppInfo(String packageName, CharSequence appName, Object icon) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
    }

    public AppInfo(String packageName, CharSequence appName, Object icon, boolean isLock) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.isLock = isLock;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public Object getIcon() {
        return icon;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
