package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pers.cxd.corelibrary.util.MMKVUtil;

/**
 * The check on return from the background (gesture for lock theme 1, PIN for 2), and none
 * after an unlock screen over the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnLockTest extends AppTestSupport {

    /** The check the app started on coming back, skipping the main screen's other requests. */
    private static <T extends Activity> ActivityController<T> check(Class<T> cls, int requestCode, Activity from) {
        Intent intent;
        do {
            intent = nextStarted();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        assertEquals(requestCode, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @Test
    public void returnAsksForGestureOrPin() {
        MMKVUtil.encode("unlock_pwd", "1478");
        MMKVUtil.encode("safe_answer", "杭州");
        MMKVUtil.encode("lock_theme", 1);
        // the app comes to the front: the first counted start of the process
        ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainC.get();

        ActivityController<InputUnlockGestureActivity> gestureC = check(InputUnlockGestureActivity.class, 213, main);
        InputUnlockGestureActivity gesture = gestureC.get();
        draw(gesture.findViewById(R.id.gestureView), 1, 4, 7, 9);
        assertEquals("密码错误！请重新输入密码", text(gesture.findViewById(R.id.tv_fls_title)));
        assertFalse(gesture.isFinishing());
        draw(gesture.findViewById(R.id.gestureView), 1, 4, 7, 8);
        handBack(gestureC, main);
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // to the background and back, with the number lock
        MMKVUtil.encode("lock_theme", 2);
        mainC.pause().stop();
        mainC.restart().resume();
        ActivityController<InputUnlockPwdActivity> pinC = check(InputUnlockPwdActivity.class, 201, main);
        type(pinC.get(), "tv_fls_keyboard_", "1234");
        assertEquals("密码错误！请重新输入密码", text(pinC.get().findViewById(R.id.tv_fls_title)));
        assertFalse(pinC.get().isFinishing());
        // leaving without unlocking
        pinC.get().onBackPressed();
        handBack(pinC, main);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        mainC.pause().stop();
        mainC.restart().resume();
        pinC = check(InputUnlockPwdActivity.class, 201, main);
        type(pinC.get(), "tv_fls_keyboard_", "1478");
        assertEquals(Activity.RESULT_OK, shadowOf(pinC.get()).getResultCode());
        assertTrue(pinC.get().isFinishing());
        handBack(pinC, main);

        // a locked app's unlock screen comes up over the main screen, which stops, and is unlocked:
        // no trip to the background
        ActivityController<AppUnlockGestureActivity> unlockC = Robolectric.buildActivity(AppUnlockGestureActivity.class,
                new Intent().putExtra(AppUnlockGestureActivity.PARAMS, "com.example.notes")).setup();
        mainC.pause().stop();
        draw(unlockC.get().findViewById(R.id.gestureView), 1, 4, 7, 8);
        assertTrue(unlockC.get().isFinishing());
        mainC.restart().resume();
        unlockC.pause().stop().destroy();
        for (Intent started; (started = nextStarted()) != null; ) {
            assertNotEquals(InputUnlockPwdActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        // a real one still asks
        mainC.pause().stop();
        mainC.restart().resume();
        check(InputUnlockPwdActivity.class, 201, main);
    }
}
