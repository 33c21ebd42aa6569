/*
 * Shows a numeric keypad lock screen that either unlocks the app or, when started with a built-in
 * wallpaper id or a MediaFile, asks for the password before saving that image as the lock
 * wallpaper. setUp reads settings from MMKV (PIN length 4 or 6, intruder camera, error limit),
 * sets up the keypad, and chooses unlock mode when neither extra is present. Each key press adds a
 * digit to mUnlockPwd. When count digits are in, checkIfPwdIsCorrect compares them with the stored
 * "unlock_pwd". On a match it saves any chosen skin and finishes with RESULT_OK; on a mismatch it
 * counts the failure and, after errorNum failures, has TakePicture take a photo through
 * mTakePhotoHandler. A successful fingerprint follows the same save-and-finish path.
 */
package com.pelvirel.yyyss.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.data.MediaFile;
import com.tallaria.seven_lockseries.util.FingerprintUtils;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.tools.BitmapUtils;
import com.pelvirel.yyyss.tools.TaskUtils;
import com.pelvirel.yyyss.widget.TakePicture;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;

public class InputUnlockPwdActivity extends BaseAct implements View.OnClickListener {
    private TextView tvForget;
    private ImageView iv_back;
    private ImageView ivLockBg;
    /**
     * Request code for the camera permission request; onRequestPermissionsResult acts only on this
     * code.
     */
    private final int RESULT_CODE_STARTCAMERA = 1;
    private static final String PARAMS1 = "resId";
    private static final String PARAMS2 = "mediaFile";
    Vibrator vibrator;
    /**
     * -1 means no built-in wallpaper was passed; in unlock mode setUp also stores the saved
     * wallpaper id here, so a stored built-in skin makes the success path write the same values
     * back.
     */
    int resId;
    MediaFile mediaFile = null;
    /**
     * Digits entered so far, one string per key press; cleared on every check.
     */
    private List<String> mUnlockPwd = new ArrayList<>();
    /**
     * Indicator dots, one per PIN position; the dot at index i is selected once i+1 digits are
     * entered.
     */
    private List<ImageView> mPwdTvs = new ArrayList<>();
    private TextView tv_fls_title;
    private TextView tvFingerprint;
    TakePicture takePicture;
    boolean intruderCamera;
    /**
     * Number of wrong PINs that triggers a photo, default 5; curErrorNum counts failures since the
     * last trigger.
     */
    int errorNum;
    int curErrorNum = 0;
    /**
     * Compressed bitmap of the chosen MediaFile, stored under "lock_skin" together with
     * lock_skin_type 1.
     */
    byte[] bytes;
    /**
     * PIN length: 6 when the enhanced password is on, otherwise 4; it also sets how many dots
     * updatePwdUi touches.
     */
    int count;
    boolean useEnhancePwd;
    private SurfaceView mySurfaceView;

