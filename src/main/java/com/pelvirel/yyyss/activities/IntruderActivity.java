/*
 * Lists saved intruder photos in a vertical RecyclerView. A tap opens the photo in
 * IntruderPicActivity; a long press offers to delete it. setUp loads the list once through
 * TakePicture.getFilesAllName. deletePic rescans after a successful delete and passes the new list
 * to the adapter through setPics. The empty-state layout is shown whenever the list is empty.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.data.FileInfo;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.adapter.IntruderAdapter;
import com.pelvirel.yyyss.widget.SpacesItemDecoration;
import com.pelvirel.yyyss.widget.TakePicture;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class IntruderActivity extends BaseAct {

    /**
     * Replaced, not edited, when files change; the adapter gets each new list through setPics.
     */
    List<FileInfo> picPaths = new ArrayList<>();
    RecyclerView intruderRecyclerView;
    IntruderAdapter intruderAdapter;

    public static void start(UiComponent uiComponent){
        uiComponent.startActivity(new Intent(uiComponent.getContext(), IntruderActivity.class));
    }


    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));

        findViewById(R.id.tv_intruder_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntruderSettingActivity.start(IntruderActivity.this);
            }
        });

        // Loaded only here, so returning from the settings or photo screens does not rescan.
        picPaths = TakePicture.getFilesAllName(this);
        if(picPaths.size()==0){
            findViewById(R.id.intruderLayout).setVisibility(View.VISIBLE);
        }
        intruderRecyclerView = findViewById(R.id.intruderRecyclerView);
        // Long press asks before deleting; a plain click opens the photo full screen.
        intruderAdapter = new IntruderAdapter(picPaths, new IntruderAdapter.IntruderItemListener<IntruderAdapter.VH, FileInfo>() {
            @Override
            public void onItemLongClick(IntruderAdapter.VH holder, FileInfo extra, View itemView, int pos) {
                deletePic(extra);
            }

            @Override
            public void onItemClick(IntruderAdapter.VH holder, FileInfo extra, View itemView, int pos) {
                IntruderPicActivity.start(IntruderActivity.this,extra);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//VERTICAL
        intruderRecyclerView.setLayoutManager(layoutManager);
        // Item spacing comes from SpacesItemDecoration.px2dp applied to 16.
        intruderRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(16.f)));
        intruderRecyclerView.setAdapter(intruderAdapter);
    }

    /**
     * The dialog cannot be cancelled. Only the right-button callback is overridden, and only it
     * deletes and refreshes.
     */
    private void deletePic(FileInfo fileInfo){
        CommonDialog.make(this)
                .setCancellable(false)
                .setTitle("删除照片")
                .setContent("是否删除本张入侵者照片？")
                .setBtnText("取消", "确定")
                .setCallback(new Callback() {
                    @Override
                    public void onRightBtnClick() {
                        if(TakePicture.deleteFile(fileInfo.getPath())){
                            // The old list is cleared, then replaced by a fresh scan of the files
                            // after the deletion.
                            picPaths.clear();
                            picPaths = TakePicture.getFilesAllName(IntruderActivity.this);
                            // The empty state is set both ways so the view matches the rescanned
                            // list.
                            if(picPaths.size()==0){
                                findViewById(R.id.intruderLayout).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.intruderLayout).setVisibility(View.GONE);
                            }
                            intruderAdapter.setPics(picPaths);
                            ToastUtil.showShort("删除成功");
                        }else {
                            // A failed delete leaves the list and the views unchanged.
                            ToastUtil.showShort("删除失败");
                        }
                    }
                })
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder;
    }
}
