/*
 * Feeds the watch service foreground-package events and checks which unlock screen, if any, it
 * starts. Settings go into MMKV before the service is enabled or between events. The later writes
 * to lock_theme, unlock_state and unlock_info show that the service reads the store as each event
 * arrives. The second test covers the short-exit window and lock-again after the screen is
 * unlocked.
 */
package com.pelvirel.yyyss;

import static com.pelvirel.yyyss.LockSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import pers.cxd.corelibrary.util.MMKVUtil;

/** The watch service: a locked app coming to the front asks for the password. */
@RunWith(RobolectricTestRunner.class)
public class AppWatchServiceTest extends AppTestSupport {
    /**
     * The one package both tests put in denied_app_packages.
     */
    static final String NOTES = "com.example.notes";

    @Test
    public void lockedAppAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher package is installed so that an event from it counts as reaching the home
        // screen, which the unlock_state check further down relies on.
        installLauncher("com.example.launcher");
        // The pages saved the locked app before the user turned the service on.
        MMKVUtil.encode("denied_app_packages", Collections.singleton(NOTES));
        AppWatchService service = enableWatchService();

        // The flags are compared exactly, so any extra flag on the started intent fails this
        // assertion.
        service.onAccessibilityEvent(event(NOTES));
        Intent intent = lastStarted();
        assertEquals(AppUnlockGestureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NOTES, intent.getStringExtra(AppUnlockGestureActivity.PARAMS));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, intent.getFlags());
        // An unlisted package starts nothing, so a null next start here means the maps event
        // produced no activity.
        service.onAccessibilityEvent(event("com.example.maps"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once unlocked it stays open until the launcher is reached.
        MMKVUtil.encode("unlock_state", false);
        service.onAccessibilityEvent(event(NOTES));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Reaching the launcher sets unlock_state back to true, so the app asks again on its next
        // event.
        service.onAccessibilityEvent(event("com.example.launcher"));
        assertTrue(MMKVUtil.decode("unlock_state", false));
        // With theme 2 the PIN screen is started; the default theme gave the gesture screen above.
        MMKVUtil.encode("lock_theme", 2);
        service.onAccessibilityEvent(event(NOTES));
        assertEquals(AppUnlockPwdActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void shortExitAndLockAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKVUtil.encode("denied_app_packages", Collections.singleton(NOTES));
        // short_exit lets an app that was left recently reopen without asking.
        MMKVUtil.encode("short_exit", true);
        AppWatchService service = enableWatchService();

        // Left 10 s ago: opens without asking, and the time is renewed.
        long now = System.currentTimeMillis();
        // unlock_info entries are "package---millis" strings; here the app was left 10 000 ms ago,
        // inside the window.
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + (now - 10_000)));
        service.onAccessibilityEvent(event(NOTES));
        assertNull(shadowOf(app).getNextStartedActivity());
        Set<String> info = MMKVUtil.decode("unlock_info", new HashSet<>());
        assertEquals(1, info.size());
        // The entry is rewritten with a time no earlier than the test's own now, so the window
        // restarts from this opening.
        assertTrue(Long.parseLong(info.iterator().next().split("---")[1]) >= now);
        // Left more than 60 s ago: asks.
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + (now - 61_000)));
        service.onAccessibilityEvent(event(NOTES));
        assertEquals(AppUnlockGestureActivity.class.getName(), lastStarted().getComponent().getClassName());

        // With lock-again on, unlocking the screen makes it ask again at once.
        MMKVUtil.encode("lock_again", true);
        // A time of now alone would fall inside the window; only the user-present broadcast with
        // lock_again on makes it ask.
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + now));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling the main looper runs the broadcast receiver before the next event is handled;
        // without it the event would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
        service.onAccessibilityEvent(event(NOTES));
        assertEquals(AppUnlockGestureActivity.class.getName(), lastStarted().getComponent().getClassName());
    }
}
