package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * One Tencent category with its tags (Tencent SDK "categoryList": categoryName, tagList).
 */
public class CategoryItem implements Serializable {
    private String categoryName;
    private List<TagInfo> tagList;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<TagInfo> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagInfo> tagList) {
        this.tagList = tagList;
    }
}
