/*
 * Shows a two-column grid of lock-screen backgrounds: the first cell opens the gallery for a
 * custom picture, and the other cells are built-in images. A chosen image is passed to the gesture
 * or password input screen, picked by the stored lock_theme value (1 opens the gesture screen, 2
 * the password screen). Built-in images are gated by isFuncNeedVip, which gives users without VIP
 * a ten-minute trial counted from their first try and then offers the VIP screen. onActivityResult
 * sends a gallery pick to the same input screens and refreshes the grid when either input screen
 * returns.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.data.MediaFile;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.adapter.LockSkinAdapter;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class LockSkinActivity extends BaseAct {

    public static void start(UiComponent sourceUi) {
        Intent intent = new Intent(sourceUi.getContext(), LockSkinActivity.class);
        sourceUi.startActivity(intent);
    }

    RecyclerView skinRecyclerView;
    private LockSkinAdapter lockSkinAdapter;

    /**
     * Drawable ids in grid order; index 0 holds the default picture, but tapping that cell opens
     * the gallery instead.
     */
    private List<Integer> skinIds = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_skin;
    }

    /**
     * The lock theme read at the last tap; onActivityResult uses it to route the gallery result.
     * It stays 0 until the first tap, and 0 starts neither screen.
     */
    private int lockTheme;

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码背景");
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));

        skinRecyclerView = findViewById(R.id.skinRecyclerView);

        // Order matters: the click handler treats position 0 as the gallery entry, so the default
        // picture must be added first.
        skinIds.add(R.mipmap.pic_skin_default);
        skinIds.add(R.mipmap.pic_skin_1);
        skinIds.add(R.mipmap.pic_skin_2);
        skinIds.add(R.mipmap.pic_skin_3);
        skinIds.add(R.mipmap.pic_skin_4);
        skinIds.add(R.mipmap.pic_skin_5);
        skinIds.add(R.mipmap.pic_skin_6);
        skinIds.add(R.mipmap.pic_skin_7);
        skinIds.add(R.mipmap.pic_skin_8);

        lockSkinAdapter = new LockSkinAdapter(skinIds, (holder, skinId, view, pos) -> {
            // Read on every tap, defaulting to 1, so both the confirm dialog and the later gallery
            // result use the current value.
            lockTheme = MMKVUtil.decode("lock_theme", 1);
            if (pos == 0) {
                // The custom-picture path skips the VIP check; its result arrives in
                // onActivityResult.
                GalleryActivity.startForResult(this, true);
            } else {
                //判断是否开启会员
                if (!isFuncNeedVip()) {
                    // Reached only when isFuncNeedVip allows access; when it blocks, it shows its
                    // own VIP dialog instead.
                    CommonDialog.make(LockSkinActivity.this).setCancellable(false).
                            setTitle("温馨提示").setContent("是否确认使用选择密码背景").setBtnText("取消", "确定").
                            setCallback(new Callback() {
                                @Override
                                public void onLeftBtnClick() {

                                }

                                @Override
                                public void onRightBtnClick() {
                                    // For any theme other than 1 or 2, the confirm button does
                                    // nothing.
                                    if (lockTheme == 1) {
                                        InputUnlockGestureActivity.startForResult(LockSkinActivity.this, skinIds.get(pos));
                                    } else if (lockTheme == 2) {
                                        InputUnlockPwdActivity.startForResult(LockSkinActivity.this, skinIds.get(pos));
                                    }
                                }
                            }).show();
                }
            }
        });

        //设置布局管理器
        GridLayoutManager grid = new GridLayoutManager(this, 2);
        skinRecyclerView.setLayoutManager(grid);
        skinRecyclerView.setAdapter(lockSkinAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is used only when the gallery request succeeded and returned an intent.
        if (requestCode == StartActReqCode.OPEN_CUSTOM_GALLERY && resultCode == RESULT_OK && data != null) {
            List<MediaFile> mediaList = GalleryActivity.getMultiResult(data);
            // Only the first selected file is passed on, even if the gallery returns several.
            if (mediaList != null && mediaList.size() > 0) {
                if (lockTheme == 1) {
                    InputUnlockGestureActivity.startForResult(LockSkinActivity.this, mediaList.get(0));
                } else if (lockTheme == 2) {
                    InputUnlockPwdActivity.startForResult(LockSkinActivity.this, mediaList.get(0));
                }
            }
        } else if (requestCode == StartActReqCode.INPUT_UNLOCK_GESTURE || requestCode == StartActReqCode.INPUT_UNLOCK_PWD) {
            //刷新列表
            lockSkinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the caller must stop: the user has no VIP and the trial is over. In that
     * case it shows the VIP prompt.
     */
    private boolean isFuncNeedVip() {
        if (!AppConfigManager.getInstance().isVip()) {
            //没开通会员
            long start = MMKVUtil.decode("first_cd_time", 0l);
            if (start == 0) {
                //时间不存在，说明第一次点击，开始倒计时
                start = System.currentTimeMillis();
                MMKVUtil.encode("first_cd_time", start);
            }
            // The trial lasts 1000 * 60 * 10 = 600000 ms; a trial started at time t blocks once
            // the current time passes t + 600000. The start time is written only when none is
            // stored, so later taps do not extend the trial.
            if (start + 1000 * 60 * 10 < System.currentTimeMillis()) {
                //已超过试用期【10分钟】之外，展示弹窗，提示开通会员
                CommonDialog.make(this).setCancellable(false).
                        setTitle("温馨提示").setContent("当前功能需要加入会员后才可继续使用，是否去开通会员？").setBtnText("取消", "开通").
                        setCallback(new Callback() {
                            @Override
                            public void onRightBtnClick() {
                                //跳转开通会员页

                                VipActivity.startForResult(LockSkinActivity.this);
                            }
                        }).show();
                // The caller stops here; opening the VIP screen does not change this return value.
                return true;
            }
        }
        // VIP users, and users still inside the trial window, are let through.
        return false;
    }
}
