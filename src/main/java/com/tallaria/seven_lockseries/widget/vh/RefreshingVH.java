/*
 * Holder for a loading row that asks the list to load data the first time it is bound and, after a
 * network error, turns its label into a retry button. The Presenter carries two flags owned by the
 * adapter: didRefresh stops repeat loads when the row is rebound, and isNetworkErr switches
 * between the spinner and the retry text. The VHCallback receives doRefresh on the first bind and
 * retryRefresh when the error text is tapped.
 */
package com.tallaria.seven_lockseries.widget.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.R;

public class RefreshingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    final VHCallback mCallback;
    ProgressBar pb_refreshing;
    TextView tv_refreshing;

    public RefreshingVH(View itemView, VHCallback callback) {
        super(itemView);
        this.mCallback = callback;
        pb_refreshing = itemView.findViewById(R.id.pb_refreshing);
        tv_refreshing = itemView.findViewById(R.id.tv_refreshing);
    }

    public static RefreshingVH create(ViewGroup parent, VHCallback callback) {
        return new RefreshingVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refreshing, parent, false), callback);
    }

    public static Presenter createPresenter() {
        return new Presenter();
    }

    public static class Presenter {
        private boolean isNetworkErr;
        private boolean didRefresh;

        public void setNetworkErr(boolean networkErr) {
            isNetworkErr = networkErr;
        }

        public void setDidRefresh(boolean didRefresh) {
            this.didRefresh = didRefresh;
        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return NO_POSITION (-1) if the row was removed before the click
        // is handled.
        mCallback.retryRefresh(getAdapterPosition());
    }

    public void onBindViewHolder(Presenter presenter, int position) {
        pb_refreshing.setVisibility(presenter.isNetworkErr ? View.GONE : View.VISIBLE);
        tv_refreshing.setText(presenter.isNetworkErr ? "网络出错，点击重试" : "加载数据中...");
        // The listener is removed while loading, so a tap cannot start a second load.
        tv_refreshing.setOnClickListener(presenter.isNetworkErr ? this : null);
        // didRefresh is set before doRefresh is called; for example, scrolling the row away and
        // back rebinds the same Presenter and skips the call.
        if (!presenter.didRefresh) {
            presenter.setDidRefresh(true);
            mCallback.doRefresh(position);
        }
    }
}
