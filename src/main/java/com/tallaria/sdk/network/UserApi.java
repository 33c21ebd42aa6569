package com.tallaria.sdk.network;

import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.UserConfig;
import com.tallaria.sdk.proguard_data.UserData;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {
    /**
     * Sends an SMS code; the result's code is the key that the login or logoff call hands back.
     */
    @FormUrlEncoded
    @POST("user/sendSmsCode")
    Observable<CommonResult<Void>> sendSmsCode(@Field("phone") String phone, @Field("template") String templateCode, @Field("extra") String extra);

    @FormUrlEncoded
    @POST("user/phoneLogin")
    Observable<CommonResult<UserData>> phoneLogin(@Field("tel") String tel, @Field("smscode") String smsCode, @Field("smskey") String smsKey);

    /**
     * {@code code} is the sign-in code that WeChat handed the app.
     */
    @FormUrlEncoded
    @POST("user/wechatLogin")
    Observable<CommonResult<UserData>> wechatLogin(@Field("code") String code);

    @FormUrlEncoded
    @POST("user/phoneLogoff")
    Observable<CommonResult<Void>> phoneLogoff(@Field("tel") String tel, @Field("smscode") String smsCode, @Field("smskey") String smsKey);

    @FormUrlEncoded
    @POST("user/wechatLogoff")
    Observable<CommonResult<Void>> wechatLogoff(@Field("openid") String openId);

    /**
     * Membership, goods, contact and share link of the signed-in user (or of a guest).
     */
    @GET("user/config")
    Observable<CommonResult<UserConfig>> userConfig();

    /**
     * Places an order; the data is the order number.
     */
    @FormUrlEncoded
    @POST("pay/createOrder")
    Observable<CommonResult<String>> createOrder(@Field("gid") int gid, @Field("payway") int payWay);

    /**
     * The data is true once the order is paid.
     */
    @GET("pay/orderState")
    Observable<CommonResult<Boolean>> orderState(@Query("orderno") String orderNo);
}
