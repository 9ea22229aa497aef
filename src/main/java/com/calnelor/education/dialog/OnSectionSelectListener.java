package com.calnelor.education.dialog;

import com.calnelor.education.video.model.SectionData;

/**
 * Called after the clicked item is marked selected; position is its index in the list.
 */
public interface OnSectionSelectListener {
    void onSectionSelected(SectionData item, int position);
}
