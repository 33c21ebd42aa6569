/*
 * Drives the lock-theme screen under Robolectric and checks each result in MMKV. One test starts
 * from the gesture theme with PIN "1235". It saves a number lock and then a gesture lock, and
 * toggles fingerprint unlock while the shadow fingerprint and biometric managers change. Each step
 * relies on the state the one before it left.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.CheckBox;

import com.pelvirel.yyyss.activities.InputUnlockGestureActivity;
import com.pelvirel.yyyss.activities.MainActivity;
import com.pelvirel.yyyss.activities.SetLockThemeActivity;
import com.pelvirel.yyyss.activities.SetUnlockGestureActivity;
import com.pelvirel.yyyss.activities.SetUnlockPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import pers.cxd.corelibrary.util.MMKVUtil;

/** Lock theme (gesture or number lock, fingerprint unlock) from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class LockThemeTest extends AppTestSupport {

    @Test
    public void switchesLockThemeAndFingerprint() {
        // Theme 1 is the gesture lock, as the gesture step below stores 1, so the gesture check
        // starts selected.
        MainActivity main = openSettingsPage(1, "1235");
        main.findViewById(R.id.settingLockThemeLayout).performClick();
        SetLockThemeActivity theme = startNext(SetLockThemeActivity.class);
        assertTrue(theme.findViewById(R.id.gestureCheck).isSelected());

        // Number lock: a mismatched confirmation is refused, a matching one is saved.
        theme.findViewById(R.id.numberLayout).performClick();
        ActivityController<SetUnlockPwdActivity> pwdC = next(SetUnlockPwdActivity.class);
        // Eight digits are an entry and its confirmation: "1234" then "4321" differ, so the stored
        // PIN stays "1235".
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "12344321");
        assertEquals("与上次输入不一致，请重新输入！", text(pwdC.get().findViewById(R.id.tv_set_number_pwd_tip)));
        assertEquals("1235", MMKVUtil.decode("unlock_pwd", String.class));
        // Here "1234" twice matches, so it is saved and the theme becomes 2, the number lock.
        type(pwdC.get(), "tv_set_unlock_pwd_keyboard_", "12341234");
        assertEquals("1234", MMKVUtil.decode("unlock_pwd", String.class));
        assertEquals(2, (int) MMKVUtil.decode("lock_theme", 0));
        // The check marks are read only after the setup screen's result reaches the theme screen.
        handBack(pwdC, theme);
        assertTrue(theme.findViewById(R.id.numberCheck).isSelected());
        assertFalse(theme.findViewById(R.id.gestureCheck).isSelected());

        // Gesture lock: too few points are refused, the same pattern twice is saved.
        theme.findViewById(R.id.gestureLayout).performClick();
        ActivityController<SetUnlockGestureActivity> gestureC = next(SetUnlockGestureActivity.class);
        // Three dots is below the minimum the toast names, so nothing is stored.
        draw(gestureC.get().findViewById(R.id.gestureView), 1, 2, 3);
        assertEquals("请输入4个点以上", ShadowToast.getTextOfLatestToast());
        // The same five dots drawn twice confirm the pattern, stored as the ids joined: 1, 2, 3,
        // 6, 9 gives "12369".
        draw(gestureC.get().findViewById(R.id.gestureView), 1, 2, 3, 6, 9);
        draw(gestureC.get().findViewById(R.id.gestureView), 1, 2, 3, 6, 9);
        assertEquals("12369", MMKVUtil.decode("unlock_pwd", String.class));
        assertEquals(1, (int) MMKVUtil.decode("lock_theme", 0));
        handBack(gestureC, theme);
        assertTrue(theme.findViewById(R.id.gestureCheck).isSelected());
        assertFalse(theme.findViewById(R.id.numberCheck).isSelected());

        // Fingerprint: refused without the hardware or an enrolled finger, then on and off.
        CheckBox box = theme.findViewById(R.id.fingerprintCheckBox);
        // The fingerprint shadow reports no hardware at first, so the first click is refused as
        // unsupported.
        theme.findViewById(R.id.fingerprintLayout).performClick();
        assertEquals("当前设备不支持指纹解锁", ShadowToast.getTextOfLatestToast());
        ShadowFingerprintManager fingerprints = Shadow.extract(theme.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        theme.findViewById(R.id.fingerprintLayout).performClick();
        assertEquals("至少在系统中添加一个指纹", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the box unchecked and the stored flag false or absent.
        assertFalse(box.isChecked());
        assertFalse(MMKVUtil.decode("lock_fingerprint", false));
        // With hardware present, one enrolled finger is enough for the click to turn the option
        // on.
        fingerprints.setDefaultFingerprints(1);
        theme.findViewById(R.id.fingerprintLayout).performClick();
        assertTrue(box.isChecked());
        assertTrue(MMKVUtil.decode("lock_fingerprint", false));

        // The gesture screen of the app's own lock offers it where FingerprintUtils finds a sensor.
        ShadowBiometricManager biometrics = Shadow.extract(theme.getSystemService(BiometricManager.class));
        // Biometric authentication stays reported as available for both checks below, so only the
        // stored flag differs between them.
        biometrics.setCanAuthenticate(true);
        InputUnlockGestureActivity input = Robolectric.buildActivity(InputUnlockGestureActivity.class).setup().get();
        assertEquals(View.VISIBLE, input.findViewById(R.id.tvFingerprint).getVisibility());

        theme.findViewById(R.id.fingerprintLayout).performClick();
        assertFalse(box.isChecked());
        // The default of true makes this pass only when false is actually stored.
        assertFalse(MMKVUtil.decode("lock_fingerprint", true));
        input = Robolectric.buildActivity(InputUnlockGestureActivity.class).setup().get();
        assertEquals(View.GONE, input.findViewById(R.id.tvFingerprint).getVisibility());
    }
}
