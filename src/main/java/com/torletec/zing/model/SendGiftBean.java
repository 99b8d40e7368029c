/*
 * Holds one sent-gift record as ten strings and is Parcelable, so it can be put into an Intent or
 * a Bundle. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR wraps that constructor so Android can rebuild single
 * instances and arrays. A new field must go at the same position in both lists, or every later
 * field is read into the wrong slot.
 */
package com.torletec.zing.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SendGiftBean implements Parcelable {
    String to_user_id;
    /**
     * createdOn and created_on are separate fields with separate accessors. Both are parcelled,
     * second and fifth respectively.
     */
    String createdOn;
    String gift_status;
    String coins;
    String created_on;
    String gift_category_id;
    String gift_image;
    String send_gift_id;
    String gift_id;
    String user_id;

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getGift_status() {
        return gift_status;
    }

    public void setGift_status(String gift_status) {
        this.gift_status = gift_status;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getGift_category_id() {
        return gift_category_id;
    }

    public void setGift_category_id(String gift_category_id) {
        this.gift_category_id = gift_category_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public void setGift_image(String gift_image) {
        this.gift_image = gift_image;
    }

    public String getSend_gift_id() {
        return send_gift_id;
    }

    public void setSend_gift_id(String send_gift_id) {
        this.send_gift_id = send_gift_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        // Zero because the fields are all plain strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. Swapping gift_status and coins here alone
        // would load the status text into coins on the receiving side.
        dest.writeString(to_user_id);
        dest.writeString(createdOn);
        dest.writeString(gift_status);
        dest.writeString(coins);
        dest.writeString(created_on);
        dest.writeString(gift_category_id);
        dest.writeString(gift_image);
        dest.writeString(send_gift_id);
        dest.writeString(gift_id);
        dest.writeString(user_id);
    }

    /**
     * Lets a bean be built by hand and filled through setters, apart from the Parcel constructor.
     */
    public SendGiftBean() {
    }

    public SendGiftBean(Parcel in) {
        to_user_id = in.readString();
        createdOn = in.readString();
        gift_status = in.readString();
        coins = in.readString();
        created_on = in.readString();
        gift_category_id = in.readString();
        gift_image = in.readString();
        send_gift_id = in.readString();
        gift_id = in.readString();
        user_id = in.readString();
    }

    public static final Parcelable.Creator<SendGiftBean> CREATOR = new Parcelable.Creator<SendGiftBean>() {
        public SendGiftBean createFromParcel(Parcel in) {
            return new SendGiftBean(in);
        }

        // Returns an array of nulls of the requested size, used when a Parcel carries an array of
        // these beans.
        public SendGiftBean[] newArray(int size) {
            return new SendGiftBean[size];
        }
    };

}
