/*
 * Holds a module row: inflates the module item layout and looks up its name text and the tag row
 * container.
 */
package com.calnelor.education.adapter2;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class ModuleHolder extends LayoutDelegate {

    public TextView nameView;

    public LinearLayout tagLayout;

    @Override
    public void bindView() {
        // Both lookups run once per holder in bindView; nameView and tagLayout stay null until
        // then.
        nameView=itemView.findViewById(R.id.tv_name);
        tagLayout=itemView.findViewById(R.id.ll_tags);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.adapter_module_item;
    }
}
