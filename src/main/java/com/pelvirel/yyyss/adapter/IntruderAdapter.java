/*
 * Shows FileInfo pictures as center-cropped images with their creation time, and reports taps and
 * long presses to one IntruderItemListener. That listener extends OnRVItemClickListener with
 * onItemLongClick, so a single object receives both events along with the holder, the FileInfo,
 * the view and the position. Unlike the plain setters in similar adapters, setPics replaces the
 * list and also calls notifyDataSetChanged, so the visible rows are rebound.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallaria.seven_lockseries.data.FileInfo;
import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.Collections;
import java.util.List;

public class IntruderAdapter extends RecyclerView.Adapter<IntruderAdapter.VH> {

    List<FileInfo> pics = Collections.emptyList();

    final IntruderItemListener<VH, FileInfo> mOnItemClickListener;

    public IntruderAdapter(List<FileInfo> pics, IntruderItemListener<VH, FileInfo> onItemClickListener) {
        this.pics = pics;
        mOnItemClickListener = onItemClickListener;
    }

    public void setPics(List<FileInfo> pics) {
        this.pics = pics;
        // A full refresh with no item-level change events, so RecyclerView rebinds all visible
        // holders.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_intruder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        FileInfo fileInfo = pics.get(position);
        // Glide loads from the file path and replaces any earlier request on the recycled view.
        Glide.with(holder.riv_intruder)
                .load(fileInfo.getPath())
                .centerCrop()
                .into(holder.riv_intruder);
        holder.tv_time.setText(fileInfo.getCreateTime());
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }


    // 自定义接口
    public interface IntruderItemListener<VH extends RecyclerView.ViewHolder, Data> extends OnRVItemClickListener<VH, Data> {
        /**
         * Takes the same four arguments as onItemClick and is called for a long press on the
         * image.
         */
        void onItemLongClick(VH vh, Data data, View clickView, int position);
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener, View.OnLongClickListener {

        ImageView riv_intruder;
        TextView tv_time;

        public VH(@NonNull View itemView) {
            super(itemView);

            riv_intruder = findViewById(R.id.riv_intruder);
            tv_time = findViewById(R.id.tv_time);

            // Both listeners are set on the image view only, so the time text does not react to
            // touches.
            riv_intruder.setOnClickListener(this);
            riv_intruder.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, pics.get(pos), v, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            // Guarded like onClick: a holder that is being removed reports NO_POSITION and must
            // not index the list.
            if (pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemLongClick(this, pics.get(pos), v, pos);
            }
            // Consumed, so lifting the finger does not also open the picture.
            return true;
        }
    }
}
