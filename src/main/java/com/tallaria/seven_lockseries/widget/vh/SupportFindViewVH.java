/*
 * Base holder that adds a generic findViewById on itemView, so subclasses can assign views to
 * typed fields without casts.
 */
package com.tallaria.seven_lockseries.widget.vh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SupportFindViewVH extends RecyclerView.ViewHolder {

    public SupportFindViewVH(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int resId) {
        // The cast is unchecked because of erasure: a wrong field type fails with
        // ClassCastException at the assignment, not here.
        return (V) itemView.findViewById(resId);
    }
}
