package com.tallaria.sdk.manager;

import android.os.Message;

import com.google.gson.Gson;
import com.tallaria.sdk.network.AppApi;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.network.UserApi;
import com.tallaria.sdk.proguard_data.AppSwitch;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.UserConfig;
import com.tallaria.sdk.proguard_data.UserData;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import pers.cxd.corelibrary.EventHandler;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.rxlibrary.BaseObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

/**
 * Holds the app's remote switches, the stored user and the user's config. Screens hear of changes
 * through events 110 (user) and 117 (config or membership).
 */
public class AppConfigManager {
    public interface InitCallback {
        void initSuccess();

        void initFailed();
    }

    private static final AppConfigManager sInstance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return sInstance;
    }

    private final Gson mGson = new Gson();
    private final CompositeDisposable mSub = new CompositeDisposable();
    private volatile Map<String, AppSwitch> mSwitches = new HashMap<>();
    private volatile UserData mUserData;
    private volatile UserConfig mUserConfig;

    private AppConfigManager() {
        // The user stays signed in across starts; the config is loaded again on each one.
        String json = MMKVUtil.decode("user_data", String.class);
        if (json != null) {
            mUserData = mGson.fromJson(json, UserData.class);
        }
    }

    /**
     * Loads the switches and the user's config; the callback hears on the main thread.
     */
    public void initAsync(InitCallback callback) {
        Observable<Map<String, AppSwitch>> switches = GTRetrofitClient.getInstance().getApi(AppApi.class).switches()
                .map(result -> {
                    Map<String, AppSwitch> map = new HashMap<>();
                    for (AppSwitch swt : unwrap(result)) {
                        map.put(swt.getCode(), swt);
                    }
                    return map;
                });
        Observable<UserConfig> config = GTRetrofitClient.getInstance().getApi(UserApi.class).userConfig()
                .map(AppConfigManager::unwrap);
        RxUtil.execute(Observable.zip(switches, config, (map, userConfig) -> {
            mSwitches = map;
            mUserConfig = userConfig;
            return true;
        }), new BaseObserverImpl<Boolean>(mSub) {
            @Override
            public void onNext(Boolean ok) {
                EventHandler.getDefault().sendEventOpted(Message.obtain(null, 117));
                callback.initSuccess();
            }

            @Override
            public void onError(Throwable e) {
                callback.initFailed();
            }
        }, RxUtil.Transformers.IOToMain());
    }

    private static <T> T unwrap(CommonResult<T> result) throws Exception {
        if (!result.isIssucc()) {
            throw new Exception(result.getMsg());
        }
        return result.getData();
    }

    /**
     * An unknown switch is closed.
     */
    public boolean isSwtOpen(String switchCode) {
        AppSwitch swt = mSwitches.get(switchCode);
        return swt != null && swt.isOpen();
    }

    public int getSwtVal1(String switchCode, int defaultValue) {
        AppSwitch swt = mSwitches.get(switchCode);
        return swt == null ? defaultValue : swt.getVal1();
    }

    public boolean isLogin() {
        return mUserData != null;
    }

    public boolean isLoginByPhone() {
        return mUserData != null && mUserData.getTel() != null && !mUserData.getTel().isEmpty();
    }

    /**
     * True only when the backend said the stored user is a member.
     */
    public boolean isVip() {
        return isLogin() && mUserConfig != null && mUserConfig.getVip() != null && mUserConfig.getVip().isVip();
    }

    public UserData getUserData() {
        return mUserData;
    }

    public UserConfig getUserConfig() {
        return mUserConfig;
    }

    /**
     * Stores a freshly signed-in user and sends event 110.
     */
    public void setUserData(UserData userData) {
        mUserData = userData;
        MMKVUtil.encode("user_data", mGson.toJson(userData));
        EventHandler.getDefault().sendEventOpted(Message.obtain(null, 110));
    }

    /**
     * Keeps a config the backend just sent and sends event 117.
     */
    public void setUserConfig(UserConfig userConfig) {
        mUserConfig = userConfig;
        EventHandler.getDefault().sendEventOpted(Message.obtain(null, 117));
    }

    /**
     * Forgets the signed-in user; the caller sends event 120.
     */
    public void logout() {
        mUserData = null;
        MMKVUtil.encode("user_data", null);
        MMKVUtil.encode("wechat_open_id", null);
    }

    /**
     * Forgets the user whose account the backend just deleted; the caller sends event 111.
     */
    public void logoff() {
        logout();
    }
}
