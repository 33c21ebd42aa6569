/*
 * Gives each implementing view one loading dialog, kept in a map shared by all implementers and
 * keyed by the view itself. Showing creates the dialog on first use and reuses it afterwards,
 * hiding and text updates act only when a dialog exists, and releaseView removes the entry.
 */
package com.pelvirel.yyyss.base;

import com.tallaria.sdk.base.IAppView;
import com.pelvirel.yyyss.widget.dialog.LoadingDialog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public interface HHAppView extends IAppView {

    /**
     * Interface fields are implicitly static, so every implementer shares this one map.
     */
    ConcurrentMap<HHAppView, LoadingDialog> sViewDialogMap = new ConcurrentHashMap<>();

    /**
     * @see #showLoadingView(CharSequence, boolean)
     */
    @Override
    default void showLoadingView(CharSequence loadingText) {
        showLoadingView(loadingText, true);
    }

    @Override
    default void showLoadingView(CharSequence loadingText, boolean isCancelable) {
        sViewDialogMap
                .computeIfAbsent(this, LoadingDialog::make)
                .setLoadingText(loadingText)
                .setCancellable(isCancelable)
                .show();
    }

    @Override
    default void hideLoadingView() {
        // Hiding leaves the entry in place, so the next show reuses the same dialog.
        LoadingDialog dialog = sViewDialogMap.get(this);
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 动态更新弹窗提示文本
     *
     * @param text 新的提示文本
     */
    @Override
    default void setLoadingText(CharSequence text) {
        LoadingDialog dialog = sViewDialogMap.get(this);
        if (null != dialog) {
            dialog.setLoadingText(text);
        }
    }

    @Override
    default void releaseView() {
        LoadingDialog remove = sViewDialogMap.remove(this);
        if (null != remove) {
            remove.dismiss();
        }
    }
}
