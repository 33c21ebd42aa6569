/*
 * Shows a single web page under a toolbar titled by the caller. start packs the title and URL into
 * intent extras, and setUp reads them back, configures the WebView and loads the URL. Back presses
 * walk the page history before closing the screen. The status bar colour is reapplied each time
 * the window regains focus.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvirel.yyyss.R;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class WebViewActivity extends BaseAct {

    private static final String TITLE_EXTRA = "title_extra";
    private static final String URL_EXTRA = "url_extra";

    /**
     * Title and URL travel as extras under the two keys above, and setUp reads them with the
     * matching getters, so both sides must keep the same keys and types.
     */
    public static void start(UiComponent uiComponent, CharSequence title, String url) {
        Intent intent = new Intent(uiComponent.getContext(), WebViewActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        uiComponent.startActivity(intent);
    }

    WebView web_view;

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));

        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(TITLE_EXTRA);
        String url = intent.getStringExtra(URL_EXTRA);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        web_view = findViewById(R.id.web_view);
        // The wide viewport lets pages lay out at their declared viewport width, and zoom is
        // turned off.
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setSupportZoom(false);
        web_view.loadUrl(url);
        web_view.setWebChromeClient(new WebChromeClient());
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        // The colour is set after the UI flags, and onWindowFocusChanged repeats both so the blue
        // bar comes back when focus returns.
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue, getTheme()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_blue, getTheme()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history. Only when there is no earlier page does
        // the activity handle it normally and close.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
}
