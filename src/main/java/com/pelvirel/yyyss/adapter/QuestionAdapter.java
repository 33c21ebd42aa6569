/*
 * Lists question strings as single text rows and reports a tap on any row to the listener with the
 * string and its position. The list is held by reference, so changes the caller makes need an
 * adapter notification before they show.
 */
package com.pelvirel.yyyss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.widget.vh.SupportFindViewVH;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.VH> {

    private final List<String> questions;
    private final OnRVItemClickListener<VH, String> mListener;


    public QuestionAdapter(List<String> questions, OnRVItemClickListener<VH, String> listener) {
        this.questions = questions;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_str, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tv_str.setText(questions.get(position));
        // The color is resolved from the item view's context resources and set on every bind, so
        // every row shows the same color whichever holder is reused.
        holder.tv_str.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black_333333));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class VH extends SupportFindViewVH implements View.OnClickListener {
        TextView tv_str;

        public VH(@NonNull View itemView) {
            super(itemView);

            tv_str = findViewById(R.id.tv_str);

            // The whole row is clickable, not just the text view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(this, questions.get(pos), v, pos);
            }
        }
    }
}
