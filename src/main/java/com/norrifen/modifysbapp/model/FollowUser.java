package com.norrifen.modifysbapp.model;

/**
 * A row of a follow or fans list: the listed user, and otherUserId, the user whose list it is.
 */
public class FollowUser extends UserInfo {
    private String otherUserId;

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }
}
