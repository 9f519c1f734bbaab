package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * A coloured tag on an app row (AppInfo "top_tag"): name, colour ("#rrggbb") and type; type "gift"
 * is not shown as a tag.
 */
public class AppTag implements Serializable {
    private String name;
    private String color;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
