/*
 * A non-cancellable dialog that shows a progress view and a text, with the progress view visible
 * only between show and dismiss.
 */
package com.pelvirel.yyyss.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallaria.seven_lockseries.widget.ProgressView;
import com.pelvirel.yyyss.R;

import pers.cxd.corelibrary.base.BaseDialog;
import pers.cxd.corelibrary.base.UiComponent;

public class LoadingDialog extends BaseDialog {
  protected LoadingDialog(UiComponent base) {
    super(base);
  }

  public static LoadingDialog make(UiComponent base) {
    return new LoadingDialog(base);
  }

  ProgressView pv_loading;
  TextView tv_dialog_loading;

  @Override
  public void setUp(Bundle savedInstanceState) {
    pv_loading = findViewById(R.id.pv_loading);
    tv_dialog_loading = findViewById(R.id.tv_dialog_loading);

    // The default is non-cancellable. A caller can turn cancelling back on after setUp by calling
    // setCancellable(true).
    setCancellable(false);
  }

  public LoadingDialog setCancellable(boolean cancellable) {
    mBuilder.setCancelable(cancellable);
    return this;
  }

  public LoadingDialog setLoadingText(CharSequence text) {
    tv_dialog_loading.setText(text);
    return this;
  }

  @Override
  public void show() {
    super.show();
    // The progress view is made visible only after super.show(), and onDismiss hides it again, so
    // it shows only while the dialog does.
    pv_loading.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    pv_loading.setVisibility(View.GONE);
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_loading;
  }
}
