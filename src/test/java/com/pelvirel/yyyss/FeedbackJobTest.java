/*
 * Runs the feedback screens end to end against the local backend. Each screen is built from the
 * intent its predecessor queued, and results are handed back with receiveResult, since shadows do
 * not pass one activity's result to another. Waits poll until the asynchronous network answers
 * reach the views. One test takes a single feedback through creation with a picture, a service
 * reply, a user reply and finishing. The other checks the list's paging, its error-and-retry row
 * and its refresh.
 */
package com.pelvirel.yyyss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvirel.yyyss.activities.AddFeedbackReplyActivity;
import com.pelvirel.yyyss.activities.FeedbackDetailActivity;
import com.pelvirel.yyyss.activities.FeedbackListActivity;
import com.pelvirel.yyyss.activities.GalleryActivity;
import com.pelvirel.yyyss.activities.NewFeedbackActivity;
import com.pelvirel.yyyss.activities.PhotoListActivity;
import com.pelvirel.yyyss.fragments.MineFragment;
import com.tallaria.sdk.network.FeedbackApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.seven_lockseries.widget.resource.ImageResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;

import backend.BackendServer;

/**
 * Feedback from the profile page: list, new feedback with a picture from the gallery, detail,
 * reply, finish; and the list's paging, error row and refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest extends AppTestSupport {
    /**
     * The bytes are saved to the device and later compared with what the backend serves, so the
     * upload round trip must keep them byte for byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The device's media store holds one picture, DCIM/Camera/a.png. */
    @Before
    public void onePictureOnTheDevice() throws IOException {
        // Read permission comes first, so that the gallery can query the media store for the
        // picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        putPicture("DCIM/Camera", "a.png", PNG);
    }

    static FeedbackListActivity openList() {
        // Reaches the profile page of a freshly opened main screen and taps its feedback entry.
        MineFragment mine = AccountJobsTest.profile(openMain(1, "1235"));
        mine.requireView().findViewById(R.id.feedbackLayout).performClick();
        return startNext(FeedbackListActivity.class);
    }

    /** The row at position, once the list has laid it out. */
    static View row(FeedbackListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_fb_list);
        // Scrolling first makes the RecyclerView bind a holder for a position off screen; without
        // it the wait below would never become true.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the gallery the screen started, picks the device's picture and hands it back. */
    static void pickPicture(Activity screen) {
        // Only peeked, so the intent stays queued for startNext and can still be passed back with
        // the result below.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        GalleryActivity gallery = startNext(GalleryActivity.class);
        RecyclerView rv = gallery.findViewById(R.id.rv_gallery);
        // Exactly one child, because the media store holds only the picture added before each
        // test.
        waitFor(() -> rv.getChildCount() == 1);
        rv.getChildAt(0).findViewById(R.id.riv_gallery).performClick();
        gallery.findViewById(R.id.tv_gallery_finish).performClick();
        // The gallery's result code and selection intent reach the requesting screen as if the
        // system had delivered them.
        shadowOf(screen).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void newFeedbackDetailReplyAndFinish() throws Exception {
        FeedbackListActivity list = openList();
        // A fresh device has no feedback, so position 0 is the empty-state row.
        assertEquals("暂无反馈内容~", text(row(list, 0).findViewById(R.id.tv_empty_content)));

        list.findViewById(R.id.fl_bot_action).performClick();
        // Kept so that the new-feedback result can be returned to the list later.
        Intent newRequest = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        NewFeedbackActivity add = startNext(NewFeedbackActivity.class);
        // Submitting with an empty title is refused first, and then with an empty content, so the
        // title check comes before the content check.
        add.findViewById(R.id.tv_bot_action).performClick();
        toast("请输入标题");
        ((EditText) add.findViewById(R.id.edt_new_fb_title)).setText("连不上");
        add.findViewById(R.id.tv_bot_action).performClick();
        toast("请输入反馈内容");
        ((EditText) add.findViewById(R.id.edt_new_fb_content)).setText("打开就断网");
        // Selects the type that the list and detail later show as 网络问题.
        add.findViewById(R.id.networkLayout).performClick();
        add.findViewById(R.id.iv_new_fb_pic_1).performClick();
        pickPicture(add);
        // the picture takes the first place, the add button moves on
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_new_fb_pic_2).getVisibility());
        add.findViewById(R.id.tv_bot_action).performClick();
        waitFor(add::isFinishing);
        toast("意见反馈提交成功");
        // A null data intent is enough; the list only needs the result to reload.
        shadowOf(list).receiveResult(newRequest, shadowOf(add).getResultCode(), null);
        waitFor(() -> "打开就断网".equals(text(row(list, 0).findViewById(R.id.tv_fb_item_content))));
        assertEquals("网络问题", text(row(list, 0).findViewById(R.id.tv_fb_item_type)));
        assertEquals("待回复", text(row(list, 0).findViewById(R.id.tv_fb_item_state)));

        row(list, 0).findViewById(R.id.cl_feedback_item_container).performClick();
        Intent detailRequest = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The id is read from the queued detail intent so the backend can post a service reply
        // before the detail screen loads. Its first load must therefore show 已回复.
        int id = detailRequest.getIntExtra("feedback_id_extra", 0);
        backend.replyAsService(id, "已收到，正在处理");
        FeedbackDetailActivity detail = startNext(FeedbackDetailActivity.class);
        waitFor(() -> "已回复".equals(text(detail.findViewById(R.id.tv_fb_detail_state))));
        assertEquals("网络问题", text(detail.findViewById(R.id.tv_fb_detail_type)));
        // Only one picture was uploaded, so the second slot stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_fb_detail_top_pic_2).getVisibility());
        ViewGroup replies = detail.findViewById(R.id.ll_fb_detail_reply_container);
        assertEquals("客服回复", text(replies.getChildAt(0).findViewById(R.id.tv_feedback_reply_title)));
        assertEquals("已收到，正在处理", text(replies.getChildAt(0).findViewById(R.id.tv_feedback_reply_content)));
        // the uploaded picture, kept by the backend, opens in the viewer
        detail.findViewById(R.id.iv_fb_detail_top_pic_1).performClick();
        PhotoListActivity viewer = startNext(PhotoListActivity.class);
        assertEquals("图片展示(1/1)", text(viewer.findViewById(R.id.tv_title)));
        ArrayList<ImageResource> pictures = viewer.getIntent().getParcelableArrayListExtra("loader_list_extra");
        // The viewer's resource is a URL string; reading it back from the backend checks that the
        // uploaded bytes were kept.
        try (InputStream in = new URL((String) pictures.get(0).getResource()).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }

        detail.findViewById(R.id.tv_fb_detail_add_reply).performClick();
        Intent replyRequest = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        AddFeedbackReplyActivity reply = startNext(AddFeedbackReplyActivity.class);
        reply.findViewById(R.id.tv_bot_action).performClick();
        toast("请输入内容");
        reply.findViewById(R.id.iv_add_fb_reply_pic_1).performClick();
        pickPicture(reply);
        ((EditText) reply.findViewById(R.id.edt_add_fb_reply_content)).setText("还是不行");
        reply.findViewById(R.id.tv_bot_action).performClick();
        waitFor(reply::isFinishing);
        toast("回复成功");
        // Returning the reply result makes the detail reload, which adds the user's reply as the
        // second child and moves the state back to 待回复.
        shadowOf(detail).receiveResult(replyRequest, shadowOf(reply).getResultCode(), null);
        waitFor(() -> replies.getChildCount() == 2);
        assertEquals("我的回复", text(replies.getChildAt(1).findViewById(R.id.tv_feedback_reply_title)));
        assertEquals("还是不行", text(replies.getChildAt(1).findViewById(R.id.tv_feedback_reply_content)));
        assertEquals(View.VISIBLE, replies.getChildAt(1).findViewById(R.id.iv_feedback_reply_pic_1).getVisibility());
        assertEquals("待回复", text(detail.findViewById(R.id.tv_fb_detail_state)));

        detail.findViewById(R.id.tv_fb_detail_finish).performClick();
        // Finishing asks for confirmation first; the right button confirms and the detail closes
        // with a result that makes the list show 已结束.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要结束本次服务吗？", text(confirm.findViewById(R.id.tv_dialog_content)));
        confirm.findViewById(R.id.tv_dialog_right).performClick();
        waitFor(detail::isFinishing);
        shadowOf(list).receiveResult(detailRequest, shadowOf(detail).getResultCode(), null);
        waitFor(() -> "已结束".equals(text(row(list, 0).findViewById(R.id.tv_fb_item_state))));
    }

    /** Feedbacks 内容1 .. 内容n of this device, sent as the app sends them. */
    static void addFeedbacks(int from, int to) {
        // Goes through the app's own client, so the entries belong to this device. The range is
        // inclusive, and each blockingFirst waits for the answer, so all of them exist before the
        // list opens.
        FeedbackApi api = GTRetrofitClient.getInstance().getApi(FeedbackApi.class);
        for (int i = from; i <= to; i++) {
            api.add("标题" + i, "内容" + i, "其他", "").blockingFirst();
        }
    }

    @Test
    public void listPagesRetriesAndRefreshes() throws Exception {
        addFeedbacks(1, 21);
        FeedbackListActivity list = openList();
        // Newest first: with 21 feedbacks, 内容21 is at row 0.
        assertEquals("内容21", text(row(list, 0).findViewById(R.id.tv_fb_item_content)));
        RecyclerView rv = list.findViewById(R.id.rv_fb_list);
        // 21 adapter rows: the first page of feedbacks at 0..19 and the load-more row at 20.
        assertEquals(21, rv.getAdapter().getItemCount());
        // With the backend stopped, the load-more row's page-2 request fails and the row shows its
        // retry text.
        backend.stop();
        // the load-more row asks for page 2, which fails while the backend is down
        waitFor(() -> "网络出错，点击重试".equals(text(row(list, 20).findViewById(R.id.tv_refreshing))));

        // The new server starts empty, so the same 21 feedbacks are added again for page 2 to
        // find.
        backend = BackendServer.start(8642);
        addFeedbacks(1, 21);
        // Tapping the error row retries page 2.
        row(list, 20).findViewById(R.id.tv_refreshing).performClick();
        waitFor(() -> "内容1".equals(text(row(list, 20).findViewById(R.id.tv_fb_item_content))));
        // Page 2 holds only 内容1, which takes the load-more row's place, so the count stays 21.
        assertEquals(21, rv.getAdapter().getItemCount());

        addFeedbacks(22, 22);
        // Called directly, as a swipe would trigger it: page 1 reloads with 内容22 on top, and the
        // spinner must be off afterwards.
        list.onRefresh();
        waitFor(() -> "内容22".equals(text(row(list, 0).findViewById(R.id.tv_fb_item_content))));
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.findViewById(R.id.srl_fb_list)).isRefreshing());

        // Back from a new feedback the list reloads from page 1; a scroll before it answers
        // finds no stale row.
        list.findViewById(R.id.fl_bot_action).performClick();
        // An OK result from the new-feedback screen makes the list reload from page 1.
        shadowOf(list).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(), Activity.RESULT_OK, null);
        // Scrolling before that reload answers must not leave a stale row at position 0.
        rv.scrollBy(0, 3000);
        waitFor(() -> "内容22".equals(text(row(list, 0).findViewById(R.id.tv_fb_item_content))));
    }
}
