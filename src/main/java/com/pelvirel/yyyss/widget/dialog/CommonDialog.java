/*
 * A two-button message dialog with an optional icon, a title and content text. setUp finds the
 * views, and the fluent setters change them, so they only work after setUp. Either button
 * dismisses the dialog and then reports which side was pressed to the Callback. A dismiss by any
 * route also calls the Callback's onDismiss.
 */
package com.pelvirel.yyyss.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallaria.seven_lockseries.widget.dialog.Callback;
import com.pelvirel.yyyss.R;

import pers.cxd.corelibrary.base.BaseDialog;
import pers.cxd.corelibrary.base.UiComponent;

public class CommonDialog extends BaseDialog implements View.OnClickListener {
  private CommonDialog(UiComponent base) {
    super(base);
  }

  public static CommonDialog make(UiComponent base) {
    return new CommonDialog(base);
  }

  ImageView iv_dialog_icon;
  TextView tv_dialog_title;
  TextView tv_dialog_content;
  TextView tv_dialog_left;
  TextView tv_dialog_right;

  @Override
  public void setUp(Bundle savedInstanceState) {
    iv_dialog_icon = findViewById(R.id.iv_dialog_icon);
    tv_dialog_title = findViewById(R.id.tv_dialog_title);
    tv_dialog_content = findViewById(R.id.tv_dialog_content);
    tv_dialog_left = findViewById(R.id.tv_dialog_left);
    tv_dialog_right = findViewById(R.id.tv_dialog_right);

    tv_dialog_left.setOnClickListener(this);
    tv_dialog_right.setOnClickListener(this);
  }

  public CommonDialog setCancellable(boolean cancellable) {
    mBuilder.setCancelable(cancellable);
    return this;
  }

  /**
   * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
   */
  public CommonDialog setIconVisibility(int visibility) {
    iv_dialog_icon.setVisibility(visibility);
    return this;
  }

  public CommonDialog setTitle(CharSequence title) {
    tv_dialog_title.setText(title);
    return this;
  }

  public CommonDialog setContent(CharSequence content) {
    tv_dialog_content.setText(content);
    return this;
  }

  /**
   * A null text leaves the left button as it was, so setBtnText(null, "OK") shows only the right
   * button unless the layout already shows the left one.
   */
  public CommonDialog setLeftBtnText(CharSequence text) {
    if (text != null) {
      tv_dialog_left.setVisibility(View.VISIBLE);
      tv_dialog_left.setText(text);
    }
    return this;
  }

  /**
   * Unlike the left side, this always shows the button, even for null text.
   */
  public CommonDialog setRightBtnText(CharSequence text) {
    tv_dialog_right.setVisibility(View.VISIBLE);
    tv_dialog_right.setText(text);
    return this;
  }

  public CommonDialog setBtnText(CharSequence left, CharSequence right) {
    setLeftBtnText(left);
    setRightBtnText(right);
    return this;
  }

  private com.tallaria.seven_lockseries.widget.dialog.Callback mCallback;

  public CommonDialog setCallback(com.tallaria.seven_lockseries.widget.dialog.Callback callback) {
    mCallback = callback;
    return this;
  }

  /**
   * Gives callers the content view directly, for changes that the setters don't offer.
   */
  public TextView getTvContent() {
    return tv_dialog_content;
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
    dismiss();
    if (mCallback != null) {
      if (view.getId() == R.id.tv_dialog_left) {
        mCallback.onLeftBtnClick();
      } else {
        mCallback.onRightBtnClick();
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_common;
  }

  /**
   * Swaps the button look so that the left button is the filled one with white text and the right
   * button has the plain background and dark text.
   */
  public CommonDialog setLogout() {
    tv_dialog_left.setBackgroundResource(R.drawable.shape_rect_solid_main_blue_c22);
    tv_dialog_right.setBackgroundResource(R.drawable.shape_rect_solid_e6e6e6_c22);
    tv_dialog_left.setTextColor(getContext().getResources().getColor(R.color.white));
    tv_dialog_right.setTextColor(getContext().getResources().getColor(R.color.black_333333));
    return this;
  }

}
