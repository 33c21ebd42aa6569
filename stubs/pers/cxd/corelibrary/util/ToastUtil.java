// Replacement for the corelibrary's ToastUtil (not served by any registry): short toasts, shown on
// the main thread whichever thread asks.
package pers.cxd.corelibrary.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import pers.cxd.corelibrary.AppHolder;

public class ToastUtil {
    private static final Handler sMainH = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppHolder.get(), text, Toast.LENGTH_SHORT).show();
        } else {
            sMainH.post(() -> showShort(text));
        }
    }
}
