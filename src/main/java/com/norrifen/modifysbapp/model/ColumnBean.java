/*
 * Holds one column entry as mutable data: an int position and eight string fields such as title,
 * icon URL, author, date and tag. Every field is public and also has a getter and setter, so
 * callers can read or write either way and see the same value. Nothing is validated.
 */
package com.norrifen.modifysbapp.model;

public class ColumnBean {

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Starts at 0 until set, so an unset position reads the same as a real position of 0, while
     * the string fields start as null.
     */
    public int position;
    public String title;
    public String subtitle;
    public String iconUrl;
    public String description;
    public String author;
    public String date;
    public String url;
    public String tag;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
