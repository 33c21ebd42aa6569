/*
 * Loads every image the external MediaStore reports, on the io executor, into one flat list and a
 * map keyed by parent folder name. It then hands both to an IPhotoScanCallback on the main thread.
 * The collections are built entirely before the hand-off, and nothing in this class touches them
 * afterward.
 */
package com.tallaria.seven_lockseries.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.collection.ArrayMap;

import com.tallaria.seven_lockseries.data.MediaFile;

import java.util.ArrayList;
import java.util.List;

import pers.cxd.corelibrary.SingletonFactory;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.ExecutorsHolder;

public class PhotoScanner {

    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread did the
     * scan.
     */
    private final Handler mMainH = new Handler(Looper.getMainLooper());

    public static PhotoScanner getInstance() {
        // Returns the instance SingletonFactory holds for this class.
        return SingletonFactory.findOrCreate(PhotoScanner.class);
    }

    /**
     * Queries every external image and reports back once through callback. A null cursor reports
     * no photos. If the query or any row throws, the callback is never called.
     */
    public void scanPhotos(UiComponent uiComponent, IPhotoScanCallback callback) {
        ExecutorsHolder.io().execute(() -> {
            ArrayMap<CharSequence, List<MediaFile>> photoMap = new ArrayMap<>();
            List<MediaFile> allPhotos = new ArrayList<>();

            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };
            ContentResolver resolver = uiComponent.getContext().getContentResolver();
            // Sorted by DATE_MODIFIED descending, so allPhotos and every folder list run newest
            // first; try-with-resources closes the cursor even when a row throws.
            try (Cursor cursor = resolver.query(collection, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int id = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(columnIndex);
                    // Builds the content URI from the row id; id 42 gives the images collection
                    // URI with /42 appended.
                    Uri photoUri = ContentUris.withAppendedId(collection, id);
                    MediaFile mediaFile = new MediaFile(path);
                    mediaFile.setUri(photoUri);
                    allPhotos.add(mediaFile);
                    // group photos by the name of their parent directory
                    List<MediaFile> fileList = photoMap.computeIfAbsent(mediaFile.getFile().getParentFile().getName(), s -> new ArrayList<>());
                    fileList.add(mediaFile);
                }
            }
            // Posted only after the loop ends and the cursor closes, so the callback sees finished
            // collections.
            mMainH.post(() -> callback.onScanPhotosCompleted(photoMap, allPhotos));
        });
    }
}
