package com.norrifen.modifysbapp.model;

import java.io.Serializable;

/**
 * One image of a post or reply: its url.
 */
public class ImageInfo implements Serializable {
    private String url;

    public ImageInfo() {
    }

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
