/*
 * A named group of media items; the list is mutable and is filled by whoever builds the folder.
 */
package com.calnelor.album;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder (MediaStore bucket) of the device's pictures; the album's first folder holds them all.
 */
public class AlbumFolder {

    private final String name;
    /**
     * The same AlbumFile object sits in both the all-pictures folder and its bucket folder, so a
     * flag set on it shows in both.
     */
    private final List<AlbumFile> albumFiles = new ArrayList<>();
    private boolean checked;

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
