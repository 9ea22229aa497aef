/*
 * Callback a caller supplies to receive the picker's outcome; it is always run with a non-null
 * value.
 */
package com.calnelor.album;

import androidx.annotation.NonNull;

/**
 * What the caller of the album wants done with its outcome: the chosen files, or the reason it was
 * cancelled.
 */
public interface Action<T> {
    void onAction(@NonNull T result);
}
