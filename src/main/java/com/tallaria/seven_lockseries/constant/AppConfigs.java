/*
 * Holds app-wide string values: three page URLs and several values read from string resources, two
 * literal names, and two helpers that pick a per-channel value. Each resource-backed field is
 * evaluated once, in declaration order, when the interface is first initialized, so
 * AppHolder.get() must already return a usable context at that moment.
 */
package com.tallaria.seven_lockseries.constant;

import com.tallaria.sdk.util.ChannelUtil;
import com.tallaria.seven_lockseries.R;

import pers.cxd.corelibrary.AppHolder;

public interface AppConfigs {
    /**
     * Built as base_url + page path + app_name + ".html"; for example, resources "B", "p/" and "N"
     * give "Bp/N.html".
     */
    String PRIVACY_POLICY_URL = AppHolder.get().getString(R.string.base_url) +
            AppHolder.get().getString(R.string.privacy_policy_url) +
            AppHolder.get().getString(R.string.app_name) + ".html";
    String USER_AGREEMENT_URL = AppHolder.get().getString(R.string.base_url) +
            AppHolder.get().getString(R.string.user_agreement_url) +
            AppHolder.get().getString(R.string.app_name) + ".html";
    String FISH_TUTORIAL_URL = AppHolder.get().getString(R.string.base_url) +
            AppHolder.get().getString(R.string.fish_tutorial_url) +
            AppHolder.get().getString(R.string.app_name) + ".html";

    String WECHAT_LOGIN_SWT = AppHolder.get().getString(R.string.wechat_login_swt);
    String PHONE_LOGIN_SWT = AppHolder.get().getString(R.string.phone_login_swt);
    String MUST_LOGIN_BEFORE_PAY_SWT = AppHolder.get().getString(R.string.must_login_before_pay_swt);
    String VIVO_MUST_LOGIN_BEFORE_PAY_SWT = AppHolder.get().getString(R.string.vivo_must_login_before_pay_swt);
    String AD_SWT = AppHolder.get().getString(R.string.ad_swt);
    String VIVO_AD_SWT = AppHolder.get().getString(R.string.vivo_ad_swt);
    String AD_VALUE_SWT = AppHolder.get().getString(R.string.ad_value_swt);

    String SHOW_HIDE_TASK_SWITCH = AppHolder.get().getString(R.string.show_hide_task_switch);
    String SHOW_HIDE_LOGO_SWITCH = AppHolder.get().getString(R.string.show_hide_logo_switch);

    /**
     * These literal constants are inlined into callers, so reading only them does not trigger the
     * resource lookups above.
     */
    String SLIDE_SPEED = "Slide-Speed";
    String SLIDE_INTERVAL = "Slide-Interval";

    /**
     * Returns the VIVO_-prefixed value when ChannelUtil.isVivoChannel() is true, otherwise the
     * general one; getAdSwt follows the same rule.
     */
    static String getMustLoginBeforePaySwt() {
        return ChannelUtil.isVivoChannel() ? VIVO_MUST_LOGIN_BEFORE_PAY_SWT : MUST_LOGIN_BEFORE_PAY_SWT;
    }

    static String getAdSwt() {
        return ChannelUtil.isVivoChannel() ? VIVO_AD_SWT : AD_SWT;
    }
}
