/*
 * Shows a list of drawable resource ids as image items and reports taps on the image to an
 * OnRVItemClickListener along with the tapped id. setImgSrc only swaps the list reference, so the
 * caller must notify the adapter before the new images appear.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.Collections;
import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.VH> {

    List<Integer> mImgSrc = Collections.emptyList();
    private final OnRVItemClickListener<VH, Integer> mListener;

    public CarouselAdapter(List<Integer> imgSrc, OnRVItemClickListener<VH, Integer> listener) {
        this.mImgSrc = imgSrc;
        this.mListener = listener;
    }

    public void setImgSrc(List<Integer> imgSrc) {
        mImgSrc = imgSrc;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.iv_item_carousel.setImageResource(mImgSrc.get(position));
    }

    @Override
    public int getItemCount() {
        return mImgSrc.size();
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener {

        ImageView iv_item_carousel;

        public VH(@NonNull View itemView) {
            super(itemView);

            iv_item_carousel = findViewById(R.id.iv_item_carousel);
            // Only the image view listens for taps, so the rest of the item layout does not report
            // clicks.
            iv_item_carousel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // The position is NO_POSITION while the holder is being removed or data changes are
            // waiting for layout; skipping that case avoids indexing the list with -1.
            if (pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(this, mImgSrc.get(pos), v, pos);
            }
        }
    }
}
