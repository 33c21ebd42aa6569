/*
 * Receives a finished photo scan: photos grouped by parent folder name, plus one flat list of all.
 */
package com.tallaria.seven_lockseries.photo;

import androidx.collection.ArrayMap;

import com.tallaria.seven_lockseries.data.MediaFile;

import java.util.List;

public interface IPhotoScanCallback {
    void onScanPhotosCompleted(ArrayMap<CharSequence, List<MediaFile>> photoMap,
                               List<MediaFile> allPhotos);
}
