package com.norrifen.modifysbapp.model;

/**
 * A tag of a recommended category: tag_id and title.
 */
public class TagItem {
    private String tag_id;
    private String title;

    public TagItem() {
    }

    public TagItem(String title) {
        this.title = title;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
