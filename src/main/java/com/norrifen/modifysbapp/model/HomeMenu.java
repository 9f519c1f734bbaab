package com.norrifen.modifysbapp.model;

/**
 * One entry of the home menu grid: sortPosition orders the grid, thumb (or the bundled iconRes
 * when thumb is empty) and title are shown, type and relation_id say what a tap opens.
 */
public class HomeMenu {
    private int sortPosition;
    private String thumb;
    private int iconRes;
    private String title;
    private String type;
    private String relation_id;

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }
}
