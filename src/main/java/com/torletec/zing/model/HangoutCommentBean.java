/*
 * Holds one hangout comment, written through setters and read back through getters.
 * HangoutCommentAdapter shows all four values. The accessor names keep the fields' underscore
 * forms.
 */
package com.torletec.zing.model;

/**
 * One comment on a hangout, with the commenting user's name and picture.
 */
public class HangoutCommentBean {
    String user_fullname;
    String user_profile_pic;
    String comment;
    /**
     * Stored as text and shown unformatted by HangoutCommentAdapter.
     */
    String created_on;

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public void setUser_profile_pic(String user_profile_pic) {
        this.user_profile_pic = user_profile_pic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }
}
