/*
 * Base screen for buying a membership. setUp passes vipSetup the goods from the cached user
 * config, or an empty list when there is no config or no goods. A payment runs in steps, each
 * started from the previous step's success callback: login check, createOrder, the pay app with
 * the order number, orderState, then userConfig. The last step stores the refreshed config and
 * calls initUserView. Each failing step hides the loading view and shows a message, except a
 * failed config reload, which only hides it.
 */
package com.tallaria.sdk.base;

import android.os.Bundle;

import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.network.GTRetrofitClient;
import com.tallaria.sdk.network.UserApi;
import com.tallaria.sdk.proguard_data.CommonResult;
import com.tallaria.sdk.proguard_data.UserConfig;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.rxlibrary.BaseHttpObserverImpl;
import pers.cxd.rxlibrary.RxUtil;
import standin.PayApp;

/**
 * Membership purchase: the goods come from the user's config; paying places an order with the
 * backend, goes through the pay app, then asks the backend whether the order is paid.
 */
public abstract class BaseVipActivity extends BaseAct implements IAppView {
    /**
     * 1 WeChat, 2 Alipay.
     */
    protected int mPayWay;
    private final CompositeDisposable mSub = new CompositeDisposable();

    @Override
    public void setUp(Bundle savedInstanceState) {
        UserConfig config = AppConfigManager.getInstance().getUserConfig();
        List<UserConfig.Good> goods = config == null || config.getGoods() == null ? new ArrayList<>() : config.getGoods();
        vipSetup(savedInstanceState, goods);
    }

    protected abstract void vipSetup(Bundle savedInstanceState, List<UserConfig.Good> goods);

    /**
     * Shows the user and his membership; called again when either changes.
     */
    protected abstract void initUserView();

    /**
     * Code of the switch that, when open, requires login before paying.
     */
    protected abstract String getMustLoginBeforePaySwtCode();

    protected abstract void startToLoginActivity();

    protected void payWithWechat(int gid) {
        pay(gid, 1);
    }

    protected void payWithAlipay(int gid) {
        pay(gid, 2);
    }

    /**
     * payWay is passed unchanged to createOrder and then to PayApp.pay.
     */
    private void pay(int gid, int payWay) {
        // Login is demanded only when that switch is open; otherwise orders are placed without
        // checking login.
        if (AppConfigManager.getInstance().isSwtOpen(getMustLoginBeforePaySwtCode())
                && !AppConfigManager.getInstance().isLogin()) {
            ToastUtil.showShort("请先登录");
            startToLoginActivity();
            return;
        }
        showLoadingView("订单创建中...");
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).createOrder(gid, payWay),
                new BaseHttpObserverImpl<CommonResult<String>>(mSub) {
                    @Override
                    public void onNext(CommonResult<String> result) {
                        if (!result.isIssucc()) {
                            hideLoadingView();
                            ToastUtil.showShort(result.getMsg());
                            return;
                        }
                        // The backend's order number goes to the pay app, whose callback starts
                        // the order check; the loading view stays visible until that check ends.
                        PayApp.pay(result.getData(), payWay, () -> checkOrder(result.getData()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        ToastUtil.showShort("订单创建失败");
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    private void checkOrder(String orderNo) {
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).orderState(orderNo),
                new BaseHttpObserverImpl<CommonResult<Boolean>>(mSub) {
                    @Override
                    public void onNext(CommonResult<Boolean> result) {
                        // The order counts as paid only when the request succeeded and the data is
                        // exactly TRUE; null or FALSE counts as unpaid.
                        if (result.isIssucc() && Boolean.TRUE.equals(result.getData())) {
                            reloadUserConfig();
                        } else {
                            hideLoadingView();
                            ToastUtil.showShort("支付未完成");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                        ToastUtil.showShort("查询订单失败");
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    private void reloadUserConfig() {
        RxUtil.execute(GTRetrofitClient.getInstance().getApi(UserApi.class).userConfig(),
                new BaseHttpObserverImpl<CommonResult<UserConfig>>(mSub) {
                    @Override
                    public void onNext(CommonResult<UserConfig> result) {
                        hideLoadingView();
                        if (result.isIssucc()) {
                            // The config is stored before initUserView so the subclass reads the
                            // refreshed data.
                            AppConfigManager.getInstance().setUserConfig(result.getData());
                            initUserView();
                            ToastUtil.showShort("支付成功");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }
                }, RxUtil.Transformers.IOToMain());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending order and config requests, so their callbacks stop after the screen is
        // gone.
        mSub.clear();
    }
}
