package com.tallaria.sdk.network;

import com.tallaria.sdk.TallariaSDK;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.proguard_data.UserData;

import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import pers.cxd.corelibrary.util.MMKVUtil;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the backend at the configured base URL. Every request names the device, and the
 * signed-in user's token once there is one.
 */
public class GTRetrofitClient {
    private static volatile GTRetrofitClient sInstance;

    public static GTRetrofitClient getInstance() {
        if (sInstance == null) {
            synchronized (GTRetrofitClient.class) {
                if (sInstance == null) {
                    sInstance = new GTRetrofitClient();
                }
            }
        }
        return sInstance;
    }

    private final Retrofit mRetrofit;

    private GTRetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder()
                            .header("deviceid", getDeviceId());
                    UserData user = AppConfigManager.getInstance().getUserData();
                    if (user != null) {
                        builder.header("token", user.getToken());
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(TallariaSDK.getConfig().getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    public <T> T getApi(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * A random id made on first use and kept, so a guest's feedback stays his.
     */
    public static String getDeviceId() {
        String id = MMKVUtil.decode("device_id", String.class);
        if (id == null) {
            id = UUID.randomUUID().toString();
            MMKVUtil.encode("device_id", id);
        }
        return id;
    }
}
