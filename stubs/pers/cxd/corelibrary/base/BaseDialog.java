// Replacement for the corelibrary's BaseDialog (not served by any registry): inflates getLayoutId()
// and calls setUp in the constructor; show() builds the dialog from mBuilder.
package pers.cxd.corelibrary.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseDialog implements DialogInterface.OnDismissListener {
    private static final Handler sMainH = new Handler(Looper.getMainLooper());

    protected UiComponent mBase;
    protected AlertDialog.Builder mBuilder;
    protected AlertDialog mDialog;
    private final View mContentView;

    protected BaseDialog(UiComponent base) {
        mBase = base;
        mContentView = LayoutInflater.from(base.getContext()).inflate(getLayoutId(), null);
        mBuilder = new AlertDialog.Builder(base.getContext())
                .setView(mContentView)
                .setOnDismissListener(this);
        setUp(null);
    }

    public abstract int getLayoutId();

    public abstract void setUp(Bundle savedInstanceState);

    public <T extends View> T findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return mBase.getContext();
    }

    public void startActivity(Intent intent) {
        mBase.startActivity(intent);
    }

    /**
     * A dialog already showing stays; otherwise a new one is built from mBuilder, so builder
     * settings made since the last show apply.
     */
    public void show() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // the view still sits in the dialog shown before
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        mDialog = mBuilder.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainH.post(this::dismiss);
            return;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
