/*
 * Shows one feedback record, loaded by id from the feedback API. It fills in the header text, up
 * to three thumbnail images and a status label with matching colors, then the reply thread sorted
 * by time. The id arrives as an intent extra written by startForResult. setUp reads it and calls
 * getFeedbackDetail, whose success callback runs updateUI, which calls addReplayUi once per reply.
 * Every thumbnail carries a tag holding its index and its full image list, which the shared click
 * listener reads to open PhotoListActivity at that image. Finishing the service, or adding a
 * reply, sets RESULT_OK so the caller can reload. Request subscriptions collect in mSub, which is
 * cleared in onDestroy.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.network.FeedbackApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.FeedbackInfo;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.tallaria.seven_lockseries.widget.resource.ImageResource;
import com.tallaria.seven_lockseries.widget.resource.UrlResource;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.widget.dialog.CommonDialog;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.FormatterUtil;
import pers.cxd.corelibrary.util.Pair;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class FeedbackDetailActivity extends BaseAct implements View.OnClickListener {

    /**
     * Key for the int feedback id, written by startForResult and read back in setUp.
     */
    private static final String FEEDBACK_ID_EXTRA = "feedback_id_extra";
    /**
     * Both the detail request and the finish request register here through their
     * BaseHttpObserverImpl constructor, so onDestroy can dispose any still in flight.
     */
    private final CompositeDisposable mSub = new CompositeDisposable();
    private LinearLayout ll_fb_detail_reply_container;
    /**
     * Read once in setUp and reused for the initial load, the reload after a reply is added, the
     * add-reply screen and the finish call.
     */
    private int mFeedbackId;

    /**
     * FeedbackListActivity checks the request code StartActReqCode.FEEDBACK_DETAIL in its
     * onActivityResult and reloads its list when this screen returns RESULT_OK.
     */
    public static void startForResult(UiComponent uiComponent, int id) {
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), FeedbackDetailActivity.class)
                .putExtra(FEEDBACK_ID_EXTRA, id), StartActReqCode.FEEDBACK_DETAIL);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        // The same flags are applied again in onWindowFocusChanged each time the window regains
        // focus.
        ScreenUtil.setSystemUiFlag(getWindow(),
                true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("反馈详情");

        // If the extra is missing, the id defaults to 0 and the request below is still sent with
        // that value.
        mFeedbackId = getIntent().getIntExtra(FEEDBACK_ID_EXTRA, 0);
        ll_fb_detail_reply_container = findViewById(R.id.ll_fb_detail_reply_container);
        findViewById(R.id.tv_fb_detail_finish).setOnClickListener(this);
        findViewById(R.id.tv_fb_detail_add_reply).setOnClickListener(this);
        getFeedbackDetail(mFeedbackId);
    }

    private void getFeedbackDetail(int id) {
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(FeedbackApi.class).info(id),
                new BaseHttpObserverImpl<CommonResult<FeedbackInfo>>(mSub) {
                    @Override
                    public void onNext(CommonResult<FeedbackInfo> result) {
                        // When isIssucc is false, only the server message is toasted, and the
                        // views keep whatever the layout shows by default.
                        if (result.isIssucc()) {
                            updateUI(result.getData());
                        } else {
                            ToastUtil.showShort(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer's error handling runs first, then the fixed failure
                        // toast is shown.
                        super.onError(e);
                        ToastUtil.showShort("获取反馈详情失败");
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    /**
     * Fills the screen from one response and can run more than once, because onActivityResult
     * reloads after a reply is added. The date line keeps only the first 11 characters of addtime,
     * so addtime must be at least that long.
     */
    private void updateUI(FeedbackInfo info) {
        ((TextView) findViewById(R.id.tv_fb_detail_type)).setText(info.getType());
        ((TextView) findViewById(R.id.tv_fb_detail_date)).setText(info.getAddtime().substring(0, 11));
        ((TextView) findViewById(R.id.tv_fb_detail_content)).setText(info.getDescribe());
        List<FeedbackInfo.ImageBean> images = info.getImg();
        // Every image path becomes a UrlResource, so this list can hold more than three entries
        // even though only three slots exist. The viewer receives the whole list.
        List<ImageResource> resources = new ArrayList<>(images.size());
        images.forEach(imageBean -> resources.add(new UrlResource(imageBean.getPath())));
        int picCount = 3;
        List<ImageView> picViews = new ArrayList<>(picCount);
        picViews.add(findViewById(R.id.iv_fb_detail_top_pic_1));
        picViews.add(findViewById(R.id.iv_fb_detail_top_pic_2));
        picViews.add(findViewById(R.id.iv_fb_detail_top_pic_3));
        for (int i = 0; i < picViews.size(); i++) {
            ImageView iv = picViews.get(i);
            // The tag pairs this slot's index with the shared list. mPicOnClickListener casts it
            // back, so the tag must keep this exact shape.
            iv.setTag(Pair.obtain(i, resources));
            iv.setOnClickListener(mPicOnClickListener);
            // For example, with 2 images, slots 0 and 1 load through Glide and slot 2 is set to
            // GONE. With 0 images, all three slots are hidden.
            if (images.size() > i) {
                Glide.with(iv)
                        .load(resources.get(i).getResource())
                        .centerCrop()
                        .into(iv);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
        TextView tv_fb_detail_state = findViewById(R.id.tv_fb_detail_state);
        // Only the label text is taken from this pair. The background drawables and the text color
        // are chosen by the switch below.
        Pair<String, Integer> stateTextColorPair = getStateTextColorPair(info.getStatus());
        tv_fb_detail_state.setText(stateTextColorPair.first());
        // default comes first but catches status 1 and any unknown value. Status 2 and status 99
        // each set their own pair of backgrounds and their own text color.
        switch (info.getStatus()) {
            default:
                findViewById(R.id.v_fb_detail_top_bg).setBackgroundResource(R.drawable.shape_rect_solid_fff6f0_c8);
                findViewById(R.id.view_reply_state).setBackgroundResource(R.drawable.shape_rect_solid_f16900_c2);
                tv_fb_detail_state.setTextColor(getResources().getColor(R.color.feedback_color_F16900));
                break;
            case 2:
                findViewById(R.id.v_fb_detail_top_bg).setBackgroundResource(R.drawable.shape_rect_solid_f0fff1_c8);
                findViewById(R.id.view_reply_state).setBackgroundResource(R.drawable.shape_rect_solid_34c23e_c2);
                tv_fb_detail_state.setTextColor(getResources().getColor(R.color.feedback_color_34C23E));
                break;
            case 99:
                findViewById(R.id.v_fb_detail_top_bg).setBackgroundResource(R.drawable.shape_rect_solid_f0f8ff_c8);
                findViewById(R.id.view_reply_state).setBackgroundResource(R.drawable.shape_rect_solid_3b7afb_c2);
                tv_fb_detail_state.setTextColor(getResources().getColor(R.color.feedback_color_3B7AFB));
                break;
        }
        // recycle is called only after first() has been read, and the pair is not touched again
        // afterwards.
        stateTextColorPair.recycle();

        // Clears the earlier reply views so that a reload does not add the thread a second time.
        ll_fb_detail_reply_container.removeAllViews();
        List<FeedbackInfo.ReplyBean> replyBeanList = info.getReply();
        // Sorts the list returned by info in place, oldest first, using the FormatterUtil
        // formatter. If either time fails to parse, the pair compares as equal, so that reply
        // keeps no defined position.
        replyBeanList.sort((r1, r2) -> {
            try {
                return Long.compare(
                        FormatterUtil.getyyyyMMddHHmmssFormatter().parse(r1.getAddtime()).getTime(),
                        FormatterUtil.getyyyyMMddHHmmssFormatter().parse(r2.getAddtime()).getTime());
            } catch (ParseException e) {
                return 0;
            }
        });
        replyBeanList.forEach(this::addReplayUi);

        NestedScrollView scrollView = findViewById(R.id.nsv_fb_detail_container);
        // Queued with post instead of called directly, so it runs after the newly added reply
        // views are laid out and the bottom of the thread is really reached.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));

        // Status 99 hides the bottom container. Other statuses leave its visibility as it is, and
        // a reload never shows it again.
        if (info.getStatus() == 99) {
            findViewById(R.id.ll_fb_detail_bot_container).setVisibility(View.GONE);
        }
    }

    /**
     * A reply of type 2 uses the left layout with the customer-service title, and every other type
     * uses the right layout. The view is inflated without attaching so it gets the container's
     * layout params, then added explicitly.
     */
    private void addReplayUi(FeedbackInfo.ReplyBean replyBean) {
        View itemView;
        if (replyBean.getType() == 2) {
            itemView = getLayoutInflater().inflate(R.layout.item_feedback_reply_left, ll_fb_detail_reply_container, false);
            ((TextView) itemView.findViewById(R.id.tv_feedback_reply_title)).setText("客服回复");
        } else {
            itemView = getLayoutInflater().inflate(R.layout.item_feedback_reply_right, ll_fb_detail_reply_container, false);
            ((TextView) itemView.findViewById(R.id.tv_feedback_reply_title)).setText("我的回复");
        }
        ((TextView) itemView.findViewById(R.id.tv_feedback_reply_content)).setText(replyBean.getDescribe());
        ((TextView) itemView.findViewById(R.id.tv_feedback_reply_date)).setText(replyBean.getAddtime());
        ll_fb_detail_reply_container.addView(itemView);

        // Uses the same three-slot rule as the header images, but looks up the slots inside this
        // reply's own item view.
        List<FeedbackInfo.ImageBean> images = replyBean.getImg();
        List<ImageResource> resources = new ArrayList<>(images.size());
        images.forEach(imageBean -> resources.add(new UrlResource(imageBean.getPath())));
        int picCount = 3;
        List<ImageView> picViews = new ArrayList<>(picCount);
        picViews.add(itemView.findViewById(R.id.iv_feedback_reply_pic_1));
        picViews.add(itemView.findViewById(R.id.iv_feedback_reply_pic_2));
        picViews.add(itemView.findViewById(R.id.iv_feedback_reply_pic_3));
        for (int i = 0; i < picViews.size(); i++) {
            ImageView iv = picViews.get(i);
            iv.setTag(Pair.obtain(i, resources));
            iv.setOnClickListener(mPicOnClickListener);
            if (images.size() > i) {
                Glide.with(iv)
                        .load(resources.get(i).getResource())
                        .centerCrop()
                        .into(iv);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the header slots and every reply slot. The cast to ArrayList holds because both
     * callers build their resource list as an ArrayList.
     */
    private final View.OnClickListener mPicOnClickListener = v -> {
        //noinspection unchecked
        Pair<Integer, List<ImageResource>> pair = (Pair<Integer, List<ImageResource>>) v.getTag();
        //noinspection unchecked
        PhotoListActivity.start(FeedbackDetailActivity.this,
                (ArrayList<ImageResource>) pair.second(),
                pair.first());
    };

    /**
     * Maps a status code to a label and a color. Status 1 and any code other than 2 or 99 get the
     * same result.
     */
    private Pair<String, Integer> getStateTextColorPair(int state) {
        switch (state) {
            case 1:
                return Pair.obtain("待回复", Color.parseColor("#ff5b81ee"));
            case 2:
                return Pair.obtain("已回复", Color.parseColor("#ffee5b65"));
            case 99:
                return Pair.obtain("已结束", getColor(R.color.primary));
        }
        return Pair.obtain("待回复", Color.parseColor("#ff5b81ee"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The result comes back through onActivityResult with StartActReqCode.ADD_FEEDBACK_REPLY.
        if (id == R.id.tv_fb_detail_add_reply) {
            AddFeedbackReplyActivity.startForResult(this, mFeedbackId);
        } else if (id == R.id.tv_fb_detail_finish) {
            // Only the right button starts the finish request. The left button just closes the
            // dialog.
            CommonDialog dialog = CommonDialog.make(FeedbackDetailActivity.this);
            dialog.getTvContent().setGravity(Gravity.CENTER);
            dialog.setTitle("提示")
                    .setContent("您确定要结束本次服务吗？")
                    .setBtnText("取消", "确定")
                    .setCallback(new Callback() {
                        @Override
                        public void onRightBtnClick() {
                            RxUtil.execute(GTRetrofitClient.getInstance().getApi(FeedbackApi.class).finish(mFeedbackId),
                                    new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
                                        @Override
                                        public void onNext(CommonResult<Void> result) {
                                            // If isIssucc is false, nothing is shown and the
                                            // screen stays open.
                                            if (result.isIssucc()) {
                                                // The result is set before finish so that the caller
                                                // sees RESULT_OK for this request code.
                                                setResult(RESULT_OK);
                                                ToastUtil.showShort("本次服务已经结束，欢迎您向我们提更多宝贵的意见。");
                                                finish();
                                            }
                                        }
                                    }, RxUtil.Transformers.IOToMain());
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads this screen's own content and also marks the result OK, so the list reloads
        // later even if the user simply backs out of this screen.
        if (requestCode == StartActReqCode.ADD_FEEDBACK_REPLY
                && resultCode == RESULT_OK) {
            getFeedbackDetail(mFeedbackId);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the CompositeDisposable disposes any pending requests, so their callbacks stop
        // after the views are destroyed.
        mSub.clear();
    }
}
