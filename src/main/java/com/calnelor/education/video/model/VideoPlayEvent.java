/*
 * Plain holder pairing a video with a playback time and status.
 */
package com.calnelor.education.video.model;

public class VideoPlayEvent {
    public VideoBean bean;
    public int cur_time;
    public int status;
}
