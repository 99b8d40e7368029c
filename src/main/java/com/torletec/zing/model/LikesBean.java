/*
 * Plain holder for one entry in a likes list: a user's identity, age, distance, picture, status,
 * city and like time, plus four flags. Each field has one getter and one setter with no checks;
 * strings start null and flags start false. Age and miles are strings, so numeric sorting needs
 * parsing first, since "9" sorts after "10" as text.
 */
package com.torletec.zing.model;

public class LikesBean {
    String userId, userFullName, userAge, miles, userProfilePic, userStatus, likeTime, userCity;
    /**
     * The setter names are not uniform: setMutual and setLikeStatus pair with isMutual and
     * isLikeStatus, while online and vip use setIsOnline and setIsVip.
     */
    boolean isOnline, isMutual, isVip, likeStatus;

    public String getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(String likeTime) {
        this.likeTime = likeTime;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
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

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Returned exactly as set; nothing rounds or converts it.
     */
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

    public boolean isMutual() {
        return isMutual;
    }

    public void setMutual(boolean mutual) {
        isMutual = mutual;
    }
}
