package com.tallaria.sdk.network;

import com.tallaria.sdk.proguard_data.CommonListResult;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.FeedbackInfo;
import com.tallaria.sdk.proguard_data.FeedbackItem;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Feedback of the signed-in user, or of this device for a guest. {@code imgUrls} are uploaded
 * file names joined with commas.
 */
public interface FeedbackApi {
    @GET("feedback/list")
    Observable<CommonListResult<FeedbackItem>> list(@Query("page") int page, @Query("limit") int limit);

    @FormUrlEncoded
    @POST("feedback/add")
    Observable<CommonResult<Void>> add(@Field("title") String title, @Field("content") String content, @Field("type") String type, @Field("imgurls") String imgUrls);

    @GET("feedback/info")
    Observable<CommonResult<FeedbackInfo>> info(@Query("id") int id);

    @FormUrlEncoded
    @POST("feedback/reply")
    Observable<CommonResult<Void>> reply(@Field("id") int feedbackId, @Field("content") String content, @Field("imgurls") String imgUrls);

    @FormUrlEncoded
    @POST("feedback/finish")
    Observable<CommonResult<Void>> finish(@Field("id") int id);
}
