// Replacement for the outside OnlineDialog helper (not served by any registry): fetches the text at
// a url and, when there is one, shows it in a dialog.
package mutil;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OnlineDialog {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static boolean sFetching;
    private static AlertDialog sDialog;
    // a text is shown once, else the focus change its dialog makes would show it again
    private static String sShownText;

    /**
     * Cheap to call often: one fetch at a time, none while the dialog is up. Call on the main thread.
     */
    public static void show(Activity activity, String url) {
        if (sFetching || (sDialog != null && sDialog.isShowing())) {
            return;
        }
        sFetching = true;
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> sFetching = false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        text = body.string().trim();
                    }
                }
                String result = text;
                activity.runOnUiThread(() -> {
                    sFetching = false;
                    if (!TextUtils.isEmpty(result) && !result.equals(sShownText) && !activity.isFinishing()) {
                        sShownText = result;
                        sDialog = new AlertDialog.Builder(activity)
                                .setMessage(result)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                });
            }
        });
    }
}
