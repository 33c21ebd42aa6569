/*
 * Main screen: four fragments hosted in a ViewPager2 and switched only through a bottom navigation
 * bar. It also listens for an app-wide event that jumps to the app list page. On API 23 and above
 * it asks the user to exempt the app from battery optimizations. If the user grants this, a dialog
 * guides them to the system whitelist settings. Back presses send the task to the background
 * instead of closing the activity.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.tallaria.seven_lockseries.adapter.SimpleViewPager2Adapter;
import com.tallaria.seven_lockseries.constant.EventCodes;
import com.tallaria.seven_lockseries.util.AppKeepAliveUtils;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.fragments.AppListFragment;
import com.pelvirel.yyyss.fragments.HomeFragment;
import com.pelvirel.yyyss.fragments.MineFragment;
import com.pelvirel.yyyss.fragments.SettingFragment;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import mutil.OnlineDialog;

import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.base.UiComponentPlugins;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;

public class MainActivity extends BaseAct implements EventHandler.EventCallback {

    /**
     * The pager shows the pages; the bottom bar is the only way to change them.
     */
    ViewPager2 vp2_main;
    BottomNavigationView bnv_main;

    public static void start(UiComponent uiComponent) {
        uiComponent.startActivity(new Intent(uiComponent.getContext(), MainActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        vp2_main = findViewById(R.id.vp2_main);
        bnv_main = findViewById(R.id.bnv_main);

        // The list order is the page order: home 0, setting 1, app list 2, mine 3. The same
        // indices are passed to findOrCreateFmt.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UiComponentPlugins.findOrCreateFmt(HomeFragment.class, this, supportFragmentManager, 0));

        fragments.add(UiComponentPlugins.findOrCreateFmt(SettingFragment.class, this, supportFragmentManager, 1));
        fragments.add(UiComponentPlugins.findOrCreateFmt(AppListFragment.class, this, supportFragmentManager, 2));
        fragments.add(UiComponentPlugins.findOrCreateFmt(MineFragment.class, this, supportFragmentManager, 3));
        SimpleViewPager2Adapter vp2Adapter = new SimpleViewPager2Adapter(this, fragments);
        vp2_main.setAdapter(vp2Adapter);
        // Swiping is disabled. An offscreen limit of size minus one, 3 here, keeps all four pages
        // created at once.
        vp2_main.setUserInputEnabled(false);
        vp2_main.setOffscreenPageLimit(fragments.size() - 1);
        // A null tint list makes the bar draw its icons in their own colors.
        bnv_main.setItemIconTintList(null);
        // The menu order differs from the page order: the lock item maps to page 2 and the setting
        // item to page 1. Returning true marks the tapped item as selected.
        bnv_main.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.bnv_main_home:
                    vp2_main.setCurrentItem(0, false);
                    break;
                case R.id.bnv_main_lock:
                    vp2_main.setCurrentItem(2, false);
                    break;
                case R.id.bnv_main_setting:
                    vp2_main.setCurrentItem(1, false);
                    break;
                case R.id.bnv_main_profile:
                    vp2_main.setCurrentItem(3, false);
                    break;
            }
            return true;
        });

        // Registration is undone by unregisterAllEvent in onDestroy.
        EventHandler.getDefault().registerEvent(EventCodes.SWITCH_TO_APPLIST, this);
        // The exemption request is made only if the app is not already exempt; its outcome arrives
        // in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppKeepAliveUtils.isIgnoringBatteryOptimizations(this)) {
                AppKeepAliveUtils.requestIgnoreBatteryOptimizations(this);
            }
        }
    }

    /**
     * Updates both the bar selection and the pager so the highlighted tab matches the shown page.
     */
    @Override
    public void handleEvent(Message msg) {
        if (msg.what == EventCodes.SWITCH_TO_APPLIST) {
            bnv_main.setSelectedItemId(R.id.bnv_main_lock);
            vp2_main.setCurrentItem(2, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This call runs on every focus change, on both gaining and losing focus, with the
        // notice_url string resource.
        OnlineDialog.show(this, getString(R.string.notice_url));
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(),
                    true,
                    false,
                    false,
                    false);
        }
    }


    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the fragments and their state
        // stay alive.
        moveTaskToBack(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandler.getDefault().unregisterAllEvent(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the battery request, rechecking whether the exemption is now in effect. A
        // thrown exception is printed and the screen carries on.
        if (requestCode == AppKeepAliveUtils.REQEST_IGNORING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppKeepAliveUtils.isIgnoringBatteryOptimizations(this)) {
                    try {
                        gotoWhiteList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShort("拒绝将无法保证应用长时间后台运行!");
                }
            }
        }
    }


    /**
     * Shows a non-cancellable dialog listing the steps returned by getOpenMethodStr; its right
     * button opens the whitelist settings screen.
     */
    private void gotoWhiteList() {
        CommonDialog.make(this)
                .setTitle("温馨提示")
                .setContent("请依次点击 " + AppKeepAliveUtils.getOpenMethodStr(this) + "，如已打开请忽略")
                .setBtnText(null, "我知道了")
                .setCancellable(false)
                .setCallback(new Callback() {
                    @Override
                    public void onRightBtnClick() {
                        AppKeepAliveUtils.gotoWhiteListSetting(MainActivity.this);
                    }
                })
                .show();
    }

    /**
     * Fragment lookup is delegated to the shared ViewPager2 finder in UiComponentPlugins.
     */
    @Override
    public <T extends Fragment> T findFragment(Class<? extends Fragment> cls, Object... args) {
        return UiComponentPlugins.sViewPager2Finder.findFragment(cls, args);
    }
}
