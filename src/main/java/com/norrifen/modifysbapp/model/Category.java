package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category or board of the Baidu software lists (Baidu "categories"/"board" arrays): id, name,
 * type and its sub-categories in "child_nodes".
 */
public class Category implements Serializable {
    private String id;
    private String name;
    private String type;
    private List<TagInfo> child_nodes;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TagInfo> getChild_nodes() {
        return child_nodes;
    }

    public void setChild_nodes(List<TagInfo> child_nodes) {
        this.child_nodes = child_nodes;
    }
}
