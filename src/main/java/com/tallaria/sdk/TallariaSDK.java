/*
 * Keeps one static configuration set by init; getConfig throws IllegalStateException until init
 * stores a non-null value.
 */
package com.tallaria.sdk;

public class TallariaSDK {
    
    private static TallariaConfig sConfig;

    public static void init(TallariaConfig config) {
        TallariaSDK.sConfig = config;
    }
    
    public static TallariaConfig getConfig() {
        if (sConfig == null) throw new IllegalStateException("please check if init is called");
        return sConfig;
    }
}
