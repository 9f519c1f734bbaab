package com.norrifen.modifysbapp.model;

/**
 * One choice of a filter group (CategoryGroup "fenlei"): the shown name and the value sent.
 */
public class FilterOption {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
