/*
 * Handles a wake broadcast by logging; including this in the message shows which receiver instance
 * took each delivery.
 */
package com.tallaria.seven_lockseries.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 唤醒广播接收器，收到广播时仅打印日志
 */
public class WakeReceiver extends BroadcastReceiver {
    private static final String TAG = "DEBUG_WakeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: wake! " + this);
    }
}
