/*
 * Lets the user pick photos from the device gallery and hands them back to the caller as an
 * activity result. setUp builds a three-column grid and asks for storage read permission; once
 * granted, a PhotoScanner scan calls onScanPhotosCompleted, which fills the album map and the
 * all-photos list. Tapping the title swaps the grid to another album. In single-choose mode one
 * tap returns that item; in multi-choose mode taps toggle flags on the MediaFile objects and the
 * finish button returns the flagged ones.
 */
package com.pelvirel.yyyss.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.data.MediaFile;
import com.tallaria.seven_lockseries.photo.IPhotoScanCallback;
import com.tallaria.seven_lockseries.photo.PhotoScanner;
import com.tallaria.seven_lockseries.util.PermissionUtil;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.adapter.GalleryAdapter;
import com.pelvirel.yyyss.base.HHAppView;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;
import com.pelvirel.yyyss.widget.bottomsheet.ItemSelectorBottomSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class GalleryActivity extends BaseAct implements HHAppView, IPhotoScanCallback, OnRVItemClickListener<GalleryAdapter.VH, MediaFile>, View.OnClickListener {
    /**
     * These keys link the launch helper to the result readers: the mode flag goes in, and one of
     * the two result extras comes back depending on that mode.
     */
    private static final String IS_MULTI_CHOOSE_EXTRA = "is_multi_choose_extra";
    private static final String SINGLE_RESULT_EXTRA = "single_result_extra";
    private static final String MULTI_RESULT_EXTRA = "multi_result_extra";
    TextView tv_gallery_finish;
    TextView tv_title;
    RecyclerView rv_gallery;
    /**
     * Null until onScanPhotosCompleted runs; the map then also holds the all-photos label so the
     * album sheet can look it up like any album.
     */
    List<MediaFile> mAllPhotos;
    Map<CharSequence, List<MediaFile>> mAlbumPhotosMap;
    final List<CharSequence> mAlbums = new ArrayList<>();
    GalleryAdapter mAdapter;
    boolean mIsMultiChoose;

    /**
     * Uses OPEN_CUSTOM_GALLERY as request code; read the result with getSingleResult when
     * isMultiChoose was false, getMultiResult when true.
     */
    public static void startForResult(UiComponent component, boolean isMultiChoose) {
        component.startActivityForResult(new Intent(component.getContext(), GalleryActivity.class)
                .putExtra(IS_MULTI_CHOOSE_EXTRA, isMultiChoose), StartActReqCode.OPEN_CUSTOM_GALLERY);
    }

    public static MediaFile getSingleResult(Intent data) {
        return data.getParcelableExtra(SINGLE_RESULT_EXTRA);
    }

    public static ArrayList<MediaFile> getMultiResult(Intent data) {
        return data.getParcelableArrayListExtra(MULTI_RESULT_EXTRA);
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        tv_title = findViewById(R.id.tv_title);
        tv_gallery_finish = findViewById(R.id.tv_gallery_finish);
        rv_gallery = findViewById(R.id.rv_gallery);
        mIsMultiChoose = getIntent().getBooleanExtra(IS_MULTI_CHOOSE_EXTRA, false);
        mAdapter = new GalleryAdapter(this, mIsMultiChoose);
        rv_gallery.addItemDecoration(new GalleryItemDecoration());
        rv_gallery.setLayoutManager(new GridLayoutManager(this, 3));
        rv_gallery.setAdapter(mAdapter);
        tv_title.setOnClickListener(this);
        tv_gallery_finish.setOnClickListener(this);
        // The scan starts only when every requested permission is granted; otherwise the grid
        // stays empty and the photo fields stay null.
        PermissionUtil.requestPermissionApi23(this, "扫描图库相册", (permissions, allRequestGranted) -> {
            if (allRequestGranted) {
                PhotoScanner.getInstance().scanPhotos(this, this);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    public void onScanPhotosCompleted(ArrayMap<CharSequence, List<MediaFile>> albumPhotosMap, List<MediaFile> allPhotos) {
        mAlbumPhotosMap = albumPhotosMap;
        mAllPhotos = allPhotos;
        // The label is added before the keys are copied and put into the map only at the end, so
        // it appears once, at the head of the list.
        mAlbums.add("所有图片");
        mAlbums.addAll(albumPhotosMap.keySet());
        tv_title.setText("所有图片");
        mAdapter.setPhotos(mAllPhotos);
        mAdapter.notifyDataSetChanged();
        // The title-click handler depends on this entry to switch back to all photos.
        mAlbumPhotosMap.put("所有图片", allPhotos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gallery_finish:
                // Scans mAllPhotos rather than the list on screen, so the result does not depend
                // on which album is shown.
                ArrayList<MediaFile> selectedPhotos = new ArrayList<>();
                mAllPhotos.forEach(mediaFile -> {
                    if (mediaFile.isSelect()) selectedPhotos.add(mediaFile);
                });
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(MULTI_RESULT_EXTRA, selectedPhotos);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_title:
                // Captured before the sheet opens; picking the album already shown skips the full
                // rebind.
                final CharSequence oldAlbum = tv_title.getText();
                ItemSelectorBottomSheet.make(this, mAlbums).setTitle("选择专辑").setCurItem(tv_title.getText()).setCallback(albumName -> {
                    if (!TextUtils.equals(albumName, oldAlbum)) {
                        tv_title.setText(albumName);
                        List<MediaFile> photos = mAlbumPhotosMap.get(albumName);
                        mAdapter.setPhotos(photos);
                        mAdapter.notifyDataSetChanged();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onItemClick(GalleryAdapter.VH holder, MediaFile item, View view, int pos) {
        if (mIsMultiChoose) {
            // Flips the flag stored on the item and refreshes only this holder's indicator instead
            // of notifying the adapter.
            item.setSelect(!item.isSelect());
            holder.iv_gallery_select_status.setSelected(item.isSelect());
            // The finish button stays visible while any photo in mAllPhotos is flagged and hides
            // once the last one is cleared.
            boolean isAnySelected = false;
            for (MediaFile mAllPhoto : mAllPhotos) {
                if (mAllPhoto.isSelect()) {
                    isAnySelected = true;
                    break;
                }
            }
            tv_gallery_finish.setVisibility(isAnySelected ? View.VISIBLE : View.GONE);
        } else {
            Intent singleResultIntent = new Intent();
            singleResultIntent.putExtra(SINGLE_RESULT_EXTRA, item);
            setResult(RESULT_OK, singleResultIntent);
            finish();
        }
    }

    // Spacing for the 3-column grid: larger gaps on the outer rows, split horizontal gaps by column
    private static class GalleryItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * First-row items get 6dp on top and the rest 3dp, which adds to the previous row's 3dp
         * bottom to make 6dp gaps. For the bottom, the count is rounded up to a full row, e.g. 7
         * items gives 9, so only positions above 5 (here just 6) get 6dp. Column comes from
         * (pos+1)%3: pos 0 gives 1, right 4dp; pos 1 gives 2, 2dp each side; pos 2 gives 0, left
         * 4dp.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Cleared first so any side no branch sets stays zero, and all sides stay zero when
            // the adapter is null.
            outRect.set(0, 0, 0, 0);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                int itemCount = adapter.getItemCount();
                if (childAdapterPosition < 3) outRect.top = ScreenUtil.dip2px(6);
                else outRect.top = ScreenUtil.dip2px(3);
                if (childAdapterPosition + 4 > (itemCount % 3 == 0 ? itemCount : (itemCount / 3 + 1) * 3))
                    outRect.bottom = ScreenUtil.dip2px(6);
                else outRect.bottom = ScreenUtil.dip2px(3);
                switch ((childAdapterPosition + 1) % 3) {
                    case 0:
                        outRect.left = ScreenUtil.dip2px(4);
                        break;
                    case 1:
                        outRect.right = ScreenUtil.dip2px(4);
                        break;
                    case 2:
                        outRect.left = outRect.right = ScreenUtil.dip2px(4) / 2;
                        break;
                }
            }
        }
    }
}
