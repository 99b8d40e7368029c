/*
 * Describes one user picture and is Parcelable. Four strings and two int flags are written and
 * read in the same fixed order by writeToParcel and the Parcel constructor, and CREATOR builds
 * instances through that constructor. isFromServer and isCross are ints behind boolean-style
 * getter names, so callers compare them as numbers; nothing here fixes what their values mean.
 */
package com.torletec.zing.model;

import android.os.Parcel;
import android.os.Parcelable;

//model bean defines the characteristics of a single user picture.
public class UserPicsBean implements Parcelable {

    String picId;
    String picUrl;
    int isFromServer;
    int isCross;
    /**
     * bitmap is a String rather than an image object, so it parcels with writeString like the
     * other text fields.
     */
    String bitmap;
    String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public int isFromServer() {
        return isFromServer;
    }

    public void setIsFromServer(int isFromServer) {
        this.isFromServer = isFromServer;
    }

    public int isCross() {
        return isCross;
    }

    public void setIsCross(int isCross) {
        this.isCross = isCross;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(picUrl);
        // The two ints sit between the first and last string pairs, so the reader must call
        // readInt at the same two positions.
        dest.writeInt(isFromServer);
        dest.writeInt(isCross);
        dest.writeString(bitmap);
        dest.writeString(imagePath);
    }

    public UserPicsBean() {
    }

    public UserPicsBean(Parcel in) {
        picId = in.readString();
        picUrl = in.readString();
        isFromServer = in.readInt();
        isCross = in.readInt();
        bitmap = in.readString();
        imagePath = in.readString();
    }

    public static final Creator<UserPicsBean> CREATOR = new Creator<UserPicsBean>() {
        // Delegates to the Parcel constructor, so any change in field order needs only the writer
        // and that constructor kept in step.
        public UserPicsBean createFromParcel(Parcel in) {
            return new UserPicsBean(in);
        }

        public UserPicsBean[] newArray(int size) {
            return new UserPicsBean[size];
        }
    };

}
