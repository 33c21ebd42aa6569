/*
 * Shows the user's feedback items a page at a time in a RecyclerView with pull-to-refresh.
 * mFeedbacks is one mixed list shared with FeedbackListAdapter. It holds FeedbackItem rows
 * followed by at most one trailing RefreshingVH presenter when another page may exist, or holds
 * only an EmptyVH presenter when the very first fetch returns no items. getFeedbacks requests the
 * current page and appends the result. The adapter reports the loader row's position through
 * doRefresh to fetch the next page, and calls retryRefresh after a failure. Pull-to-refresh, and
 * an OK result from the new-feedback or detail screen, clear the list and start again from page 1.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallaria.sdk.network.FeedbackApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.proguard_data.CommonListResult;
import com.tallaria.sdk.proguard_data.FeedbackItem;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.vh.EmptyVH;
import com.tallaria.seven_lockseries.widget.vh.RefreshingVH;
import com.tallaria.seven_lockseries.widget.vh.VHCallback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.adapter.FeedbackListAdapter;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.DataStructureUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class FeedbackListActivity extends BaseAct implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        OnRVItemClickListener<RecyclerView.ViewHolder, FeedbackItem>,
        VHCallback {
    SwipeRefreshLayout srl_feedback;
    RecyclerView rv_feedback;

    /**
     * The adapter holds this same list instance, so every change here is followed by
     * notifyDataSetChanged.
     */
    final List<Object> mFeedbacks = new ArrayList<>();
    final FeedbackListAdapter mAdapter = new FeedbackListAdapter(mFeedbacks, this, this);
    private final CompositeDisposable mSub = new CompositeDisposable();
    /**
     * 1-based page number, reset to 1 on every full reload and recomputed by doRefresh.
     */
    int page = 1;
    /**
     * Page size. It is sent with each request, used to judge whether another page may exist, and
     * used to turn a row position back into a page number.
     */
    final int limit = 20;

    public static void start(UiComponent uiComponent) {
        uiComponent.startActivity(new Intent(uiComponent.getContext(), FeedbackListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_list;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(),
                true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("反馈列表");
        ((TextView) findViewById(R.id.tv_bot_action)).setText("新建");

        srl_feedback = findViewById(R.id.srl_fb_list);
        rv_feedback = findViewById(R.id.rv_fb_list);

        srl_feedback.setOnRefreshListener(this);
        // The spinner shows before the first load, and both request callbacks turn it off.
        srl_feedback.setRefreshing(true);
        rv_feedback.addItemDecoration(new FeedbackItemDecoration());
        rv_feedback.setAdapter(mAdapter);

        findViewById(R.id.fl_bot_action).setOnClickListener(this);
        getFeedbacks();
    }

    private void getFeedbacks() {
        // The result handling assumes at most one trailing non-item entry, which is either the
        // loader row or the empty placeholder.
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(FeedbackApi.class).list(page, limit),
                new BaseHttpObserverImpl<CommonListResult<FeedbackItem>>(mSub) {
                    @Override
                    public void onNext(CommonListResult<FeedbackItem> result) {
                        srl_feedback.setRefreshing(false);
                        List<FeedbackItem> feedbacks = result.getItems();
                        if (DataStructureUtil.isEmpty(feedbacks)) {
                            // If a page is empty and nothing was loaded before, the placeholder is
                            // shown. If the page is empty after earlier pages, only the trailing
                            // loader row is dropped.
                            if (DataStructureUtil.isEmpty(mFeedbacks)) {
                                mFeedbacks.add(new EmptyVH.Presenter(R.mipmap.img_empty_feedback, "暂无反馈内容~"));
                            } else if (mFeedbacks.get(mFeedbacks.size() - 1) instanceof RefreshingVH.Presenter) {
                                mFeedbacks.remove(mFeedbacks.size() - 1);
                            }
                        } else {
                            // 删除刷新按钮
                            int loc = mFeedbacks.size() - 1;
                            // On page 1 after a clear, the list is empty and nothing is removed.
                            // On later pages, the removed last entry is the loader row, which is
                            // replaced by the new items.
                            if (loc > -1) {
                                mFeedbacks.remove(loc);
                            }
                            mFeedbacks.addAll(feedbacks);
                            // 页码数据等于请求数量，说明可能还有下一页，所以再加一个刷新按钮
                            if (feedbacks.size() == limit) {
                                mFeedbacks.add(RefreshingVH.createPresenter());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        srl_feedback.setRefreshing(false);
                        // On failure, the trailing loader row is switched to its error state. An
                        // empty list is left as it is, apart from stopping the spinner.
                        if (DataStructureUtil.haveElement(mFeedbacks)) {
                            Object last = mFeedbacks.get(mFeedbacks.size() - 1);
                            if (last instanceof RefreshingVH.Presenter) {
                                ((RefreshingVH.Presenter) last).setNetworkErr(true);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    @Override
    public void onClick(View v) {
        // Wired only to the bottom action container, so every click opens the new-feedback screen.
        NewFeedbackActivity.startForResult(this);
    }

    @Override
    public void onRefresh() {
        // The data is cleared and redrawn at once, so the old rows disappear while the new request
        // is in flight.
        page = 1;
        mFeedbacks.clear();
        mAdapter.notifyDataSetChanged();
        getFeedbacks();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, FeedbackItem data, View v, int position) {
        FeedbackDetailActivity.startForResult(this, data.getId());
    }

    @Override
    public void doRefresh(int position) {
        // The loader row sits right after every loaded item, so its position equals the count of
        // loaded items. For example, after one page of 20 the position is 20, giving 20 / 20 + 1 =
        // 2. After two pages it is 40, giving page 3.
        page = (position / limit) + 1;
        getFeedbacks();
    }

    @Override
    public void retryRefresh(int position) {
        // Clears the error and refreshed flags on the loader presenter, redraws it, and scrolls to
        // the end to bring the loader row back into view.
        Object vhData = mFeedbacks.get(position);
        if (vhData instanceof RefreshingVH.Presenter) {
            RefreshingVH.Presenter presenter = (RefreshingVH.Presenter) vhData;
            presenter.setNetworkErr(false);
            presenter.setDidRefresh(false);
            mAdapter.notifyDataSetChanged();
            rv_feedback.smoothScrollToPosition(mFeedbacks.size() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new-feedback screen and the detail screen both report RESULT_OK when something
        // changed, and either triggers a full reload from page 1.
        if ((requestCode == StartActReqCode.NEW_FEEDBACK ||
                requestCode == StartActReqCode.FEEDBACK_DETAIL) && resultCode == RESULT_OK) {
            srl_feedback.setRefreshing(true);
            page = 1;
            mFeedbacks.clear();
            mAdapter.notifyDataSetChanged();
            getFeedbacks();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending list requests so their callbacks stop after the views are destroyed.
        mSub.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

    /**
     * Adds 11.5dp of space above the first row and below the last row, and none between rows. A
     * list with a single row gets both gaps.
     */
    private static class FeedbackItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Zeroed first, so only the edge cases below add any space.
            outRect.set(0, 0, 0, 0);

            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            // Without an adapter there is no item count to find the last row, so all offsets stay
            // zero.
            if (adapter == null) {
                return;
            }

            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.top = ScreenUtil.dip2px(11.5f);
            } else {
                outRect.top = 0;
            }

            if (pos == (adapter.getItemCount() - 1)) {
                outRect.bottom = ScreenUtil.dip2px(11.5f);
            } else {
                outRect.bottom = 0;
            }
        }
    }
}
