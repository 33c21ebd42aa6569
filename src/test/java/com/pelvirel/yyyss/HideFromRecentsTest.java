/*
 * Checks the hint offered when the first app is locked. Confirming it turns on hide_recent_task,
 * excludes the app's task from recents and ticks the matching box on the settings page. It also
 * checks that a second lock does not show the hint again.
 */
package com.pelvirel.yyyss;

import static com.pelvirel.yyyss.LockSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.fragments.AppListFragment;
import com.pelvirel.yyyss.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Hiding the app's tasks from the recent list, offered once when an app is locked. */
@RunWith(RobolectricTestRunner.class)
public class HideFromRecentsTest extends AppTestSupport {

    @Test
    public void hideFromRecentsHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        // A single app task whose exclusion flag is watched before and after confirming.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        MainActivity main = openMain(1, "1235");
        assertFalse(shadowOf(task).isExcludedFromRecents());
        // Permissions given and the lock hint seen.
        ShadowSettings.setCanDrawOverlays(true);
        enableWatchService();
        MMKVUtil.encode("showed_lock_app_hint", true);

        main.findViewById(R.id.bnv_main_lock).performClick();
        RecyclerView lock = appList(main, AppListFragment.class);
        waitFor(() -> row(lock, "Maps") != null);
        row(lock, "Notes").performClick();
        assertEquals("应用未在多任务栏中隐藏，是否确定开启此功能？", dialogText(R.id.tv_dialog_content));
        // The app is locked already while the hint is open.
        assertTrue(locked(lock, "Notes"));
        clickDialog(R.id.tv_dialog_right);
        assertTrue(MMKVUtil.decode("hide_recent_task", false));
        assertTrue(shadowOf(task).isExcludedFromRecents());
        CheckBox settingBox = page(main, SettingFragment.class).requireView().findViewById(R.id.taskbarHideCheckBox);
        assertTrue(settingBox.isChecked());

        // Asked once only.
        Dialog hint = ShadowDialog.getLatestDialog();
        row(lock, "Maps").performClick();
        assertSame(hint, ShadowDialog.getLatestDialog());
        assertTrue(locked(lock, "Maps"));
    }
}
