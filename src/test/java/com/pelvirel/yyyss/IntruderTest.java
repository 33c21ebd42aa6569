/*
 * Covers the intruder-photo feature in two scenarios. The settings screen, reached from main
 * through settings and the intruder list, writes the error count chosen in a popup and a
 * camera-gated switch to MMKV. The locked-app PIN screen takes a front-camera picture into
 * files/intruder once the configured number of wrong PINs is reached. The intruder list then shows
 * that picture with its time, opens it on a tap and deletes it after a long press. The scenarios
 * share state only through MMKV keys and the app's files directory.
 */
package com.pelvirel.yyyss;

import static com.pelvirel.yyyss.LockSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.AppUnlockPwdActivity;
import com.pelvirel.yyyss.activities.IntruderActivity;
import com.pelvirel.yyyss.activities.IntruderPicActivity;
import com.pelvirel.yyyss.activities.IntruderSettingActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.SettingActivity;
import com.tallaria.seven_lockseries.data.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Pictures of whoever gets the password wrong too often. */
@RunWith(RobolectricTestRunner.class)
public class IntruderTest extends AppTestSupport {

    @Test
    public void intruderSettings() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain(1, "1235");
        main.findViewById(R.id.bg_setting).performClick();
        startNext(SettingActivity.class).findViewById(R.id.intruderPicLayout).performClick();
        startNext(IntruderActivity.class).findViewById(R.id.tv_intruder_setting).performClick();
        IntruderSettingActivity setting = startNext(IntruderSettingActivity.class);
        CheckBox box = setting.findViewById(R.id.intruderSwitchCheckBox);
        assertTrue(box.isChecked());
        // Before any choice the screen shows a count of 5 with the switch on.
        assertEquals("5", text(setting.findViewById(R.id.tvErrorCount)));

        // The count from the popup.
        setting.findViewById(R.id.errorCountLayout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RadioGroup group = popup.getContentView().findViewById(R.id.rgErrorCount);
        // Clicking the group's third child stores 3 under input_error_number, updates the label
        // and dismisses the popup.
        group.getChildAt(2).performClick();
        assertEquals(3, (int) MMKVUtil.decode("input_error_number", 0));
        assertEquals("3", text(setting.findViewById(R.id.tvErrorCount)));
        assertFalse(popup.isShowing());

        // Off, then on again, which needs the camera: refused, then granted.
        setting.findViewById(R.id.intruderSwitchLayout).performClick();
        assertFalse(box.isChecked());
        assertFalse(MMKVUtil.decode("intruder_camera", true));
        setting.findViewById(R.id.intruderSwitchLayout).performClick();
        // Turning it on asks for CAMERA first, and the box stays unchecked until the permission
        // exists.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(setting).getLastRequestedPermission().requestedPermissions);
        // A denial delivered for request code 1 produces a toast pointing to the settings and
        // leaves the switch off.
        setting.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("开启此功能需要开启相机权限，请前往设置授权。", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        // Once the permission is granted at application level, the same click turns the switch on
        // without a new request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        setting.findViewById(R.id.intruderSwitchLayout).performClick();
        assertTrue(box.isChecked());
        assertTrue(MMKVUtil.decode("intruder_camera", false));
    }

    @Test
    public void wrongTriesTakeAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Preset state: lock theme 2 (which leads to the PIN screen built below), PIN 2580, a
        // threshold of 3 wrong tries, and notes as the only locked package.
        MMKVUtil.encode("lock_theme", 2);
        MMKVUtil.encode("unlock_pwd", "2580");
        MMKVUtil.encode("input_error_number", 3);
        MMKVUtil.encode("denied_app_packages", Collections.singleton("com.example.notes"));
        AppWatchService service = enableWatchService();
        // A window change to the locked package makes the service start the unlock screen, and
        // lastStarted supplies that intent to build it.
        service.onAccessibilityEvent(event("com.example.notes"));
        AppUnlockPwdActivity screen = Robolectric.buildActivity(AppUnlockPwdActivity.class, lastStarted()).setup().get();
        // The camera permission is asked for first.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow application and also reported through the
        // callback, so both checks in the screen see it.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        File dir = new File(app.getFilesDir(), "intruder");
        // With a threshold of 3, two wrong PINs leave no folder behind even after the looper runs.
        // The third creates exactly one file.
        type(screen, "tv_fls_keyboard_", "1111");
        type(screen, "tv_fls_keyboard_", "1112");
        // Idling runs the work the screen posted, so any capture has finished before the folder is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dir.exists());
        type(screen, "tv_fls_keyboard_", "1113");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dir.list().length);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The list shows it with its time, opens it, deletes it.
        IntruderActivity list = Robolectric.buildActivity(IntruderActivity.class).setup().get();
        RecyclerView pics = list.findViewById(R.id.intruderRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pics.getChildCount());
        // The time label must have the shape yyyy-MM-dd HH:mm:ss.
        assertTrue(text(pics.getChildAt(0).findViewById(R.id.tv_time)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View pic = pics.getChildAt(0).findViewById(R.id.riv_intruder);
        pic.performClick();
        IntruderPicActivity view = startNext(IntruderPicActivity.class);
        FileInfo shown = view.getIntent().getParcelableExtra(IntruderPicActivity.PARAMS);
        // The opened screen receives the FileInfo for the one file in the folder through the
        // PARAMS extra.
        assertEquals(new File(dir, dir.list()[0]).getAbsolutePath(), shown.getPath());
        // A long press (the finger held, then lifted) asks to delete it, and opens nothing.
        shadowOf(app).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        // The DOWN event is followed by one second of looper time so the long-press timeout fires
        // before the UP event.
        pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("是否删除本张入侵者照片？", dialogText(R.id.tv_dialog_content));
        // Confirming with the right button deletes the file, shows a toast and leaves the folder
        // empty.
        clickDialog(R.id.tv_dialog_right);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
        assertEquals(View.VISIBLE, list.findViewById(R.id.intruderLayout).getVisibility());
    }
}
