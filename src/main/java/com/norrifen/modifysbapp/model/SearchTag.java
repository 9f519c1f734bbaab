package com.norrifen.modifysbapp.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One entry of the search history, kept in the "searchinfo" database by SearchInfoDao.
 */
@Table(name = "searchtag")
public class SearchTag {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "tagname")
    private String tagname;

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
