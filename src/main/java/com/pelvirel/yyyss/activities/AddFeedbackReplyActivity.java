/*
 * Lets the user write a reply to one feedback entry, attach up to three photos, and submit it.
 * Picked photos go to object storage through AliOssUtil, and the returned file names are then
 * posted to FeedbackApi with the text. mAddPhotos holds the chosen images, followed by the
 * ADD_PHOTO placeholder while a slot is free, and updatePicUi maps its index i onto the i-th of
 * the three image views. On success the activity returns RESULT_OK to whoever called
 * startForResult.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.network.FeedbackApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.util.AliOssUtil;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.tallaria.seven_lockseries.data.MediaFile;
import com.tallaria.seven_lockseries.widget.resource.ImageResource;
import com.tallaria.seven_lockseries.widget.resource.IntResource;
import com.tallaria.seven_lockseries.widget.resource.UriResource;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.DataStructureUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class AddFeedbackReplyActivity extends BaseAct implements View.OnClickListener, HHAppView {
    /**
     * Intent key for the feedback id; commitReplyToOurServer reads it with 0 as the default when
     * it is absent.
     */
    public static final String FEEDBACK_ID_EXTRA = "feedback_id_extra";
    EditText edt_add_fb_reply_content;
    /**
     * Holds the reply request's subscription so onDestroy can clear it.
     */
    final CompositeDisposable mSub = new CompositeDisposable();
    /**
     * Ordered picks; while fewer than three are chosen, the ADD_PHOTO placeholder is kept as the
     * last entry.
     */
    final List<ImageResource> mAddPhotos = new ArrayList<>(3);
    /**
     * Single placeholder instance; onActivityResult finds it by reference (==), so it must never
     * be replaced by an equal copy.
     */
    final ImageResource ADD_PHOTO = new IntResource(R.mipmap.img_add_pic);
    final List<ImageView> mIvPhotos = new ArrayList<>(3);

    /**
     * The caller must handle StartActReqCode.ADD_FEEDBACK_REPLY in its own result callback to
     * learn that a reply was posted.
     */
    public static void startForResult(UiComponent uiComponent, int feedbackId) {
        final Intent intent = new Intent(uiComponent.getContext(), AddFeedbackReplyActivity.class)
                .putExtra(FEEDBACK_ID_EXTRA, feedbackId);
        uiComponent.startActivityForResult(intent, StartActReqCode.ADD_FEEDBACK_REPLY);
    }

    @Override
    public void setUp(Bundle state) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView)findViewById(R.id.tv_title)).setText("添加回复");
        ((TextView)findViewById(R.id.tv_bot_action)).setText("提交");

        edt_add_fb_reply_content = findViewById(R.id.edt_add_fb_reply_content);

        // Starts with only the placeholder, so the first slot shows the add icon and the other two
        // are hidden.
        mAddPhotos.add(ADD_PHOTO);
        mIvPhotos.add(findViewById(R.id.iv_add_fb_reply_pic_1));
        mIvPhotos.add(findViewById(R.id.iv_add_fb_reply_pic_2));
        mIvPhotos.add(findViewById(R.id.iv_add_fb_reply_pic_3));
        for (int i=0;i<mIvPhotos.size();i++) {
            final ImageView imageView = mIvPhotos.get(i);
            imageView.setOnClickListener(this);
            // The tag stores the slot index that onClick uses to look up the matching mAddPhotos
            // entry.
            imageView.setTag(i);
        }

        updatePicUi();

        findViewById(R.id.tv_bot_action).setOnClickListener(this);
    }

    private void updatePicUi() {
        int i, len;
        for (i=0,len=mIvPhotos.size();i<len;i++) {
            final ImageView imageView = mIvPhotos.get(i);
            // Slot i is shown only when i < mAddPhotos.size(); for example [A, ADD] shows two
            // slots and hides the third.
            if (mAddPhotos.size()-1 >= i) {
                imageView.setVisibility(View.VISIBLE);
                final ImageResource resource = mAddPhotos.get(i);
                Glide.with(imageView)
                        .load(resource.getResource())
                        .centerCrop()
                        .into(imageView);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's layout space, so the other
                // thumbnails do not shift.
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_feedback_reply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_fb_reply_pic_1:
            case R.id.iv_add_fb_reply_pic_2:
            case R.id.iv_add_fb_reply_pic_3:
                int index = (int)v.getTag();
                // Tapping the placeholder opens the gallery; tapping a photo opens the viewer at
                // that index. This works because the placeholder is always last, so the Uri
                // entries keep the same indices as their slots.
                if (Objects.equals(mAddPhotos.get(index), ADD_PHOTO)) {
                    // 添加
                    GalleryActivity.startForResult(this, true);
                } else {
                    // 查看
                    final ArrayList<ImageResource> res = new ArrayList<>();
                    mAddPhotos.forEach(imageResource -> {
                        if (imageResource instanceof UriResource) {
                            res.add(imageResource);
                        }
                    });
                    PhotoListActivity.start(this, res, index);
                }
                break;
            case R.id.tv_bot_action:
                // Only an empty string is rejected; text made only of spaces still passes.
                String content = edt_add_fb_reply_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShort("请输入内容");
                    return;
                }

                addReply(content);

                break;
        }
    }

    private void addReply(String content) {
        showLoadingView("回复中...");
        // Collects uploaded file names, each followed by a comma (for example "a.jpg,b.jpg,"); it
        // stays empty when there are no photos.
        final StringBuilder stringBuilder = new StringBuilder();

        List<Uri> uris = new ArrayList<>();
        mAddPhotos.forEach(imageResource -> {
            if (imageResource instanceof UriResource) {
                uris.add((Uri) imageResource.getResource());
            }
        });
        // Uploads only when at least one UriResource exists; otherwise the reply is posted at once
        // with an empty image string.
        if (DataStructureUtil.haveElement(uris)) {
            AliOssUtil.uploadBatchUriAsync(this, uris, new AliOssUtil.BatchCallback() {
                @Override
                public void onSuccess(CopyOnWriteArrayList<String> succFilenames) {
                    succFilenames.forEach(fn -> {
                        stringBuilder.append(fn).append(",");
                    });
                    commitReplyToOurServer(content, stringBuilder.toString());
                }

                @Override
                public void onFailure() {
                    // On an upload failure the reply is not posted at all, and the user stays on
                    // the screen to retry.
                    hideLoadingView();
                    ToastUtil.showShort("提交失败");
                }
            }, null);
        } else {
            commitReplyToOurServer(content, stringBuilder.toString());
        }
    }

    private void commitReplyToOurServer(String content, String imgUrl) {
        final Observable<CommonResult<Void>> reply = GTRetrofitClient.getInstance()
                .getApi(FeedbackApi.class)
                .reply(getIntent().getIntExtra(FEEDBACK_ID_EXTRA, 0),
                        content, imgUrl);

        // The observer is given mSub so that the request is registered for disposal when the
        // activity is destroyed.
        RxUtil.execute(reply, new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
            @Override
            public void onNext(CommonResult<Void> result) {
                hideLoadingView();
                // A failure that the server reports in the result body shows the server's own
                // message, while network or parse errors go to onError.
                if (result.isIssucc()) {
                    setResult(RESULT_OK);
                    finish();
                    ToastUtil.showShort("回复成功");
                } else {
                    ToastUtil.showShort(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
                ToastUtil.showShort("回复失败");
            }
        }, RxUtil.Transformers.IOToMain());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the custom gallery's request code; other results are passed to super.
        if (requestCode == StartActReqCode.OPEN_CUSTOM_GALLERY) {
            if (resultCode == RESULT_OK && data != null) {
                final List<MediaFile> result = GalleryActivity.getMultiResult(data);
                if (result != null) {
                    int lastPosAdd = mAddPhotos.size()-1;
                    // If the last entry is not the placeholder, all three slots are full, and the
                    // new picks are dropped.
                    if (mAddPhotos.get(lastPosAdd) == ADD_PHOTO) {
                        int index = lastPosAdd;
                        for (MediaFile file : result) {
                            final UriResource resource = new UriResource(file.getUri());
                            // Each pick is inserted where the placeholder is, pushing it right.
                            // Starting from [A, ADD] and picking B and C gives [A, B, ADD], then
                            // [A, B, C, ADD]. The size reaches 4, so index 3 (the placeholder) is
                            // removed and further picks are ignored.
                            mAddPhotos.add(index, resource);
                            if (mAddPhotos.size() >= 4) {
                                mAddPhotos.remove(3);
                                break;
                            }
                            index++;
                        }
                        updatePicUi();
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Reapplies the same system UI flags as setUp each time the window regains focus.
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the pending reply request, so its callbacks no longer run on a
        // destroyed activity.
        mSub.clear();
    }
}
