package com.tallaria.sdk.network;

import com.tallaria.sdk.proguard_data.AppSwitch;
import com.tallaria.sdk.proguard_data.AppUpdateBean;
import com.tallaria.sdk.proguard_data.CommonResult;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AppApi {
    /**
     * The app's remote switches.
     */
    @GET("app/switches")
    Observable<CommonResult<List<AppSwitch>>> switches();

    /**
     * The latest version on offer (not wrapped in a CommonResult).
     */
    @GET("app/update")
    Observable<AppUpdateBean> checkUpdate(@QueryMap Map<String, Object> params);

    /**
     * Stores one file in folder {@code dir}; the data is the stored file's name.
     */
    @POST("oss/upload")
    Observable<CommonResult<String>> upload(@Query("dir") String dir, @Body RequestBody file);
}
