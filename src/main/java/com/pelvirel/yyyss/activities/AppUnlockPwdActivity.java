/*
 * Shows a PIN lock screen over the app whose package name arrives in the intent extra PARAMS, with
 * an optional fingerprint shortcut. Each digit tap adds to mUnlockPwd until it holds count entries
 * (4, or 6 with the enhanced-password setting), and the joined digits are then compared with the
 * stored "unlock_pwd". A correct PIN or fingerprint stores a package---timestamp entry in the
 * "unlock_info" set, writes "unlock_time", sets "unlock_state" to false and finishes. Wrong PINs
 * can vibrate and, once errorNum failures have piled up, trigger an intruder photo through
 * mTakePhotoHandler and TakePicture. For non-VIP users past the trial window, a blocking dialog
 * replaces the camera setup.
 */
package com.pelvirel.yyyss.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.util.FingerprintUtils;
import com.pelvirel.yyyss.AppWatchService;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.TakePicture;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;

public class AppUnlockPwdActivity extends BaseAct implements View.OnClickListener {
    public static final String PARAMS="packageName";
    TextView back;
    /**
     * Read from "intruder_camera" (default true) and switched off for good when the camera
     * permission is denied.
     */
    boolean intruderCamera;
    byte[] bytes;
    int resId;
    /**
     * Number of wrong PINs that triggers a photo, read from "input_error_number" with a default of
     * 5.
     */
    int errorNum;
    String packageName;
    private TextView tvFingerprint;
    /**
     * Digits needed before a check runs: 6 with the enhanced password, otherwise 4; also the
     * number of dots updatePwdUi walks.
     */
    int count;
    boolean useEnhancePwd;
    private ImageView ivLockBg;
    private TextView tv_fls_title;
    private SurfaceView mySurfaceView;
    private final int RESULT_CODE_STARTCAMERA=1;
    TakePicture takePicture;
    Vibrator vibrator;
    /**
     * Digits entered so far, one string per key press; it is emptied before every comparison.
     */
    private List<String> mUnlockPwd = new ArrayList<>();
    /**
     * Indicator dots in entry order; index i lights up once i+1 digits are entered.
     */
    private List<ImageView> mPwdTvs = new ArrayList<>();
    /**
     * Wrong PINs since the last photo; it resets when it reaches errorNum, not when the PIN is
     * correct.
     */
    int curErrorNum=0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * doTakeAction runs there. The message's contents are ignored.
     */
    Handler mTakePhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            takePicture.doTakeAction();
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.float_lock_screen;
    }

    @Override
    public void setUp(Bundle bundle) {
        ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        ivLockBg=findViewById(R.id.ivLockBg);
        tv_fls_title = findViewById(R.id.tv_fls_title);
        mySurfaceView = findViewById(R.id.sf);
        findViewById(R.id.tvForget).setVisibility(View.GONE);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // These settings are read once in setUp, so changes made while the screen is open take
        // effect only on the next launch.
        intruderCamera = MMKVUtil.decode("intruder_camera",true);
        errorNum = MMKVUtil.decode("input_error_number",5);
        packageName = getIntent().getStringExtra(PARAMS);

        back=findViewById(R.id.tv_fls_go_home);
        tvFingerprint=findViewById(R.id.tvFingerprint);
        if (MMKVUtil.decode("lock_fingerprint",false)&&
                FingerprintUtils.getInstance().canFingerprint(this)){
            tvFingerprint.setVisibility(View.VISIBLE);
        }
        tvFingerprint.setOnClickListener(this);

        useEnhancePwd=MMKVUtil.decode("use_enhance_pwd",false);
        count=useEnhancePwd?6:4;
        // The first four dots are always used; the two extra dots are shown and added only for the
        // six-digit password.
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_1));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_2));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_3));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_4));
        if(useEnhancePwd){
            ImageView pwd5=  findViewById(R.id.v_fls_pwd_5);
            pwd5.setVisibility(View.VISIBLE);
            mPwdTvs.add(pwd5);
            ImageView pwd6=  findViewById(R.id.v_fls_pwd_6);
            pwd6.setVisibility(View.VISIBLE);
            mPwdTvs.add(pwd6);
        }

        findViewById(R.id.tv_fls_keyboard_1).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_2).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_3).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_4).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_5).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_6).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_7).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_8).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_9).setOnClickListener(this);
        findViewById(R.id.tv_fls_keyboard_0).setOnClickListener(this);
        findViewById(R.id.iv_fls_keyboard_rollback).setOnClickListener(this);
        back.setOnClickListener(this);

        // Skin type 1 loads a stored image from bytes through Glide; any other type treats
        // "lock_skin" as a drawable resource id, where -1 means no background is set.
        if (MMKVUtil.decode("lock_skin_type",2)==1){
            bytes=MMKVUtil.decode("lock_skin",byte[].class);
            if (bytes!=null){
                Glide.with(this).load(bytes).into(ivLockBg);
            }
        }else {
            resId=MMKVUtil.decode("lock_skin",-1);
            if (resId!=-1){
                ivLockBg.setImageResource(resId);
            }
        }

        // Both dialog buttons set "unlock_state" to false and close the screen without unlocking,
        // so outside the trial a non-VIP user can't get past this lock.
        if (isFuncNeedVip()) {
            CommonDialog.make(this).setCancellable(false)
                    .setTitle("温馨提示")
                    .setContent("当前功能需要加入会员后才可继续使用，是否去开通会员？")
                    .setBtnText("取消", "开通")
                    .setCallback(new com.tallaria.seven_lockseries.widget.dialog.Callback() {
                        @Override
                        public void onRightBtnClick() {
                            VipActivity.startForResult(AppUnlockPwdActivity.this);
                            MMKVUtil.encode("unlock_state",false);
                            finish();
                        }

                        @Override
                        public void onLeftBtnClick() {
                            MMKVUtil.encode("unlock_state",false);
                            finish();
                        }
                    })
                    .show();
        }else {
            if (intruderCamera){
                // Without the permission, TakePicture is created later in
                // onRequestPermissionsResult; until then the failure counter in
                // checkIfPwdIsCorrect doesn't advance.
                if (isOpenPermission()){
                    if (takePicture==null){
                        takePicture=new TakePicture(this,mTakePhotoHandler,mySurfaceView);
                    }
                }else {
                    getPermition();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fls_keyboard_0:
            case R.id.tv_fls_keyboard_1:
            case R.id.tv_fls_keyboard_2:
            case R.id.tv_fls_keyboard_3:
            case R.id.tv_fls_keyboard_4:
            case R.id.tv_fls_keyboard_5:
            case R.id.tv_fls_keyboard_6:
            case R.id.tv_fls_keyboard_7:
            case R.id.tv_fls_keyboard_8:
            case R.id.tv_fls_keyboard_9:
                tv_fls_title.setText("请输入密码");
                // Key presses after count digits are ignored; in normal flow the check clears the
                // list as soon as it fills.
                if (mUnlockPwd.size() < count) {
                    // The digit comes from the button's own text, so each key's label in the
                    // layout must be exactly its digit.
                    mUnlockPwd.add(((TextView)v).getText().toString());
                    updatePwdUi();
                    if (mUnlockPwd.size() == count) {
                        checkIfPwdIsCorrect();
                    }
                }
                break;
            case R.id.tv_fls_go_home:
                AppWatchService.goHome(this);
                break;
            case R.id.iv_fls_keyboard_rollback:
                // Rollback on an empty entry does nothing.
                if (mUnlockPwd.size() > 0) {
                    mUnlockPwd.remove(mUnlockPwd.size() - 1);
                    updatePwdUi();
                }
                break;
            case R.id.tvFingerprint:
                showFingerprint();
                break;
        }
    }

    /**
     * A fingerprint success does the same bookkeeping as a correct PIN. Errors and failed reads
     * only pass through or show a toast, so the user can still type the PIN.
     */
    private void showFingerprint(){
        FingerprintUtils.getInstance().showFingerprint(this,
                new BiometricPrompt.AuthenticationCallback() {
                    // 当出现确定的错误时回调此函数，比如点击了取消，多次错误之后或锁屏或切屏不再回调
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                    }

                    //当指纹验证成功的时候会回调此函数，然后不再监听指纹sensor
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        ToastUtil.showShort("识别成功");
                        // Finds an entry whose part before "---" equals packageName; if several
                        // match, the last one iterated is removed. For example, "com.a---1000" is
                        // replaced by "com.a---" plus the current milliseconds.
                        Set<String> str = MMKVUtil.decode("unlock_info",new HashSet<>());
                        String rStr=null;
                        for (String s:str){
                            if (s.split("---")[0].equals(packageName)){
                                rStr=s;
                            }
                        }
                        if (rStr!=null){
                            str.remove(rStr);
                        }
                        str.add(packageName+"---"+Calendar.getInstance().getTimeInMillis());
                        MMKVUtil.  encode("unlock_info",str);
                        MMKVUtil.encode("unlock_time", Calendar.getInstance().getTimeInMillis()
                                );
                        MMKVUtil.encode("unlock_state",false);
                        finish();
                    }

                    //指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        ToastUtil.showShort("识别失败");
                    }
                });
    }

    private void updatePwdUi() {
        // With count 6 and two digits entered, dots 0 and 1 are selected and dots 2 to 5 cleared;
        // after a check clears the list, every dot is cleared.
        int size = mUnlockPwd.size();
        for (int i = 0; i < count; i++) {
            mPwdTvs.get(i).setSelected((i + 1) <= size);
        }
    }

    private void checkIfPwdIsCorrect() {
        // The list is cleared before the comparison, so after a wrong PIN the next key press
        // starts a fresh entry, and updatePwdUi below clears all dots.
        StringBuilder sb=new StringBuilder(count);
        mUnlockPwd.forEach(sb::append);
        mUnlockPwd.clear();
        // TextUtils.equals treats a missing stored password (null) as unequal to any entered
        // string, so no PIN unlocks until one is saved.
        if (TextUtils.equals(sb.toString(), MMKVUtil.decode("unlock_pwd", String.class))) {
            Set<String> str = MMKVUtil.decode("unlock_info",new HashSet<>());
            // Unlike the fingerprint path, removeIf drops every entry for this package before the
            // new timestamp is added.
            str.removeIf(s -> s.split("---")[0].equals(packageName));
            str.add(packageName+"---"+Calendar.getInstance().getTimeInMillis());
            MMKVUtil.  encode("unlock_info",str);
            MMKVUtil.encode("unlock_time", Calendar.getInstance().getTimeInMillis()
            );
            MMKVUtil.encode("unlock_state", false);
            finish();
        } else {
            if (MMKVUtil.decode("shock_tip",false)) {
                vibrator.vibrate(200);
            }
            tv_fls_title.setText("密码错误！请重新输入密码");
            updatePwdUi();
            // Failures count only while the intruder camera is on and permission is held. With
            // errorNum 5, the fifth failure triggers a photo and the sixth starts counting again
            // from 1.
            if (intruderCamera&&isOpenPermission()){
                curErrorNum++;
                if (curErrorNum==errorNum){
                    curErrorNum=0;
                    // If a capture is still running, a token is queued on TakePicture's wait list
                    // instead of starting a second capture.
                    if (takePicture.isTaking()) {
                        takePicture.getmWaitAction().add(1);
                    } else {
                        mTakePhotoHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // System UI flags are reapplied whenever focus returns, since dialogs or system overlays
        // can reset them.
        if (hasFocus){
            ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the go-home button and does not just close the lock screen, so it
        // can't be used to reach the locked app.
        back.performClick();
    }

    //判断是否是高级功能
    private boolean isFuncNeedVip() {
        // VIP users are never gated. Otherwise the first call stores "first_cd_time", and gating
        // starts once more than 600,000 ms (ten minutes) have passed: a first use at 1,000,000 is
        // gated from just after 1,600,000.
        if (AppConfigManager.getInstance().isVip()) {
            return false;
        }
        long firstUseApp = MMKVUtil.decode("first_cd_time",0L);
        if (firstUseApp == 0) {
            firstUseApp = System.currentTimeMillis();
            MMKVUtil.encode("first_cd_time", firstUseApp);
        }

        if (firstUseApp + 10 * 60 * 1000 < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    private boolean isOpenPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void getPermition(){
        // The request code must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, changes nothing, so the request
        // is made again on the next launch.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限做的操作
                if (takePicture==null){
                    takePicture=new TakePicture(this,mTakePhotoHandler,mySurfaceView);
                }
            } else {
                //拒绝授权做的操作
                MMKVUtil.encode("intruder_camera",false);
            }
        }
    }
}
