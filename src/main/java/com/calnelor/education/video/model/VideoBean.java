package com.calnelor.education.video.model;

/**
 * Pairs a cover image with a video URL.
 */
public class VideoBean {
    public String cover;
    public String videoUrl;
}
