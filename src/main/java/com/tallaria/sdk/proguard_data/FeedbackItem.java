package com.tallaria.sdk.proguard_data;

/**
 * One row of the feedback list. Status 1 waits for a reply, 2 is replied, 99 is finished.
 */
public class FeedbackItem {
    private int id;
    private String type;
    private String describe;
    private String addtime;
    private int status;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescribe() {
        return describe;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getStatus() {
        return status;
    }
}
