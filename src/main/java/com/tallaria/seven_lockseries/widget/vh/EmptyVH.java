/*
 * RecyclerView holder for the empty-content row: create inflates item_empty_content, and
 * onBindViewHolder shows the Presenter's drawable and text.
 */
package com.tallaria.seven_lockseries.widget.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.tallaria.seven_lockseries.R;

public class EmptyVH extends SupportFindViewVH {

    /**
     * Field initializers run after super(itemView) returns, so itemView is already set when these
     * lookups run.
     */
    protected ImageView iv_empty_content = findViewById(R.id.iv_empty_content);
    protected TextView tv_empty_content = findViewById(R.id.tv_empty_content);

    public EmptyVH(View itemView) {
        super(itemView);
    }

    public static EmptyVH create(ViewGroup parent) {
        // Passing false for attachToRoot lets RecyclerView add the view itself while the parent's
        // layout params still apply.
        return new EmptyVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_content, parent, false));
    }

    public static class Presenter {

        public int emptyRes;
        public String content;

        /**
         * emptyRes must be a drawable resource id, because it goes straight to setImageResource.
         */
        public Presenter(@DrawableRes int emptyRes, String content) {
            this.emptyRes = emptyRes;
            this.content = content;
        }
    }

    public void onBindViewHolder(Presenter presenter) {
        iv_empty_content.setImageResource(presenter.emptyRes);
        tv_empty_content.setText(presenter.content);
    }
}
