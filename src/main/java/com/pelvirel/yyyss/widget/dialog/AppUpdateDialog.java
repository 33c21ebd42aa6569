/*
 * Asks the user to install an update and downloads it in place. setUp finds the views and wires
 * the two buttons, and the fluent setters write into those views, so setUp must run before them.
 * The right button swaps the buttons for a progress bar, downloads the file into the external
 * cache, and opens the package installer through a FileProvider URI. If that install intent fails,
 * the download URL is opened as a link instead. Every download subscription is cleared when the
 * dialog is dismissed.
 */
package com.pelvirel.yyyss.widget.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.tallaria.sdk.util.DownloadTaskUtil;
import com.pelvirel.yyyss.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.util.Date;

import pers.cxd.corelibrary.base.BaseDialog;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.FormatterUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewAnimUtil;
import pers.cxd.rxlibrary.BaseObserverImpl;
import pers.cxd.rxlibrary.RxUtil;

public class AppUpdateDialog extends BaseDialog implements View.OnClickListener {
  private static final String TAG = "DEBUG_AppUpdate";
  /**
   * Holds the download observer's subscription so that onDismiss can stop it.
   */
  private final CompositeDisposable mSubscription = new CompositeDisposable();

  private AppUpdateDialog(UiComponent base) {
    super(base);
  }

  public static AppUpdateDialog make(UiComponent base) {
    return new AppUpdateDialog(base);
  }

  TextView tv_app_update_version;
  TextView tv_app_update_content;

  ProgressBar pb_app_update_download;
  TextView tv_app_update_progress;

  ConstraintLayout cl_btn_container;
  ConstraintLayout cl_app_update_download_container;

  @Override
  public void setUp(Bundle savedInstanceState) {
    tv_app_update_version = findViewById(R.id.tv_app_update_version);
    tv_app_update_content = findViewById(R.id.tv_app_update_content);
    pb_app_update_download = findViewById(R.id.pb_app_update_download);
    tv_app_update_progress = findViewById(R.id.tv_app_update_progress);

    cl_btn_container = findViewById(R.id.cl_btn_container);
    cl_app_update_download_container = findViewById(R.id.cl_app_update_download_container);

    findViewById(R.id.tv_dialog_left).setOnClickListener(this);
    findViewById(R.id.tv_dialog_right).setOnClickListener(this);
  }

  public AppUpdateDialog setUpdateVersionName(String versionName) {
    tv_app_update_version.setText("V" + versionName);
    return this;
  }

  public AppUpdateDialog setUpdateContent(CharSequence content) {
    tv_app_update_content.setText(content);
    return this;
  }

  String mUpdateUrl;

  public AppUpdateDialog setUpdateUrl(String updateUrl) {
    mUpdateUrl = updateUrl;
    return this;
  }

  /**
   * Must match a FileProvider authority that covers the external cache directory, or getUriForFile
   * throws and the fallback path runs.
   */
  String mAuthority;

  public AppUpdateDialog setAuthority(String authority) {
    mAuthority = authority;
    return this;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_dialog_left) {
      dismiss();
    } else if (view.getId() == R.id.tv_dialog_right) {
      // Blocks back and outside taps while the download runs. Only onComplete turns cancelling
      // back on, and onError dismisses instead.
      mDialog.setCancelable(false);

      ViewAnimUtil.hideViewWithTranslateFromRightToLeft(cl_btn_container);
      ViewAnimUtil.showViewWithTranslateFromRightToLeft(cl_app_update_download_container);
      cl_btn_container.setVisibility(View.GONE);
      cl_app_update_download_container.setVisibility(View.VISIBLE);

      // The file is named from the current time by the formatter, inside the external cache
      // directory.
      File file = new File(getContext().getExternalCacheDir(), FormatterUtil.getHHmmssFormatter().format(new Date()));
      RxUtil.execute(DownloadTaskUtil.newTask(mUpdateUrl, file),
          new BaseObserverImpl<Integer>(mSubscription) {
            @Override
            public void onNext(Integer percent) {
              // percent drives both views, so a value of 42 fills the bar to 42 and shows "42%".
              pb_app_update_download.setProgress(percent);
              tv_app_update_progress.setText(percent + "%");
            }

            @Override
            public void onError(Throwable e) {
              dismiss();
              // Dismisses the dialog, which clears the subscription, and shows the error message
              // in a short toast.
              ToastUtil.showShort("下载更新文件异常：" + e.getMessage());
            }

            @Override
            public void onComplete() {
              super.onComplete();
              mDialog.setCancelable(true);
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(getContext(), mAuthority, file), "application/vnd.android.package-archive");
                // Lets the installer read the file through the content URI without any file access
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              } catch (Exception e) {
                Log.e(TAG, "onSuccess: ", e);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUpdateUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              }
            }
          }, RxUtil.Transformers.IOToMain());

    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Cancels a download still in progress, so its callbacks stop touching this dialog's views.
    mSubscription.clear();
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_app_update;
  }
}
