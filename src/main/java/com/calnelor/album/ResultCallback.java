/*
 * Generic one-method callback that receives what a picker screen returns.
 */
package com.calnelor.album;

/**
 * What a picker screen hands back when it closes: the chosen files, a path, or a cancel text.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
