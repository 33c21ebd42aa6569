package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.SplashActivity;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import pers.cxd.corelibrary.util.MMKVUtil;

/**
 * Base of the tests: the backend replacement runs for the test class (each class has a JVM of
 * its own), and the steps the tests share: waiting for background work, opening what the app
 * starts, handing results back, dialogs, toasts, texts, PIN pads, gestures and pictures on the device.
 */
public abstract class AppTestSupport {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(8642);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; background work gets up to five seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Puts a picture on the device as a camera app does: a media store row, then the file at its path. */
    protected static Uri putPicture(String folder, String name, byte[] png) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png);
        }
        return uri;
    }

    /** What the launcher does: opens the activity behind the enabled launcher alias. */
    protected static ActivityController<SplashActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /**
     * A later start from the launcher: with a password and an answer stored, the splash loads the
     * config and opens the main screen (on its home page). What that screen starts itself (the
     * battery-optimisation request, the return check's unlock screen) is not answered here.
     */
    protected static MainActivity openMain(int lockTheme, String pwd) {
        MMKVUtil.encode("agreed_protocol", true);
        MMKVUtil.encode("unlock_pwd", pwd);
        MMKVUtil.encode("lock_theme", lockTheme);
        MMKVUtil.encode("safe_answer", "cat");
        launch();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = startNext(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The main screen of a later start, on its settings page. */
    protected static MainActivity openSettingsPage(int lockTheme, String pwd) {
        MainActivity main = openMain(lockTheme, pwd);
        tap(main, R.id.bnv_main_setting);
        return main;
    }

    /** The main screen's page of this class, once the looper has settled. */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity the app started last (Robolectric hands them back newest first), or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, which must be of the given class, opened as the system would. */
    protected static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            fail("started " + intent + ", not " + cls.getSimpleName());
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static <T extends Activity> T startNext(Class<T> cls) {
        return next(cls).get();
    }

    /** The child has finished: its caller gets its result (the child stops later, as on a device). */
    protected static void handBack(Activity child, Activity caller) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The same, then the child goes away. */
    protected static void handBack(ActivityController<? extends Activity> child, Activity caller) {
        handBack(child.get(), caller);
        child.pause().stop().destroy();
    }

    protected static void clickDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return text(dialog.findViewById(id));
    }

    /** The text a TextView shows; null where there is no such view. */
    protected static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static void toast(String expected) {
        waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Presses the keys of a PIN pad whose keys are named prefix + digit. */
    protected static void type(Activity activity, String prefix, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier(prefix + c, "id", activity.getPackageName())).performClick();
        }
    }

    /** Draws a pattern through the dots with these ids (1..9, row by row). */
    protected static void draw(LockGestureViewGroup grid, int... dots) {
        if (grid.getChildCount() == 0 || grid.getChildAt(0).getWidth() == 0) {
            // the dots are added in onMeasure and laid out by the next pass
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
