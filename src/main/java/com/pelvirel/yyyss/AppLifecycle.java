/*
 * Tracks which of the app's activities exist and whether the app is in the foreground, as one set
 * of lifecycle callbacks for the whole application. onActivityCreated and onActivityDestroyed
 * maintain the running-activity list. onActivityStarted and onActivityStopped move a
 * started-activity counter that flips the background flag. When the first counted activity starts
 * from the background, and both an unlock password and a safety answer are stored, that screen
 * gets a result callback and opens the gesture or PIN input screen chosen by the stored lock
 * theme. A failed check sends the whole task back.
 */
package com.pelvirel.yyyss;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;
import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.SplashActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.tools.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.SingletonFactory;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;

public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "DEBUG_AppLifecycle";

    /**
     * Returns the process-wide instance kept by SingletonFactory; LockSeriesApp registers this
     * same instance as the lifecycle callback.
     */
    public static AppLifecycle getInstance() {
        return SingletonFactory.findOrCreate(AppLifecycle.class);
    }

    private AppLifecycle() {
    }

    /**
     * Starts true so the very first counted activity start is treated as a return to the
     * foreground and runs the unlock check.
     */
    private boolean isBackground = true;

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * Counts started activities that have not yet stopped; the splash screen is skipped both when
     * it starts and when it stops.
     */
    private int mActivityCount;

    /**
     * Holds every created activity until it is destroyed; the getter returns this live list
     * itself, so callers see later additions and removals.
     */
    private final List<Activity> mRunningActivities = new ArrayList<>();

    public List<Activity> getRunningActivities() {
        return mRunningActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mRunningActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Runs for every activity, splash included, before any of the filtering below.
        TaskUtils.hideTask(activity);

        if (activity instanceof SplashActivity) {
            return;
        }

        // The unlock screens are counted but never run the check, so an app screen they cover
        // does not mark the app as background; onActivityStopped counts them down.
        if (activity instanceof AppUnlockPwdActivity || activity instanceof AppUnlockGestureActivity) {
            mActivityCount++;
            isBackground = false;
            return;
        }

        // Only the step from 0 to 1 while in the background triggers the check; a second activity
        // started on top takes the count to 2 and skips it.
        if (++mActivityCount == 1 && isBackground) {
            isBackground = false;
            // 在这里处理从后台返回前台的操作
            // 如果已设置密码弹出密码验证界面
            boolean pwdSetted = !TextUtils.isEmpty(MMKVUtil.decode("unlock_pwd", String.class)) && !TextUtils.isEmpty(MMKVUtil.decode("safe_answer", String.class));

            if (pwdSetted) {
                // Every activity reaching this point must implement UiComponent, because the cast
                // is unchecked.
                UiComponent component = (UiComponent) activity;
                // Registered even on the input and VIP screens, so a non-OK result from either
                // input request moves the whole task to the back instead of letting the user
                // continue.
                component.registerActivityResultCallback((requestCode, resultCode, data) -> {
                    if (requestCode == StartActReqCode.INPUT_UNLOCK_PWD && resultCode != Activity.RESULT_OK) {
                        activity.moveTaskToBack(true);
                    }
                    if (requestCode == StartActReqCode.INPUT_UNLOCK_GESTURE && resultCode != Activity.RESULT_OK) {
                        activity.moveTaskToBack(true);
                    }
                });

                // The input screens and the VIP screen are not covered by another prompt, so a
                // prompt never launches a second prompt over itself.
                if (!(activity instanceof InputUnlockGestureActivity) && !(activity instanceof InputUnlockPwdActivity) && !(activity instanceof VipActivity)) {
                    // Theme 1, the default when nothing is stored, picks the gesture screen and
                    // theme 2 the PIN screen; any other value launches nothing.
                    int unlockTheme = MMKVUtil.decode("lock_theme", 1);
                    if (unlockTheme == 1) {
                        InputUnlockGestureActivity.startForResult(component);
                    } else if (unlockTheme == 2) {
                        InputUnlockPwdActivity.startForResult(component);
                    }
                }

            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped() called with: activity = [" + activity + "]");
        if (activity instanceof SplashActivity) {
            return;
        }

        if (activity instanceof AppUnlockPwdActivity || activity instanceof AppUnlockGestureActivity) {
            // Unlock screens set the flag straight from the count, so stopping the last counted
            // screen marks the app as background.
            isBackground = --mActivityCount <= 0;
            return;
        }

        // The count can fall below zero because splash is not counted; <= 0 still marks
        // background.
        if (--mActivityCount <= 0 && !isBackground) {
            isBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRunningActivities.remove(activity);
    }
}
