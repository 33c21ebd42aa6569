/*
 * Checks the saved gesture or a fingerprint before letting the user into the app or before
 * applying a new lock wallpaper. setUp reads the settings from MMKV and gives the gesture view the
 * stored pattern and a minimum length. It then picks unlock or wallpaper mode from the intent
 * extras. In unlock mode it shows the saved wallpaper and prepares the intruder camera. A match,
 * or a fingerprint success, runs saveSkin and finishes with RESULT_OK; misses count toward
 * errorNum, and reaching it posts to mTakePhotoHandler, which asks TakePicture for a photo.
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
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.tools.BitmapUtils;
import com.pelvirel.yyyss.tools.TaskUtils;
import com.pelvirel.yyyss.widget.TakePicture;

import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;

/**
 * Gesture lock screen with two modes, like InputUnlockPwdActivity. With no extras it unlocks the
 * app. With a resId or mediaFile extra it confirms a wallpaper change. The right gesture or a
 * fingerprint finishes with RESULT_OK, and in wallpaper mode the chosen wallpaper is saved first.
 */
public class InputUnlockGestureActivity extends BaseAct implements View.OnClickListener {
    private ImageView ivLockBg;
    /**
     * Request code of the camera permission request; onRequestPermissionsResult matches on it.
     */
    private final int RESULT_CODE_STARTCAMERA = 1;
    /**
     * Intent extra keys: PARAMS1 carries a drawable resource id and PARAMS2 a MediaFile. Either
     * one switches the screen to wallpaper mode.
     */
    private static final String PARAMS1 = "resId";
    private static final String PARAMS2 = "mediaFile";
    Vibrator vibrator;
    /**
     * -1 when no resource extra was passed; setUp and saveSkin both test against -1.
     */
    int resId;
    MediaFile mediaFile = null;
    LockGestureViewGroup gestureView;
    private TextView tv_fls_title;
    private TextView tvFingerprint;
    TakePicture takePicture;
    boolean intruderCamera;
    /**
     * Wrong-entry threshold from settings, default 5. curErrorNum counts misses since the last
     * capture and goes back to 0 when it reaches the threshold.
     */
    int errorNum;
    int curErrorNum = 0;
    /**
     * JPEG bytes of the last custom wallpaper stored by saveSkin.
     */
    byte[] bytes;
    /**
     * Minimum gesture length, set in setUp: 6 points when the enhanced password is on, otherwise
     * 4.
     */
    int count;
    boolean useEnhancePwd;
    private SurfaceView mySurfaceView;

