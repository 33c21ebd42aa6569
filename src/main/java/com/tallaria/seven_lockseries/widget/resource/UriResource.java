/*
 * Parcelable image source holding a Uri, which getResource returns unchanged.
 */
package com.tallaria.seven_lockseries.widget.resource;

import android.net.Uri;
import android.os.Parcel;

public class UriResource implements ImageResource {

    private final Uri mUri;

    public UriResource(Uri uri) {
        this.mUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri is written as a nested Parcelable; a null Uri is written as null and reads back
        // as null.
        dest.writeParcelable(this.mUri, flags);
    }

    protected UriResource(Parcel in) {
        // Uri's class loader is passed so the nested Parcelable can be unmarshalled.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<UriResource> CREATOR = new Creator<UriResource>() {
        @Override
        public UriResource createFromParcel(Parcel source) {
            return new UriResource(source);
        }

        @Override
        public UriResource[] newArray(int size) {
            return new UriResource[size];
        }
    };

    @Override
    public Object getResource() {
        return mUri;
    }
}
