package com.norrifen.modifysbapp.model;

/**
 * A game row of the invitation and H5 lists: appID, thumb, icon, title, briefContent and
 * youxidizhi (the H5 game address).
 */
public class GameItem {
    private String appID;
    private String thumb;
    private String icon;
    private String title;
    private String briefContent;
    private String youxidizhi;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    public String getYouxidizhi() {
        return youxidizhi;
    }

    public void setYouxidizhi(String youxidizhi) {
        this.youxidizhi = youxidizhi;
    }
}
