/*
 * Stand-in for Umeng share's UMWeb (outside share SDK): a link to share, with its title and
 * description, which ShareAction hands to Android's share chooser.
 */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Android's text share carries no picture; the thumbnail is accepted and not sent.
    public void setThumb(UMImage thumb) {
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
