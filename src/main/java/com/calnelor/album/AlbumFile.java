/*
 * Plain mutable record of one media item: its path, kind, size, and the grid's checked and
 * disabled flags. scanImages fills in the path, type, width and height from MediaStore.
 */
package com.calnelor.album;

/**
 * One picture or video of the device's media store, as the album shows and returns it.
 */
public class AlbumFile {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    /**
     * Defaults to a picture, so an item whose type is never set is treated as one.
     */
    private int mediaType = TYPE_IMAGE;
    private long duration;
    /**
     * Pixel size as the MediaStore row reports it.
     */
    private int width;
    private int height;
    /**
     * Only set through the setters below; nothing here changes them on its own.
     */
    private boolean checked;
    private boolean disabled;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** TYPE_IMAGE (1) or TYPE_VIDEO (2). */
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** Milliseconds; 0 for a picture. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
