/*
 * Holds one chat-list entry, filled through setters and read through getters, with no checks.
 * Unset strings stay null, the count stays 0 and the flags stay false.
 */
package com.torletec.zing.model;

/**
 * One user of the chat list, with the count of unread messages.
 */
public class ChatBean {
    String userId;
    String userFullName;
    String userEmail;
    String userProfilePic;
    /**
     * An int, so the count can be read and compared directly without parsing.
     */
    int unReadMsgCount;
    boolean isOnline;
    boolean isMutual;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * The flag setters are named setIsOnline and setIsMutual, while the getters are isOnline and
     * isMutual.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isMutual() {
        return isMutual;
    }

    public void setIsMutual(boolean isMutual) {
        this.isMutual = isMutual;
    }
}
