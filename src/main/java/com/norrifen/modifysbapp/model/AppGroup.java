package com.norrifen.modifysbapp.model;

import java.util.List;

/**
 * A titled section of apps in the mixed search results and the related lists; type names the
 * source of the section ("vqs", "wdj", "baidu", ...).
 */
public class AppGroup {
    private String title;
    private String type;
    private List<AppInfo> list;

    public AppGroup(String title, String type, List<AppInfo> list) {
        this.title = title;
        this.type = type;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<AppInfo> getList() {
        return list;
    }
}
