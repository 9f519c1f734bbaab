package com.norrifen.modifysbapp.model;

/**
 * One entry of the game category head (gameCategoryPath "head"): icon, title and android_sign.
 */
public class GameCategory {
    private String icon;
    private String title;
    private String android_sign;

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

    public String getAndroid_sign() {
        return android_sign;
    }

    public void setAndroid_sign(String android_sign) {
        this.android_sign = android_sign;
    }
}