    /**
     * Unlock mode: with no extras, resId stays -1 and mediaFile stays null; RESULT_OK comes back
     * under INPUT_UNLOCK_PWD on success.
     */
    public static void startForResult(UiComponent uiComponent){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockPwdActivity.class), StartActReqCode.INPUT_UNLOCK_PWD);
    }

    /**
     * Skin-change mode for a drawable id; after a correct PIN it is saved as lock_skin with type
     * 2.
     */
    public static void startForResult(UiComponent uiComponent, int resId){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockPwdActivity.class).putExtra(PARAMS1, resId), StartActReqCode.INPUT_UNLOCK_PWD);
    }

    /**
     * Skin-change mode for an image file; after a correct PIN its decoded bitmap is saved as bytes
     * with type 1.
     */
    public static void startForResult(UiComponent uiComponent, MediaFile mediaFile){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockPwdActivity.class).putExtra(PARAMS2, mediaFile), StartActReqCode.INPUT_UNLOCK_PWD);
    }


    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        iv_back = findViewById(R.id.iv_back);
        ivLockBg = findViewById(R.id.ivLockBg);
        tv_fls_title = findViewById(R.id.tv_fls_title);
        tvFingerprint = findViewById(R.id.tvFingerprint);
        mySurfaceView = findViewById(R.id.sf);
        // 指纹点击
        if (MMKVUtil.decode("lock_fingerprint", false) && FingerprintUtils.getInstance().canFingerprint(this)) {
            tvFingerprint.setVisibility(View.VISIBLE);
        }
        tvFingerprint.setOnClickListener(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 检测是否传入图片参数
        resId = getIntent().getIntExtra(PARAMS1,-1);
        mediaFile = getIntent().getParcelableExtra(PARAMS2);

        // Defaults to on; onRequestPermissionsResult stores false here when camera permission is
        // denied.
        intruderCamera = MMKVUtil.decode("intruder_camera",true);
        errorNum = MMKVUtil.decode("input_error_number",5);
        useEnhancePwd = MMKVUtil.decode("use_enhance_pwd", false);
        count = useEnhancePwd ? 6 : 4;

        mPwdTvs.add(findViewById(R.id.v_fls_pwd_1));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_2));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_3));
        mPwdTvs.add(findViewById(R.id.v_fls_pwd_4));
        // The first four dots are always used; dots 5 and 6 are shown and added only for 6-digit
        // PINs, so mPwdTvs.size() equals count.
        if (useEnhancePwd) {
            ImageView pwd5 = findViewById(R.id.v_fls_pwd_5);
            pwd5.setVisibility(View.VISIBLE);
            mPwdTvs.add(pwd5);
            ImageView pwd6 = findViewById(R.id.v_fls_pwd_6);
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
        findViewById(R.id.tv_fls_go_home).setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);

        if(mediaFile == null && resId == -1){     // 解锁
            // Type 1 means custom image bytes under "lock_skin"; any other value means a drawable
            // id under the same key. The default is 2.
            int type = MMKVUtil.decode("lock_skin_type",2);

            if(type == 1) { // 自定义图片壁纸
                byte[] bytes = MMKVUtil.decode("lock_skin", byte[].class);
                if(null != bytes){
                    Glide.with(this).load(bytes).into(ivLockBg);
                }
            }else{  // 内置壁纸
                resId = MMKVUtil.decode("lock_skin",-1);
                if (resId != -1) {
                    ivLockBg.setImageResource(resId);
                }
            }

            // The camera is prepared only in unlock mode. If permission is missing it is
            // requested, and TakePicture is created in onRequestPermissionsResult once permission
            // is granted.
            if (intruderCamera){
                if (isOpenPermission()) {
                    if(takePicture==null){
                        takePicture =new TakePicture(this,mTakePhotoHandler,mySurfaceView);
                    }
                }else{
                    getPermition();
                }
            }
        }else{      // 换肤
            // The back arrow finishes without setResult, so the caller gets Android's default
            // RESULT_CANCELED.
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.tv_fls_go_home).setVisibility(View.GONE);
            findViewById(R.id.tvForget).setVisibility(View.GONE);
            // This branch runs only when one extra was given, so mediaFile is non-null whenever
            // resId is -1.
            if(resId!=-1){
                ivLockBg.setImageResource(resId);
            }else{
                Glide.with(this).load(mediaFile.getUri()).into(ivLockBg);
            }
        }
    }

    /**
     * Any message triggers a photo; its content is ignored. The no-argument Handler binds to the
     * looper of the creating thread, which is the main thread for this field.
     */
    Handler mTakePhotoHandler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // checkIfPwdIsCorrect sends here only after checking that takePicture is non-null;
            // TakePicture also receives this handler.
            takePicture.doTakeAction();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fls_keyboard_rollback:
                // Removes the last digit; does nothing when no digits are entered.
                if (mUnlockPwd.size() > 0) {
                    mUnlockPwd.remove(mUnlockPwd.size() - 1);
                    updatePwdUi();
                }
                break;
            case R.id.tv_fls_go_home:
                TaskUtils.hideTask(this);
                finish();
                break;
            case R.id.tv_fls_keyboard_1:
            case R.id.tv_fls_keyboard_2:
            case R.id.tv_fls_keyboard_3:
            case R.id.tv_fls_keyboard_4:
            case R.id.tv_fls_keyboard_5:
            case R.id.tv_fls_keyboard_6:
            case R.id.tv_fls_keyboard_7:
            case R.id.tv_fls_keyboard_8:
            case R.id.tv_fls_keyboard_9:
            case R.id.tv_fls_keyboard_0:
                // Resets the title that a wrong PIN replaced with the error text.
                tv_fls_title.setText("请输入密码");
                // Presses beyond count are ignored. The digit is the button's label text, so the
                // layout labels define the PIN characters.
                if (mUnlockPwd.size() < count) {
                    mUnlockPwd.add(((TextView)v).getText().toString());
                    updatePwdUi();
                    // Checks as soon as the last digit arrives; there is no confirm key.
                    if (mUnlockPwd.size() == count) {
                        checkIfPwdIsCorrect();
                    }
                }
                break;
            case R.id.tvForget:
                SafeActivity.start(this,StartActReqCode.SAFE_FORGET_CODE);
                break;
            case R.id.tvFingerprint:
                // Falls through into default, which only breaks.
                showFingerprint();
            default:
                break;
        }
    }
    /**
     * 展示指纹
     */
    private void showFingerprint(){
        // Errors only reach super, and failures show a toast and change nothing else. Success
        // repeats checkIfPwdIsCorrect's save-and-finish path without clearing mUnlockPwd.
        FingerprintUtils.getInstance().showFingerprint(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                ToastUtil.showShort("识别成功");
                if (mediaFile != null || resId != -1) {
                    if (resId != -1) {
                        MMKVUtil.encode("lock_skin_type",2);
                        MMKVUtil.encode("lock_skin", resId);
                    }else {
                        // If the bitmap cannot be decoded, nothing is saved but RESULT_OK is still
                        // returned.
                        Bitmap bitmap = BitmapUtils.UriToBitmap(InputUnlockPwdActivity.this, mediaFile.getUri());
                        if (bitmap != null) {
                            bytes = BitmapUtils.bitmapToByteArr(bitmap);
                            MMKVUtil.encode("lock_skin_type",1);
                            MMKVUtil.encode("lock_skin", bytes);
                        }
                    }
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                ToastUtil.showShort("识别失败");
            }

        });
    }

    /**
     * Example with count 4 and 2 digits entered: dots 0 and 1 are selected, 2 and 3 are cleared;
     * with an empty list every dot is cleared.
     */
    private void updatePwdUi() {
        int pwdInputSize = mUnlockPwd.size();
        for (int i = 0; i < count; i++) {
            mPwdTvs.get(i).setSelected(i + 1 <= pwdInputSize);
        }
    }

    private void checkIfPwdIsCorrect() {
        // Joins the digits; the list is cleared before comparing, so the next attempt starts empty
        // whether or not this one matched.
        StringBuilder sb = new StringBuilder(count);
        mUnlockPwd.forEach(pwd -> sb.append(pwd));
        mUnlockPwd.clear();
        // TextUtils.equals is null-safe; the built string is never null, so a missing stored
        // password never matches.
        if (TextUtils.equals(sb.toString(),MMKVUtil.decode("unlock_pwd", String.class))) {
            if (mediaFile != null || resId != -1){
                if (resId != -1) {
                    MMKVUtil.encode("lock_skin_type",2);
                    MMKVUtil.encode("lock_skin", resId);
                }else {

                    Bitmap bitmap = BitmapUtils.UriToBitmap(this, mediaFile.getUri());
                    if (bitmap != null) {
                        bytes = BitmapUtils.bitmapToByteArr(bitmap);
                        MMKVUtil.encode("lock_skin_type",1);
                        MMKVUtil.encode("lock_skin", bytes);
                    }
                }
            }
            setResult(RESULT_OK);
            finish();
        } else {
            // Vibrates for 200 ms only when the "shock_tip" setting is on.
            boolean isOpenShock = MMKVUtil.decode("shock_tip", false);
            if (isOpenShock) {
                vibrator.vibrate(200);
            }
            tv_fls_title.setText("密码错误！请重新输入密码");
            // Runs after the clear, so it empties every dot.
            updatePwdUi();
            // 换肤模式下未创建拍照组件
            if (intruderCamera && isOpenPermission() && takePicture != null){
                // Example with errorNum 5: failures 1 to 4 only count, and the 5th resets the
                // count to 0 and triggers a photo, as do the 10th and 15th. A stored value below 1
                // never matches, so no photo is taken.
                curErrorNum = curErrorNum + 1;
                if(curErrorNum==errorNum){
                    curErrorNum =0;
                    // While a photo is in progress, an entry is added to TakePicture's wait list
                    // instead of sending a handler message.
                    if(takePicture.isTaking()) {
                        takePicture.getmWaitAction().add(1);
                    }else {
                        mTakePhotoHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 当重新获取焦点并且设置可能会改变界面fullscreen才在此处设置状态栏
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.float_lock_screen;
    }
    //判断是否开启权限
    private boolean isOpenPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //获取权限
    private void getPermition() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0) {
            // Only the first result is read because only CAMERA is requested.
            boolean isFree = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (isFree) {
                if (takePicture==null) {
                    takePicture = new TakePicture(this, mTakePhotoHandler, mySurfaceView);
                }
            }else {
                // Denial is saved, so later launches skip the camera and do not ask again.
                MMKVUtil.encode("intruder_camera",false);
            }
        }
    }


}
