package com.calnelor.album.model;

/**
 * Posted on EventBus when the video preview's "use" hands a video back.
 */
public class ChooseVideoNotify {
}
