/*
 * Declares loading-screen operations for a view on top of UiComponent and BaseView.
 */
package com.tallaria.sdk.base;

import pers.cxd.corelibrary.base.BaseView;
import pers.cxd.corelibrary.base.UiComponent;

public interface IAppView extends UiComponent, BaseView {
    /**
     * 展示加载界面
     */
    default void showLoadingView(CharSequence msg) {
        // The single-argument form always requests a cancelable loading view.
        showLoadingView(msg, true);
    }

    /**
     * 展示加载界面
     *
     * @param msg        加载内容
     */
    void showLoadingView(CharSequence msg, boolean cancelable);

    /**
     * 设置加载界面文字
     *
     * @param msg 文字内容
     */
    void setLoadingText(CharSequence msg);

    /**
     * 隐藏加载界面
     */
    void hideLoadingView();
    
    /**
     * The default does nothing, so implementers need not override it.
     */
    default void finish() {
    
    }
}
