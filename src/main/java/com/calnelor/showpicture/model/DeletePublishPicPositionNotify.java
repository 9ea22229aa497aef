/*
 * Immutable event carrying one int; the position is fixed at construction and read directly.
 */
package com.calnelor.showpicture.model;

/**
 * Posted on EventBus when the preview deletes a picture: its index in the list shown.
 */
public class DeletePublishPicPositionNotify {

    public final int position;

    public DeletePublishPicPositionNotify(int position) {
        this.position = position;
    }
}
