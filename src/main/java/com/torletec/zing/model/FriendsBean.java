/*
 * Holds one friend, filled field by field through its setters. FriendsAdapter reads the name, age,
 * country, miles, picture and online flag to build a row. Age and miles are strings, so they
 * appear exactly as stored.
 */
package com.torletec.zing.model;

import java.util.ArrayList;

/**
 * One friend of the friends list, with profile, distance and status flags.
 */
public class FriendsBean {
    String userId;
    String userFullName;
    /**
     * Stored as text, so no numeric check or formatting happens here.
     */
    String userAge;
    String userCountry;
    /**
     * Stored as text. FriendsAdapter appends " miles" after it.
     */
    String miles;
    String userProfilePic;
    String userStatus;
    /**
     * The setter stores the list it receives by reference, so later changes to that list show
     * through this bean.
     */
    ArrayList<String> userImgs;
    /**
     * FriendsAdapter picks the active or inactive status icon from this flag.
     */
    boolean isOnline;
    boolean isMutual;
    boolean likeStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserImgs(ArrayList<String> userImgs) {
        this.userImgs = userImgs;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsMutual(boolean isMutual) {
        this.isMutual = isMutual;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }
}
