/*
 * Shows one intruder photo in a zoomable PhotoView, using the FileInfo that start puts under
 * PARAMS. setUp reads it back and loads its path with Glide using the ALL disk cache strategy;
 * when the FileInfo is null, nothing is loaded.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallaria.seven_lockseries.data.FileInfo;
import com.pelvirel.yyyss.R;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

import uk.co.senab.photoview.PhotoView;

public class IntruderPicActivity extends BaseAct {

    public static final String PARAMS = "params";

    public static void start(UiComponent uiComponent, FileInfo fileInfo){
        Bundle bundle = new Bundle();
        // Wrapped in a Bundle under PARAMS; setUp reads it back through getExtras().
        bundle.putParcelable(PARAMS,fileInfo);
        uiComponent.startActivity(new Intent(uiComponent.getContext(), IntruderPicActivity.class).putExtras(bundle));
    }

    FileInfo info;
    PhotoView photoView;
    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(),true,false,false,false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView)findViewById(R.id.tv_title)).setText("入侵者照片");
        info = getIntent().getExtras().getParcelable(PARAMS);
        photoView = findViewById(R.id.photoView);
        if(info !=null){
            RequestOptions requestOptions =new RequestOptions();
            // Asks Glide for the ALL disk cache strategy on this load.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).load(info.getPath()).apply(requestOptions).into(photoView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intruder_pic;
    }
}