    /**
     * All three overloads use request code 213. With no extra the screen runs in unlock mode.
     */
    public static void startForResult(UiComponent uiComponent){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockGestureActivity.class), StartActReqCode.INPUT_UNLOCK_GESTURE);
    }

    /**
     * Wallpaper mode with a built-in drawable; on success it is stored as lock_skin_type 2.
     */
    public static void startForResult(UiComponent uiComponent, int resId){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockGestureActivity.class).putExtra(PARAMS1, resId), StartActReqCode.INPUT_UNLOCK_GESTURE);
    }

    /**
     * The custom image is written to storage only after the gesture or fingerprint is verified.
     */
    public static void startForResult(UiComponent uiComponent, MediaFile mediaFile){
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), InputUnlockGestureActivity.class).putExtra(PARAMS2, mediaFile), StartActReqCode.INPUT_UNLOCK_GESTURE);
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        ivLockBg = findViewById(R.id.ivLockBg);
        tv_fls_title = findViewById(R.id.tv_fls_title);
        tvFingerprint = findViewById(R.id.tvFingerprint);
        mySurfaceView = findViewById(R.id.sf);
        gestureView = findViewById(R.id.gestureView);
        // 指纹点击
        if (MMKVUtil.decode("lock_fingerprint", false) && FingerprintUtils.getInstance().canFingerprint(this)) {
            tvFingerprint.setVisibility(View.VISIBLE);
        }
        tvFingerprint.setOnClickListener(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 检测是否传入图片参数
        resId = getIntent().getIntExtra(PARAMS1,-1);
        // getParcelableExtra gives null when the extra is absent, so mediaFile == null together
        // with resId == -1 means unlock mode.
        mediaFile = getIntent().getParcelableExtra(PARAMS2);

        intruderCamera = MMKVUtil.decode("intruder_camera",true);
        errorNum = MMKVUtil.decode("input_error_number",5);
        useEnhancePwd = MMKVUtil.decode("use_enhance_pwd", false);
        count = useEnhancePwd ? 6 : 4;

        gestureView.setMinLength(count);
        // The view gets the stored unlock_pwd here, and onGestureEvent passes its matched flag to
        // checkIfGestureIsCorrect.
        gestureView.setString(MMKVUtil.decode("unlock_pwd", String.class));
        gestureView.setOnLockGestureViewListener(new LockGestureViewGroup.OnLockGestureViewListener() {
            @Override
            public void onGestureEvent(boolean matched) {
                checkIfGestureIsCorrect(matched);
            }

            @Override
            public void onUnmatchedExceedBoundary() {
            }

            @Override
            public void onBlockSelected(int cId) {
                // Puts the prompt back after checkIfGestureIsCorrect has replaced it with the
                // error text.
                tv_fls_title.setText("请绘制解锁图案");
            }

            // Left empty because this screen only checks an existing gesture and never records a
            // new one.
            @Override
            public void onFirstSetGesture(boolean ok, List<Integer> choose) {
            }

            @Override
            public void onSecondSetGesture(boolean ok, List<Integer> choose) {
            }
        });
        findViewById(R.id.tv_fls_go_home).setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);

        if(mediaFile == null && resId == -1){     // 解锁
            // Type 1 means JPEG bytes are stored under lock_skin. Any other type, default 2, means
            // a drawable id is stored under the same key.
            int type = MMKVUtil.decode("lock_skin_type",2);

            if(type == 1) { // 自定义图片壁纸
                byte[] bytes = MMKVUtil.decode("lock_skin", byte[].class);
                if(null != bytes){
                    // Glide decodes the stored byte array directly into the background view.
                    Glide.with(this).load(bytes).into(ivLockBg);
                }
            }else{  // 内置壁纸
                // A local id, so resId keeps meaning that no wallpaper extra was passed.
                int skinId = MMKVUtil.decode("lock_skin",-1);
                if (skinId != -1) {
                    ivLockBg.setImageResource(skinId);
                }
            }

            // The camera is set up only in unlock mode. Without permission it is requested, and
            // TakePicture is created in onRequestPermissionsResult.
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
            // Wallpaper mode hides the home and forgot-password actions. It previews the
            // candidate: the drawable when resId is set, otherwise the MediaFile uri through
            // Glide.
            findViewById(R.id.tv_fls_go_home).setVisibility(View.GONE);
            findViewById(R.id.tvForget).setVisibility(View.GONE);
            if(resId!=-1){
                ivLockBg.setImageResource(resId);
            }else{
                Glide.with(this).load(mediaFile.getUri()).into(ivLockBg);
            }
        }
    }

    /**
     * Each message triggers one capture. It is posted when the wrong-entry threshold is reached.
     */
    Handler mTakePhotoHandler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // takePicture is set here because messages are sent only after the null check in
            // checkIfGestureIsCorrect or by TakePicture itself.
            takePicture.doTakeAction();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Applies the hide-from-recents setting, then closes without setting a result, so the
            // caller receives RESULT_CANCELED.
            case R.id.tv_fls_go_home:
                TaskUtils.hideTask(this);
                finish();
                break;
            // SafeActivity runs with SAFE_FORGET_CODE; a RESULT_OK reply makes onActivityResult
            // reload the gesture.
            case R.id.tvForget:
                SafeActivity.start(this,StartActReqCode.SAFE_FORGET_CODE);
                break;
            case R.id.tvFingerprint:
                showFingerprint();
            default:
                break;
        }
    }

    /**
     * 展示指纹
     */
    private void showFingerprint(){
        // Success is handled like a matched gesture: the wallpaper is saved in wallpaper mode,
        // then RESULT_OK. Errors and failed attempts leave the screen open and do not count toward
        // the intruder threshold.
        FingerprintUtils.getInstance().showFingerprint(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                ToastUtil.showShort("识别成功");
                saveSkin();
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
     * In wallpaper mode the chosen wallpaper is saved; if the image cannot be decoded nothing is
     * saved.
     */
    private void saveSkin() {
        // Unlock mode, with no extras, stores nothing. resId takes priority over mediaFile, in the
        // same order setUp uses for the preview.
        if (mediaFile != null || resId != -1) {
            if (resId != -1) {
                MMKVUtil.encode("lock_skin_type",2);
                MMKVUtil.encode("lock_skin", resId);
            }else {
                Bitmap bitmap = BitmapUtils.UriToBitmap(this, mediaFile.getUri());
                if (bitmap != null) {
                    // The picture is re-encoded as a full-quality JPEG and stored as type 1, which
                    // setUp later loads through Glide.
                    bytes = BitmapUtils.bitmapToByteArr(bitmap);
                    MMKVUtil.encode("lock_skin_type",1);
                    MMKVUtil.encode("lock_skin", bytes);
                }
            }
        }
    }

    /**
     * A match saves and finishes. A miss vibrates for 200 ms when shock_tip is on, shows the error
     * prompt and may trigger an intruder photo.
     */
    private void checkIfGestureIsCorrect(boolean matched) {
        if (matched) {
            saveSkin();
            setResult(RESULT_OK);
            finish();
        } else {
            boolean isOpenShock = MMKVUtil.decode("shock_tip", false);
            if (isOpenShock) {
                vibrator.vibrate(200);
            }
            tv_fls_title.setText("密码错误！请重新输入密码");
            // 换肤模式下未创建拍照组件
            if (intruderCamera && isOpenPermission() && takePicture != null){
                // Example with errorNum 5: misses 1 to 4 only count. The 5th resets the counter to
                // 0 and requests a photo, so the 10th miss requests another.
                curErrorNum = curErrorNum + 1;
                if(curErrorNum==errorNum){
                    curErrorNum =0;
                    // While a photo is in progress the request is queued in TakePicture's wait
                    // list, which posts it to the handler after the current photo is saved.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 忘记密码后重新设置了手势，按新手势验证
        if (requestCode == StartActReqCode.SAFE_FORGET_CODE && resultCode == RESULT_OK) {
            gestureView.setString(MMKVUtil.decode("unlock_pwd", String.class));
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
        return R.layout.activity_input_unlock_gesture;
    }
    //判断是否开启权限
    private boolean isOpenPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //获取权限
    private void getPermition() {
        // The answer arrives in onRequestPermissionsResult under RESULT_CODE_STARTCAMERA.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0) {
            // Only the first entry is read because exactly one permission was requested.
            boolean isFree = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // When granted, the camera helper is created now because setUp skipped it. When
            // denied, intruder_camera is turned off, so later starts of this screen do not ask
            // again.
            if (isFree) {
                if (takePicture==null) {
                    takePicture = new TakePicture(this, mTakePhotoHandler, mySurfaceView);
                }
            }else {
                // 拒绝后关闭入侵者拍照
                MMKVUtil.encode("intruder_camera",false);
            }
        }
    }
}
