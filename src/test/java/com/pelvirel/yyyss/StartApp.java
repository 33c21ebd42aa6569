package com.pelvirel.yyyss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;

/**
 * The app's start (README): does the launcher's part under Robolectric and no more. It starts the
 * backend replacement, lets Robolectric create the real LockSeriesApp from the manifest, starts the
 * activity behind the enabled MAIN/LAUNCHER alias, then lets the app run, starting what it starts,
 * and prints the visible texts of each screen, dialog and toast it shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(8642);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityInfo alias = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            System.out.println("launcher entry " + alias.name + " -> " + alias.targetActivity);
            Set<Object> printed = new HashSet<>();
            int toasts = 0;
            for (int step = 0; step < 40 && intent != null; step++) {
                if (intent.getComponent() != null) {
                    String name = intent.getComponent().equals(alias.getComponentName())
                            ? alias.targetActivity : intent.getComponent().getClassName();
                    Activity activity = Robolectric.buildActivity(
                            Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                    print("screen " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                } else {
                    System.out.println("== asks the system for " + intent.getAction());
                }
                intent = null;
                for (int wait = 0; wait < 20 && intent == null; wait++) {
                    // Background work (the config load from the backend) comes back on the main looper.
                    Thread.sleep(150);
                    ShadowLooper.idleMainLooper();
                    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                        if (dialog.isShowing() && printed.add(dialog)) {
                            print("dialog", dialog.getWindow().getDecorView());
                        }
                    }
                    if (ShadowToast.shownToastCount() > toasts) {
                        toasts = ShadowToast.shownToastCount();
                        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                    }
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            backend.stop();
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
