/*
 * Shows one curriculum's start screen: the cover is an open or a locked image depending on whether
 * the curriculum is paid, and a tap anywhere on the root opens the study screen for that
 * curriculum's id. The curriculum travels in the fragment arguments under "curriculum_key":
 * newInstance puts it there and onCreate reads it back. initData uses coverView, so it only works
 * after bindViews has found that view.
 */
package com.calnelor.education.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.calnelor.baselib.activity.BaseFragment;
import com.calnelor.education.R;
import com.calnelor.education.main.model.CurriculumListModel;
import com.calnelor.education.util.Navigator;

public class MainFragment extends BaseFragment implements View.OnClickListener{
    private CurriculumListModel.CurriculumBean curriculum;
    private ImageView coverView;
    /**
     * Putting the curriculum in the arguments rather than only in a field lets it come back when
     * the system recreates the fragment.
     */
    public static MainFragment newInstance(CurriculumListModel.CurriculumBean curriculum) {

        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putSerializable("curriculum_key", curriculum);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void initData() {
        // Only paid curricula get the open start image; unpaid ones, and a fragment made without a
        // curriculum, show the locked variant.
        if (curriculum != null && curriculum.isPay) {
            coverView.setImageResource(R.mipmap.homepage_img_start);
        } else {
            coverView.setImageResource(R.mipmap.homepage_img_start_lock);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }
    @Override
    protected void bindViews(View view) {
        View rootView = view.findViewById(R.id.main_root);
        rootView.setOnClickListener(this);
        coverView = view.findViewById(R.id.study_img);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_root:
                // Without a curriculum there is no id to open, so the tap does nothing.
                if (curriculum != null) {
                    Navigator.openStudy(getActivity(), curriculum.curriculumID);
                }
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            curriculum = (CurriculumListModel.CurriculumBean) data.getSerializable("curriculum_key");
        }
    }
}
