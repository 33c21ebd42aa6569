package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Job: the check on return from the background (gesture for lock theme 1, PIN for 2). */
@RunWith(RobolectricTestRunner.class)
public class ReturnLockTest extends AppTestSupport {

    /** The check the app started on coming back, skipping the main screen's other requests. */
    private static <T extends Activity> ActivityController<T> check(Class<T> cls, int requestCode, Activity from) {
        Intent intent;
        do {
            intent = FirstStartTest.nextStarted();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        assertEquals(requestCode, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void typePin(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("tv_fls_keyboard_" + c, "id", pin.getPackageName())).performClick();
        }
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
        FirstStartTest.draw(gesture.findViewById(R.id.gestureView), 1, 4, 7, 9);
        assertEquals("密码错误！请重新输入密码", ((TextView) gesture.findViewById(R.id.tv_fls_title)).getText().toString());
        assertFalse(gesture.isFinishing());
        FirstStartTest.draw(gesture.findViewById(R.id.gestureView), 1, 4, 7, 8);
        FirstStartTest.handBack(gesture, main);
        gestureC.pause().stop().destroy();
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // to the background and back, with the number lock
        MMKVUtil.encode("lock_theme", 2);
        mainC.pause().stop();
        mainC.restart().resume();
        ActivityController<InputUnlockPwdActivity> pinC = check(InputUnlockPwdActivity.class, 201, main);
        typePin(pinC.get(), "1234");
        assertEquals("密码错误！请重新输入密码", ((TextView) pinC.get().findViewById(R.id.tv_fls_title)).getText().toString());
        assertFalse(pinC.get().isFinishing());
        // leaving without unlocking
        pinC.get().onBackPressed();
        FirstStartTest.handBack(pinC.get(), main);
        pinC.pause().stop().destroy();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        mainC.pause().stop();
        mainC.restart().resume();
        pinC = check(InputUnlockPwdActivity.class, 201, main);
        typePin(pinC.get(), "1478");
        assertEquals(Activity.RESULT_OK, shadowOf(pinC.get()).getResultCode());
        assertTrue(pinC.get().isFinishing());
    }
}
