/*
 * Helpers the locking tests import statically. They install fake packages into Robolectric's
 * shadow package manager, turn on and connect AppWatchService the way the system would, build the
 * window event the service reacts to, and find rows and lock boxes in the main screen's app lists.
 * Because lastStarted clears the started-activity queue, each call sees only starts made after the
 * previous call.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Steps the locking tests share: installed apps, the main screen's app lists, the watch service. */
final class LockSteps {

    /** An installed app with a launcher entry. */
    static void install(String pkg, String label) throws Exception {
        // The package must exist before an activity can be added to it.
        installWithoutLauncher(pkg, label);
        // The launcher activity is named pkg + ".Main" with a MAIN/LAUNCHER filter. The lock lists
        // show only packages that have one, as the missing Sync row shows.
        addActivity(new ComponentName(pkg, pkg + ".Main"), Intent.CATEGORY_LAUNCHER);
    }

    static void installWithoutLauncher(String pkg, String label) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the list rows display and that row() matches.
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
    }

    /** A home launcher, which the watch service looks up. */
    static void installLauncher(String pkg) throws Exception {
        // The filter has MAIN with both HOME and DEFAULT, since resolving a home intent requires
        // the DEFAULT category.
        addActivity(new ComponentName(pkg, pkg + ".Home"), Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
    }

    private static void addActivity(ComponentName component, String... categories) throws Exception {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent keeps a second call for the same component from adding it twice.
        spm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) filter.addCategory(category);
        spm.addIntentFilterForActivity(component, filter);
    }

    /** The user turns the accessibility service on in the system settings, which connects it. */
    static AppWatchService enableWatchService() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the enabled flag and the service list are written, and the list entry takes the
        // package/class form.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AppWatchService.class.getName());
        // The media player's shadow plays only what it is told of: the silent sound in res/raw.
        Uri blank = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.blank_mp3);
        // Media info of 1000 ms duration and 0 preparation delay lets the service's silent player
        // prepare and start under the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, blank), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppWatchService service = Robolectric.buildService(AppWatchService.class).create().get();
        // buildService().create() does not connect the service, so onServiceConnected is called by
        // hand to run its setup.
        service.onServiceConnected();
        return service;
    }

    static AccessibilityEvent event(String pkg) {
        // A window-state change carrying a package name reports that package as the one in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    static RecyclerView appList(MainActivity main, Class<? extends Fragment> cls) {
        // requireView throws if the fragment has no view yet, which is why LockAppsTest visits the
        // app-list tab first.
        return AppTestSupport.page(main, cls).requireView().findViewById(R.id.appListRecyclerView);
    }

    /**
     * Scans only the attached children, so a row that is not yet laid out yields null. Callers
     * wait or idle first.
     */
    static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.tv_app_name)).getText())) return row;
        }
        return null;
    }

    /** The lock box of the app's row once the list has settled. */
    static boolean locked(RecyclerView list, String label) {
        // One second of looper time lets pending list updates run. A missing row throws here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((CheckBox) row(list, label).findViewById(R.id.cb_app_lock)).isChecked();
    }

    /** The activity the app started last; the earlier ones are dropped. */
    static Intent lastStarted() {
        Intent last = AppTestSupport.nextStarted();
        // Fails with a message at this point instead of a NullPointerException later in the
        // caller.
        assertNotNull("nothing started", last);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }
}
