package com.tallaria.sdk.proguard_data;

/**
 * One of the app's remote switches: open or not, and a number that goes with it.
 */
public class AppSwitch {
    private String code;
    private boolean open;
    private int val1;

    public String getCode() {
        return code;
    }

    public boolean isOpen() {
        return open;
    }

    public int getVal1() {
        return val1;
    }
}
