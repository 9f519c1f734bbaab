package com.norrifen.modifysbapp.model;

/**
 * One category of the home category tab (CategoryFragment): name, icon and brief text.
 */
public class CategoryInfo {
    private String name;
    private String icon;
    private String briefContent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }
}
