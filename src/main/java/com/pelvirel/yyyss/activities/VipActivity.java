/*
 * Membership purchase screen. BaseVipActivity hands the goods list to vipSetup, which binds three
 * product cards, the user header, and the WeChat and Alipay rows. The selection state is mCurGood
 * plus the inherited mPayWay; initGoodsView and updateActivateBotUi redraw the cards and pay rows
 * from it. toPay sends the current good's id to the pay method that matches mPayWay. Tapping a
 * card or a pay row changes the selection and starts payment at once, and a successful login
 * result refreshes the header.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.tallaria.sdk.base.BaseVipActivity;
import com.tallaria.sdk.manager.AppConfigManager;
import com.tallaria.sdk.proguard_data.UserConfig;
import com.tallaria.sdk.proguard_data.UserData;
import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.base.HHAppView;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.DataStructureUtil;
import pers.cxd.corelibrary.util.FormatterUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class VipActivity extends BaseVipActivity implements HHAppView, View.OnClickListener {

    ImageView iv_vip_user_avatar;
    TextView tv_vip_user_name;
    TextView tv_vip_user_vip_state;
    /**
     * Parallel lists of three entries, indexed like goods: entry i of every list belongs to
     * goods.get(i).
     */
    List<ImageView> bgProject = new ArrayList<>();
    List<TextView> tvProjectName = new ArrayList<>();
    List<TextView> tvProjectPrice = new ArrayList<>();
    List<TextView> tvProjectOldPrice = new ArrayList<>();

    TextView tvPay;
    ConstraintLayout zfbLayout;
    ConstraintLayout wxLayout;
    CheckBox zfbCheck;
    CheckBox wxCheck;
    TextView tv_vip_state;


    /**
     * Goods as handed in by the base class. mCurGood is taken from this list, and the cards
     * compare against it by reference.
     */
    List<UserConfig.Good> goods;
    UserConfig.Good mCurGood;

    public static void startForResult(UiComponent uiComponent) {
        uiComponent.startActivityForResult(new Intent(uiComponent.getContext(), VipActivity.class), StartActReqCode.VIP_CHARGE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void vipSetup(Bundle savedInstanceState, List<UserConfig.Good> goods) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));

        this.goods = goods;

        //初始化用户部分视图控件
        iv_vip_user_avatar = findViewById(R.id.iv_vip_user_avatar);
        tv_vip_user_name = findViewById(R.id.tv_vip_user_name);
        tv_vip_user_vip_state = findViewById(R.id.tv_vip_user_vip_state);
        tvPay = findViewById(R.id.tvPay);
        tv_vip_state = findViewById(R.id.tv_vip_state);

        zfbLayout = findViewById(R.id.zfbLayout);
        wxLayout = findViewById(R.id.wxLayout);
        zfbCheck = findViewById(R.id.zfbCheck);
        wxCheck = findViewById(R.id.wxCheck);

        iv_vip_user_avatar.setOnClickListener(this);
        tv_vip_user_name.setOnClickListener(this);
        tv_vip_user_vip_state.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        tvPay.setOnClickListener(this);


        //初始化产品选择视图控件
        bgProject.add(findViewById(R.id.ivProjectBg1));
        bgProject.add(findViewById(R.id.ivProjectBg2));
        bgProject.add(findViewById(R.id.ivProjectBg3));
        bgProject.forEach(imageView -> imageView.setOnClickListener(this));

        tvProjectName.add(findViewById(R.id.tvProjectName1));
        tvProjectName.add(findViewById(R.id.tvProjectName2));
        tvProjectName.add(findViewById(R.id.tvProjectName3));

        tvProjectPrice.add(findViewById(R.id.tvProjectPrice1));
        tvProjectPrice.add(findViewById(R.id.tvProjectPrice2));
        tvProjectPrice.add(findViewById(R.id.tvProjectPrice3));

        tvProjectOldPrice.add(findViewById(R.id.tvProjectOldPrice1));
        tvProjectOldPrice.add(findViewById(R.id.tvProjectOldPrice2));
        tvProjectOldPrice.add(findViewById(R.id.tvProjectOldPrice3));


        //视图初始化
        initUserView();
        // pay way 1 = WeChat, 2 = Alipay
        if (DataStructureUtil.haveElement(goods)) {
            mCurGood = goods.get(0);
            mCurGood.setHot(true);
            if (mCurGood.getPayway().contains(String.valueOf(1))) {
                wxLayout.setVisibility(View.VISIBLE);
            }
            if (mCurGood.getPayway().contains(String.valueOf(2))) {
                zfbLayout.setVisibility(View.VISIBLE);
            }
        }
        // Alipay wins when both rows are shown, because it is tested first. With neither row
        // visible, the screen finishes with a toast and returns before any goods view is built.
        if (zfbLayout.getVisibility() == View.VISIBLE) {
            mPayWay = 2;
        } else if (wxLayout.getVisibility() == View.VISIBLE) {
            mPayWay = 1;
        } else {
            finish();
            ToastUtil.showShort("初始化商品失败");
            return;
        }
        initGoodsView();
        updateActivateBotUi(mPayWay);
    }

    /**
     * Stores the choice in the inherited mPayWay and redraws both rows from it, so for 1 or 2
     * exactly one row is selected and checked. The pay button takes the Alipay background for 2
     * and the WeChat one otherwise.
     */
    private void updateActivateBotUi(int payWay) {
        mPayWay = payWay;
        zfbLayout.setSelected(mPayWay == 2);
        zfbCheck.setChecked(mPayWay == 2);
        wxLayout.setSelected(mPayWay == 1);
        wxCheck.setChecked(mPayWay == 1);
        tvPay.setBackgroundResource(mPayWay == 2 ? R.drawable.shape_rect_solid_009ef2_c22 : R.drawable.shape_rect_solid_41b035_c22);
    }

    private void initGoodsView() {
        for (int i = 0; i < goods.size(); i++) {
            // Selection works by reference: only the card whose good is the same object as
            // mCurGood is drawn selected, so this has to run again after every change to mCurGood.
            bgProject.get(i).setSelected(mCurGood == goods.get(i));
            tvProjectName.get(i).setSelected(mCurGood == goods.get(i));

            tvProjectName.get(i).setText(goods.get(i).getName());
            // Example: if the formatter yields 19.9, the string is ￥19.9 with length 5. Span 0 to
            // 1 draws the currency sign at 10dp and span 1 to 5 draws the digits at 27dp.
            String realPrice = "￥" + FormatterUtil.get_0dot0Formatter().format(goods.get(i).getPrice());
            Spannable realPriceSpannable = new SpannableString(realPrice);
            realPriceSpannable.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第二个参数boolean dip
            realPriceSpannable.setSpan(new AbsoluteSizeSpan(27, true), 1, realPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第二个参数boolean dip
            tvProjectPrice.get(i).setText(realPriceSpannable);

            tvProjectOldPrice.get(i).setSelected(mCurGood == goods.get(i));
            tvProjectOldPrice.get(i).setText("原价￥" + goods.get(i).getOriginal());
            // setFlags replaces all paint flags, which is why anti-aliasing is set again alongside
            // strike-through.
            tvProjectOldPrice.get(i).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        }
    }

    @Override
    protected void initUserView() {
        // With no user data the header shows the default avatar and a login prompt. Otherwise it
        // shows the nickname, or the masked phone number when the nickname is empty.
        UserData userData = AppConfigManager.getInstance().getUserData();
        if (userData != null) {
            Glide.with(this).load(userData.getHeadimg()).circleCrop().placeholder(R.mipmap.icon_home_item_person).into(iv_vip_user_avatar);
            if (!TextUtils.isEmpty(userData.getNickname())) {
                tv_vip_user_name.setText(userData.getNickname());
            } else {
                // Characters at index 3 to 6 become stars. An 11-character number keeps its first
                // three and last four characters, with four stars between them.
                char[] phone = userData.getTel().toCharArray();
                for (int i = 0; i < phone.length; i++) {
                    if (i >= 3 && i <= 6) {
                        phone[i] = '*';
                    }
                }
                tv_vip_user_name.setText(new String(phone));
            }
        } else {
            iv_vip_user_avatar.setImageResource(R.mipmap.icon_home_item_person);
            tv_vip_user_name.setText("登录/注册");
        }

        //装载用户会员时间
        UserConfig userConfig = AppConfigManager.getInstance().getUserConfig();
        // Expiry text is shown only when a user config exists and isVip is true. The pay button
        // and state label follow isVip alone.
        if (userConfig != null && AppConfigManager.getInstance().isVip()) {
            tv_vip_user_vip_state.setText("会员到期：" + formatterVipTime(userConfig.getVip().getTime()));
        } else {
            tv_vip_user_vip_state.setText("暂未开通会员");
        }
        boolean isVip = AppConfigManager.getInstance().isVip();
        tvPay.setText(isVip ? "立即续费" : "立即开通");
        tv_vip_state.setText(isVip ? "已开通" : "未开通");
    }

    /**
     * Strings of up to 10 characters are returned as they are. Longer ones are cut to their first
     * 11 characters, so a 19-character time string loses its last 8.
     */
    private String formatterVipTime(String time) {
        if (time.length() <= 10) {
            return time;
        }
        return time.substring(0, 11);
    }

    @Override
    protected String getMustLoginBeforePaySwtCode() {
        return AppConfigs.getMustLoginBeforePaySwt();
    }

    @Override
    protected void startToLoginActivity() {
        LoginActivity.startForResult(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
            case R.id.wxLayout:
            case R.id.zfbLayout:
            case R.id.ivProjectBg1:
            case R.id.ivProjectBg2:
            case R.id.ivProjectBg3:
                // The six ids share one case and are told apart here. A card tap selects good 0, 1
                // or 2 and redraws the cards, and a pay-row tap switches mPayWay. Every branch
                // ends in toPay, so any of these taps starts a payment.
                if (v.getId() == R.id.ivProjectBg1) {
                    mCurGood = goods.get(0);
                    initGoodsView();
                    toPay();
                } else if (v.getId() == R.id.ivProjectBg2) {
                    mCurGood = goods.get(1);
                    initGoodsView();
                    toPay();
                } else if (v.getId() == R.id.ivProjectBg3) {
                    mCurGood = goods.get(2);
                    initGoodsView();
                    toPay();
                } else if (v.getId() == R.id.zfbLayout) {
                    updateActivateBotUi(2);
                    toPay();

                } else if (v.getId() == R.id.wxLayout) {
                    updateActivateBotUi(1);
                    toPay();
                } else if (v.getId() == R.id.tvPay) {
                    toPay();
                }
                break;
            case R.id.iv_vip_user_avatar:
            case R.id.tv_vip_user_name:
            case R.id.tv_vip_user_vip_state:
                // Header taps act only when signed out, and the login result is picked up in
                // onActivityResult.
                if (!AppConfigManager.getInstance().isLogin()) {
                    startToLoginActivity();
                }
                break;
        }


    }

    private void toPay() {
        // A mPayWay other than 1 or 2 calls neither pay method.
        int gid = mCurGood.getGid();
        if (mPayWay == 2) {
            //支付宝支付
            payWithAlipay(gid);
        } else if (mPayWay == 1) {
            payWithWechat(gid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StartActReqCode.LOGIN) {
            if (resultCode == RESULT_OK) {
                // Only a successful login refreshes the header and the pay button text; other
                // request codes get only the super call.
                initUserView();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any loading view is hidden every time the screen resumes, so it does not stay up after
        // another screen has covered this one.
        hideLoadingView();
    }


}
