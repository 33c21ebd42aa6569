/*
 * Four distinct int event codes, 200 to 203, compared by value.
 */
package com.tallaria.seven_lockseries.constant;

public interface EventCodes {
    int DENIED_APP_CHANGED = 200;
    int SWITCH_TO_LIMIT = 201;
    int SWITCH_TO_APPLIST = 202;
    int HIDE_RECENT = 203;
}
