package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * A tag or sub-category: id and name (AppInfo "foot_tag", Baidu "child_nodes", Tencent "tagList").
 */
public class TagInfo implements Serializable {
    private String id;
    private String name;

    public TagInfo() {
    }

    public TagInfo(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
