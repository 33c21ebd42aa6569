package com.pelvirel.yyyss.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item click of a RecyclerView row: the holder, the row's data, the clicked view and its position.
 */
@FunctionalInterface
public interface OnRVItemClickListener<VH extends RecyclerView.ViewHolder, D> {
    void onItemClick(VH holder, D data, View view, int position);
}
