package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * The head of one home block ("position_info"/"info"): its title, second_title, position (the
 * block layout), icon, relation_turn, data_from and id; pageType is set by the app before it opens
 * the block.
 */
public class PositionInfo implements Serializable {
    private String id;
    private String title;
    private String second_title;
    private String position;
    private String icon;
    private String relation_turn;
    private String data_from;
    private String pageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecond_title() {
        return second_title;
    }

    public void setSecond_title(String second_title) {
        this.second_title = second_title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRelation_turn() {
        return relation_turn;
    }

    public void setRelation_turn(String relation_turn) {
        this.relation_turn = relation_turn;
    }

    public String getData_from() {
        return data_from;
    }

    public void setData_from(String data_from) {
        this.data_from = data_from;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
