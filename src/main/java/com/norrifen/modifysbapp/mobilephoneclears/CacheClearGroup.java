/*
 * Mutable record for one group of cache entries: name, id, child count, selection flag, running
 * cache size, timestamp, list position and its entity list. The adapter reads the items to list
 * children and treats a null list as having none. The cache size is only ever added to, never
 * replaced.
 */
package com.norrifen.modifysbapp.mobilephoneclears;

import java.util.List;

public class CacheClearGroup {
    private String name;
    private int groupId;
    /**
     * This count is stored on its own and not derived from items, so it can differ from the real
     * list size.
     */
    private int childCount;

    //添加个默认值 为false
    private boolean selected = false;

    private long cacheSize;
    private long timestamp;

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public CacheClearGroup(int groupId, String name,
                           int childCount,long timestamp,
                           boolean selected, long cacheSize,
                           List<CacheEntity> items) {
        this.groupId = groupId;
        this.name = name;
        this.childCount = childCount;
        this.timestamp = timestamp;
        this.selected = selected;
        this.cacheSize = cacheSize;
        this.items = items;
    }

    /**
     * Leaves items null, size and timestamp zero, and selected false.
     */
    public CacheClearGroup() {
    }

    /**
     * May be null when the group is built with the empty constructor and setItems is never called.
     */
    private List<CacheEntity> items;

    public List<CacheEntity> getItems() {
        return items;
    }

    public void setItems(List<CacheEntity> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads and writes the same childCount field as getChildCount and setChildCount.
     */
    public int getChildTotal() {
        return childCount;
    }

    public void setChildTotal(int childCount) {
        this.childCount = childCount;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * Adds to the running total instead of replacing it, so adding 100 and then 250 leaves 350.
     */
    public void addCacheSize(long cacheSize) {
        this.cacheSize += cacheSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
