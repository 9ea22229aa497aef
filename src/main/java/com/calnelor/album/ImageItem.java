/*
 * Holds the path of one picture queued for cropping, in a public field.
 */
package com.calnelor.album;

/**
 * A picture chosen for cropping: the file's path on the device.
 */
public class ImageItem {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
