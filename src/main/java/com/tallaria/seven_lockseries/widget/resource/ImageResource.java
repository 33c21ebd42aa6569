/*
 * Parcelable image source whose getResource returns the raw value as Object.
 */
package com.tallaria.seven_lockseries.widget.resource;

import android.os.Parcelable;

public interface ImageResource extends Parcelable {

    Object getResource();
}
