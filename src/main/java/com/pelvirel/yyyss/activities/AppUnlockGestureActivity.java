/*
 * Lock screen for one protected app package: it checks a drawn gesture, or a fingerprint, against
 * the stored unlock password. On success it records that package's unlock time in MMKV and
 * finishes. Wrong gestures are counted, and when the intruder camera is enabled and camera
 * permission is granted, every errorNum-th failure triggers TakePicture through mTakePhotoHandler.
 * Non-VIP users past the free period get a blocking dialog instead of the camera setup. Back and
 * the go-home text both leave through AppWatchService.goHome.
 */
package com.pelvirel.yyyss.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.util.FingerprintUtils;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;
import com.pelvirel.yyyss.AppWatchService;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.TakePicture;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;

public class AppUnlockGestureActivity extends BaseAct {

    /**
     * Intent key carrying the package name of the app being unlocked.
     */
    public static final String PARAMS = "packageName";

    private ImageView ivLockBg;
    LockGestureViewGroup gestureView;
    TextView tv_fls_title, tv_fls_go_home, tvFingerprint;
    String packageName, unlockPwd;
    /**
     * Minimum gesture length: 6 points with the enhanced password, 4 otherwise.
     */
    int count;
    boolean useEnhancePwd, intruderCamera;
    Vibrator vibrator;
    byte[] bytes;
    int resId, errorNum;
    TakePicture takePicture;
    private SurfaceView mySurfaceView;


    private final int RESULT_CODE_STARTCAMERA = 1;

    /**
     * Wrong gestures counted since the last photo; it is reset to 0 when a photo is triggered.
     */
    int curErrorNum = 0;

