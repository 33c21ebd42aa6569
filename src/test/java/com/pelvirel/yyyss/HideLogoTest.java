/*
 * Walks from the settings page into the icon-disguise screen and checks what picking an icon does.
 * The chosen launcher component is enabled and the one in use before it is disabled. The chosen
 * index is stored under "app_icon" and the tick moves to the new row. The package's launch intent
 * then resolves to the chosen component. Both choices act on the same PackageManager and MMKV
 * state, so the second checks what the first left behind.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

import com.pelvirel.yyyss.activities.HideLogoActivity;
import com.pelvirel.yyyss.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Disguise the launcher icon as one of ten others. */
@RunWith(RobolectricTestRunner.class)
public class HideLogoTest extends AppTestSupport {

    @Test
    public void chosenIconReplacesTheLauncherEntry() {
        // the disguise switch is open on the backend
        MainActivity main = openSettingsPage(1, "1235");
        // The disguise row is asserted visible before the click, since the click is only
        // meaningful when the switch shows it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingLockHideLayout).getVisibility());
        main.findViewById(R.id.settingLockHideLayout).performClick();
        HideLogoActivity hide = startNext(HideLogoActivity.class);
        // check_1 showing on entry means the default icon is the current choice.
        assertEquals(View.VISIBLE, hide.findViewById(R.id.check_1).getVisibility());
        PackageManager pm = hide.getPackageManager();
        ComponentName standard = new ComponentName(hide, "com.pelvirel.yyyss.default");
        ComponentName clock = new ComponentName(hide, "com.pelvirel.yyyss.clock");
        ComponentName music = new ComponentName(hide, "com.pelvirel.yyyss.music");

        // Tapping the clock row should disable the default component, enable the clock one, store
        // 2 and move the tick from check_1 to check_2.
        hide.findViewById(R.id.clockLayout).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(clock));
        assertEquals(2, (int) MMKVUtil.decode("app_icon", 0));
        assertEquals(View.VISIBLE, hide.findViewById(R.id.check_2).getVisibility());
        assertEquals(View.GONE, hide.findViewById(R.id.check_1).getVisibility());
        assertEquals("桌面图标将会在五秒之后切换！期间点击图标提示\"应用未安装\"", ShadowToast.getTextOfLatestToast());
        // The launch intent resolving to the clock component shows that the enable/disable pair
        // took effect in the package manager, not only in the stored index.
        assertEquals(clock, pm.getLaunchIntentForPackage(hide.getPackageName()).getComponent());

        // The next choice disables the clock, not the default entry again.
        hide.findViewById(R.id.musicLayout).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(clock));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(music));
        // Music is stored as index 10. Only clock was enabled before this tap, so the default
        // component stays disabled.
        assertEquals(10, (int) MMKVUtil.decode("app_icon", 0));
        assertEquals(music, pm.getLaunchIntentForPackage(hide.getPackageName()).getComponent());
    }
}
