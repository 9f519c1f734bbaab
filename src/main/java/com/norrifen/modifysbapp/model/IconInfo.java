/*
 * Describes one icon tile (title, type, thumbnail, deletable flag and sort position) and maps it
 * to the iconInfo table through xUtils annotations, so a tile can be saved and later removed by
 * its row id. Only fields marked @Column are stored as columns; iconRes and isClick stay in
 * memory.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @类描述:
 * 我玩app 几行几个 item 专用  需要动态保存到数据库 当用户删除app 的时候 需要知道在数据库里面删除那条数据
 */

@Table(name = "iconInfo")
public class IconInfo implements Serializable {
    /**
     * Leaves every field at its default. The database layer builds instances reflectively, so keep
     * this no-argument form.
     */
    public IconInfo() {

    }

    /**
     * Sets title, iconRes and type only; iconid stays 0, sortPosition stays 0 and isCanDelete
     * stays false until set.
     */
    public IconInfo(String title, int iconRes, String type) {
        this.title = title;
        this.iconRes = iconRes;
        this.type = type;
    }

    @Column(name = "title ")
    private String title;
    private int iconRes;

    //类型 0 图片 1 textview
    @Column(name = "type")
    private String type;


    //缩略图

    @Column(name = "thumb")
    private String thumb;

    // 图片text 设置选中状态
    private boolean isClick = false;

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /***********排序用到的字段*********/

    /**
     * 是否是能删除的
     */
    @Column(name = "isCanDelete")
    private boolean isCanDelete;


    public boolean isCanDelete() {
        return isCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        isCanDelete = canDelete;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * sortPosition is a plain int stored with each row and defaults to 0. Ordering tiles by it is
     * left to the query or the caller.
     */
    @Column(name = "sortPosition")
    private int sortPosition;

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    /**
     * 主键ID
     */
    @Column(name = "iconid", isId = true)
    private int iconid;

    /**
     * iconid is the table's id column and the key for finding the row to delete. An instance built
     * in code keeps 0 until it is set.
     */
    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    @Column(name = "relation_id")
    private String relation_id;

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }
}
