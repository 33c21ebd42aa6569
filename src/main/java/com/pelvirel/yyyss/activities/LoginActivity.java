/*
 * Login screen with two modes: WeChat, or phone number plus SMS code. The server switch
 * WECHAT_LOGIN_SWT sets the starting mode and whether the user may change modes. loginSetup binds
 * the views, sends taps to onClick, hides the keyboard on touches of the root container, builds
 * the clickable agreement text and calls updateUI to show the current mode. onClick checks the
 * agreement box and the inputs before calling loginByWechat, loginByPhone or sendSmsCode.
 * updateCountdownUi redraws the code button from the ticking state and the seconds left.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallaria.sdk.base.BaseLoginActivity;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;

import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseLoginActivity implements HHAppView, View.OnClickListener {
    /**
     * Started for a result under StartActReqCode.LOGIN, so the calling screen can react in its
     * onActivityResult.
     */
    public static void startForResult(UiComponent sourceUi) {
        Intent intent = new Intent(sourceUi.getContext(), LoginActivity.class);
        sourceUi.startActivityForResult(intent, StartActReqCode.LOGIN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    ConstraintLayout phoneLayout;
    EditText etPhone, etCode;
    ImageView wxLayout;
    TextView loginBtn, tvLoginTip, tvSwtich, codeBtn;
    CheckBox cbLogin;

    ImageView ivSwtich;

    /**
     * true shows the WeChat panel and false the phone form; the two switch controls flip it.
     */
    private boolean isWx = false;

    /**
     * 系统功能，如果目前服务器返回开启微信登录，则我们可以切换手机号登录
     */

    @Override
    protected void loginSetup(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        ((TextView) findViewById(R.id.tv_title)).setText("登录");

        // This switch sets the starting mode and, below, whether switching is offered; when it is
        // off, phone login is the only mode.
        isWx = AppConfigManager.getInstance().isSwtOpen(AppConfigs.WECHAT_LOGIN_SWT);

        wxLayout = findViewById(R.id.wxLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        codeBtn = findViewById(R.id.codeBtn);
        loginBtn = findViewById(R.id.loginBtn);
        tvLoginTip = findViewById(R.id.tvLoginTip);
        cbLogin = findViewById(R.id.cbLogin);

        tvSwtich = findViewById(R.id.tvSwtich);
        ivSwtich = findViewById(R.id.ivSwtich);

        codeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        tvLoginTip.setOnClickListener(this);
        tvSwtich.setOnClickListener(this);
        ivSwtich.setOnClickListener(this);
        // Any touch on the root container hides the keyboard of the focused view; returning false
        // lets the touch carry on to other handlers.
        findViewById(R.id.cl_login_root_container).setOnTouchListener((v, event) -> {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });
        if (!isWx) {//如果不显示微信登陆，就把切换登陆也隐藏
            tvSwtich.setVisibility(View.GONE);
            ivSwtich.setVisibility(View.GONE);
        }
        initPrivacyPoliceView();
        updateUI();
    }

    @Override
    protected void updateCountdownUi(boolean isTicking, int leftSeconds) {
        codeBtn.setEnabled(!isTicking);
        codeBtn.setText(isTicking ? leftSeconds + "s" : "发送验证码");
    }

    //协议
    private void initPrivacyPoliceView() {
        // 将字体改成彩色
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets are character indexes into this exact string, end exclusive: 9–15
        // covers the first bracketed title and 18–24 the second, brackets included. Any edit to
        // the text needs new offsets.
        builder.append("登录代表您已同意 《用户协议》 及 《隐私政策》 ");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(LoginActivity.this, "隐私政策", AppConfigs.PRIVACY_POLICY_URL);
            }
        };
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(LoginActivity.this, "用户协议", AppConfigs.USER_AGREEMENT_URL);
            }

        };
        // The privacy-policy span goes on the second title and the user-agreement span on the
        // first, matching their order in the text.
        builder.setSpan(clickableSpan2, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan1, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two color span objects are needed because a span object covers only one range at a time;
        // setting the same object again would move it.
        ForegroundColorSpan span1 = new ForegroundColorSpan(getColor(R.color.main_blue));
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.main_blue));
        builder.setSpan(span, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span1, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        tvLoginTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvLoginTip.setText(builder);
        tvLoginTip.setHighlightColor(Color.parseColor("#00000000"));//设置点击后的颜色为透明
    }

    /**
     * Switches the visible panel, the login button's background and the switch label to match
     * isWx; the label names the mode the user can switch to.
     */
    private void updateUI() {
        phoneLayout.setVisibility(isWx ? View.GONE : View.VISIBLE);
        wxLayout.setVisibility(isWx ? View.VISIBLE : View.GONE);
        loginBtn.setBackgroundResource(isWx ? R.drawable.shape_rect_solid_3ec22a_c22 : R.drawable.shape_rect_solid_main_blue_c22);
        tvSwtich.setText(isWx ? "手机登录" : "微信登录");
        ivSwtich.setSelected(isWx);
        // Unchecking on every mode switch makes the user agree again before logging in.
        cbLogin.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSwtich:
            case R.id.ivSwtich:
                isWx = !isWx;
                updateUI();
                break;
            case R.id.loginBtn:
                //登录
                if (!cbLogin.isChecked()) {
                    ToastUtil.showShort("请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }
                if (isWx) {
                    loginByWechat();
                } else {
                    // Phone is checked before code, so only the first empty field is reported.
                    String phone = etPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showShort("请输入手机号");
                        return;
                    }
                    String code = etCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showShort("请输入验证码");
                        return;
                    }
                    loginByPhone(phone, code);
                }
                break;
            case R.id.codeBtn:
                //点击了倒计时
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                sendSmsCode(phone);
                break;
            case R.id.tvLoginTip:
                // Tapping the agreement text also toggles the box, as a larger tap target than the
                // check box alone.
                cbLogin.setChecked(!cbLogin.isChecked());
                break;
        }
    }
}
