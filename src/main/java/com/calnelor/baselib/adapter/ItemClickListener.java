/*
 * Receives a tapped row's item and the position it was bound at.
 */
package com.calnelor.baselib.adapter;

public interface ItemClickListener<T> {

    void onItemClick(T item, int position);
}
