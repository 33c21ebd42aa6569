/*
 * Shows MediaFile photos as center-cropped rounded thumbnails, with a selection indicator whose
 * selected state mirrors each photo's isSelect flag. The isMultiChoose flag is fixed at
 * construction, and when it is false every holder hides that indicator. The list starts empty, so
 * the count is 0 until setPhotos is called. setPhotos swaps the reference without notifying, so
 * the caller has to refresh the view. Taps on a thumbnail report the MediaFile and its position to
 * the listener.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallaria.seven_lockseries.data.MediaFile;
import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.Collections;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.VH> {

    List<MediaFile> mPhotos = Collections.emptyList();
    final OnRVItemClickListener<VH, MediaFile> mOnItemClickListener;
    final boolean isMultiChoose;

    public GalleryAdapter(OnRVItemClickListener<VH, MediaFile> onItemClickListener, boolean isMultiChoose) {
        mOnItemClickListener = onItemClickListener;
        this.isMultiChoose = isMultiChoose;
    }

    public void setPhotos(List<MediaFile> photos) {
        mPhotos = photos;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        MediaFile photo = mPhotos.get(position);
        Glide.with(holder.riv_gallery)
                .load(photo.getUri())
                .centerCrop()
                .into(holder.riv_gallery);
        // Set on every bind so a recycled holder does not keep the previous photo's selection;
        // when isMultiChoose is false the view is still updated but stays hidden.
        holder.iv_gallery_select_status.setSelected(photo.isSelect());
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener {

        RoundedImageView riv_gallery;
        public ImageView iv_gallery_select_status;

        public VH(@NonNull View itemView) {
            super(itemView);

            riv_gallery = findViewById(R.id.riv_gallery);
            iv_gallery_select_status = findViewById(R.id.iv_gallery_select_status);

            // Read once per holder when it is created, which works because isMultiChoose is final
            // for the adapter's lifetime.
            if (!isMultiChoose) {
                iv_gallery_select_status.setVisibility(View.GONE);
            }

            riv_gallery.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, mPhotos.get(pos), v, pos);
            }
        }
    }
}
