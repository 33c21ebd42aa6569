package com.tallaria.sdk.proguard_data;

/**
 * The latest version the backend offers.
 */
public class AppUpdateBean {
    private int vercode;
    private String vername;
    private String log;
    private String downurl;

    public int getVercode() {
        return vercode;
    }

    public String getVername() {
        return vername;
    }

    public String getLog() {
        return log;
    }

    public String getDownurl() {
        return downurl;
    }
}
