/*
 * Groups an app's label, its ApplicationInfo, its UsageStats and a duration already formatted as
 * text. All four are set once and never validated, so a null passed in comes back unchanged from
 * the matching getter.
 */
package com.tallaria.seven_lockseries.data;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;

public class AppStatInfo {
    private final CharSequence appName;
    private final ApplicationInfo applicationInfo;
    private final UsageStats usageStats;
    private final String duration;

    public AppStatInfo(CharSequence appName, ApplicationInfo applicationInfo, UsageStats usageStats, String duration) {
        this.appName = appName;
        this.applicationInfo = applicationInfo;
        this.usageStats = usageStats;
        this.duration = duration;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public String getDuration() {
        return duration;
    }
}
