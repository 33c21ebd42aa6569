/*
 * Follows the chain of requirements that a tap on an app row must pass before it locks the app. In
 * order, these are a background-start app-op on one manufacturer, the overlay permission, the
 * accessibility service and a one-time recents hint. Each tap stops at the first unmet
 * requirement, so the test repeats the tap after meeting each one. Once locked, the package is
 * stored under denied_app_packages, both the home and app-list pages show it, and the watch
 * service starts the gesture lock for it. After the free period, taps open the membership dialog
 * instead.
 */
package com.pelvirel.yyyss;

import static com.pelvirel.yyyss.LockSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.AppUnlockGestureActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.VipActivity;
import com.pelvirel.yyyss.fragments.AppListFragment;
import com.pelvirel.yyyss.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Choosing apps to lock on the home page and the app-list page. */
@RunWith(RobolectricTestRunner.class)
public class LockAppsTest extends AppTestSupport {

    /**
     * Reports SDK_INT as 8.0 for one click and then restores the real value. The click takes the
     * 8.0 branch while later steps still see the test's SDK.
     */
    private static void tapOnAndroid8(View row) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        row.performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void chooseAppsToLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        installWithoutLauncher("com.example.sync", "Sync");
        MainActivity main = openMain(1, "1235");
        RecyclerView home = appList(main, HomeFragment.class);
        // The list fills and loads its icons asynchronously, so the test waits for both the row
        // and its drawable.
        waitFor(() -> row(home, "Notes") != null
                && ((ImageView) row(home, "Notes").findViewById(R.id.iv_app_icon)).getDrawable() != null);
        assertFalse(locked(home, "Notes"));
        // Sync was installed without a launcher activity, so it gets no row.
        assertNull(row(home, "Sync"));
        // Visiting the app-list tab once creates its fragment and view so appList can reach it
        // later. The test then returns home.
        main.findViewById(R.id.bnv_main_lock).performClick();
        RecyclerView lock = appList(main, AppListFragment.class);
        waitFor(() -> row(lock, "Maps") != null);
        main.findViewById(R.id.bnv_main_home).performClick();

        // A Xiaomi phone that refuses starts from the background asks for that first.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        row(home, "Notes").performClick();
        clickDialog(R.id.tv_dialog_right);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());
        shadowOf(ops).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Then the overlay permission, then the accessibility service.
        row(home, "Notes").performClick();
        // Without the overlay permission the tap only shows the overlay dialog. The tap is
        // repeated after the permission is granted.
        assertEquals("悬浮窗权限", dialogText(R.id.tv_dialog_title));
        ShadowSettings.setCanDrawOverlays(true);
        row(home, "Notes").performClick();
        assertEquals("无障碍辅助服务", dialogText(R.id.tv_dialog_title));
        clickDialog(R.id.tv_dialog_right);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, lastStarted().getAction());
        AppWatchService service = enableWatchService();
        // Then, once, the hint to lock the app in the recent list.
        row(home, "Notes").performClick();
        clickDialog(R.id.tv_dialog_right);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());
        assertEquals(Collections.emptySet(), MMKVUtil.decode("denied_app_packages", new HashSet<>()));

        // Now the tap locks the app: stored, shown on both pages, watched, kept alive (on Android
        // 8.0 too, which has no restriction on starts from the background).
        tapOnAndroid8(row(home, "Notes"));
        // The left button skips the recents step and lets the lock go through on this tap.
        clickDialog(R.id.tv_dialog_left); // leaves the app in the recent list
        assertEquals(Collections.singleton("com.example.notes"), MMKVUtil.decode("denied_app_packages", new HashSet<>()));
        assertTrue(locked(home, "Notes"));
        assertTrue(locked(lock, "Notes"));
        assertFalse(locked(lock, "Maps"));
        // A window event for the now-locked package makes the service start the gesture unlock
        // screen.
        service.onAccessibilityEvent(event("com.example.notes"));
        assertEquals(AppUnlockGestureActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertEquals("应用监控服务", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // The connected service keeps a silent MediaPlayer, found by field name, started and
        // looping alongside its foreground notification.
        MediaPlayer player = ReflectionHelpers.getField(service, "mNoSoundMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        // Unlocking it on the app-list page.
        tapOnAndroid8(row(lock, "Notes"));
        assertEquals(Collections.emptySet(), MMKVUtil.decode("denied_app_packages", new HashSet<>()));
        assertFalse(locked(home, "Notes"));

        // After the ten free minutes the membership is asked for and nothing changes.
        MMKVUtil.encode("first_cd_time", System.currentTimeMillis() - 11 * 60 * 1000L);
        row(lock, "Maps").performClick();
        assertEquals("当前功能需要加入会员后才可继续使用，是否去开通会员？", dialogText(R.id.tv_dialog_content));
        clickDialog(R.id.tv_dialog_right);
        assertEquals(VipActivity.class.getName(), lastStarted().getComponent().getClassName());
        row(home, "Maps").performClick();
        assertEquals("当前功能需要加入会员后才可继续使用，是否去开通会员？", dialogText(R.id.tv_dialog_content));
        assertEquals(Collections.emptySet(), MMKVUtil.decode("denied_app_packages", new HashSet<>()));
    }
}
