package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvirel.yyyss.activities.InputUnlockPwdActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.SafeActivity;
import com.pelvirel.yyyss.activities.SetUnlockPwdActivity;
import com.pelvirel.yyyss.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pers.cxd.corelibrary.util.MMKVUtil;

/** The settings page and the advanced settings screen, each saved as it changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    @Test
    public void settingsPageSavesEachSwitch() {
        backend.setSwitch("Show-Hide-Logo", false, 0);
        // The shock row exists below Android 12 only, so the page is opened as on Android 11.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        MainActivity main = openSettingsPage(2, "1234");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals(View.GONE, main.findViewById(R.id.settingLockHideLayout).getVisibility());

        main.findViewById(R.id.settingShockLayout).performClick();
        main.findViewById(R.id.settingLockAgainLayout).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.shockCheckBox)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.lockAgainCheckBox)).isChecked());
        assertTrue(MMKVUtil.decode("shock_tip", false));
        // read by AppWatchService when the screen is unlocked
        assertTrue(MMKVUtil.decode("lock_again", false));

        main.findViewById(R.id.settingTaskbarHideLayout).performClick();
        clickDialog(R.id.tv_dialog_left);
        assertFalse(MMKVUtil.decode("hide_recent_task", false));
        main.findViewById(R.id.settingTaskbarHideLayout).performClick();
        clickDialog(R.id.tv_dialog_right);
        assertTrue(((CheckBox) main.findViewById(R.id.taskbarHideCheckBox)).isChecked());
        assertTrue(MMKVUtil.decode("hide_recent_task", false));

        // Change the password: the number lock's setup screen, as the lock theme is 2.
        main.findViewById(R.id.settingPwdLayout).performClick();
        ActivityController<SetUnlockPwdActivity> pwdC = next(SetUnlockPwdActivity.class);
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "56785678");
        assertTrue(pwdC.get().isFinishing());
        assertEquals("5678", MMKVUtil.decode("unlock_pwd", String.class));

        // The PIN screen vibrates on a wrong PIN while the shock tip is on, and not once it is off.
        InputUnlockPwdActivity input = Robolectric.buildActivity(InputUnlockPwdActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) input.getSystemService(Context.VIBRATOR_SERVICE);
        type(input, "tv_fls_keyboard_", "1234");
        assertEquals("密码错误！请重新输入密码", text(input.findViewById(R.id.tv_fls_title)));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        main.findViewById(R.id.settingShockLayout).performClick();
        assertFalse(MMKVUtil.decode("shock_tip", true));
        input = Robolectric.buildActivity(InputUnlockPwdActivity.class).setup().get();
        shadowOf(vibrator).reset();
        type(input, "tv_fls_keyboard_", "1234");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // On Android 12 and later the row is hidden and the tip stored off.
        main.findViewById(R.id.settingShockLayout).performClick();
        MainActivity later = openSettingsPage(2, "5678");
        assertEquals(View.GONE, later.findViewById(R.id.settingShockLayout).getVisibility());
        assertFalse(MMKVUtil.decode("shock_tip", true));
    }

    @Test
    public void advancedSettingsSaveAtOnce() {
        MainActivity main = openMain(2, "1234");
        main.findViewById(R.id.bg_setting).performClick();
        SettingActivity setting = startNext(SettingActivity.class);

        // Enhanced password: a six-digit PIN, which the PIN screen then asks for.
        setting.findViewById(R.id.enhancedPwdLayout).performClick();
        ActivityController<SetUnlockPwdActivity> pwdC = next(SetUnlockPwdActivity.class);
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "1234");
        assertFalse(pwdC.get().isFinishing());
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "56123456");
        assertEquals("123456", MMKVUtil.decode("unlock_pwd", String.class));
        assertTrue(MMKVUtil.decode("use_enhance_pwd", false));
        handBack(pwdC, setting);
        assertTrue(((CheckBox) setting.findViewById(R.id.enhancedPwdCheckBox)).isChecked());
        InputUnlockPwdActivity input = Robolectric.buildActivity(InputUnlockPwdActivity.class).setup().get();
        type(input, "tv_fls_keyboard_", "123456");
        assertTrue(input.isFinishing());

        // Safety question: the stored answer is shown and a new one replaces it.
        setting.findViewById(R.id.safetyProblemLayout).performClick();
        ActivityController<SafeActivity> safeC = next(SafeActivity.class);
        EditText answer = safeC.get().findViewById(R.id.etAnswer);
        assertEquals("cat", answer.getText().toString());
        answer.setText("dog");
        safeC.get().findViewById(R.id.tvSubmit).performClick();
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("dog", MMKVUtil.decode("safe_answer", String.class));
        handBack(safeC, setting);

        // Short exit: cancelling the dialog changes nothing, confirming turns it on.
        CheckBox shortExit = setting.findViewById(R.id.shortExitCheckBox);
        setting.findViewById(R.id.shortExitLayout).performClick();
        clickDialog(R.id.tv_dialog_left);
        assertFalse(shortExit.isChecked());
        assertFalse(MMKVUtil.decode("short_exit", false));
        setting.findViewById(R.id.shortExitLayout).performClick();
        clickDialog(R.id.tv_dialog_right);
        assertTrue(shortExit.isChecked());
        // read by AppWatchService to let a just-unlocked app back in for 60 s
        assertTrue(MMKVUtil.decode("short_exit", false));
    }
}
