/*
 * Lets the user switch the intruder camera feature on or off and choose how many wrong entries in
 * a row are allowed, saving both through MMKV under intruder_camera and input_error_number. setUp
 * reads the stored values, binds the two rows and builds the count popup once. onClick then sends
 * each tap either to the camera toggle or to the popup. Switching on first needs the CAMERA
 * permission; when it is missing, the toggle waits for onRequestPermissionsResult. changeCheck is
 * the only method that flips the intruderCamera field, and it keeps the field, the check box and
 * the stored value in step.
 */
package com.pelvirel.yyyss.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.zhouwei.library.CustomPopWindow;
import com.pelvirel.yyyss.R;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class IntruderSettingActivity extends BaseAct implements View.OnClickListener {

    public static void start(UiComponent sourceUi) {
        Intent intent = new Intent(sourceUi.getContext(), IntruderSettingActivity.class);
        sourceUi.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder_setting;
    }


    /**
     * In-memory copy of the stored intruder_camera flag; changeCheck inverts it, so it must match
     * the check box before every toggle.
     */
    boolean intruderCamera;
    /**
     * Allowed-error count shown in tvErrorCount; the popup sets it to the chosen radio button's
     * position plus one.
     */
    int errorNum;

    LinearLayoutCompat root;
    ConstraintLayout intruderSwitchLayout, errorCountLayout;
    CheckBox intruderSwitchCheckBox;
    TextView tvErrorCount;
    /**
     * Request code sent with the CAMERA permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int RESULT_CODE_STARTCAMERA = 1;

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("入侵者照片设置");

        // The defaults apply before anything is stored: the feature starts on and the count starts
        // at 5.
        intruderCamera = MMKVUtil.decode("intruder_camera", true);
        errorNum = MMKVUtil.decode("input_error_number", 5);

        root = findViewById(R.id.root);
        intruderSwitchLayout = findViewById(R.id.intruderSwitchLayout);
        errorCountLayout = findViewById(R.id.errorCountLayout);
        intruderSwitchCheckBox = findViewById(R.id.intruderSwitchCheckBox);
        tvErrorCount = findViewById(R.id.tvErrorCount);

        intruderSwitchLayout.setOnClickListener(this);
        errorCountLayout.setOnClickListener(this);


        // Only shows the stored state; taps reach the toggle through the row listeners set above.
        intruderSwitchCheckBox.setChecked(intruderCamera);
        tvErrorCount.setText(String.valueOf(errorNum));

        // The popup is built once here and reused for every tap on the count row.
        initPopWindow();
    }

    /*选择连续输错次数popwindow*/
    private CustomPopWindow popWindow;
    RadioGroup rgErrorCount;

    private void initPopWindow() {
        View contentView = View.inflate(IntruderSettingActivity.this, R.layout.pop_intruder_error_count, null);
        rgErrorCount = contentView.findViewById(R.id.rgErrorCount);
        rgErrorCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck also calls this listener with -1 before the popup opens; skipping -1
                // stops that reset from saving a count or closing the popup.
                if (checkedId != -1) {
                    // The count comes from the button's position, not its id: the third child
                    // (index 2) gives 3. This relies on the group holding the buttons as its
                    // direct children, in order.
                    errorNum = group.indexOfChild(group.findViewById(checkedId)) + 1;
                    tvErrorCount.setText(errorNum + "");
                    MMKVUtil.encode("input_error_number", errorNum);
                    popWindow.dissmiss();
                }
            }
        });
        // -1 is MATCH_PARENT for width and height, so the popup fills the screen.
        popWindow = new CustomPopWindow.PopupWindowBuilder(IntruderSettingActivity.this).setView(contentView).size(-1, -1).create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.intruderSwitchLayout:
                // Only switching on needs the camera permission; switching off goes straight to
                // changeCheck.
                if (!intruderSwitchCheckBox.isChecked()) {
                    //是否开启了摄像头权限
                    if (isOpenPermission()) {
                        changeCheck();
                    } else {
                        // The toggle is not done here; onRequestPermissionsResult calls
                        // changeCheck if the user grants the permission.
                        getPermition();
                    }
                } else {
                    changeCheck();
                }
                break;
            case R.id.errorCountLayout:
                // Clearing first lets the user pick the count that is already selected; without
                // it, that button would fire no change event and the popup would stay open.
                rgErrorCount.clearCheck();
                popWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * A pure toggle, not a setter: calling it when the field and the box disagree would store the
     * opposite of what the user sees.
     */
    private void changeCheck() {
        intruderCamera = !intruderCamera;
        intruderSwitchCheckBox.setChecked(intruderCamera);
        MMKVUtil.encode("intruder_camera", intruderCamera);
    }

    /**
     * 开启权限
     */
    private void getPermition() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
    }

    /**
     * 判断是否开启权限
     */
    private boolean isOpenPermission() {
        if (ContextCompat.checkSelfPermission(IntruderSettingActivity.this, Manifest.permission
                .CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA: {
                // An empty grantResults array, such as from a cancelled request, counts as denied.
                boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    changeCheck();
                } else {
                    // Only the stored flag is written here; this path follows a tap on an
                    // unchecked switch, so the box is already off.
                    MMKVUtil.encode("intruder_camera", false);
                    ToastUtil.showShort("开启此功能需要开启相机权限，请前往设置授权。");
                }
            }
            break;
        }
    }
}
