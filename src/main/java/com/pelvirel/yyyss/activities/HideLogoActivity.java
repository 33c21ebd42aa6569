/*
 * Lets the user choose which of ten launcher aliases represents the app, and remembers the choice.
 * The stored "app_icon" value is a 1-based index: setUp reads it (default 1) to show the matching
 * check mark, each row click maps to an index, and changeIcon moves the check mark, disables the
 * alias for the stored index, enables the one for the new index and saves it. getComponentName
 * turns an index into an alias name, so every part must agree on the same 1 to 10 mapping.
 */
package com.pelvirel.yyyss.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.yyyss.R;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class HideLogoActivity extends BaseAct implements View.OnClickListener {

    /**
     * 1-based and mirrors the stored value; it names the alias currently enabled, which changeIcon
     * disables on the next switch.
     */
    int iconIndex;

    public static void start(UiComponent component) {
        component.startActivity(new Intent(component.getContext(), HideLogoActivity.class));
    }

    /**
     * Check marks in index order, so list position i belongs to icon index i+1; setUp and
     * changeIcon both rely on that offset.
     */
    List<ImageView> checks = new ArrayList<>();

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("隐藏图标");

        iconIndex = MMKVUtil.decode("app_icon", 1);
        checks.add(findViewById(R.id.check_1));
        checks.add(findViewById(R.id.check_2));
        checks.add(findViewById(R.id.check_3));
        checks.add(findViewById(R.id.check_4));
        checks.add(findViewById(R.id.check_5));
        checks.add(findViewById(R.id.check_6));
        checks.add(findViewById(R.id.check_7));
        checks.add(findViewById(R.id.check_8));
        checks.add(findViewById(R.id.check_9));
        checks.add(findViewById(R.id.check_10));
        // A stored value outside 1 to 10 makes this lookup throw.
        checks.get(iconIndex - 1).setVisibility(View.VISIBLE);

        findViewById(R.id.noHideLayout).setOnClickListener(this);
        findViewById(R.id.clockLayout).setOnClickListener(this);
        findViewById(R.id.messageLayout).setOnClickListener(this);
        findViewById(R.id.mapLayout).setOnClickListener(this);
        findViewById(R.id.managementLayout).setOnClickListener(this);
        findViewById(R.id.calculatorLayout).setOnClickListener(this);
        findViewById(R.id.liveLayout).setOnClickListener(this);
        findViewById(R.id.themeLayout).setOnClickListener(this);
        findViewById(R.id.recordLayout).setOnClickListener(this);
        findViewById(R.id.musicLayout).setOnClickListener(this);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hide_logo;
    }

    @Override
    public void onClick(View view) {
        // Row order must match both the check order in setUp and the suffix order in
        // getComponentName, e.g. the calculator row is 6, check_6 and ".calculator".
        switch (view.getId()) {
            case R.id.noHideLayout:
                changeIcon(1);
                break;
            case R.id.clockLayout:
                changeIcon(2);
                break;
            case R.id.messageLayout:
                changeIcon(3);
                break;
            case R.id.mapLayout:
                changeIcon(4);
                break;
            case R.id.managementLayout:
                changeIcon(5);
                break;
            case R.id.calculatorLayout:
                changeIcon(6);
                break;
            case R.id.liveLayout:
                changeIcon(7);
                break;
            case R.id.themeLayout:
                changeIcon(8);
                break;
            case R.id.recordLayout:
                changeIcon(9);
                break;
            case R.id.musicLayout:
                changeIcon(10);
                break;

        }
    }

    public void changeIcon(int index) {
        // Shows only the check at index-1 and hides the other nine.
        for (int i = 0; i < checks.size(); i++) {
            if (index - 1 == i) {
                checks.get(i).setVisibility(View.VISIBLE);
            } else {
                checks.get(i).setVisibility(View.GONE);
            }
        }
        // Switch launcher alias: disable the current one, enable the chosen one
        ComponentName componentNameDisable = getComponentName(iconIndex);
        // Disable runs before enable, so picking the icon already in use leaves that alias enabled
        // rather than off.
        ComponentName componentNameEnable = getComponentName(index);
        PackageManager packageManager = getPackageManager();
        // DONT_KILL_APP keeps this process alive while the launcher entry changes.
        packageManager.setComponentEnabledSetting(componentNameDisable,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(componentNameEnable,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        MMKVUtil.encode("app_icon",index);
        // Read back from storage so the field matches what the next launch will see.
        iconIndex = MMKVUtil.decode("app_icon", 1);
        ToastUtil.showShort("桌面图标将会在五秒之后切换！期间点击图标提示\"应用未安装\"");
    }

    /**
     * Builds a component in this package named after the package name plus a fixed suffix; index 1
     * maps to the ".default" alias. Any index outside 1 to 10 throws IllegalStateException.
     */
    public ComponentName getComponentName(int index) {
        ComponentName componentName;
        switch (index) {
            case 1:
                componentName = new ComponentName(this, getPackageName()
                        + ".default");
                break;
            case 2:
                componentName = new ComponentName(this, getPackageName()
                        + ".clock");
                break;
            case 3:
                componentName = new ComponentName(this, getPackageName()
                        + ".message");
                break;
            case 4:
                componentName = new ComponentName(this, getPackageName()
                        + ".map");
                break;
            case 5:
                componentName = new ComponentName(this, getPackageName()
                        + ".management");
                break;
            case 6:
                componentName = new ComponentName(this, getPackageName()
                        + ".calculator");
                break;
            case 7:
                componentName = new ComponentName(this, getPackageName()
                        + ".live");
                break;
            case 8:
                componentName = new ComponentName(this, getPackageName()
                        + ".theme");
                break;
            case 9:
                componentName = new ComponentName(this, getPackageName()
                        + ".record");
                break;
            case 10:
                componentName = new ComponentName(this, getPackageName()
                        + ".music");
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + index);
        }

        return componentName;
    }
}
