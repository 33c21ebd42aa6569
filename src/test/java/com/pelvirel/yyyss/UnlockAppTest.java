/*
 * Exercises the lock over another app. Settings are written to MMKV and the watch service is
 * enabled. A window event for the locked package makes the service start an unlock screen, which
 * the test builds from the started intent and drives. The gesture and PIN tests check wrong and
 * right entries, vibration, the stored unlock time, short exit, back, fingerprint unlock and the
 * membership prompt after the free period. A third test builds the grid in code and checks a match
 * on the last allowed try.
 */
package com.pelvirel.yyyss;

import static com.pelvirel.yyyss.LockSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.util.MMKVUtil;

/** The unlock screens the watch service opens over a locked app. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAppTest extends AppTestSupport {
    /**
     * Package of the locked app in both screen tests.
     */
    static final String NOTES = "com.example.notes";

    @Test
    public void gestureScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher package is the app switched to between opens of the locked one.
        installLauncher("com.example.launcher");
        MMKVUtil.encode("unlock_pwd", "1235");
        MMKVUtil.encode("shock_tip", true);
        MMKVUtil.encode("intruder_camera", false);
        // Skin type 2 with this image is what the screen shows as its background, checked just
        // below.
        MMKVUtil.encode("lock_skin_type", 2);
        MMKVUtil.encode("lock_skin", R.mipmap.pic_skin_3);
        // Only this package is in the locked set.
        MMKVUtil.encode("denied_app_packages", Collections.singleton(NOTES));
        // Unlocked once before, long ago.
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + (System.currentTimeMillis() - 120_000)));
        AppWatchService service = enableWatchService();

        // The event makes the service start the unlock screen, and the test builds it from that
        // started intent.
        service.onAccessibilityEvent(event(NOTES));
        AppUnlockGestureActivity screen = Robolectric.buildActivity(AppUnlockGestureActivity.class, lastStarted()).setup().get();
        assertEquals(R.mipmap.pic_skin_3, shadowOf(((ImageView) screen.findViewById(R.id.ivLockBg)).getDrawable()).getCreatedFromResId());
        LockGestureViewGroup gesture = screen.findViewById(R.id.gestureView);

        // 1, 2, 3, 6 joins to "1236", not "1235". So the error title shows and, with the shock tip
        // on, the device vibrates for 200 ms.
        draw(gesture, 1, 2, 3, 6);
        assertEquals("密码错误！请重新输入密码", text(screen.findViewById(R.id.tv_fls_title)));
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertFalse(screen.isFinishing());
        // Taken before the right pattern, so the renewed time must be at or after it.
        long now = System.currentTimeMillis();
        draw(gesture, 1, 2, 3, 5);
        assertTrue(screen.isFinishing());
        // Read with a default of true, so the check needs a stored false.
        assertFalse(MMKVUtil.decode("unlock_state", true));
        Set<String> info = MMKVUtil.decode("unlock_info", new HashSet<>());
        // The record is renewed, not added: one entry, with the time after "---" at or after the
        // moment taken.
        assertEquals(1, info.size());
        assertTrue(Long.parseLong(info.iterator().next().split("---")[1]) >= now);

        // With short exit turned on, left and opened again within a minute: no question.
        MMKVUtil.encode("short_exit", true);
        service.onAccessibilityEvent(event("com.example.launcher"));
        service.onAccessibilityEvent(event(NOTES));
        // The last unlock was moments ago, inside the minute, so no screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Later it asks again; back goes to the launcher.
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + (now - 61_000)));
        service.onAccessibilityEvent(event(NOTES));
        screen = Robolectric.buildActivity(AppUnlockGestureActivity.class, lastStarted()).setup().get();
        screen.onBackPressed();
        // Back starts a home intent rather than returning to the locked app.
        assertTrue(lastStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pinScreenAndFingerprint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncher("com.example.launcher");
        // Theme 2 brings up the PIN screen instead of the gesture one.
        MMKVUtil.encode("lock_theme", 2);
        MMKVUtil.encode("unlock_pwd", "2580");
        MMKVUtil.encode("lock_fingerprint", true);
        MMKVUtil.encode("intruder_camera", false);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        MMKVUtil.encode("denied_app_packages", Collections.singleton(NOTES));
        MMKVUtil.encode("unlock_info", Collections.singleton(NOTES + "---" + (System.currentTimeMillis() - 120_000)));
        AppWatchService service = enableWatchService();

        service.onAccessibilityEvent(event(NOTES));
        AppUnlockPwdActivity screen = Robolectric.buildActivity(AppUnlockPwdActivity.class, lastStarted()).setup().get();
        type(screen, "tv_fls_keyboard_", "1111");
        assertEquals("密码错误！请重新输入密码", text(screen.findViewById(R.id.tv_fls_title)));
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating()); // shock tip off
        assertFalse(screen.isFinishing());
        type(screen, "tv_fls_keyboard_", "2580");
        assertTrue(screen.isFinishing());
        // Still one record: the right PIN renews the package's time in place.
        assertEquals(1, MMKVUtil.decode("unlock_info", new HashSet<>()).size());

        // The fingerprint unlocks the next time.
        service.onAccessibilityEvent(event("com.example.launcher"));
        // Leaving for the launcher and coming back brings up a new screen.
        service.onAccessibilityEvent(event(NOTES));
        screen = Robolectric.buildActivity(AppUnlockPwdActivity.class, lastStarted()).setup().get();
        View fingerprint = screen.findViewById(R.id.tvFingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        // The first idle lets the click start the prompt before the shadow reports success. The
        // second idle delivers the success, which shows the toast and finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(MMKVUtil.decode("unlock_state", true));

        // After the ten free minutes the screen asks for membership instead.
        MMKVUtil.encode("first_cd_time", System.currentTimeMillis() - 11 * 60 * 1000L);
        service.onAccessibilityEvent(event("com.example.launcher"));
        service.onAccessibilityEvent(event(NOTES));
        // Setup alone raises the membership dialog; nothing is typed.
        Robolectric.buildActivity(AppUnlockPwdActivity.class, lastStarted()).setup();
        assertEquals("当前功能需要加入会员后才可继续使用，是否去开通会员？", dialogText(R.id.tv_dialog_content));
    }

    /**
     * A grid built in code: nine dots, so the stored form (the ids joined) reads back; the right
     * pattern on the last allowed try is no lock-out; the pattern is not written to the log.
     */
    @Test
    public void gridBuiltInCodeReadsBackTheStoredPattern() {
        LockGestureViewGroup grid = new LockGestureViewGroup(RuntimeEnvironment.getApplication());
        for (int pass = 0; pass < 2; pass++) { // the dots are added by the first measure
            // Exact 900 by 900 specs give the grid a fixed size for its dots.
            grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        }
        grid.layout(0, 0, 900, 900);
        // Nine children confirm the first measure added the dots.
        assertEquals(9, grid.getChildCount());
        List<String> calls = new ArrayList<>();
        // Only the match result and the lock-out are recorded, since no gesture is being set here.
        grid.setOnLockGestureViewListener(new LockGestureViewGroup.OnLockGestureViewListener() {
            public void onGestureEvent(boolean matched) { calls.add("matched " + matched); }
            public void onUnmatchedExceedBoundary() { calls.add("locked out"); }
            public void onBlockSelected(int cId) { }
            public void onFirstSetGesture(boolean ok, List<Integer> choose) { }
            public void onSecondSetGesture(boolean ok, List<Integer> choose) { }
        });
        // The stored form of the pattern 1, 2, 3, 6, 9.
        grid.setString("12369");
        // One try is allowed, so the draw below is the last allowed one.
        grid.setUnMatchExceedBoundary(1);
        draw(grid, 1, 2, 3, 6, 9);
        // Exactly one call, a match, and no lock-out.
        assertEquals(Collections.singletonList("matched true"), calls);
        // Scans every line logged under the grid's tag for the ids in list form.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LockGestureViewGroup")) {
            assertFalse(item.msg, item.msg.contains("1, 2, 3, 6, 9"));
        }
    }
}
