/*
 * Creates a numeric unlock code of 4 digits, or 6 with enhanced passwords, entered twice on an
 * on-screen keypad. Digit taps append the button's text to the first or the confirmation list
 * depending on firstEdit, and the rollback key removes the last digit of the list currently being
 * edited. After every change updatePwdUi lights one dot per entered digit, switches to the
 * confirmation phase once the first entry is full, and compares the two entries once both are
 * full. A match saves the joined digits as "unlock_pwd" with lock theme 2 and the enhanced flag
 * and finishes with RESULT_OK; a mismatch clears both lists and restarts from the first entry.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.pelvirel.yyyss.R;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SetUnlockPwdActivity extends BaseAct implements View.OnClickListener {

    /**
     * Digits of the first entry, one single-character string each, never more than count.
     */
    private List<String> mUnlockPwd = new ArrayList<>();
    /**
     * Digits of the confirmation entry, filled only while firstEdit is false.
     */
    private List<String> mUnlockPwdAgain = new ArrayList<>();
    /**
     * Dot indicators in display order; holds exactly count views so updatePwdUi can index it up to
     * count - 1.
     */
    private List<ImageView> mPwdTvs = new ArrayList<>();
    /**
     * True while the first entry is being typed, false during confirmation.
     */
    private boolean firstEdit = true;
    TextView tv_set_number_pwd_tip;
    boolean useEnhancePwd;
    int count;

    public static void startForResult(UiComponent component, boolean useEnhancePwd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("useEnhancePwd", useEnhancePwd);
        component.startActivityForResult(new Intent(component.getContext(), SetUnlockPwdActivity.class).putExtras(bundle), StartActReqCode.SET_UNLOCK_PWD);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_unlock_pwd;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码");
        tv_set_number_pwd_tip = findViewById(R.id.tv_set_number_pwd_tip);
        Bundle extras = getIntent().getExtras();
        if (extras != null) useEnhancePwd = extras.getBoolean("useEnhancePwd");
        else useEnhancePwd = MMKVUtil.decode("use_enhance_pwd", false);
        // Digit count: 6 when enhanced, otherwise 4; it bounds both lists and the dot loop.
        count = useEnhancePwd ? 6 : 4;
        mPwdTvs.add(findViewById(R.id.iv_set_unlock_pwd_1));
        mPwdTvs.add(findViewById(R.id.iv_set_unlock_pwd_2));
        mPwdTvs.add(findViewById(R.id.iv_set_unlock_pwd_3));
        mPwdTvs.add(findViewById(R.id.iv_set_unlock_pwd_4));
        // Dots five and six are made visible and added only for enhanced codes, keeping mPwdTvs
        // the same size as count.
        if (useEnhancePwd) {
            ImageView iv_set_unlock_pwd_5 = findViewById(R.id.iv_set_unlock_pwd_5);
            iv_set_unlock_pwd_5.setVisibility(View.VISIBLE);
            mPwdTvs.add(iv_set_unlock_pwd_5);
            ImageView iv_set_unlock_pwd_6 = findViewById(R.id.iv_set_unlock_pwd_6);
            iv_set_unlock_pwd_6.setVisibility(View.VISIBLE);
            mPwdTvs.add(iv_set_unlock_pwd_6);
        }
        findViewById(R.id.tv_set_unlock_pwd_keyboard_1).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_2).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_3).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_4).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_5).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_6).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_7).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_8).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_9).setOnClickListener(this);
        findViewById(R.id.tv_set_unlock_pwd_keyboard_0).setOnClickListener(this);
        findViewById(R.id.iv_set_unlock_pwd_keyboard_rollback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_unlock_pwd_keyboard_1:
            case R.id.tv_set_unlock_pwd_keyboard_2:
            case R.id.tv_set_unlock_pwd_keyboard_3:
            case R.id.tv_set_unlock_pwd_keyboard_4:
            case R.id.tv_set_unlock_pwd_keyboard_5:
            case R.id.tv_set_unlock_pwd_keyboard_6:
            case R.id.tv_set_unlock_pwd_keyboard_7:
            case R.id.tv_set_unlock_pwd_keyboard_8:
            case R.id.tv_set_unlock_pwd_keyboard_9:
            case R.id.tv_set_unlock_pwd_keyboard_0:
                // The digit is taken from the tapped button's own text; taps are ignored once the
                // current list already holds count digits.
                if (firstEdit) {
                    if (mUnlockPwd.size() < count) {
                        mUnlockPwd.add(((TextView) v).getText().toString());
                        updatePwdUi();
                    }
                } else {
                    if (mUnlockPwdAgain.size() < count) {
                        mUnlockPwdAgain.add(((TextView) v).getText().toString());
                        updatePwdUi();
                    }
                }
                break;
            case R.id.iv_set_unlock_pwd_keyboard_rollback:
                // Rollback only edits the current phase; during confirmation the first entry
                // cannot be edited.
                if (firstEdit) {
                    if (mUnlockPwd.size() > 0) {
                        mUnlockPwd.remove(mUnlockPwd.size() - 1);
                        updatePwdUi();
                    }
                } else {
                    if (mUnlockPwdAgain.size() > 0) {
                        mUnlockPwdAgain.remove(mUnlockPwdAgain.size() - 1);
                        updatePwdUi();
                    }
                }
                break;
        }
    }

    private void updatePwdUi() {
        // Dot i is lit when i < pwdLength; e.g. with count 4 and two digits typed, dots 0 and 1
        // are selected and dots 2 and 3 are cleared.
        int pwdLength = firstEdit ? mUnlockPwd.size() : mUnlockPwdAgain.size();
        for (int i = 0; i < count; i++) {
            if (i <= pwdLength - 1) {
                mPwdTvs.get(i).setSelected(true);
            } else {
                mPwdTvs.get(i).setSelected(false);
            }
        }
        // True only on the tap that fills the first entry while the confirmation is still empty;
        // the recursive call then sees firstEdit false and pwdLength 0, so it clears every dot and
        // neither condition fires again.
        if (pwdLength == count && mUnlockPwd.size() == count && mUnlockPwdAgain.size() == 0) {
            firstEdit = false;
            tv_set_number_pwd_tip.setText("请确认输入的密码");
            updatePwdUi();
        }
        // Both entries are full only right after the last confirmation digit, so the comparison
        // runs once per attempt.
        if (mUnlockPwd.size() == count && mUnlockPwdAgain.size() == count) {
            // 开始比较输入
            if (isSame()) {
                //保存生成的密码
                StringBuilder pwdStr = new StringBuilder(count);
                mUnlockPwd.forEach(pwdStr::append);
                MMKVUtil.encode("unlock_pwd", pwdStr.toString());
                MMKVUtil.encode("lock_theme", 2);
                MMKVUtil.encode("use_enhance_pwd", useEnhancePwd);
                ToastUtil.showShort("密码设置成功");
                setResult(RESULT_OK);
                finish();
            } else {
                // A mismatch drops both entries and returns to the first phase; the recursive call
                // with both lists empty only clears the dots.
                mUnlockPwd.clear();
                mUnlockPwdAgain.clear();
                firstEdit = true;
                tv_set_number_pwd_tip.setText("与上次输入不一致，请重新输入！");
                updatePwdUi();
            }
        }
    }

    /**
     * Compares position by position as strings; both lists hold exactly count digits whenever this
     * is called.
     */
    private boolean isSame() {
        for (int i = 0; i < count; i++) {
            if (!mUnlockPwd.get(i).equals(mUnlockPwdAgain.get(i))) return false;
        }
        return true;
    }


    /**
     * Reapplies the same system UI flags setUp sets each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }
}
