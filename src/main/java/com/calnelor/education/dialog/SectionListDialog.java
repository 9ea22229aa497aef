/*
 * An AlertDialog that shows a vertical section list as a panel 240 dp wide and full height, pinned
 * to the end edge and using a custom window animation. Tapping an entry finds the currently
 * flagged section and returns if it is the tapped one. Otherwise it moves the selected flag to the
 * tapped item, refreshes both rows, scrolls there and notifies the listener. setSections replaces
 * both the adapter's data and the list the click handler searches.
 */
package com.calnelor.education.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;
import com.calnelor.education.video.adapter.LookAnimationAdapter;
import com.calnelor.education.video.model.SectionData;

import java.util.ArrayList;
import java.util.List;

public class SectionListDialog {
    /**
     * Handed to LookAnimationAdapter once, at construction, and never changed.
     */
    private boolean animated;
    private LookAnimationAdapter adapter;
    private OnSectionSelectListener listener;
    private final Context context;
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    private List<SectionData> sections = new ArrayList<>();

    public SectionListDialog(Context context, boolean animated) {
        this.context = context;
        this.animated = animated;
        initView();
    }

    private void initView() {
        // The layout's root view is the RecyclerView itself, hence the cast. show later makes it
        // the dialog's whole content.
        recyclerView =(RecyclerView) LayoutInflater.from(context).inflate(R.layout.study_section_list,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LookAnimationAdapter(sections,animated);
        recyclerView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).create();
        adapter.setOnItemClickListener(new ItemClickListener<SectionData>() {
            @Override
            public void onItemClick(SectionData item, int position) {
                int selectedPos = -1;
                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i).isSelected) {
                        selectedPos = i;
                        break;
                    }
                }
                // Tapping the entry that is already selected ends here with no refresh or
                // callback, so the listener only hears about real changes.
                if (selectedPos == position) {
                    return;
                }
                // The old row is cleared and redrawn before the new one is marked, which leaves
                // exactly one entry flagged after the tap.
                sections.get(selectedPos).isSelected = false;
                adapter.updateItem(sections.get(selectedPos), selectedPos);
                item.isSelected = true;
                adapter.updateItem(item, position);
                recyclerView.scrollToPosition(position);
                if (listener != null) {
                    listener.onSectionSelected(item, position);
                }
            }
        });
    }

    public void dismiss(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setSections(List<SectionData> sections) {
        // This list is kept for the click handler to search and is also passed to the adapter.
        this.sections = sections;
        adapter.setItems(sections);
    }

    public void setOnSectionSelectListener(OnSectionSelectListener listener) {
        this.listener = listener;
    }

    public void show(){
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // The content is set after show() and replaces the dialog's own layout with the bare
            // list.
            dialog.setContentView(recyclerView);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is 240 dp wide and full height. Gravity END places it on the end edge,
            // and SectionListAnim supplies its enter and exit animations.
            params.width = CommonUtils.dp2px(240.0F);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.SectionListAnim;
            params.gravity = Gravity.END;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
