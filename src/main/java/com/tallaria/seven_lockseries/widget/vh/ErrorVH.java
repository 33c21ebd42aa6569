/*
 * RecyclerView holder for the network-error row: create inflates item_network_err, and
 * onBindViewHolder shows the Presenter's drawable and message.
 */
package com.tallaria.seven_lockseries.widget.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.tallaria.seven_lockseries.R;

public class ErrorVH extends SupportFindViewVH {

    /**
     * Field initializers run after super(itemView) returns, so itemView is already set when these
     * lookups run.
     */
    protected ImageView iv_network_err = findViewById(R.id.iv_network_err);
    protected TextView tv_empty_content = findViewById(R.id.tv_empty_content);

    public ErrorVH(View itemView) {
        super(itemView);
    }

    public static ErrorVH create(ViewGroup parent) {
        // Passing false for attachToRoot lets RecyclerView add the view itself while the parent's
        // layout params still apply.
        return new ErrorVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_err, parent, false));
    }

    public static class Presenter {

        public int errRes;
        public String errContent;

        /**
         * errRes must be a drawable resource id, because it goes straight to setImageResource.
         */
        public Presenter(@DrawableRes int errRes, String errContent) {
            this.errRes = errRes;
            this.errContent = errContent;
        }
    }

    public void onBindViewHolder(Presenter presenter) {
        iv_network_err.setImageResource(presenter.errRes);
        tv_empty_content.setText(presenter.errContent);
    }
}
