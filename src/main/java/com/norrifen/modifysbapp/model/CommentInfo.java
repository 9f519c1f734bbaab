/*
 * Ties a comment's id and text to the two UserInfo objects involved in a reply, through plain
 * getters and setters.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * 评论Bean
 */

public class CommentInfo implements Serializable{
    /**
     * A fixed serialVersionUID keeps comments serialized earlier readable after compatible field
     * changes. Change it only when older serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;
    /**是否回复过该条评论 0 未回复 其他 回复评论的ID */
    private String isHaveCommentId;
    /**评论ID*/
    private String commentId;
    /**评论内容*/
    private String commentContent;
    /**回复的人*/
    private UserInfo replyUser;
    /**被回复的人*/
    private UserInfo replyToUser;

    /**
     * The value is text, so the 0 case described on the field needs a string compare, for example
     * "0".equals(getIsHaveCommentId()).
     */
    public String getIsHaveCommentId() {
        return isHaveCommentId;
    }

    public void setIsHaveCommentId(String isHaveCommentId) {
        this.isHaveCommentId = isHaveCommentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public UserInfo getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserInfo replyUser) {
        this.replyUser = replyUser;
    }

    public UserInfo getReplyToUser() {
        return replyToUser;
    }

    public void setReplyToUser(UserInfo replyToUser) {
        this.replyToUser = replyToUser;
    }
}
