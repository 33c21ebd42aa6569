/*
 * Checks the main screen under Robolectric: paging from the bottom navigation, back, the home
 * carousel's timed turn, the battery-optimisation request and brand guidance at start, and the
 * backend notice shown on window focus. Each test builds its own MainActivity and idles the main
 * looper by hand, so posted and timed work runs only when a test lets it. The notice test knows a
 * background fetch has ended by reading a static flag of OnlineDialog.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.fragments.AppListFragment;
import com.pelvirel.yyyss.fragments.HomeFragment;
import com.pelvirel.yyyss.fragments.MineFragment;
import com.pelvirel.yyyss.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mutil.OnlineDialog;

/** The main screen (pages, back, event 202, battery optimisation and whitelist guidance). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * A page counts as shown only when the pager's current item is the index and the fragment
     * found for that index is of the expected class.
     */
    private static void assertPage(MainActivity main, int page, Class<? extends Fragment> cls) {
        assertEquals(page, ((ViewPager2) main.findViewById(R.id.vp2_main)).getCurrentItem());
        assertTrue(cls.isInstance(main.findFragment(cls, main.getSupportFragmentManager(), page)));
    }

    @Test
    public void bottomNavigationSwitchesPagesAndBackMovesTaskToBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup before the first page check.
        ShadowLooper.idleMainLooper();
        // Swiping is off, so only the navigation or the app's own events change the page.
        assertFalse(((ViewPager2) main.findViewById(R.id.vp2_main)).isUserInputEnabled());
        assertPage(main, 0, HomeFragment.class);
        // The items map to pages in order: home 0, setting 1, lock 2, profile 3.
        tap(main, R.id.bnv_main_setting);
        assertPage(main, 1, SettingFragment.class);
        tap(main, R.id.bnv_main_lock);
        assertPage(main, 2, AppListFragment.class);
        tap(main, R.id.bnv_main_profile);
        assertPage(main, 3, MineFragment.class);
        tap(main, R.id.bnv_main_home);
        assertPage(main, 0, HomeFragment.class);

        // home's app entry sends event 202: the app list
        tap(main, R.id.bg_app);
        assertPage(main, 2, AppListFragment.class);
        // The navigation selection follows the page change too, not only the pager.
        assertEquals(R.id.bnv_main_lock, ((BottomNavigationView) main.findViewById(R.id.bnv_main)).getSelectedItemId());

        // Back sends the task to the background instead of finishing the screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeCarouselTurnsByItselfUntilTheScreenGoes() {
        ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager2 carousel = mainC.get().findViewById(R.id.vp2_home_carousel);
        // Idling without advancing time runs pending posts but leaves the carousel on page 0.
        ShadowLooper.idleMainLooper();
        assertEquals(0, carousel.getCurrentItem());
        // Five seconds of looper time turn it once, from page 0 to 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, carousel.getCurrentItem());
        mainC.pause().stop().destroy();
        // After destroy the same wait leaves it on page 1, so the timed turn stops with the
        // screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, carousel.getCurrentItem());
    }

    @Test
    public void asksForBatteryOptimisationThenShowsWhitelistGuidance() {
        Context app = RuntimeEnvironment.getApplication();
        // the system's settings page that answers the request
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.RequestIgnoreBatteryOptimizations");
        // Registers a system activity that matches the request's action, default category and
        // package scheme, so the request intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings,
                new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package"); }});
        // The brand chosen here selects the guidance text and the auto-start page checked at the
        // end.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request is started for result during setup, before any user step.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        // refused
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("拒绝将无法保证应用长时间后台运行!", ShadowToast.getTextOfLatestToast());

        // granted: the guidance for the brand, whose button opens its auto-start page
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("温馨提示", dialogText(R.id.tv_dialog_title));
        assertEquals("请依次点击 自启动管理 -> 应用锁 -> 允许系统唤醒和允许被其他应用唤醒，如已打开请忽略", dialogText(R.id.tv_dialog_content));
        clickDialog(R.id.tv_dialog_right);
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void showsTheBackendsNoticeOnceAndNoDialogWithoutOne() {
        // True once OnlineDialog's static sFetching is false, meaning no fetch is in progress.
        BooleanSupplier fetched = () -> !(Boolean) ReflectionHelpers.getStaticField(OnlineDialog.class, "sFetching");
        MainActivity main = openMain(1, "1235");
        // Dialogs already shown form the baseline, so only new ones are counted.
        int before = ShadowDialog.getShownDialogs().size();
        // Gaining focus starts a fetch; with no notice on the backend, no dialog appears.
        main.onWindowFocusChanged(true);
        waitFor(fetched);
        assertEquals(before, ShadowDialog.getShownDialogs().size());

        backend.setNotice("今晚22点系统维护");
        main.onWindowFocusChanged(true);
        // Waits for exactly one new dialog, the notice.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == before + 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("今晚22点系统维护", text(notice.findViewById(android.R.id.message)));
        // the dialog takes the focus and gives it back when closed: shown once
        main.onWindowFocusChanged(false);
        // button1 is the platform dialog's positive button.
        notice.findViewById(android.R.id.button1).performClick();
        main.onWindowFocusChanged(true);
        waitFor(fetched);
        assertFalse(notice.isShowing());
        // One over the baseline even after focus returned and a fetch ran, so the notice was not
        // shown again.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }
}
