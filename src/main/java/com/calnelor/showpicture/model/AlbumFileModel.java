/*
 * Mutable pair of a file path and a media type, held in public fields.
 */
package com.calnelor.showpicture.model;

/**
 * A local picture (media type 1) or video (2) for the preview pager.
 */
public class AlbumFileModel {

    public String mPath;
    public int mMediaType;
}
