/*
 * Wraps an AlertDialog holding a horizontal section list, a cover image, a title row and confirm
 * and close buttons, all inflated once and reused on every show. setSections supplies the list and
 * cover, the listener setters wire the buttons, and show picks which parts appear and stretches
 * the window to full screen. Tapping a section clears the first selected entry, marks the tapped
 * one, shows its suggest text as the title, scrolls to it and notifies the section listener. The
 * close and confirm buttons both dismiss first and then call the caller's click listener.
 */
package com.calnelor.education.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.video.adapter.LookCourseAdapter;
import com.calnelor.education.video.model.SectionData;

import java.util.ArrayList;
import java.util.List;

public class CourseSectionDialog {
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView confirmView;
    private ImageView coverView;
    private ImageView closeView;
    private LookCourseAdapter adapter;
    private LinearLayout selectorLayout;
    private OnSectionSelectListener listener;
    private final Context context;
    private AlertDialog dialog;
    /**
     * Handed to LookCourseAdapter once, at construction.
     */
    private boolean isCourse;
    /**
     * The click handler searches this list by position, so setSections must give it the same list
     * the adapter shows. Otherwise the positions would not match.
     */
    private List<SectionData> sections = new ArrayList<>();

    public CourseSectionDialog(Context context, boolean isCourse) {
        this.context = context;
        this.isCourse =isCourse;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.study_courses_list,null);
        selectorLayout = view.findViewById(R.id.selected_section);
        titleView = view.findViewById(R.id.section_title);
        confirmView = view.findViewById(R.id.confirm);
        closeView = view.findViewById(R.id.close);
        coverView = view.findViewById(R.id.cover);

        recyclerView = view.findViewById(R.id.course_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // Created with no items; setSections fills it later.
        adapter = new LookCourseAdapter(null, isCourse);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<SectionData>() {
            @Override
            public void onItemClick(SectionData item, int position) {
                // Only the first flagged entry is cleared, so the list should hold at most one
                // selected section. Tapping the entry that is already selected clears it and then
                // sets it again, and the listener is still notified.
                for (int i = 0; i < sections.size(); i++) {
                    SectionData section = sections.get(i);
                    if (section.isSelected) {
                        section.isSelected = false;
                        adapter.updateItem(section,i);
                        break;
                    }
                }
                titleView.setText(item.suggest);
                item.isSelected = true;
                adapter.updateItem(item,position);
                recyclerView.scrollToPosition(position);
                if (listener != null) {
                    listener.onSectionSelected(item,position);
                }
            }
        });
        // The dialog and its views outlive each dismiss, so the selection and title carry over to
        // the next show.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
    }

    /**
     * The dialog is already gone when the caller's listener runs, and handleConfirm below works
     * the same way. A null listener only dismisses.
     */
    private void handleClose(View.OnClickListener listener, View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private void handleConfirm(View.OnClickListener listener, View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setSections(List<SectionData> sections,String pic) {
        this.sections = sections;
        // Asks the image server for a width equal to 65 dp converted to pixels, then rounds the
        // corners by 10 dp.
        ImageLoader.loadRounded(context, pic + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(65.0F), coverView, CommonUtils.dp2px(10.0F));
        adapter.setItems(sections);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        // Each call replaces the earlier click listener on the close image. Until this is called,
        // tapping the close image does nothing.
        closeView.setOnClickListener(v -> handleClose(listener,v));
    }

    public void setOnSectionSelectListener(OnSectionSelectListener listener) {
        this.listener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener){
        confirmView.setOnClickListener(v -> handleConfirm(listener,v));
    }

    public void show(boolean isShowSec,String suggest,boolean isShowSku){
        // Nothing happens while the dialog is already showing, so the flags and suggest only take
        // effect on a fresh show. isShowSec controls the title row and isShowSku controls the
        // section list.
        if (dialog != null && !dialog.isShowing()) {
            if(!isShowSec){
                selectorLayout.setVisibility(View.GONE);
            }else{
                selectorLayout.setVisibility(View.VISIBLE);
                titleView.setText(suggest);
            }
            if(!isShowSku){
                recyclerView.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
            }
            dialog.show();
            // The window settings follow show(). The full-screen flag, the MATCH_PARENT size and
            // the transparent background let the inflated layout cover the whole screen with its
            // own backdrop.
            Window window = dialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
