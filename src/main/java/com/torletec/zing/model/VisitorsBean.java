/*
 * Plain holder for one profile visitor: identity, age, distance, picture, status, city and four
 * flags, each with a getter and setter and no checks. It has the same fields as LikesBean except
 * likeTime, but the two classes share no common type, so neither can be passed where the other is
 * expected. Strings start null and flags start false.
 */
package com.torletec.zing.model;

public class VisitorsBean {
    String userId, userFullName, userAge, miles, userProfilePic, userStatus, userCity;
    /**
     * The setter names are not uniform: setMutual and setLikeStatus pair with isMutual and
     * isLikeStatus, while online and vip use setIsOnline and setIsVip.
     */
    boolean isOnline, isMutual, isVip, likeStatus;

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
