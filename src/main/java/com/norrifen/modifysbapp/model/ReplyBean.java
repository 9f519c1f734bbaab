/*
 * Holds one reply with its author, text, time, source, praise count, links to its post and
 * category, images and nested CommentInfo replies. Three constructors fill the core fields at
 * once: a ten-argument one, an eleven-argument one that adds the nick of the user replied to, and
 * a fourteen-argument one that adds honor, images, image URLs and reply count. All other fields
 * come only through setters. Values are stored as given, strings and list references alike, with
 * no parsing or checks.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

public class ReplyBean implements Serializable {

    /**
     * Fixed at 1 so the serialized version stays the same as fields are added; older serialized
     * replies still load, with new fields left at null or false.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field at its default, null for objects and false for the two booleans, so all
     * data must come through setters.
     */
    public ReplyBean() {
    }

    /**
     * Sets the ten core fields only; gender, level, floor, honor, lists, userInfoEntity and the
     * reply-to fields stay null, and both booleans stay false.
     */
    public ReplyBean(String replyid, String replyUserid, String replyUserName, String replyUserIcon,
            String replyTime, String replyClient, String replyContent, String replyPraisenum, String postsId,
            String categoryId) {
        this.replyid = replyid;// 回复贴的id
        this.replyUserid = replyUserid;// 用户的id
        this.replyUserName = replyUserName;// 用户的昵称
        this.replyUserIcon = replyUserIcon;// 用户的图标
        this.replyTime = replyTime;// 回复的时间
        this.replyClient = replyClient;// 回复的来源
        this.replyContent = replyContent;// 回复的内容
        this.replyPraisenum = replyPraisenum;// 回复贴的点赞次数
        this.postsId = postsId;// 回复贴的关联id
        this.categoryId = categoryId;// 回帖贴的类别
    }

    /**
     * Same ten fields in the same order, plus replyTouserNick last; isReplytoUser is not set here,
     * so it stays false even though a target nick is given.
     */
    public ReplyBean(String replyid, String replyUserid, String replyUserName, String replyUserIcon,
            String replyTime, String replyClient, String replyContent, String replyPraisenum, String postsId,
            String categoryId, String replyTouserNick) {
        this.replyid = replyid;
        this.replyUserid = replyUserid;
        this.replyUserName = replyUserName;
        this.replyUserIcon = replyUserIcon;
        this.replyTime = replyTime;
        this.replyClient = replyClient;
        this.replyContent = replyContent;
        this.replyPraisenum = replyPraisenum;
        this.postsId = postsId;
        this.categoryId = categoryId;
        this.replyTouserNick = replyTouserNick;
    }

    /**
     * The parameter order differs from the other constructors: replyUserHonor sits fourth, before
     * replyUserIcon. Passing arguments in the ten-argument order silently swaps honor and icon,
     * since both are strings and the compiler cannot tell them apart.
     */
    public ReplyBean(String replyid, String replyUserid, String replyUserName, String replyUserHonor,
            String replyUserIcon, String replyTime, String replyClient, String replyContent, String replyPraisenum,
            String postsId, String categoryId, List<ImageInfo> images, List<String> imageurls, String replyCount) {
        this.replyid = replyid;
        this.replyUserid = replyUserid;
        this.replyUserName = replyUserName;
        this.replyUserIcon = replyUserIcon;
        this.replyTime = replyTime;
        this.replyClient = replyClient;
        this.replyContent = replyContent;
        this.replyPraisenum = replyPraisenum;
        this.postsId = postsId;
        this.categoryId = categoryId;
        this.images = images;
        this.imageurls = imageurls;
        this.replyUserHonor = replyUserHonor;
        this.replyCount = replyCount;
    }

    private String gender;
    private String level;
    private String level_icon;
    private String honor_icon;

    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public String getLevel_icon() {
        return level_icon;
    }
    public void setLevel_icon(String level_icon) {
        this.level_icon = level_icon;
    }
    public String getHonor_icon() {
        return honor_icon;
    }
    public void setHonor_icon(String honor_icon) {
        this.honor_icon = honor_icon;
    }



    /**
     * Floor is a string like the other numeric-looking values, so ordering replies by it needs
     * parsing by the caller; as text, "10" sorts before "9".
     */
    private String floor;


    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    // 回复贴的id
    private String replyid;
    // 用户的id
    private String replyUserid;
    // 用户的昵称
    private String replyUserName;
    // 用户的图标
    private String replyUserIcon;
    // 回复的时间
    private String replyTime;
    // 回复的来源
    private String replyClient;
    // 回复的内容
    private String replyContent;
    // 回复贴的点赞次数
    private String replyPraisenum;
    // 回复贴的关联id
    private String postsId;

    private String categoryId;

    private String replyCount;

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    private String replyUserHonor;


    public String getReplyUserHonor() {
        return replyUserHonor;
    }

    public void setReplyUserHonor(String replyUserHonor) {
        this.replyUserHonor = replyUserHonor;
    }


    /**
     * Serializing a reply with this set requires UserInfo to be serializable; otherwise writing
     * the reply throws NotSerializableException.
     */
    private UserInfo userInfoEntity;


    public UserInfo getUserInfoEntity() {
        return userInfoEntity;
    }

    public void setUserInfoEntity(UserInfo userInfoEntity) {
        this.userInfoEntity = userInfoEntity;
    }

    private String postAuthorId;
    private String commentId;// 用户评论的id
    private String replyToUserid;// 用户回复的id

    public String getPostAuthorId() {
        return postAuthorId;
    }

    public void setPostAuthorId(String postAuthorId) {
        this.postAuthorId = postAuthorId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyToUserid() {
        return replyToUserid;
    }

    public void setReplyToUserid(String replyToUserid) {
        this.replyToUserid = replyToUserid;
    }

    /**
     * Kept alongside the reply's own images; the list reference is stored as passed, so null stays
     * null and readers must check before iterating.
     */
    private List<CommentInfo> commentBeans;

    public List<CommentInfo> getCommentBeans() {
        return commentBeans;
    }

    public void setCommentBeans(List<CommentInfo> commentBeans) {
        this.commentBeans = commentBeans;
    }

    /**
     * URL strings and ImageInfo objects are held in separate lists. The fourteen-argument
     * constructor fills both, but nothing keeps their sizes or order in step.
     */
    private List<String> imageurls;

    public List<String> getImageurls() {
        return imageurls;
    }

    public void setImageurls(List<String> imageurls) {
        this.imageurls = imageurls;
    }

    private List<ImageInfo> images;

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    private String replyTouserNick;

    public String getReplyTouserNick() {
        return replyTouserNick;
    }

    public void setReplyTouserNick(String replyTouserNick) {
        this.replyTouserNick = replyTouserNick;
    }

    /**
     * This initializer runs before any constructor body even though it is declared below the
     * constructors, so every new reply starts with false here.
     */
    private boolean isReplytoUser = false;

    public boolean isReplytoUser() {
        return isReplytoUser;
    }

    public void setReplytoUser(boolean isReplytoUser) {
        this.isReplytoUser = isReplytoUser;
    }

    /**
     * A separate flag from isReplytoUser, starting false; its accessors isClick and setClick make
     * convention-based tools see a property named click.
     */
    private boolean click;

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getReplyUserid() {
        return replyUserid;
    }

    public void setReplyUserid(String replyUserid) {
        this.replyUserid = replyUserid;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public String getPostsId() {
        return postsId;
    }

    public void setPostsId(String postsId) {
        this.postsId = postsId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyUserIcon() {
        return replyUserIcon;
    }

    public void setReplyUserIcon(String replyUserIcon) {
        this.replyUserIcon = replyUserIcon;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReplyClient() {
        return replyClient;
    }

    public void setReplyClient(String replyClient) {
        this.replyClient = replyClient;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyPraisenum() {
        return replyPraisenum;
    }

    public void setReplyPraisenum(String replyPraisenum) {
        this.replyPraisenum = replyPraisenum;
    }
}
