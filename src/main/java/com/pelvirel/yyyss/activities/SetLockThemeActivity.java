/*
 * Lets the user pick how the app is locked: a drawn gesture (lock theme 1), a numeric code (lock
 * theme 2), and optionally fingerprint unlock. setUp reads the stored "lock_theme" and
 * "lock_fingerprint" values from MMKV, finds the views and draws the current choice. Tapping the
 * gesture or number row does not change the theme here; it opens the matching setup screen for a
 * result, and onActivityResult reloads "lock_theme", which that screen writes on success. The
 * fingerprint row is a toggle that saves at once, and it is only switched on when the device
 * reports fingerprint hardware and at least one enrolled fingerprint.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SetLockThemeActivity extends BaseAct implements HHAppView, View.OnClickListener {

    /**
     * Stored lock style, 1 for gesture and 2 for number, defaulting to 1 when nothing is saved;
     * any other value leaves both rows unselected in updateUi.
     */
    int lockTheme;
    /**
     * In-memory copy of "lock_fingerprint"; onClick keeps it, the checkbox and storage changing
     * together.
     */
    boolean lockFingerprint;

    ConstraintLayout fingerprintLayout;
    ConstraintLayout gestureLayout;
    ConstraintLayout numberLayout;
    CheckBox fingerprintCheckBox;
    ImageView ivGesture;
    ImageView ivNumber;
    ImageView gestureCheck;
    ImageView numberCheck;
    TextView tvGesture;
    TextView tvNumber;
    FingerprintManager fingerprintManager;

    public static void start(UiComponent component) {
        component.startActivity(new Intent(component.getContext(), SetLockThemeActivity.class));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_set_lock_theme;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码样式");
        lockTheme = MMKVUtil.decode("lock_theme", 1);
        lockFingerprint = MMKVUtil.decode("lock_fingerprint", false);

        fingerprintLayout = findViewById(R.id.fingerprintLayout);
        gestureLayout = findViewById(R.id.gestureLayout);
        numberLayout = findViewById(R.id.numberLayout);
        fingerprintCheckBox = findViewById(R.id.fingerprintCheckBox);
        ivGesture = findViewById(R.id.ivGesture);
        ivNumber = findViewById(R.id.ivNumber);
        gestureCheck = findViewById(R.id.gestureCheck);
        numberCheck = findViewById(R.id.numberCheck);
        tvGesture = findViewById(R.id.tvGesture);
        tvNumber = findViewById(R.id.tvNumber);

        fingerprintLayout.setOnClickListener(this);
        gestureLayout.setOnClickListener(this);
        numberLayout.setOnClickListener(this);

        // 初始化CheckBox状态
        fingerprintCheckBox.setChecked(lockFingerprint);

        // Must run after the views above are looked up, because updateUi dereferences every one of
        // them.
        updateUi();
        // Fetched last and only read in onClick; the null check there covers a device where no
        // fingerprint service is returned.
        this.fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
    }

    private void updateUi() {
        // Each row's layout, check mark and label are selected only when lockTheme matches, and
        // its icon switches to blue; e.g. lockTheme 2 selects the number row with a blue icon
        // while the gesture row stays unselected with a white icon.
        gestureLayout.setSelected(lockTheme == 1);
        gestureCheck.setSelected(lockTheme == 1);
        tvGesture.setSelected(lockTheme == 1);
        ivGesture.setImageResource(lockTheme == 1 ? R.mipmap.icon_lock_theme_gesture_blue : R.mipmap.icon_lock_theme_gesture_white);
        numberLayout.setSelected(lockTheme == 2);
        numberCheck.setSelected(lockTheme == 2);
        tvNumber.setSelected(lockTheme == 2);
        ivNumber.setImageResource(lockTheme == 2 ? R.mipmap.icon_lock_theme_number_blue : R.mipmap.icon_lock_theme_number_white);

    }

    @Override
    public void onClick(View v) {
        // Both setup screens get the current enhanced-password flag so the new code keeps the same
        // length unless they change it.
        if (v.getId() == R.id.gestureLayout) {
            SetUnlockGestureActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
        } else if (v.getId() == R.id.numberLayout) {
            SetUnlockPwdActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
        } else if (v.getId() == R.id.fingerprintLayout) {
            // Turning off needs no checks; turning on requires hardware and an enrolled
            // fingerprint, and a failed check only shows a toast, leaving the field, checkbox and
            // storage unchanged.
            if (lockFingerprint) {
                // 关闭指纹锁
                lockFingerprint = false;
                fingerprintCheckBox.setChecked(false);
                MMKVUtil.encode("lock_fingerprint", false);
            } else {
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                    ToastUtil.showShort("当前设备不支持指纹解锁");
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    ToastUtil.showShort("至少在系统中添加一个指纹");
                } else {
                    // 开启指纹锁
                    lockFingerprint = true;
                    fingerprintCheckBox.setChecked(true);
                    MMKVUtil.encode("lock_fingerprint", true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a RESULT_OK from either setup screen triggers the same
        // reload; a cancelled or backed-out setup keeps the old theme on screen.
        if (resultCode == RESULT_OK) {
            lockTheme = MMKVUtil.decode("lock_theme", 1);
            updateUi();
        }
    }
}
