package com.norrifen.modifysbapp.model;

/**
 * One line of the home promotion bar ("huodong"): its text, the page it opens and its id.
 */
public class PromoInfo {
    private String id;
    private String content;
    private String content_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }
}
