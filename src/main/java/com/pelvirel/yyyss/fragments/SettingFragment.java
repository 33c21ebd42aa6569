/*
 * Lets the user toggle lock-related preferences stored through MMKVUtil, and opens the screens for
 * the unlock pattern or password, lock theme, skin and hidden logo. setUp loads three stored
 * booleans into fields and check boxes. Each toggle row inverts its box and writes the new value
 * under the same key, so the box, field and storage stay equal. Hiding from recent tasks goes
 * through a confirmation dialog and TaskUtils. The HIDE_RECENT event reloads that flag from
 * storage so the box follows changes made elsewhere.
 */
package com.pelvirel.yyyss.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.constant.EventCodes;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.activities.HideLogoActivity;
import com.pelvirel.yyyss.activities.LockSkinActivity;
import com.pelvirel.yyyss.activities.SetLockThemeActivity;
import com.pelvirel.yyyss.activities.SetUnlockGestureActivity;
import com.pelvirel.yyyss.activities.SetUnlockPwdActivity;
import com.pelvirel.yyyss.tools.TaskUtils;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseFmt;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SettingFragment extends BaseFmt implements View.OnClickListener,EventHandler.EventCallback {

    CheckBox shockCheckBox,taskbarHideCheckBox, lockAgainCheckBox;
    /**
     * In-memory copies of the "shock_tip", "hide_recent_task" and "lock_again" keys, each
     * defaulting to false when never stored.
     */
    private boolean isShockTip, isHideRecent, isLockAgain;

    @Override
    public void setUp(Bundle savedInstanceState) {
        ViewUtil.setStatusBarPadding(findViewById(R.id.titleLayout));
        isHideRecent = MMKVUtil.decode("hide_recent_task", false);
        isLockAgain = MMKVUtil.decode("lock_again", false);
        isShockTip = MMKVUtil.decode("shock_tip", false);
        shockCheckBox = findViewById(R.id.shockCheckBox);
        lockAgainCheckBox = findViewById(R.id.lockAgainCheckBox);
        taskbarHideCheckBox = findViewById(R.id.taskbarHideCheckBox);

        taskbarHideCheckBox.setChecked(isHideRecent);
        lockAgainCheckBox.setChecked(isLockAgain);
        shockCheckBox.setChecked(isShockTip);

        findViewById(R.id.settingPwdLayout).setOnClickListener(this);
        findViewById(R.id.settingShockLayout).setOnClickListener(this);
        findViewById(R.id.settingLockAgainLayout).setOnClickListener(this);
        findViewById(R.id.settingLockThemeLayout).setOnClickListener(this);
        findViewById(R.id.settingLockHideLayout).setOnClickListener(this);
        findViewById(R.id.settingTaskbarHideLayout).setOnClickListener(this);
        findViewById(R.id.settingSkinLayout).setOnClickListener(this);

        // The hidden-logo row is removed when the remote switch is off.
        if (!AppConfigManager.getInstance().isSwtOpen(AppConfigs.SHOW_HIDE_LOGO_SWITCH)) {
            findViewById(R.id.settingLockHideLayout).setVisibility(View.GONE);
        }

        // From API level S upward, the vibration row is hidden and its stored flag is forced to
        // false on every setUp. The check box was already set from the stored value a few lines
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            findViewById(R.id.settingShockLayout).setVisibility(View.GONE);
            MMKVUtil.encode("shock_tip", false);
        }

        // Only HIDE_RECENT is registered, and handleEvent ignores every other code.
        EventHandler.getDefault().registerEvent(EventCodes.HIDE_RECENT, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingPwdLayout:
                // "lock_theme" defaults to 1. A value of 1 opens the gesture screen and 2 opens
                // the password screen; any other value does nothing. Both screens receive the
                // stored "use_enhance_pwd" flag, which defaults to false.
                Integer theme = MMKVUtil.decode("lock_theme", 1);
                if (theme == 1) {
                    SetUnlockGestureActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
                } else if (theme == 2) {
                    SetUnlockPwdActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
                }
                break;
            case R.id.settingShockLayout:
                // The new value is the inverse of the box's current state, so a tap anywhere on
                // the row acts as the toggle.
                isShockTip = ! shockCheckBox.isChecked();
                shockCheckBox.setChecked(isShockTip);
                MMKVUtil.encode("shock_tip", isShockTip);
                break;
            case R.id.settingLockAgainLayout:
                isLockAgain = ! lockAgainCheckBox.isChecked();
                lockAgainCheckBox.setChecked(isLockAgain);
                MMKVUtil.encode("lock_again", isLockAgain);
                break;
            case R.id.settingTaskbarHideLayout:
                hideTaskbar();
                break;
            case R.id.settingLockHideLayout:
                HideLogoActivity.start(this);
                break;
            case R.id.settingLockThemeLayout:
                SetLockThemeActivity.start(this);
                break;
            case R.id.settingSkinLayout:
                LockSkinActivity.start(this);
                break;
        }
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button, and the left one leaves
     * everything unchanged. The right one inverts and stores the flag, then calls
     * TaskUtils.hideTask whether the flag is turning on or off.
     */
    private void hideTaskbar() {
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("温馨提示").setContent("此功能开启后，此应用将在多任务栏中隐藏，是否确定本次操作？")
                .setBtnText("取消", "确定").setCallback(new Callback() {
            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                isHideRecent = !taskbarHideCheckBox.isChecked();
                taskbarHideCheckBox.setChecked(isHideRecent);
                MMKVUtil.encode("hide_recent_task", isHideRecent);
                TaskUtils.hideTask(getActivity());
            }

        }).show();
    }

    @Override
    public void handleEvent(Message msg) {
        // The flag is re-read from storage rather than taken from the message, so the box shows
        // whatever was last saved.
        if (msg.what == EventCodes.HIDE_RECENT) {
            isHideRecent = MMKVUtil.decode("hide_recent_task", false);
            taskbarHideCheckBox.setChecked(isHideRecent);
        }
    }
}
