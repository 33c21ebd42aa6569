package com.pelvirel.yyyss.widget.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallaria.seven_lockseries.widget.vh.EmptyVH;

/**
 * Empty row of the feedback list; FeedbackListActivity supplies its picture and text.
 */
public class FeedbackEmptyVH extends EmptyVH {

    public FeedbackEmptyVH(View itemView) {
        super(itemView);
    }

    public static FeedbackEmptyVH create(ViewGroup parent) {
        return new FeedbackEmptyVH(LayoutInflater.from(parent.getContext()).inflate(com.tallaria.seven_lockseries.R.layout.item_empty_content, parent, false));
    }
}
