package com.norrifen.modifysbapp.model;

/**
 * A row of the video list: a video, or a recommendation block.
 */
public class VideoRecommendBean {
    private VideoInfo videoInfo;
    private PositionDataBean recommendBean;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public PositionDataBean getRecommendBean() {
        return recommendBean;
    }

    public void setRecommendBean(PositionDataBean recommendBean) {
        this.recommendBean = recommendBean;
    }
}
