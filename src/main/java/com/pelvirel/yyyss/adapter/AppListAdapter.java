/*
 * Shows a list of AppInfo entries as rows with an icon, a name and a checkbox set from isLock, and
 * passes row taps to an OnRVItemClickListener. The adapter keeps the caller's list by reference
 * and never changes it, so the caller edits the list and then notifies the adapter. Binding reads
 * the list by position, and the holder's click handler looks up the current position again before
 * reporting the matching AppInfo.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tallaria.seven_lockseries.data.AppInfo;
import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.VH> {

    private final List<AppInfo> mAppInfoList;
    private final OnRVItemClickListener<VH, AppInfo> mListener;


    public AppListAdapter(List<AppInfo> apps, OnRVItemClickListener<VH, AppInfo> listener) {
        this.mAppInfoList = apps;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // attaches the view itself.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        AppInfo info = mAppInfoList.get(position);
        // Glide ties the request to the icon view, so a recycled holder's earlier load is replaced
        // rather than shown on this row.
        Glide.with(holder.iv_app_icon).load(info.getIcon()).into(holder.iv_app_icon);
        holder.tv_app_name.setText(info.getAppName());
        holder.cb_app_lock.setChecked(info.isLock());
    }

    @Override
    public int getItemCount() {
        return mAppInfoList.size();
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener {
        ImageView iv_app_icon;
        CheckBox cb_app_lock;
        TextView tv_app_name;

        public VH(@NonNull View itemView) {
            super(itemView);

            iv_app_icon = findViewById(R.id.iv_app_icon);
            cb_app_lock = findViewById(R.id.cb_app_lock);
            tv_app_name = findViewById(R.id.tv_app_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(this, mAppInfoList.get(pos), v, pos);
            }
        }
    }
}
