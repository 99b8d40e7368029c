/*
 * Holds one notification and the user it concerns. The notification's text, date and time, and the
 * user's id, name and picture, can be read back. The remaining profile fields (age, city, country,
 * miles and the three flags) have setters only in this class. Values are stored as passed, with no
 * checks.
 */
package com.torletec.zing.model;

/**
 * One notification: its text, date and time, and the user it is about.
 */
public class NotificationBean {
    String notificationText;
    /**
     * Date and time are kept as two separate strings. Nothing here combines or parses them.
     */
    String notificationDate;
    String notificationTime;
    String userId;
    String userFullName;
    String userProfilePic;
    String userAge;
    /**
     * City and country are held apart here, unlike FriendsBean and NearByUserBean, which have only
     * a country field.
     */
    String userCity;
    String userCountry;
    /**
     * Distance stored as text, exactly as set.
     */
    String miles;
    /**
     * Unset flags stay false.
     */
    boolean isOnline;
    boolean isMutual;
    boolean likeStatus;

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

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

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setMiles(String miles) {
        this.miles = miles;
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
