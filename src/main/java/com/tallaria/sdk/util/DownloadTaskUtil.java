package com.tallaria.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTaskUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Downloads {@code url} into {@code destination}, emitting the percent done each time it
     * grows, then completes. Disposing cancels the download.
     */
    public static Observable<Integer> newTask(String url, File destination) {
        return Observable.create(emitter -> {
            Call call = sClient.newCall(new Request.Builder().url(url).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            emitter.onNext(percent);
                        }
                    }
                }
                if (lastPercent != 100) {
                    emitter.onNext(100);
                }
                emitter.onComplete();
            } catch (IOException e) {
                // A cancelled download fails here too, after nobody listens any more.
                emitter.tryOnError(e);
            }
        });
    }
}
