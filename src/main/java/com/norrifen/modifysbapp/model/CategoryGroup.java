/*
 * Groups a list of FilterOption entries under the name held in mulu.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类Bean
 **/

public class CategoryGroup implements Serializable {
    private String mulu;//分组名称
    /**
     * The no-argument constructor starts this as an empty list. The other constructor and
     * setFenlei store whatever reference they get, null included, and getFenlei returns that same
     * list rather than a copy.
     */
    private List<FilterOption> fenlei = new ArrayList<>();//分组下的分类列表

    public CategoryGroup() {
    }

    public CategoryGroup(String mulu, List<FilterOption> fenlei) {
        this.mulu = mulu;
        this.fenlei = fenlei;
    }

    public String getMulu() {
        return mulu;
    }

    public void setMulu(String mulu) {
        this.mulu = mulu;
    }

    public List<FilterOption> getFenlei() {
        return fenlei;
    }

    public void setFenlei(List<FilterOption> fenlei) {
        this.fenlei = fenlei;
    }
}
