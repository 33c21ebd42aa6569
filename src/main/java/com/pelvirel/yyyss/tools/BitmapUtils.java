/*
 * Converts between content uris, Bitmaps and JPEG bytes so that a custom lock wallpaper can be
 * stored.
 */
package com.pelvirel.yyyss.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 读取图片，打不开或无法解码时返回 null
     */
    public static Bitmap UriToBitmap(Context ctx, Uri uri) {
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            // decodeStream also returns null for data it cannot decode. try-with-resources closes
            // the stream in every case.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] bitmapToByteArr(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; JPEG has no alpha channel, so any transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
