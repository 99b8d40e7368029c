/*
 * Plain holder for one hangout post with its author, tag, media and like data. Every field is set
 * and read through a matching getter and setter, with no checks or conversion. All values except
 * mediaType and hangoutILiked are strings, so counts and times arrive as text and any arithmetic
 * or date handling falls to the caller. A new instance holds null strings, a zero mediaType and a
 * false hangoutILiked until the setters run.
 */
package com.torletec.zing.model;

public class HangoutBean {
    String userId, hangoutId, hangoutTitle, hangoutDescription, userFullname, userCity, userProfilePic;
    /**
     * hangoutLikes and hangoutComments are counts kept as strings, so parse them before comparing
     * or incrementing; as text, "9" sorts after "10".
     */
    String hangoutStatus, mediaUrl, checkIn, createdHangoutTime, tagId, tagName, hangoutLikes, hangoutComments;
    /**
     * createdOn is separate from createdHangoutTime. Each setter touches only its own field, so
     * filling one leaves the other null.
     */
    String createdOn;
    /**
     * Defaults to false, so a bean whose setter never runs reads as not liked.
     */
    boolean hangoutILiked;
    /**
     * No constants for mediaType values are defined here; an unset bean returns zero.
     */
    int mediaType;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHangoutId() {
        return hangoutId;
    }

    public void setHangoutId(String hangoutId) {
        this.hangoutId = hangoutId;
    }

    public String getHangoutTitle() {
        return hangoutTitle;
    }

    public void setHangoutTitle(String hangoutTitle) {
        this.hangoutTitle = hangoutTitle;
    }

    public String getHangoutDescription() {
        return hangoutDescription;
    }

    public void setHangoutDescription(String hangoutDescription) {
        this.hangoutDescription = hangoutDescription;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public String getHangoutStatus() {
        return hangoutStatus;
    }

    public void setHangoutStatus(String hangoutStatus) {
        this.hangoutStatus = hangoutStatus;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getHangoutLikes() {
        return hangoutLikes;
    }

    public void setHangoutLikes(String hangoutLikes) {
        this.hangoutLikes = hangoutLikes;
    }

    public String getHangoutComments() {
        return hangoutComments;
    }

    public void setHangoutComments(String hangoutComments) {
        this.hangoutComments = hangoutComments;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCreatedHangoutTime() {
        return createdHangoutTime;
    }

    public void setCreatedHangoutTime(String createdHangoutTime) {
        this.createdHangoutTime = createdHangoutTime;
    }

    public boolean isHangoutILiked() {
        return hangoutILiked;
    }

    public void setHangoutILiked(boolean hangoutILiked) {
        this.hangoutILiked = hangoutILiked;
    }
}
