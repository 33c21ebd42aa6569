/*
 * Creates an unlock gesture by having the user draw it twice. The required minimum number of
 * points is 4, or 6 when enhanced passwords are on, taken from the launch extra or else from the
 * stored "use_enhance_pwd" flag. The LockGestureViewGroup is switched between a first-draw and a
 * second-draw state, and its listener callbacks move the screen between them. When the second
 * drawing matches, the point ids are joined into one string and saved as "unlock_pwd" together
 * with lock theme 1 and the enhanced flag, and the activity finishes with RESULT_OK, which the
 * lock style screen uses to refresh.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.LockGestureViewGroup;
import com.pelvirel.yyyss.R;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SetUnlockGestureActivity extends BaseAct {
    LockGestureViewGroup gestureView;
    TextView tv_set_number_pwd_tip;
    boolean useEnhancePwd;
    /**
     * Filled only once, when the second drawing matches, and the activity finishes straight after,
     * so it is never cleared.
     */
    private List<String> mUnlockPwd = new ArrayList<>();
    /**
     * Minimum gesture length: 6 with enhanced passwords, otherwise 4; also shown in the too-short
     * toast.
     */
    int count;

    public static void startForResult(UiComponent component, boolean useEnhancePwd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("useEnhancePwd", useEnhancePwd);
        component.startActivityForResult(new Intent(component.getContext(), SetUnlockGestureActivity.class).putExtras(bundle), StartActReqCode.SET_UNLOCK_GESTURE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_unlock_gesture;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码");
        Bundle extras = getIntent().getExtras();
        // An extra, when present, overrides the stored flag; a Bundle without the key yields
        // false.
        if (extras != null) useEnhancePwd = extras.getBoolean("useEnhancePwd");
        else useEnhancePwd = MMKVUtil.decode("use_enhance_pwd", false);
        count = useEnhancePwd ? 6 : 4;

        tv_set_number_pwd_tip = findViewById(R.id.tv_set_number_pwd_tip);
        gestureView = findViewById(R.id.gestureView);
        gestureView.setMinLength(count);
        // The view must start in first-draw state so the first completed gesture reaches
        // onFirstSetGesture.
        gestureView.isFirstSet(true);  //设置第一次绘制密码。
        gestureView.setOnLockGestureViewListener(new LockGestureViewGroup.OnLockGestureViewListener() {
            // This callback and the next two do nothing; only the first and second set callbacks
            // drive this screen.
            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void onGestureEvent(boolean matched) {

            }

            @Override
            public void onUnmatchedExceedBoundary() {

            }

            @Override
            public void onFirstSetGesture(boolean match, List<Integer> gestureList) {
                // A false result here is handled as a gesture with too few points, so the view
                // stays in first-draw state and the user simply draws again.
                if (match) {
                    gestureView.isFirstSet(false);  //第一次绘制密码界面设置完后要进行第二次绘制密码。
                    tv_set_number_pwd_tip.setText(getResources().getString(R.string.create_second));
                    gestureView.isSecondSet(true);  //设置第二次绘制密码。
                } else {
                    ToastUtil.showShort("请输入" + count + "个点以上");
                }
            }

            @Override
            public void onSecondSetGesture(boolean matched, List<Integer> gestureList) {
                // Each point id is appended as text with no separator; e.g. a gesture list [1, 5,
                // 9] is saved as "159".
                if (matched) {
                    for (int pointId : gestureList) {
                        mUnlockPwd.add(String.valueOf(pointId));
                    }
                    gestureView.isSecondSet(false);
                    // The capacity is only an initial size; the builder grows for longer gestures.
                    StringBuilder pwdStr = new StringBuilder(count);
                    mUnlockPwd.forEach(pwdStr::append);
                    MMKVUtil.encode("unlock_pwd", pwdStr.toString());
                    // Writing theme 1 and the enhanced flag here is what the caller reads back in
                    // onActivityResult after RESULT_OK.
                    MMKVUtil.encode("lock_theme", 1);
                    MMKVUtil.encode("use_enhance_pwd", useEnhancePwd);
                    ToastUtil.showShort("密码设置成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A mismatch sends the user back to drawing the first gesture, so both
                    // drawings must be repeated.
                    ToastUtil.showShort("密码错误,请重新输入");
                    tv_set_number_pwd_tip.setText(getResources().getString(R.string.create_first));
                    gestureView.isFirstSet(true);  //设置密码错误，重新进入第一次设置的状态。
                }
            }

        });
    }
}
