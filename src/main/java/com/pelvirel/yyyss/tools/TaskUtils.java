/*
 * Applies the hide_recent_task setting to the tasks of this app.
 */
package com.pelvirel.yyyss.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import pers.cxd.corelibrary.util.MMKVUtil;

public class TaskUtils {

    /**
     * 按设置在多任务栏中隐藏或显示本应用，关闭设置时恢复显示
     */
    public static void hideTask(Activity activity) {
        boolean hide = MMKVUtil.decode("hide_recent_task", false);
        // getAppTasks lists only this app's own tasks, so no other app is affected.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.setExcludeFromRecents(hide);
        }
    }
}
