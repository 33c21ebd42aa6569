/*
 * Parcelable image source holding an int resource id, which getResource returns boxed as an
 * Integer.
 */
package com.tallaria.seven_lockseries.widget.resource;

import android.os.Parcel;

public class IntResource implements ImageResource {
    final int mRes;

    public IntResource(int res) {
        this.mRes = res;
    }

    @Override
    public Object getResource() {
        return mRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor must write and read the same single int.
        dest.writeInt(this.mRes);
    }

    public IntResource(Parcel in) {
        this.mRes = in.readInt();
    }

    /**
     * CREATOR is the static field the Parcelable protocol looks up to rebuild instances from a
     * Parcel.
     */
    public static final Creator<IntResource> CREATOR = new Creator<IntResource>() {
        @Override
        public IntResource createFromParcel(Parcel source) {
            return new IntResource(source);
        }

        @Override
        public IntResource[] newArray(int size) {
            return new IntResource[size];
        }
    };
}
