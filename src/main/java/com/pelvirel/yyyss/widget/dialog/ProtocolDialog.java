/*
 * Shows the privacy notice with two tappable titles that open the policy and agreement pages in
 * WebViewActivity, and two buttons. setUp builds the styled text: clickable spans and red color
 * spans over the same two ranges, with a link movement method so the taps reach the spans. Each
 * button dismisses the dialog and then calls the matching Callback method. Any dismiss also calls
 * onDismiss.
 */
package com.pelvirel.yyyss.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tallaria.seven_lockseries.constant.AppConfigs;
import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.activities.WebViewActivity;

import pers.cxd.corelibrary.base.BaseDialog;
import pers.cxd.corelibrary.base.UiComponent;

public class ProtocolDialog extends BaseDialog implements View.OnClickListener {
  private ProtocolDialog(UiComponent base) {
    super(base);
  }

  public static ProtocolDialog make(UiComponent base) {
    return new ProtocolDialog(base);
  }

  @Override
  public void setUp(Bundle savedInstanceState) {
    TextView tv_content = findViewById(R.id.tv_content);
    mBase.getContext().getResources().getString(R.string.app_name);
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append("    " + "本产品尊重并保护所有使用本产品的用户的个人信息及个人隐私。\n    " + "我们承诺：我们会严格按照《网络安全法》《信息网络传播保护条例》等保护您的个人信息。在未征得您同意的情况下，本产品不会将这些信息对外透露或向第三方提供。\n    " + "为保障我们的APP正常功能使用，我们将会申请：存储权限，摄像头权限，相册权限。\n    " + "在使用本产品之前，请您仔细阅读本产品的《隐私政策》和《用户协议》，点击同意则表示您已同意我们按照本协议来收集，存储，使用，共享和保护您的个人信息。");
    ClickableSpan click1 = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        // Opens the privacy policy page in a web view, titled with the same words as the tapped
        // span.
        WebViewActivity.start(mBase, "隐私政策", AppConfigs.PRIVACY_POLICY_URL);
      }
    };
    ClickableSpan click2 = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        // Does the same as click1, but for the user agreement URL.
        WebViewActivity.start(mBase, "用户协议", AppConfigs.USER_AGREEMENT_URL);
      }
    };

    // ranges of 《隐私政策》 and 《用户协议》 in the text above
    ssb.setSpan(click1, 181, 187, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ssb.setSpan(click2, 188, 194, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    tv_content.setText(ssb);
    // Each range gets its own span object, because one span instance can be attached to only one
    // range of the text at a time.
    ForegroundColorSpan red1 = new ForegroundColorSpan(mBase.getContext().getColor(R.color.red));
    ForegroundColorSpan red2 = new ForegroundColorSpan(mBase.getContext().getColor(R.color.red));
    ssb.setSpan(red1, 181, 187, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ssb.setSpan(red2, 188, 194, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without this movement method, TextView ignores taps on ClickableSpans.
    tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    tv_content.setText(ssb);
    // A fully transparent highlight means a tapped link shows no colored box.
    tv_content.setHighlightColor(Color.parseColor("#00000000"));

    findViewById(R.id.tv_dialog_left).setOnClickListener(this);
    findViewById(R.id.tv_dialog_right).setOnClickListener(this);
  }


  public ProtocolDialog setCancellable(boolean cancellable) {
    mBuilder.setCancelable(cancellable);
    return this;
  }

  private com.tallaria.seven_lockseries.widget.dialog.Callback mCallback;

  public ProtocolDialog setCallback(com.tallaria.seven_lockseries.widget.dialog.Callback callback) {
    mCallback = callback;
    return this;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (mCallback != null) {
      mCallback.onDismiss();
    }
  }

  @Override
  public void onClick(View view) {
    // The dialog always closes first. The callback runs only for the two known button ids, so any
    // other click just dismisses.
    dismiss();
    if (mCallback != null) {
      if (view.getId() == R.id.tv_dialog_left) {
        mCallback.onLeftBtnClick();
      } else if (view.getId() == R.id.tv_dialog_right) {
        mCallback.onRightBtnClick();
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_protocol;
  }

}
