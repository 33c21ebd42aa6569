/*
 * Lists feedback entries, each with content, date, type and a colored reply-state badge, on top of
 * BaseRVAdapter, which also takes a VHCallback and an empty-state holder built by FeedbackEmptyVH.
 * The backing list is typed as Object and returned uncast through getData, while the default-row
 * binding and the click path cast entries to FeedbackItem. Taps on a row's container are reported
 * with the FeedbackItem and its position.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.sdk.proguard_data.FeedbackItem;
import com.tallaria.seven_lockseries.adapter.BaseRVAdapter;
import com.tallaria.seven_lockseries.widget.vh.EmptyVH;
import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.tallaria.seven_lockseries.widget.vh.VHCallback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;
import com.pelvirel.yyyss.widget.vh.FeedbackEmptyVH;

import java.util.List;

public class FeedbackListAdapter extends BaseRVAdapter<FeedbackListAdapter.VH> {

    final List<Object> mFeedbacks;
    final OnRVItemClickListener<RecyclerView.ViewHolder, FeedbackItem> mListener;

    /**
     * The list is kept by reference, so adding or removing entries requires the caller to notify
     * the adapter.
     */
    public FeedbackListAdapter(@NonNull List<Object> feedbacks, OnRVItemClickListener<RecyclerView.ViewHolder, FeedbackItem> listener, VHCallback vhCallback) {
        super(vhCallback);
        mFeedbacks = feedbacks;
        mListener = listener;
    }

    @Override
    protected VH createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false));
    }

    @Override
    protected EmptyVH createEmptyVH(@NonNull ViewGroup parent) {
        return FeedbackEmptyVH.create(parent);
    }

    @Override
    protected void onBindDefaultVH(@NonNull VH holder, int position) {

        // Any entry bound here must be a FeedbackItem, or the cast throws ClassCastException.
        FeedbackItem feedbackItem = (FeedbackItem) mFeedbacks.get(position);
        holder.tv_fb_item_content.setText(feedbackItem.getDescribe());
        holder.tv_fb_item_date.setText(feedbackItem.getAddtime());
        holder.tv_fb_item_type.setText(feedbackItem.getType());

        // Each branch sets the container background, the badge background, the label text and its
        // color, so a recycled holder never keeps styling from its previous row. Status 2 gives
        // the 已回复 label and 99 gives 已结束; any other value, for example 0 or 1, falls through to
        // the default 待回复 styling.
        switch (feedbackItem.getStatus()) {
            case 2:
                holder.cl_feedback_item_container.setBackgroundResource(R.drawable.shape_rect_solid_f0fff1_c8);
                holder.view_reply_state.setBackgroundResource(R.drawable.shape_rect_solid_34c23e_c2);
                holder.tv_fb_item_state.setText("已回复");
                holder.tv_fb_item_state.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.feedback_color_34C23E));
                break;
            case 99:
                holder.cl_feedback_item_container.setBackgroundResource(R.drawable.shape_rect_solid_f0f8ff_c8);
                holder.view_reply_state.setBackgroundResource(R.drawable.shape_rect_solid_3b7afb_c2);
                holder.tv_fb_item_state.setText("已结束");
                holder.tv_fb_item_state.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.feedback_color_3B7AFB));
                break;
            default:
                holder.cl_feedback_item_container.setBackgroundResource(R.drawable.shape_rect_solid_fff6f0_c8);
                holder.view_reply_state.setBackgroundResource(R.drawable.shape_rect_solid_f16900_c2);
                holder.tv_fb_item_state.setText("待回复");
                holder.tv_fb_item_state.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.feedback_color_F16900));
        }
    }

    @Override
    protected Object getData(int position) {
        return mFeedbacks.get(position);
    }

    @Override
    public int getItemCount() {
        return mFeedbacks.size();
    }

    /**
     * Package-private and non-static, so it reads the adapter's list and listener directly.
     */
    class VH extends SupportFindViewVH implements View.OnClickListener {

        View view_reply_state;
        ConstraintLayout cl_feedback_item_container;
        TextView tv_fb_item_content;
        TextView tv_fb_item_date;
        TextView tv_fb_item_type;
        TextView tv_fb_item_state;

        public VH(@NonNull View itemView) {
            super(itemView);

            view_reply_state = findViewById(R.id.view_reply_state);
            cl_feedback_item_container = findViewById(R.id.cl_feedback_item_container);
            tv_fb_item_content = findViewById(R.id.tv_fb_item_content);
            tv_fb_item_date = findViewById(R.id.tv_fb_item_date);
            tv_fb_item_type = findViewById(R.id.tv_fb_item_type);
            tv_fb_item_state = findViewById(R.id.tv_fb_item_state);

            // Taps are taken on the container, not on itemView, so only that layout's area reports
            // clicks.
            cl_feedback_item_container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // NO_POSITION appears while the holder is being removed or updates are pending;
            // skipping it avoids calling get(-1).
            if (pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(this, (FeedbackItem) mFeedbacks.get(pos), v, pos);
            }
        }
    }
}
