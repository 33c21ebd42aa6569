package com.tallaria.seven_lockseries.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved intruder picture: its absolute path and the time it was taken, already formatted for
 * display.
 */
public class FileInfo implements Parcelable {
    private final String path;
    private final String createTime;

    public FileInfo(String path, String createTime) {
        this.path = path;
        this.createTime = createTime;
    }

    public String getPath() {
        return path;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.createTime);
    }

    protected FileInfo(Parcel in) {
        this.path = in.readString();
        this.createTime = in.readString();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
