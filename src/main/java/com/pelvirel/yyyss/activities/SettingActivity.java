/*
 * Shows two stored lock preferences as checkboxes and lets the user change them. setUp reads the
 * values once into fields and mirrors them on the boxes; the click listeners sit on the rows, not
 * the boxes. The enhanced-password row never flips its flag directly. It opens the gesture or
 * password setup screen for the stored lock theme, asking for the opposite state, and
 * onActivityResult reads the stored flag back afterwards. The short-exit row flips and saves its
 * flag only after the user confirms a dialog.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SettingActivity extends BaseAct implements HHAppView, View.OnClickListener {

    ConstraintLayout enhancedPwdLayout;
    ConstraintLayout intruderPicLayout;
    ConstraintLayout safetyProblemLayout;
    ConstraintLayout shortExitLayout;

    CheckBox enhancedPwdCheckBox;
    CheckBox shortExitCheckBox;

    /**
     * Cached copies of the stored flags. They have to stay in step with storage and with the
     * checkboxes, which the dialog callback and onActivityResult keep up.
     */
    boolean useEnhancePwd;
    boolean shortExit;

    int lockTheme;

    public static void start(UiComponent uiComponent) {
        uiComponent.startActivity(new Intent(uiComponent.getContext(), SettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("高级设置");

        enhancedPwdLayout = findViewById(R.id.enhancedPwdLayout);
        intruderPicLayout = findViewById(R.id.intruderPicLayout);
        safetyProblemLayout = findViewById(R.id.safetyProblemLayout);
        shortExitLayout = findViewById(R.id.shortExitLayout);
        enhancedPwdLayout.setOnClickListener(this);
        intruderPicLayout.setOnClickListener(this);
        safetyProblemLayout.setOnClickListener(this);
        shortExitLayout.setOnClickListener(this);

        enhancedPwdCheckBox = findViewById(R.id.enhancedPwdCheckBox);
        shortExitCheckBox = findViewById(R.id.shortExitCheckBox);

        // Missing keys fall back to false for both flags and to 1 for the theme, so a fresh
        // install shows both boxes unchecked and uses the gesture flow.
        useEnhancePwd = MMKVUtil.<Boolean>decode("use_enhance_pwd",false);
        // 1 = gesture unlock, 2 = password unlock
        lockTheme = MMKVUtil.decode("lock_theme", 1);
        shortExit = MMKVUtil.decode("short_exit", false);

        enhancedPwdCheckBox.setChecked(useEnhancePwd);
        shortExitCheckBox.setChecked(shortExit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enhancedPwdLayout:
                // The requested state is the negation of the cached flag. A lock theme other than
                // 1 or 2 makes this row do nothing.
                if (lockTheme == 1) {
                    SetUnlockGestureActivity.startForResult(SettingActivity.this, !useEnhancePwd);
                }else if (lockTheme == 2){
                    SetUnlockPwdActivity.startForResult(this, !useEnhancePwd);
                }
                break;
            case R.id.intruderPicLayout:
                IntruderActivity.start(SettingActivity.this);
                break;
            case R.id.safetyProblemLayout:
                SafeActivity.start(SettingActivity.this, StartActReqCode.SAFE_CODE);
                break;
            case R.id.shortExitLayout:
                shortExitLock();
                break;
        }
    }

    private void shortExitLock(){
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示")
                .setContent("此功能开启后，应用解锁后短暂退出，再次进入时无需重复解锁，是否确定本次操作？")
                .setBtnText("取消","确定")
                .setCallback(new Callback() {
                    @Override
                    public void onLeftBtnClick() {

                    }

                    @Override
                    public void onRightBtnClick() {
                        // Only the confirm button gets here. It toggles the cached flag, updates
                        // the box and persists the new value, so cancelling leaves all three
                        // unchanged.
                        shortExit = !shortExit;
                        shortExitCheckBox.setChecked(shortExit);
                        MMKVUtil.encode("short_exit",shortExit);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == StartActReqCode.SET_UNLOCK_PWD
                    || requestCode == StartActReqCode.SET_UNLOCK_GESTURE) {
                // The flag is read back from storage rather than derived from what was requested,
                // so the box shows whatever the setup screen stored. A non-OK result skips this,
                // and the box keeps its old state.
                useEnhancePwd = MMKVUtil.<Boolean>decode("use_enhance_pwd",false);
                enhancedPwdCheckBox.setChecked(useEnhancePwd);
            }
        }
    }
}
