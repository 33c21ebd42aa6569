package com.tallaria.sdk.util;

import com.tallaria.seven_lockseries.BuildConfig;

public class ChannelUtil {
    /**
     * The channel is the build's flavour.
     */
    public static boolean isVivoChannel() {
        return "vivo".equals(BuildConfig.FLAVOR);
    }
}
