package com.torletec.zing.model;

/**
 * One hangout tag: its id, name, status and the user who added it.
 */
public class TagBean {
    String tagId;
    String tagName;
    String tagStatus;
    String userId;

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

    /**
     * tagStatus and userId can be set but have no getter here, so only tagId and tagName can be
     * read back.
     */
    public void setTagStatus(String tagStatus) {
        this.tagStatus = tagStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
