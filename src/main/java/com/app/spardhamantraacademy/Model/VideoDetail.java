/*
 * Holds the details of one video as plain strings, each behind a getter and setter, with no checks
 * or conversion in either direction. Implementing Serializable lets a whole instance be written
 * out or passed where Java serialization is used, for example inside an Android Bundle or Intent
 * extra.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;

public class VideoDetail implements Serializable {
    private String videoId;
    private String videoTitle;
    private String videoDescription;
    private String videoDetail;
    private String videoUrl;
    private String duration;
    private String videoLevel;
    /**
     * Kept as a String like every other field, so any test of this flag is a string comparison
     * made by the caller, and an unset value is null rather than false.
     */
    private String canPlay;
    /**
     * Also a String, with the same null-when-unset behaviour as canPlay.
     */
    private String isFavorite;

    public String getCanPlay() {
        return canPlay;
    }

    public String getDuration() {
        return duration;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getVideoDetail() {
        return videoDetail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoLevel() {
        return videoLevel;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCanPlay(String canPlay) {
        this.canPlay = canPlay;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public void setVideoDetail(String videoDetail) {
        this.videoDetail = videoDetail;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoLevel(String videoLevel) {
        this.videoLevel = videoLevel;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
