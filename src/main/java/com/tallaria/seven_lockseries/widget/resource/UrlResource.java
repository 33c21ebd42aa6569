/*
 * Parcelable image source holding a URL string, which getResource returns unchanged.
 */
package com.tallaria.seven_lockseries.widget.resource;

import android.os.Parcel;

public class UrlResource implements ImageResource {

    private final String mUrl;

    public UrlResource(String url) {
        this.mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString round-trip null as null, so an instance built with a null URL
        // survives parceling.
        dest.writeString(this.mUrl);
    }

    protected UrlResource(Parcel in) {
        this.mUrl = in.readString();
    }

    public static final Creator<UrlResource> CREATOR = new Creator<UrlResource>() {
        @Override
        public UrlResource createFromParcel(Parcel source) {
            return new UrlResource(source);
        }

        @Override
        public UrlResource[] newArray(int size) {
            return new UrlResource[size];
        }
    };

    @Override
    public Object getResource() {
        return mUrl;
    }
}
