/*
 * Shows a swipeable full-screen pager over images passed in through start, opening at a chosen
 * index. The list travels as a parcelable array extra. setUp reads it and gives it to MyAdapter,
 * which binds one image per page through Glide. A page callback keeps the toolbar title showing
 * the one-based position and the total.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.tallaria.seven_lockseries.widget.resource.ImageResource;
import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class PhotoListActivity extends BaseAct {
    private static final String LOADER_LIST_EXTRA = "loader_list_extra";
    private static final String POS_EXTRA = "pos_extra";

    /**
     * pos is a zero-based index into loaderList and selects the first page shown.
     */
    public static void start(UiComponent caller, ArrayList<? extends ImageResource> loaderList, int pos) {
        caller.startActivity(new Intent(caller.getContext(), PhotoListActivity.class)
                .putParcelableArrayListExtra(LOADER_LIST_EXTRA, loaderList)
                .putExtra(POS_EXTRA, pos));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_list;
    }

    TextView tv_title;
    ViewPager2 vp2_photo;

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));

        tv_title = findViewById(R.id.tv_title);
        vp2_photo = findViewById(R.id.vp2_photo);
        // This one list backs both the adapter and the title callback, so the title total always
        // matches the page count.
        final List<ImageResource> loaderList = getIntent().getParcelableArrayListExtra(LOADER_LIST_EXTRA);
        MyAdapter mAdapter = new MyAdapter(loaderList);
        vp2_photo.setAdapter(mAdapter);
        vp2_photo.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int pos) {
                // Page index 0 of a three-item list shows "(1/3)", since the title counts from
                // one.
                tv_title.setText("图片展示(" + (pos + 1) + "/" + loaderList.size() + ")");
            }
        });
        // Jumps straight to the requested page without a scroll animation; a missing extra opens
        // page 0.
        vp2_photo.setCurrentItem(getIntent().getIntExtra(POS_EXTRA, 0), false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

    /**
     * One page per list item. The adapter keeps the list it is given and loads each image with
     * Glide on bind.
     */
    private static class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {
        final List<ImageResource> mLoaderList;

        public MyAdapter(List<ImageResource> loaderList) {
            mLoaderList = loaderList;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Glide.with(holder.iv_photo).load(mLoaderList.get(position).getResource())
                    .into(holder.iv_photo);
        }

        @Override
        public int getItemCount() {
            return mLoaderList.size();
        }

        static class VH extends SupportFindViewVH {
            /**
             * Java runs this initializer after super(view) returns, so the lookup happens once the
             * item view has been passed to the base holder.
             */
            ImageView iv_photo = findViewById(R.id.iv_photo);

            public VH(@NonNull View view) {
                super(view);
            }
        }
    }
}