    /**
     * Created on the thread that constructs the activity, so handleMessage runs there. Any message
     * it receives, from this activity or from TakePicture, starts a capture.
     */
    Handler mTakePhotoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            takePicture.doTakeAction();
        }
    };

    @Override
    public void setUp(Bundle state) {

        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);

        findViewById(R.id.tvForget).setVisibility(View.GONE);

        mySurfaceView = findViewById(R.id.sf);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Intruder photos default to on, taken after 5 wrong attempts unless other values are
        // stored.
        intruderCamera = MMKVUtil.decode("intruder_camera", true);
        errorNum = MMKVUtil.decode("input_error_number", 5);

        packageName = getIntent().getStringExtra(PARAMS);

        useEnhancePwd = MMKVUtil.decode("use_enhance_pwd", false);
        count = useEnhancePwd ? 6 : 4;
        // The stored password is handed to the gesture view, which decides whether a drawn gesture
        // matches.
        unlockPwd = MMKVUtil.decode("unlock_pwd", String.class);

        ivLockBg = findViewById(R.id.ivLockBg);
        tv_fls_title = findViewById(R.id.tv_fls_title);
        tv_fls_go_home = findViewById(R.id.tv_fls_go_home);
        tvFingerprint = findViewById(R.id.tvFingerprint);
        gestureView = findViewById(R.id.gestureView);

        gestureView.setMinLength(count);
        gestureView.setString(unlockPwd);

        // The fingerprint option appears only when the user has enabled it and FingerprintUtils
        // reports that the device can use it.
        if (MMKVUtil.decode("lock_fingerprint", false)) {
            if (FingerprintUtils.getInstance().canFingerprint(this)) {
                tvFingerprint.setVisibility(View.VISIBLE);
            }
        }

        gestureView.setOnLockGestureViewListener(new LockGestureViewGroup.OnLockGestureViewListener() {
            @Override
            public void onFirstSetGesture(boolean b, List<Integer> list) {
            }

            @Override
            public void onSecondSetGesture(boolean b, List<Integer> list) {
            }

            @Override
            public void onGestureEvent(boolean unlock) {
                if (unlock) {
                    // unlock_info is a set of "package---millis" strings; removing this package's
                    // entry before adding keeps one entry per package, for example replacing
                    // "pkg---100" with "pkg---250".
                    Set<String> infos = MMKVUtil.decode("unlock_info", new HashSet<>());
                    infos.removeIf(info -> info.split("---")[0].equals(packageName));
                    infos.add(packageName + "---" + Calendar.getInstance().getTimeInMillis());
                    MMKVUtil.encode("unlock_info", infos);
                    MMKVUtil.encode("unlock_time", Calendar.getInstance().getTimeInMillis());
                    // Writes unlock_state as false on the way out, as the fingerprint and dialog
                    // exits also do.
                    MMKVUtil.encode("unlock_state", false);
                    finish();
                } else {
                    if (MMKVUtil.decode("shock_tip", false)) {
                        vibrator.vibrate(200);
                    }
                    tv_fls_title.setText("密码错误！请重新输入密码");

                    if (intruderCamera && isOpenPermission()) {
                        // The count advances only while the camera feature is usable. With
                        // errorNum 5, photos fire on the 5th, 10th, and so on wrong attempt, and a
                        // stored value of 0 or below never matches.
                        curErrorNum++;
                        // 拍摄
                        if (curErrorNum == errorNum) {
                            curErrorNum = 0;
                            // A capture already in progress queues another request on
                            // TakePicture's wait list instead of starting a second one.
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
            public void onUnmatchedExceedBoundary() {
            }

            @Override
            public void onBlockSelected(int i) {

            }
        });

        tv_fls_go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppWatchService.goHome(AppUnlockGestureActivity.this);
            }
        });

        tvFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFingerprint();
            }
        });

        // The same "lock_skin" key holds image bytes when lock_skin_type is 1 and a drawable
        // resource id otherwise, where -1 means no custom background.
        if (MMKVUtil.decode("lock_skin_type", 2) == 1) {
            bytes = MMKVUtil.decode("lock_skin", byte[].class);
            if (bytes != null) {
                Glide.with(this).load(bytes).into(ivLockBg);
            }
        } else {
            resId = MMKVUtil.decode("lock_skin", -1);
            if (resId != -1) {
                ivLockBg.setImageResource(resId);
            }
        }

        if (isFuncNeedVip()) {
            // The dialog cannot be cancelled, so the user must choose: either button marks the
            // state unlocked and closes this screen, and only the right button opens the VIP page.
            CommonDialog.make(this)
                    .setCancellable(false)
                    .setTitle("温馨提示")
                    .setContent("当前功能需要加入会员后才可继续使用，是否去开通会员？")
                    .setBtnText("取消", "开通")
                    .setCallback(new com.tallaria.seven_lockseries.widget.dialog.Callback() {
                        @Override
                        public void onRightBtnClick() {
                            VipActivity.startForResult(AppUnlockGestureActivity.this);
                            MMKVUtil.encode("unlock_state", false);
                            finish();
                        }

                        @Override
                        public void onLeftBtnClick() {
                            MMKVUtil.encode("unlock_state", false);
                            finish();
                        }
                    })
                    .show();
        } else {
            // The camera helper is created here only when permission is already granted; otherwise
            // it waits for onRequestPermissionsResult.
            if (intruderCamera) {
                // 开启拍摄
                if (isOpenPermission()) {
                    if (takePicture == null)
                        takePicture = new TakePicture(this, mTakePhotoHandler, mySurfaceView);
                } else {
                    getPermition();
                }
            }
        }
    }

    private void showFingerprint() {
        // Errors only pass to super and failures only show a toast, so the screen stays open for
        // another gesture or fingerprint try.
        FingerprintUtils.getInstance().showFingerprint(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                ToastUtil.showShort("识别成功");
                Set<String> infos = MMKVUtil.decode("unlock_info", new HashSet<>());
                String target = null;
                // Finds this package's existing entry; if several match, the last one iterated is
                // removed.
                for (String name : infos) {
                    String packageName1 = name.split("---")[0];
                    if (packageName1.equals(packageName)) {
                        target = name;
                    }
                }
                if (target != null) {
                    infos.remove(target);
                }
                // Same unlock bookkeeping as the gesture success path, so either method leaves
                // identical MMKV state.
                infos.add(packageName + "---" + Calendar.getInstance().getTimeInMillis());
                MMKVUtil.encode("unlock_info", infos);
                MMKVUtil.encode("unlock_time", Calendar.getInstance().getTimeInMillis());
                MMKVUtil.encode("unlock_state", false);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                ToastUtil.showShort("识别失败");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the go-home button instead of closing the lock screen.
        tv_fls_go_home.performClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_unlock_gesture;
    }

    private boolean isFuncNeedVip() {
        // VIP users are never blocked; for other users the first call stores the current time as
        // the start of the free period.
        if (!AppConfigManager.getInstance().isVip()) {
            long firstTime = MMKVUtil.decode("first_cd_time", 0L);
            if (firstTime == 0) {
                // With a start time T, a check at T plus 9 minutes returns false and one at T plus
                // 11 minutes returns true.
                firstTime = System.currentTimeMillis();
                MMKVUtil.encode("first_cd_time", firstTime);
            }
            // 10 minutes of free use from the first launch
            if (firstTime + 600000L < System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private boolean isOpenPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void getPermition() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as happens when the request is interrupted, changes
        // nothing.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 0) {
            boolean shouldRequestFailed = grantResults[0] != PackageManager.PERMISSION_GRANTED;
            if (shouldRequestFailed) {
                // 权限申请不通过
                MMKVUtil.encode("intruder_camera", false);
            } else {
                if (takePicture == null)
                    takePicture = new TakePicture(this, mTakePhotoHandler, mySurfaceView);
            }
        }
    }
}
