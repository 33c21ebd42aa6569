package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvirel.yyyss.activities.MainActivity;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Steps the settings, theme, skin and icon job tests share. */
final class JobSteps {
    private JobSteps() {
    }

    /**
     * A later start as the splash runs it: the config is loaded from the backend and, with a
     * password and an answer stored, the main screen opens (on its home page).
     */
    static MainActivity openMain(int lockTheme, String pwd) {
        MMKVUtil.encode("unlock_pwd", pwd);
        MMKVUtil.encode("lock_theme", lockTheme);
        MMKVUtil.encode("safe_answer", "cat");
        AtomicBoolean loaded = new AtomicBoolean();
        AppConfigManager.getInstance().initAsync(new AppConfigManager.InitCallback() {
            @Override
            public void initSuccess() {
                loaded.set(true);
            }

            @Override
            public void initFailed() {
            }
        });
        AppTestSupport.waitFor(loaded::get);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen's battery-optimisation request
        }
        return main;
    }

    /** The main screen of a later start, on its settings page. */
    static MainActivity openSettingsPage(int lockTheme, String pwd) {
        MainActivity main = openMain(lockTheme, pwd);
        main.findViewById(R.id.bnv_main_setting).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The next activity the app started, with its controller. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The child has finished: it goes away and its caller gets its result. */
    static void handBack(ActivityController<? extends Activity> child, Activity caller) {
        Activity a = child.get();
        assertTrue(a.isFinishing());
        child.pause().stop().destroy();
        shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Presses the keys of a PIN pad whose keys are named prefix + digit. */
    static void type(Activity activity, String prefix, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier(prefix + c, "id", activity.getPackageName())).performClick();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws a pattern through the dots with these ids (1..9, row by row). */
    static void draw(LockGestureViewGroup grid, int... dots) {
        if (grid.getChildCount() == 0 || grid.getChildAt(0).getWidth() == 0) {
            // the dots are added in onMeasure and measured by the next pass
            grid.requestLayout();
            ShadowLooper.idleMainLooper();
        }
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            View dot = grid.findViewById(dots[i]);
            x = dot.getLeft() + dot.getWidth() / 2f;
            y = dot.getTop() + dot.getHeight() / 2f;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
