/*
 * Shows skin preview images from a list of resource ids and marks the entry matching the stored
 * lock_skin value with a check icon. Position 0 is special: it always shows the add overlay and
 * never shows the check mark, whatever its id. Taps anywhere on an item report the id and position
 * to the listener.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.List;
import java.util.Objects;

import pers.cxd.corelibrary.util.MMKVUtil;

public class LockSkinAdapter extends RecyclerView.Adapter<LockSkinAdapter.VH> {

    private final List<Integer> skinIds;
    private final OnRVItemClickListener<VH, Integer> mListener;

    public LockSkinAdapter(List<Integer> skinIds, OnRVItemClickListener<VH, Integer> listener) {
        this.skinIds = skinIds;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Set on every bind in both directions, so recycled holders at other positions hide the
        // overlay again.
        holder.skinAddLayout.setVisibility(position == 0?View.VISIBLE: View.GONE);
        holder.ivSkin.setImageResource(skinIds.get(position));
        // MMKVUtil.decode is called once per bind with 0 as the second argument, and
        // Objects.equals compares by equals, so two Integer objects with the same value match even
        // when they are different instances. If the stored id equals the one at position 3,
        // position 3 is checked, along with any other non-zero position holding that same id;
        // position 0 stays unchecked even on a match.
        if (Objects.equals(MMKVUtil.decode("lock_skin", Integer.valueOf(0)), skinIds.get(position)) && position != 0) {
            holder.ivSkinChecked.setVisibility(View.VISIBLE);
        } else {
            holder.ivSkinChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return skinIds.size();
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener {

        ImageView ivSkin;
        ImageView ivSkinChecked;
        ConstraintLayout skinAddLayout;

        public VH(@NonNull View itemView) {
            super(itemView);

            ivSkin = findViewById(R.id.ivSkin);
            ivSkinChecked = findViewById(R.id.ivSkinChecked);
            skinAddLayout = findViewById(R.id.skinAddLayout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(this, skinIds.get(pos), v, pos);
            }
        }
    }
}
