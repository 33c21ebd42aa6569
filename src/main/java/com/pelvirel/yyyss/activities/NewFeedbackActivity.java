/*
 * Lets the user write a feedback entry: they pick one of five category rows, type a title and a
 * body, attach up to three photos, and submit. Attached photos live in mAddPhotos, which ends with
 * the ADD_PHOTO placeholder until three real images fill it. updatePicUi mirrors that list onto
 * three image slots. Tapping the placeholder opens the gallery, and tapping a photo opens a pager
 * over the attached photos. On confirm the inputs are checked, any photos are uploaded in one
 * batch through AliOssUtil, and the joined URLs are sent with the text to FeedbackApi.add. A
 * successful reply sets RESULT_OK and closes the screen.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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

public class NewFeedbackActivity extends BaseAct implements View.OnClickListener, HHAppView {
    /**
     * Uses request code NEW_FEEDBACK, so the caller receives RESULT_OK only after the server
     * accepts the feedback.
     */
    public static void startForResult(UiComponent caller) {
        caller.startActivityForResult(new Intent(caller.getContext(),
                NewFeedbackActivity.class), StartActReqCode.NEW_FEEDBACK);
    }

    EditText edt_new_fb_title;
    EditText edt_new_fb_content;

    /**
     * Handed to the request observer in commitFeedBackToOurServer and cleared in onDestroy, which
     * disposes any request still running.
     */
    final CompositeDisposable mSub = new CompositeDisposable();

    /**
     * Three parallel lists indexed 0..4 in the order they are filled in setUp. onClick walks all
     * three with the same index, so they must keep five entries in matching order.
     */
    final List<ConstraintLayout> mLayoutTypes = new ArrayList<>(5);
    final List<ImageView> mIvTypes = new ArrayList<>(5);
    final List<TextView> mTvTypes = new ArrayList<>(5);

    /**
     * Attached images in the order they were picked, followed by ADD_PHOTO while fewer than three
     * are attached. Entry i is drawn in slot mIvPhotos.get(i).
     */
    final List<ImageResource> mAddPhotos = new ArrayList<>(3);
    /**
     * Sentinel entry for the add-picture tile. onClick compares against it with equals, and
     * onActivityResult compares against it by identity.
     */
    final ImageResource ADD_PHOTO = new IntResource(R.mipmap.img_add_pic);
    final List<ImageView> mIvPhotos = new ArrayList<>(3);

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_feedback;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        Window window = getWindow();
        // The same flags are applied again in onWindowFocusChanged whenever the window regains
        // focus.
        ScreenUtil.setSystemUiFlag(window, true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("新建反馈");
        ((TextView) findViewById(R.id.tv_bot_action)).setText("确认");

        mLayoutTypes.add(findViewById(R.id.bugLayout));
        mLayoutTypes.add(findViewById(R.id.contentSuggestionLayout));
        mLayoutTypes.add(findViewById(R.id.networkLayout));
        mLayoutTypes.add(findViewById(R.id.funSuggestionLayout));
        mLayoutTypes.add(findViewById(R.id.otherLayout));

        mIvTypes.add(findViewById(R.id.ivBug));
        mIvTypes.add(findViewById(R.id.ivContentSuggestion));
        mIvTypes.add(findViewById(R.id.ivNetwork));
        mIvTypes.add(findViewById(R.id.ivFunSuggestion));
        mIvTypes.add(findViewById(R.id.ivOther));

        mTvTypes.add(findViewById(R.id.tvBug));
        mTvTypes.add(findViewById(R.id.tvContentSuggestion));
        mTvTypes.add(findViewById(R.id.tvNetwork));
        mTvTypes.add(findViewById(R.id.tvFunSuggestion));
        mTvTypes.add(findViewById(R.id.tvOther));

        mLayoutTypes.forEach(cl -> cl.setOnClickListener(this));
        // The first category starts selected, so the submit step finds a selected label without
        // any user action.
        mLayoutTypes.get(0).setSelected(true);
        mIvTypes.get(0).setSelected(true);
        mTvTypes.get(0).setSelected(true);

        edt_new_fb_title = findViewById(R.id.edt_new_fb_title);
        edt_new_fb_content = findViewById(R.id.edt_new_fb_content);

        // The list starts with only the placeholder, so slot 0 shows the add tile and slots 1 and
        // 2 are hidden.
        mAddPhotos.add(ADD_PHOTO);
        mIvPhotos.add(findViewById(R.id.iv_new_fb_pic_1));
        mIvPhotos.add(findViewById(R.id.iv_new_fb_pic_2));
        mIvPhotos.add(findViewById(R.id.iv_new_fb_pic_3));
        for (int i = 0; i < mIvPhotos.size(); i++) {
            ImageView view = mIvPhotos.get(i);
            view.setOnClickListener(this);
            // The tag holds the slot index, which onClick reads back to index mAddPhotos.
            view.setTag(i);
        }
        updatePicUi();

        findViewById(R.id.tv_bot_action).setOnClickListener(this);
    }

    /**
     * Slot i is made visible and loaded through Glide when mAddPhotos has an entry at i; otherwise
     * it is set to INVISIBLE, which keeps its layout space. For example, [photo, ADD] shows slots
     * 0 and 1 and hides slot 2. Call this after every change to mAddPhotos.
     */
    private void updatePicUi() {
        int size = mIvPhotos.size();
        for (int i = 0; i < size; i++) {
            ImageView view = mIvPhotos.get(i);
            if (mAddPhotos.size() - 1 >= i) {
                view.setVisibility(View.VISIBLE);
                Glide.with(view).load(mAddPhotos.get(i).getResource())
                        .centerCrop().into(view);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bugLayout:
            case R.id.contentSuggestionLayout:
            case R.id.networkLayout:
            case R.id.funSuggestionLayout:
            case R.id.otherLayout:
                // Each row, icon and label is selected only when its row is the clicked view, so
                // exactly one category stays highlighted.
                for (int i = 0; i < 5; i++) {
                    mLayoutTypes.get(i).setSelected(mLayoutTypes.get(i) == v);
                    mIvTypes.get(i).setSelected(mLayoutTypes.get(i) == v);
                    mTvTypes.get(i).setSelected(mLayoutTypes.get(i) == v);
                }
                break;
            case R.id.iv_new_fb_pic_1:
            case R.id.iv_new_fb_pic_2:
            case R.id.iv_new_fb_pic_3:
                // Empty slots are INVISIBLE, so a tapped slot has a matching entry in mAddPhotos.
                int pos = (int) v.getTag();
                if (Objects.equals(mAddPhotos.get(pos), ADD_PHOTO)) {
                    GalleryActivity.startForResult(this, true);
                } else {
                    // Only UriResource entries are passed, which drops the placeholder. The
                    // placeholder is always last, so pos still points at the same photo in the new
                    // list.
                    ArrayList<UriResource> list = new ArrayList<>();
                    mAddPhotos.forEach(d -> {
                        if (d instanceof UriResource) {
                            list.add((UriResource) d);
                        }
                    });
                    PhotoListActivity.start(this, list, pos);
                }
                break;
            case R.id.tv_bot_action:
                String title = edt_new_fb_title.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showShort("请输入标题");
                    return;
                }
                String content = edt_new_fb_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShort("请输入反馈内容");
                    return;
                }
                // The category value sent to the server is the text of the selected label, and it
                // stays null only if no label is selected.
                String type = null;
                for (TextView tv : mTvTypes) {
                    if (tv.isSelected()) {
                        type = tv.getText().toString();
                        break;
                    }
                }
                commitFeedback(title, content, type);
                break;
        }
    }

    /**
     * Shows the loading view and collects the Uris of attached photos. With photos, it uploads
     * them first and posts from the upload callback; without photos, it posts right away with an
     * empty image string.
     */
    private void commitFeedback(final String title, final String content, final String type) {
        showLoadingView("意见反馈提交中...");
        final StringBuilder imgUrl = new StringBuilder();
        final List<Uri> imgUris = new ArrayList<>();
        mAddPhotos.forEach(d -> {
            if (d instanceof UriResource) {
                imgUris.add((Uri) d.getResource());
            }
        });
        if (DataStructureUtil.haveElement(imgUris)) {
            AliOssUtil.uploadBatchUriAsync(this, imgUris, new AliOssUtil.BatchCallback() {
                @Override
                public void onSuccess(CopyOnWriteArrayList<String> result) {
                    // Each URL is followed by a comma, so two uploads give "u1,u2,".
                    result.forEach(s -> imgUrl.append(s).append(","));
                    commitFeedBackToOurServer(title, content, type, imgUrl.toString());
                }

                @Override
                public void onFailure() {
                    // On upload failure nothing is posted; only the loading view is hidden and an
                    // error is shown.
                    hideLoadingView();
                    ToastUtil.showShort("提交失败");
                }
            }, null);
        } else {
            commitFeedBackToOurServer(title, content, type, imgUrl.toString());
        }
    }

    /**
     * Both callbacks hide the loading view. IOToMain is given so that the result handling, which
     * touches views and finishes the activity, happens on the main thread.
     */
    private void commitFeedBackToOurServer(final String title, final String content,
                                           final String type, final String imgUrl) {
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(FeedbackApi.class)
                .add(title, content, type, imgUrl), new BaseHttpObserverImpl<CommonResult<Void>>(mSub) {
            @Override
            public void onNext(CommonResult<Void> data) {
                hideLoadingView();
                // When isIssucc is false the server message is shown and the screen stays open, so
                // the user can submit again.
                if (data.isIssucc()) {
                    setResult(RESULT_OK);
                    finish();
                    ToastUtil.showShort("意见反馈提交成功");
                } else {
                    ToastUtil.showShort(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingView();
                ToastUtil.showShort("意见反馈提交失败");
            }
        }, RxUtil.Transformers.IOToMain());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OPEN_CUSTOM_GALLERY is the result of GalleryActivity.startForResult, launched from the
        // placeholder tap.
        if (requestCode == StartActReqCode.OPEN_CUSTOM_GALLERY && resultCode == RESULT_OK && data != null) {
            List<MediaFile> fileList = GalleryActivity.getMultiResult(data);
            // Runs only while the placeholder is last, which means fewer than three photos are
            // attached. New photos are inserted just before the placeholder.
            if (fileList != null && mAddPhotos.get(mAddPhotos.size() - 1) == ADD_PHOTO) {
                int index = mAddPhotos.size() - 1;
                for (MediaFile f : fileList) {
                    UriResource r = new UriResource(f.getUri());
                    mAddPhotos.add(index, r);
                    index++;
                    // When a fourth entry appears, index 3 holds the placeholder, so it is removed
                    // and any remaining picks are ignored. For example, starting from [ADD] and
                    // picking four photos gives [p1, p2, p3], and the fourth photo is dropped.
                    if (mAddPhotos.size() >= 4) {
                        mAddPhotos.remove(3);
                        break;
                    }
                }
                updatePicUi();
            }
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
        // Disposes the pending feedback request so its callbacks do not run against a destroyed
        // activity.
        mSub.clear();
    }
}
